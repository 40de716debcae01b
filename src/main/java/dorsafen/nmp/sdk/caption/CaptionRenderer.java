/*
 * Keeps at most one caption view inside a parent ViewGroup and routes timed-text captions to it.
 * The first renderCaption call creates an image renderer for types 1, 2 and 9 or a text renderer
 * for types 3, 5–8 and 10, adds it to the parent filling it, and sizes it. Later calls reuse that
 * renderer whatever their type until reset removes it. Video size and scaling mode are stored here
 * and turned into a display rectangle by setVideoDisplayArea, which is pushed to the renderer only
 * while one exists.
 */
package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

public class CaptionRenderer 
{
	private static final String TAG = "CaptionRenderer";

	private Context mContext;
	
	private int mVideoWidth;
	private int mVideoHeight;	
	
	/**
	 * Mode 1 fits the caption area to the video aspect ratio, mode 2 stretches it over the whole
	 * parent, and any other value leaves the renderer's area untouched.
	 */
	private int mScalingMode = 1;
	
	protected ViewGroup mParent = null;
	
	/**
	 * The renderer is both the ICaptionRenderer and the View added to mParent, which reset relies
	 * on when it casts it back to View.
	 */
	protected ICaptionRenderer mCaptionRenderer = null;

	public CaptionRenderer(Context context, ViewGroup parent) 
	{
		mContext = context;
		mParent = parent;
	}
	
	public void pause()
	{		
		if(mCaptionRenderer != null)
		{
			mCaptionRenderer.pause();
		}
	}
	
	public void start()
	{
		if(mCaptionRenderer != null)
		{
			mCaptionRenderer.start();
		}
	}
	
	public void clean()
	{
		if(mCaptionRenderer != null)
		{
			mCaptionRenderer.clean();
		}
	}
	
	public void reset() 
	{
		// Reset the current caption renderer
		if(mCaptionRenderer != null)
		{
			mCaptionRenderer.clean();
			// Removing the view as well as nulling the field lets the next renderCaption build a
			// renderer that matches the new caption's type.
			mParent.removeView((View)mCaptionRenderer);
	        mCaptionRenderer = null;			
		}
	}
	
	public void renderCaption(NMPTimedText textInformation) 
	{
		if (textInformation == null) 
		{
			NMPLog.w(TAG, "invalid NMPTimedText");
			return;
		}
		
		int type = textInformation.getType();

		// Create the correct caption renderer if no caption renderer exists
		// only create the one for the caption type.
		if (mCaptionRenderer == null) 
		{
			activateCaption(type);
			// Pushes the stored video size and mode to the new renderer before any data reaches
			// it.
			updateVideoDisplayArea();
		}
		
		// Hand the caption to the renderer for the supported types only.
		switch(type)
		{
			// Plain text captions
			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
			{
				NMPLog.d(TAG, "textInfo " + textInformation.getXML());
				
        		// Types in neither group are ignored; if the first caption has such a type no
        		// renderer is created and nothing is drawn.
        		SMPTEParser smpteTimedText = new SMPTEParser(textInformation);
        		mCaptionRenderer.setData(smpteTimedText);
        		break;
			}
		
			// Image captions
			case 1:
        	case 2:
        	case 9:
        	{
        		SMPTEParser smpteTimedText = new SMPTEParser(textInformation);           		 
        		mCaptionRenderer.setData(smpteTimedText);
        		break;
        	}

		}
	}	
	
	/**
	 * Does nothing if a renderer already exists or the type is in neither group; unlike
	 * renderCaption, calling it directly does not size the new view.
	 */
	public void activateCaption(int type) 
	{
		NMPLog.d(TAG, "type: " +type);
		
		switch(type)
		{
			case 1:
        	case 2:
        	case 9:
            {
        		if (mCaptionRenderer == null) 
        		{
        			SMPTEImageRenderer smpteRenderer = new SMPTEImageRenderer(mContext);
        			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        			smpteRenderer.setLayoutParams(layoutParams);
        			mParent.addView(smpteRenderer);
        			mCaptionRenderer = smpteRenderer;	 
        			NMPLog.i(TAG, "SMPTETextRenderer instance is created to render image subtitle"
                        	+ " with width = " + smpteRenderer.getWidth() + ", height = " + smpteRenderer.getHeight());
        		}
        		break;
            }
			
        	case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
        	{
        		if (mCaptionRenderer == null) 
        		{
        			SMPTETextRenderer smpteRenderer = new SMPTETextRenderer(mContext);
        			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        			smpteRenderer.setLayoutParams(layoutParams);
        			mParent.addView(smpteRenderer);
        			mCaptionRenderer = smpteRenderer;
                	NMPLog.i(TAG, "SMPTETextRenderer instance is created to render text subtitle"
                        	+ " with width = " + smpteRenderer.getWidth() + ", height = " + smpteRenderer.getHeight());
        		}
        		break;
        	}			
		}
		NMPLog.d(TAG, "Leave");
	}
	
	/**
	 * The size is stored even without a renderer and is applied when renderCaption creates one.
	 */
	public void updateVideoDisplayArea(int width, int height)
	{
		mVideoWidth = width;
		mVideoHeight = height;
		updateVideoDisplayArea();
	}
	
	public void updateVideoDisplayArea()
	{
		// If there is no renderer then bail
		if (mCaptionRenderer != null)
		{
			setVideoDisplayArea();
		}
	}
	
	public void setVideoScalingMode(int scalingMode)
	{
		// Setting the current mode again changes nothing and skips the recomputation.
		if (scalingMode != mScalingMode)
		{
			mScalingMode = scalingMode;
		
			// Recompute the display area if a renderer exists
			updateVideoDisplayArea();
		}
	}
	
	private void setVideoDisplayArea()
	{
		int x = 0, y = 0, width = 0, height = 0;
		
		// The parent's current size is the drawing surface; before the parent is laid out it is 0.
		int surfaceWidth = mParent.getWidth();
		int surfaceHeight = mParent.getHeight();
		
		NMPLog.d(TAG, "surfaceWidth = " + surfaceWidth);
		NMPLog.d(TAG, "mVideoWidth = " + mVideoWidth);
		NMPLog.d(TAG, "surfaceHeight = " + surfaceHeight);
		NMPLog.d(TAG, "mVideoHeight = " + mVideoHeight);
		
		// Calculate the new rect for the caption renderer.
		// Mode 1 fits the video aspect ratio, mode 2 fills the whole surface.
		if (1 == mScalingMode)
		{
			float ratio1 = 0, ratio2 = 0;
			
			// If either video dimension is 0, width and height stay 0, so x and y land at the
			// surface centre.
			if(mVideoWidth != 0 && mVideoHeight != 0)
			{
				ratio1 = (float)surfaceHeight/mVideoHeight;
				ratio2 = (float)surfaceWidth/mVideoWidth;
				
				NMPLog.d(TAG, " height ratio1=" + ratio1 + " width ratio2=" + ratio2);
				
				// The smaller ratio wins so the area fits both ways: a 1920x1200 surface with
				// 1280x720 video gives ratio1 1.667 and ratio2 1.5, so 1.5 yields a 1920x1080
				// area.
				if(ratio1 < ratio2)
				{
					width = (int)(mVideoWidth * ratio1);
					height = (int)(mVideoHeight * ratio1);
				}
				else
				{
					width = (int)(mVideoWidth * ratio2);
					height = (int)(mVideoHeight * ratio2);
				}	
			}
			// Leftover space is split evenly; in the example above x = 0 and y = (1200 - 1080) / 2
			// = 60.
			x = (surfaceWidth - width)/2;
			y = (surfaceHeight - height)/2;
			
			NMPLog.d(TAG, " displayX=" + x + " displayY=" + y);
			mCaptionRenderer.setVideoDisplayArea(x, y, width, height);
		}
		else if(2 == mScalingMode)
		{
			// Check if there is actually something there
			if (mCaptionRenderer != null)
			{
				// Mode 2 passes x = y = 0 and the full surface size, ignoring the video aspect
				// ratio.
				mCaptionRenderer.setVideoDisplayArea(x, y, surfaceWidth, surfaceHeight);
			}
		}
	}
}
