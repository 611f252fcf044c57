/*
 * Provides a base for preference screens that let the user mark any number of checkbox items and
 * delete them together after confirming. Subclasses supply the delete action and the confirmation
 * dialog's title and body, and they can attach mChangeListener to their boxes. loadItems counts
 * the preferences already on the screen as the items, then appends a mark button and a delete
 * button that share mClickListener. The listener and setMarkTitle rely on the two counters staying
 * in step with the boxes' checked states.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;

import java.util.ArrayList;
import java.util.List;

abstract class PreferenceFragmentBaseDeleteMultiple extends PreferenceFragmentBase {

    private static final String KEY_MARK = "mark_connections";
    private static final String KEY_DELETE = "delete_connections";

    /**
     * mConnNum is the number of items counted before the buttons were added. mCheckedNum is a
     * running count of checked boxes, and comparing the two decides between marking and unmarking
     * all.
     */
    protected long mConnNum;
    protected long mCheckedNum;

    /**
     * Receives ids parsed from the keys of checked boxes, so every item's key must be a decimal
     * long.
     */
    abstract void delete(List<Long> connectionIds);

    abstract int getCnfTitle();

    abstract int getCnfBody();

    protected void loadItems() {
        final Context ctx = getCtx();
        if (ctx == null) {
            return;
        }
        // Items already on the screen are the selectable ones; the buttons are appended after counting them.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Taken before the two buttons are appended, so they are not counted as items.
        mConnNum = preferenceScreen.getPreferenceCount();
        mCheckedNum = 0;
        preferenceScreen.addPreference(buttonPreference(ctx, KEY_MARK, R.string.mark_all, mClickListener));
        preferenceScreen.addPreference(buttonPreference(ctx, KEY_DELETE, R.string.delete, mClickListener));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_dummy);
        loadItems();
    }

    /**
     * Rejects keyless preferences by returning false; otherwise the count moves by one in the
     * direction of the new checked state, and returning true lets the box accept the change.
     */
    protected final Preference.OnPreferenceChangeListener mChangeListener = (preference, newValue) -> {
        if (preference.getKey() == null) {
            return false;
        }
        Boolean newValBool = (Boolean) newValue;
        mCheckedNum += newValBool ? 1 : -1;
        setMarkTitle();
        return true;
    };

    private final Preference.OnPreferenceClickListener mClickListener = preference -> {
        // Handle clicks on the mark and delete buttons.
        String key = preference.getKey();
        if (KEY_DELETE.equals(key)) {
            Context ctx = getCtx();
            if (ctx != null && mCheckedNum > 0) {
                showDialog(new AlertDialog.Builder(ctx)
                        .setTitle(getCnfTitle())
                        .setMessage(getCnfBody())
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            List<Long> connectionIds = new ArrayList<>();
                            /* delete all marked connections */
                            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                                Preference pref = getPreferenceScreen().getPreference(i);
                                if (pref instanceof CheckBoxPreference) {
                                    CheckBoxPreference chkBox = (CheckBoxPreference) pref;
                                    if (chkBox.isChecked()) {
                                        connectionIds.add(Long.parseLong(chkBox.getKey()));
                                    }
                                }
                            }
                            delete(connectionIds);
                            loadItems();
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setCancelable(true));
            }
        } else if (KEY_MARK.equals(key)) {
            // With 3 items and 3 checked, the result is false, so all boxes are cleared. With 2 of
            // 3 checked, the result is true, so all boxes are checked.
            boolean bMarkAll = mCheckedNum != mConnNum;

            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference pref = getPreferenceScreen().getPreference(i);
                if (pref instanceof CheckBoxPreference) {
                    CheckBoxPreference chkBox = (CheckBoxPreference) pref;
                    chkBox.setChecked(bMarkAll);
                }
            }

            // The counter is set directly rather than counted, because setChecked here is not
            // routed through mChangeListener.
            mCheckedNum = bMarkAll ? mConnNum : 0;
            setMarkTitle();
        }
        return false;
    };

    private void setMarkTitle() {
        final Preference preference = getPreferenceScreen().findPreference(KEY_MARK);
        if (preference != null) {
            // The button reads "unmark all" only while every item is checked.
            preference.setTitle(mCheckedNum == mConnNum ? R.string.unmark_all : R.string.mark_all);
        }
    }
}
