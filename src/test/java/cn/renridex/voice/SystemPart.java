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
 * onStart asked for, answering the bind with its binder, and creating the preview surface.
 */
public final class SystemPart {
    private SystemPart() {
    }

    public static StreamerService startAndBind(MainActivity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), StreamerService.class);
        StreamerService service = Robolectric.buildService(StreamerService.class, intent).create().startCommand(0, 1).get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity.getApplication(), StreamerService.class), service.onBind(intent));
        SurfaceView preview = activity.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }
}
