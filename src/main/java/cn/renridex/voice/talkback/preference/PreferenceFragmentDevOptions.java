/*
 * Builds the developer options screen and keeps related settings consistent when one of them
 * changes. onCreatePreferences loads the XML, looks up eight preferences, and sets visibility and
 * enablement from the OS version and the current concurrent camera mode. It then attaches one
 * shared change listener. That listener compares the changed key against several resource keys.
 * Mode switches that cannot be combined clear each other's stored values and ask for a service
 * restart. A camera API change clears camera-specific settings and shows a warning. The custom
 * buffer switch shows or hides the duration field.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.SettingsUtils;

import com.wmspanel.libstream.Streamer;

public final class PreferenceFragmentDevOptions extends PreferenceFragmentBase {

    /**
     * Returning false when there is no context rejects the change, so the new value is not saved.
     */
    private final Preference.OnPreferenceChangeListener mChangeListener = (preference, newValue) -> {
        Context context = getCtx();
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean needRestart = false;
        // Horizon, foreground service and USB camera each remove the other two (plus radio mode),
        // so of these three only the one just changed can remain stored. commit writes
        // synchronously, so the removals are done before the restart dialog appears.
        if (context.getString(R.string.horizon_key).equals(preference.getKey())) {
            //noinspection CommitPrefEdits
            prefs.edit()
                    .remove(context.getString(R.string.foreground_service_key))
                    .remove(context.getString(R.string.radio_mode_key))
                    .remove(context.getString(R.string.usb_camera_key))
                    .commit();
            needRestart = true;
        } else if (context.getString(R.string.camera_api_key).equals(preference.getKey())) {
            //noinspection CommitPrefEdits
            prefs.edit()
                    .remove(context.getString(R.string.fps_range_min_key))
                    .remove(context.getString(R.string.fps_range_max_key))
                    .remove(context.getString(R.string.video_size_key))
                    .remove(context.getString(R.string.focus_mode_key))
                    .remove(context.getString(R.string.awb_mode_key))
                    .remove(context.getString(R.string.antibanding_mode_key))
                    .remove(context.getString(R.string.exposure_compensation_key))
                    .remove(context.getString(R.string.cam_key))
                    .remove(context.getString(R.string.sub_cameras_list_key))
                    .commit();
            showDialog(new AlertDialog.Builder(context)
                    .setMessage(R.string.camera_api_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(true));
        } else if (getString(R.string.foreground_service_key).equals(preference.getKey())) {
            //noinspection CommitPrefEdits
            prefs.edit()
                    .remove(context.getString(R.string.usb_camera_key))
                    .remove(context.getString(R.string.radio_mode_key))
                    .remove(context.getString(R.string.horizon_key))
                    .commit();
            needRestart = true;
        } else if (getString(R.string.usb_camera_key).equals(preference.getKey())) {
            //noinspection CommitPrefEdits
            prefs.edit()
                    .remove(context.getString(R.string.foreground_service_key))
                    .remove(context.getString(R.string.radio_mode_key))
                    .remove(context.getString(R.string.horizon_key))
                    .remove(context.getString(R.string.video_orientation_key))
                    .commit();
            // newValue is the switch's new Boolean state, so the USB fields update before the
            // value itself is saved.
            updateUsb((Boolean) newValue);
            needRestart = true;
        } else if (getString(R.string.use_custom_buffer_duration_key).equals(preference.getKey())) {
            // The duration field is visible only while custom duration is on; the cast relies on
            // the switch passing a Boolean.
            EditTextPreference buffer = findPreference(getString(R.string.circular_buffer_duration_key));
            if (buffer != null) {
                buffer.setVisible((Boolean)newValue);
            }
        }

        if (needRestart) {
            showRestartDialog(R.string.service_restart_info);
        }

        // Returning true lets the changed preference save its new value even after other keys were
        // removed.
        return true;
    };


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_developer, rootKey);
        ListPreference cameraApi = findPreference(getString(R.string.camera_api_key));
        SwitchPreference horizon = findPreference(getString(R.string.horizon_key));
        SwitchPreference foregroundService = findPreference(getString(R.string.foreground_service_key));
        Preference sendDiagnostics = findPreference(getString(R.string.send_diagnostics_key));
        SwitchPreference customBufferDuration = findPreference(getString(R.string.use_custom_buffer_duration_key));
        EditTextPreference circularBufferDuration = findPreference(getString(R.string.circular_buffer_duration_key));
        SwitchPreference usbCameraPref = findPreference(getString(R.string.usb_camera_key));
        Preference usbCameraWarningPref = findPreference(getString(R.string.usb_camera_warning_key));

        // If any of the eight preferences is missing from the XML, setup stops here and no
        // listener is attached.
        if (cameraApi == null || horizon == null || foregroundService == null || sendDiagnostics == null || customBufferDuration == null || circularBufferDuration == null || usbCameraPref == null || usbCameraWarningPref == null) {
            return;
        }

        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }

        Streamer.CONCURRENT_CAMERA_MODE mode = SettingsUtils.concurrentCameraMode(ctx);

        // camera API choice is shown only on Lollipop and newer
        cameraApi.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // The camera API can only be changed while the concurrent camera mode is OFF.
        cameraApi.setEnabled(mode == Streamer.CONCURRENT_CAMERA_MODE.OFF);

        // enable horizon switch only if it's possible
        horizon.setEnabled((!foregroundService.isChecked()) && mode == Streamer.CONCURRENT_CAMERA_MODE.OFF);

        updateSummary(getString(R.string.volume_keys_action_key));

        cameraApi.setOnPreferenceChangeListener(mChangeListener);
        horizon.setOnPreferenceChangeListener(mChangeListener);
        foregroundService.setOnPreferenceChangeListener(mChangeListener);
        customBufferDuration.setOnPreferenceChangeListener(mChangeListener);

        updateSummary(getString(R.string.circular_buffer_duration_key));
        // A number input type makes the duration editor offer a digit keyboard.
        circularBufferDuration.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
        // Initial visibility follows the stored switch state; later changes go through the
        // listener.
        circularBufferDuration.setVisible(customBufferDuration.isChecked());

        sendDiagnostics.setOnPreferenceClickListener(preference -> {
            return true;
        });

        usbCameraPref.setOnPreferenceChangeListener(mChangeListener);
        // Sets the USB field visibility from the stored switch state when the screen is created.
        updateUsb(usbCameraPref.isChecked());
        usbCameraWarningPref.setOnPreferenceClickListener(preference -> {
            openLink(R.string.usb_camera_docs_link);
            return true;
        });
    }

    /**
     * Shows or hides the USB frame height, frame width and format fields together; if any of the
     * three is missing, nothing changes.
     */
    private void updateUsb(boolean enabled) {
        EditTextPreference usbFrameHeight = findPreference(getString(R.string.usb_camera_frame_height_key));
        EditTextPreference usbFrameWidth = findPreference(getString(R.string.usb_camera_frame_width_key));
        ListPreference usbFormat = findPreference(getString(R.string.usb_camera_format_key));
        if (usbFrameHeight == null || usbFrameWidth == null || usbFormat == null) {
            return;
        }
        usbFrameHeight.setVisible(enabled);
        usbFrameWidth.setVisible(enabled);
        usbFormat.setVisible(enabled);
    }

    @Override
    protected int getTitleRes() {
        return R.string.pref_fragment_header_advanced_options;
    }
}
