/*
 * Opens settings screens under Robolectric, with the default SharedPreferences or Robolectric's
 * camera service seeded first, to check how one preference changes others: the safe-margin ratio
 * summary and visibility, advanced modes that clear each other and warn in a dialog, and camera
 * selection saved on leaving the screen. Navigation helpers come from SettingsConnectionsTest, and
 * every assertion on stored values reads the same preferences file the screens write.
 */
package cn.renridex.voice.talkback.preference;

import static cn.renridex.voice.talkback.preference.SettingsConnectionsTest.click;
import static cn.renridex.voice.talkback.preference.SettingsConnectionsTest.open;
import static cn.renridex.voice.talkback.preference.SettingsConnectionsTest.startSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import cn.renridex.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Registers a camera with the given id and lens facing in Robolectric's CameraManager, so the
     * camera screen has entries to list.
     */
    private static void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        CameraManager cameraManager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera(id, characteristics);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the message text of the most recent dialog; it throws if no dialog has been shown.
     */
    private static CharSequence latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText();
    }

    @Test
    public void safeMarginRatiosShowInArrayOrderAndHideWithMargins() {
        // commit() writes synchronously, so the values are stored before the screen reads them.
        prefs().edit().putBoolean("show_safe_margins", true)
                .putStringSet("safe_margins_ratios", new HashSet<>(Arrays.asList("0.5625", "1.7778"))).commit();
        PreferenceFragmentCompat display = open(startSettings(), "root_display");
        Preference ratios = display.findPreference("safe_margins_ratios");
        // The stored set has no order, yet the summary follows the preference's entry array, so
        // "0.5625" and "1.7778" show as "16:9, 9:16".
        assertEquals("16:9, 9:16", ratios.getSummary().toString());
        assertTrue(ratios.isVisible());

        // Clearing show_safe_margins hides both the ratios and the indent preferences.
        click(display.findPreference("show_safe_margins"));
        assertFalse(ratios.isVisible());
        assertFalse(display.findPreference("safe_margin_indent").isVisible());
    }

    @Test
    public void advancedModesClearEachOtherAndWarn() {
        SharedPreferences prefs = prefs();
        // Seeds three modes that turning on another mode must remove, plus camera choices that
        // depend on the camera API.
        prefs.edit().putBoolean("pref_foreground_service", false).putBoolean("radio_mode", true)
                .putBoolean("usb_camera", true).putString("cam_list", "1").putString("video_size_list", "21").commit();
        SettingsActivity activity = startSettings();
        PreferenceFragmentCompat advanced = open(activity, "root_advanced_options");

        // Turning on pref_horizon_key removes the other three mode keys outright (contains is
        // false, not just a false value) and shows the restart info dialog.
        click(advanced.findPreference("pref_horizon_key"));
        assertTrue(prefs.getBoolean("pref_horizon_key", false));
        assertFalse(prefs.contains("pref_foreground_service") || prefs.contains("radio_mode") || prefs.contains("usb_camera"));
        assertEquals(activity.getString(R.string.service_restart_info), latestDialogMessage().toString());

        ListPreference cameraApi = advanced.findPreference("camera_api");
        // Acts like a user choice: the value is saved only if the change listener accepts it; that
        // listener must remove cam_list and video_size_list and show the camera API warning.
        if (cameraApi.callChangeListener("1")) {
            cameraApi.setValue("1");
        }
        assertFalse(prefs.contains("cam_list") || prefs.contains("video_size_list"));
        assertEquals("1", prefs.getString("camera_api", null));
        assertEquals(activity.getString(R.string.camera_api_warning), latestDialogMessage().toString());

        // circular_buffer_duration is visible only while use_custom_buffer_duration is checked;
        // the two clicks turn it on, then off.
        Preference bufferDuration = advanced.findPreference("circular_buffer_duration");
        assertFalse(bufferDuration.isVisible());
        click(advanced.findPreference("use_custom_buffer_duration"));
        assertTrue(bufferDuration.isVisible());
        click(advanced.findPreference("use_custom_buffer_duration"));
        assertFalse(bufferDuration.isVisible());
    }

    @Test
    public void checkedCamerasAreSavedOnPause() {
        // Two cameras: "0" facing back and "1" facing front.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        SharedPreferences prefs = prefs();
        SettingsActivity activity = startSettings();

        PreferenceFragmentCompat cameras = open(activity, "root_select_cameras");
        // Camera rows are keyed by a JSON object holding the camera id; the front camera's parent
        // group holds only that one entry, so the two cameras sit in different groups.
        CheckBoxPreference front = cameras.findPreference("{\"id\":\"1\"}");
        assertEquals(1, front.getParent().getPreferenceCount());
        click(front);
        // Leaving through back pauses the screen, which saves the checked rows as a JSON array.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"id\":\"1\"}]", prefs.getString("sub_cameras_list", null));

        cameras = open(activity, "root_select_cameras");
        front = cameras.findPreference("{\"id\":\"1\"}");
        assertTrue(front.isChecked());
        assertFalse(((CheckBoxPreference) cameras.findPreference("{\"id\":\"0\"}")).isChecked());
        // Unchecking the only chosen camera and leaving removes sub_cameras_list instead of
        // storing an empty array.
        click(front);
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("sub_cameras_list"));
    }
}
