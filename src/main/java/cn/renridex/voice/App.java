package cn.renridex.voice;

import android.app.Application;

import cn.renridex.voice.talkback.ObjectBox;
import cn.renridex.voice.upgrade.custom.CustomUpdateParser;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.xuexiang.xupdate.XUpdate;

/**
 * Sets up what the screens expect before the first of them starts: blankj's utilities
 * (SPStaticUtils over the default preferences), the ObjectBox store and the update checker with
 * the app's own JSON parser.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        com.blankj.utilcode.util.Utils.init(this);
        // SPStaticUtils reads what LaunchActivity.initConfig writes (e.g. "latency") into the
        // default preferences (PreferenceManager's "<package>_preferences"), so it is pointed at that
        // same file.
        SPStaticUtils.setDefaultSPUtils(SPUtils.getInstance(getPackageName() + "_preferences"));
        ObjectBox.init(this);
        XUpdate.get()
                .setIUpdateParser(new CustomUpdateParser())
                .init(this);
    }
}
