/*
 * Base of the settings screens: on resume it sets the activity title from getTitleRes and starts
 * listening to the shared preferences, and on pause it stops, so only the visible screen refreshes
 * the summary of a changed list or text preference. Subclasses make click-only buttons with
 * buttonPreference, show dialogs through showDialog so at most one is open, and open the
 * connection editor by first putting a fresh connection into DataHolder under "edited_connection"
 * and then swapping the editor into R.id.settings.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.IncomingConnection;

/**
 * Common part of the settings screens hosted by SettingsActivity.
 */
public abstract class PreferenceFragmentBase extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The last dialog shown, kept so that the next showDialog call can dismiss it.
     */
    private AlertDialog mDialog;

    protected abstract int getTitleRes();

    protected Context getCtx() {
        return getContext();
    }

    /**
     * Outgoing by default; the talkback screens override this to return true.
     */
    protected boolean isIncomingConnection() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getTitleRes());
        }
        // Paired with the unregister call in onPause, so a screen that is off view does not update
        // its summaries.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // key is null when the whole file is cleared
        if (key != null) {
            updateSummary(key);
        }
    }

    /**
     * A list or text preference shows its current value as summary.
     */
    protected void updateSummary(String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            // getEntry gives the human-readable label of the chosen value, not the stored value.
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        }
    }

    protected Preference buttonPreference(Context ctx, String key, int titleRes,
                                          Preference.OnPreferenceClickListener clickListener) {
        Preference button = new Preference(ctx);
        button.setKey(key);
        button.setTitle(titleRes);
        // Not persistent, so a click-only button never writes anything to the shared preferences.
        button.setPersistent(false);
        button.setOnPreferenceClickListener(clickListener);
        return button;
    }

    /**
     * Shows one dialog at a time: an open one is dismissed first.
     */
    protected void showDialog(AlertDialog.Builder builder) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // show both builds and displays the dialog; the returned instance is kept for the next
        // call.
        mDialog = builder.show();
    }

    protected void showRestartDialog(int msgRes) {
        Context ctx = getCtx();
        // No context once the fragment is detached; then no dialog is shown.
        if (ctx == null) {
            return;
        }
        showDialog(new AlertDialog.Builder(ctx)
                .setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true));
    }

    /**
     * Opens the editor on a new connection, outgoing or talkback.
     */
    protected void openConnectionWizard(boolean incoming) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The editor reads this entry in its onCreatePreferences, so it must be stored before the
        // transaction is committed.
        DataHolder.getInstance().put("edited_connection",
                incoming ? new IncomingConnection() : new Connection());
        // The back-stack entry lets back, or the editor's save, return to the screen that opened
        // it.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new PreferenceFragmentConnectionEditor())
                .addToBackStack(null)
                .commit();
    }

    protected void openLink(int resId) {
        // The link comes from a string resource and is opened by whatever app handles ACTION_VIEW
        // for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(resId))));
    }
}
