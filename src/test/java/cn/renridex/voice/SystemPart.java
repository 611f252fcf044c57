package cn.renridex.voice;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.renridex.voice.talkback.StreamerService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What Android itself does for MainActivity and Robolectric does not: creating the service that
 * onStart asked for, answering the bind with its binder, and creating or destroying the preview
 * surface.
 */
public final class SystemPart {
    private SystemPart() {
    }

    public static StreamerService startAndBind(MainActivity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), StreamerService.class);
        StreamerService service = Robolectric.buildService(StreamerService.class, intent).create().startCommand(0, 1).get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity.getApplication(), StreamerService.class), service.onBind(intent));
        surface(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The preview surface is created (the screen shows) or destroyed (the screen is stopped). */
    public static void surface(MainActivity activity, boolean exists) {
        SurfaceView preview = activity.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (exists) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }
}
