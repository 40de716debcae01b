package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import il.net.sysazo.sharedvod.R;

/**
 * The players' seek bar. Values run from minValue to maxValue (seconds for live channels,
 * milliseconds for VOD). The thumb can be dragged inside the seekable window: from the buffer
 * start to the buffer end for a live channel's rolling buffer, or over the whole bar when there is
 * no buffer end (VOD and catch-up). A live catch-up program can't be dragged past its seek-forward
 * limit, and with the rolling buffer disabled the bar can't be dragged at all.
 * <p>
 * The value given to the listeners counts back from the end of the window (0 is the live edge, or
 * the end of a VOD), except for a live catch-up program, where it is the thumb's own value.
 */
public class LinearSeekbarView extends View {

    private static final int COLOR_MODE_SOLID = 0;
    private static final int COLOR_MODE_GRADIENT = 1;

    // The current position (the live edge for a channel), the duration and the buffered length,
    // written directly by the players.
    public int position;
    public int duration;
    public int buffer;

    private float minValue;
    private float maxValue = 100;
    private float bufferStartVal;
    private float bufferEndVal;
    // The drawn seekable window, in values.
    private float bufferStart;
    private float bufferEnd;
    private double normalizedThumbPosition;
    private int updatedThumbPosition;
    // How far the thumb trails the end of the window.
    private int thumbInterval;
    private boolean positionEqualToDuration;
    private boolean withoutBufferEndVal;
    private boolean liveCatchup;
    private long liveCatchupSeekForwardLimit = Long.MAX_VALUE;
    private boolean disableRollingBufferMode;
    private Runnable disabledRollingBufferCallback;
    private boolean dragging;
    private boolean touchEnabled = true;

    private int barColor;
    private int barColorMode;
    private int barGradientStart;
    private int barGradientEnd;
    private int barHighlightColor;
    private int barHighlightColorMode;
    private int barHighlightGradientStart;
    private int barHighlightGradientEnd;
    private int leftThumbColor;
    private int leftThumbHighlightColor;
    private int rightThumbColor;
    private int rightThumbHighlightColor;
    private float barHeight;
    private float cornerRadius;
    private float thumbDiameter;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private OnRangeSeekbarChangeListener onRangeSeekbarChangeListener;
    private OnRangeSeekbarFinalValueListener onRangeSeekbarFinalValueListener;
    private OnThumbnailPreviewStart onThumbnailPreviewStart;

    public LinearSeekbarView(Context context) {
        this(context, null);
    }

    public LinearSeekbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearSeekbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LinearSeekbarView);
        try {
            barColor = ta.getColor(R.styleable.LinearSeekbarView_bar_color, Color.GRAY);
            barColorMode = ta.getInt(R.styleable.LinearSeekbarView_bar_color_mode, COLOR_MODE_SOLID);
            barGradientStart = ta.getColor(R.styleable.LinearSeekbarView_bar_gradient_start, Color.GRAY);
            barGradientEnd = ta.getColor(R.styleable.LinearSeekbarView_bar_gradient_end, Color.DKGRAY);
            barHeight = ta.getDimension(R.styleable.LinearSeekbarView_bar_height2, 4 * density);
            barHighlightColor = ta.getColor(R.styleable.LinearSeekbarView_bar_highlight_color, Color.RED);
            barHighlightColorMode = ta.getInt(R.styleable.LinearSeekbarView_bar_highlight_color_mode, COLOR_MODE_SOLID);
            barHighlightGradientStart = ta.getColor(R.styleable.LinearSeekbarView_bar_highlight_gradient_start, Color.RED);
            barHighlightGradientEnd = ta.getColor(R.styleable.LinearSeekbarView_bar_highlight_gradient_end, Color.RED);
            cornerRadius = ta.getDimension(R.styleable.LinearSeekbarView_corner_radius, 0);
            leftThumbColor = ta.getColor(R.styleable.LinearSeekbarView_left_thumb_color, Color.TRANSPARENT);
            leftThumbHighlightColor = ta.getColor(R.styleable.LinearSeekbarView_left_thumb_color_pressed, Color.TRANSPARENT);
            rightThumbColor = ta.getColor(R.styleable.LinearSeekbarView_right_thumb_color, Color.WHITE);
            rightThumbHighlightColor = ta.getColor(R.styleable.LinearSeekbarView_right_thumb_color_pressed, Color.WHITE);
            thumbDiameter = ta.getDimension(R.styleable.LinearSeekbarView_thumb_diameter, 14 * density);
            minValue = ta.getFloat(R.styleable.LinearSeekbarView_min_value, 0);
            maxValue = ta.getFloat(R.styleable.LinearSeekbarView_max_value, 100);
            touchEnabled = ta.getBoolean(R.styleable.LinearSeekbarView_seek_bar_touch_enabled, true);
        } finally {
            ta.recycle();
        }
    }

    // ---- values ----

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * Places the thumb at updatedThumbPosition and the end of the window at endValue.
     */
    public void initHandlerParams(int thumbPosition, int endValue) {
        updatedThumbPosition = thumbPosition;
        bufferEndVal = endValue;
        bufferEnd = endValue;
        thumbInterval = endValue - thumbPosition;
    }

    /**
     * Sets up a live channel's rolling buffer: the window ends at the position and reaches back by
     * the player's seekable range (bufferStart to bufferEnd, in milliseconds).
     */
    public void setUpSeekBarHandler(int duration, int position, long bufferStart, long bufferEnd) {
        this.duration = duration;
        this.position = position;
        this.buffer = (int) Math.abs((bufferEnd - bufferStart) / 1000);
        bufferEndVal = position;
        bufferStartVal = Math.max(minValue, position - buffer);
        this.bufferStart = bufferStartVal;
        this.bufferEnd = bufferEndVal;
        invalidate();
    }

    /**
     * The start of the seekable window: with a buffered length it rolls with the position,
     * otherwise it is the value last set.
     */
    public float getBufferStartVal() {
        if (buffer > 0) {
            return Math.max(minValue, position - buffer);
        }
        return bufferStartVal;
    }

    public void setBufferStartVal(float bufferStartVal) {
        this.bufferStartVal = bufferStartVal;
    }

    public float getBufferEndVal() {
        return bufferEndVal;
    }

    public void setBufferEndVal(float bufferEndVal) {
        this.bufferEndVal = bufferEndVal;
    }

    public void setBufferStart(float bufferStart) {
        this.bufferStart = bufferStart;
    }

    public void setBufferEnd(float bufferEnd) {
        this.bufferEnd = bufferEnd;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
        invalidate();
    }

    public void setWithoutBufferEndVal(boolean withoutBufferEndVal) {
        this.withoutBufferEndVal = withoutBufferEndVal;
    }

    public void setLiveCatchup(boolean liveCatchup) {
        this.liveCatchup = liveCatchup;
    }

    public void setLiveCatchupSeekForwardLimit(long limit) {
        this.liveCatchupSeekForwardLimit = limit;
    }

    /**
     * With the rolling buffer disabled the thumb stays at the live edge, and a touch runs the
     * callback (the players show a message) instead of seeking.
     */
    public void setDisableRollingBufferMode(boolean disabled, Runnable callback) {
        this.disableRollingBufferMode = disabled;
        this.disabledRollingBufferCallback = callback;
    }

    public int getUpdatedThumbPosition() {
        return updatedThumbPosition;
    }

    public void setUpdatedThumbPosition(int updatedThumbPosition) {
        this.updatedThumbPosition = updatedThumbPosition;
    }

    /**
     * The thumb's place on the bar, from 0 (minValue) to 1 (maxValue).
     */
    public void setThumbPosition(double normalized) {
        this.normalizedThumbPosition = Math.max(0d, Math.min(1d, normalized));
        invalidate();
    }

    /**
     * A value as a place on the bar, from 0 (minValue) to 1 (maxValue).
     */
    public double screenToNormalized(double value) {
        if (maxValue == minValue) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value - minValue) / (maxValue - minValue)));
    }

    public int getThumbInterval() {
        return thumbInterval;
    }

    public void setThumbInterval(int thumbInterval) {
        this.thumbInterval = thumbInterval;
    }

    public boolean isPositionEqualToDuration() {
        return positionEqualToDuration;
    }

    public void setPositionEqualToDuration(boolean positionEqualToDuration) {
        this.positionEqualToDuration = positionEqualToDuration;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Back to an empty bar, as before the first channel was set up.
     */
    public void resetSelf() {
        position = 0;
        duration = 0;
        buffer = 0;
        bufferStartVal = 0;
        bufferEndVal = 0;
        bufferStart = 0;
        bufferEnd = 0;
        updatedThumbPosition = 0;
        thumbInterval = 0;
        normalizedThumbPosition = 0;
        positionEqualToDuration = false;
        dragging = false;
        invalidate();
    }

    // ---- colours ----

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public void setBarHighlightColor(int barHighlightColor) {
        this.barHighlightColor = barHighlightColor;
        invalidate();
    }

    /**
     * 0 draws the played part in the highlight colour, 1 in the highlight gradient.
     */
    public void setBarHighlightColorMode(int barHighlightColorMode) {
        this.barHighlightColorMode = barHighlightColorMode;
        invalidate();
    }

    public void setBarHighlightGradientStart(int color) {
        this.barHighlightGradientStart = color;
        invalidate();
    }

    public void setBarHighlightGradientEnd(int color) {
        this.barHighlightGradientEnd = color;
        invalidate();
    }

    public void setLeftThumbColor(int color) {
        this.leftThumbColor = color;
        invalidate();
    }

    public void setLeftThumbHighlightColor(int color) {
        this.leftThumbHighlightColor = color;
        invalidate();
    }

    public void setRightThumbColor(int color) {
        this.rightThumbColor = color;
        invalidate();
    }

    public void setRightThumbHighlightColor(int color) {
        this.rightThumbHighlightColor = color;
        invalidate();
    }

    // ---- listeners ----

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.onRangeSeekbarChangeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        this.onRangeSeekbarFinalValueListener = listener;
    }

    public void setOnThumbnailPreviewStart(OnThumbnailPreviewStart listener) {
        this.onThumbnailPreviewStart = listener;
    }

    // ---- touch ----

    private float getWindowStart() {
        return withoutBufferEndVal ? minValue : getBufferStartVal();
    }

    private float getWindowEnd() {
        return withoutBufferEndVal ? maxValue : bufferEndVal;
    }

    private int valueFromX(float x) {
        float left = getPaddingLeft() + thumbDiameter / 2;
        float width = getWidth() - getPaddingRight() - thumbDiameter / 2 - left;
        double normalized = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - left) / width));
        float value = (float) (minValue + normalized * (maxValue - minValue));
        float end = getWindowEnd();
        if (liveCatchup) {
            end = Math.min(end, liveCatchupSeekForwardLimit);
        }
        value = Math.max(getWindowStart(), Math.min(end, value));
        return Math.round(value);
    }

    /**
     * The value the listeners get for a thumb value.
     */
    private int reportedValue(int thumbValue) {
        if (liveCatchup) {
            return thumbValue;
        }
        return (int) getWindowEnd() - thumbValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !touchEnabled) {
            return false;
        }
        if (disableRollingBufferMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && disabledRollingBufferCallback != null) {
                disabledRollingBufferCallback.run();
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumbTo(valueFromX(event.getX()));
                if (onThumbnailPreviewStart != null) {
                    onThumbnailPreviewStart.onThumbnailPreviewStart(reportedValue(updatedThumbPosition));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveThumbTo(valueFromX(event.getX()));
                    if (onRangeSeekbarChangeListener != null) {
                        onRangeSeekbarChangeListener.valueChanged(reportedValue(updatedThumbPosition));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveThumbTo(valueFromX(event.getX()));
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (onRangeSeekbarFinalValueListener != null) {
                        onRangeSeekbarFinalValueListener.finalValue(reportedValue(updatedThumbPosition));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumbTo(int value) {
        updatedThumbPosition = value;
        thumbInterval = (int) getWindowEnd() - value;
        setThumbPosition(screenToNormalized(value));
    }

    // ---- drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(Math.max(barHeight, thumbDiameter)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + thumbDiameter / 2;
        float right = getWidth() - getPaddingRight() - thumbDiameter / 2;
        float width = right - left;
        if (width <= 0) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - barHeight / 2;
        float bottom = centerY + barHeight / 2;

        // The bar
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        rect.set(left, top, right, bottom);
        if (barColorMode == COLOR_MODE_GRADIENT) {
            paint.setShader(new LinearGradient(left, 0, right, 0, barGradientStart, barGradientEnd, Shader.TileMode.MIRROR));
        } else {
            paint.setColor(barColor);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setShader(null);

        // The seekable window of a rolling buffer, half transparent
        if (!withoutBufferEndVal && bufferEnd > bufferStart) {
            float startX = left + (float) screenToNormalized(bufferStart) * width;
            float endX = left + (float) screenToNormalized(bufferEnd) * width;
            paint.setColor(barHighlightColor);
            paint.setAlpha(80);
            rect.set(startX, top, endX, bottom);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setAlpha(255);
        }

        // The played part, up to the thumb
        float thumbX = left + (float) normalizedThumbPosition * width;
        rect.set(left, top, thumbX, bottom);
        if (barHighlightColorMode == COLOR_MODE_GRADIENT) {
            paint.setShader(new LinearGradient(left, 0, right, 0, barHighlightGradientStart, barHighlightGradientEnd, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(barHighlightColor);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setShader(null);

        // The thumbs: the left one at the start, the right one at the position
        paint.setColor(dragging ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawCircle(left, centerY, thumbDiameter / 2, paint);
        paint.setColor(dragging ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawCircle(thumbX, centerY, thumbDiameter / 2, paint);
    }
}
