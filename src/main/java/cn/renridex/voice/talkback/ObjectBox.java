package cn.renridex.voice.talkback;

import android.content.Context;

import io.objectbox.BoxStore;

/**
 * Holds the app's one BoxStore, opened by the Application before any screen asks for a box.
 */
public class ObjectBox {
    private static BoxStore boxStore;

    public static void init(Context context) {
        // A new Application in the same process (as in tests) replaces the store it had opened.
        if (boxStore != null) {
            boxStore.close();
        }
        boxStore = MyObjectBox.builder()
                .androidContext(context.getApplicationContext())
                .build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
