/*
 * Exercises StreamerService through MainActivity's buttons and labels. Each test stores its
 * connections in ObjectBox and builds the activity, then SystemPart creates, starts and binds the
 * service and creates the preview surface. Clicks and checks run on Robolectric's paused main
 * looper while streaming runs on other threads. waitFor therefore mixes real sleeps with looper
 * idles and, for statistics, advances the clock one second at a time. The service is destroyed
 * after each test.
 */
package cn.renridex.voice.talkback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.renridex.voice.MainActivity;
import cn.renridex.voice.R;
import cn.renridex.voice.SystemPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Broadcast, mute, statistics and talkback as a user meets them on MainActivity, with the service
 * started and bound the way the system does it (SystemPart).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamerServiceTest {
    private MainActivity activity;
    private StreamerService service;

    @Before
    public void clearConnections() {
        // Both boxes are emptied before each test, so the service sees only the connections that
        // test stores.
        ObjectBox.get().boxFor(Connection.class).removeAll();
        ObjectBox.get().boxFor(IncomingConnection.class).removeAll();
    }

    @After
    public void endService() {
        // Only tests that called start have a service. onDestroy is called directly because
        // SystemPart hands back just the service, not its controller.
        if (service != null) {
            service.onDestroy();
        }
    }

    private static void store(Connection connection, String name, String url, boolean active) {
        connection.name = name;
        connection.url = url;
        connection.active = active;
        // IncomingConnection extends Connection but is stored in its own box, so it is put there
        // rather than in the Connection box.
        if (connection instanceof IncomingConnection) {
            ObjectBox.get().boxFor(IncomingConnection.class).put((IncomingConnection) connection);
        } else {
            ObjectBox.get().boxFor(Connection.class).put(connection);
        }
    }

    private void start() {
        // The activity must exist first, because startAndBind answers the bind it requested and
        // creates its preview surface.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = SystemPart.startAndBind(activity);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stop confirmation (the update check may show a dialog of its own meanwhile). */
    private AlertDialog stopDialog() {
        String question = activity.getString(R.string.stop_connecting);
        // The search matches the stop_connecting message rather than taking the latest dialog,
        // because another dialog may be showing alongside it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && message != null && question.contentEquals(message.getText())) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no stop confirmation shown");
    }

    /** Runs the main looper (and a statistics second when tick) until the condition holds. */
    private static void waitFor(boolean tick, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds, each with 50 ms of real sleep, about five seconds of wall time.
        // With tick, each round also advances the main clock one second so the per-second
        // statistics are produced. The test fails if the condition never holds.
        for (int i = 0; i < 100; i++) {
            if (tick) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met");
    }

    @Test
    public void captureStartsBroadcastAndConfirmedStopEndsIt() {
        store(new Connection(), "音传", "srt://127.0.0.1:9001", true);
        start();
        // Starting posts a foreground notification and creates the streamer before any broadcast
        // begins.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(service.getStreamer());

        click(R.id.btn_capture);
        assertTrue(service.isBroadcastOn());
        assertEquals("音传中", text(R.id.voice_status_text).getText().toString());
        assertEquals(activity.getString(R.string.stop_live), text(R.id.live_status).getText().toString());

        // A second tap while broadcasting does not stop it but asks for confirmation. Only the
        // positive button ends the broadcast and restores both labels.
        click(R.id.btn_capture);
        assertTrue(service.isBroadcastOn());
        stopDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isBroadcastOn());
        assertEquals("音传未开始", text(R.id.voice_status_text).getText().toString());
        assertEquals(activity.getString(R.string.start_live), text(R.id.live_status).getText().toString());
    }

    @Test
    public void captureWithoutActiveConnectionToastsWhy() {
        // The only connection is inactive, so there is nothing to broadcast to and the tap shows
        // the no_active_connection toast instead.
        store(new Connection(), "音传", "srt://127.0.0.1:9001", false);
        start();
        click(R.id.btn_capture);
        assertFalse(service.isBroadcastOn());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_active_connection)));
        assertEquals("音传未开始", text(R.id.voice_status_text).getText().toString());
    }

    @Test
    public void muteTogglesButtonAndSilencesWhatIsSent() throws InterruptedException {
        store(new Connection(), "音传", "srt://127.0.0.1:9001", true);
        start();
        click(R.id.btn_capture);
        TextView row = text(R.id.connection_status);
        // Waits until the row names the connection and reports a nonzero rate. A later 0bps then
        // comes from muting, not from a stream that never started.
        waitFor(true, () -> row.getText().toString().startsWith("音传：") && !row.getText().toString().endsWith(" 0bps"));

        click(R.id.btn_mute);
        ImageButton mute = activity.findViewById(R.id.btn_mute);
        assertTrue(service.isMuted());
        assertEquals(R.drawable.button_mute_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // The second after the one that was under way when muting carries nothing.
        Thread.sleep(300);
        // The 300 ms real sleeps give the sending threads time between the two virtual seconds.
        // Only the state after the second one is checked for 0bps.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(row.getText().toString(), row.getText().toString().endsWith(" 0bps"));

        // Unmuting swaps the button back to the off drawable.
        click(R.id.btn_mute);
        assertFalse(service.isMuted());
        assertEquals(R.drawable.button_mute_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statisticsShowEachConnectionAndTheTime() throws InterruptedException {
        store(new Connection(), "音传", "srt://127.0.0.1:9001", true);
        start();
        click(R.id.btn_capture);
        TextView row = text(R.id.connection_status);
        // The row pattern is the name, then a byte count ending in B, then a rate ending in bps.
        waitFor(true, () -> row.getText().toString().matches("音传：\\S+B \\S+bps"));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(text(R.id.broadcast_time).getText().toString().matches("00:00:\\d\\d"));
        // Waiting ticked at least one virtual second, so the broadcast clock has moved off
        // 00:00:00.
        assertFalse("00:00:00".equals(text(R.id.broadcast_time).getText().toString()));
    }

    @Test
    public void failedConnectionIsToastedAndItsRowHidden() throws InterruptedException {
        // A host in the .invalid domain never resolves, so the connection attempt fails.
        store(new Connection(), "备用", "srt://nowhere.invalid:9001", true);
        start();
        click(R.id.btn_capture);
        String failed = activity.getString(R.string.connection_status_fail, "备用");
        // Waiting without tick keeps the broadcast clock at zero, so the single second advanced
        // next reads exactly 00:00:01.
        waitFor(false, () -> ShadowToast.showedToast(failed));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:00:01", text(R.id.broadcast_time).getText().toString());
        assertEquals(View.INVISIBLE, text(R.id.connection_status).getVisibility());
        // The broadcast stays on even though its only connection failed. Only that connection's
        // row is hidden.
        assertTrue(service.isBroadcastOn());
    }

    @Test
    public void talkbackPlaysActiveIncomingConnection() throws InterruptedException {
        // With an active incoming connection, the service plays talkback after start without any
        // button being tapped, and the status text becomes talkback_online.
        store(new IncomingConnection(), "对讲", "srt://voice-server.example:9003", true);
        start();
        String online = activity.getString(R.string.talkback_online);
        waitFor(false, () -> online.equals(text(R.id.voice_status_text).getText().toString()));
    }

    @Test
    public void talkbackShowsOfflineWhenItsHostFails() throws InterruptedException {
        // The same setup with an unresolvable host ends in the talkback_offline status instead.
        store(new IncomingConnection(), "对讲", "srt://nowhere.invalid:9003", true);
        start();
        String offline = activity.getString(R.string.talkback_offline);
        waitFor(false, () -> offline.equals(text(R.id.voice_status_text).getText().toString()));
    }
}
