package cn.renridex.voice.talkback.preference;

import static cn.renridex.voice.talkback.preference.SettingsConnectionsTest.click;
import static cn.renridex.voice.talkback.preference.SettingsConnectionsTest.open;
import static cn.renridex.voice.talkback.preference.SettingsConnectionsTest.startSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.Connection_;
import cn.renridex.voice.talkback.ObjectBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroveImportTest {

    private static String entry(String key, String value) {
        // Key and value are each URL-encoded in UTF-8, so brackets, & and = inside them cannot
        // split entries. For example, conn[][url] becomes conn%5B%5D%5Burl%5D and pass=word
        // becomes pass%3Dword.
        return URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static void importThroughDialog(SettingsActivity activity, String link) {
        activity.showGroveImportDialog(link);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void larixLinkImportsItsConnections() {
        SettingsActivity activity = startSettings();
        // As the assertions bear out, each conn[][url] begins a new connection and the entries
        // after it fill that one in. This link therefore holds two connections: a fully described
        // one and one with only a URL.
        importThroughDialog(activity, "larix://set/v1?"
                + entry("conn[][url]", "srt://a.example:9000") + "&" + entry("conn[][name]", "演播室 A&B")
                + "&" + entry("conn[][srtstreamid]", "#!::r=live/a,m=publish") + "&" + entry("conn[][srtpass]", "pass=word")
                + "&" + entry("conn[][srtlatency]", "2500")
                + "&" + entry("conn[][url]", "srt://b.example:9001"));

        // Ordering by url puts a.example before b.example, so index 0 is the fully described
        // connection.
        List<Connection> stored = ObjectBox.get().boxFor(Connection.class).query().order(Connection_.url).build().find();
        assertEquals(2, stored.size());
        Connection first = stored.get(0);
        assertEquals("演播室 A&B", first.name);
        assertEquals("#!::r=live/a,m=publish", first.streamid);
        assertEquals("pass=word", first.passphrase);
        assertEquals(2500, first.latency);
        // Imported connections start inactive.
        assertFalse(first.active);
        // With no name entry, the URL is used as the name.
        assertEquals("srt://b.example:9001", stored.get(1).name);
        assertEquals(activity.getString(R.string.grove_imported, 2), ShadowToast.getTextOfLatestToast());
    }

    private static EditText findEditText(View view) {
        // Searches depth-first and returns the first EditText found, or null when there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void clipboardLinkPrefillsDialog() {
        String link = "larix://set/v1?" + entry("conn[][url]", "srt://a.example:9000");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has leading spaces and a trailing newline, and the dialog must show the link
        // with both trimmed.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "  " + link + "\n"));
        SettingsActivity activity = startSettings();
        click(open(activity, "root_grove").findPreference("import_grove"));
        EditText text = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(link, text.getText().toString());
    }

    @Test
    public void otherLinkImportsNothing() {
        SettingsActivity activity = startSettings();
        // An https link with the same path and entries is not accepted. Nothing is stored and the
        // grove_import_empty toast is shown.
        importThroughDialog(activity, "https://a.example/set/v1?" + entry("conn[][url]", "srt://a.example:9000"));
        assertEquals(0, ObjectBox.get().boxFor(Connection.class).count());
        assertEquals(activity.getString(R.string.grove_import_empty), ShadowToast.getTextOfLatestToast());
    }
}
