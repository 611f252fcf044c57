/*
 * Builds an edit form at runtime on an otherwise empty screen: one non-persistent text field per
 * connection field, filled from the object found in DataHolder, plus a buffering field only for
 * talkback connections and a save button. The fields never touch the shared preferences. Save
 * reads their current text back into that same object, parses the numbers, stores it in the box
 * matching its class and pops the back stack. The object must be in DataHolder before this
 * fragment creates its preferences.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.IncomingConnection;
import cn.renridex.voice.talkback.ObjectBox;

/**
 * Edits the connection held in DataHolder under "edited_connection"; save stores it in its own
 * box (Connection or IncomingConnection) and goes back.
 */
public class PreferenceFragmentConnectionEditor extends PreferenceFragmentBase {

    /**
     * These keys are how save finds each generated field again, so they must stay distinct.
     */
    private static final String KEY_NAME = "connection_name";
    private static final String KEY_URL = "connection_url";
    private static final String KEY_STREAMID = "connection_streamid";
    private static final String KEY_PASSPHRASE = "connection_passphrase";
    private static final String KEY_LATENCY = "connection_latency";
    private static final String KEY_BUFFERING = "connection_buffering";
    private static final String KEY_SAVE = "save_connection";

    private Connection mConnection;

    /**
     * Returning true reports the click as handled.
     */
    private final Preference.OnPreferenceClickListener mClickListener = preference -> {
        save();
        return true;
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The dummy resource only provides the screen root that the fields are added to.
        addPreferencesFromResource(R.xml.pref_dummy);
        mConnection = (Connection) DataHolder.getInstance().get("edited_connection");
        Context ctx = getCtx();
        // Without a context or an object there is no save button either, so save cannot run on a
        // null mConnection.
        if (ctx == null || mConnection == null) {
            return;
        }
        PreferenceScreen screen = getPreferenceScreen();
        screen.addPreference(field(ctx, KEY_NAME, R.string.connection_name, mConnection.name, InputType.TYPE_CLASS_TEXT));
        screen.addPreference(field(ctx, KEY_URL, R.string.connection_url, mConnection.url, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI));
        screen.addPreference(field(ctx, KEY_STREAMID, R.string.connection_streamid, mConnection.streamid, InputType.TYPE_CLASS_TEXT));
        EditTextPreference passphrase = field(ctx, KEY_PASSPHRASE, R.string.connection_passphrase, mConnection.passphrase,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // field installs a summary provider, so it has to be removed after the call to keep the
        // passphrase out of the summary line.
        passphrase.setSummaryProvider(null);
        screen.addPreference(passphrase);
        // Numbers are edited as text, so a latency of 0 shows as "0" in the field.
        screen.addPreference(field(ctx, KEY_LATENCY, R.string.connection_latency,
                Integer.toString(mConnection.latency), InputType.TYPE_CLASS_NUMBER));
        if (mConnection instanceof IncomingConnection) {
            screen.addPreference(field(ctx, KEY_BUFFERING, R.string.connection_buffering,
                    Integer.toString(((IncomingConnection) mConnection).buffering), InputType.TYPE_CLASS_NUMBER));
        }
        screen.addPreference(buttonPreference(ctx, KEY_SAVE, R.string.save_connection, mClickListener));
    }

    private EditTextPreference field(Context ctx, String key, int titleRes, String value, int inputType) {
        EditTextPreference field = new EditTextPreference(ctx);
        field.setKey(key);
        field.setTitle(titleRes);
        field.setDialogTitle(titleRes);
        field.setPersistent(false);
        field.setText(value);
        field.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
        // The input type is applied whenever the dialog binds its EditText, since that view only
        // exists once the dialog opens.
        field.setOnBindEditTextListener(editText -> editText.setInputType(inputType));
        return field;
    }

    private String text(String key) {
        EditTextPreference field = findPreference(key);
        // Null when no field has that key, for instance buffering on an outgoing connection.
        return field == null ? null : field.getText();
    }

    private int number(String key) {
        String value = text(key);
        // Empty text counts as 0, so "" gives 0 and "120" gives 120; text that is not an integer
        // makes parseInt throw.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    private void save() {
        mConnection.name = text(KEY_NAME);
        mConnection.url = text(KEY_URL);
        mConnection.streamid = text(KEY_STREAMID);
        mConnection.passphrase = text(KEY_PASSPHRASE);
        mConnection.latency = number(KEY_LATENCY);
        // The box is chosen by the object's runtime class, so a talkback connection is stored as
        // an IncomingConnection and not in the Connection box.
        if (mConnection instanceof IncomingConnection) {
            IncomingConnection incoming = (IncomingConnection) mConnection;
            incoming.buffering = number(KEY_BUFFERING);
            ObjectBox.get().boxFor(IncomingConnection.class).put(incoming);
        } else {
            ObjectBox.get().boxFor(Connection.class).put(mConnection);
        }
        // Goes back to the screen that opened the editor, which then shows the saved values.
        getParentFragmentManager().popBackStack();
    }

    @Override
    protected int getTitleRes() {
        return R.string.pref_activity_header_connection_editor;
    }
}
