/*
 * Lists the stored connections as a settings screen and routes clicks either to adding a
 * connection or to editing one. Each time the fragment resumes, it rebuilds the screen from the
 * database: one entry per connection sorted by name, then an add button, then a bulk-delete entry.
 * Every entry shares one click listener. That listener sends the add key to the connection wizard
 * and treats any other key as a connection id to look up before the editor fragment opens.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.Connection_;
import cn.renridex.voice.talkback.ObjectBox;

import io.objectbox.Box;

import java.util.List;

public class PreferenceFragmentConnectionManager extends PreferenceFragmentBase {
    private final String TAG = "ConnectionManager";

    protected static final String KEY_ADD = "add_connection";

    /**
     * A preference without a key falls through to false, which leaves the click to the
     * preference's default handling.
     */
    private final Preference.OnPreferenceClickListener mClickListener = preference -> {
        String key = preference.getKey();
        if (key != null) {
            return preferenceClick(key);
        }
        return false;
    };


    /**
     * Any key other than the add key is a decimal id written in onResume, so the parse never sees
     * the add key. Returning false after storing the connection lets androidx go on to open the
     * fragment set on the clicked entry, which is the editor. If no connection has that id,
     * ObjectBox returns null, and null is what gets stored.
     */
    protected boolean preferenceClick(String key) {
        if (key.equals(KEY_ADD)) {
            openConnectionWizard(false);
            return true;
        }
        // editing existing connection
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        Connection connection = connectionBox.get(Long.parseLong(key));
        DataHolder.getInstance().put("edited_connection", connection);
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_dummy, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceScreen prefScreen = getPreferenceScreen();
        // Clearing first stops entries from piling up across resumes; when the context is missing,
        // the screen stays empty.
        prefScreen.removeAll();

        Context context = getCtx();
        if (context == null) {
            return;
        }

        List<Connection> connections = get();

        for (Connection connection : connections) {
            PreferenceManager prefManager = getPreferenceManager();
            PreferenceScreen preference = prefManager.createPreferenceScreen(context);
            preference.setFragment(PreferenceFragmentConnectionEditor.class.getName());
            preference.setTitle(connection.name);
            // The id becomes the key, so id 42 gives key "42", which preferenceClick parses back
            // into the id.
            preference.setKey(Long.toString(connection.id));
            // Not persistent, so these entries write nothing to SharedPreferences.
            preference.setPersistent(false);
            preference.setOnPreferenceClickListener(mClickListener);
            prefScreen.addPreference(preference);
        }

        Preference add = buttonPreference(context, KEY_ADD, R.string.pref_add_connection_title, mClickListener);
        prefScreen.addPreference(add);

        PreferenceScreen preference = getPreferenceManager().createPreferenceScreen(context);
        if (isIncomingConnection()) {
            preference.setFragment(PreferenceFragmentIncomingDeleteMultiple.class.getName());
        } else {
            preference.setFragment(PreferenceFragmentDeleteMultiple.class.getName());
        }
        preference.setTitle(getString(R.string.delete_multiple));
        preference.setPersistent(false);
        // Bulk delete is offered only while at least one connection exists.
        preference.setEnabled(connections.size() > 0);
        prefScreen.addPreference(preference);
    }

    protected List<Connection> get() {
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        // Sorted by name, the same query the delete screen runs, so both lists show connections in
        // the same order.
        return connectionBox.query().order(Connection_.name).build().find();

    }

    @Override
    protected int getTitleRes() {
        return R.string.pref_activity_header_connection_manager;
    }
}
