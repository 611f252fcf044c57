package cn.renridex.voice.talkback;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import cn.renridex.voice.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formatter with localized time and memory text output.
 */
public final class Formatter 
{
    /**
     * Used for every number below so digits and the decimal separator follow the configured
     * language; for example, a German locale prints 1,5KB.
     */
    private final Locale mLocale;
    private final String mFmtFps;
    
    /**
     * Create formatter with locale associated with the Resources.
     * @param ctx context providing resources and the fps format string
     */
    public Formatter(Context ctx)
    {
        final Resources res = ctx.getResources();
        final Configuration config = res.getConfiguration();
        // Configuration.getLocales() exists only from API 24; older releases expose the single
        // locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The first entry is the user's primary locale.
            mLocale = config.getLocales().get(0);
        }
        else
        {
            mLocale = config.locale;
        }
        // Read once here so fpsToString does not need a Context.
        mFmtFps = ctx.getString(R.string.stats_fps);
    }
    
    /**
     * Format time in seconds to HH:MM:SS text.
     * @param seconds time in seconds
     * @return formatted text
     */
    public String timeToString(long seconds)
    {
        // Hours are not wrapped at 24. For example, 3725 gives "01:02:05" and 90000 gives
        // "25:00:00".
        final long secs = seconds % 60L;
        final long mins = seconds / 60L % 60L;
        final long hours = seconds / 3600L;
        return String.format(mLocale, "%02d:%02d:%02d", hours, mins, secs);
    }
    
    /**
     * Format countdown timer in milliseconds to MM:SS text.
     * @param millis time in milliseconds
     * @return formatted text
     */
    public String countdownToString(long millis)
    {
        // Sub-second remainders are dropped, so 1999 ms shows "00:01". Whole hours are also
        // dropped: 3725000 ms shows "02:05".
        long toSeconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        final long secs = toSeconds % 60L;
        final long mins = toSeconds / 60L % 60L;
        return String.format(mLocale, "%02d:%02d", mins, secs);
    }
    
    /**
     * Format memory size in bytes to #B/#KB/#MB/#GB as appropriate.
     * @param bytes size in bytes
     * @return formatted text
     */
    public String trafficToString(long bytes)
    {
        // Thresholds are powers of 1024. For example, 1536 bytes prints "1.5KB".
        if (bytes < 1024L)
        {
            return String.format(mLocale, "%4dB", bytes);
        }
        if (bytes < 1048576L)
        {
            return String.format(mLocale, "%3.1fKB", bytes / 1024.0);
        }
        if (bytes < 1073741824L)
        {
            return String.format(mLocale, "%3.1fMB", bytes / 1048576.0);
        }
        return String.format(mLocale, "%3.1fGB", bytes / 1073741824.0);
    }
    
    /**
     * Format bandwidth in bits per second to #bps/#Kbps/#Mbps/#Gbps as appropriate.
     * @param bps bandwidth in bits per second
     * @return formatted text
     */
    public String bandwidthToString(long bps)
    {
        // Thresholds are powers of 1000, unlike trafficToString. For example, 1500 bps prints
        // "1.5Kbps".
        if (bps < 1000L)
        {
            return String.format(mLocale, "%4dbps", bps);
        }
        if (bps < 1000000L)
        {
            return String.format(mLocale, "%3.1fKbps", bps / 1000.0);
        }
        if (bps < 1000000000L)
        {
            return String.format(mLocale, "%3.1fMbps", bps / 1000000.0);
        }
        return String.format(mLocale, "%3.1fGbps", bps / 1000000000.0);
    }
    
    public String fpsToString(double fps)
    {
        // Rounds up, so 29.2 fps shows 30. Zero, negative and NaN inputs all end up showing 0.
        final int fpsInt = (int) Math.ceil(fps);
        if(fpsInt>0) return String.format(mFmtFps, fpsInt);
        return String.format(mFmtFps, 0);
    }
}
