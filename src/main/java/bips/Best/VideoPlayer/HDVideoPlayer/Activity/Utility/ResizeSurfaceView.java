package bips.Best.VideoPlayer.HDVideoPlayer.Activity.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The player's SurfaceView. Once setVideoSize is given a size it measures to exactly that size;
 * until then it measures as a plain SurfaceView.
 */
public class ResizeSurfaceView extends SurfaceView {
    private int videoWidth;
    private int videoHeight;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
