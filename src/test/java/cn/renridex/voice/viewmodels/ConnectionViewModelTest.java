/*
 * Starts MainActivity with an organization code saved under "org_code" and waits, through
 * PairingTest.waitFor, for the connection lookup that startup runs. It then checks what landed in
 * the Connection box or which toast appeared. Each code draws a different server answer: an
 * unknown code, a valid one, a page or empty answer, and a host that cannot be resolved.
 */
package cn.renridex.voice.viewmodels;

import static cn.renridex.voice.PairingTest.waitFor;
import static org.junit.Assert.assertEquals;

import cn.renridex.voice.MainActivity;
import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;

import com.blankj.utilcode.util.SPStaticUtils;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionViewModelTest {

    @Test
    public void unknownCodeShowsServerMessageAndKeepsConnections() {
        // A connection stored beforehand shows that a failed lookup leaves existing connections in
        // place.
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        Connection kept = new Connection();
        kept.name = "音传";
        box.put(kept);
        SPStaticUtils.put("org_code", "ZZ99ZZ99ZZ");

        Robolectric.buildActivity(MainActivity.class).setup();

        // The toast shows the server's own message text.
        waitFor(() -> ShadowToast.showedToast("机构码不存在"));
        assertEquals(1, box.count());
    }

    @Test
    public void emptyStreamIdAndNoSavedLatencyAreStored() {
        SPStaticUtils.put("org_code", "CD34EF56GH");
        Robolectric.buildActivity(MainActivity.class).setup();

        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        // Waits until the lookup stores exactly one connection; its stream id is stored as an
        // empty string, and its latency is 2000 when none was saved.
        waitFor(() -> box.count() == 1);
        Connection stored = box.getAll().get(0);
        assertEquals("srt://127.0.0.1:9005", stored.url);
        assertEquals("", stored.streamid);
        assertEquals(2000, stored.latency);
    }

    @Test
    public void pageOrEmptyAnswerShowsNotConnectedAndKeepsConnections() {
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        box.put(new Connection());
        String notConnected = RuntimeEnvironment.getApplication().getString(R.string.not_connected);
        for (String code : new String[]{"PAGE000000", "EMPTY00000"}) {
            // Toasts are reset for each code, so the second wait cannot pass on the first code's
            // toast.
            ShadowToast.reset();
            SPStaticUtils.put("org_code", code);
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowToast.showedToast(notConnected));
            assertEquals(1, box.count());
        }
    }

    @Test
    public void unresolvableHostShowsNotConnected() {
        // The API's host name is fixed and listed in the test JVM's hosts file; a proxy whose name is
        // missing from it makes the lookup fail the same way (UnknownHostException).
        System.setProperty("https.proxyHost", "proxy.unresolvable.example");
        // Both proxy properties are cleared in finally, so later tests in the same JVM do not
        // inherit the failing proxy.
        System.setProperty("https.proxyPort", "3128");
        try {
            SPStaticUtils.put("org_code", "AB12CD34EF");
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.not_connected)));
            // Nothing is stored when the lookup fails.
            assertEquals(0, ObjectBox.get().boxFor(Connection.class).count());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
