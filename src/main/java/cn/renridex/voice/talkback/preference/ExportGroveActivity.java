/*
 * Loads every stored Connection, ordered by name, into a multiple-choice list whose rows sit at
 * the same positions as mConnections. Each row tap or press of the mark button calls update, which
 * walks the checked positions, turns each marked connection into URL-encoded query entries and
 * joins them behind the link prefix. The result is kept in mLink, shown as text and drawn as a QR
 * bitmap, and share sends that same string through the system chooser, so share depends on update
 * having run after the last change of marks.
 */
package cn.renridex.voice.talkback.preference;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.renridex.voice.R;
import cn.renridex.voice.databinding.ActivityExportGroveBinding;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.Connection_;
import cn.renridex.voice.talkback.ObjectBox;

/**
 * Lists the stored connections; the marked ones are shown as a larix:// link and its QR code,
 * and the link can be shared as text.
 */
public class ExportGroveActivity extends AppCompatActivity {
    private static final String LINK_PREFIX = "larix://set/v1?";
    /**
     * Requested width and height in pixels; the bitmap takes its size from the returned matrix
     * rather than from this constant.
     */
    private static final int QR_SIZE = 480;

    private ActivityExportGroveBinding binding;
    private List<Connection> mConnections;
    /**
     * Starts empty so that sharing before anything is marked only shows the toast; update puts it
     * back to empty whenever no row is marked.
     */
    private String mLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityExportGroveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The adapter rows are built from this list in the same order, so row position i and
        // mConnections.get(i) refer to the same connection.
        mConnections = ObjectBox.get().boxFor(Connection.class).query()
                .order(Connection_.name).build().find();
        List<String> names = new ArrayList<>();
        for (Connection conn : mConnections) {
            names.add(conn.name);
        }
        // Multiple choice mode is what makes getCheckedItemPositions and getCheckedItemCount track
        // several rows at once.
        binding.itemsTable.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        binding.itemsTable.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        // The link is rebuilt from scratch on every tap rather than patched, so it always matches
        // the current marks.
        binding.itemsTable.setOnItemClickListener((parent, view, position, id) -> update());

        binding.btnMark.setOnClickListener(v -> {
            // Marks everything unless every item is already marked, then all get unmarked.
            boolean markAll = !allMarked();
            for (int i = 0; i < mConnections.size(); i++) {
                binding.itemsTable.setItemChecked(i, markAll);
            }
            update();
        });
        binding.btnShare.setOnClickListener(v -> share());
        // The first run sets the mark button's text and leaves the link, text and image empty,
        // since nothing is checked yet.
        update();
    }

    private boolean allMarked() {
        // The size check matters for an empty list: a checked count of 0 would equal a size of 0,
        // and the button would then offer to unmark all.
        return mConnections.size() > 0
                && binding.itemsTable.getCheckedItemCount() == mConnections.size();
    }

    /**
     * Rebuilds the link, its QR code and the mark button's text from the marked items.
     */
    private void update() {
        binding.btnMark.setText(allMarked() ? R.string.unmark_all : R.string.mark_all);
        List<String> entries = new ArrayList<>();
        SparseBooleanArray checked = binding.itemsTable.getCheckedItemPositions();
        for (int i = 0; i < mConnections.size(); i++) {
            // A null array is treated as no marks.
            if (checked != null && checked.get(i)) {
                addEntries(entries, mConnections.get(i));
            }
        }
        if (entries.isEmpty()) {
            mLink = "";
            binding.linkText.setText("");
            // Passing null clears the QR image left over from the previous marks.
            binding.qrImage.setImageBitmap(null);
            return;
        }
        mLink = LINK_PREFIX + TextUtils.join("&", entries);
        binding.linkText.setText(mLink);
        binding.qrImage.setImageBitmap(makeQrCode(mLink));
    }

    /**
     * One connection's query entries: url and name always, the SRT fields only when set.
     */
    private static void addEntries(List<String> entries, Connection conn) {
        // The url entry must come first, because the importer starts a new connection at each url
        // and attaches the following fields to it.
        entries.add(entry("conn[][url]", conn.url));
        entries.add(entry("conn[][name]", conn.name));
        if (conn.streamid != null && !conn.streamid.isEmpty()) {
            entries.add(entry("conn[][srtstreamid]", conn.streamid));
        }
        if (conn.passphrase != null && !conn.passphrase.isEmpty()) {
            entries.add(entry("conn[][srtpass]", conn.passphrase));
        }
        // A latency of 0 or less is left out, so the importer leaves that field as it was on its
        // newly created connection.
        if (conn.latency > 0) {
            entries.add(entry("conn[][srtlatency]", String.valueOf(conn.latency)));
        }
    }

    private static String entry(String key, String value) {
        try {
            // Both key and value are encoded, so the brackets become %5B and %5D, a space becomes
            // '+', and an '&' or '=' inside a value cannot split the entry.
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Black-on-white QR image of the text, or null when the text does not fit in a QR code.
     */
    private static Bitmap makeQrCode(String text) {
        BitMatrix matrix;
        try {
            // A link too long for a QR code makes encode throw; returning null leaves the image
            // empty while the link text is still shown and can still be shared.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // One ARGB int per module cell, in row-major order at index y * width + x, as setPixels
        // expects with a stride of width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void share() {
        // An empty link means no row was marked when update last ran.
        if (mLink.isEmpty()) {
            Toast.makeText(this, R.string.grove_none_marked, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, mLink);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.export_grove)));
    }
}
