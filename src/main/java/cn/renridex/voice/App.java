package cn.renridex.voice;

import android.app.Application;

import cn.renridex.voice.talkback.ObjectBox;
import cn.renridex.voice.upgrade.custom.CustomUpdateParser;

import com.xuexiang.xupdate.XUpdate;

/**
 * Sets up what the screens expect before the first of them starts: the ObjectBox store, blankj's
 * utilities (SPStaticUtils and friends) and the update checker with the app's own JSON parser.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        com.blankj.utilcode.util.Utils.init(this);
        ObjectBox.init(this);
        XUpdate.get()
                .setIUpdateParser(new CustomUpdateParser())
                .init(this);
    }
}
