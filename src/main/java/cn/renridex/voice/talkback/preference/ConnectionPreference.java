package cn.renridex.voice.talkback.preference;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * Checkbox row of a connection: a tap toggles it, a long press opens it in the editor.
 */
public class ConnectionPreference extends CheckBoxPreference {

    public interface EditListener {
        void onEdit(String key);
    }

    private final EditListener mEditListener;

    public ConnectionPreference(Context context, EditListener editListener) {
        super(context);
        mEditListener = editListener;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setOnLongClickListener(v -> {
            mEditListener.onEdit(getKey());
            return true;
        });
    }
}
