/*
 * Connection manager for talkback connections: the add key opens the editor on a new
 * IncomingConnection, and every other key is taken as the id of a stored one, which is handed to
 * the editor through DataHolder.
 */
package cn.renridex.voice.talkback.preference;

import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.IncomingConnection;
import cn.renridex.voice.talkback.ObjectBox;

import java.util.List;

/**
 * Connection manager over the IncomingConnection box.
 */
public class PreferenceFragmentIncomingConnectionManager extends PreferenceFragmentConnectionManager {

    @Override
    protected boolean preferenceClick(String key) {
        if (key.equals(KEY_ADD)) {
            openConnectionWizard(true);
            return true;
        }
        // editing existing talkback connection
        DataHolder.getInstance().put("edited_connection",
                ObjectBox.get().boxFor(IncomingConnection.class).get(Long.parseLong(key)));
        // Unlike the add case, this path returns false after putting the stored object under the
        // editor's key.
        return false;
    }

    @Override
    protected List<Connection> get() {
        return PreferenceFragmentIncomingConnection.byName();
    }

    @Override
    protected boolean isIncomingConnection() {
        return true;
    }
}
