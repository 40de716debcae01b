package dorsafen.nmp.sdk.watermarking;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.nexguard.quickmark.ErrorID;
import com.nexguard.quickmark.ErrorListener;
import com.nexguard.quickmark.MessageListener;
import com.nexguard.quickmark.QuickMarkView;

import java.util.ArrayList;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPVideoView;

/**
 * Watermarking functionalities
 * <p>
 * Overlays a QuickMark watermark view on a bound player and starts or stops
 * the watermark following the player's playback state.
 * </p>
 */
public class Watermark {
    public static final String TAG = "Watermark";
    /**
     * The player's child at this index is taken as the video surface. bind needs it to exist,
     * because getChildAt returns null when it is absent.
     */
    private static final int VIDEOVIEW_SURFACE_CHILD_INDEX = 0;
    
    private ArrayList<WatermarkErrorListener> mErrorListenerList = new ArrayList<>();
    private ArrayList<WatermarkMessageListener> mMessageListenerList = new ArrayList<>();
    private NMPVideoView mNMPVideoView = null;
    private QuickMarkView mQuickMarkView = null;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Starts in mode 1, matching bind, which sizes the overlay to the surface.
     */
    private int mScalingMode = 1;
    
    private MediaPlayer.OnVideoSizeChangedListener mSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Events arriving while no player is bound are ignored, because setQuickMarkViewLayout
            // reads the bound player.
            if (mNMPVideoView != null) {
                mVideoWidth = width;
                mVideoHeight = height;
                setQuickMarkViewLayout();
                NMPLog.i(TAG, "QuickMarkView layout changed to surface layout");
            }
        }
    };

    private NMPVideoView.OnScalingModeChangedListener mScalingModeListener =
            new NMPVideoView.OnScalingModeChangedListener() {
                @Override
                public void onScalingModeChanged(int mode) {
                    // Mode changes that arrive while the overlay is not VISIBLE are not recorded.
                    // Later size changes lay the overlay out with the last recorded mode.
                    if (mNMPVideoView != null && mQuickMarkView.getVisibility() == View.VISIBLE){
                        mScalingMode = mode;
                        setQuickMarkViewLayout();
                    }
                }
            };

    private NMPVideoView.OnPlaybackListener playbackListener = new NMPVideoView.OnPlaybackListener() {
        @Override
        public boolean onPlayback(int what, int extra) {
            NMPLog.d(TAG, "onInfo: what: " + what + ", extra: " + extra);

            // Only the event logged as playing starts the watermark. Aborted and paused stop it,
            // and seeking leaves it as it is.
            switch (what) {
                case 100:
                    mQuickMarkView.startWatermark();
                    NMPLog.d(TAG, "playback playing.");
                    break;

                case 103:
                    mQuickMarkView.stopWatermark();
                    NMPLog.d(TAG, "playback aborted.");
                    break;

                case 101:
                    mQuickMarkView.stopWatermark();
                    NMPLog.d(TAG, "playback paused.");
                    break;

                case 102:
                    NMPLog.d(TAG, "playback seeking.");
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onQuickMarkError(QuickMarkView view, ErrorID id, String message) {
            NMPLog.w(TAG, "watermark error thrown: " + message);

            // fromValue returns null for an id it does not know, so listeners can receive a null
            // error id.
            if (!mErrorListenerList.isEmpty()) {
                for (WatermarkErrorListener errorListener : mErrorListenerList) {
                    errorListener.onError(WatermarkErrorId.fromValue(id.getValue()), message);
                }
            }
        }
    };

    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onQuickMarkMessage(QuickMarkView view, String message) {
            if (!mMessageListenerList.isEmpty()) {
                for (WatermarkMessageListener messageListener : mMessageListenerList) {
                    messageListener.onMessage(message);
                }
            }
        }
    };

    /**
     * One QuickMarkView is created per instance and reused for every bind and unbind.
     */
    public Watermark(Context context) {
        mQuickMarkView = new QuickMarkView(context);
        NMPLog.i(TAG, "quickmark version on creation: " + mQuickMarkView.getVersion());
        NMPLog.i(TAG, "quickmark core version on creation: " + mQuickMarkView.getCoreVersion());
    }

    /**
     * Sets the tenant token used by the watermark service to identify a tenant account.
     *
     * @param strToken The tenant token
     */
    public void setToken(String strToken) {
        mQuickMarkView.setToken(strToken);
    }
    
    /**
     * Sets the url of the watermark server.
     *
     * @param strURL The url of the QuickMark watermark server.
     */
    public void setUrl(String strURL) {
        mQuickMarkView.setURL(strURL);
    }
    
    /**
     * Sets tenant name for custom watermark style configuration of particular tenant.
     *
     * @param tenant The tenant name string associated with the custom style.
     */
    public void setTenant(String tenant) {
        mQuickMarkView.setTenant(tenant);
    }

    /**
     * Sets API key for custom watermark style configuration of particular application.
     *
     * @param apiKey The api key string associated with the application allocating custom style.
     */
    public void setApiKey(String apiKey) {
        mQuickMarkView.setApiKey(apiKey);
    }

    /**
     * Returns quickmark version number.
     */
    public String quickmarkVersion() {
        return mQuickMarkView.getVersion();
    }

    /**
     * Returns quickmark core version number.
     */
    public String quickmarkCoreVersion() {
        return mQuickMarkView.getCoreVersion();
    }
    
    /**
     * Binds watermark to a player instance.
     *
     * @param player The bound player instance.
     */
    public void bind(NMPVideoView player) {
        // The first bind wires the listeners and adds the overlay. Binding the same player again
        // does nothing, and a different player is refused until unbind is called.
        if (player != null) {
            if (mNMPVideoView == null) {
                player.addEventListener(5, playbackListener);
                player.addOnVideoSizeChangedListener(mSizeListener);
                player.addEventListener(6, mScalingModeListener);
                mQuickMarkView.addOnErrorListener(errorListener);
                mQuickMarkView.addOnMessageListener(messageListener);
                // Layout params are copied before addView, so the overlay's first layout already
                // matches the surface.
                mQuickMarkView.setLayoutParams(player.getChildAt(VIDEOVIEW_SURFACE_CHILD_INDEX).getLayoutParams());
                mQuickMarkView.setFocusable(false);
                player.addView(mQuickMarkView);
                // The watermark starts right away, before any playing event arrives.
                mQuickMarkView.startWatermark();
                // Assigned last, so size and scaling callbacks fired during setup are ignored.
                mNMPVideoView = player;
                NMPLog.i(TAG, "Player bind successful, QuickMarkView bound to player");
            } else if (player == mNMPVideoView) {
                NMPLog.i(TAG, "Player bind successful, player already bound");
            } else {
                NMPLog.i(TAG, "Player bind failure, already bound to a different player");
            }

        } else {
            NMPLog.e(TAG,"unable to bind player.");
        }
    }

    /**
     * Unbind watermark from a given player instance.
     * This function needs to be called by application or watermark will be still 
     * present on the player view.
     *
     * @param player The player instance to unbind from watermark.
     */
    public void unbind(NMPVideoView player) {
        // Only the currently bound player clears the binding and detaches the overlay and
        // listeners; any other player is ignored.
        if (player != null && player == mNMPVideoView) {
            mQuickMarkView.stopWatermark();
            player.removeView(mQuickMarkView);
            // Cleared before the listeners are removed, so a size event arriving late finds no
            // player and does nothing.
            mNMPVideoView = null;
            player.removeOnVideoSizeChangedListener(mSizeListener);
            player.removeEventListener(5, playbackListener);
            player.removeEventListener(6, mScalingModeListener);
            mQuickMarkView.removeOnErrorListener(errorListener);
            mQuickMarkView.removeOnMessageListener(messageListener);
            NMPLog.i(TAG, "QuickMarkView removed from player");
        }
    }

    // Scaling mode 1 follows the video surface, mode 2 fills the whole player view
    private void setQuickMarkViewLayout() {
        // Requires a bound player, because it reads layout params from mNMPVideoView. Modes other
        // than 1 and 2 leave the layout unchanged.
        if (mScalingMode == 1) {
            mQuickMarkView.setLayoutParams(mNMPVideoView.getChildAt(VIDEOVIEW_SURFACE_CHILD_INDEX)
                .getLayoutParams());
        } else if (mScalingMode == 2) {
            mQuickMarkView.setLayoutParams(mNMPVideoView.getLayoutParams());
        }
    }
    
    /**
     * Adds a WatermarkErrorListener to Watermark. This listener will be notified
     * if an error occurs within the watermark service.
     *
     * @param listener The listener to add to Watermark.
     */
    public void addErrorListener(WatermarkErrorListener listener) {
        // Duplicates are detected with equals, so each listener is notified at most once per
        // error.
        if (!mErrorListenerList.contains(listener)) {
            mErrorListenerList.add(listener);
        } else {
            NMPLog.i(TAG, "Attempted to add previously registered "
                    + "listener to Watermark.");
        }
    }

    /**
     * Removes a WatermarkErrorListener from Watermark. Once removed, the listener will no longer be
     * notified of watermark service errors.
     *
     * @param listener The listener to remove from Watermark
     */
    public void removeErrorListener(WatermarkErrorListener listener) {
        if (mErrorListenerList.contains(listener)) {
            mErrorListenerList.remove(listener);
        } else {
            NMPLog.i(TAG, "Attempted to remove non-existant "
                    + "listener from Watermark.");
        }
    }

    /**
     * Adds a WatermarkMessageListener to Watermark. This listener will be notified
     * if a message is received from the watermark service.
     *
     * @param listener The listener to add to Watermark.
     */
    public void addMessageListener(WatermarkMessageListener listener) {
        // Duplicates are detected with equals, so each listener is notified at most once per
        // message.
        if (!mMessageListenerList.contains(listener)) {
            mMessageListenerList.add(listener);
        } else {
            NMPLog.i(TAG, "Attempted to add previously "
                    + "registered listener to Watermark.");
        }
    }

    /**
     * Removes a WatermarkMessageListener from Watermark. Once removed, the listener will no
     * longer be notified of watermark service messages.
     *
     * @param listener The listener to remove from Watermark.
     */
    public void removeMessageListener(WatermarkMessageListener listener) {
        if (mMessageListenerList.contains(listener)) {
            mMessageListenerList.remove(listener);
        } else {
            NMPLog.i(TAG, "Attempted to remove non-existant "
                    + "listener from Watermark.");
        }
    }

    /**
     * Returns the bound player.
     */
    public NMPVideoView boundPlayer() {
        // Null when never bound or after unbind.
        return mNMPVideoView;
    }
}
