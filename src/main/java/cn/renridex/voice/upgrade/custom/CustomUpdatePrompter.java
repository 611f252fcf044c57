/*
 * Shows an update as an AlertDialog with the version name in the title, the update notes and the
 * formatted size in the message, and an update button that opens the download address with
 * ACTION_VIEW; whether the dialog can be closed without updating follows the entity's ignorable
 * flag.
 */
package cn.renridex.voice.upgrade.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import cn.renridex.voice.R;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdatePrompter;

/**
 * 版本更新提示弹窗: version name, update content and size; "update" opens the download address.
 * Only an ignorable update can be dismissed.
 */
public class CustomUpdatePrompter implements IUpdatePrompter {

    @Override
    public void showPrompt(UpdateEntity updateEntity, Context context) {
        // The size is given in KB.
        String size = Formatter.formatShortFileSize(context, updateEntity.getSize() * 1024);
        // The size is multiplied by 1024 to get bytes before formatting, so 2048 becomes 2,097,152
        // bytes. An update that is not ignorable cannot be closed with back or an outside tap; the
        // update button opens the download address and then closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_title, updateEntity.getVersionName()))
                .setMessage(updateEntity.getUpdateContent() + "\n\n" + context.getString(R.string.update_size, size))
                .setCancelable(updateEntity.isIgnorable())
                .setPositiveButton(R.string.update_now, (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateEntity.getDownloadUrl()))));
        // The cancel button only exists for ignorable updates and has no handler, so it just
        // closes the dialog.
        if (updateEntity.isIgnorable()) {
            builder.setNegativeButton(R.string.dialog_cancel_button, null);
        }
        builder.show();
    }
}
