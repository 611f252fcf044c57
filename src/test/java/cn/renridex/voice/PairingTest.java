/*
 * Drives MainActivity's pairing by scanning: a helper fakes the scanner's result, and waitFor
 * polls for answers that come from other threads. A valid scan of name|code stores both parts and
 * shows the name with a success toast. It then keeps the server's voice publish addresses as
 * connections and registers the device under a node built from the name. Invalid codes and
 * unreadable scans only toast an error.
 */
package cn.renridex.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;
import cn.renridex.voice.viewmodels.CommonViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    /** Taps the scan button and hands the scanner's answer back as the system would. */
    private static void scan(MainActivity activity, int resultType, String text) {
        activity.findViewById(R.id.btn_settings).performClick();
        // The scan button must start an activity for result with request code 1; otherwise the
        // assertion fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // A result_type of 1 carries decoded text in result_data, while the second test sends type
        // 2 with no text to stand for an unreadable code.
        Intent data = new Intent().putExtra("result_type", resultType).putExtra("result_data", text);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** Waits up to 5 s for answers that arrive on other threads, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once; otherwise each 20 ms pause is followed by running due main-thread work.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void validScanStoresOrgFetchesVoicePublishConnectionsAndRegistersByName() {
        // Stored before the activity starts so that it shows up in the saved connections:
        // connection 2's latency is expected to be 5000.
        SPStaticUtils.put("latency", 5000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonViewModel common = new ViewModelProvider(activity).get(CommonViewModel.class);

        // The scanned text splits at the bar, so North Campus becomes org_name and AB12CD34EF
        // becomes org_code.
        scan(activity, 1, "North Campus|AB12CD34EF");

        assertEquals("North Campus", SPStaticUtils.getString("org_name"));
        assertEquals("AB12CD34EF", SPStaticUtils.getString("org_code"));
        assertEquals("North Campus", ((TextView) activity.findViewById(R.id.org_name)).getText().toString());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.institution_connection_pairing_succeeded)));

        // The server lists two voice/publish addresses, a voice/play and a video one.
        waitFor(() -> ObjectBox.get().boxFor(Connection.class).count() == 2);
        List<Connection> stored = ObjectBox.get().boxFor(Connection.class).getAll();
        assertEquals("srt://127.0.0.1:9001", stored.get(0).url);
        assertEquals("north-voice-1", stored.get(0).streamid);
        assertEquals("north-voice-2", stored.get(1).streamid);
        assertEquals(5000, stored.get(1).latency);
        assertTrue(stored.get(1).active);

        // The device is registered under the name (the server knows names, not codes).
        waitFor(() -> common.deviceInfo.getValue() != null);
        // The node is the name lowercased with its space replaced by a hyphen, so North Campus
        // becomes north-campus.
        assertTrue(common.deviceInfo.getValue(), common.deviceInfo.getValue().contains("\"node\": \"north-campus\""));
        assertTrue(common.deviceInfo.getValue().contains(SPStaticUtils.getString("device_id")));
    }

    @Test
    public void badCodeAndUnreadableScanShowErrorsAndStoreNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Code abc is rejected, so nothing is stored for the name x either.
        scan(activity, 1, "x|abc");
        assertEquals(activity.getString(R.string.institution_code_is_invalid), ShadowToast.getTextOfLatestToast());

        scan(activity, 2, null);
        assertEquals(activity.getString(R.string.failed_to_parse_the_qr_code), ShadowToast.getTextOfLatestToast());

        assertFalse(SPStaticUtils.contains("org_name"));
        assertNull(new ViewModelProvider(activity).get(CommonViewModel.class).orgName.getValue());
    }
}
