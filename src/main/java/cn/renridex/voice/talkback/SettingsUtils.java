package cn.renridex.voice.talkback;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import cn.renridex.voice.R;

import com.wmspanel.libstream.Streamer;

import java.util.Collections;
import java.util.Set;

/**
 * Reads the app's settings from the default shared preferences, under the keys LaunchActivity
 * writes on first run and the preference screens use. List preferences store their values as
 * strings.
 */
public final class SettingsUtils {

    /**
     * URI schemes of the connections the app can use.
     */
    public static final class UriResult {
        public static boolean isSrt(String scheme) {
            return "srt".equalsIgnoreCase(scheme);
        }

        public static boolean isSldp(String scheme) {
            return "sldp".equalsIgnoreCase(scheme) || "sldps".equalsIgnoreCase(scheme)
                    || "ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static int intOf(Context context, String key, int defaultValue) {
        try {
            return Integer.parseInt(prefs(context).getString(key, Integer.toString(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int channelCount(Context context) {
        return intOf(context, "channel_count_list", 1);
    }

    public static int sampleRate(Context context) {
        return intOf(context, "sample_rate_list", 44100);
    }

    public static boolean showAudioMeter(Context context) {
        return prefs(context).getBoolean("audio_meter", true);
    }

    /**
     * 0 none, 1 start/stop the broadcast, 2 mute (volume_keys_action_values).
     */
    public static int volumeKeysAction(Context context) {
        return intOf(context, context.getString(R.string.volume_keys_action_key), 0);
    }

    public static boolean radioMode(Context context) {
        return prefs(context).getBoolean(context.getString(R.string.radio_mode_key), false);
    }

    /**
     * The stored number is the mode's position; anything else reads as OFF.
     */
    public static Streamer.CONCURRENT_CAMERA_MODE concurrentCameraMode(Context context) {
        int mode = intOf(context, "concurrent_camera_mode", 0);
        Streamer.CONCURRENT_CAMERA_MODE[] modes = Streamer.CONCURRENT_CAMERA_MODE.values();
        return (mode >= 0 && mode < modes.length) ? modes[mode] : Streamer.CONCURRENT_CAMERA_MODE.OFF;
    }

    /**
     * camera_api_values: 0 Camera, 1 Camera2.
     */
    public static boolean isUsingCamera2(Context context) {
        return intOf(context, context.getString(R.string.camera_api_key), 0) == 1;
    }

    /**
     * live_rotation_mode: 0 off, 1 follows the device but locks while streaming, 2 follows it
     * always.
     */
    public static boolean liveRotation(Context context) {
        return intOf(context, "live_rotation_mode", 1) != 0;
    }

    public static boolean lockOrientationOnStreamStart(Context context) {
        return intOf(context, "live_rotation_mode", 1) == 1;
    }

    /**
     * video_orientation (concurrent_cam_video_orientation in a concurrent camera mode): 0
     * landscape, 1 portrait.
     */
    public static boolean verticalVideo(Context context, boolean concurrentCamera) {
        String key = concurrentCamera ? "concurrent_cam_video_orientation" : context.getString(R.string.video_orientation_key);
        return intOf(context, key, 0) == 1;
    }

    public static boolean fullScreenPreview(Context context) {
        return prefs(context).getBoolean("full_screen_preview", false);
    }

    /**
     * The ratios chosen in the display settings (values of safe_margins_ratios_values).
     */
    public static Set<String> safeMarginsRatios(Context context) {
        return prefs(context).getStringSet(context.getString(R.string.safe_margins_ratios_key), Collections.emptySet());
    }
}
