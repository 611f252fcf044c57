/*
 * Stores eight connections, picks one in ChooseActivity's spinner and checks that the chosen
 * connection is the only active one afterwards, with the earlier active ones cleared.
 */
package cn.renridex.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

    @Test
    public void choosingPositionTwoLeavesOnlyConnectionThreeActive() {
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        for (int i = 1; i <= 8; i++) {
            Connection connection = new Connection();
            connection.name = "线路" + i;
            connection.url = "srt://line" + i + ".example:9000";
            // Connections 1 and 6 start active, so the test also proves that a choice clears
            // earlier flags.
            connection.active = i == 1 || i == 6;
            box.put(connection);
        }
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = activity.findViewById(R.id.connections_spinner);
        // Position 2 is zero-based, so it is the third entry; the assertions below expect it to be
        // the connection with id 3.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Reads back by ids 1 to 8, which relies on the eight puts above getting those ids in
        // order.
        for (long id = 1; id <= 8; id++) {
            assertEquals("connection " + id, id == 3, box.get(id).active);
        }
    }
}
