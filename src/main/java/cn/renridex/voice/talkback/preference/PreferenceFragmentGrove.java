/*
 * Builds a screen with import and export buttons for groves and handles clicks on it. One click
 * listener dispatches by key. Import reads the clipboard for a link and passes it to the settings
 * activity's import dialog. Scan QR hands off to the settings activity, export starts
 * ExportGroveActivity, and the description and tutorial keys open links. onCreatePreferences adds
 * only the import and export buttons.
 */
package cn.renridex.voice.talkback.preference;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import cn.renridex.voice.R;

public final class PreferenceFragmentGrove extends PreferenceFragmentBase {
    private static final String KEY_TUTORIAL = "watch_tutorial";
    private static final String KEY_BRIEF = "brief_info";
    private static final String KEY_DESCRIPTION = "read_description";
    private static final String KEY_IMPORT = "import_grove";
    private static final String KEY_SCAN_QR = "scan_qr";
    private static final String KEY_SCAN_QR_HINT = "scan_qr_hint";
    private static final String KEY_EXPORT = "export_grove";

    /**
     * Returns false for every key, so each click then continues to the preference's default
     * handling.
     */
    private final Preference.OnPreferenceClickListener mClickListener = (preference) -> {
        String key = preference.getKey();
        if (KEY_IMPORT.equals(key)) {
            showImportGrove();
        } else if (KEY_SCAN_QR.equals(key)) {
            // getActivity returns null once the fragment is detached, which the check below
            // covers.
            SettingsActivity sAct = (SettingsActivity) getActivity();
            if (sAct != null) {
                sAct.scanQRCode();
            }
        } else if (KEY_EXPORT.equals(key)) {
            Context context = getCtx();
            if (context != null) {
                Intent exportIntent = new Intent(context, ExportGroveActivity.class);
                startActivity(exportIntent);
            }
        } else if (KEY_DESCRIPTION.equals(key)) {
            openLink(R.string.read_grove_description_link);
        } else if (KEY_TUTORIAL.equals(key)) {
            openLink(R.string.grove_tutorial_link);
        }
        return false;
    };

    /**
     * Looks at the first clipboard item for a link, then opens the import dialog when hosted by
     * SettingsActivity. The dialog is prefilled with the link when one is found, or with an empty
     * string otherwise.
     */
    private void showImportGrove() {
        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = null;
        // getSystemService may return null; then the clip stays null and the link stays empty.
        if (clipboard != null) {
            clip = clipboard.getPrimaryClip();
        }
        String link = "";
        if (clip != null) {
            ClipData.Item item = clip.getItemAt(0);
            Uri uri = item.getUri();
            // A URI item is accepted by its scheme alone. A text item must start with the matching
            // eight-character prefix after trimming.
            if (uri != null && uri.getScheme() != null && uri.getScheme().equals("larix")) {
                link = uri.toString();
            } else {
                CharSequence text = item.getText();
                // Text of 8 characters or fewer is skipped, since it cannot hold more than the
                // bare prefix. The length is checked before trimming.
                if (text != null && text.length() > 8) {
                    String uri_str = text.toString().trim();
                    if (uri_str.startsWith("larix://")) {
                        link = uri_str;
                    }
                }
            }
        }
        FragmentActivity activity = getActivity();
        // instanceof also rejects null, so no dialog appears when the fragment is detached.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity)activity).showGroveImportDialog(link);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The buttons are added in code on top of the screen loaded from this resource.
        addPreferencesFromResource(R.xml.pref_dummy);

        Context context = getCtx();
        if (context == null) {
            return;
        }

        PreferenceScreen prefScreen = getPreferenceScreen();

        Preference importPref = buttonPreference(context, KEY_IMPORT, R.string.import_grove, mClickListener);
        prefScreen.addPreference(importPref);

        Preference exportPref = buttonPreference(context, KEY_EXPORT, R.string.export_grove, mClickListener);
        prefScreen.addPreference(exportPref);
    }

    @Override
    protected int getTitleRes() {
        return R.string.pref_fragment_header_grove;
    }
}
