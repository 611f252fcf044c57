/*
 * Checks that ten clicks on the version area open nothing and that the eleventh opens
 * SettingsActivity.
 */
package cn.renridex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.renridex.voice.talkback.preference.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTapTest {

    @Test
    public void eleventhQuickTapOnVersionAreaOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever MainActivity started during setup, so the null check below sees only what
        // the clicks start.
        shadowOf(activity).clearNextStartedActivities();
        View versionArea = activity.findViewById(R.id.settings_version);
        // The clicks run back to back with no looper idling between them, so they form one quick
        // series.
        for (int i = 0; i < 10; i++) {
            versionArea.performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        versionArea.performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
