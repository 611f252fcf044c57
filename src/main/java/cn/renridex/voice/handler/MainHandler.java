/*
 * Handler for messages about a streamer view binding. It bound to the Looper of the thread that
 * created it, printed every message it received and switched on msg.what, where TALLY_CHANGE and
 * every other code take no action.
 */
package cn.renridex.voice.handler;

import android.os.Handler;
import android.os.Message;

import cn.renridex.voice.databinding.StreamerBinding;

public class MainHandler extends Handler {
    protected StreamerBinding binding;

    /**
     * Static fields hold one tally state that all handler instances share, rather than one state
     * per binding.
     */
    public static class Tally {
        public static int color;
        public static String status;
        public static int status_bg_color;
    }

    public MainHandler(StreamerBinding binding) {
        this.binding = binding;
    }

    @Override
    public void handleMessage(Message msg) {
        System.out.println("handleMessage");
        System.out.println(msg);
        switch (msg.what) {
            case TALLY_CHANGE:
                break;
            default:
                break;
        }
    }
    public static final int TALLY_CHANGE = 0;
}
