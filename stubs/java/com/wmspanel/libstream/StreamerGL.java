package com.wmspanel.libstream;

/**
 * Stand-in for the libstream streaming SDK's preview streamer (not served): there is no camera, so
 * it keeps the size and orientation it is given and reports them back.
 */
public class StreamerGL extends Streamer {

    public static class ORIENTATIONS {
        public static final int LANDSCAPE = 0;
        public static final int PORTRAIT = 1;
    }

    private final Size mVideoSize;
    private int mVideoOrientation;

    public StreamerGL(Listener listener, Size videoSize, int videoOrientation) {
        super(listener);
        mVideoSize = videoSize;
        mVideoOrientation = videoOrientation;
    }

    /** The size given, turned upright when the video is portrait. */
    public Size getActiveCameraVideoSize() {
        boolean portrait = mVideoOrientation == ORIENTATIONS.PORTRAIT;
        boolean tall = mVideoSize.height > mVideoSize.width;
        return portrait == tall ? mVideoSize : new Size(mVideoSize.height, mVideoSize.width);
    }

    /** Only the video orientation matters here: there is no camera image to turn. */
    public void setRotation(int displayRotation, int videoOrientation) {
        mVideoOrientation = videoOrientation;
    }
}
