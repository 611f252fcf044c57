/*
 * Runs SocketClient against a live tally server. After construction and setCallback the client
 * connects with no further call, reports each JSON reply through its callback, and keeps pinging
 * on a java.util.Timer until destroy. The test checks the reply order, the length-prefixed wire
 * format of a request, and that destroy ends the timer thread without reporting an error.
 */
package cn.renridex.voice.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The tally client against the stub server's tally port (voice-server.example:2347). */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private final List<String> replies = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about five seconds. Unlike await elsewhere it returns
        // without asserting, so the asserts that follow report what was actually received.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so live threads with that
        // prefix are the timers in the process.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) timers.add(thread);
        }
        return timers;
    }

    @Test
    public void joinsAndPingsTheTallyServerUntilDestroyed() throws Exception {
        Set<Thread> before = timerThreads();
        SocketClient client = new SocketClient();
        client.setCallback(new SocketClient.Callback() {
            @Override
            public void success(JSONObject msg) {
                // Each reply is recorded as cmd/status, for example join/ok.
                replies.add(msg.optString("cmd") + "/" + msg.optString("status"));
            }

            @Override
            public void error(String msg) {
                errors.add(msg);
            }
        });
        waitFor(() -> replies.contains("join/ok") && replies.contains("client ping/ok"));
        assertTrue(replies.toString(), replies.contains("join/ok"));
        assertTrue(replies.toString(), replies.contains("client ping/ok"));
        assertEquals("join before the first ping", "join/ok", replies.get(0));
        byte[] frame = client.new HandShakeBean("join").parse();
        // The frame is a big-endian 4-byte length followed by UTF-8 JSON. For join the body
        // {"cmd":"join"} is 14 bytes, so the frame is 18 bytes and the prefix reads 14.
        int length = ByteBuffer.wrap(frame).getInt();
        assertEquals(frame.length - 4, length);
        assertEquals("{\"cmd\":\"join\"}", new String(frame, 4, length, StandardCharsets.UTF_8));

        // The ping timer is the one new timer thread; destroy ends it and drops the connection
        // without reporting an error.
        Set<Thread> pingTimer = timerThreads();
        // Removing the timers that were alive before the client was built leaves only the ones it
        // started.
        pingTimer.removeAll(before);
        assertEquals(1, pingTimer.size());
        client.destroy();
        waitFor(() -> !pingTimer.iterator().next().isAlive());
        assertFalse(pingTimer.iterator().next().isAlive());
        // Idling runs anything the client posted to the main looper, so an error reported while
        // closing would be in the list before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(errors.toString(), errors.isEmpty());
    }
}
