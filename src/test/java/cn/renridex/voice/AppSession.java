package cn.renridex.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Not a test (surefire's patterns skip it): starts the app under Robolectric for a person to try,
 * from LaunchActivity on a fresh install. tools/run-app.sh runs it. The session does the system's
 * part: it gives the device a back camera 0 and a front camera 1, grants the permissions a user
 * allows, creates and binds StreamerService when the preview surface exists, accepts the VPN
 * prompt, follows started activities (pausing and stopping the one below, bringing it back when
 * the top one finishes) and hands their results back. Commands on stdin:
 *   tree | click ID-or-TEXT | longclick ID-or-TEXT | type ID TEXT | back | wait SECONDS | shot [NAME] | quit
 * (type * TEXT types into the first text field, e.g. of a dialog).
 * After each command the screen is written to target/app-session/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowVpnServiceBuilder.class)
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> startedBy = new ArrayDeque<>();

    @Test
    public void session() throws Exception {
        camera("0", CameraCharacteristics.LENS_FACING_BACK);
        camera("1", CameraCharacteristics.LENS_FACING_FRONT);
        start(LaunchActivity.class, new Intent());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("showing " + current().getClass().getSimpleName()
                + "; commands: tree | click ID-or-TEXT | longclick ID-or-TEXT | type ID TEXT | back | wait SECONDS | shot [NAME] | quit");
        for (String line; (line = prompt(in)) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit": return;
                    case "tree": tree(root(), ""); continue;
                    case "click": find(line.trim().substring(6)).performClick(); break;
                    case "longclick": find(line.trim().substring(10)).performLongClick(); break;
                    case "type": ((TextView) ("*".equals(w[1]) ? firstEdit(root()) : find(w[1]))).setText(w.length > 2 ? w[2] : ""); break;
                    case "back": back(); break;
                    case "wait": waitFor((long) (Double.parseDouble(w[1]) * 1000)); break;
                    case "shot": shot(w.length > 1 ? w[1] : "screen"); continue;
                    case "": continue;
                    default: System.out.println("unknown command: " + w[0]); continue;
                }
                settle();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    /** The device's camera ID with the given lens facing. */
    private static void camera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera(id, characteristics);
    }

    /**
     * Shows a new activity over the current one, which is paused, then stopped (MainActivity's
     * preview surface is destroyed as it stops); a finishing one is also destroyed.
     */
    private void start(Class<? extends Activity> c, Intent intent) {
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).setup();
        if (below != null) {
            stop(below);
            if (below.get().isFinishing()) {
                stack.pop();
                startedBy.pop();
                below.destroy();
            }
        }
        stack.push(next);
        startedBy.push(intent);
        System.out.println("now showing " + c.getSimpleName());
        if (next.get() instanceof MainActivity) {
            SystemPart.startAndBind((MainActivity) next.get());
        }
    }

    private static void stop(ActivityController<? extends Activity> controller) {
        if (controller.get() instanceof MainActivity) {
            SystemPart.surface((MainActivity) controller.get(), false);
        }
        controller.stop();
    }

    /** Lets the main looper's clock and real time pass together, so engine threads report too. */
    private static void waitFor(long millis) throws InterruptedException {
        for (long step; millis > 0; millis -= step) {
            step = Math.min(millis, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(step);
        }
    }

    /** Runs what is due, lets network answers arrive, then does what the system would do next. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(60);
            }
            if (!systemStep()) {
                break;
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("toast: " + toast);
            ShadowToast.reset();
        }
        shot("screen");
    }

    /** One step of the system's part; false when there was nothing to do. */
    private boolean systemStep() throws Exception {
        Activity a = current();
        String[] asked = shadowOf(a).getLastRequestedPermission() == null ? null
                : shadowOf(a).getLastRequestedPermission().requestedPermissions;
        if (asked != null && a.checkSelfPermission(asked[0]) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("the user allows " + String.join(", ", asked));
            shadowOf(a.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, granted);
            return true;
        }
        Intent started = shadowOf(a).getNextStartedActivity();
        if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            return true; // answered above
        }
        if (started != null && started.getComponent() == null) {
            // A system screen, such as the VPN consent prompt: the user accepts it.
            try {
                shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
                ShadowVpnService.setPrepareResult(null);
                System.out.println("the user accepts " + started);
            } catch (RuntimeException notForResult) {
                System.out.println("outside the app: " + started);
            }
            return true;
        }
        if (started != null) {
            String name = started.getComponent().getClassName();
            try {
                start(Class.forName(name).asSubclass(Activity.class), started);
            } catch (ClassNotFoundException e) {
                System.out.println("outside the app: " + name);
            }
            return true;
        }
        if (a.isFinishing() && stack.size() > 1) {
            close();
            return true;
        }
        return false;
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        } else {
            current().onBackPressed();
        }
    }

    /**
     * Pops a finished activity and brings back the one that started it: restarted, handed the
     * result, resumed, and for MainActivity its preview surface created again.
     */
    private void close() {
        ActivityController<? extends Activity> done = stack.pop().pause();
        Intent intent = startedBy.pop();
        ActivityController<? extends Activity> caller = stack.peek().restart();
        System.out.println("back to " + current().getClass().getSimpleName());
        try {
            shadowOf(current()).receiveResult(intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without asking for a result
        }
        caller.resume();
        if (current() instanceof MainActivity) {
            SystemPart.surface((MainActivity) current(), true);
        }
        stop(done);
        done.destroy();
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** A view by id name (the app's, then Android's, e.g. button1 in dialogs) or by its text. */
    private View find(String what) {
        View root = root();
        for (String pkg : new String[]{current().getPackageName(), "android"}) {
            int id = current().getResources().getIdentifier(what, "id", pkg);
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        View v = byText(root, what);
        if (v == null) {
            throw new IllegalArgumentException("no view " + what);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View firstEdit(View v) {
        if (v instanceof android.widget.EditText) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String prompt(BufferedReader in) throws Exception {
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    private void shot(String name) throws Exception {
        View window = current().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File dir = new File("target/app-session");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out.getPath());
    }

    private static void tree(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID && v.getId() != 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isEnabled() ? "" : " (disabled)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tree(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
