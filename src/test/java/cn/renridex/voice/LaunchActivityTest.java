/*
 * Exercises LaunchActivity's first-run setup and its camera and microphone permission flow under
 * Robolectric. With both permissions granted, it writes default preferences and one image layer
 * once, then starts MainActivity and finishes. When the permission result comes back denied, it
 * shows a dialog whose positive button depends on the rationale flag: retry when a rationale
 * should be shown, or the app's system settings page when none should. The negative button quits.
 */
package cn.renridex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import cn.renridex.voice.talkback.ImageLayerConfig;
import cn.renridex.voice.talkback.ObjectBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunWritesDefaultsAndLayerThenOpensMainWhenGranted() {
        // Granting before setup lets the activity go straight on to MainActivity instead of
        // requesting.
        shadowOf(app).grantPermissions(PERMISSIONS);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("is_first_run", true));
        assertEquals(2000, prefs.getInt("latency", 0));
        assertEquals("1", prefs.getString("channel_count_list", null));
        List<ImageLayerConfig> layers = ObjectBox.get().boxFor(ImageLayerConfig.class).getAll();
        assertEquals(1, layers.size());
        assertTrue(layers.get(0).url, layers.get(0).url.startsWith("content://"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second start neither adds a layer nor rewrites the defaults.
        prefs.edit().putInt("latency", 5000).commit();
        // A second launch on the same app data keeps the layer count at 1 and the changed latency
        // of 5000 instead of resetting it to 2000, so the setup runs only on the first start.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(1, ObjectBox.get().boxFor(ImageLayerConfig.class).count());
        assertEquals(5000, prefs.getInt("latency", 0));
    }

    @Test
    public void deniedOffersRetryAndQuit() {
        // Only CAMERA gets a rationale flag, and the retry button below shows that one such
        // permission is enough.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        // Setup with no grants requests the permissions itself, and RECORD_AUDIO is the second one
        // asked.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        deny(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permissions_try_again),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Retry checks again: once granted, it opens the main screen.
        shadowOf(app).grantPermissions(PERMISSIONS);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Revoking both again makes the second activity below request and be denied, instead of
        // going straight on.
        shadowOf(app).denyPermissions(PERMISSIONS);

        // Quit on a fresh denial finishes without opening anything.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        deny(second);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        // Drains every started intent and requires each to have no component, so MainActivity,
        // which is started by an explicit intent, was never opened.
        for (Intent started; (started = shadowOf(second).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getComponent()); // only the permission requests
        }
    }

    @Test
    public void neverAskAgainOffersTheAppSettings() {
        // No rationale flag is set here, so the denial is treated as never asking again.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        deny(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permissions_goto_settings),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /**
     * Hands the activity a denial of both permissions under request code 1, as if the system
     * dialog had answered, then idles so the posted dialog gets shown.
     */
    private static void deny(LaunchActivity activity) {
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }
}
