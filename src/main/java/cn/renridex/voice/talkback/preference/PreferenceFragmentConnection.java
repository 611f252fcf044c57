/*
 * Lists the stored Connection entities from ObjectBox as checkboxes ordered by name, where
 * checking a box toggles that connection's active flag in the database. The number of active
 * connections is capped by connMax: 1 when isIncomingConnection is true and 3 otherwise. Once the
 * cap is reached, unchecked boxes are disabled. The screen is rebuilt from the database on every
 * resume, with an add button that opens the connection wizard and an entry that opens the matching
 * manager fragment. Each connection's edit callback stores the entity in DataHolder before
 * replacing this fragment with the editor.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.Connection_;
import cn.renridex.voice.talkback.ObjectBox;

import io.objectbox.Box;

import java.util.List;

public class PreferenceFragmentConnection extends PreferenceFragmentBase {

    private static final String KEY_ADD = "add_connection";
    private static final String KEY_TUTORIAL = "watch_tutorial";

    /**
     * Runs before the box's own state changes, so isChecked still shows old values. The pre-change
     * count is therefore adjusted by the new value. Example with a cap of 3: two are checked, and
     * checking a third gives 3, which is not below 3. Every unchecked box except the changed one
     * is then disabled. Unchecking one of three gives 2, which is below 3, so all boxes are
     * re-enabled.
     */
    private final Preference.OnPreferenceChangeListener mChangeListener = (preference, newValue) -> {
        if(preference.getKey()==null){
            return false;
        }
        Log.v("Settings", "Change: " + preference.getKey());
        int checkedCount = 0;
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            if(pref instanceof CheckBoxPreference && ((CheckBoxPreference) pref).isChecked()){
                checkedCount++;
            }
        }
        Boolean newValBool = (Boolean) newValue;
        checkedCount += newValBool ? 1 : -1;

        // Written to the database immediately, before the change is accepted.
        put(preference.getKey(), newValBool);

        /* (de-)activate */
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            if(pref instanceof CheckBoxPreference){
                CheckBoxPreference cpref = (CheckBoxPreference) pref;
                if(checkedCount < connMax()) {
                    cpref.setEnabled(true);
                }else if(!cpref.isChecked() && !preference.getKey().equals(cpref.getKey())){
                    cpref.setEnabled(false);
                }
            }
        }
        return true;
    };

    /**
     * Returns false whichever button was pressed.
     */
    private final Preference.OnPreferenceClickListener mClickListener = preference -> {
        // Handle clicks on the add and tutorial buttons.
        String key = preference.getKey();
        if (KEY_ADD.equals(key)) {
            openConnectionWizard(isIncomingConnection());
        } else if (KEY_TUTORIAL.equals(key)) {
            openLink(R.string.tutorial_link);
        }
        return false;
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_dummy);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConnections();
    }

    private void loadConnections() {
        System.out.println("loadConnections");
        Context ctx = getCtx();
        if(ctx==null){
            return;
        }
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.removeAll();

        List<Connection> connections = get();
        // Counted from the database rather than the boxes, because the screen has just been
        // cleared.
        long activated = activeNum();
        for(Connection connection: connections){
            CheckBoxPreference pref = new ConnectionPreference(ctx, key -> {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Stored under "edited_connection" before the transaction, and added to the
                    // back stack so that Back returns here. Returning calls onResume, which
                    // reloads the list.
                    setEdited(key);
                    activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.settings, new PreferenceFragmentConnectionEditor())
                        .addToBackStack(null)
                        .commit();
                }
            });

            pref.setTitle(connection.name);
            // The entity id as a decimal string, which setEdited and put parse back with
            // Long.parseLong.
            pref.setKey(Long.toString(connection.id));
            pref.setSummary(connection.url);
            pref.setChecked(connection.active);
            // At the cap, only active connections stay enabled, so the user can uncheck but not
            // add another.
            if(activated >= connMax()){
                pref.setEnabled(connection.active);
            }
            // Not persisted by the preference framework; the active flag lives in the Connection
            // entity.
            pref.setPersistent(false);
            pref.setOnPreferenceChangeListener(mChangeListener);
            preferenceScreen.addPreference(pref);
        }

        Preference button = buttonPreference(ctx, KEY_ADD, R.string.pref_add_connection_title, mClickListener);
        preferenceScreen.addPreference(button);

        PreferenceScreen manager = getPreferenceManager().createPreferenceScreen(ctx);
        // Incoming and outgoing modes open different manager fragments.
        manager.setFragment(isIncomingConnection()?
                PreferenceFragmentIncomingConnectionManager.class.getName():
                PreferenceFragmentConnectionManager.class.getName());
        manager.setTitle(getString(R.string.pref_connection_manager_title));
        manager.setPersistent(false);
        preferenceScreen.addPreference(manager);
    }

    protected List<Connection> get(){
        return ObjectBox.get().boxFor(Connection.class).query()
                .order(Connection_.name)
                .build()
                .find();
    }

    protected long activeNum(){
        return ObjectBox.get().boxFor(Connection.class).query()
                .equal(Connection_.active, true)
                .build().findIds().length;
    }

    protected void setEdited(String key){
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        DataHolder.getInstance().put("edited_connection", connectionBox.get(Long.parseLong(key)));
    }

    protected void put(String key, boolean value){
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        Connection connection = connectionBox.get(Long.parseLong(key));
        connection.active = value;
        connectionBox.put(connection);
    }

    /**
     * The cap is 1 when isIncomingConnection is true and 3 otherwise. Both loadConnections and
     * mChangeListener compare against it.
     */
    protected int connMax(){
        if(isIncomingConnection()){
            return 1;
        }
        return 3;
    }


    @Override
    protected int getTitleRes(){
        return R.string.pref_activity_header_connections;
    }
}
