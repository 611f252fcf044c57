/*
 * Checks the app's update check built on XUpdate: the main screen fetching an update and showing a
 * prompt that opens the download, the parser and prompter showing nothing for a same-version or
 * malformed answer, and the prompt for an update that cannot be ignored. The first test polls the
 * main looper because the check finishes off the main thread. The second installs an async
 * subclass of CustomUpdateParser, so it knows when parsing is done before it asserts that no
 * dialog appeared.
 */
package cn.renridex.voice.upgrade.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.renridex.voice.MainActivity;
import cn.renridex.voice.R;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The update check against the stub server's update answers (updates.example). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Base URL; each test appends an answer name such as "same" or "broken" to select the
     * response.
     */
    private static final String UPDATES = "https://updates.example/app/update.voice/";

    @Test
    public void mainScreenPromptsForTheServedNewerVersion() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, idling the main looper each
        // time so the prompt posted from the background check can appear.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title joins a fixed text with the served version name; the message starts with the
        // update content and ends with the size line.
        assertEquals("发现新版本 2.1.3", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("修复若干问题"));
        assertTrue(message, message.endsWith("安装包大小：21 MB")); // 20480 KB
        // The served update is ignorable.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // Confirming starts activities; the loop skips any that are not ACTION_VIEW until it
        // reaches the one opening the download URL, and if none comes, opened is null and
        // getDataString throws.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened;
        do {
            opened = shadowOf(activity).getNextStartedActivity();
        } while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction()));
        assertEquals("https://updates.example/app/voice-2.1.3.apk", opened.getDataString());
    }

    @Test
    public void sameVersionOrMalformedAnswerShowsNothing() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Single-slot arrays let the anonymous parser hand results to the test loop; a new latch
        // is set for each answer.
        String[] parsed = new String[1];
        CountDownLatch[] done = new CountDownLatch[1];
        // The app's parser, taking its async path, so its result is known to be handed on.
        XUpdate.get().setIUpdateParser(new CustomUpdateParser() {
            @Override
            public boolean isAsyncParser() {
                return true;
            }

            @Override
            public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
                // Wraps the callback to record "hasUpdate/versionCode", or "null" when no entity
                // is parsed, then passes the entity on unchanged.
                super.parseJson(json, entity -> {
                    parsed[0] = entity == null ? "null" : entity.isHasUpdate() + "/" + entity.getVersionCode();
                    callback.onParseResult(entity);
                });
                // Counted down only after super.parseJson returns, so await ends once parsing has
                // run.
                done[0].countDown();
            }
        });
        // "same" must parse to hasUpdate true at version code 125 and still show no dialog;
        // "broken" must parse to no entity at all.
        for (String[] answer : new String[][]{{"same", "true/125"}, {"broken", "null"}}) {
            done[0] = new CountDownLatch(1);
            XUpdate.newBuild(activity).updateUrl(UPDATES + answer[0]).updatePrompter(new CustomUpdatePrompter()).update();
            assertTrue(answer[0] + " parsed", done[0].await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(answer[1], parsed[0]);
            // After idling, no dialog of any kind may have been shown.
            assertNull(answer[0], ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void nonIgnorableUpdateOffersNoIgnoreButton() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Calls the prompter directly with an entity marked not ignorable.
        new CustomUpdatePrompter().showPrompt(new UpdateEntity().setHasUpdate(true).setIsIgnorable(false)
                .setVersionCode(126).setVersionName("2.1.3").setUpdateContent("必须更新")
                .setDownloadUrl("https://updates.example/app/voice-2.1.3.apk").setSize(20480), activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // With isIgnorable false the negative button is hidden and the dialog cannot be cancelled.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
