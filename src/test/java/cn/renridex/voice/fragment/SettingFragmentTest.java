/*
 * Checks the latency label on MainActivity. Each tap steps the stored "latency" preference through
 * a fixed cycle and copies the new value onto the ObjectBox connections, except the one whose name
 * contains "(对讲)". The label is disabled while CommonViewModel reports a live broadcast. Each test
 * seeds preferences and connections before building a fresh activity, so the label reads its
 * starting value from that seed.
 */
package cn.renridex.voice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.renridex.voice.MainActivity;
import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;
import cn.renridex.voice.viewmodels.CommonViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Every connection starts at 8000, which is outside the cycle, so a latency written by a tap
     * can be told apart from one left untouched.
     */
    private static Connection connection(String name) {
        Connection c = new Connection();
        c.name = name;
        c.latency = 8000;
        return c;
    }

    @Test
    public void latencyCyclesAndIsWrittenToPrefAndAllButTalkbackConnections() {
        SPStaticUtils.put("latency", 2000);
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        long voice = box.put(connection("音传"));
        long talkback = box.put(connection("主持人(对讲)"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.latency);
        assertEquals("2s", label.getText().toString());

        // Starting from a stored 2000, three taps give 5000, 15000 and then 2000 again. Each round
        // checks the label text, the preference and both stored connections.
        String[] texts = {"5s", "15S", "2s"};
        int[] values = {5000, 15000, 2000};
        for (int i = 0; i < 3; i++) {
            label.performClick();
            assertEquals(texts[i], label.getText().toString());
            assertEquals(values[i], SPStaticUtils.getInt("latency"));
            assertEquals(values[i], box.get(voice).latency);
            assertEquals(8000, box.get(talkback).latency);
        }
    }

    @Test
    public void withoutStoredLatencyATapGoesFrom2sTo5s() {
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        long voice = box.put(connection("音传"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.latency);

        // With no stored value the label begins at the first step of the cycle, so one tap lands
        // on 5000, just as it does from a stored 2000.
        label.performClick();
        assertEquals("5s", label.getText().toString());
        assertEquals(5000, SPStaticUtils.getInt("latency"));
        assertEquals(5000, box.get(voice).latency);
    }

    @Test
    public void latencyIsLockedWhileLive() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonViewModel common = new ViewModelProvider(activity).get(CommonViewModel.class);
        TextView label = activity.findViewById(R.id.latency);

        common.isLiveOn.setValue(true);
        // Idling runs what the live change posted to the main looper before the check. The second
        // check reads the label straight after setValue, with no idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(label.isEnabled());

        common.isLiveOn.setValue(false);
        assertTrue(label.isEnabled());
    }
}
