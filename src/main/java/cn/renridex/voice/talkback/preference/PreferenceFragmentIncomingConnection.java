/*
 * Talkback version of the connection list: the same screen logic reads, counts and updates rows of
 * the IncomingConnection box instead of the outgoing one. Preference keys are object ids written
 * as decimal strings, which setEdited and put parse back to load the stored object. The other two
 * talkback screens reuse byName for their lists.
 */
package cn.renridex.voice.talkback.preference;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.IncomingConnection;
import cn.renridex.voice.talkback.IncomingConnection_;
import cn.renridex.voice.talkback.ObjectBox;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Talkback connections: the same list over the IncomingConnection box, one active at a time.
 */
public class PreferenceFragmentIncomingConnection extends PreferenceFragmentConnection {

    @Override
    protected List<Connection> get() {
        return byName();
    }

    /** The talkback connections sorted by name, for the three talkback screens. */
    static List<Connection> byName() {
        // The query yields IncomingConnection objects; copying them into a new list gives the
        // List<Connection> type that the shared screens use.
        return new ArrayList<>(ObjectBox.get().boxFor(IncomingConnection.class).query()
                .order(IncomingConnection_.name)
                .build()
                .find());
    }

    @Override
    protected long activeNum() {
        // Only the ids of active rows are fetched, which is enough to count them.
        return ObjectBox.get().boxFor(IncomingConnection.class).query()
                .equal(IncomingConnection_.active, true)
                .build().findIds().length;
    }

    @Override
    protected void setEdited(String key) {
        Box<IncomingConnection> connectionBox = ObjectBox.get().boxFor(IncomingConnection.class);
        // Stored under the key the editor reads when it builds its form.
        DataHolder.getInstance().put("edited_connection", connectionBox.get(Long.parseLong(key)));
    }

    @Override
    protected void put(String key, boolean value) {
        Box<IncomingConnection> connectionBox = ObjectBox.get().boxFor(IncomingConnection.class);
        // The whole stored object is loaded, its flag changed and written back with put.
        IncomingConnection connection = connectionBox.get(Long.parseLong(key));
        connection.active = value;
        connectionBox.put(connection);
    }

    @Override
    protected boolean isIncomingConnection() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.pref_activity_header_incoming_connections;
    }
}
