package cn.renridex.voice.talkback.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.renridex.voice.R;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.Connection_;
import cn.renridex.voice.talkback.ObjectBox;

import io.objectbox.Box;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroveTest {

    /**
     * Builds an unsaved Connection. Null or empty strings and zero latency show how absent values
     * travel through the link.
     */
    private static Connection connection(String name, String url, String streamid, String passphrase, int latency) {
        Connection conn = new Connection();
        conn.name = name;
        conn.url = url;
        conn.streamid = streamid;
        conn.passphrase = passphrase;
        conn.latency = latency;
        return conn;
    }

    private static Box<Connection> box() {
        return ObjectBox.get().boxFor(Connection.class);
    }

    @Test
    public void exportedLinkImportsTheSameConnections() throws Exception {
        // Names, stream ids and passwords with characters that must be escaped in a query.
        box().put(connection("演播室 A", "srt://a.example:9000", "#!::r=live/a,m=publish&x=1", "p@ss word=1", 2000));
        // The second connection has no stream id, an empty password and zero latency. On import
        // its password comes back as null.
        box().put(connection("B 备用", "srt://b.example:9001", null, "", 0));
        ExportGroveActivity export = Robolectric.buildActivity(ExportGroveActivity.class).setup().get();
        ListView list = export.findViewById(R.id.items_table);
        // Clicking positions 0 and 1 marks both rows. The link begins with the b.example entry, so
        // that connection is exported first.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        String link = ((TextView) export.findViewById(R.id.link_text)).getText().toString();
        assertTrue(link, link.startsWith("larix://set/v1?conn%5B%5D%5Burl%5D=srt%3A%2F%2Fb.example%3A9001&"));
        // The QR image must decode to exactly the link text.
        assertEquals(link, decodeQr((ImageView) export.findViewById(R.id.qr_image)));

        // The box is emptied so that everything found afterwards came from the import.
        box().removeAll();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.showGroveImportDialog(link);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Sorting by name puts B 备用 before 演播室 A, matching the order of the expected values.
        List<Connection> imported = box().query().order(Connection_.name).build().find();
        assertEquals(2, imported.size());
        // The empty password comes back as null, while the escaped name, stream id and password of
        // the other connection come back unchanged.
        assertSame(connection("B 备用", "srt://b.example:9001", null, null, 0), imported.get(0));
        assertSame(connection("演播室 A", "srt://a.example:9000", "#!::r=live/a,m=publish&x=1", "p@ss word=1", 2000),
                imported.get(1));
    }

    @Test
    public void markAllSharesTheLinkAndUnmarkAllClearsIt() {
        box().put(connection("one", "srt://one.example:9000", "one", null, 120));
        box().put(connection("two", "srt://two.example:9000", null, null, 0));
        ExportGroveActivity export = Robolectric.buildActivity(ExportGroveActivity.class).setup().get();
        Button mark = export.findViewById(R.id.btn_mark);
        TextView linkText = export.findViewById(R.id.link_text);
        ImageView qr = export.findViewById(R.id.qr_image);

        // Nothing marked: nothing to share.
        export.findViewById(R.id.btn_share).performClick();
        // Sharing with nothing marked starts no activity and shows the grove_none_marked toast.
        assertNull(shadowOf(export).getNextStartedActivity());
        assertEquals(export.getString(R.string.grove_none_marked), ShadowToast.getTextOfLatestToast());

        // Mark all switches the button to unmark_all and builds the link from both rows.
        mark.performClick();
        assertEquals(export.getString(R.string.unmark_all), mark.getText().toString());
        String link = linkText.getText().toString();
        // Each connection contributes url, then name, then srtstreamid and srtlatency only when
        // set. The second connection has no stream id and zero latency, so it gives only url and
        // name. Neither has a password, so srtpass never appears.
        assertEquals("larix://set/v1?conn%5B%5D%5Burl%5D=srt%3A%2F%2Fone.example%3A9000&conn%5B%5D%5Bname%5D=one"
                + "&conn%5B%5D%5Bsrtstreamid%5D=one&conn%5B%5D%5Bsrtlatency%5D=120"
                + "&conn%5B%5D%5Burl%5D=srt%3A%2F%2Ftwo.example%3A9000&conn%5B%5D%5Bname%5D=two", link);

        export.findViewById(R.id.btn_share).performClick();
        // Sharing puts an ACTION_SEND text/plain intent carrying the link inside a chooser.
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));

        // Unmarking all restores the mark_all label and clears both the link text and the QR
        // image.
        mark.performClick();
        assertEquals(export.getString(R.string.mark_all), mark.getText().toString());
        assertEquals("", linkText.getText().toString());
        assertNull(bitmapOf(qr));
    }

    /**
     * Compares the five fields one by one, because the imported objects are different instances.
     * It hides JUnit's assertSame, which is not imported here.
     */
    private static void assertSame(Connection expected, Connection actual) {
        assertEquals(expected.name, actual.name);
        assertEquals(expected.url, actual.url);
        assertEquals(expected.streamid, actual.streamid);
        assertEquals(expected.passphrase, actual.passphrase);
        assertEquals(expected.latency, actual.latency);
    }

    private static Bitmap bitmapOf(ImageView image) {
        // An image view without a drawable holds no code and reads as null.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static String decodeQr(ImageView image) throws Exception {
        Bitmap bitmap = bitmapOf(image);
        // The bitmap's ARGB pixels feed ZXing's RGBLuminanceSource. HybridBinarizer turns them
        // into black and white for QRCodeReader, which throws when no code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
