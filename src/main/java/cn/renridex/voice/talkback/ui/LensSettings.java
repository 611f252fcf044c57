package cn.renridex.voice.talkback.ui;

import java.util.Locale;

/**
 * The camera lens state shown by the lock indicator.
 */
public class LensSettings {
    public boolean focusLocked;
    public float focusDistance;

    /** Text for the lock indicator, or null while focus follows the scene. */
    public String makeFocusInfo() {
        return focusLocked ? String.format(Locale.ROOT, "AF-L %.2f", focusDistance) : null;
    }
}
