package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The view of one caption cue. Behind the text it paints the caption window: mWindowWidth by
 * mWindowHeight from the top-left padding corner, grown by mWindowSide on every side, in the window
 * colour. When the paint is in stroke mode (uniform edge), the text is drawn twice: the outline
 * from the spans, then the glyphs filled with each block's TextAttribute colour.
 */
public class SubtitleView extends TextView
{
	int mWindowWidth = 0;
	int mWindowHeight = 0;
	int mWindowSide = 0;
	private int mWindowColor = 0;
	private final ArrayList<TextAttribute> mAttributes = new ArrayList<TextAttribute>();
	private final Paint mWindowPaint = new Paint();

	public SubtitleView(Context context)
	{
		super(context);
	}

	public SubtitleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void clearAttributes()
	{
		mAttributes.clear();
	}

	public void addTextAttribute(TextAttribute attribute)
	{
		mAttributes.add(attribute);
	}

	public void setWindowSide(int side)
	{
		mWindowSide = side;
		invalidate();
	}

	public void setWindowSize(int width, int height)
	{
		mWindowWidth = width;
		mWindowHeight = height;
		invalidate();
	}

	public void setWindowColor(int color)
	{
		mWindowColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		drawWindow(canvas);
		super.onDraw(canvas);
		if (getPaint().getStyle() == Paint.Style.STROKE && !mAttributes.isEmpty())
		{
			drawFilledText(canvas);
		}
	}

	private void drawWindow(Canvas canvas)
	{
		if ((mWindowColor >>> 24) == 0)
		{
			return;
		}
		Layout layout = getLayout();
		int width = mWindowWidth;
		int height = mWindowHeight;
		// Without a window size, the window covers the laid-out text.
		if (width <= 0 && layout != null)
		{
			for (int i = 0; i < layout.getLineCount(); i++)
			{
				width = Math.max(width, (int) Math.ceil(layout.getLineWidth(i)));
			}
		}
		if (height <= 0 && layout != null)
		{
			height = layout.getHeight();
		}
		if (width <= 0 || height <= 0)
		{
			return;
		}
		int left = getPaddingLeft() - mWindowSide;
		int top = getPaddingTop() - mWindowSide;
		mWindowPaint.setColor(mWindowColor);
		canvas.drawRect(left, top, getPaddingLeft() + width + mWindowSide,
				getPaddingTop() + height + mWindowSide, mWindowPaint);
	}

	private void drawFilledText(Canvas canvas)
	{
		Layout layout = getLayout();
		if (layout == null)
		{
			return;
		}
		// The blocks' texts together are the view's text, so their offsets match the outline's.
		SpannableStringBuilder fill = new SpannableStringBuilder();
		for (TextAttribute ta : mAttributes)
		{
			int start = fill.length();
			fill.append(ta.text);
			int end = fill.length();
			if (end == start)
			{
				continue;
			}
			fill.setSpan(new ForegroundColorSpan(ta.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (ta.underline)
			{
				fill.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (ta.italic)
			{
				fill.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (ta.bold)
			{
				fill.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		TextPaint fillPaint = new TextPaint(getPaint());
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.clearShadowLayer();
		StaticLayout fillLayout = new StaticLayout(fill, fillPaint, layout.getWidth(),
				layout.getAlignment(), getLineSpacingMultiplier(), getLineSpacingExtra(),
				getIncludeFontPadding());
		canvas.save();
		canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
		fillLayout.draw(canvas);
		canvas.restore();
	}
}
