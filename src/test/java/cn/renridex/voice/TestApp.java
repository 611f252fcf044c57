package cn.renridex.voice;

import com.blankj.utilcode.util.SPUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The Application Robolectric uses in tests (it takes "Test" + the manifest's class name): each
 * test gets a new application, so blankj's SPUtils cache is emptied first, as in a new process;
 * otherwise SPStaticUtils would keep the previous test's preferences.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field cache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
