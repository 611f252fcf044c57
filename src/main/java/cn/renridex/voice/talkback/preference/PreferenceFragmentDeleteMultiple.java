/*
 * Shows each stored connection as an unchecked checkbox so that several can be chosen and removed
 * together. loadItems rebuilds the list from the database, sorted by name, and calls the base
 * class only after the checkboxes exist. delete removes the given ids in one call. getCnfTitle and
 * getCnfBody supply the confirmation text.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.Connection_;
import cn.renridex.voice.talkback.ObjectBox;

import io.objectbox.Box;

import java.util.List;

public class PreferenceFragmentDeleteMultiple extends PreferenceFragmentBaseDeleteMultiple {

    @Override
    protected void loadItems() {
        Context context = getCtx();
        if (context == null) {
            return;
        }
        PreferenceScreen prefScreen = getPreferenceScreen();
        prefScreen.removeAll();

        List<Connection> connections = get();

        // With nothing to show, for example after the last connection was removed, the screen pops
        // itself off the back stack at once instead of staying empty.
        if (connections.size() == 0) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            return;
        }

        for (Connection connection : connections) {
            CheckBoxPreference preference = new CheckBoxPreference(context);
            preference.setTitle(connection.name);
            // The key carries the connection id as text, and the URL summary tells apart
            // connections that share a name.
            preference.setKey(Long.toString(connection.id));
            preference.setSummary(connection.url);
            preference.setChecked(false);
            preference.setPersistent(false);
            preference.setOnPreferenceChangeListener(mChangeListener);
            prefScreen.addPreference(preference);
        }

        // Runs only after every checkbox has been added, so the base class works on the full list.
        super.loadItems();
    }

    protected List<Connection> get() {
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        return connectionBox.query().order(Connection_.name).build().find();
    }

    @Override
    protected void delete(List<Long> items) {
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        // Every id in the list is removed by this single call.
        connectionBox.removeByIds(items);
    }

    @Override
    int getCnfBody() {
        return R.string.delete_connections_cnf_text;
    }

    @Override
    int getCnfTitle() {
        return R.string.delete_connections_cnf_title;
    }

    @Override
    protected int getTitleRes() {
        return R.string.pref_activity_header_connection_manager;
    }
}
