/*
 * Renders SMPTE timed-text cues as overlay text views inside this layout, each view filling the
 * layout and placed over the video by its padding. setData builds one SubtitleView per cue, styles
 * its text from each block's attributes merged with the user's SubtitleSettings, and sets the edge
 * paint; updateRegionAreas then sizes and places every view from region percentages of the video
 * display area, which setVideoDisplayArea can change later. Layout state is shared across calls:
 * updateTextHeight leaves mWindowSideWidth for the following updateRegionAttributes, and one pass
 * fills mWindowView and mWindowRectList. A Timer-driven task re-styles flashing text on the UI
 * thread, and clearText stops that timer and removes all views.
 */
package dorsafen.nmp.sdk.caption;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleColor;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleEdge;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleEdgeAttribute;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleFontStyle;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleOpacity;
import dorsafen.nmp.sdk.subtitle.settings.SubtitleSettings;

/**
 * Each cue gets its own child view, so several regions can be on screen at once; the cue array and
 * view array are index-aligned and are both null when nothing is shown.
 */
public class SMPTETextRenderer extends RelativeLayout implements ICaptionRenderer {
	private static final String TAG = "SMPTETextRenderer";
	
	/**
	 * Holds the timed text cast from the value given to setData; a non-SMPTEParser value throws
	 * ClassCastException at that cast.
	 */
	private SMPTEParser mCaption = null;
	/**
	 * Null means no caption is loaded; clearText returns early in that case and
	 * setVideoDisplayArea skips layout.
	 */
	private SMPTECueData[] mCurDatas = null;
	private SubtitleSettings mSettings;
	
	private TextView[] mCurViews = null;
	
	private int mDisplayX = 0;
	private int mDisplayY = 0;
	private int mDisplayHeight =   0;
	private int mDisplayWidth  =   0;
	private int mPaddingLeft = 0;
	private int mPaddingRight = 0;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	protected CaptionTimer mCaptionTimer;
	/**
	 * Line spacing in pixels from the most recent updateTextHeight call, reused as the margin
	 * around expanding windows; it is only valid while updateTextHeight runs before
	 * updateRegionAttributes for the same cue.
	 */
	private int mWindowSideWidth = 0;
	/**
	 * True only while a flash tick re-styles a view, so updateTextAttributes reads the flash
	 * colour keys instead of the normal ones.
	 */
	private boolean mFlashActive = false;
	
	/**
	 * Edge constants in pixels: stroke width for uniform outlines, and blur radius and offsets for
	 * the shadow-based edges.
	 */
	private final float mOutlineWidth = 3F;
	private final float mShadowRadius = 2F;
	private final float mShadowOffsetX =4F;
	private final float mShadowOffsetY =4F;
	/**
	 * The cue with no text blocks found in the current layout pass, used as a background window
	 * that later text rectangles enlarge.
	 */
	private SubtitleView mWindowView = null;
	/**
	 * Rectangles of text cues laid out after the window cue, used to stack overlapping lines and
	 * to check the bottom safe area.
	 */
	private ArrayList <Rect> mWindowRectList = new ArrayList <Rect>();
	
	public SMPTETextRenderer(Context context) {
		super(context);
		init();
	}
	
	public SMPTETextRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SMPTETextRenderer(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The clear runnable is handed to the timer here so clean and setData can cancel it and
		// expired captions can be removed through clearText.
		mCaptionTimer = new CaptionTimer(mClearRunnable);
		mSettings = SubtitleSettings.getInstance();
	}
	
	public void pause() {
		mCaptionTimer.pause();
	}
	
	public void start() {
		mCaptionTimer.start();
	}
	
	public void clean() {
		clearText();
		mCaptionTimer.cancel();
	}

	
	/**
	 * Wraps clearText so the caption timer can call it without access to the private method.
	 */
	private Runnable mClearRunnable = new Runnable() {
        public void run() {
            clearText();
        }
    };
	
	FlashTextTimerTask flashTimerTask = null;
	Timer flashTimer = null;
	
	/**
	 * Stops flashing before anything else, because a pending flash task still holds a view and
	 * would re-style it after removal.
	 */
	private void clearText() {
		if (flashTimer != null) {
			
			flashTimer.cancel();
			flashTimer.purge();
			flashTimer = null;
			flashTimerTask = null;			
			
		}
		// With no cues loaded there are no child views, so nothing more is removed.
		if (mCurDatas == null)
			return;
		this.removeAllViews();
		mCurDatas = null;
		mCurViews = null;
	}
	
	//================================================================================
	// SET/GET
	//================================================================================	
	public void setData(NMPTimedText ttxt) {
		// Clears old views and cancels the old timer before the new caption replaces them, so no
		// stale view or timeout can touch the new cues.
		clearText();
		mCaptionTimer.cancel();
		mCaption = (SMPTEParser)ttxt;
		// A null caption leaves the renderer empty, since clearText already removed everything.
		if (ttxt == null)
			return;
		mCurDatas = mCaption.getCueDataArray();
		if (mCurDatas == null || mCurDatas.length <=0)
			return;
			
		// Views are created before any layout so updateRegionAreas can index mCurViews in step
		// with mCurDatas.
		mCurViews = new TextView[mCurDatas.length];
		int index = 0;
		for (SMPTECueData cd: mCurDatas) {
    		mCurViews[index] = new SubtitleView(getContext());
    		// MATCH_PARENT lets padding alone decide where the text sits inside the whole layout.
    		mCurViews[index].setLayoutParams(new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));   	        		
			this.addView(mCurViews[index]);
			//force updating attributes of caption (text) so that the caption look as its best when first displayed
			updateTextAttributes(mCurViews[index], cd);
			// Edge paint is set once per view here; later re-styling by flash ticks changes only
			// spans, not the paint.
			updateTextEdge(mCurViews[index]);
			index++;
		}
		// Layout runs after all text is set, because measuring needs the final text and size.
		updateRegionAreas();
		// The timer, built in init around mClearRunnable, is given the caption's full duration.
		mCaptionTimer.setDuration(mCaption.getDuration(), true);
	}
	
	public void setVideoDisplayArea(int x, int y, int w, int h) {
		mDisplayX = x;
		mDisplayY = y;
		mDisplayWidth = w;
		mDisplayHeight = h;
		// Without loaded cues there are no views to place, so only the stored area changes.
		if (mCurDatas != null) {
			updateRegionAreas();
		}
	}
	
	//================================================================================
	// Utility
	//================================================================================
	private void updateRegionAreas() {
	    // Window state is rebuilt on each pass so rectangles from an earlier display size do not
	    // affect this one.
	    mWindowRectList.clear();
	    mWindowView = null;
	    // Flash scheduling is restarted by handleFlashingText for each cue in this pass, so the
	    // old timer is stopped first.
	    if (flashTimer != null) {
	        flashTimer.cancel();
	        flashTimer = null;
	    }
		for (int i=0; i < mCurDatas.length; i++) {
			SMPTECueData cd = mCurDatas[i];
			TextView theView = mCurViews[i];	
			// Hidden until its role is known: text cues become visible below, while a window cue
			// shows only when text follows.
			theView.setVisibility(View.INVISIBLE);
			// Must precede updateRegionAttributes, which measures the view and reads
			// mWindowSideWidth set here.
			updateTextHeight(theView, cd);
			updateRegionAttributes(theView, cd);
			// A cue with no text blocks starts a new window, so rectangles collected for earlier
			// windows are discarded.
			if(cd.getTextBlocks().isEmpty()) {
			    mWindowView = (SubtitleView)theView;
			    mWindowRectList.clear();
			} else {
			    theView.setVisibility(View.VISIBLE);
			    // The window background appears only once a following cue has real text, so an
			    // empty window stays hidden.
			    if(mWindowView != null && theView.getText().length() > 0) {
			        mWindowView.setVisibility(View.VISIBLE);
			    }
			}
		}
		checkSubtitleInSafeArea();
	}
	
	private void checkSubtitleInSafeArea() {
	    // Only expanding text cues add rectangles, so other layouts skip this check.
	    if (mWindowRectList.isEmpty()) {
	        return;
	    }
	    int lastRectIndex = mWindowRectList.size()-1;
	    // The safe area is a percentage of display height taken from the first cue; for example 10
	    // on a 1080-pixel display at y 0 gives a top edge of 1080 - 108 = 972.
	    int safeAreaPercent = Integer.parseInt(mCurDatas[0].getRegionAttribute("smpteCustBottomSafeArea"));
	    int safeAreaTop = mDisplayY + mDisplayHeight - safeAreaPercent * mDisplayHeight / 100;
	    // Rectangles are stacked downward by adjustWindowRect, so the last one is the lowest and
	    // decides how far everything must move.
	    int delta = mWindowRectList.get(lastRectIndex).bottom - safeAreaTop;
	    if (delta > 0) {
	        /*
	         * The subtitle is out of display area, have to adjust its padding.
	         */
	        NMPLog.i(TAG, "The subtitle is out of display area, have to adjust: " + delta);
	        for (int k = 0; k < mCurDatas.length; k++) {
	            // Every view is lifted by the same amount so stacked lines keep their spacing;
	            // only top padding shrinks.
	            TextView theView = (TextView) mCurViews[k];
	            theView.setPadding(theView.getPaddingLeft(), theView.getPaddingTop() - delta, 
	                    theView.getPaddingRight(), theView.getPaddingBottom());
	        }
	    }
	}
	
	/**
	 * Returns an ARGB int as Android spans and paints expect, and throws IllegalArgumentException
	 * for anything it cannot read, which callers catch to fall back to region defaults.
	 */
	private int parseSMPTEColour(final String str) throws IllegalArgumentException {
		//Possible values
		//# followed by 6 or 8 Hex Digits.
		//Named colour with  opacty substituation #RRGGBB #RRGGBBAA are converted to RRGGBBAA
		// Predefineds rbg( n,n, n.).
		// Predefineds rgba( n,n, n. a)
		if (str == null)
			throw new IllegalArgumentException("Color is null");
		if (str.length()==0)
			throw new IllegalArgumentException("Color is empty");
		
		// Named colours from the settings enum take priority over any other syntax.
		if(SubtitleColor.fromName(str) != null){
			return SubtitleColor.fromName(str).getValue();
		}
		//Test for colors starting with Hash 
		if (str.charAt(0) == '#') {
			try {
				
				// Parsing as long keeps an eight-digit value with its top bit set from overflowing
				// before it is reordered.
				long colour = Long.parseLong(str.substring(1), 16);				
				// A '#' plus six digits is length 7: for "#112233" the alpha byte is forced on,
				// giving 0xFF112233.
				if (str.length() == 7) {
					// Change RRGGBB to ARGB =>FF RrGGBB.
					colour |= 0xff000000;
				} else if (str.length() != 9) {
					throw new IllegalArgumentException("Unknown color");
				} else {
					// Change RRGGBBAA to ARGB => AA RRGGBB				
					colour = ((colour & 0xff) << 24) | (colour >> 8);					
				}
				// The cast keeps the low 32 bits, which hold the full ARGB value.
				return (int) colour;				
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Unknown color");
			}			
			//Test for colors starting with RGBA
		}else if (str.startsWith("rgba")) {
			//Not yet implemented. Doubt whether it used.
			throw new IllegalArgumentException("Unsuported");
			//Test For colors Stating With RGB		
		} else if (str.startsWith("rgb")) {
			//Should be constants of Pre defined colors. Decided not to implement for the moment.
	        throw new IllegalArgumentException("Unsupported");		
		} else
			throw new IllegalArgumentException("Unknown color");
	}


	
	/**
	 * Builds one spannable string from all text blocks of a cue, giving each block's range its own
	 * colour, background and style spans, and records plain attributes per block on the
	 * SubtitleView; flash ticks call it again to swap colours.
	 */
	private void updateTextAttributes(TextView theView, SMPTECueData cd) {
		if (theView == null || cd == null)
			return;
		ArrayList<SMPTETextBlock> blockList = cd.getTextBlocks();
		SpannableStringBuilder ss = new SpannableStringBuilder();
		// Each block's span range is computed from the builder length before appending, so it has
		// to start empty.
		ss.append(""); // reset to empty
		//subtitle_view settings
		SubtitleView theTextView = (SubtitleView)theView;
		// The view's attribute list is rebuilt on every call, so a flash tick does not add
		// duplicates.
		theTextView.clearAttributes();

        /*
         * Apply edge type&color to full range
         */
        SubtitleEdge edge = mSettings.getEdge();
		for (SMPTETextBlock tb : blockList) {
			TextAttribute ta = new TextAttribute();
			// Block text may carry inline HTML markup; the span range uses the converted text
			// length, not the raw string length.
			Spanned tbs = Html.fromHtml(tb.getText());
			int start = ss.length();
			int end = start + tbs.length();
			ss.append(tbs);
			ta.text = tbs.toString();

			//Color
			int color = 0;
			String keyName = "color";
			// During a flash tick a block's flash colour is used only if it defines one; otherwise
			// the normal colour stays.
			if (mFlashActive) {
				if (tb.getAttribute("smpteFlashTextColor").length() > 0) {
					keyName = "smpteFlashTextColor";
				}
			} 
			try {
				color = parseSMPTEColour(tb.getAttribute(keyName));
			} catch (IllegalArgumentException ex) {
				NMPLog.e(TAG, "UNABLE TO SET FONT COL " + tb.getAttribute("color") + " Using Default " 
								+cd.getDefaultRegionAttribute("color"));
				// The region default must parse; if it does not, the exception leaves this method.
				color = parseSMPTEColour(cd.getDefaultRegionAttribute("color"));
			}
			/* If color is set by user, overwrite the color parsed from XML */
			int theColor = mSettings.getText().getColor();
			SubtitleOpacity opacity = mSettings.getText().getOpacity();
			if (theColor == SubtitleColor.DEFAULT.getValue()){
				if (opacity != SubtitleOpacity.OPACITY_DEFAULT){
					color &= 0x00FFFFFF;
					color |= opacity.getValue() & 0xFF000000;
				}
			}else{
				if (opacity == SubtitleOpacity.OPACITY_DEFAULT){
					color &= 0xFF000000;
					color |= theColor & 0x00FFFFFF;
				}
				else{
					color = theColor & 0x00FFFFFF;
					color |= opacity.getValue() & 0xFF000000;
				}
			}
			//If EDGE mode is "uniform", use edge color for the text, use text color for the edge
			if(edge.getAttribute() == SubtitleEdgeAttribute.EDGE_UNIFORM){
				ta.underline = false;
				ta.color = color;
				color = edge.getColor();
			}
			ForegroundColorSpan fcs = new ForegroundColorSpan(color); // this actually expects ARGB color and not RGBA		
			ss.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			//Background Color
			color = 0;
			// The background follows the same key choice, fallback and user merge as the text
			// colour, using the background settings.
			keyName = "backgroundColor";
			if (mFlashActive) {
				if (tb.getAttribute("smpteFlashTextBackgroundColor").length() > 0) {
					keyName = "smpteFlashTextBackgroundColor";
				}
			} 
			try {
				color = parseSMPTEColour(tb.getAttribute(keyName));
			} catch (IllegalArgumentException ex) {
				NMPLog.e(TAG, "UNABLE TO SET BG COL " + tb.getAttribute(keyName) + " Using Default " 
							+cd.getDefaultRegionAttribute("backgroundColor"));
				color = parseSMPTEColour(cd.getDefaultRegionAttribute("backgroundColor"));
			}
			/* If color is set by user, overwrite the color parsed from XML */
			theColor = mSettings.getBackground().getColor();
			opacity = mSettings.getBackground().getOpacity();
			if (theColor == SubtitleColor.DEFAULT.getValue()){
				if (opacity != SubtitleOpacity.OPACITY_DEFAULT){
					color &= 0x00FFFFFF;
					color |= opacity.getValue() & 0xFF000000;
				}
			}else{
				if (opacity == SubtitleOpacity.OPACITY_DEFAULT){
					color &= 0xFF000000;
					color |= theColor & 0x00FFFFFF;
				}
				else{
					color = theColor & 0x00FFFFFF;
					color |= opacity.getValue() & 0xFF000000;
				}
			}			
			BackgroundColorSpan bcs = new BackgroundColorSpan(color); // this actually expects ARGB color and not RGBA					
			ss.setSpan(bcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			//Italic
			if("italic".equalsIgnoreCase(tb.getAttribute("fontStyle"))) {
				ta.italic = true;
				ss.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
			//Bold
			if("bold".equalsIgnoreCase(tb.getAttribute("fontWeight"))) {
				ta.bold = true;
				ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }			
			//Underlined
			if("underline".equalsIgnoreCase(tb.getAttribute("textDecoration"))) {
				// Uniform mode records the underline in the attribute record rather than adding an
				// UnderlineSpan.
				if(edge.getAttribute() == SubtitleEdgeAttribute.EDGE_UNIFORM){
					ta.underline = true;
				}
				else
				{
					ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
            }
            
            theTextView.addTextAttribute(ta);
		}
		
        //TypeFace
        if(mSettings.getText().getFont() == SubtitleFontStyle.STYLE_DEFAULT){
            NMPLog.d(TAG, "fontFamily=" + cd.getRegionAttribute("fontFamily"));
            String printFont = cd.getRegionAttribute("fontFamily");
            if(printFont.length() > 0) {
                Typeface tp;
                if(SubtitleFontStyle.fromName(printFont) != null){
                    tp = Typeface.create(SubtitleFontStyle.fromName(printFont).getValue(), Typeface.NORMAL);
                }
                else {
                    NMPLog.e(TAG, "UNABLE TO SET FONT FAMILY " + cd.getRegionAttribute("fontFamily") 
                                    + " Using Default " + SubtitleFontStyle.STYLE_DEFAULT);
                    tp = Typeface.create(SubtitleFontStyle.STYLE_DEFAULT.getValue(), Typeface.NORMAL);
                }
                theView.setTypeface(tp);
            }
        }else{
            Typeface tp = Typeface.create(mSettings.getText().getFont().getValue(), Typeface.NORMAL);
            theView.setTypeface(tp);
        }
        // SPANNABLE buffer type lets the spans set above take effect when drawn.
        theView.setText(ss, TextView.BufferType.SPANNABLE);

	}
	
	/**
	 * Sets edge styling on the view's paint: uniform strokes the glyph outline in the edge colour,
	 * and the three shadow modes differ only in offset, for example drop shadow (2, 4), raised (2,
	 * 2) and depressed (-2, -2) pixels.
	 */
	private void updateTextEdge(TextView theView) {
		
		TextPaint tp = theView.getPaint();
		SubtitleEdge edge = mSettings.getEdge();
		NMPLog.d(TAG, "edge=" + edge.getAttribute());
		switch(edge.getAttribute()){
			case EDGE_UNIFORM:
				tp.setAntiAlias(true);
				//outline stroke setup
			    tp.setStyle(Paint.Style.STROKE);
			    tp.setColor(edge.getColor());
			    tp.setStrokeWidth(mOutlineWidth);
			    NMPLog.i(TAG, "edge color " + Integer.toHexString(edge.getColor()));
				break;
			case EDGE_DROP_SHADOW:
				tp.setShadowLayer(mShadowRadius, mShadowOffsetX/2, mShadowOffsetY, edge.getColor());
				break;
			case EDGE_RAISED:
				tp.setShadowLayer(mShadowRadius, mShadowOffsetX/2, mShadowOffsetY/2, edge.getColor());
				break;
			case EDGE_DEPRESSED:
				tp.setShadowLayer(mShadowRadius, -mShadowOffsetX/2, -mShadowOffsetY/2, edge.getColor());
				break;
			default:
				break;
		}

	}

	/**
	 * Sets text size and line spacing in pixels from the display height, either from lineHeight
	 * and fontSize percentages or from the cell resolution, and leaves the spacing in
	 * mWindowSideWidth for the next region layout.
	 */
	private void updateTextHeight(TextView theView, SMPTECueData cd) {
		float textSizeScaling = Float.parseFloat(cd.getDefaultRegionAttribute("smpteCustTextSizeScalingFactor"));
		float lineHeightScaling = Float.parseFloat(cd.getDefaultRegionAttribute("smpteCustLineHeightScalingFactor"));
		float textHeight = 0;
		float lineSpacing = 0;
		// For lineHeight "5%" on a 1000-pixel display the line is 50 pixels before scaling; values
		// outside 0 to 100 leave the percentage at 0 rather than taking the default.
		if("lineHeight".equals(cd.getRegionAttribute("smpteCustLineHeightCalc"))) {
			float lineHeightPercentage = 0f;
			try {
				// Splitting "5%" on '%' gives one part because trailing empty strings are dropped;
				// any other count is rejected.
				String[] ssTH = cd.getRegionAttribute("lineHeight").split("[%]");
				if(ssTH.length != 1) {
					throw new IllegalArgumentException("Illegal Attribute " + cd.getRegionAttribute("lineHeight"));
				}

				if(Float.parseFloat(ssTH[0]) <= 100 && Float.parseFloat(ssTH[0]) >= 0) {
					lineHeightPercentage = Float.parseFloat(ssTH[0]);
				}
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract lineHeight value " + cd.getRegionAttribute("lineHeight") + " error="+e.toString());
				//set default
				lineHeightPercentage = Float.parseFloat(cd.getDefaultRegionAttribute("lineHeight").split("[%]")[0]);
			}
			//Height
			float lineHeight = (float) mDisplayHeight * lineHeightPercentage / 100;			
			lineHeight *= lineHeightScaling;
			//
			if(cd.getRegionAttribute("fontSize").contains("c")) {
				try {
					String[] ssFS = cd.getRegionAttribute("fontSize").split("[c]");
					if(ssFS.length != 1) {
						throw new IllegalArgumentException("Illegal Attribute " + cd.getRegionAttribute("fontSize"));
					}		
					if(Float.parseFloat(ssFS[0]) <= 100 && Float.parseFloat(ssFS[0]) >= 0) {
						textHeight = Float.parseFloat(ssFS[0]) * lineHeight * textSizeScaling;
						if(lineHeight < textHeight) lineHeight = textHeight;
					}
					
				} catch (Exception e) {
					NMPLog.e(TAG, "Could not extract fontSize value " + cd.getRegionAttribute("fontSize") + " error="+e.toString());
					//set default
					textHeight = lineHeight * textSizeScaling;
				}
			}
			else {
				textHeight = lineHeight * textSizeScaling;
			}
			// Spacing is whatever the line height leaves above the text, so it is never negative
			// when the fontSize branch raised the line.
			lineSpacing = lineHeight - textHeight;
		}
		else {
			//"cellLineHeightcellResolution"
			int cellHeightMax = 0;
			try {
				// Cell resolution is "columns rows"; for "32 15" on a 1000-pixel display with
				// scaling 1 the text is 1000 / 15, about 66 pixels, with no extra spacing.
				String[] ssC = cd.getRegionAttribute("cellResolution").split("[ ]");
				if(ssC.length != 2) {
					throw new IllegalArgumentException("Illegal Attribute " + cd.getRegionAttribute("cellResolution"));
				}
				cellHeightMax = Integer.parseInt(ssC[1]);
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract cell resolution " + cd.getRegionAttribute("cellresolution") + "using default resolution"+ " error="+e.toString());
				cellHeightMax = Integer.parseInt(cd.getDefaultRegionAttribute("cellResolution").split("[ ]")[1]);
			}
			textHeight = (float) mDisplayHeight * textSizeScaling / cellHeightMax;	
			lineSpacing = 0;
		}
		// The user's size setting multiplies the computed height, and the result is truncated to
		// whole pixels.
		theView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textHeight*mSettings.getText().getSize()));
		theView.setLineSpacing(lineSpacing, 1);
		mWindowSideWidth = (int)lineSpacing;
	}
	
	/**
	 * Accepts only values from 0 to 100 inclusive; callers catch the exception and use the region
	 * defaults.
	 */
	private float  getAttributeValue(final String str, final String key) throws IllegalArgumentException {		
		float value = Float.parseFloat(str);
		if(value <= 100 && value >= 0) {
			return value;
		} else {
			throw new IllegalArgumentException("Illegal Attribute " + key);
		}
		
	}

	/**
	 * Places one cue's view by turning region origin and extent percentages into pixels, measuring
	 * the text, applying vertical alignment, clamping to the safe area and display top, then
	 * setting padding so the text lands in that box; it also sets gravity, window colour and flash
	 * scheduling.
	 */
	private void updateRegionAttributes(TextView theView, SMPTECueData cd) {
		if (theView == null || cd == null)
			return;
		float originXPercentage = 0f;
		float originYPercentage = 0f;
		float extentWPercentage = 0f;
		float extentHPercentage = 0f;
		int originXPixel = 0;
		int originYPixel = 0;
		int extentWPixel = 0;
		int extentHPixel = 0;
		
		//Calculate Origin Values
		if ("auto".equalsIgnoreCase(cd.getRegionAttribute("origin"))) {
			originXPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustOriginXDefault"));
			originYPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustOriginYDefault"));
		} else {
			try {
        		// "10%80%" splits into two parts, 10 and 80; on a 1920 by 1080 display at (0, 0)
        		// that gives an origin of (192, 864).
        		String ssO[]= cd.getRegionAttribute("origin").split("[%]");	
        		if(ssO.length != 2) {
        			throw  new IllegalArgumentException ("Illegal Attribute " + cd.getRegionAttribute("origin"));
        		}        		
        		originXPercentage = getAttributeValue(ssO[0], cd.getRegionAttribute("origin"));
        		originYPercentage = getAttributeValue(ssO[1], cd.getRegionAttribute("origin"));		
        	} catch(Exception e) {
        		NMPLog.e(TAG, "Could not extract origin values " + cd.getRegionAttribute("origin") + " error="+e.toString());
        		//set default
        		originXPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustOriginXDefault"));
    			originYPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustOriginYDefault"));
        	}								
		}				
		//Calculate Extent Values
		if ("auto".equalsIgnoreCase(cd.getRegionAttribute("extent"))) {
			extentWPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
			extentHPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));		
		} else {
			try {
        		String ssE[]= cd.getRegionAttribute("extent").split("[%]");	
        		if(ssE.length != 2) {
        			throw  new IllegalArgumentException ("Illegal Attribute " + cd.getRegionAttribute("extent"));
        		}        		
        		extentWPercentage = getAttributeValue(ssE[0], cd.getRegionAttribute("extent"));
        		extentHPercentage = getAttributeValue(ssE[1], cd.getRegionAttribute("extent"));
        	} catch(Exception e) {
        		NMPLog.e(TAG, "Could not extract extent values " + cd.getRegionAttribute("extent") + " error="+e.toString());
        		//set default
        		extentWPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
        		extentHPercentage = Integer.parseInt(cd.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));
        	}								
		}
		
		// A zero or negative display size leaves the pixel values at 0, so the view is placed at
		// the top left.
		if(mDisplayWidth > 0) {
    		originXPixel = (int) (originXPercentage * mDisplayWidth / 100) + mDisplayX;
    		extentWPixel = (int) (extentWPercentage * mDisplayWidth / 100);
		}

		if(mDisplayHeight > 0) {
    		originYPixel = (int) (originYPercentage * mDisplayHeight / 100) + mDisplayY;
    		extentHPixel = (int) (extentHPercentage * mDisplayHeight / 100);
		}
		
		boolean widthExpansionFlag = "true".equals(cd.getRegionAttribute("smpteCustAllowRegionWidthExpansion"));
		// An expanding region with no width stretches to the display's right edge, keeping one
		// side width of margin on each side.
		if(widthExpansionFlag && extentWPixel == 0) {//No region width attribute
			extentWPixel = mDisplayWidth  + mDisplayX - originXPixel - 2 * mWindowSideWidth;
		}
		/*
		 * Set Text Width
		 */			
		NMPLog.d(TAG, "smpteCustAllowRegionWidthExpansion=" + cd.getRegionAttribute("smpteCustAllowRegionWidthExpansion"));
		// Width is capped at the region width so long text wraps, and height is left open to learn
		// how tall the wrapped text is.
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(extentWPixel, MeasureSpec.AT_MOST);
		theView.setPadding(0, 0, 0, 0); //Clean up all padding before real size measure, otherwise, 
										//will take padding into measure
		theView.measure(widthMeasureSpec, heightMeasureSpec);		
		//Set Vertical Alignment		
		int gravityV = Gravity.BOTTOM; // default vertical attachment
		String vertAlignStr = cd.getRegionAttribute("smpteCustVerticalAlign");
		if (vertAlignStr != null) {
			if("top".equalsIgnoreCase(vertAlignStr))
				gravityV = Gravity.TOP;
		}
		int requiredTextHeight = theView.getMeasuredHeight();
		NMPLog.d(TAG, "requiredTextHeight="+ requiredTextHeight + " regionHeight="+ extentHPixel);
		/*
		 * Bottom edge of the safe area
		 */
		int int_bottom = mDisplayY + mDisplayHeight - Integer.parseInt(cd.getRegionAttribute("smpteCustBottomSafeArea")) * mDisplayHeight / 100;
		if(gravityV == Gravity.BOTTOM) {
		    /*
		     * Region keeps its own height, adjust y to match bottom gravity.
		     */			
		    if ((originYPercentage + extentHPercentage) < 100f) {
			if (extentHPixel > requiredTextHeight) {
			    originYPixel += extentHPixel - requiredTextHeight;			
			}
		    } else {// region reaches the bottom, attach text to the safe area
			originYPixel = int_bottom - requiredTextHeight;
		    }
		    NMPLog.d(TAG, "adjusting text height, old height="+extentHPixel+ ", new height="+ requiredTextHeight);
		    // Under bottom alignment the box shrinks to the text, so the clamps below use the real
		    // text height.
		    extentHPixel = requiredTextHeight;
		} else {// top alignment
			if(requiredTextHeight > extentHPixel) { // adjust region height to match the required text height
			    // An expanding region adds one side width above and below the text so the window
			    // frame surrounds it.
			    if (widthExpansionFlag)
				extentHPixel = requiredTextHeight + 2 * mWindowSideWidth;
			    else
				extentHPixel = requiredTextHeight;
				NMPLog.d(TAG, "adjusting text height, old height="+requiredTextHeight+ ", new height="+ extentHPixel);
			}
		}
		// Adjust to make sure it is not cut off at the bottom of the display		
		if (originYPixel + extentHPixel > int_bottom) {
			originYPixel = int_bottom - extentHPixel;
			NMPLog.d(TAG, "adjusting vertical text position to be within video area y_pos="+originYPixel+ " height="+ extentHPixel);
		}
		// Adjust to make sure it is not cut off at the top of the display		
		if (originYPixel < mDisplayY) {
			NMPLog.d(TAG, "adjusting vertical text position to below mDisplayY, y_pos="+originYPixel);
			originYPixel = mDisplayY;
		}

		/*
		 * Set Horizontal Alignment
		 */
		int requiredTextWidth = theView.getMeasuredWidth();				
		NMPLog.d(TAG, "requiredTextWidth="+ requiredTextWidth + " regionWidth="+ extentWPixel);
		//For showing subtitles of any width in a mobile device
		if(widthExpansionFlag) { //widthExpansionFlag for region attribute
            // The rectangle sits one side width inside the region origin and covers the measured
            // text, with a side width of margin at the bottom.
            Rect winRect = new Rect(
                    originXPixel + mWindowSideWidth, originYPixel + mWindowSideWidth,
                    originXPixel + mWindowSideWidth + requiredTextWidth,
                    originYPixel + mWindowSideWidth + requiredTextHeight + mWindowSideWidth);
            if("cc708".equals(cd.getRegionAttribute("encoding"))) {
                // A cc708 window cue only sets its frame size, while its text cues are stacked and
                // added to the list that later grows that frame.
                if(cd.getTextBlocks().isEmpty()) {
                    ((SubtitleView)(theView)).setWindowSide(mWindowSideWidth);
                    ((SubtitleView)(theView)).setWindowSize(extentWPixel, extentHPixel - 2 * mWindowSideWidth);
                } else {
                    adjustWindowRect(winRect);
                    mWindowRectList.add(winRect);
                }
            } else {
                if(theView.getText().length() != 0) {
                    // Non-cc708 text is added to the stacking list only when the user enlarged the
                    // text above its normal size.
                    if(mSettings.getText().getSize() > 1.0 ) {
                        adjustWindowRect(winRect);
                        mWindowRectList.add(winRect);
                    }
                    ((SubtitleView)(theView)).setWindowSide(mWindowSideWidth);
                    ((SubtitleView)(theView)).setWindowSize(requiredTextWidth, requiredTextHeight);
                }                
            }
			// Expanding layouts set only left, top and right padding; bottom keeps the value from
			// the previous cue.
			mPaddingRight = mDisplayX + mWindowSideWidth;
			mPaddingLeft = winRect.left;
			mPaddingTop = winRect.top;
		}
		else {
			mPaddingLeft = originXPixel;
			// As the view fills the layout, this leaves the region's right edge at originX +
			// extentW when the layout width equals 2 × mDisplayX + mDisplayWidth; bottom padding
			// follows the same rule vertically.
			mPaddingRight = 2 * mDisplayX + mDisplayWidth - (originXPixel + extentWPixel);
			mPaddingTop = originYPixel;
			mPaddingBottom = 2 * mDisplayY + mDisplayHeight - (originYPixel + extentHPixel);
		}
		// Final padding replaces the zero padding used for measuring.
		theView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		handleGravity(theView, cd, gravityV);
        handleBackgroundColor(theView, cd);
        handleFlashingText(theView, cd);
	}
	
	private void handleGravity(final TextView view, SMPTECueData cd, int verticalGravity) {
        //Horizontal Alignment
		int theGravity = verticalGravity;
		String txtAlign = cd.getRegionAttribute("textAlign");
        if (txtAlign == null)
            txtAlign = cd.getDefaultRegionAttribute("textAlign");
        if ("start".equalsIgnoreCase(txtAlign))
            theGravity |= Gravity.START;
        else if ("left".equalsIgnoreCase(txtAlign))
            theGravity |= Gravity.LEFT;
        else if ("center".equalsIgnoreCase(txtAlign))
            theGravity |= Gravity.CENTER_HORIZONTAL;
        else if ("end".equalsIgnoreCase(txtAlign))
            theGravity |= Gravity.END;
        else if ("right".equalsIgnoreCase(txtAlign))
            theGravity |= Gravity.RIGHT;
        view.setGravity(theGravity);
	}
	private void handleBackgroundColor(final TextView view, SMPTECueData cd) {
		// Starts transparent and takes the region's background colour only when the region asks
		// for it; the user's window colour and opacity then merge like text colours.
		int color = SubtitleColor.TRANSPARENT.getValue();		
        int theColor = mSettings.getWindow().getColor();
        SubtitleOpacity opacity = mSettings.getWindow().getOpacity();
        if ("true".equals(cd.getRegionAttribute("smpteCustApplyRegionBgColor"))) { // background color set at region level
            try {
                color = parseSMPTEColour(cd.getRegionAttribute("backgroundColor"));
            } catch(IllegalArgumentException e){
                NMPLog.e(TAG, "UNABLE TO SET REGION BG COL " + 
                cd.getRegionAttribute("backgroundColor")+
                " Using Default " +
                cd.getDefaultRegionAttribute("backgroundColor"));
                color = parseSMPTEColour(cd.getDefaultRegionAttribute("backgroundColor"));                
            }
        }
        if (theColor == SubtitleColor.DEFAULT.getValue()){
            if (opacity != SubtitleOpacity.OPACITY_DEFAULT){
                color &= 0x00FFFFFF;
                color |= opacity.getValue() & 0xFF000000;
            }
        }else{
            if (opacity == SubtitleOpacity.OPACITY_DEFAULT){
                color &= 0xFF000000;
                color |= theColor & 0x00FFFFFF;
            }else{
                color = theColor & 0x00FFFFFF;
                color |= opacity.getValue() & 0xFF000000;
            }
        }
        ((SubtitleView)(view)).setWindowColor(color);
	}
	
	/**
	 * Starts a timer that periodically toggles the flash colours of the text.
	 * @param view
	 * @param cd
	 */
	private void handleFlashingText(final TextView view, SMPTECueData cd){
        // Values look like "2s"; the text before 's' is whole seconds, so "2s" becomes 2000
        // milliseconds.
        String flashBegin = cd.getRegionAttribute("smpteFlashRegionBegin");
        String flashDuration = cd.getRegionAttribute("smpteFlashRegionDuration");
        
        if (flashBegin.length() <= 0 || flashDuration.length() <= 0){
            return;
        }
        try{
            int begin = Integer.parseInt(flashBegin.split("[s]")[0]) * 1000;
            int duration = Integer.parseInt(flashDuration.split("[s]")[0]) * 1000;
            // Zero or negative values turn flashing off for this region.
            if (begin <= 0 || duration <= 0){
                return;
            }
            flashTimerTask = new FlashTextTimerTask(view, cd);
            // One shared timer runs every region's flash task, and clearText cancels it along with
            // all its tasks.
            if (flashTimer == null)
                flashTimer = new Timer();
            // The first tick comes after the begin delay, then one comes every duration,
            // alternating flash and normal colours.
            flashTimer.schedule(flashTimerTask, begin, duration);
        }
        catch (Exception e){
            NMPLog.e(TAG, "Could not extract smpteFlashRegionBegin " 
                   + cd.getRegionAttribute("smpteFlashRegionBegin") + "or smpteFlashRegionDuration" 
                       + cd.getRegionAttribute("smpteFlashRegionDuration") + " error="+e.toString());
        }
	}
	
	/**
	 * Flips between flash and normal colours on each tick; Timer runs it off the UI thread, so the
	 * view is updated through the Activity, which the context must be.
	 */
	private class FlashTextTimerTask extends TimerTask{
	
        private SMPTECueData curData;
        private TextView view;
        private boolean flashOn = false;
	    
	    FlashTextTimerTask(TextView view, SMPTECueData cd){
	        curData = cd;
	        this.view = view;
	    }
	    @Override
	    public void run() {
            ((Activity)(getContext())).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    //Send texts to revert color for flash text
                    flashOn = !flashOn;
                    // The flag is set only for the re-style call and cleared right after, so
                    // ordinary layout never reads the flash keys.
                    mFlashActive = flashOn;
                    if (view != null && curData != null){
                        updateTextAttributes(view, curData);
                    }
                    mFlashActive = false;
                }
                
            });
	    }
	}
	
	/**
	 * Moves a new text rectangle below any earlier one it overlaps, so stacked lines do not cover
	 * each other, then grows the window cue's frame to enclose it.
	 */
	private void adjustWindowRect(Rect curRect){
	    if(mWindowRectList == null && curRect == null) {
	        return;
	    }
	    // Rectangles are checked in insertion order, so a rectangle moved down can still hit later
	    // entries and is moved again.
	    for (Rect r: mWindowRectList) {
	        if(Rect.intersects(r, curRect)) {
	            NMPLog.w(TAG, "intersects  change winRect.top " + curRect.top + ", to " + r.bottom);
                curRect.offsetTo(curRect.left, r.bottom);
	        }
	    }
	    if(mWindowView == null) {
	        return;
	    }
	    int w_left = mWindowView.getPaddingLeft();
	    int w_top =  mWindowView.getPaddingTop();
	    // The window's right edge is its left padding plus its width; anything beyond that widens
	    // the frame.
	    int deltaWidth = curRect.right - (w_left +  + mWindowView.mWindowWidth);
	    if(deltaWidth > 0) {
	        NMPLog.w(TAG, "expand width " + deltaWidth);
            mWindowView.mWindowWidth += deltaWidth;
	    }
	    // A rectangle above the window's top raises the frame by reducing its top padding before
	    // the height check uses the new top.
	    if(curRect.top < w_top) {
	        w_top = curRect.top;
	        mWindowView.setPadding(w_left, w_top,
                    mWindowView.getPaddingRight(), mWindowView.getPaddingBottom());

	    }

	    // The frame's bottom is its top plus side margin plus height; a rectangle reaching lower
	    // increases the height by the difference.
	    int deltaHeight = curRect.bottom - (w_top +  + mWindowView.mWindowSide + mWindowView.mWindowHeight);
	    if(deltaHeight > 0) {
            NMPLog.w(TAG, "expand height " + deltaHeight);
            mWindowView.mWindowHeight += deltaHeight;
        }
	    
	}
}
