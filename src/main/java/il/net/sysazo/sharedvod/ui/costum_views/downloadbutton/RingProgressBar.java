/*
 * Draws a square download button: an icon alone while a download is prepared, and otherwise a
 * dotted background ring with a progress arc under the icon. A timer can rotate the arc's start
 * angle as a busy animation. setDownloadState drives the look: it picks the icon and arc color,
 * stops the animation for every state except running and delete, and zeroes progress for prepared,
 * pending and failed; setProgress moves the arc. A click reports to the UpdateState listener and,
 * outside the prepared state, opens the inner ProgressDialog at the point last set by
 * setViewPosition or setViewNonRecyclerParent. The dialog's text rows send pause, resume or delete
 * requests back to the listener.
 */
package il.net.sysazo.sharedvod.ui.costum_views.downloadbutton;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Circular progress bar with a loading animation.
 */
public class RingProgressBar extends View implements
		android.view.View.OnClickListener, OnClickBarItem {

	/**
	 * Inset in pixels taken off each side of the clip bounds before the icon is drawn, so a 100 px
	 * view with the default 10 draws the icon in an 80 px square.
	 */
	private int intervalImageSizeInsideProgress = 10;

	/**
	 * Reference to this bar, so the dialog's click handler can pass the bar itself to the
	 * listener.
	 */
	private RingProgressBar instance;

	/**
	 * View中心点坐标
	 */
	private int centre;

	/**
	 * 仪表盘未完全填充部分画笔
	 */
	private Paint paintCircleDash;

	/**
	 * 进度综合控制画笔
	 */
	private Paint paintProgress;

	/**
	 * 仪表盘大小（半径或者宽度）
	 */
	private int radius;

	/**
	 * 圆环背景颜色
	 */
	private int ringColor;

	/**
	 * 圆环进度条颜色
	 */
	private int ringProgressColor;

	/**
	 * Point where the ring will show near the drawable item.
	 */
	private float ringPositionItemX, ringPositionItemY;

	/**
	 * 圆环background strip width
	 */
	private float ringWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private volatile int progress;

	/**
	 * view的宽
	 */
	private int width;

	/**
	 * view的高
	 */
	private int height;
	/**
	 * Icon drawn in the middle in every state; replaced through changeImageInsideProgress.
	 */
	private Drawable drawable;

	/**
	 * Timer and task behind the rotation animation; both are non-null only between
	 * startAnimationProgress and stopAnimation.
	 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Receives click and dialog actions; onClick and the dialog call it without a null check, so
	 * it must be set before the view can be clicked.
	 */
	private UpdateState listener;

	/**
	 * Cached at construction; on a tablet drawCircle uses a 10 px dash gap instead of 15.
	 */
	private boolean isTablet;

	public void setListener(UpdateState listener) {
		this.listener = listener;
	}

	public UpdateState getListener() {
		return listener;
	}

	/**
	 * Set up the ring to be shown according to holding viewgroup (Hot case)
	 * 
	 * @param callingView
	 * @param holdparent
	 * @param topPaddingScrollerView
	 */
	public void setViewPosition(View callingView, RingProgressBar holdparent,
			int topPaddingScrollerView) {

		// Phones keep NO_GRAVITY; only tablets switch to TOP|LEFT below.
		gravity = Gravity.NO_GRAVITY;
		int[] location = new int[2];
		callingView.getLocationInWindow(location);
		// Vertical anchor: the window y, minus half the scroller padding, plus one and a half
		// times the holder's y. For a window y of 400, padding 100 and holder y 40 this is 400 -
		// 50 + 20 + 40 = 410, then 420 after the extra 10.
		int topPadding = (int) (location[1] - (topPaddingScrollerView / 2)
				+ holdparent.getY() / 2 + holdparent.getY());
		topPadding += 10;
		if (Utils.isTablet(callingView.getContext())) {
			gravity = Gravity.TOP | Gravity.LEFT;
			// Tablets place the dialog 200 dp left of the calling view, level with its top.
			ringPositionItemX = location[0]
					- Utils.convertDpToPx(getContext(), 200);
			ringPositionItemY = location[1];
		} else {
			// Phones take x from the holder's y offset, so a holder at y 40 gives x = -20; the
			// vertical position is the padded value above.
			ringPositionItemX = -holdparent.getY() + 20;
			ringPositionItemY = topPadding;
		}
	}

	/**
	 * Set up the ring to be shown according to holding viewgroup.
	 * 
	 * @param callingView
	 *            The view holding the viewGroup item
	 * @param holdparent
	 *            The holding viewGroup item
	 */
	public void setViewNonRecyclerParent(View callingView,
			RingProgressBar holdparent) {
		gravity = Gravity.TOP | Gravity.LEFT;
		int[] location = new int[2];
		// Screen coordinates of the holder; the local x receives the vertical component and y the
		// horizontal one.
		holdparent.getLocationOnScreen(location);
		int x = location[1];
		int y = location[0];
		// Both branches put the point at the holder's right edge and one holder height above its
		// top, using layout-param sizes. A holder at screen (100, 300) sized 80 by 60 gives (180,
		// 240); MATCH_PARENT or WRAP_CONTENT enter the sums as their negative constants.
		if (Utils.isTablet(callingView.getContext())) {
			ringPositionItemX = y + holdparent.getLayoutParams().width;
			ringPositionItemY = x - holdparent.getLayoutParams().height;
		} else {
			ringPositionItemX = y + holdparent.getLayoutParams().width;
			ringPositionItemY = x - holdparent.getLayoutParams().height;
		}

	}

	@Override
	public void onClick(View v) {

		// The listener hears about every click before the state decides between starting a
		// download and showing the action dialog.
		listener.updateProgressDialog(this);

		// Prepared hands the click to the listener; paused, running, pending and successful open
		// the dialog; any other state does nothing.
		switch (downloadState) {
		case STATE_PREPARED:
			// The cast holds because this view registers itself as its own click listener in the
			// constructor.
			listener.onPreparingDownloadClicked((RingProgressBar) v);
			break;
		case STATE_PAUSED:
			initPopUpmenu();
			break;
		case STATE_RUNNING:
			initPopUpmenu();
			break;
		case STATE_PENDING:
			initPopUpmenu();
			break;
		case STATE_SUCCESSFUL:
			initPopUpmenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Initiate the PopUpDialog.
	 */
	public void initPopUpmenu() {
		// A new dialog is built per click because it reads the current state and texts while it is
		// built. Before either positioning method runs, the point is (0, 0) with NO_GRAVITY.
		PointF point = new PointF(ringPositionItemX, ringPositionItemY);
		ProgressDialog dialog = new ProgressDialog(getContext(), point, gravity);
		dialog.show();
	}

	/**
	 * Progress bar is enabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the icon changes; progress, ring colors and state stay as they were.
		if (enabled) {
			changeImageInsideProgress(R.drawable.download_icon);
		} else {
			changeImageInsideProgress(R.drawable.download_na);
		}
	}

	public RingProgressBar(Context context) {
		this(context, null);
	}

	public RingProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public enum DownloadState {
		STATE_PENDING, STATE_PREPARED, STATE_RUNNING, STATE_PAUSED, STATE_SUCCESSFUL, STATE_FAILED, STATE_DELETE
	}

	private int finishedDownloadColor;
	private boolean needToAnimate;
	private int animateAngleInterval;
	private DownloadState downloadState;
	private int result;
	private int gravity;
	private int downloadProgressRotationDelayMilisec;
	private int downloadProgressRotationSpeedMilsec;

	private String topTextPause;
	private String bottomTextPause;
	private String topTextRunning;
	private String bottomTextRunning;
	private String topTextCompleted;

	public RingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		topTextPause = "";
		bottomTextPause = "";
		topTextRunning = "";
		bottomTextRunning = "";
		topTextCompleted = "";

		gravity = Gravity.NO_GRAVITY;

		needToAnimate = true;
		// -90 degrees is the 12 o'clock position in Canvas arc angles, so the arc starts at the
		// top.
		animateAngleInterval = -90;
		instance = this;
		paintCircleDash = new Paint();
		paintProgress = new Paint();
		// New bars start prepared, so onDraw shows only the icon until the state changes.
		this.downloadState = DownloadState.STATE_PREPARED;
		// Fallback size of 100 dp in pixels, used by onMeasure when a spec is AT_MOST.
		result = dp2px(100);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RingProgressBar);

		// 获取自定义属性和默认值
		ringColor = mTypedArray.getColor(3, Color.BLACK);
		// Attributes are read by index into the RingProgressBar styleable array: 0 icon, 1 max, 2
		// progress, 3 ring color, 5 progress color, 6 ring width. The indexes must match the
		// generated styleable positions; the width default of 5 is in pixels.
		ringProgressColor = mTypedArray.getColor(5, Color.WHITE);
		ringWidth = mTypedArray.getDimension(6, 5);
		max = mTypedArray.getInteger(1, 100);
		progress = mTypedArray.getInteger(2, 0);
		int barIcon = mTypedArray.getResourceId(0, R.drawable.download_icon);
		this.drawable = getResources().getDrawable(barIcon);

		isTablet = Utils.isTablet(getContext());

		// The array must not be read after recycle, so this comes after the last read.
		mTypedArray.recycle();

		/*
		 * View Listener onClick
		 */
		this.setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Only the width sets the center and radius, so the ring assumes a square view. With width
		// 200 and ring width 10 the center is 100 and the radius 95, which keeps the whole stroke
		// inside the view.
		centre = getWidth() / 2; // 获取圆心的x坐标

		radius = (int) (centre - ringWidth / 2); // 圆环的半径

		// Prepared shows just the icon; every other state draws the dotted ring and the progress
		// arc beneath it.
		if (getDownloadState() == DownloadState.STATE_PREPARED) {
			Rect rect = canvas.getClipBounds();
			rect.set(rect.left + intervalImageSizeInsideProgress, rect.top
					+ intervalImageSizeInsideProgress, rect.right
					- intervalImageSizeInsideProgress, rect.bottom
					- intervalImageSizeInsideProgress);
			drawable.setBounds(rect);
			// Draw it
			drawable.draw(canvas);
		} else {

			// Ring and arc are drawn first so the icon is painted on top of them.
			drawCircle(canvas); // 绘制圆环

			drawProgress(canvas);

			Rect rect = canvas.getClipBounds();
			rect.set(rect.left + intervalImageSizeInsideProgress, rect.top
					+ intervalImageSizeInsideProgress, rect.right
					- intervalImageSizeInsideProgress, rect.bottom
					- intervalImageSizeInsideProgress);
			drawable.setBounds(rect);
			// Draw it
			drawable.draw(canvas);
		}
	}

	/**
	 * Draw the dashed background ring. Specific color and size according to
	 * setRingColor and setRingWidth functions.
	 * 
	 * @param canvas
	 *            - main canvas instance.
	 */
	private void drawCircle(Canvas canvas) {
		paintCircleDash.setColor(ringColor); // 设置圆环的颜色
		paintCircleDash.setStyle(Paint.Style.STROKE); // 设置空心
		// 绘制虚线
		int fastSpeed = 15;
		if (isTablet) {
			fastSpeed = 10;
		}

		// Each 1 px dash has a round cap and renders as a dot, followed by a 15 px gap (10 on
		// tablets) along the circle.
		DashPathEffect dashPathEffect = new DashPathEffect(
				new float[] { 1, fastSpeed }, 0.01f);
		paintCircleDash.setPathEffect(dashPathEffect);
		paintCircleDash.setStrokeWidth(ringWidth); // 设置圆环的宽度
		paintCircleDash.setStrokeCap(Cap.ROUND); // 定义线段断电形状为圆头
		paintCircleDash.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paintCircleDash); // 画出圆环
	}

	/**
	 * Draw the ring progress bar. Specific color and size according to
	 * setRingProgressColor and setRingWidth functions.
	 * 
	 * @param canvas
	 *            - main canvas instance.
	 */
	private void drawProgress(Canvas canvas) {

		paintProgress.setStrokeWidth(ringWidth); // 设置圆环的宽度
		paintProgress.setAntiAlias(true); // 消除锯齿
		paintProgress.setStyle(Paint.Style.STROKE);
		paintProgress.setColor(ringProgressColor); // 设置进度的颜色

		// The oval matches the ring's circle, so the arc lies exactly on the dotted ring.
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		paintProgress.setStyle(Paint.Style.STROKE);
		paintProgress.setStrokeCap(Cap.ROUND); // 定义线段断电形状为圆头
		// The sweep uses integer math: progress 25 of max 100 gives 360 * 25 / 100 = 90 degrees,
		// drawn clockwise from the current start angle that the animation rotates.
		canvas.drawArc(oval, animateAngleInterval, 360 * progress / max, false,
				paintProgress); // 根据进度画圆弧
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);// 获取View的宽度的大小
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec); // 获取View的高度的大小
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// AT_MOST falls back to the 100 dp default; EXACTLY and UNSPECIFIED take the spec size as
		// given, so an UNSPECIFIED size of 0 yields zero.
		if (widthMode == MeasureSpec.AT_MOST) {
			width = result;

		} else {
			width = widthSize;
		}

		if (heightMode == MeasureSpec.AT_MOST) {
			height = result;

		} else {
			height = heightSize;
		}
		setMeasuredDimension(width, height); // 设置View的宽度和高度

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Records the size the parent finally assigned, which can differ from the measured one.
		this.width = w;
		this.height = h;
	}

	/**
	 * 获取进度最大值
	 * 
	 * @return
	 */
	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// Zero passes this check; only negative values are rejected.
		if (max < 0) {
			throw new IllegalArgumentException("The max progress of 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度progress
	 * 
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置当前进度progress
	 * 
	 * @param progress
	 *            如果设置的值超出范围则指定设置值为max
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("The progress of 0");
		}
		// Values above max are clamped, so with max 100 a call with 150 stores 100.
		if (progress > max) {

			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			// postInvalidate lets download threads call this from outside the UI thread.
			postInvalidate();

		}
	}

	public int getRingColor() {
		return ringColor;
	}

	/**
	 * 设置进度环（圆环）颜色
	 * 
	 * @param ringColor
	 *            进度环（圆环）颜色
	 */
	public void setRingColor(int ringColor) {
		this.ringColor = ringColor;
	}

	public int getRingProgressColor() {
		return ringProgressColor;
	}

	/**
	 * 进度条（圆弧）颜色
	 * 
	 * @param ringProgressColor
	 *            progressColor 进度条（圆弧）颜色
	 */
	public void setRingProgressColor(int ringProgressColor) {
		this.ringProgressColor = ringProgressColor;
	}

	public float getRingWidth() {
		return ringWidth;
	}

	/**
	 * 设置ringWidth
	 * 
	 * @param ringWidth
	 *            ringWidth
	 */
	public void setRingWidth(float ringWidth) {
		this.ringWidth = ringWidth;
	}

	public int getIntervalImageSizeInsideProgress() {
		return intervalImageSizeInsideProgress;
	}

	public void setIntervalImageSizeInsideProgress(
			int intervalImageSizeInsideProgress) {
		this.intervalImageSizeInsideProgress = intervalImageSizeInsideProgress;
	}

	/**
	 * dp to px 方法
	 * 
	 * @param dp
	 * @return
	 */
	public int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 100 dp at density 2.625 gives 262.5 + 0.5 = 263.
		return (int) (dp * density + 0.5f);
	}

	public DownloadState getDownloadState() {
		return this.downloadState;
	}

	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
		// Delete has no case, so only the stored state changes and a later click does nothing.
		switch (downloadState) {
		// Prepared resets the button: animation off, white arc, download icon, progress 0.
		case STATE_PREPARED: {
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			changeImageInsideProgress(R.drawable.download_icon);
			setProgress(0);
			break;
		}
		case STATE_PAUSED: {
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			changeImageInsideProgress(R.drawable.continue_icon);
			break;
		}
		// Running only swaps the icon; arc color and animation stay as they were, so
		// startAnimationProgress is a separate call.
		case STATE_RUNNING: {
			changeImageInsideProgress(R.drawable.pause_icon);
			break;
		}
		case STATE_PENDING: {
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			changeImageInsideProgress(R.drawable.pause_icon);
			setProgress(0);
			break;
		}
		case STATE_SUCCESSFUL: {
			stopAnimation();
			changeColorOfProgress(this.finishedDownloadColor);
			changeImageInsideProgress(R.drawable.complete_icon);
			break;
		}
		// Failure is never kept: the state is rewritten to prepared and the view is reset as in
		// that case.
		case STATE_FAILED: {
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			this.downloadState = DownloadState.STATE_PREPARED;
			changeImageInsideProgress(R.drawable.download_icon);
			setProgress(0);
			postInvalidate();
			break;
		}
		}
	}

	/**
	 * Only stores the color; the redraw comes from the changeImageInsideProgress call that follows
	 * it in each branch of setDownloadState.
	 */
	private void changeColorOfProgress(int ColorTo) {
		this.ringProgressColor = ColorTo;
	}

	public void changeImageInsideProgress(int ImageTo) {
		// A fresh drawable is loaded each time; it gets its bounds in onDraw.
		this.drawable = this.getResources().getDrawable(ImageTo);
		postInvalidate();
	}

	/**
	 * These four callbacks only move the state; the icon and color changes follow from
	 * setDownloadState.
	 */
	@Override
	public void onClickPausedDownload() {
		setDownloadState(DownloadState.STATE_PAUSED);

	}

	@Override
	public void onClickCancelDownload() {
		setDownloadState(DownloadState.STATE_PREPARED);
	}

	@Override
	public void onClickContinueDownload() {
		setDownloadState(DownloadState.STATE_RUNNING);
	}

	@Override
	public void onClickDeleteDownload() {
		setDownloadState(DownloadState.STATE_DELETE);
	}

	/**
	 * Set the text of the PopUp dialog.
	 * 
	 * @param topTextPause
	 * @param bottomTextReset
	 */
	public void setTextInPauseState(String topTextPause,
			String bottomTextReset) {
		// Texts start empty and are read when a dialog is built, so a change applies from the next
		// click.
		this.topTextPause = topTextPause;
		this.bottomTextPause = bottomTextReset;
	}

	/**
	 * Set the text of the PopUp dialog.
	 * 
	 * @param topTextRunning
	 * @param bottomTextRunning
	 */
	public void setTextInRunningState(String topTextRunning,
			String bottomTextRunning) {
		this.topTextRunning = topTextRunning;
		this.bottomTextRunning = bottomTextRunning;
	}

	/**
	 * Set the text of the PopUp dialog.
	 * 
	 * @param topTextCompleted
	 */
	public void setTextInCompletedState(String topTextCompleted) {
		this.topTextCompleted = topTextCompleted;
	}

	public String getTopTextPause() {
		return topTextPause;
	}

	public String getBottomTextPause() {
		return bottomTextPause;
	}

	public String getTopTextRunning() {
		return topTextRunning;
	}

	public String getBottomTextRunning() {
		return bottomTextRunning;
	}

	public String getTopTextCompleted() {
		return topTextCompleted;
	}

	/**
	 * Dialog with one or two actions for the bar's current state; as an inner class it reads the
	 * bar's downloadState, texts, listener and instance directly.
	 */
	public class ProgressDialog extends Dialog implements
			android.view.View.OnClickListener {

		public ProgressDialog(Context paramContext, PointF point,
				int gravity) {

			super(paramContext);
			init(paramContext, point, gravity);

		}

		public ProgressDialog(Context paramContext, int paramInt,
				PointF point) {

			super(paramContext, paramInt);
			// This constructor has no gravity parameter, so gravity here is the bar's own field.
			init(paramContext, point, gravity);
		}

		private void init(Context context, PointF point, int gravity) {
			// The content must be set first, because findViewById searches this layout for the two
			// rows.
			setContentView(R.layout.ring_progress_bar_dialog);
			TextView tv_top = (TextView) findViewById(R.id.tv_first);
			TextView tv_bot = (TextView) findViewById(R.id.tv_second);
			setTextByState(tv_top, tv_bot);
			tv_top.setOnClickListener(this);
			tv_bot.setOnClickListener(this);
			placeDialogByXY(point, gravity);
		}

		private void setTextByState(TextView tv_top, TextView tv_bot) {
			// Pending shows the running texts and successful shows only the top row; any other
			// state keeps the layout's own text.
			switch (downloadState) {
			case STATE_PAUSED: {
				tv_top.setText(topTextPause);
				tv_bot.setText(bottomTextPause);
				break;
			}
			case STATE_RUNNING: {
				tv_top.setText(topTextRunning);
				tv_bot.setText(bottomTextRunning);
				break;
			}
			case STATE_PENDING: {
				tv_top.setText(topTextRunning);
				tv_bot.setText(bottomTextRunning);
				break;
			}
			case STATE_SUCCESSFUL: {
				tv_top.setText(topTextCompleted);
				tv_bot.setVisibility(GONE);

				break;
			}
			default: {
				break;
			}
			}
		}

		/**
		 * Positions the dialog according to the X & Y positions the parent item.
		 * 
		 * @param point
		 * @param gravity
		 */
		private void placeDialogByXY(PointF point, int gravity) {
			WindowManager.LayoutParams params = getWindow()
					.getAttributes();
			// Turns off dimming of the screen behind the dialog; x and y are truncated to whole
			// pixels.
			params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			params.gravity = gravity;
			params.x = (int) point.x;
			params.y = (int) point.y;
		}

		@Override
		public void onClick(View v) {
			// Top row: pause when running or pending, resume when paused, delete when successful.
			// Bottom row: always delete. The dialog closes either way, and state changes are left
			// to the listener.
			switch (v.getId()) {
			case R.id.tv_first: {
				if (downloadState == DownloadState.STATE_RUNNING) {

					listener.onPauseDownloadClicked(instance);
				} else if (downloadState == DownloadState.STATE_PENDING) {
					listener.onPauseDownloadClicked(instance);
				} else if (downloadState == DownloadState.STATE_PAUSED) {

					listener.onResumeDownloadClicked(instance);
				} else if (downloadState == DownloadState.STATE_SUCCESSFUL) {

					listener.onDeleteDownloadClicked(instance);

				}
				break;
			}

			case R.id.tv_second: {

				listener.onDeleteDownloadClicked(instance);

				break;
			}
			default:
				break;
			}
			dismiss();
		}
	}

	/**
	 * Specific the type of animation that will be in cycle
	 * 
	 */
	public synchronized void startAnimationProgress() {

		// needToAnimate makes repeated calls start only one timer until stopAnimation resets it.
		if (needToAnimate) {
			needToAnimate = false;
			timerTask = new TimerTask() {

				@Override
				public void run() {

					// stopAnimation nulls timerTask, so a run that was already under way posts no
					// redraw.
					if (timerTask != null) {
						// The start angle steps 5 degrees per tick from -90 to 270, 72 ticks per
						// turn. At 270 the timer thread sleeps delay * 30 ms before wrapping,
						// which also holds back later ticks because Timer runs its tasks on one
						// thread.
						if (animateAngleInterval != 270) {
							animateAngleInterval += 5;
						} else {
							try {
								Thread.sleep(downloadProgressRotationDelayMilisec * 30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							animateAngleInterval = -90;
						}
						postInvalidate();
					}
				}

			};

			timer = new Timer();
			// First tick after delay * 30 ms, then one every speed / 10 ms; speed 100 gives a 10
			// ms tick and a 720 ms turn. Timer rejects a period below 1 or a negative delay, so
			// the speed setter must be given at least 10 beforehand.
			timer.schedule(timerTask, downloadProgressRotationDelayMilisec * 30,
					downloadProgressRotationSpeedMilsec / 10);

		}
	}

	/**
	 * Stop the animation for loading
	 */
	public synchronized void stopAnimation() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
		// Puts the start angle back at the top and lets startAnimationProgress run again.
		animateAngleInterval = -90;
		this.needToAnimate = true;
		postInvalidate();
	}

	/**
	 * Change the delay before every circle of rotation
	 * 
	 * @param downloadProgressRotationDelayMilisec
	 */
	public void setDownloadProgressRotationDelayMilisec(
			int downloadProgressRotationDelayMilisec) {
		// Multiplied by 30 for the first-tick delay and for the pause after each turn; the pause
		// reads it at every wrap.
		this.downloadProgressRotationDelayMilisec = downloadProgressRotationDelayMilisec;
	}

	/**
	 * Change the speed of the rotating line of the progress bar
	 * 
	 * @param downloadProgressRotationSpeedMilsec
	 */
	public void setDownloadProgressRotationSpeedMilsec(
			int downloadProgressRotationSpeedMilsec) {
		// Divided by 10 for the tick period in ms; read only when the timer is scheduled, so a
		// change affects the next start.
		this.downloadProgressRotationSpeedMilsec = downloadProgressRotationSpeedMilsec;
	}

	/**
	 * Set the color of the ring progress bar when it finishes
	 * 
	 * @param finishedDownloadColor
	 */
	public void setFinishedDownloadColor(int finishedDownloadColor) {
		// Used for the arc only when the state becomes successful; until set it is 0, which is a
		// fully transparent color.
		this.finishedDownloadColor = finishedDownloadColor;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer thread so it no longer posts redraws for a detached view.
		stopAnimation();
	}
}
