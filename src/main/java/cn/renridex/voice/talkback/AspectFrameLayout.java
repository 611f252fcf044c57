/*
 * FrameLayout that shrinks its measured size so its content keeps a requested width-to-height
 * ratio inside the space it is offered, with padding excluded from the ratio.
 */
package cn.renridex.voice.talkback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectFrameLayout extends FrameLayout {
    private static final String TAG = "AFL";

    /**
     * Width divided by height. Any value that is not above zero turns off the adjustment in
     * onMeasure.
     */
    private double mTargetAspect = -1.0;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectFrameLayout(Context context) {
        super(context);
    }

    /**
     * requestLayout runs only when the stored value changes, so repeating the same ratio costs no
     * new layout pass.
     */
    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0.0) {
            mTargetAspect = -1.0;
        }

        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mTargetAspect > 0.0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            // set new view width and height limits
            int horPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horPadding;
            initialHeight -= vertPadding;

            // Example: offered 1000x500 with a target of 1.0 gives a view ratio of 2.0 and a
            // difference of 1/2 - 1 = -0.5, so the width becomes 500*1.0 and the content is
            // 500x500. With a target of 2.0 and an offer of 500x500 the difference is +1, so the
            // height becomes 500/2 = 250.
            double viewAspectRatio = (double)initialWidth / initialHeight;
            double aspectDifference = mTargetAspect / viewAspectRatio - 1;

            // Ratios within 1% of each other count as equal, and the incoming specs pass through
            // unchanged.
            if (Math.abs(aspectDifference) < 0.01 /* mTargetAspect == viewAspectRatio */) {
                // skip adjustments
            } else {
                if (aspectDifference > 0) {
                    // limited by narrow width, restrict the height
                    initialHeight = (int) (initialWidth / mTargetAspect);
                } else {
                    // limited by short height, restrict the width
                    initialWidth = (int) (initialHeight * mTargetAspect);
                }

                // Padding is added back and both specs become EXACTLY, so the frame takes the
                // computed size and its content area keeps the target ratio.
                initialWidth += horPadding;
                initialHeight += vertPadding;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
