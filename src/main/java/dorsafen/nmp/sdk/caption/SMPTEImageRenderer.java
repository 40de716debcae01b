/*
 * Shows image subtitles as ImageViews stacked in this layout, one per cue, and removes them when
 * the caption's duration runs out. setData clears the previous images, decodes each cue's Base64
 * "image" attribute into a bitmap, and places each view purely through padding derived from the
 * cue's percentage origin and extent inside the display rectangle. setVideoDisplayArea stores that
 * rectangle and re-pads the existing views. A CaptionTimer set up by every constructor runs the
 * clearing and is paused, resumed and cancelled through the ICaptionRenderer calls.
 */
package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

public class SMPTEImageRenderer extends RelativeLayout implements ICaptionRenderer
{
	private static final String TAG = "SMPTEImageRenderer";
	private SMPTEParser mCaption = null;
	/**
	 * Parallel arrays: mCurViews[i] shows mCurDatas[i], which the re-padding loop in
	 * setVideoDisplayArea depends on.
	 */
	private SMPTECueData[] mCurDatas = null;
	private ImageView[] mCurViews = null;
	protected CaptionTimer mCaptionTimer = null;
	
	/**
	 * Display rectangle in parent pixels from the last setVideoDisplayArea; until that call,
	 * padding is computed against a zero-size area.
	 */
	int mDisplayX = 0;
	int mDisplayY = 0;
	int mDisplayHeight = 0;
	int mDisplayWidth = 0;
	
	public SMPTEImageRenderer(Context context) 
	{
    	super(context);
        init();
    }

    public SMPTEImageRenderer(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
        init();
    }

    public SMPTEImageRenderer(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
        init();
    }
    
	private void init() 
	{
		// Each constructor calls this, so the timer exists before any pause, start or clean call.
		mCaptionTimer = new CaptionTimer(mClearRunnable);
	}

	// This will be called when the current subtitle duration is over.
	private Runnable mClearRunnable = new Runnable() 
	{
        public void run() {
        	clearImage();
        }
    };
    
    // Pause the caption timer
	public void pause()
	{
		mCaptionTimer.pause();
	}
	
	// Restart the caption timer
	public void start()
	{
		mCaptionTimer.start();
	}
	
	// Stop the timer and clear the buffer. Get ready to set the new data
	public void clean()
	{
		clearImage();
		mCaptionTimer.cancel();
	}
	
	private void clearImage()
	{
		// The guard checks mCurDatas only, so an empty cue array still resets both fields.
		if (mCurDatas == null) return;
		
		this.removeAllViews();
		mCurDatas = null;
		mCurViews = null;
	}

	public void setData(NMPTimedText text)
	{
		// Clear previous setting.
		clearImage();
		mCaptionTimer.cancel();

		// Set new data.
		mCaption = (SMPTEParser)text; 
		// The cast requires text to be an SMPTEParser; a null argument leaves the renderer empty
		// with the timer cancelled.
		if (mCaption != null)
		{
			mCurDatas = mCaption.getCueDataArray();
			if (mCurDatas != null && mCurDatas.length > 0)
			{
				mCurViews = new ImageView[mCurDatas.length];
				for (int i = 0; i < mCurDatas.length; i ++)
				{
					SMPTECueData curData = (SMPTECueData)mCurDatas[i];
					ImageView curView = new ImageView(getContext());
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		        	curView.setLayoutParams(layoutParams);
					mCurViews[i] = curView;
					// Views are added in cue order, so later cues are drawn above earlier ones.
					Bitmap bitmap = getBitmap(curData.getRegionAttribute("image"));
					curView.setImageBitmap(bitmap);					
					this.addView(curView);
					updateSubtitlePadding(curView, curData);					
				}

				// The timer is armed only when at least one cue exists; when it fires,
				// mClearRunnable removes all images.
				mCaptionTimer.setDuration(mCaption.getDuration(), true);
			}
		}	 
	}

	@Override
	public void setVideoDisplayArea(int x, int y, int width, int height)
	{
		mDisplayX = x;
		mDisplayY = y;
		mDisplayWidth = width;
		mDisplayHeight = height;
		
		if ((mCurDatas != null) && (mCurDatas.length > 0))
		{
			for (int i = 0; i < mCurDatas.length; i ++)
			{
				SMPTECueData curData = (SMPTECueData)mCurDatas[i];
				updateSubtitlePadding(mCurViews[i], curData);
			}
		}
	}
	
	protected Bitmap getBitmap(String imageBase64String) 
    {
    	byte[] imageArray = null;
    	Bitmap bitmap = null;
    	
    	// Flag 0 is Base64.DEFAULT; if the bytes are not a decodable image, decodeByteArray
    	// returns null and the view shows nothing.
    	imageArray = Base64.decode(imageBase64String,0);
    	bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
    	
        return bitmap;
    }

	private void updateSubtitlePadding(ImageView curView, SMPTECueData cueData) 
	{
		if (curView == null || cueData == null)
		{
			return;
		}

		// Defaults for missing or "auto" values are origin 0%, 75% and height 10%; width starts at
		// 0 but an "auto" extent sets it to 100.
		float left = 0;
		float top = 75;
		float width = 0;
		float height = 10;

		if (!cueData.getRegionAttribute("origin").equalsIgnoreCase("auto")) 
		{
			try {
				// Splitting "10%80%" on % gives ["10", "80"] because trailing empty strings are
				// dropped. A percentage above 100 becomes 0, any other piece count puts the origin
				// at 0, 0, and a parse failure resets only left.
				String[] size = cueData.getRegionAttribute("origin").split("[%]");
				if (size.length == 2) 
				{
					left = Float.parseFloat(size[0]) <= 100.0f ? Float.parseFloat(size[0]) : 0;
					top = Float.parseFloat(size[1]) <= 100.0f ? Float.parseFloat(size[1]) : 0;
				}
				else
				{
					left = 0;
					top = 0;
				}
			} catch (Exception ex) 
			{
				NMPLog.e(TAG,"Could not extract origin values from " + cueData.getRegionAttribute("origin"));
				left = 0;
			}
		}
		
		NMPLog.i(TAG, "origin string=" + cueData.getRegionAttribute("origin") + " left=" + left + " top=" + top);

		if (!cueData.getRegionAttribute("extent").equalsIgnoreCase("auto")) 
		{
			try 
			{
				// Extent is parsed the same way, but a wrong piece count zeroes only height and a
				// parse failure sets width to 100.
				String[] size = cueData.getRegionAttribute("extent").split("[%]");
				if (size.length == 2) {
					width = Float.parseFloat(size[0]) <= 100.0f ? Float.parseFloat(size[0]) : 0;
					height = Float.parseFloat(size[1]) <= 100.0f ? Float.parseFloat(size[1]) : 0;
				}
				else
				{
					height = 0;
				}
	
			} 
			catch (Exception ex) 
			{
				NMPLog.e(TAG, "Could not extract extent values from " + cueData.getRegionAttribute("extent"));
				width = 100;
			}
		}
		else
		{
			width = 100;
		}

		NMPLog.i(TAG, "extent string=" + cueData.getRegionAttribute("extent")
				+ " width=" + width + " height=" + height);

		curView.setPadding(0, 0, 0, 0);

		int displayWidth = mDisplayWidth;
		int displayHeight = mDisplayHeight;

		// With x 0, y 60, 1920x1080, origin 10%80% and extent 80%10%: top 60 + 10.8*80 = 924, left
		// 192, right 1920 - (1536 + 192) = 192, bottom 120 + 1080 - (108 + 924) = 168. Right and
		// bottom add the offset twice because centring puts the same gap on the far side, so 924 +
		// 108 + 168 fills the 1200-pixel parent.
		float pTop = mDisplayY + displayHeight / 100.f * top;
		float pLeft = mDisplayX + displayWidth / 100.f * left;
		float pRight = mDisplayX * 2 + displayWidth - (displayWidth / 100.f * width + pLeft);
		float pBottom = mDisplayY * 2 + displayHeight - (displayHeight / 100.f * height + pTop);

		NMPLog.d(TAG, "set Caption Padding : L:" + pLeft + " T:" + pTop + " R:" + pRight + " B:" + pBottom);
		curView.setPadding((int) pLeft, (int) pTop, (int) pRight, (int) pBottom);
	}
}
