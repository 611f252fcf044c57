/*
 * Lists talkback connections by name and deletes the chosen ids from the IncomingConnection box.
 */
package cn.renridex.voice.talkback.preference;

import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.IncomingConnection;
import cn.renridex.voice.talkback.ObjectBox;

import java.util.List;

/**
 * Deletes several talkback connections at once.
 */
public class PreferenceFragmentIncomingDeleteMultiple extends PreferenceFragmentDeleteMultiple {

    @Override
    protected List<Connection> get() {
        return PreferenceFragmentIncomingConnection.byName();
    }

    @Override
    protected void delete(List<Long> items) {
        // All chosen ids are removed from the talkback box in one call.
        ObjectBox.get().boxFor(IncomingConnection.class).removeByIds(items);
    }
}
