package cn.renridex.voice.talkback.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects between settings screens, e.g. the connection the editor works on.
 */
public final class DataHolder {
    private static final DataHolder sInstance = new DataHolder();

    private final Map<String, Object> mData = new HashMap<>();

    public static DataHolder getInstance() {
        return sInstance;
    }

    public void put(String key, Object value) {
        mData.put(key, value);
    }

    public Object get(String key) {
        return mData.get(key);
    }
}
