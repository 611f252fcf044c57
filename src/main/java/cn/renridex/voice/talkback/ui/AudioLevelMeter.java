/*
 * putBuffer decodes a block of interleaved samples and stores, per channel, the largest absolute
 * value and the root mean square, both on a 0..1 scale; onDraw turns each into decibels and draws
 * two bars from the bottom. Drawing is independent of input: startAnimating posts a runnable that
 * invalidates and reposts itself every FRAME_MS while mAnimating holds, and pauseAnimating clears
 * the flag and removes the pending post. setChannels must match the data layout, since it sizes
 * the level arrays and sets the frame stride.
 */
package cn.renridex.voice.talkback.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical level meter, one bar per channel, fed with 16-bit little-endian PCM (channels
 * interleaved). A bar's height follows the buffer's peak on a -60..0 dBFS scale; the RMS level is
 * drawn as a darker inner bar. While animating it redraws several times a second.
 */
public class AudioLevelMeter extends View {
    /**
     * 50 ms between redraws gives 20 frames per second.
     */
    private static final int FRAME_MS = 50;
    private static final double FLOOR_DB = -60.0;

    private final Paint mPeakPaint = new Paint();
    private final Paint mRmsPaint = new Paint();
    private int mChannels = 1;
    private double[] mPeak = new double[1];
    private double[] mRms = new double[1];
    private boolean mAnimating;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (mAnimating) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public AudioLevelMeter(Context context) {
        this(context, null);
    }

    public AudioLevelMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPeakPaint.setColor(Color.GREEN);
        mRmsPaint.setColor(Color.rgb(0, 128, 0));
    }

    public void setChannels(int channels) {
        // At least 1, so the divisions in putBuffer and onDraw never divide by zero; the new
        // arrays also reset all levels to 0.
        mChannels = Math.max(1, channels);
        mPeak = new double[mChannels];
        mRms = new double[mChannels];
        invalidate();
    }

    public void putBuffer(byte[] buffer, int offset, int size) {
        // Example: 960 bytes of stereo give 960 / 4 = 240 frames; bytes of a trailing partial
        // frame are ignored.
        int frames = size / (2 * mChannels);
        if (frames == 0) {
            return;
        }
        double[] peak = new double[mChannels];
        double[] sum = new double[mChannels];
        for (int frame = 0; frame < frames; frame++) {
            for (int ch = 0; ch < mChannels; ch++) {
                int at = offset + (frame * mChannels + ch) * 2;
                // The low byte is masked to 0..255 and the high byte keeps its sign; the short
                // cast then divided by 32768 gives -1.0 up to just below 1.0, so bytes 0x00 0x80
                // give -1.0.
                double sample = (short) ((buffer[at] & 0xff) | (buffer[at + 1] << 8)) / 32768.0;
                peak[ch] = Math.max(peak[ch], Math.abs(sample));
                sum[ch] += sample * sample;
            }
        }
        for (int ch = 0; ch < mChannels; ch++) {
            mPeak[ch] = peak[ch];
            // Root of the mean square over all frames of this buffer only; earlier buffers do not
            // count.
            mRms[ch] = Math.sqrt(sum[ch] / frames);
        }
    }

    public void startAnimating() {
        // The guard keeps a second call from starting a second chain of self-posting frames.
        if (!mAnimating) {
            mAnimating = true;
            post(mFrame);
        }
    }

    public void pauseAnimating() {
        mAnimating = false;
        removeCallbacks(mFrame);
    }

    /** 0..1 of the meter's height for a linear level. */
    private static float scale(double level) {
        if (level <= 0) {
            return 0f;
        }
        // Example: level 0.1 is -20 dB, so (-20 + 60) / 60 gives 0.667 of the height; 0.001 is -60
        // dB and gives 0, and anything above 1.0 is clamped to 1.
        double db = 20.0 * Math.log10(level);
        return (float) Math.max(0.0, Math.min(1.0, (db - FLOOR_DB) / -FLOOR_DB));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is shared equally between channels; the right edge is pulled in 1 pixel to
        // leave a gap between bars.
        float barWidth = (float) getWidth() / mChannels;
        int height = getHeight();
        for (int ch = 0; ch < mChannels; ch++) {
            float left = ch * barWidth;
            float right = left + barWidth - 1;
            canvas.drawRect(left, height * (1 - scale(mPeak[ch])), right, height, mPeakPaint);
            // The RMS bar is drawn after the peak bar, and since RMS never exceeds the peak it
            // shows as a darker lower part inside it.
            canvas.drawRect(left, height * (1 - scale(mRms[ch])), right, height, mRmsPaint);
        }
    }
}
