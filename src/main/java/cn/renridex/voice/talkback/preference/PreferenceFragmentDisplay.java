/*
 * Sets up the display settings and keeps the margin options in step with the margin switch.
 * updateSafeMargins builds a readable summary of the chosen ratios. It also shows the ratio list
 * and the indent slider only while the switch is on. It runs once when the screen is created and
 * again whenever the switch or the ratio selection changes in shared preferences.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.SettingsUtils;

import java.util.Set;

public final class PreferenceFragmentDisplay extends PreferenceFragmentBase {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_display, rootKey);
        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }

        updateSafeMargins(ctx);
    }

    private void updateSafeMargins(Context ctx) {
        // show_safe_margins
        SwitchPreference showMargins = findPreference(getString(R.string.show_safe_margins_key));

        // safe_margins_ratios
        MultiSelectListPreference marginsRatios = findPreference(getString(R.string.safe_margins_ratios_key));

        // safe_margin_indent
        SeekBarPreference safeMarginIndent = findPreference(getString(R.string.safe_margin_indent_key));

        if (showMargins == null || marginsRatios == null || safeMarginIndent == null) {
            return;
        }

        // The selection holds stored values, not display labels; the loop below maps them to
        // labels by index.
        Set<String> selected = SettingsUtils.safeMarginsRatios(ctx);
        Resources res = ctx.getResources();
        String[] values = res.getStringArray(R.array.safe_margins_ratios_values);
        String[] entries = res.getStringArray(R.array.safe_margins_ratios_entries);

        StringBuilder summary = new StringBuilder();

        // Values and entries are parallel arrays, and entries must be at least as long as values.
        // With values {a, b, c}, entries {A, B, C} and selection {a, c}, the summary becomes "A,
        // C", in array order rather than selection order.
        for (int index = 0; index < values.length; ++index) {
            String value = values[index];
            String entry = entries[index];

            if (selected.contains(value)) {
                if (summary.length() > 0) {
                    summary.append(", ");
                }
                summary.append(entry);
            }
        }

        // An empty selection gives an empty summary.
        marginsRatios.setSummary(summary.toString());

        marginsRatios.setVisible(showMargins.isChecked());
        safeMarginIndent.setVisible(showMargins.isChecked());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Base handling runs first; after that, only the two margin keys trigger a refresh.
        super.onSharedPreferenceChanged(prefs, key);

        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }

        if (ctx.getString(R.string.show_safe_margins_key).equals(key) || ctx.getString(R.string.safe_margins_ratios_key).equals(key)) {
            updateSafeMargins(ctx);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.pref_fragment_header_display;
    }
}
