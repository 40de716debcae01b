/*
 * Surface view that sizes itself to the video's aspect ratio. setVideoSize records the video
 * dimensions, fixes the surface buffer to them and requests layout; setVideoScalingMode requests
 * layout only when the mode changes. onMeasure then combines the parent's measure specs with those
 * dimensions and the scaling mode to pick the view size.
 */
package dorsafen.nmp.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class NMPVideoSurfaceView extends SurfaceView {
    private static final String TAG = "NMPVideoSurfaceView";
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Under an exact-size parent, this fit mode and the cropping mode are the only ones that
     * adjust the result. Any other mode keeps the parent's exact size.
     */
    private int mScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private int fWidth;
    private int fHeight;

    public NMPVideoSurfaceView(Context context) {
        super(context);
    }

    public NMPVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set a scaling mode for the view. When the mode changes, a new layout
     * is requested so that onMeasure() sets the view size.
     *
     * @see android.media.MediaPlayer#setVideoScalingMode(int)
     */
    public void setVideoScalingMode(int mode) {
        if (mode != mScalingMode) {
            mScalingMode = mode;
            requestLayout();
        }
    }

    /**
     * Set the media file metadata in case of video/audio conversions.
     * @param w Actual media file width
     * @param h Actual media file height
     */
    public void setVideoSize(int w, int h) {
        NMPLog.i(TAG, "setVideoSize - w:" + w + " h:" + h);

        mVideoWidth = w;
        mVideoHeight = h;
        getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These defaults stand while either video dimension is zero, which also keeps the
        // divisions below from dividing by zero.
        fWidth = getDefaultSize(mVideoWidth, widthMeasureSpec);
        fHeight = getDefaultSize(mVideoHeight, heightMeasureSpec);

        if (mVideoWidth != 0 && mVideoHeight != 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.EXACTLY
                    && heightSpecMode == View.MeasureSpec.EXACTLY) {
                fWidth = widthSpecSize;
                fHeight = heightSpecSize;
                if (mScalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT) {
                    // Comparing cross products compares aspect ratios without division. E.g. a
                    // 1920x1080 view and 640x480 video: 691200 < 921600, so width becomes
                    // 1080*640/480 = 1440, giving 1440x1080 with bars at the sides.
                    if (mVideoWidth * heightSpecSize < widthSpecSize * mVideoHeight) {
                        fWidth = heightSpecSize * mVideoWidth / mVideoHeight;
                    } else if (mVideoWidth * heightSpecSize > widthSpecSize
                            * mVideoHeight) {
                        fHeight = widthSpecSize * mVideoHeight / mVideoWidth;
                    }
                } else if (mScalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
                    if (mVideoWidth * heightSpecSize > widthSpecSize
                            * mVideoHeight) {
                        fWidth = heightSpecSize * mVideoWidth / mVideoHeight;
                    } else {
                        fHeight = widthSpecSize * mVideoHeight / mVideoWidth;
                    }
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // Only the width is fixed, so the height follows the aspect ratio. An AT_MOST
                // bound then caps the height, and the ratio is no longer kept.
                fWidth = widthSpecSize;
                fHeight = widthSpecSize * mVideoHeight / mVideoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST
                        && fHeight > heightSpecSize) {
                    fHeight = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                fHeight = heightSpecSize;
                fWidth = heightSpecSize * mVideoWidth / mVideoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST
                        && fWidth > widthSpecSize) {
                    fWidth = widthSpecSize;
                }
            } else {
                // Neither side is exact, so measuring starts at the video's own size and shrinks
                // proportionally to fit each AT_MOST bound, height first and then width. Integer
                // division truncates, so a result may be a pixel short.
                fWidth = mVideoWidth;
                fHeight = mVideoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST
                        && fHeight > heightSpecSize) {
                    fHeight = heightSpecSize;
                    fWidth = fHeight * mVideoWidth / mVideoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST
                        && fWidth > widthSpecSize) {
                    fWidth = widthSpecSize;
                    fHeight = fWidth * mVideoHeight / mVideoWidth;
                }
            }
        }
        setMeasuredDimension(fWidth, fHeight);
    }
}
