/*
 * Drives the real settings activity under Robolectric to check the connection screens end to end:
 * the limit on active outgoing and incoming connections, the editor that adds and edits a
 * connection, and marking connections for deletion. Connections are put into the ObjectBox store
 * before the activity starts, and the assertions read that same store back, so the screens and the
 * tests share its state. SettingsScreensTest imports these static helpers too. Each helper that
 * changes the UI idles the main looper, so fragment transactions are done before current() reads
 * the container.
 */
package cn.renridex.voice.talkback.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.IncomingConnection;
import cn.renridex.voice.talkback.ObjectBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsConnectionsTest {

    /**
     * Runs the activity through its full setup, then idles the main looper so fragment commits
     * posted during setup are applied before a caller looks in R.id.settings.
     */
    static SettingsActivity startSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns whatever fragment sits in the settings container now; the cast throws
     * ClassCastException if it is not a preference fragment.
     */
    static PreferenceFragmentCompat current(SettingsActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        return (PreferenceFragmentCompat) fragment;
    }

    /**
     * performClick only queues navigation and listener work on the main looper, so idling right
     * after makes its effects visible to the next line.
     */
    static void click(Preference preference) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the root entry with the given key and returns the screen it shows. */
    static PreferenceFragmentCompat open(SettingsActivity activity, String rootKey) {
        // Throws NullPointerException if no preference has rootKey, since click dereferences it at
        // once.
        click(current(activity).findPreference(rootKey));
        return current(activity);
    }

    /** The last entry of a screen that opens another fragment (the manager / delete rows have no key). */
    static Preference fragmentEntry(PreferenceFragmentCompat fragment) {
        // Walks from the last preference backward, so when several entries open fragments the
        // lowest one wins; if none does, the loop ends and the AssertionError is thrown.
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = screen.getPreferenceCount() - 1; i >= 0; i--) {
            if (screen.getPreference(i).getFragment() != null) {
                return screen.getPreference(i);
            }
        }
        throw new AssertionError("no entry opening a fragment");
    }

    static Connection connection(String name) {
        Connection connection = new Connection();
        connection.name = name;
        connection.url = "srt://" + name + ".example:9000";
        return connection;
    }

    @Test
    public void atMostThreeConnectionsAreActive() {
        // Four connections are stored, one more than the three that may be active at once.
        for (String name : new String[]{"a", "b", "c", "d"}) {
            ObjectBox.get().boxFor(Connection.class).put(connection(name));
        }
        SettingsActivity activity = startSettings();
        PreferenceFragmentCompat list = open(activity, "root_connections");
        assertEquals(activity.getString(R.string.pref_activity_header_connections), activity.getTitle());
        CheckBoxPreference[] boxes = new CheckBoxPreference[4];
        List<Connection> stored = ObjectBox.get().boxFor(Connection.class).getAll();
        // Each row's key is its connection's id as a decimal string, so rows are found through the
        // ids read back from the store.
        for (int i = 0; i < 4; i++) {
            boxes[i] = list.findPreference(Long.toString(stored.get(i).id));
        }
        click(boxes[0]);
        click(boxes[1]);
        click(boxes[2]);
        // After three checks the fourth box is disabled; clicking it anyway must leave it
        // unchecked, and the store must still count exactly three active connections.
        assertFalse(boxes[3].isEnabled());
        click(boxes[3]);
        assertFalse(boxes[3].isChecked());
        assertEquals(3, ObjectBox.get().boxFor(Connection.class).query().build().find().stream()
                .filter(c -> c.active).count());

        // Unchecking one frees a slot: the fourth box is enabled again and the unchecked
        // connection is saved as inactive.
        click(boxes[1]);
        assertTrue(boxes[3].isEnabled());
        assertFalse(ObjectBox.get().boxFor(Connection.class).get(stored.get(1).id).active);
    }

    @Test
    public void talkbackConnectionsAllowOneActive() {
        // Incoming connections allow only one active, so checking the first disables the second.
        for (String name : new String[]{"x", "y"}) {
            IncomingConnection incoming = new IncomingConnection();
            incoming.name = name;
            ObjectBox.get().boxFor(IncomingConnection.class).put(incoming);
        }
        SettingsActivity activity = startSettings();
        PreferenceFragmentCompat list = open(activity, "root_incoming_connections");
        List<IncomingConnection> stored = ObjectBox.get().boxFor(IncomingConnection.class).getAll();
        CheckBoxPreference first = list.findPreference(Long.toString(stored.get(0).id));
        CheckBoxPreference second = list.findPreference(Long.toString(stored.get(1).id));
        click(first);
        assertFalse(second.isEnabled());
        assertTrue(ObjectBox.get().boxFor(IncomingConnection.class).get(stored.get(0).id).active);
    }

    @Test
    public void addThenEditThroughEditorStoresConnection() {
        SettingsActivity activity = startSettings();
        PreferenceFragmentCompat list = open(activity, "root_connections");
        // add_connection opens the editor; the three text fields are set directly, skipping their
        // dialogs, before save_connection writes the store.
        click(list.findPreference("add_connection"));
        PreferenceFragmentCompat editor = current(activity);
        assertTrue(editor instanceof PreferenceFragmentConnectionEditor);
        ((EditTextPreference) editor.findPreference("connection_name")).setText("Studio");
        ((EditTextPreference) editor.findPreference("connection_url")).setText("srt://studio.example:9000");
        ((EditTextPreference) editor.findPreference("connection_latency")).setText("2000");
        click(editor.findPreference("save_connection"));

        // After saving, the list shows again with one row titled with the entered name and keyed
        // by the new id; the latency text "2000" is stored as the number 2000.
        List<Connection> stored = ObjectBox.get().boxFor(Connection.class).getAll();
        assertEquals(1, stored.size());
        assertEquals("srt://studio.example:9000", stored.get(0).url);
        assertEquals(2000, stored.get(0).latency);
        Preference row = current(activity).findPreference(Long.toString(stored.get(0).id));
        assertEquals("Studio", row.getTitle().toString());

        // A long press on the row edits that same connection.
        current(activity).getListView().getChildAt(0).performLongClick();
        // The long click's handling is also posted to the main looper, so it is idled here by
        // hand.
        shadowOf(Looper.getMainLooper()).idle();
        editor = current(activity);
        assertEquals("srt://studio.example:9000", ((EditTextPreference) editor.findPreference("connection_url")).getText());
        ((EditTextPreference) editor.findPreference("connection_name")).setText("Studio 2");
        click(editor.findPreference("save_connection"));
        // The count stays 1 and the same id holds the new name, so saving an edited connection
        // updates it instead of adding another.
        assertEquals(1, ObjectBox.get().boxFor(Connection.class).count());
        assertEquals("Studio 2", ObjectBox.get().boxFor(Connection.class).get(stored.get(0).id).name);
    }

    @Test
    public void deleteSeveralRemovesMarkedAndPopsWhenEmpty() {
        for (String name : new String[]{"a", "b", "c"}) {
            ObjectBox.get().boxFor(Connection.class).put(connection(name));
        }
        List<Connection> stored = ObjectBox.get().boxFor(Connection.class).getAll();
        SettingsActivity activity = startSettings();
        // The list's last fragment entry opens the manager, and the manager's last one opens the
        // delete screen.
        click(fragmentEntry(open(activity, "root_connections")));
        PreferenceFragmentCompat manager = current(activity);
        click(fragmentEntry(manager));
        PreferenceFragmentCompat delete = current(activity);

        // Clicking a row marks it; marking a and c and confirming the dialog leaves only b.
        click(delete.findPreference(Long.toString(stored.get(0).id)));
        click(delete.findPreference(Long.toString(stored.get(2).id)));
        click(delete.findPreference("delete_connections"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click's deletion runs on the main looper, so it is idled before the store is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Connection> left = ObjectBox.get().boxFor(Connection.class).getAll();
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).name);

        // mark_connections marks every remaining row; deleting them empties the store, and the
        // screen then goes back to the manager.
        click(delete.findPreference("mark_connections"));
        click(delete.findPreference("delete_connections"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ObjectBox.get().boxFor(Connection.class).count());
        assertTrue(current(activity) instanceof PreferenceFragmentConnectionManager);
    }
}
