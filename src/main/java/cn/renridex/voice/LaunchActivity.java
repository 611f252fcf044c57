/*
 * Prepares first-run data and then forwards to MainActivity once runtime permissions are granted.
 * onCreate seeds a default image layer record and a full set of default preferences, each only
 * when absent, before any permission check. onStart asks LaunchActivityPermissionsDispatcher to
 * check or request the permissions for the running Android version, and the dispatcher calls back
 * into launch, onDenied or onNeverAskAgain. Both failure paths show a blocking dialog whose
 * positive button retries the request or opens the system settings page, and whose negative button
 * closes the activity. One dialog at a time is kept in mAlert and dismissed when the activity
 * stops.
 */
package cn.renridex.voice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import cn.renridex.voice.talkback.ImageLayerConfig;
import cn.renridex.voice.talkback.IncomingConnection;
import cn.renridex.voice.talkback.ObjectBox;

import io.objectbox.Box;

import java.io.OutputStream;

public final class LaunchActivity extends AppCompatActivity {
    private final String TAG = "LaunchActivity";

    /**
     * The dialog currently on screen, kept so it can be replaced or dismissed; null until the
     * first dialog is shown.
     */
    private AlertDialog mAlert;





    IncomingConnection connection;


    @NonNull
    private Intent getLaunchIntent() {
        PreferenceManager.getDefaultSharedPreferences(this);
        // Target screen once permissions are granted.
        return new Intent(this, MainActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Runs before initConfig and before the permission check in onStart, so the layer record
        // exists from the first launch.
        initLayer();

        initConfig();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checking in onStart rather than onCreate repeats the check each time the activity
        // becomes visible, for example after returning from the system settings page.
        launchWithPermissionCheck();
    }

    private void launchWithPermissionCheck() {
        // Below Android 10 the V21 set also asks for external storage write access; from Android
        // 10 on, only camera and microphone are requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LaunchActivityPermissionsDispatcher.launchV21WithPermissionCheck(this);
        } else {
            LaunchActivityPermissionsDispatcher.launchV29WithPermissionCheck(this);
        }
    }

    /**
     * Callback the dispatcher invokes once the V21 permission set is granted; both version paths
     * end in launch.
     */
    void launchV21() {
        launch();
    }

    void launchV29() {
        launch();
    }

    void launch() {
        final Intent launch = getLaunchIntent();
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task instead of
        // stacking a new one, and finish removes this screen so back does not return to it.
        launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launch);
        finish();
    }

    void onDeniedV21() {
        onDenied();
    }

    void onDeniedV29() {
        onDenied();
    }

    void onDenied() {
        // Temporary refusal: the positive button asks for the permissions again through the same
        // version check.
        showDialog(R.string.permissions_try_again,
                (dialog, which) -> launchWithPermissionCheck());
    }

    void onNeverAskAgainV21() {
        onNeverAskAgain();
    }

    void onNeverAskAgainV29() {
        onNeverAskAgain();
    }

    void onNeverAskAgain() {
        // Permanent refusal: the system no longer shows its prompt, so the positive button opens
        // this app's details page in system settings, where permissions can be granted by hand.
        showDialog(R.string.permissions_goto_settings,
                (dialog, which) -> {
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                });
    }

    private void showDialog(final int btnMsgId, @NonNull final DialogInterface.OnClickListener listener) {
        // The explanatory text differs by version because the requested permission set differs.
        final int detailMsgId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? R.string.permissions_denied_hint : R.string.permissions_denied_hint_q;
        // The dialog is not cancelable, so the user must either take the positive action or quit
        // through the negative button.
        showDialog(new AlertDialog.Builder(this)
            .setTitle(R.string.permissions_denied)
            .setMessage(detailMsgId)
            .setNegativeButton(R.string.permissions_quit, (dialog, which) -> finish())
            .setPositiveButton(btnMsgId, listener)
            .setCancelable(false));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which matches the request code and calls the
        // granted, denied or never-ask-again callback.
        LaunchActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps a dialog from staying attached after the activity is no longer visible.
        dismissDialog();
    }

    private void showDialog(@NonNull final AlertDialog.Builder builder) {
        // Skipped while finishing, so no dialog appears on a closing activity; any earlier dialog
        // is closed before the new one is shown.
        if (!isFinishing()) {
            dismissDialog();
            mAlert = builder.show();
        }
    }

    private void dismissDialog() {
        if (mAlert != null) {
            if (mAlert.isShowing()) {
                mAlert.dismiss();
            }
        }
    }
    /**
     * Seeds one image layer record only when the box is empty. Its url is the content URI of a
     * copy of the bundled layer drawable, or null if that copy could not be written.
     */
    private void initLayer() {


        final Box<ImageLayerConfig> imageLayerConfigBox = ObjectBox.get().boxFor(ImageLayerConfig.class);
        if(imageLayerConfigBox.count()<1){
            ImageLayerConfig imageLayerConfig = new ImageLayerConfig();
            imageLayerConfig.name="image:666";

            String stringUrl = drawable2ContentProvider();
            System.out.println("url:"+stringUrl);

            imageLayerConfig.url =  stringUrl;
            imageLayerConfig.active = true;
            imageLayerConfig.displaySize = 0;
            imageLayerConfig.displayPosX = 0.5f;
            imageLayerConfig.displayPosY = 0.5f;
            imageLayerConfig.zIndex = 10;
            imageLayerConfigBox.put(imageLayerConfig);
        }
    }


    /**
     * Copies the bundled layer drawable into the shared image collection and returns the new
     * item's content URI as a string. A row is inserted first, then the bitmap is written as JPEG
     * at quality 100 through an output stream on that URI, and the row is updated with the same
     * values. On an exception the inserted row is deleted and null is returned, so the caller gets
     * either the URI string or null.
     */
    private String drawable2ContentProvider() {
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        // The millisecond timestamp makes the title and display name differ between calls.
        contentValues.put(MediaStore.Images.ImageColumns.TITLE, "title" + System.currentTimeMillis());
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "title" + System.currentTimeMillis());
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "description");
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // DATE_ADDED and DATE_MODIFIED are in seconds, hence the division by 1000, while
        // DATE_TAKEN is in milliseconds.
        contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis()/1000);
        contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis()/1000);
        Uri url = null;
        String stringUrl = null;    /* value to be returned */
        System.out.println("url1:"+MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            System.out.println("url2:"+url);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling keeps the decoded bitmap at the drawable's stored pixel
            // size instead of resizing it for the screen density.
            options.inScaled = false;
            Bitmap source = BitmapFactory.decodeResource(getResources(),R.drawable.layer,options);
            System.out.println("count:"+source.getByteCount()+" "+source.getWidth()+" "+source.getHeight());

            System.out.println("source");
            System.out.println(source);

            if (source != null) {
                OutputStream stream = resolver.openOutputStream(url);
                try {
                    source.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
                finally {
                    // Closing in finally releases the stream even when compress throws; that
                    // exception then reaches the outer catch.
                    stream.close();
                }
                resolver.update(url,contentValues, null, null);
            } else {
                // With nothing decoded, the empty row is removed so no blank entry is left in the
                // collection.
                resolver.delete(url, null, null);
                System.out.println("url222");
                url = null;
            }
        } catch (Exception e) {
            System.out.println("Exception1 "+e.getMessage());
            if (url != null) {
                resolver.delete(url, null, null);
                url = null;
            }
        }
        if (url != null) {
            stringUrl = url.toString();
        }
        System.out.println("stringUrl:"+stringUrl);
        return stringUrl;
    }

    /**
     * Writes the default value of every preference on the first run only. The run is flagged by
     * is_first_run, which reads as true when unset and is stored as false in the same batch. Most
     * values are strings, while safe_margin_indent and latency are stored as ints.
     */
    private void initConfig(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        boolean isFirstRun = preferences.getBoolean("is_first_run", true);
        System.out.println("isFirstRun:"+isFirstRun);
        if(isFirstRun){
            editor.putString("usb_camera_frame_width","640");
            editor.putString("usb_camera_frame_height","480");
            editor.putBoolean("pref_horizon_key",false);
            editor.putBoolean("audio_meter",true);
            editor.putBoolean("pref_foreground_service",true);
            editor.putString("concurrent_cam_host","-1");
            editor.putString("camera_api","0");
            editor.putString("awb_mode","0");
            editor.putString("noise_reduction_mode","-1");
            editor.putString("avc_codec_profile","-1");
            editor.putBoolean("bypass_connectivity_manager",false);
            editor.putString("idle_timeout","0");
            editor.putString("channel_count_list","1");
            editor.putBoolean("use_bitrate_table",false);
            editor.putString("fps_range","0");
            editor.putBoolean("use_custom_buffer_duration",false);
            editor.putString("pref_audio_src_key","audio_src_unprocessed");
            editor.putInt("safe_margin_indent",5);
            editor.putString("hevc_codec_profile","-1");
            editor.putBoolean("usb_camera",false);
            editor.putString("cam_list","0");
            editor.putString("optical_stabilization_mode","-1");
            editor.putBoolean("split_record",true);
            editor.putString("usb_camera_format","1");
            editor.putBoolean("pref_mp4rec_key",false);
            editor.putBoolean("radio_mode",false);
            editor.putString("video_size_list","21");
            editor.putBoolean("pictures_as_previewed",false);
            editor.putString("antibanding_mode","0");
            editor.putString("video_bitrate_mode","2");
            editor.putString("video_orientation","0");
            editor.putBoolean("adjust_stream_orientation",false);
            editor.putString("live_rotation_mode","1");
            editor.putBoolean("sailfish_encoding_workaround",false);
            editor.putString("concurrent_cam_video_orientation","0");
            editor.putString("focus_mode","0");
            editor.putString("volume_keys_action","0");
            editor.putString("pref_snapshot_format_key","snapshot_jpeg");
            editor.putString("adaptive_bitrate","2");
            editor.putString("concurrent_cam_guest","-1");
            editor.putString("bluetooth_src_key","audio_src_unprocessed");
            editor.putString("video_stabilization_mode","-1");
            editor.putBoolean("adaptive_fps",true);
            editor.putString("record_duration","30");
            editor.putString("video_codec","video/hevc");
            editor.putString("exposure_compensation","0");
            editor.putString("circular_buffer_duration","3000");
            editor.putString("audio_bitrate","0");
            editor.putString("concurrent_camera_mode","0");
            editor.putString("concurrent_cam_set","-1");
            editor.putString("bitrate_edit","10");
            editor.putString("concurrent_cam_fps","-1");
            editor.putBoolean("use_bluetooth",false);
            editor.putString("concurrent_cam_video_size","-1");
            editor.putString("sample_rate_list","44100");
            editor.putString("pref_snapshot_quality_key","90");
            editor.putString("key_frame_interval_edit","2");
            editor.putBoolean("is_first_run",false);
            editor.putInt("latency", 2000);

            // commit writes synchronously, so all defaults and the cleared first-run flag are
            // stored before onStart can hand over to MainActivity.
            editor.commit();
        }
    }



}
