package il.net.sysazo.sharedvod.ui.costum_views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.ChannelHelper;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.VolumeStateManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.sysazo.sharedvod.ui.adapters.PlayerChannelsProgramsAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.LinearSeekbarView;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarChangeListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarFinalValueListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnThumbnailPreviewStart;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DSVOrientation;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.nmp.sdk.NMPVideoView;

/**
 * Implements the pager's item-change callback, which is where channel zapping happens, and the
 * adapter's scroll-up callback, which collapses the pager.
 */
public class SharedLinearPlayer extends FrameLayout implements DiscreteScrollView.OnItemChangedListener, PlayerChannelsProgramsAdapter.OnChannelProgramsScrolledUpListener {

    /**
     * Side of a pager swipe: RIGHT_SWIPE is a move to a higher adapter position, LEFT_SWIPE to a
     * lower one, and the data manager prefetches neighbours on that side.
     */
    public enum Direction {
        RIGHT_SWIPE,
        LEFT_SWIPE
    }
    private static final String TAG = "SharedVodPlayer";
    /**
     * Seek-bar units moved per skip tap; three quick taps add up to one 30-unit jump with a single
     * seek.
     */
    public static final int THRESHOLD_SKIP = 10;
    //Views
    private NMPVideoView nmpVideoView;

    private FrameLayout containerFrameLayout;

    /**
     * Stream address handed to the video view by preparePlayer; setPlayingData replaces it for
     * each new channel.
     */
    private String mVideoURI;
    private String universeId;


    private ImageView backButtonNewLinear;
    private ImageView fullScreenButton;
    private ImageView volumeButton;
    /**
     * Handler of the one-second small-player progress loop; startBookmarkProgressHandler clears
     * the old handler's posts before it makes a new one.
     */
    private Handler bookmarkProggressHandler;
    private Handler pageChangeHandler;
    /**
     * One-shot timer that re-reads the seekable range after a delay when it was first seen empty;
     * cancelBufferTimer stops it on zap and on teardown.
     */
    private Timer bufferTimer;
    /**
     * Small progress-bar value captured when playback starts in small mode; the progress loop
     * compares against it to detect a bar that has not moved.
     */
    private int lastProgress;
    private TextView liveLableTv;
    private ImageView startOver;

    private FrameLayout smallPlayerMediaBar;
    private LinearLayout fullPlayerMediaBar;
    private ImageView playPauseButton;
    private ImageView skipForwardNewLinear;
    private ImageView skipBackwardNewLinear;
    private TextView bottomBarStartTimeTv;
    private TextView bottomBarEndTimeTv;
    private ProgressBar linearProgressBar;
    private LinearSeekbarView linearSeekBar;


    private LinearLayout orContainerProgramRating;
    private ImageView previewImageView;
    private TextView currentProgramTitleTextView;
    private TextView currentProgramStartTimeTextView;
    private TextView currentProgramGenereTextView;
    private TextView currentProgramRatingTextView;
    private TextView nextProgramTitleTextView;
    private TextView nextProgramStartTimeTextView;
    private TextView channelNameTextView;
    private ImageView minimizeFullScreenButton;


    private ImageView topInfoBarRecyclerContainerUpArrow;
    private ImageView topInfoBarRecyclerDownArrow;
    private LinearLayout topBarRecyclerContainer;
    private LinearLayout topBarCollapsedViewContainer;


    /**
     * Horizontal channel pager; its item-change callbacks reach onCurrentItemChanged, which
     * switches channel.
     */
    private DiscreteScrollView channelsRecyclerView;
    private ImageView channelLogoImageView;
    private PlayerChannelsProgramsAdapter playerChannelsProgramsAdapter;
    /**
     * Batches program requests for channels near the current one; created in
     * setUpChannelsProgramsPager and also registered with the playing manager.
     */
    private ChannelProgramsPagerDataManager pagerDataManager;
    private LinearLayout topInfoBar;
    //FIELDS
    private int currentChannelPosition = 0;
    /**
     * Counts pager callbacks while zapping is suppressed; the first such callback re-enables
     * zapping and resets it.
     */
    private int doZapCounter = 0;
    /**
     * Whether the full-screen bars are visible; the toggle methods flip it and the auto-hide
     * runnable acts only while it is true.
     */
    private boolean isInfoBarsShowing = true;
    private boolean fullScreenPressed = false;
    private boolean isAdded = false;
    /**
     * True while the small progress bar's animation runs; the progress loop leaves the bar alone
     * during that time and counts unchanged ticks until this turns false.
     */
    private boolean firstCallAnimationProgressBar = true;
    /**
     * When false, the next pager item change is ignored instead of switching channel;
     * scrollPagerToChannelPosition clears it so a programmatic scroll does not zap.
     */
    public boolean doZapChannel = true;

    private String contentType;
    /**
     * Host activity; used for resources, animations, window flags, Glide loads and starting the
     * full-screen activity. Teardown sets it to null, and several methods check for that.
     */
    private Activity activity;

    //Animations
    private Animation fadeIn;
    private Animation fadeOut;

    private Animation bottomUp;
    private Animation upBottom;

    private Animation topBarTopToBottom;
    private Animation topBarBottomToTop;
    private Animation channelsRecyclerBottomToTop;

    /**
     * Created only by setUpVolumeStateManager; null until then and again after teardown.
     */
    private VolumeStateManager volumeStateManager;
    /**
     * Touch-down point on the top bar, compared with the touch-up point to detect a downward
     * swipe.
     */
    private float initialX=0;
    private float initialY=0;
    /**
     * Touch-down point inside the channel pager, used to detect an upward swipe that collapses it.
     */
    float oldY = 0;
    float oldX = 0;

    //channels manager
    private ChannelsListInteractor channelsListInteractor;
    /**
     * Image shown over the video until playback starts; set by the constructor and loaded at the
     * end of setUpUiElements.
     */
    private String previewImageUrl;
    /**
     * Progress-loop ticks during which the small bar stayed at lastProgress; at the fifth the bar
     * is written directly. startPlaying resets it to 0 in small mode.
     */
    private int counterTimeOfProgressDoesNotChanged = 0;
    /**
     * Last thumb position published by the seek-bar loop, readable through
     * getCurrentSeekPositionThumbValue.
     */
    private int thumbValue = 0;



    /**
     * Order matters. The playing-manager listener is registered first, then the layout is inflated
     * into this view. Views are bound next, which also loads animations and styles the seek bar,
     * and only then are listeners attached, because setUpUiElements dereferences the bound views.
     * The volume manager is not created here; setUpVolumeStateManager does that.
     */
    public SharedLinearPlayer(Activity activity,String mVideoURI,String previewImageUrl,ChannelsListInteractor channelsListInteractor ) {
        super(activity);
        this.activity = activity;
        this.mVideoURI=mVideoURI;
        this.previewImageUrl = previewImageUrl;
        this.channelsListInteractor = channelsListInteractor;
        setPlayingManagerListener();
        // The layout id comes from SharedVodLayoutManager using key 6, and this FrameLayout is
        // passed as root, so the inflated views become its children.
        View parent = LayoutInflater.from(this.activity).inflate(SharedVodLayoutManager.getLayoutForClass(6), this);
        findViewsByID(parent);
        setUpUiElements();
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    /**
     * Rebinds the activity and reloads the animations, which are loaded against the activity; view
     * lookups and listeners are not redone.
     */
    public void setContext(Activity activity){
        this.activity = activity;
        loadAnimations();
    }

    /**
     * Inflates nothing and binds no views, so an instance built from XML this way keeps its view
     * fields null; only the Activity constructor inflates and binds.
     */
    public SharedLinearPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SharedLinearPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * Binds one of two id sets. The older layout uses the top info bar with current and next
     * program labels, logo, and collapse and expand arrows; the other uses a single info bar with
     * back and skip buttons. Fields of the layout not in use stay null, which is why later code
     * tests isTricomAndNotNewLinearDesign() before touching them. Views with shared ids, the seek
     * bar among them, are bound after the branch, and setUpLinearSeekBar runs last because it
     * needs linearSeekBar.
     */
    private void findViewsByID(View parent) {

        // Animations are loaded first; they need only the activity, and the toggle methods test
        // them for null before use.
        loadAnimations();

        if(isTricomAndNotNewLinearDesign()) {

            orContainerProgramRating = parent.findViewById(R.id.or_container);
            currentProgramStartTimeTextView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_start_time_text_view);
            currentProgramGenereTextView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_genere_text_view);
            currentProgramRatingTextView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_rating_text_view);
            currentProgramTitleTextView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_current_program_title_text_view);
            nextProgramStartTimeTextView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_next_program_start_time_text_view);
            nextProgramTitleTextView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_next_program_title_text_view);
            topBarCollapsedViewContainer = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_collapsed_view_container);
            channelNameTextView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_channel_name_text_view);
            topBarRecyclerContainer = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container);
            channelsRecyclerView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_view);
            channelLogoImageView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_channel_logo);
            bottomBarStartTimeTv = parent.findViewById(R.id.video_fragment_dorsafen_full_start_time_text_view);
            fullPlayerMediaBar = parent.findViewById(R.id.video_fragment_dorsafen_full_media_controller_bar);
            bottomBarEndTimeTv = parent.findViewById(R.id.video_fragment_dorsafen_full_end_time_text_view);
            minimizeFullScreenButton = parent.findViewById(R.id.video_fragment_dorsafen_minimize_btn);
            playPauseButton = parent.findViewById(R.id.video_fragment_dorsafen_play_pause_btn);
            volumeButton = parent.findViewById(R.id.video_fragment_dorsafen_volume_btn);
            topInfoBarRecyclerDownArrow = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_expende_down_arrow);
            topInfoBarRecyclerContainerUpArrow = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container_up_arrow);
            topInfoBarRecyclerContainerUpArrow.bringToFront();//in oreder the uparrow will be above top bar
            topInfoBarRecyclerDownArrow.bringToFront(); //in order the arrow will be abow thr info barr
            makeButtonLargeHitZone(topInfoBarRecyclerDownArrow);
            makeButtonLargeHitZone(topInfoBarRecyclerContainerUpArrow);


        }else {

            fullPlayerMediaBar = parent.findViewById(R.id.info_bar);
            channelNameTextView = parent.findViewById(R.id.shared_linear_player_channel_name);
            currentProgramNewLinear = parent.findViewById(R.id.shared_linear_player_current_program_name);
            topBarInfoNewLinear = parent.findViewById(R.id.top_bar_info_shared_linear_new_design);
            topInfoBarRecyclerDownArrow = parent.findViewById(R.id.shared_linear_player_arrow_down);
            backButtonNewLinear = parent.findViewById(R.id.shared_linear_player_back_button);
            playPauseButton = parent.findViewById(R.id.shared_linear_player_pause_play_btn);
            skipForwardNewLinear = parent.findViewById(R.id.shared_linear_player_skip_fwd_btn);
            skipBackwardNewLinear = parent.findViewById(R.id.shared_linear_player_skip_back_btn);
            volumeButton = parent.findViewById(R.id.shared_linear_player_toggle_sound_btn);
            bottomBarStartTimeTv = parent.findViewById(R.id.shared_linear_player_current_time);
            bottomBarEndTimeTv = parent.findViewById(R.id.shared_linear_player_total_time);
            topBarRecyclerContainer = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container);
            channelsRecyclerView = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_view);
            topInfoBarRecyclerContainerUpArrow = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_container_up_arrow);

            // In this layout only the back button gets the wider hit area; the skip buttons keep
            // their drawn size.
            makeButtonLargeHitZone(backButtonNewLinear);

        }

        linearSeekBar = parent.findViewById(R.id.video_fragment_dorsafen_full_bookmarks_progressbar);
        startOver = parent.findViewById(R.id.video_fragment_dorsafen_start_over_btn);


        fullScreenButton = parent.findViewById(R.id.video_fragment_dorsafen_screen_size_btn);

        liveLableTv = parent.findViewById(R.id.video_fragment_dorsafen_live_lable_tv);

        nmpVideoView = parent.findViewById(R.id.video_fragment_dorsafen_nmpVideoView);



        smallPlayerMediaBar = parent.findViewById(R.id.video_fragment_dorsafen_small_media_controller_bar);

        previewImageView = parent.findViewById(R.id.video_fragment_dorsafen_preview_image_view);


        linearProgressBar = parent.findViewById(R.id.video_fragment_dorsafen_bookmarks_progressbar);

        topInfoBar = parent.findViewById(R.id.video_fragment_dorsafen_top_info_bar_container);


        setUpLinearSeekBar();

    }

    /**
     * Passes a margin of 15 on every side to Utils.increaseTouchHitArea, in whatever units that
     * helper applies; its argument order is top, right, bottom, left.
     */
    private void makeButtonLargeHitZone(ImageView imageView) {
        int left = 15;
        int top = 15;
        int right = 15;
        int bottom = 15;
        Utils.increaseTouchHitArea(imageView, top, right, bottom, left);
    }

    /**
     * Sets the seek bar's range to 0..duration, seeds its handle and buffer edges, starts the
     * one-second update loop and places the thumb. Live-only channels (rbDisabled) get a bar
     * locked to the bookmark: handle, start and end all equal the bookmark position. Other
     * channels take the buffer edges from the video view's seekable range, or 0 and 0 while that
     * range is unknown.
     */
    private void prepareLinearSeekBar(int duration,int position,int buffer) {

        linearSeekBar.setMaxValue(duration);
        linearSeekBar.setMinValue(0f);

        //seekbar is in disable rolling buffer mode
        if (channelsListInteractor.getCurrentChannel().getChannelEditorial().getPlatformID().rbDisabled()) {
            // The callback passed here shows the live-only toast; the seek bar decides when to
            // call it.
            linearSeekBar.setDisableRollingBufferMode(true, () -> {
                presentRollingBufferDisabledModeErrorMessage();
            });
            // Bookmark position of the current channel, read through the playing manager's
            // interactor, is used as handle, start and end alike.
            int bookmarkPosition = ContentHelperUtils.getChannelBookmarkPosition(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
            linearSeekBar.initHandlerParams(bookmarkPosition, bookmarkPosition);
            linearSeekBar.setUpSeekBarHandler(duration, bookmarkPosition, bookmarkPosition, bookmarkPosition);

        }else {
            linearSeekBar.setDisableRollingBufferMode(false,null);
            int position1 = ContentHelperUtils.getChannelBookmarkPosition(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
            int bookmarkPosition = ContentHelperUtils.getChannelBookmarkPosition(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
            linearSeekBar.initHandlerParams(bookmarkPosition, position1);
            long bufferStart = 0;
            long bufferEnd = 0;
            // The range is read as [start, end]; index 1 is the live end that every seek in this
            // class measures back from.
            if (nmpVideoView.getSeekableRangeInfo() != null) {
                bufferStart = nmpVideoView.getSeekableRangeInfo()[0];
                bufferEnd = nmpVideoView.getSeekableRangeInfo()[1];
            }
            linearSeekBar.setUpSeekBarHandler(duration, bookmarkPosition, bufferStart, bufferEnd);
        }
        // The loop's first tick is one second away, so the thumb position set on the next line is
        // in place before the loop first moves it.
        linearSeekBarHandler();
        linearSeekBar.setThumbPosition(position);
    }

    /**
     * Handler and runnable of the seek-bar update loop; resetLinearSeekBar and a zap remove its
     * posts.
     */
    private Handler seekBarHandler;
    private Runnable runnableSeekBar;


    /**
     * Creates a fresh Handler on the calling thread's looper and a runnable that passes itself to
     * updatePositionForLinear, so that method can post the same runnable again. The first tick
     * runs one second after the call.
     */
    private void linearSeekBarHandler() {
        seekBarHandler = new Handler();

        runnableSeekBar = new Runnable() {
            @Override
            public void run() {
                updatePositionForLinear(this);
            }
        };
        seekBarHandler.postDelayed(runnableSeekBar,1000);
    }


    /**
     * One tick of the seek-bar loop. It reads the seekable range length, takes the channel
     * bookmark as the live position and moves the buffer end to it. While playing and not dragged,
     * the thumb trails the live position by the stored interval; while paused, the interval grows
     * instead so the thumb stays put as live moves on. Live-only channels get a zero buffer; other
     * channels get the range length in seek-bar units and their skip buttons enabled only when one
     * 10-unit step fits. The tick then decides whether to post itself again.
     */
    private void updatePositionForLinear(Runnable r) {
        if (nmpVideoView != null) {

            // Length of the seekable range in the video view's units; stays 0 when the range is
            // missing or has fewer than two values.
            long seekableRangeInfo = 0;
            if (nmpVideoView.getSeekableRangeInfo() != null && nmpVideoView.getSeekableRangeInfo().length >= 2) {
                long bufferStart = nmpVideoView.getSeekableRangeInfo()[0];
                long bufferEnd = nmpVideoView.getSeekableRangeInfo()[1];
                seekableRangeInfo = bufferEnd - bufferStart;
            }

            if (channelsListInteractor.getCurrentChannel().getChannelEditorial().getPlatformID().rbDisabled()) {
                // Live-only channels have no rolling buffer, so the buffer size is forced to 0 and
                // the bar tracks the bookmark alone.
                linearSeekBar.buffer = 0;
                linearSeekBar.position = ContentHelperUtils.getChannelBookmarkPosition(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
                if (!linearSeekBar.isPositionEqualToDuration()){
                    linearSeekBar.setBufferStartVal(linearSeekBar.getBufferStartVal());
                    linearSeekBar.setBufferStart(linearSeekBar.getBufferStartVal());
                }

                // setBufferEnd receives the end value from the previous tick before
                // setBufferEndVal takes the new live position.
                linearSeekBar.setBufferEnd(linearSeekBar.getBufferEndVal());
                linearSeekBar.setBufferEndVal(linearSeekBar.position);
                if (!linearSeekBar.isDragging() && (nmpVideoView.isPlaying())) {
                    // Playing case, for example: live position 5000 with interval 30 puts the
                    // thumb at 4970, which is converted to the bar's normalized scale and
                    // published as the current thumb value.
                    linearSeekBar.setUpdatedThumbPosition(linearSeekBar.position - linearSeekBar.getThumbInterval());
                    linearSeekBar.setThumbPosition(linearSeekBar.screenToNormalized(linearSeekBar.getUpdatedThumbPosition()));
                    AppController.getPlayingManager().getSharedLinearPlayer().setCurrentSeekPositionThumbValue(linearSeekBar.getUpdatedThumbPosition());
                } else if(!nmpVideoView.isPlaying()) {
                    // Paused case, for example: the thumb stays at 4970 while the end moves from
                    // 5000 to 5010, so the interval becomes 40 and the thumb keeps that 40-unit
                    // gap once playing resumes.
                    linearSeekBar.setThumbInterval((int) (linearSeekBar.getBufferEndVal() - linearSeekBar.getUpdatedThumbPosition()));
                }
                linearSeekBar.invalidate();

                if (!isTricomAndNotNewLinearDesign()) {
                    if (!channelsListInteractor.getCurrentChannel().getChannelEditorial().getPlatformID().rbDisabled()) {
                        skipBackwardNewLinear.setEnabled(false);
                        skipBackwardNewLinear.setAlpha(0.2f);
                        skipForwardNewLinear.setEnabled(false);
                        skipForwardNewLinear.setAlpha(0.2f);
                    }
                }
            } else {
                // Range units divided by 1000 give seek-bar units; a range span of 1,800,000
                // becomes a buffer of 1800, and Math.abs keeps it non-negative.
                linearSeekBar.buffer = (int) Math.abs(seekableRangeInfo / 1000);
                linearSeekBar.position = ContentHelperUtils.getChannelBookmarkPosition(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
                if (!linearSeekBar.isPositionEqualToDuration()){
                    linearSeekBar.setBufferStartVal(linearSeekBar.getBufferStartVal());
                    linearSeekBar.setBufferStart(linearSeekBar.getBufferStartVal());
                }

                linearSeekBar.setBufferEnd(linearSeekBar.getBufferEndVal());
                linearSeekBar.setBufferEndVal(linearSeekBar.position);
                if (!linearSeekBar.isDragging() && (nmpVideoView.isPlaying())) {
                    linearSeekBar.setUpdatedThumbPosition(linearSeekBar.position - linearSeekBar.getThumbInterval());
                    linearSeekBar.setThumbPosition(linearSeekBar.screenToNormalized(linearSeekBar.getUpdatedThumbPosition()));
                    AppController.getPlayingManager().getSharedLinearPlayer().setCurrentSeekPositionThumbValue(linearSeekBar.getUpdatedThumbPosition());
                } else if(!nmpVideoView.isPlaying()) {
                    linearSeekBar.setThumbInterval((int) (linearSeekBar.getBufferEndVal() - linearSeekBar.getUpdatedThumbPosition()));
                }
                linearSeekBar.invalidate();
                if (!isTricomAndNotNewLinearDesign()) {
                    // Each skip button is enabled only when one 10-unit step from the thumb stays
                    // within the buffer start and end; a disabled button is dimmed to 20% alpha.
                    if (canSkipBackward(1)) {
                        skipBackwardNewLinear.setEnabled(true);
                        skipBackwardNewLinear.setAlpha(1f);
                    } else {
                        skipBackwardNewLinear.setEnabled(false);
                        skipBackwardNewLinear.setAlpha(0.2f);
                    }

                    if (canSkipForward(1)) {
                        skipForwardNewLinear.setEnabled(true);
                        skipForwardNewLinear.setAlpha(1.0f);
                    } else {
                        skipForwardNewLinear.setEnabled(false);
                        skipForwardNewLinear.setAlpha(0.2f);
                    }
                }

            }


            // Rescheduling rule. Behind live (buffer state), the loop continues while the thumb is
            // short of duration and sets the position-equals-duration flag once the live position
            // reaches duration; when the thumb itself reaches duration the flag is cleared and the
            // loop stops. At live, the loop continues only while the bookmark position is below
            // duration. A stopped loop starts again only through prepareLinearSeekBar.
            if (AppController.getPlayingManager().getSharedLinearPlayer().isBufferState()) {
                if (linearSeekBar.getUpdatedThumbPosition() < linearSeekBar.duration) {
                    if (linearSeekBar.position >= linearSeekBar.duration && !linearSeekBar.isPositionEqualToDuration()){
                        linearSeekBar.setPositionEqualToDuration(true);
                    }
                    seekBarHandler.postDelayed(r, 1000);
                }else {
                    linearSeekBar.setPositionEqualToDuration(false);
                }
            } else {
                if (linearSeekBar.position < linearSeekBar.duration) {
                    seekBarHandler.postDelayed(runnableSeekBar, 1000);
                }
            }
        }
    }

    /**
     * Taps collected in the current 300 ms burst; the timer task reads it as the skip size and
     * then resets it to 0.
     */
    private int countingSkip = 0;
    /**
     * Recreated on every tap because a cancelled java.util.Timer cannot schedule again; cancelling
     * also drops the previous tap's pending task, so only the last scheduled task runs.
     */
    Timer timerForCountingSkipsPress = new Timer();

    /**
     * Batches skip taps. Each tap tilts the button by the given rotation, pauses auto-hide,
     * cancels the pending task and schedules a new one 300 ms out with the tap count raised. When
     * the taps stop, the task skips countingSkip times 10 units in the direction given by the sign
     * of rotation and resets the count. Then, on the main thread, it untilts the button and
     * restarts auto-hide. For example, three taps each within 300 ms of the last give one 30-unit
     * seek.
     */
    private void skipHandler(View view,int rotation) {

        view.animate().rotation(rotation).start();
        stopHideInfoBarsHandler();

        timerForCountingSkipsPress.cancel();
        timerForCountingSkipsPress = new Timer();
        // Runs on the Timer's background thread, so the seek is issued from there and only the
        // view work below is posted to the main looper.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                if (needToSkipBackward(rotation)) {
                    skipBackward(countingSkip);
                } else {
                    skipForward(countingSkip);
                }
                countingSkip = 0;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {


                        view.animate().rotation(0).start();
                        startInfoBarsHideHandler();

                    }
                });
            }
        };
        // Incremented before scheduling, so the scheduled task counts this tap.
        countingSkip++;
        timerForCountingSkipsPress.schedule(doAsynchronousTask, 300);
    }

    /**
     * Same 300 ms tap batching as skipHandler, but with no button to animate and no info-bar
     * timers; used for skips requested through the playing-manager listener. Only the sign of
     * rotation matters here.
     */
    private void skipHandlerPipMode(int rotation) {

        timerForCountingSkipsPress.cancel();
        timerForCountingSkipsPress = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                if (needToSkipBackward(rotation)) {
                    skipBackward(countingSkip);
                } else {
                    skipForward(countingSkip);
                }
                countingSkip = 0;
            }
        };
        countingSkip++;
        timerForCountingSkipsPress.schedule(doAsynchronousTask, 300);
    }
    /**
     * True when moving the thumb forward by numberOfTimes times 10 lands at or before the buffer
     * end. Example: thumb 4970 and end 5000: two taps reach 4990 and are allowed, four reach 5010
     * and are not.
     */
    private boolean canSkipForward(int numberOfTimes){
        int thumbPosition = linearSeekBar.getUpdatedThumbPosition()+(numberOfTimes*THRESHOLD_SKIP);
        if (thumbPosition <= linearSeekBar.getBufferEndVal())
            return true;
        return false;
    }
    /**
     * True when moving the thumb back by numberOfTimes times 10 stays at or after the buffer
     * start, truncated to int. Example: start 3200 and thumb 3215: one tap gives 3205 and is
     * allowed, two give 3195 and are not.
     */
    private boolean canSkipBackward(int numberOfTimes){
        int thumbPosition = linearSeekBar.getUpdatedThumbPosition()-(numberOfTimes*THRESHOLD_SKIP);
        if (thumbPosition >= (int) linearSeekBar.getBufferStartVal())
            return true;
        return false;
    }
    /**
     * Moves the thumb back by the tapped amount, or to the buffer start when that would overshoot,
     * then seeks to the range end minus the new interval times 1000. Example: end 5000, thumb 4970
     * and two taps give thumb 4950, interval 50, and a seek to range end minus 50000. Buffer state
     * is set because the result is behind live.
     */
    private void skipBackward(int numberOfTimesOfPressed) {
        int thumbPosition, interval;
        long seekPosition;

        if (canSkipBackward(numberOfTimesOfPressed)) {
            thumbPosition = linearSeekBar.getUpdatedThumbPosition() - (THRESHOLD_SKIP * numberOfTimesOfPressed);
            interval = (int) linearSeekBar.getBufferEndVal() - thumbPosition;
            // Seek-bar units are multiplied by 1000 to get a range offset, mirroring the division
            // by 1000 in the update loop.
            seekPosition = (int) (nmpVideoView.getSeekableRangeInfo()[1] - interval * 1000);
        } else {
            thumbPosition = (int) linearSeekBar.getBufferStartVal();
            interval = (int) linearSeekBar.getBufferEndVal() - thumbPosition;
            seekPosition = (int) (nmpVideoView.getSeekableRangeInfo()[1] - interval * 1000);
        }
        setBufferState(true);
        linearSeekBar.setUpdatedThumbPosition(thumbPosition);
        linearSeekBar.setThumbInterval(interval);
        nmpVideoView.seekTo((int) seekPosition);
    }
    /**
     * Negative rotation means backward: the back button passes -ROTATION and the forward button
     * +ROTATION.
     */
    private boolean needToSkipBackward(int degree) {
        return degree<0;
    }

    /**
     * Moves the thumb forward by the tapped amount when that fits inside the buffer, staying in
     * buffer state. Otherwise it jumps to live: interval 0, buffer state off, the
     * position-equals-duration flag cleared, and a seek to the range end itself. Example: end 5000
     * and thumb 4970; four taps would reach 5010, so the seek goes straight to the live end.
     */
    private void skipForward(int numberOfTimesOfPressed) {
        int thumbPosition, interval;
        long seekPosition;

        if (canSkipForward(numberOfTimesOfPressed)) {
            thumbPosition = linearSeekBar.getUpdatedThumbPosition() + (THRESHOLD_SKIP * numberOfTimesOfPressed);
            interval = (int) linearSeekBar.getBufferEndVal() - thumbPosition;
            seekPosition = (int) (nmpVideoView.getSeekableRangeInfo()[1] - interval * 1000);
            setBufferState(true);

        } else {
            interval = 0;
            setBufferState(false);
            thumbPosition = (int) linearSeekBar.getBufferEndVal();
            linearSeekBar.setPositionEqualToDuration(false);
            seekPosition = (int) (nmpVideoView.getSeekableRangeInfo()[1]);
        }
        linearSeekBar.setUpdatedThumbPosition(thumbPosition);
        linearSeekBar.setThumbInterval(interval);
        nmpVideoView.seekTo((int) seekPosition);

    }
    /**
     * True while playback is behind the live edge: after a pause, a backward skip, a forward skip
     * that stayed inside the buffer, or a seek to a non-zero offset. False once back at live. It
     * selects the update loop's rescheduling rule.
     */
    private boolean isBufferState=false;

    /**
     * Stops the update loop by removing every post on its handler, then lets the seek bar reset
     * itself. seekBarHandler is created only in linearSeekBarHandler, so a seek bar must have been
     * prepared before this is called.
     */
    public void resetLinearSeekBar() {
        seekBarHandler.removeCallbacksAndMessages(null);
        linearSeekBar.resetSelf();

    }

    /**
     * Tilt in degrees applied to a skip button while its taps are being collected; its sign also
     * encodes the skip direction.
     */
    public static final int ROTATION = 35;

    /**
     * Colours the seek bar with one visible right thumb (both left-thumb colours are transparent)
     * and wires its callbacks. Preview start and value changes pause auto-hide of the bars, and
     * the final value performs the seek.
     */
    private void setUpLinearSeekBar() {

        linearSeekBar.setBarColor(ContextCompat.getColor(activity, R.color.linearSeekBarBackground));
        linearSeekBar.setBarHighlightColor(ContextCompat.getColor(activity, R.color.redTextColor));
        linearSeekBar.setRightThumbColor(ContextCompat.getColor(activity, R.color.thumbColor));
        linearSeekBar.setRightThumbHighlightColor(ContextCompat.getColor(activity, R.color.thumbColor));
        linearSeekBar.setLeftThumbColor(ContextCompat.getColor(activity, R.color.colorTransparent));
        linearSeekBar.setLeftThumbHighlightColor(ContextCompat.getColor(activity, R.color.colorTransparent));

        linearSeekBar.setOnThumbnailPreviewStart(new OnThumbnailPreviewStart() {
            @Override
            public void onThumbnailPreviewStart(Number minValue) {
                stopHideInfoBarsHandler();
            }
        });

        linearSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue) {
                stopHideInfoBarsHandler();
            }
        });

        linearSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number number) {
                // The final value is treated as a distance back from the live end: a value of 120
                // seeks to range end minus 120000. A value of 0 means live, so buffer state and
                // the position-equals-duration flag are cleared; any other value enters buffer
                // state. The play/pause icon is refreshed and auto-hide restarts.
                int position = number.intValue();

                int newPosition = (int) (nmpVideoView.getSeekableRangeInfo()[1] - position * 1000);
                nmpVideoView.seekTo(newPosition);
                setPlayPauseImage();
                startInfoBarsHideHandler();
                if (position == 0) {
                    setBufferState(false);
                    linearSeekBar.setPositionEqualToDuration(false);
                } else {
                    setBufferState(true);
                }
            }
        });

    }

    public void setCurrentSeekPositionThumbValue(int value){
        this.thumbValue = value;
    }

    public int  getCurrentSeekPositionThumbValue(){
        return thumbValue;
    }

    /**
     * Loads the fade, slide and top-bar animations from the current activity; setContext calls
     * this again when the activity changes.
     */
    private void loadAnimations() {
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        bottomUp = AnimationUtils.loadAnimation(activity, R.anim.buttom_up);
        upBottom = AnimationUtils.loadAnimation(activity, R.anim.up_buttom);

        topBarTopToBottom = AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_top_to_bottom);
        topBarBottomToTop = AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_bottom_to_top);
        channelsRecyclerBottomToTop = AnimationUtils.loadAnimation(activity, R.anim.shared_vod_player_recycler_view_bottom_to_top);
    }

    /**
     * Wires the controls shared by both layouts, then applies the initial mode from the playing
     * manager, then the layout-specific gestures and buttons. Mode 0 shows the small bar with the
     * live label; mode 1 shows the full bar and the top bar. It ends by showing the preview image
     * passed to the constructor.
     */
    private void setUpUiElements() {

        // A touch-down on the video toggles the bars; returning false leaves the event unconsumed.
        nmpVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleInfoBarsAndSetAutoCollapseTimer();
                }
                return false;
            }
        });

        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFullScreenButton();
            }
        });


        if (isTricomAndNotNewLinearDesign()) {
            minimizeFullScreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The click uses volumeStateManager, so setUpVolumeStateManager must have run before the
        // button is pressed.
        volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startInfoBarsHideHandler();
                volumeStateManager.toggleSound(volumeButton);
            }
        });


        // Live-only channels cannot pause: the click shows the live-only toast and returns.
        // Otherwise pausing enters buffer state, since the live edge keeps moving while the video
        // is held. Resuming continues from the held point and leaves buffer state set.
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (channelsListInteractor.getCurrentChannel().getChannelEditorial().getPlatformID().rbDisabled()) {
                    presentRollingBufferDisabledModeErrorMessage();
                    return;
                }

                startInfoBarsHideHandler();
                if (nmpVideoView.isPlaying()) {
                    nmpVideoView.pause();
                    setBufferState(true);
                     if (isTricomAndNotNewLinearDesign()) {
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                    } else {
                         playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_new_shared_vod_ui));

                     }

                } else {

                    nmpVideoView.resume();

                    if (isTricomAndNotNewLinearDesign()) {
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                    } else {
                        playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_new_shared_vod_ui));
                    }
                }
            }
        });


        // Mode 0 is the small embedded player and mode 1 full screen; any other value leaves the
        // bars as inflated.
        int state = AppController.getPlayingManager().getVideoFragmentState();

        switch (state) {

            case 0:
                smallPlayerMediaBar.setVisibility(View.VISIBLE);
                fullPlayerMediaBar.setVisibility(View.GONE);
                liveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));


                break;
            case 1:
                smallPlayerMediaBar.setVisibility(View.GONE);
                fullPlayerMediaBar.setVisibility(View.VISIBLE);
                topInfoBar.setVisibility(View.VISIBLE);
                // Checked because the volume manager may not exist yet when the view is built.
                if (volumeStateManager != null)
                    volumeStateManager.validateSoundState(volumeButton);
                break;
        }


        // Collapses the channel pager and shows the down arrow again.
        topInfoBarRecyclerContainerUpArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleChannelsProgramsPagerView(false);
                topInfoBarRecyclerDownArrow.setVisibility(View.VISIBLE);
            }
        });

        // Opens the channel pager; in the newer layout the top info bar is shown first, since
        // closing the pager in that layout hides it.
        topInfoBarRecyclerDownArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTricomAndNotNewLinearDesign())
                    topInfoBar.setVisibility(View.VISIBLE);
                topInfoBarRecyclerDownArrow.setVisibility(View.GONE);
                toggleChannelsProgramsPagerView(true);
            }
        });


        if(isTricomAndNotNewLinearDesign()) {

            // A touch that ends lower than it began (screen y grows downward) opens the channel
            // pager. Returning true consumes every event on the bar, so none are passed on.
            topInfoBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getActionMasked();

                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                            initialX = event.getX();
                            initialY = event.getY();

                            break;
                        case MotionEvent.ACTION_UP:
                            float finalX = event.getX();
                            float finalY = event.getY();

                            if (initialY < finalY) {
                                toggleChannelsProgramsPagerView(true);
                            }
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
        }else {
            //new design
            skipBackwardNewLinear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Live-only channels show the toast instead of skipping; the forward button
                    // below has the same guard.
                    if (channelsListInteractor.getCurrentChannel().getChannelEditorial().getPlatformID().rbDisabled()) {
                        presentRollingBufferDisabledModeErrorMessage();
                        return;
                    }
                    skipHandler(view, -ROTATION);
                }
            });

            skipForwardNewLinear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (channelsListInteractor.getCurrentChannel().getChannelEditorial().getPlatformID().rbDisabled()) {
                        presentRollingBufferDisabledModeErrorMessage();
                        return;
                    }
                    skipHandler(view, ROTATION);
                }
            });

            backButtonNewLinear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Shows the down arrow again, then leaves through onBackPressed, which also
                    // clears fullScreenPressed.
                    topInfoBarRecyclerDownArrow.setVisibility(View.VISIBLE);
                    onBackPressed();
                }
            });

            // Newer layout: a downward swipe on the top bar opens the pager, but only while the
            // top info bar is not already visible.
            topBarInfoNewLinear.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getActionMasked();

                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                            initialX = event.getX();
                            initialY = event.getY();

                            break;
                        case MotionEvent.ACTION_UP:
                            float finalX = event.getX();
                            float finalY = event.getY();
                            if (topInfoBar.getVisibility() != VISIBLE) {

                                if (initialY < finalY) {
                                    toggleChannelsProgramsPagerView(true);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });

        }





        // Fixed size tells the RecyclerView that adapter changes do not alter its own size. The
        // preview image covers the video until startPlaying hides it.
        channelsRecyclerView.setHasFixedSize(true);
        setCurrentProgramPreviewImage(previewImageUrl);
    }

    /**
     * Shows the live-only message as one long toast: the translated title and message joined by a
     * space.
     */
    private void presentRollingBufferDisabledModeErrorMessage() {
        String sharedVodErrorTitle = ContentHelperUtils.getTranslationByKey("LinearChannel_LiveOnlyPopup_Title");
        String sharedVodErrorMessage = ContentHelperUtils.getTranslationByKey("LinearChannel_LiveOnlyPopup_Message");
        String message = sharedVodErrorTitle + " " + sharedVodErrorMessage;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the full-screen flag before handing over to the activity's own back handling.
     */
    private void onBackPressed() {
        fullScreenPressed = false;
        activity.onBackPressed();
    }

    /**
     * Shows the pause icon while playing and the play icon while not, from the icon set of the
     * active layout. For live-only channels this method does not set the play icon, so a stopped
     * live-only channel keeps the icon it had.
     */
    private void setPlayPauseImage() {

        Drawable playPauseDrawableResource;
        if (nmpVideoView.isPlaying()) {
            if (isTricomAndNotNewLinearDesign()) {
                playPauseDrawableResource = getResources().getDrawable(R.drawable.ic_pause_black_24dp);
            }else {
                playPauseDrawableResource = getResources().getDrawable(R.drawable.pause_new_shared_vod_ui);
            }
            playPauseButton.setImageDrawable(playPauseDrawableResource);

        } else {
            if (!channelsListInteractor.getCurrentChannel().getChannelEditorial().getPlatformID().rbDisabled()) {
                if (isTricomAndNotNewLinearDesign()) {
                    playPauseDrawableResource = getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    playPauseDrawableResource = getResources().getDrawable(R.drawable.play_new_shared_vod_ui);
                }
                playPauseButton.setImageDrawable(playPauseDrawableResource);
            }
        }
    }


    /**
     * Returns false once teardown has released the video view.
     */
    public boolean isPlaying() {

        if (nmpVideoView != null)
            return nmpVideoView.isPlaying();

        return false;
    }

    /**
     * Switches the shared state to full screen (mode 1), has the playing manager remove the video
     * view at the list activity's current channel position, and cancels that activity's
     * program-end timer. It then starts VideoPlayerActivity with a scale-up animation from this
     * view, followed by a fade. The phone activity is tested by type and anything else is cast to
     * the tablet activity; any exception, a failed cast among them, is printed and swallowed.
     */
    public void clickFullScreenButton() {

        try {

            if (activity != null) {
                fullScreenPressed = true;

                AppController.getPlayingManager().setVideoFragmentState(1);

                if (activity instanceof ChannelEventsActivity) {
                    AppController.getPlayingManager().removeVideoView(ChannelEventsActivity.currentChannelPosition);
                    ((ChannelEventsActivity) activity).setScreenOrientationByDeviceType();
                    ((ChannelEventsActivity) activity).cancelProgramEndHandlerTimer();
                } else {
                    AppController.getPlayingManager().removeVideoView(ChannelEventsActivityTablets.currentChannelPosition);
                    ((ChannelEventsActivityTablets) activity).cancelProgramEndHandlerTimer();
                }

                // The icon and the bars-showing flag are reset before the new activity starts.
                setPlayPauseImage();
                isInfoBarsShowing = true;

                Intent intent = new Intent(activity, VideoPlayerActivity.class);

                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeScaleUpAnimation(this, Utils.getWidth(activity) / 2, Utils.getHeight(activity) / 2, this.getWidth(), this.getHeight());

                activity.startActivity(intent, options.toBundle());
                // Overrides the scale-up with the platform fade in and fade out for this
                // transition.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hands the stored URI to the video view; setPlayingData updates mVideoURI just before calling
     * this.
     */
    private void preparePlayer() {
        nmpVideoView.setVideoPath(mVideoURI);
    }


    //----------------------------------------------------------------------------------------------------------------------------
    //******************listener******************

    private void setPlayingManagerListener() {
        // Registers the callbacks the playing manager uses to hand over stream data, start, pause
        // and resume playback, mute or unmute audio, and request skips.
        AppController.getPlayingManager().setPlayingManagerLinearListener(new PlayingManager.PlayingManagerLinearListener() {

            // Stores the channel and program in the shared channel interactor, sets the URI and
            // marks the content as live, then prepares the video view. In small mode the progress
            // bar jumps straight to the bookmark. Channels flagged as radio or OTT are started at
            // once through the same listener; other channels wait for a separate startPlaying
            // call. Any exception is printed and the remaining steps are skipped.
            @Override
            public void setPlayingData(Channel channelHelper, Program programHelper, String mVideoURI, String universeId) {
                try {

                    ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
                    channelsListInteractor.setCurrentChannel(channelHelper);

                    channelsListInteractor.getCurrentChannel().setCurrentProgram(programHelper);

                    SharedLinearPlayer.this.universeId = universeId;
                    SharedLinearPlayer.this.mVideoURI = mVideoURI;
                    SharedLinearPlayer.this.contentType = "LIVE";
                    preparePlayer();//prepare player with video uri
                    int max = ContentHelperUtils.getChannelBookmarkMax(channelHelper);
                    int position = ContentHelperUtils.getChannelBookmarkPosition(channelHelper);

                    if (AppController.getPlayingManager().getVideoFragmentState() == 0) {


                        setProrgressBarLinearAnimation(linearProgressBar, max, position);
                    }


                    // The start goes through the listener registered with the manager, not a
                    // direct call.
                    if (channelHelper.getTechnical().isChannelRadio()) {
                        AppController.getPlayingManager().getPlayingManagerLinearListener().startPlaying();
                        AppController.getPlayingManager().setCurrentlyPlaying(true);
                    } else if (channelHelper.getTechnical().isOttChannel()) {
                        AppController.getPlayingManager().getPlayingManagerLinearListener().startPlaying();
                        AppController.getPlayingManager().setCurrentlyPlaying(true);
                    }

                    // Top bar text is refreshed after playback may have started, from the channel
                    // and program just stored.
                    setTopBarProgramsInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Hides the preview image, jumps to live when the range is known, applies the mute
            // state, starts the video and shows the pause icon. In small mode it records the bar's
            // current value, starts the one-second progress loop and resets the unchanged counter.
            // In full mode it sets up the seek bar, which also starts the seek-bar loop.
            @Override
            public void startPlaying() {
                try {
                    if (previewImageView.getVisibility() == View.VISIBLE) {

                        previewImageView.setVisibility(View.GONE);

                    }
                    if (nmpVideoView != null) {
                        // Jumps to the live edge before starting, when the seekable range is
                        // known.
                        if (nmpVideoView.getSeekableRangeInfo() != null)
                            nmpVideoView.seekTo((int) nmpVideoView.getSeekableRangeInfo()[1]);
                        // When muted, the volume manager reapplies its state to the button;
                        // otherwise the music stream is unmuted.
                        if(SharedLinearPlayer.this.getIsInMuteMode()){
                            volumeStateManager.validateSoundState(volumeButton);
                        }else {
                            resumeAudio();
                        }

                        nmpVideoView.start();
                        if (isTricomAndNotNewLinearDesign()) {
                            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
                        }else {
                            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_new_shared_vod_ui));

                        }
                    }

                    switch (AppController.getPlayingManager().getVideoFragmentState()) {

                        case 0:
                            if (linearProgressBar != null) {
                                // Baseline for checkIfProgessDoesNotChanged, taken before the
                                // loop's first tick one second later.
                                lastProgress =linearProgressBar.getProgress();

                                startBookmarkProgressHandler(linearProgressBar);
                            }

                            counterTimeOfProgressDoesNotChanged = 0;

                            break;
                        case 1:
                            setUpBigPlayerSeekBar();

                            break;


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void upDateUiPlayingStart(int channelID) {
                // Refreshes the start and end times from the interactor's current program rather
                // than from the channel id passed in.
                updateBottombar();
            }

            // Mutes the system music stream through AudioManager, which affects all audio on that
            // stream, not only this player.
            @Override
            public void pauseAudio() {

                if (activity != null) {
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                }

            }

            @Override
            public void resumeAudio() {

                if (activity != null) {
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    }
                }
            }

            @Override
            public void pauseVideo() {
                if (nmpVideoView != null) {
                    nmpVideoView.pause();
                    setPlayPauseImage();
                }
            }

            // Resuming goes back to live when the range is known: it seeks to the range end and,
            // in full mode, rebuilds the seek bar. The thumb interval and buffer state are then
            // cleared in every case before the video resumes, so a position held while paused is
            // not kept.
            @Override
            public void resumeVideo() {
                if (nmpVideoView != null) {


                    if (nmpVideoView.getSeekableRangeInfo() != null) {
                        nmpVideoView.seekTo((int) nmpVideoView.getSeekableRangeInfo()[1]);
                        if (AppController.getPlayingManager().getVideoFragmentState() == 1) {
                            setUpBigPlayerSeekBar();
                        }
                    }
                    linearSeekBar.setThumbInterval(0);
                    setBufferState(false);
                    nmpVideoView.resume();
                    setPlayPauseImage();
                }
            }

            @Override
            public void skipForward() {
                // Routed to the batching without button animation; the sign of ROTATION gives the
                // direction.
                skipHandlerPipMode(ROTATION);
            }

            @Override
            public void skipBackward() {
                skipHandlerPipMode(-ROTATION);
            }

        });

    }

    /**
     * Formats the current program's period start and end as HH:mm into the bottom-bar labels. A
     * program with no period leaves them unchanged, and any exception is printed.
     */
    private void updateBottombar() {

        try {
            ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
            if (channelsListInteractor.getCurrentChannel().getCurrentProgram().getPeriod() != null) {
                bottomBarStartTimeTv.setText(ContentHelperUtils.getDateFromMilli(channelsListInteractor.getCurrentChannel().getCurrentProgram().getPeriod().getStart(), "HH:mm"));
                bottomBarEndTimeTv.setText(ContentHelperUtils.getDateFromMilli(channelsListInteractor.getCurrentChannel().getCurrentProgram().getPeriod().getEnd(), "HH:mm"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Tracks the small progress bar's animation in firstCallAnimationProgressBar: true from start
     * to end and false afterwards, which lets the progress loop take over.
     */
    private void linearProgressBarAnimationListener(Utils.ProgressBarAnimation anim) {

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                firstCallAnimationProgressBar = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {


                firstCallAnimationProgressBar = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    /**
     * Creates the volume manager for the current activity and gives it callbacks that swap the
     * volume icon for the active layout. It must run before the volume button is used, since the
     * click handler calls the manager.
     */
    public void setUpVolumeStateManager() {
        volumeStateManager = new VolumeStateManager(activity);
        volumeStateManager.setVolumeStateListener(new VolumeStateManager.VolumeStateManagerListener() {
            @Override
            public void setSoundOnIcon() {

                Drawable soundOnButtonDrawableResource;
                if (isTricomAndNotNewLinearDesign()) {
                    soundOnButtonDrawableResource = getResources().getDrawable(R.drawable.ic_volume_up_black_24dp);
                }else {
                    soundOnButtonDrawableResource = getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui);
                }
                volumeButton.setImageDrawable(soundOnButtonDrawableResource);
            }

            @Override
            public void setSoundOffIcon() {

                Drawable soundOffButtonDrawableResource;
                if (isTricomAndNotNewLinearDesign()) {
                    soundOffButtonDrawableResource = getResources().getDrawable(R.drawable.ic_volume_off_black_24dp);
                }else {
                    soundOffButtonDrawableResource = getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui);
                }
                volumeButton.setImageDrawable(soundOffButtonDrawableResource);
            }
        });
    }

    public boolean getIsInMuteMode() {
        // Reports unmuted when no volume manager exists.
        return volumeStateManager != null ? volumeStateManager.isInMuteMode() : false;
    }

    /**
     * Reads the current channel's bookmark max and position, and the seekable range length in
     * seek-bar units. If the range exists but has zero length, checkIfBufferChanged schedules a
     * delayed re-read that can correct the buffer start. It then prepares the seek bar with these
     * values, which starts the update loop.
     */
    public void setUpBigPlayerSeekBar() {
        int position = 0;
        int bufferLength = 0;
        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        int max = ContentHelperUtils.getChannelBookmarkMax(channelsListInteractor.getCurrentChannel());
        position = ContentHelperUtils.getChannelBookmarkPosition(channelsListInteractor.getCurrentChannel());

        if (nmpVideoView.getSeekableRangeInfo() != null) {
            bufferLength = (int) (nmpVideoView.getSeekableRangeInfo()[1] - nmpVideoView.getSeekableRangeInfo()[0]);
            bufferLength = Math.abs((int) (bufferLength / 1000));
            if (bufferLength == 0) {
                // The zero length is passed on as the baseline the delayed re-read is compared
                // against.
                int lastSeekable = bufferLength;
                checkIfBufferChanged(lastSeekable, position);
            }
        }

        prepareLinearSeekBar(max, position, bufferLength);
    }

    /**
     * Opens (isUp true) or closes the channel pager. Older layout: opening hides the collapsed
     * bar, slides the pager in, stretches the top bar to fill this view and pauses auto-hide.
     * Closing there plays the slide-out; when it ends, the collapsed bar returns, the top bar
     * wraps its content and slides back, and auto-hide restarts. Newer layout: opening shows the
     * top bar and swaps the arrows; closing swaps them back and hides the top bar when the
     * animation ends.
     */
    public void toggleChannelsProgramsPagerView(boolean isUp) {

        if (isTricomAndNotNewLinearDesign()) {

            if (isUp) {
                topBarCollapsedViewContainer.setVisibility(View.GONE);
                topBarRecyclerContainer.startAnimation(topBarTopToBottom);
                topBarRecyclerContainer.setVisibility(View.VISIBLE);
                setTopBarLayoutParamsMatchParent(true);
                stopHideInfoBarsHandler();
            } else {
                topBarRecyclerContainer.startAnimation(channelsRecyclerBottomToTop);
                // Each close installs a new listener on the shared animation, replacing the
                // previous one, so only this close's end actions run.
                channelsRecyclerBottomToTop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        topBarRecyclerContainer.setVisibility(View.GONE);
                        topBarCollapsedViewContainer.setVisibility(View.VISIBLE);
                        setTopBarLayoutParamsMatchParent(false);
                        topInfoBar.startAnimation(topBarTopToBottom);
                        topInfoBar.setVisibility(View.VISIBLE);
                        startInfoBarsHideHandler();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }else {
            if (isUp){
                topInfoBar.setVisibility(View.VISIBLE);
                topBarRecyclerContainer.startAnimation(topBarTopToBottom);
                topInfoBarRecyclerContainerUpArrow.setVisibility(View.VISIBLE);
                topInfoBarRecyclerDownArrow.setVisibility(View.GONE);
                stopHideInfoBarsHandler();
            }else {

                topBarRecyclerContainer.startAnimation(channelsRecyclerBottomToTop);
                topInfoBarRecyclerContainerUpArrow.setVisibility(View.GONE);
                topInfoBarRecyclerDownArrow.setVisibility(View.VISIBLE);
                channelsRecyclerBottomToTop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        topInfoBar.setVisibility(View.GONE);
                        startInfoBarsHideHandler();


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }


    /**
     * The top bar fills the whole view while the pager is open and wraps its content otherwise;
     * LayoutParams here is FrameLayout's nested type, inherited by this class.
     */
    private void setTopBarLayoutParamsMatchParent(boolean isUp) {
        LayoutParams topBarLayoutParams = isUp ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topInfoBar.setLayoutParams(topBarLayoutParams);
    }

    /**
     * Turns zapping off before scrolling, so the item-change callback caused by this programmatic
     * scroll does not switch channel; that callback turns zapping back on.
     */
    private void scrollPagerToChannelPosition() {
        doZapChannel = false;
        doZapCounter = 0;

        int channelPosition = currentChannelPosition;
        if (channelsRecyclerView != null) {
            channelsRecyclerView.scrollToPosition(channelPosition);
        }
    }

    /**
     * Does nothing in small mode. In full mode it flips the bars. Hiding plays the exit
     * animations, hides the system bars and stops auto-hide; showing plays the entry animations,
     * refreshes the program info and arms auto-hide for 5 seconds. The null checks skip the toggle
     * once teardown has cleared the bars or animations.
     */
    public void toggleInfoBarsAndSetAutoCollapseTimer() {

        if (isTricomAndNotNewLinearDesign()) {

            int state = AppController.getPlayingManager().getVideoFragmentState();
            switch (state) {
                case 0: {
                    break;
                }
                case 1: {

                    if (fullPlayerMediaBar != null && topInfoBar != null && upBottom != null && topBarBottomToTop != null && bottomUp != null && topBarTopToBottom != null) {
                        if (isInfoBarsShowing) {
                            isInfoBarsShowing = false;
                            fullPlayerMediaBar.startAnimation(upBottom);
                            fullPlayerMediaBar.setVisibility(View.GONE);
                            topInfoBar.startAnimation(topBarBottomToTop);
                            topInfoBar.setVisibility(View.GONE);

                            hideNavigationControlInFullScreenMode();
                            stopHideInfoBarsHandler();
                        } else {
                            isInfoBarsShowing = true;
                            fullPlayerMediaBar.startAnimation(bottomUp);
                            fullPlayerMediaBar.setVisibility(View.VISIBLE);
                            topInfoBar.startAnimation(topBarTopToBottom);
                            topInfoBar.setVisibility(View.VISIBLE);
                            setTopBarProgramsInfo();
                            startInfoBarsHideHandler();

                        }
                    }
                    break;

                }
            }
        } else {
            int state = AppController.getPlayingManager().getVideoFragmentState();
            switch (state) {
                case 0: {
                    break;
                }
                case 1: {

                    if (fullPlayerMediaBar != null && fadeIn != null && fadeOut != null) {
                        if (isInfoBarsShowing) {
                            isInfoBarsShowing = false;
                            fullPlayerMediaBar.startAnimation(fadeOut);
                            fullPlayerMediaBar.setVisibility(View.GONE);
                            hideNavigationControlInFullScreenMode();
                            stopHideInfoBarsHandler();
                        } else {
                            isInfoBarsShowing = true;
                            fullPlayerMediaBar.startAnimation(fadeIn);
                            fullPlayerMediaBar.setVisibility(View.VISIBLE);
                            setTopBarProgramsInfo();
                            startInfoBarsHideHandler();
                        }
                    }
                    break;

                }
            }
        }
    }

    /**
     * Same show and hide logic as toggleInfoBarsAndSetAutoCollapseTimer but without animations;
     * the null checks on the animations are kept even though none are played.
     */
    public void toggleInfoBarsPipMode() {

        if (isTricomAndNotNewLinearDesign()) {
            int state = AppController.getPlayingManager().getVideoFragmentState();
            switch (state) {
                case 0: {
                    break;
                }
                case 1: {
                    if (fullPlayerMediaBar != null && topInfoBar != null && upBottom != null && topBarBottomToTop != null && bottomUp != null && topBarTopToBottom != null) {
                        if (isInfoBarsShowing) {
                            isInfoBarsShowing = false;
                            fullPlayerMediaBar.setVisibility(View.GONE);
                            topInfoBar.setVisibility(View.GONE);
                            hideNavigationControlInFullScreenMode();
                            stopHideInfoBarsHandler();
                        } else {
                            isInfoBarsShowing = true;
                            fullPlayerMediaBar.setVisibility(View.VISIBLE);
                            topInfoBar.setVisibility(View.VISIBLE);
                            setTopBarProgramsInfo();
                            startInfoBarsHideHandler();
                        }
                    }
                    break;
                }
            }
        } else {
            int state = AppController.getPlayingManager().getVideoFragmentState();
            switch (state) {
                case 0: {
                    break;
                }
                case 1: {

                    if (fullPlayerMediaBar != null && fadeIn != null && fadeOut != null) {
                        if (isInfoBarsShowing) {
                            isInfoBarsShowing = false;
                            fullPlayerMediaBar.setVisibility(View.GONE);
                            hideNavigationControlInFullScreenMode();
                            stopHideInfoBarsHandler();
                        } else {
                            isInfoBarsShowing = true;
                            fullPlayerMediaBar.setVisibility(View.VISIBLE);
                            setTopBarProgramsInfo();
                            startInfoBarsHideHandler();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Created lazily by startInfoBarsHideHandler; teardown drops the reference and the next start
     * creates a new one.
     */
    private Handler hideInfoBarsHandler;

    /**
     * Posts a runnable that hides the bars after 5000 ms if they are still showing. Earlier
     * pending posts are not removed here, so each call adds one more; stopHideInfoBarsHandler
     * clears them all.
     */
    private void startInfoBarsHideHandler() {
        if (hideInfoBarsHandler == null)
            hideInfoBarsHandler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (isInfoBarsShowing)
                    toggleInfoBarsAndSetAutoCollapseTimer();
            }
        };

        hideInfoBarsHandler.postDelayed(r, 5000);
    }

    private void stopHideInfoBarsHandler() {

        if (hideInfoBarsHandler != null) {

            hideInfoBarsHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Fills the top bar for the current channel. The logo is loaded only in the older layout, and
     * only when the channel and its technical id exist and the activity is not destroyed. The
     * channel name gets a translated prefix. The current program fills title, HH:mm start, first
     * genre title and rating in the older layout, or just the title in the newer one.
     */
    private void setTopBarProgramsInfo() {
        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();

        if (activity != null && channelsListInteractor.getCurrentChannel() != null && channelsListInteractor.getCurrentChannel().getTechnical() != null && channelsListInteractor.getCurrentChannel().getTechnical().getId() != null) {
            if(isTricomAndNotNewLinearDesign()) {
                String channelLogoImagePath = PhotoManager.concatenateChannelLogoPath(channelsListInteractor.getCurrentChannel());
                if (activity != null && !activity.isDestroyed())
                    Glide.with(activity).load(channelLogoImagePath).transition(DrawableTransitionOptions.withCrossFade()).into(channelLogoImageView);
            }

        }

        int programPosition = 0;
        Channel channel = channelsListInteractor.getCurrentChannel();
        Program program = channelsListInteractor.getCurrentChannel().getCurrentProgram();
        // Skipped when the channel has no editorial data, leaving the previous name shown.
        if(channel.getChannelEditorial() != null)
            channelNameTextView.setText(ContentHelperUtils.getTranslationByKey("big_player_channel") + " " + channel.getChannelEditorial().getTvChannel());

        //get current program
        if (program != null) {
            if(isTricomAndNotNewLinearDesign()) {

                currentProgramTitleTextView.setText(program.getTitle());
                String startTime = ContentHelperUtils.getDateFromMilli(program.getPeriod().getStart(), "HH:mm");
                currentProgramStartTimeTextView.setText(startTime);
                currentProgramGenereTextView.setText(program.getGenre().getLang().get(0).getTitle());
                // For the flavor named "next" the program's rating is adjusted by Utils before it
                // is read.
                if (AppController.getFlavoreName().equals("next")) {
                    Utils.fixProgramRating(program);
                }

                // The rating row is hidden when the rating title is empty.
                if (program.getRating().getTitle().isEmpty())
                    orContainerProgramRating.setVisibility(GONE);
                else
                    orContainerProgramRating.setVisibility(VISIBLE);

                currentProgramRatingTextView.setText(program.getRating().getTitle());
            }else {
                currentProgramNewLinear.setText(program.getTitle());
            }

        }
        //get next program
        if (program != null && channel.getProgramArrayList() != null && channel.getProgramArrayList().size() >= 3) {
            // The next-program lookup needs at least three programs. It finds the current program
            // by id, shows the entry after it, then returns. Example: programs [A, B, C] with
            // current B give index 2, so C is shown. If the current program is last there is no
            // successor, and the next-program labels keep their old text.
            for (int i = 0; i < channel.getProgramArrayList().size(); i++) {
                if (channel.getCurrentProgram().getId().equals(channel.getProgramArrayList().get(i).getId())) {
                    programPosition = i + 1;
                    if (programPosition < channel.getProgramArrayList().size() && channel.getProgramArrayList().get(programPosition) != null) {

                        //Present the next program of a channel from the API list
                        if(isTricomAndNotNewLinearDesign()) {
                            nextProgramTitleTextView.setText(channel.getProgramArrayList().get(programPosition).getTitle());
                            String startTime = ContentHelperUtils.getDateFromMilli(channel.getProgramArrayList().get(programPosition).getPeriod().getStart(), "HH:mm");
                            nextProgramStartTimeTextView.setText(startTime);
                        }
                        return;
                    }
                }
            }
        }

    }


    /**
     * newLinearDesign is only initialized to false in this class, so this reduces to a comparison
     * of the build flavor name.
     */
    private boolean isTricomAndNotNewLinearDesign() {
        return AppController.getFlavoreName().equals("tricom") && !newLinearDesign;
    }

    private boolean newLinearDesign = false;
    private RelativeLayout topBarInfoNewLinear;
    private TextView currentProgramNewLinear;

    /**
     * Refreshes channel name, current program and next program like setTopBarProgramsInfo, without
     * loading the logo or toggling the rating row. In the newer layout only the channel name
     * changes.
     */
    public void upDateTopBarInfo() {
        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();


        int programPosition = 0;
        Channel channel = channelsListInteractor.getCurrentChannel();
        Program program = channelsListInteractor.getCurrentChannel().getCurrentProgram();
        if(channel.getChannelEditorial() != null)
            channelNameTextView.setText(ContentHelperUtils.getTranslationByKey("big_player_channel") + " " + channel.getChannelEditorial().getTvChannel());

        //get current program
        if (program != null && isTricomAndNotNewLinearDesign()) {

            currentProgramTitleTextView.setText(program.getTitle());
            String startTime = ContentHelperUtils.getDateFromMilli(program.getPeriod().getStart(), "HH:mm");
            currentProgramStartTimeTextView.setText(startTime);
            currentProgramGenereTextView.setText(program.getGenre().getLang().get(0).getTitle());
            if (AppController.getFlavoreName().equals("next")) {
                Utils.fixProgramRating(program);
            }
            currentProgramRatingTextView.setText(program.getRating().getTitle());

        }
        //get next program
        if (program != null && channel.getProgramArrayList() != null && channel.getProgramArrayList().size() >= 3) {
            // Same current-then-next search as in setTopBarProgramsInfo: the first id match that
            // has a successor ends the method.
            for (int i = 0; i < channel.getProgramArrayList().size(); i++) {
                if (channel.getCurrentProgram().getId().equals(channel.getProgramArrayList().get(i).getId())) {
                    programPosition = i + 1;
                    if (programPosition < channel.getProgramArrayList().size() && channel.getProgramArrayList().get(programPosition) != null) {

                        //Present the next program of a channel from the API list
                        if(isTricomAndNotNewLinearDesign()) {
                            nextProgramTitleTextView.setText(channel.getProgramArrayList().get(programPosition).getTitle());
                            String startTime = ContentHelperUtils.getDateFromMilli(channel.getProgramArrayList().get(programPosition).getPeriod().getStart(), "HH:mm");
                            nextProgramStartTimeTextView.setText(startTime);
                        }
                        return;
                    }
                }
            }
        }
    }



    /**
     * Replaces the adapter's data, rebinds every item, then calls the adapter's
     * updateSingleChannelAdapter.
     */
    public void updateBigPlayerChannelsProgramsAdapter(ArrayList<Channel> channelsListForPlayer) {
        playerChannelsProgramsAdapter.setData(channelsListForPlayer);
        playerChannelsProgramsAdapter.notifyDataSetChanged();
        playerChannelsProgramsAdapter.updateSingleChannelAdapter();
    }

    public PlayerChannelsProgramsAdapter getPlayerChannelsProgramsAdapter() {
        return playerChannelsProgramsAdapter;
    }

    /**
     * With an adapter already present, this only pushes the latest channel list. Otherwise, when
     * the list exists, it builds the adapter with this view as scroll-up listener and sets up a
     * horizontal pager with 150 ms transitions and 0.8 to 0.9 scaling, plus the swipe-up gesture.
     * It then finds the current channel's index by editorial id. It creates the pager data
     * manager, whose constructor already requests programs for the current channel and up to two
     * neighbours on each side, and scrolls to that index without zapping.
     */
    public void setUpChannelsProgramsPager() {

        ArrayList<Channel> channelsListForPlayer = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayListForBigPlayer();

        if (playerChannelsProgramsAdapter != null) {
            updateBigPlayerChannelsProgramsAdapter(channelsListForPlayer);
        } else {
            if (channelsListForPlayer != null) {

                try {

                    playerChannelsProgramsAdapter = new PlayerChannelsProgramsAdapter(activity, channelsListForPlayer, channelsRecyclerView, this);
                    channelsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                    channelsRecyclerView.addOnItemChangedListener(this);
                    channelsRecyclerView.setAdapter(playerChannelsProgramsAdapter);
                    channelsRecyclerView.setItemTransitionTimeMillis(150);
                    channelsRecyclerView.setItemTransformer(
                            new ScaleTransformer.Builder()
                                    .setMaxScale(0.9f)
                                    .setMinScale(0.8f)
                                    .build());

                    channelsRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                        @Override
                        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                            int action = e.getAction();
                            switch (action) {

                                case MotionEvent.ACTION_DOWN:
                                    oldY = e.getY();
                                    oldX = e.getX();

                                    break;
                                case MotionEvent.ACTION_UP:
                                    float newY = e.getY();
                                    float newX = e.getX();
                                    // Swipe up: the finger rose more than 15 px while drifting
                                    // less than 50 px sideways. That collapses the pager and the
                                    // gesture is intercepted; a sideways move of more than 50 px
                                    // is left to the pager's normal scrolling.
                                    if (oldY > newY && Math.abs(oldY - newY) > 15 && Math.abs(oldX - newX) < 50) {
                                        //swipe up action here.
                                        toggleChannelsProgramsPagerView(false);

                                        return true;//just intercept so we can perform action
                                    } else if (Math.abs(oldX - newX) > 50) {
                                        return super.onInterceptTouchEvent(rv, e);//at this point it will try to scroll it normally
                                    }

                            }
                            return super.onInterceptTouchEvent(rv, e);
                        }
                    });

                    playerChannelsProgramsAdapter.notifyDataSetChanged();

                    // If the current channel is not in the list, currentChannelPosition keeps its
                    // earlier value.
                    for (int i = 0; i < channelsListForPlayer.size(); i++) {
                        if (channelsListForPlayer.get(i).getChannelEditorial().getId().equals(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
                            currentChannelPosition = i;
                            break;
                        }
                    }

                    pagerDataManager = new ChannelProgramsPagerDataManager(AppController.getPlayingManager().getChannelsListInteractor(),false);
                    AppController.getPlayingManager().setChannelProgramsPagerDataManager(pagerDataManager);
                    scrollPagerToChannelPosition();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Sizes the pager container to the screen width and height reported by Utils, using
     * LinearLayout params, so the container's parent must be a LinearLayout for them to apply.
     */
    private void setRecyclerParams() {
        int width = Utils.getWidth(activity);
        int height = Utils.getHeight(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width,
                height
        );

        topBarRecyclerContainer.setLayoutParams(params);

    }

    public void hideNavigationControlInFullScreenMode() {
        //Hide the navigation bar
        if (activity != null) {
            // Sets window flags for full screen and drawing past the system bars, then hides the
            // status and navigation bars with the immersive flag, so they reappear on an edge
            // swipe.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            activity.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | SYSTEM_UI_FLAG_IMMERSIVE);
        }

    }

    /**
     * Clears only FLAG_LAYOUT_NO_LIMITS; FLAG_FULLSCREEN and the system UI visibility flags set by
     * hideNavigationControlInFullScreenMode are left as they are.
     */
    public void exitFullScreenMode() {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    /**
     * Stops any earlier loop, then runs a check every second. Once the bar's animation is over, it
     * sets the small progress bar to the channel's bookmark position; while the animation flag is
     * still set, it counts ticks where the bar has not moved. The loop posts itself again only
     * while the handler field is non-null, so nulling the field, as teardown does, ends it after
     * the current tick. stopBookmarkProgressHandler ends it at once.
     */
    public void startBookmarkProgressHandler(ProgressBar progressBar) {


        stopBookmarkProgressHandler();
        bookmarkProggressHandler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (!firstCallAnimationProgressBar) {
                    progressBar.setProgress(ContentHelperUtils.getChannelBookmarkPosition(channelsListInteractor.getCurrentChannel()));

                } else {
                    checkIfProgessDoesNotChanged();
                }
                if (bookmarkProggressHandler != null)
                    bookmarkProggressHandler.postDelayed(this, 1000);
            }
        };

        bookmarkProggressHandler.postDelayed(r, 1000);
    }

    /**
     * If the bar still shows lastProgress, counts one more unchanged tick; on the fifth it writes
     * the bookmark max and position directly and marks the animation as over, so later ticks
     * update the bar normally. A tick where the bar has moved does not reset the count.
     */
    private void checkIfProgessDoesNotChanged() {
        if (lastProgress == linearProgressBar.getProgress()) {
            if(++counterTimeOfProgressDoesNotChanged == 5){
                setLinearProgressBarNewCurrentProgram(linearProgressBar);
                firstCallAnimationProgressBar = false;
            }
        }
    }


    /**
     * Lets callers mark the progress-bar animation as running or finished.
     */
    public void setFirstCallAnimationProgressBar(boolean bool) {
        firstCallAnimationProgressBar = bool;
    }


    /**
     * Waits 3000 ms or 1500 ms depending on the flavor name, then re-reads the seekable range
     * length on the timer's thread. If it differs from lastSeekable, the buffer start becomes
     * position minus the new length: position 3600 with a new length of 1800 gives 1800. The timer
     * is cancelled either way, so it fires once.
     */
    private void checkIfBufferChanged(int lastSeekable, int position) {
        if (nmpVideoView.getSeekableRangeInfo() != null) {
            cancelBufferTimer(); // an earlier re-read not yet run would be left out of cancelBufferTimer's reach
            bufferTimer = new Timer();
            long delay = AppController.getFlavoreName().equals("tricom") ? 3000 : 1500;
            bufferTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int latestSeekable = Math.abs((int) (nmpVideoView.getSeekableRangeInfo()[1] - nmpVideoView.getSeekableRangeInfo()[0]) / 1000);

                    if (latestSeekable != lastSeekable) {
                        linearSeekBar.setBufferStartVal(position - latestSeekable);
                        if (bufferTimer != null) {
                            bufferTimer.cancel();
                            bufferTimer = null;
                        }
                    } else {
                        if (bufferTimer != null) {
                            bufferTimer.cancel();
                            bufferTimer = null;
                        }
                    }
                }
            }, delay);
        }

    }


    /**
     * Asks ContentHelperUtils whether the channel's current program is still running.
     */
    private boolean currentProgramDidNotEnd(Channel channel) {
        return ContentHelperUtils.currentProgramDidntEnd(channel);
    }

    public void stopBookmarkProgressHandler() {
        if (bookmarkProggressHandler != null) {
            bookmarkProggressHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Stops the video, zeroes the small progress bar, clears the no-limits window flag, stops the
     * progress loop and tells the playing manager that playback finished. Nothing happens once the
     * video view has been released.
     */
    public void stopPlaying() {
        if (nmpVideoView != null) {
            nmpVideoView.stopPlayback();
            linearProgressBar.setMax(0);
            linearProgressBar.setProgress(0);
            exitFullScreenMode();
            stopBookmarkProgressHandler();
            AppController.getPlayingManager().finishPlaying();
        }
    }


    /**
     * The same progress-bar reset as stopPlaying, without touching playback.
     */
    public void resetLinearProgressBar() {
        stopBookmarkProgressHandler();
        linearProgressBar.setMax(0);
        linearProgressBar.setProgress(0);
    }

    /**
     * Applies the mode now stored in the playing manager. Mode 0 shows only the small bar with its
     * live label and, if muted, calls setDisableMute on the volume manager; mode 1 switches to the
     * full-screen controls.
     */
    public void togglePlayerMode() {
        int state = AppController.getPlayingManager().getVideoFragmentState();
        switch (state) {

            //Small scrteen mode or minimizing from full screen mode to small screen mode.
            case 0:
                smallPlayerMediaBar.setVisibility(View.VISIBLE);
                fullPlayerMediaBar.setVisibility(View.GONE);
                topInfoBar.setVisibility(View.GONE);
                liveLableTv.setText(ContentHelperUtils.getTranslationByKey("small_player_live"));
                if(getIsInMuteMode()) {
                    volumeStateManager.setDisableMute(volumeButton);
                }
                break;

            //Full screen mode or maximizing from  small screen to full screen mode.
            case 1:
                setUpUiElementsForBigPlayer();


                break;
        }
    }

    /**
     * Shows the full bar instead of the small one, and the top bar in the older layout. It
     * prepares the seek bar, which starts its loop, and arms the 5-second auto-hide.
     */
    private void setUpUiElementsForBigPlayer() {
            smallPlayerMediaBar.setVisibility(View.GONE);

            fullPlayerMediaBar.setVisibility(View.VISIBLE);

        if(isTricomAndNotNewLinearDesign()) {
            topInfoBar.setVisibility(View.VISIBLE);
        }

            setUpBigPlayerSeekBar();
            startInfoBarsHideHandler();
    }






    /**
     * The adapter's scroll-up callback collapses the pager.
     */
    @Override
    public void onChannelProgramsScrollUp() {
        toggleChannelsProgramsPagerView(false);

    }

    /**
     * Sets the small bar's max and progress from the current channel's bookmark, but only in small
     * mode.
     */
    public void setLinearProgressBarNewCurrentProgram(ProgressBar progressBar) {
        int max;
        int position;
        Channel channel = channelsListInteractor.getCurrentChannel();


        max = ContentHelperUtils.getChannelBookmarkMax(channel);
        position = ContentHelperUtils.getChannelBookmarkPosition(channel);


        if (AppController.getPlayingManager().getVideoFragmentState() == 0) {
            progressBar.setMax(max);
            progressBar.setProgress(position);
        }
    }

    /**
     * Sets max and progress directly; no animation is started here.
     */
    private void setProrgressBarLinearAnimation(ProgressBar progressBar, int max, int position) {
        progressBar.setMax(max);
        progressBar.setProgress(position);
    }


    /**
     * Handles a settled pager item. While zapping is suppressed, the first call only turns it back
     * on. Otherwise, for a new position, it cancels the buffer re-read, stores the position,
     * prefetches two channels ahead in the swipe direction and shows that channel's program image.
     * It also rebuilds the video view, stops and resets the seek bar, and closes the current
     * session. A channel outside the user's package gets an error dialog and a refreshed seek bar;
     * an entitled channel with programs starts the playing flow. Exceptions are printed and
     * swallowed.
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

        try {

            if (doZapChannel) {
                cancelBufferTimer();
                if (adapterPosition != currentChannelPosition) {
                    // This list and the one read in prepareZappingData are both indexed by the
                    // adapter position, so they must share one order.
                    ArrayList<Channel> channelArrayList = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayListForBigPlayer();
                    if (adapterPosition > currentChannelPosition) {//swipe right
                        currentChannelPosition = adapterPosition;
                        AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(currentChannelPosition);
                        pagerDataManager.prepareNextFetchListByDirectionForTablet(Direction.RIGHT_SWIPE);

                    } else if (adapterPosition < currentChannelPosition) {//swipe left
                        currentChannelPosition = adapterPosition;
                        AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(currentChannelPosition);
                        pagerDataManager.prepareNextFetchListByDirectionForTablet(Direction.LEFT_SWIPE);
                    }
                    currentChannelPosition = adapterPosition;
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(currentChannelPosition);
                    // Shows the new channel's current-program image over the video until its
                    // playback starts.
                    setCurrentProgramPreviewImage(PhotoManager.concatenateChannelCurrentProgramImagePath(channelArrayList.get(adapterPosition).getCurrentProgram()));

                    if (pageChangeHandler != null) {
                        pageChangeHandler.removeCallbacksAndMessages(null);
                    }

                    if (currentChannelPosition == adapterPosition) {
                        prepareZappingData(adapterPosition);


                        if (AppController.getPlayingManager().getSharedLinearPlayer() != null)
                            AppController.getPlayingManager().setAlreadyStartFlow(false);
                        // The old channel's seek loop and bar state are cleared before the new
                        // session starts.
                        seekBarHandler.removeCallbacksAndMessages(null);
                        linearSeekBar.resetSelf();

                        AppController.getPlayingManager().cancelCreateSessionThread();
                        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());

                        //Prompt to user in case no rights that the channel is not in the package
                        if (!AppController.getPlayingManager().isChannelContentAcquired(channelArrayList.get(currentChannelPosition))) {
                            // The error dialog shows a translated message, and the bottom bar and
                            // seek bar are refreshed instead of starting playback.
                            ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("popup_content_not_in_package"));
                            updateBottombar();
                            setUpBigPlayerSeekBar();


                        } else {
                            // Playback starts only when the channel has at least one program
                            // loaded.
                            if (channelArrayList.get(currentChannelPosition).getProgramArrayList() != null && channelArrayList.get(currentChannelPosition).getProgramArrayList().size() > 0) {

                                AppController.getPlayingManager().startPlayingFlow(activity, currentChannelPosition, channelArrayList.get(currentChannelPosition));

                            }
                        }
                    }
                }
            } else {
                // doZapCounter reaches 1 on the first suppressed call, so exactly one pager
                // callback is ignored after a programmatic scroll.
                doZapCounter++;
                if (doZapCounter == 1) {
                    doZapCounter = 0;
                    doZapChannel = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void cancelBufferTimer() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
    }

    /**
     * Replaces the video view instead of reusing it. The old one is paused, removed from its
     * parent and stopped. A new one gets the same tap-to-toggle listener and is added at index 0,
     * the first child the FrameLayout draws, so the bars stay on top. The new channel is then
     * recorded as current in the playing manager and the channel interactor, with its position and
     * editorial id. Any exception is printed.
     */
    private void prepareZappingData(int adapterPosition) {
        try {
            nmpVideoView.pause();
            FrameLayout parentFrameLayout = ((FrameLayout) nmpVideoView.getParent());
            parentFrameLayout.removeView(nmpVideoView);
            nmpVideoView.stopPlayback();


            nmpVideoView = new NMPVideoView(activity);
            nmpVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        toggleInfoBarsAndSetAutoCollapseTimer();
                    }
                    return false;
                }
            });
            parentFrameLayout.addView(nmpVideoView, 0);
            ArrayList<Channel> channelArrayList = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            AppController.getPlayingManager().setCurrentChannel(channelArrayList.get(adapterPosition));
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannel(channelArrayList.get(adapterPosition));
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelPosition(adapterPosition);
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(channelArrayList.get(adapterPosition).getChannelEditorial().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Teardown: drops the activity and video view references, unregisters the volume receiver,
     * detaches the pager adapter and listener, and cancels the buffer timer. It also drops
     * handlers, views and animations, and resets the flags, leaving doZapChannel and
     * isInfoBarsShowing false. Handler fields are set to null rather than cleared, so runnables
     * already posted still run once.
     */
    public void toNull() {

        activity = null;

        nmpVideoView = null;

        if (volumeStateManager != null) {
            volumeStateManager.unregisterVolumeReceiver();
            volumeStateManager = null;
        }

        // Detaching the adapter and the item-change listener stops the pager from calling back
        // into this view.
        channelsRecyclerView.setAdapter(null);
        channelsRecyclerView.removeItemChangedListener(this);
        playerChannelsProgramsAdapter = null;

        mVideoURI = null;
        contentType = null;
        universeId = null;


        currentChannelPosition = 0;
        doZapCounter = 0;


        cancelBufferTimer();



        bookmarkProggressHandler = null;
        pageChangeHandler = null;
        hideInfoBarsHandler = null;



        linearProgressBar = null;
        linearSeekBar = null;

        fullScreenButton = null;
        minimizeFullScreenButton = null;
        playPauseButton = null;
        volumeButton = null;
        startOver = null;



        channelLogoImageView = null;



        containerFrameLayout = null;
        smallPlayerMediaBar = null;
        fullPlayerMediaBar = null;

        topInfoBar = null;

        topBarCollapsedViewContainer = null;
        topBarRecyclerContainer = null;

        channelsRecyclerView = null;


        pagerDataManager = null;
        isInfoBarsShowing = false;
        fullScreenPressed = false;
        doZapChannel = false;
        isAdded = false;
        firstCallAnimationProgressBar = true;

        bottomUp = null;
        upBottom = null;

        topBarTopToBottom = null;
        topBarBottomToTop = null;
        channelsRecyclerBottomToTop = null;


        initialX = 0.0f;
        initialY = 0.0f;



        currentProgramTitleTextView = null;
        currentProgramStartTimeTextView = null;
        currentProgramGenereTextView = null;
        currentProgramRatingTextView = null;
        nextProgramTitleTextView = null;
        nextProgramStartTimeTextView = null;
        channelNameTextView = null;
        bottomBarStartTimeTv = null;
        bottomBarEndTimeTv = null;


        liveLableTv = null;

        isBufferState = false;

    }

    /**
     * Lighter than toNull: it releases the activity and the volume manager, cancels the buffer
     * timer, drops the adapter and handler references and resets flags, but keeps the views and
     * the video view bound.
     */
    public void bigScreenElementToNull() {

        activity = null;
        if (volumeStateManager != null) {
            volumeStateManager.unregisterVolumeReceiver();
            volumeStateManager = null;
        }


        cancelBufferTimer();



        isBufferState = false;


        playerChannelsProgramsAdapter = null;

        bookmarkProggressHandler = null;
        pageChangeHandler = null;
        hideInfoBarsHandler = null;


        isInfoBarsShowing = false;
        fullScreenPressed = false;
        doZapChannel = false;
        isAdded = false;

        initialX = 0.0f;
        initialY = 0.0f;


    }


    /**
     * Shows the preview image view, then loads the URL into it with Glide while an activity is
     * attached; exceptions thrown here are ignored. startPlaying hides the view again.
     */
    public void setCurrentProgramPreviewImage(String imageUrl) {
        previewImageView.setVisibility(View.VISIBLE);
        try {
            if (activity != null)
                Glide.with(activity)
                        .load(imageUrl)
                        .into(previewImageView);

        } catch (Exception ee) {
        }

    }

    public ProgressBar getLinearProgressBar() {
        return linearProgressBar;
    }

    public void setChannelProgramsPagerDataManager(ChannelProgramsPagerDataManager pagerDataManager) {
        this.pagerDataManager = pagerDataManager;
    }

    public ChannelProgramsPagerDataManager getChannelProgramsPagerDataManager() {
        return pagerDataManager;
    }

    public void setInfoBarsShowing(boolean infoBarsShowing) {
        this.isInfoBarsShowing = infoBarsShowing;
    }

    public boolean isFullScreenPressed() {
        return fullScreenPressed;
    }

    public void setFullScreenPressed(boolean fullScreenPressed) {
        this.fullScreenPressed = fullScreenPressed;
    }

    public boolean isBufferState() {
        return isBufferState;
    }

    public void setBufferState(boolean bufferState) {
        isBufferState = bufferState;
    }

    public NMPVideoView getNmpVideoView() {
        return nmpVideoView;
    }

    /**
     * Batches program requests for channels around the current one. Each prepare method adds
     * channels to tempList unless their ChannelHelper is already marked bringDataRightNow, marks
     * the ones it adds, and then sends the batch. setChannelBringDataToFalse clears the mark for a
     * channel id given as a string, making that channel eligible again.
     */
    public static class ChannelProgramsPagerDataManager {
        private ChannelsListInteractor channelsListInteractor;
        private ArrayList<Channel> tempList;
        private UniverseData.Metadata metadata;

        /**
         * The constructor fetches at once: up to two neighbours on each side when
         * fistFetchForActivity is false, one on each side when it is true. Metadata is read once
         * here and reused for every request.
         */
        public ChannelProgramsPagerDataManager(ChannelsListInteractor channelsListInteractor, boolean fistFetchForActivity) {
            this.metadata = ContentHelperUtils.getProgramsMetadata();
            tempList = new ArrayList<>();
            this.channelsListInteractor = channelsListInteractor;
            if (fistFetchForActivity) {
                firstFetchForActivityTempList();

            } else {
                firstFetchTempList();
            }
        }

        /**
         * Finds the current channel by editorial id and queues it plus up to two channels on each
         * side, skipping indices outside the list. Example: current at index 1 of 10 queues 1, 2,
         * 0, 3 in that order, and index -1 is skipped. If no channel matches, the request is still
         * sent, with an empty batch.
         */
        public void firstFetchTempList() {
            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            for (int i = 0; i < channels.size(); i++) {
                if (AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelID().equals(channels.get(i).getChannelEditorial().getId())) {
                    Channel channel = channels.get(i);
                    if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
                    }


                    // j takes 1 and 2, checking the right neighbour before the left one at each
                    // distance.
                    for (int j = 1; j < 3; j++) {
                        if (i + j < channels.size()) {
                            Channel channel2 = channels.get(i + j);
                            if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                                setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);
                            }
                        }

                        if (i - j >= 0) {
                            Channel channel2 = channels.get(i - j);
                            if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                                setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);
                            }
                        }
                    }

                    break;

                }
            }
            fetchChannelsRangePrograms();

        }

        /**
         * Same as firstFetchTempList but with one neighbour on each side, matching against this
         * manager's own interactor.
         */
        public void firstFetchForActivityTempList() {
            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            for (int i = 0; i < channels.size(); i++) {
                if (channelsListInteractor.getCurrentChannelID().equals(channels.get(i).getChannelEditorial().getId())) {
                    Channel channel = channels.get(i);
                    if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);

                    }

                    if (i + 1 < channels.size()) {
                        Channel channel2 = channels.get(i + 1);
                        if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                            setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);

                        }
                    }
                    if (i - 1 >= 0) {
                        Channel channel2 = channels.get(i - 1);
                        if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                            setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);

                        }
                    }

                    break;

                }
            }
            fetchChannelsRangePrograms();

        }


        /**
         * Queues the channel at the interactor's current position and one neighbour on each side,
         * then sends.
         */
        public void prepareNextFetchList() {
            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            int position = channelsListInteractor.getCurrentChannelPosition();
            Channel channel = channels.get(position);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);

            }

            if (position + 1 < channels.size()) {
                Channel channel2 = channels.get(position + 1);
                if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                    setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);

                }
            }
            if (position - 1 >= 0) {
                Channel channel2 = channels.get(position - 1);
                if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                    setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);

                }
            }


            fetchChannelsRangePrograms();

        }

        /**
         * Queues the current channel plus one neighbour on the swipe side only: LEFT_SWIPE takes
         * position - 1 and RIGHT_SWIPE takes position + 1.
         */
        public void prepareNextFetchListByDirection(Direction tabletViewPagerDirection) {
            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            int position = channelsListInteractor.getCurrentChannelPosition();
            Channel channel = channels.get(position);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);

            }

            if (tabletViewPagerDirection == Direction.LEFT_SWIPE && position - 1 >= 0) {
                Channel channel2 = channels.get(position - 1);
                if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                    setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);
                }

            } else if (tabletViewPagerDirection == Direction.RIGHT_SWIPE && position + 1 < channels.size()) {
                Channel channel3 = channels.get(position + 1);
                if (!isChannelAlreadyExist(channel3.getChannelEditorial().getTvChannel())) {
                    setWhichDataToBring(channel3.getChannelEditorial().getTvChannel(), channel3);
                }
            }

            fetchChannelsRangePrograms();
        }

        /**
         * Queues the current channel plus two on the swipe side. Example: position 5 in a list of
         * 7 with RIGHT_SWIPE queues 5 and 6; index 7 is past the end.
         */
        public void prepareNextFetchListByDirectionForTablet(Direction direction) {
            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            int position = channelsListInteractor.getCurrentChannelPosition();
            Channel channel = channels.get(position);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }
            for (int j = 1; j < 3; j++) {
                if (direction == Direction.RIGHT_SWIPE && position + j < channels.size()) {

                    Channel channel2 = channels.get(position + j);
                    if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);
                    }
                }

                if (direction == Direction.LEFT_SWIPE && position - j >= 0) {
                    Channel channel2 = channels.get(position - j);
                    if (!isChannelAlreadyExist(channel2.getChannelEditorial().getTvChannel())) {
                        setWhichDataToBring(channel2.getChannelEditorial().getTvChannel(), channel2);
                    }
                }
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Queues only the channel at the interactor's current position.
         */
        public void prepareCurrentFetchList() {

            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            int position = channelsListInteractor.getCurrentChannelPosition();
            Channel channel = channels.get(position);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }


            fetchChannelsRangePrograms();

        }

        /**
         * Queues only the channel at the given index of the full channel list.
         */
        public void prepareCurrentFetchListByIndex(int currentChannelPosition) {
            ArrayList<Channel> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
            Channel channel = channels.get(currentChannelPosition);
            if (!isChannelAlreadyExist(channel.getChannelEditorial().getTvChannel())) {
                setWhichDataToBring(channel.getChannelEditorial().getTvChannel(), channel);
            }
            fetchChannelsRangePrograms();
        }

        /**
         * Wraps the queued channels in a Channels object and builds a parallel Programs list with
         * each channel's current program, or an empty Program when it has none, so program i
         * belongs to channel i. Both carry version 1 and their sizes as record counts. The request
         * goes to the metadata manager with an empty final argument, and tempList is cleared in
         * place afterwards.
         */
        private void fetchChannelsRangePrograms() {
            Channels channels = new Channels();
            channels.setTotalRecords(tempList.size());
            channels.setChannelArrayList(tempList);
            channels.setVersion(1L);

            Programs programs = new Programs();
            for (Channel currentChannel : tempList) {
                if (currentChannel.getCurrentProgram() != null)
                    programs.getProgramArrayList().add(currentChannel.getCurrentProgram());
                else
                    programs.getProgramArrayList().add(new Program());

            }
            programs.setTotal_records(programs.getProgramArrayList().size());
            programs.setVersion(1);

            AppController.getMetaDataManager().serviceActionGetChannelProgramsForChannelAndMetaData(metadata, channels, programs, "");
            tempList.clear();
        }

        /**
         * Looks up the ChannelHelper by the tvChannel number and, when its id matches that key,
         * marks it as being fetched and queues the channel.
         */
        private void setWhichDataToBring(int channelID, Channel channel) {
            HashMap<Integer, ChannelHelper> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersArrayList();
            ChannelHelper channelHelper = channels.get(channelID);
            if (channelHelper.getChannelID() == channelID) {
                channelHelper.setBringDataRightNow(true);
                tempList.add(channel);
            }
        }

        /**
         * Parses the string id as an int, so a non-numeric id throws NumberFormatException, then
         * clears that helper's fetching mark.
         */
        public void setChannelBringDataToFalse(String callBlockID) {
            int channelID = Integer.parseInt(callBlockID);
            HashMap<Integer, ChannelHelper> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersArrayList();
            ChannelHelper channelHelper = channels.get(channelID);
            if (channelHelper.getChannelID() == channelID) {
                channelHelper.setBringDataRightNow(false);
            }
        }


        /**
         * Reports whether the helper for this channel number is already marked as being fetched; a
         * helper whose id differs from the key counts as not marked.
         */
        private boolean isChannelAlreadyExist(int channelID) {
            HashMap<Integer, ChannelHelper> channels = AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersArrayList();
            ChannelHelper channelHelper = channels.get(channelID);
            if (channelHelper.getChannelID() == channelID) {
                return channelHelper.isBringDataRightNow();
            }
            return false;
        }


    }

}
