/*
 * Hosts the settings screens in one container: the root list is placed first, each preference
 * naming a fragment class is created and swapped in with a back-stack entry, and the up arrow acts
 * as back. It also imports connections from a larix link: scanQRCode starts a scan, a successful
 * result is shown in an editable dialog, and OK parses the link into new Connection objects that
 * are stored together. The parser reads the query layout that the export screen writes.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;

import com.xuexiang.xqrcode.XQRCode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Hidden settings, one pane: the screens replace each other in R.id.settings, back pops them.
 */
public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Request code that lets onActivityResult pick out the scan result from other results.
     */
    private static final int REQUEST_SCAN_GROVE = 2;

    /**
     * Root list opening the settings screens (res/xml/pref_root).
     */
    public static class RootFragment extends PreferenceFragmentBase {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_root, rootKey);
        }

        @Override
        protected int getTitleRes() {
            return R.string.pref_activity_header_settings;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_onepane);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the shown screen itself; replacing it again
        // would drop the screens the user had opened.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new RootFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through the back dispatcher, so it pops the last screen, or leaves the activity
        // when only the root is left.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public boolean onPreferenceStartFragment(@NonNull PreferenceFragmentCompat caller, @NonNull Preference pref) {
        // The class name comes from the preference's fragment attribute and its extras become the
        // new screen's arguments.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(pref.getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    public void scanQRCode() {
        XQRCode.startScan(this, REQUEST_SCAN_GROVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and scans returning no data are ignored.
        if (requestCode != REQUEST_SCAN_GROVE || data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Only a successful scan opens the dialog; other result types are ignored.
        if (bundle.getInt(XQRCode.RESULT_TYPE) == XQRCode.RESULT_SUCCESS) {
            showGroveImportDialog(bundle.getString(XQRCode.RESULT_DATA));
        }
    }

    /**
     * Shows the link for a last look; OK imports its connections.
     */
    public void showGroveImportDialog(String link) {
        final EditText linkText = new EditText(this);
        // An editable field lets the user correct the scanned link; the text is trimmed when OK is
        // pressed.
        linkText.setText(link);
        new AlertDialog.Builder(this)
                .setTitle(R.string.import_grove)
                .setView(linkText)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> importGrove(linkText.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void importGrove(String link) {
        List<Connection> connections;
        try {
            connections = parseGroveLink(link);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            // a bad escape or latency number: nothing is imported
            connections = new ArrayList<>();
        }
        if (connections.isEmpty()) {
            Toast.makeText(this, R.string.grove_import_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // Imports always go to the outgoing Connection box, never to the talkback box, in a single
        // put.
        ObjectBox.get().boxFor(Connection.class).put(connections);
        Toast.makeText(this, getString(R.string.grove_imported, connections.size()), Toast.LENGTH_LONG).show();
    }

    /**
     * larix://set/v1?conn[][url]=…&conn[][name]=…&conn[][srtstreamid]=…&conn[][srtpass]=…
     * &conn[][srtlatency]=… with URL-encoded keys and values; each url starts a new connection.
     */
    private List<Connection> parseGroveLink(String link) throws UnsupportedEncodingException {
        List<Connection> connections = new ArrayList<>();
        int query = link.indexOf('?');
        if (!link.startsWith("larix://") || query < 0) {
            return connections;
        }
        Connection connection = null;
        // Entries are split on '&' before decoding, so an encoded %26 inside a value stays part of
        // that value.
        for (String entry : link.substring(query + 1).split("&")) {
            int eq = entry.indexOf('=');
            // An entry without '=' is skipped rather than ending the import.
            if (eq < 0) {
                continue;
            }
            String key = URLDecoder.decode(entry.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(entry.substring(eq + 1), "UTF-8");
            // Example: "conn[][url]=a&conn[][name]=A&conn[][url]=b" gives two connections, a named
            // A and b with no name yet.
            if (key.equals("conn[][url]")) {
                connection = new Connection();
                connection.url = value;
                connections.add(connection);
            } else if (connection != null) {
                switch (key) {
                    case "conn[][name]":
                        connection.name = value;
                        break;
                    case "conn[][srtstreamid]":
                        connection.streamid = value;
                        break;
                    case "conn[][srtpass]":
                        connection.passphrase = value;
                        break;
                    case "conn[][srtlatency]":
                        connection.latency = Integer.parseInt(value);
                        break;
                }
            }
        }
        // A connection without a name takes its url, so the second connection in the example above
        // is named b.
        for (Connection imported : connections) {
            if (TextUtils.isEmpty(imported.name)) {
                imported.name = imported.url;
            }
        }
        return connections;
    }
}
