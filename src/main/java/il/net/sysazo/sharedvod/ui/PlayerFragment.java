/*
 * Plays a catch-up TV program in an NMPVideoView and drives its on-screen controls. A program that
 * has ended resumes from a saved or bookmarked position; a program still airing starts at the
 * wall-clock offset from its start. playVideoUrl is the entry point: it registers a PlayingManager
 * callback, picks the start position, installs the prepared listener, starts playback and wires
 * the controls. When rendering starts, a once-a-second loop updates the seek bar, time text and
 * skip buttons, and a 5-second timer hides the control bars. setInteractor must be called before
 * playVideoUrl, and onPause stops playback, closes the session and halts both loops.
 */
package il.net.sysazo.sharedvod.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.CatchupTvShowInteractor;
import il.net.sysazo.sharedvod.managers.VolumeStateManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.GenericDialog;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.LinearSeekbarView;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarChangeListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarFinalValueListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnThumbnailPreviewStart;
import il.net.sysazo.sharedvod.ui.fragments.CatchupTvshowFragment;
import il.net.beldelix.GeneralDeclaration;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.NMPVideoView;

public class PlayerFragment extends Fragment {

    /**
     * Skip step in milliseconds. canSkipBackward and canSkipForward also use it, so a skip is
     * offered only when the full jump stays in range: at 8,000 ms, 8000 - 10000 is not above 0, so
     * skipping back is refused.
     */
    public static final int THRESHOLD_SKIP = 10000;

    // Player-specific info code signalling that the stream buffer has ended
    private static final int MEDIA_INFO_BUFFER_DID_END = 799;

    private NMPVideoView player;
    /**
     * Start position in milliseconds chosen by playVideoUrl. The prepared listener seeks to it for
     * an ended program, validateVideoPosition zeroes it near the end, and the thumb animation
     * reads it.
     */
    private int videoPosition;
    private int adBreakVideoPosition;
    /**
     * Last known playback position, updated by skips, seek-bar releases, the prepared listener and
     * onPause. After onPause sets isComeFromBackground, the next playVideoUrl for an ended program
     * resumes from this value instead of the bookmark.
     */
    private int currentPosition = 0;
    /**
     * Set by onPause and by setComeFromBackground. It selects the saved position over the server
     * bookmark when an ended program is reopened.
     */
    private boolean isComeFromBackground = false;
    /**
     * True while the control bars are visible. The toggle flips it, and the auto-hide runnable
     * acts only while it is true.
     */
    private boolean isInfoBarsShowing = true;
    private ImageView toggleSoundButton, togglePlayPauseButton, skipBackBtn, skipFwdBtn,
            previousChapterButton;
    private View backButton, controlsContainerUI;
    /**
     * When true, validateVideoPosition uses a fixed 20-second end window instead of the remote
     * parameter.
     */
    private boolean offlineFlow = false;
    /**
     * For the "tricom" flavour, false selects the 24dp volume icons in setUpVolumeStateManager.
     */
    private boolean newLinearDesign = false;
    /**
     * The "tricom" branch of toggleInfoBarsAndSetAutoCollapseTimer does nothing while this is
     * null.
     */
    private View topInfoBar;
    private ViewGroup bottomInfoBar;
    /**
     * Each start method creates a new Handler. Each stop method clears every pending callback and
     * message with a null token.
     */
    private Handler bookmarkProgressHandler, hideInfoBarsHandler;
    private PlayerFragmentListener listener;
    private CatchupTvShowInteractor interactor;
    /**
     * Cancelled in onDestroy, which ends the Timer's background thread.
     */
    private Timer timerForCountingSkipsPress = new Timer();
    private TextView seasonNameTv, currentTimeTv, totalTimeTv, editorialNameTv;
    private SeekBar seekBar;
    private LinearSeekbarView linearSeekbarView;
    private int countingSkip;
    /**
     * Dismissed on a metadata-update info event if it is showing.
     */
    private GenericDialog genericDialog;
    /**
     * For an airing program, the first progress tick places the thumb at the wall-clock offset,
     * and later ticks use the player position. The parent can reset it through the setter.
     */
    private boolean isFirstTimeEnterToCurrentProgram = true;
    /**
     * Loaded once in onCreateView. The "tricom" flavour slides its top and bottom bars; other
     * flavours fade the whole controls container.
     */
    private Animation fadeIn, fadeOut, showFromBottom, showFromTop, topBarTopToBottom, topBarBottomToTop;
    /**
     * Created by setUpVolumeStateManager. It is null until then, and getIsInMuteMode reports false
     * while it is null.
     */
    private VolumeStateManager volumeStateManager;

    /**
     * Supplies the program whose period, id and ended state almost every path here reads through
     * getProgram().
     */
    public void setInteractor(CatchupTvShowInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     * Receives full-screen requests from taps on the player. Those taps are wired only on tablets.
     */
    public void setPlayerListener(PlayerFragmentListener listener) {
        this.listener = listener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the skip-counting Timer so its thread does not outlive the fragment.
        timerForCountingSkipsPress.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        player = view.findViewById(R.id.player_view);
        editorialNameTv= view.findViewById(R.id.shared_vod_player_editorial_name_text_view);
        togglePlayPauseButton = view.findViewById(R.id.shared_vod_player_pause_play_btn);
        bottomInfoBar = view.findViewById(R.id.shared_vod_player_bottom_controller_bar);
        skipBackBtn = view.findViewById(R.id.shared_vod_player_skip_back_btn);
        skipFwdBtn = view.findViewById(R.id.shared_vod_player_skip_fwd_btn);
        linearSeekbarView = view.findViewById(R.id.shared_new_vod_player_seek_bar);
        // The "play" flavour switches the linear bar to highlight colour mode 1 before its colours
        // are set up.
        if (AppController.getFlavoreName().equals("play")) {
            linearSeekbarView.setBarHighlightColorMode(1);
        }
        // Runs here because it needs the bar found above and an attached activity for colour
        // lookups.
        setUpLinearSeekBar();
        if (AppController.getFlavoreName().equals("tricom")) {
            // The "tricom" flavour shows the program's progress on the plain bar.
            seekBar = view.findViewById(R.id.shared_vod_player_seek_bar);
            seekBar.setVisibility(View.VISIBLE);
        }

        controlsContainerUI = view.findViewById(R.id.fullscreen_ui);
        toggleSoundButton = view.findViewById(R.id.shared_vod_player_toggle_sound_btn);
        currentTimeTv = view.findViewById(R.id.shared_vod_player_current_time);
        seasonNameTv = view.findViewById(R.id.shared_vod_player_season_name);
        totalTimeTv = view.findViewById(R.id.shared_vod_player_total_time);
        backButton = view.findViewById(R.id.shared_vod_player_back_button);
        // Widens the touch areas of the play/pause, sound and back buttons by the given amounts on
        // each side through Utils.
        Utils.increaseTouchHitArea(togglePlayPauseButton, 30, 50, 30, 30);
        Utils.increaseTouchHitArea(toggleSoundButton, 10, 10, 10, 10);
        Utils.increaseTouchHitArea(backButton, 44, 44, 44, 44);

        loadAnimations();
        // Locks tablets to landscape. Phones are turned back to portrait by the back button and on
        // completion.
        setOrientation();


        return view;
    }

    private void setOrientation() {
        if (Utils.isTablet(requireActivity())) {
            Utils.lockOrientationLandscape(requireActivity());
        }
    }

    private void loadAnimations() {
        fadeIn = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(requireActivity(), R.anim.fade_out);
        showFromBottom = AnimationUtils.loadAnimation(requireActivity(), R.anim.buttom_up);
        showFromTop = AnimationUtils.loadAnimation(requireActivity(), R.anim.up_buttom);
        topBarTopToBottom = AnimationUtils.loadAnimation(requireActivity(), R.anim.player_top_info_bar_top_to_bottom);
        topBarBottomToTop = AnimationUtils.loadAnimation(requireActivity(), R.anim.player_top_info_bar_bottom_to_top);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the session first captures the position before playback stops. The two handlers
        // are then stopped so neither the progress loop nor the auto-hide runs against the stopped
        // player.
        stopPlayingAndCloseSession();
        stopBookmarkProgressHandler();
        stopHideInfoBarsHandler();
    }

    /**
     * Saves the position and marks a return from background. It then pauses and stops the player,
     * cancels any pending session creation, closes the current linear session by its id and ends
     * playing in PlayingManager. The position is read before stopPlayback so it reflects the
     * stream that was playing.
     */
    private void stopPlayingAndCloseSession() {

        isComeFromBackground = true;
        currentPosition = player.getCurrentPosition();
        player.pause();
        player.stopPlayback();
        AppController.getPlayingManager().cancelCreateSessionThread();
        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
        AppController.getPlayingManager().finishPlaying();
    }

    private void stopBookmarkProgressHandler() {
        if (bookmarkProgressHandler != null) {
            bookmarkProgressHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * The listener is registered first so PlayingManager can call back into this player. The start
     * position is picked next, and the prepared listener is installed before setVideoPath so it is
     * in place when preparation completes. The buttons are wired last, using the program's ended
     * state at that moment.
     */
    public void playVideoUrl(String path) {

        // Of these callbacks, only startPlaying, setNewUrl and getCurrentVideoPosition act on the
        // player; the rest do nothing.
        AppController.getPlayingManager().setPlayingManagerVodListener(new PlayingManager.PlayingManagerVodListener() {
            @Override
            public void startPlaying() {
                player.start();
                AppLogger.d("PlayerFragment", "startPlaying");
            }

            @Override
            public void setAndPlayUrl() {
                AppLogger.d("PlayerFragment", "startPlaying");
            }

            @Override
            public void setNewUrl(String s) {
                // Only swaps the source path; playback begins when startPlaying is called.
                player.setVideoPath(s);
            }

            @Override
            public int getCurrentVideoPosition() {
                // Reports whole seconds, for example 65,432 ms becomes 65. It returns 0 when there
                // is no player.
                if (player != null) {
                    return (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
                }
                return 0;
            }

            @Override
            public void onLicenseExpired() {
            }

            @Override
            public void skipForward() {
            }

            @Override
            public void skipBackwards() {
            }

            @Override
            public void resumeVideo() {
            }

            @Override
            public void pauseVideo() {
            }

            @Override
            public void previousChapter() {
            }

            @Override
            public void nextChapter() {
            }

            @Override
            public void setLastPlayablePositionInfo(int val) {
            }
        });


        // An ended program uses the position saved at pause after a return from background,
        // otherwise its bookmark. An airing program uses the time elapsed since its start.
        if (interactor.getProgram().isCurrentProgramDidEnd()) {
            if (isComeFromBackground) {
                videoPosition = currentPosition;
            } else {
                // The bookmark is in seconds, so 120 becomes 120,000 ms.
                videoPosition = (ContentHelperUtils.getBookmarkDuration(interactor.getProgram().getId())) * 1000;
            }
        } else {
            // The offset is in seconds: a program that began 15 minutes ago gives 900, so playback
            // starts at 900,000 ms.
            videoPosition = getCurrentProgramPosition() * 1000;
        }
        setupOnPrepared();

        // Records the path as the current session URL before the player opens it.
        AppController.getPakCoreManager().setCurrentSessionUrl(path);
        player.setVideoPath(path);
        player.start();

        setupButtons();
    }


    /**
     * Runs on every playVideoUrl call, and each setter replaces the listener set before. The
     * skip-forward limit is chosen once, from whether the program had ended at that time.
     */
    private void setupButtons() {

        togglePlayPauseButton.setOnClickListener(view -> {

            // The icon shows the action the next tap will take: play after pausing, pause after
            // starting.
            if (player.isPlaying()) {

                player.pause();

                togglePlayPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_new_shared_vod_ui));

            } else {

                togglePlayPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_new_shared_vod_ui));

                player.start();

            }
        });

        toggleSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the 5-second auto-hide so the bars stay up after a sound tap. It relies
                // on setUpVolumeStateManager having run.
                startInfoBarsHideHandler();
                volumeStateManager.toggleSound(toggleSoundButton);
            }
        });

        backButton.setOnClickListener(view -> {

            // On phones the parent is cast to CatchupTvshowFragment directly. Its player container
            // is shrunk to WRAP_CONTENT after switching to portrait, before full screen is left
            // below.
            if (!Utils.isTablet(requireActivity())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup.LayoutParams params = ((CatchupTvshowFragment) getParentFragment()).
                        getPlayerFragmentContainerView().getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((CatchupTvshowFragment) getParentFragment()).
                        getPlayerFragmentContainerView().setLayoutParams(params);
            }
            // Leaves full screen through MainActivity, then refreshes the parent's progress bar
            // for the current program.
            if (getParentFragment() instanceof CatchupTvshowFragment) {
                MainActivity.getInstance().exitFromFullScreenMode((CatchupTvshowFragment) getParentFragment());
                ((CatchupTvshowFragment) getParentFragment()).updateCurrentProgramProgressbar();
            }
        });


        skipBackBtn.setOnClickListener(view -> {
            // Both the saved position and the seek target step back 10 s, for example 25,000 ms
            // becomes 15,000 ms.
            if (canSkipBackward(player.getCurrentPosition())) {
                currentPosition = player.getCurrentPosition() - THRESHOLD_SKIP;
                player.seekTo(player.getCurrentPosition() - THRESHOLD_SKIP);
            }
        });

        // An ended program is bounded by the media duration. An airing one is bounded by the end
        // of the seekable range, because canSkipForward ignores durationTime when isLiveCatchup is
        // true.
        if (interactor.getProgram().isCurrentProgramDidEnd()) {
            skipFwdBtn.setOnClickListener(view -> {
                if (canSkipForward(player.getCurrentPosition(), player.getDuration(), false)) {
                    currentPosition = player.getCurrentPosition() + THRESHOLD_SKIP;
                    player.seekTo(player.getCurrentPosition() + THRESHOLD_SKIP);
                }
            });
        } else {
            skipFwdBtn.setOnClickListener(view -> {
                if (canSkipForward(player.getCurrentPosition(), getCurrentProgramPosition() * 1000, true)) {
                    currentPosition = player.getCurrentPosition() + THRESHOLD_SKIP;
                    player.seekTo(player.getCurrentPosition() + THRESHOLD_SKIP);
                }
            });
        }

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {

                switch (i) {

                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        AppLogger.d("s", "sss");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        AppLogger.d("s", "sss");
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        if (genericDialog != null && genericDialog.isShowing()) {
                            genericDialog.dismiss();
                        }
                        break;
                    // Handled once per flag: the first event sets the PlayingManager flag, leaves
                    // the screen and shows the messages. Repeats are ignored until
                    // handleVodOnlineBufferEndedScenario clears the flag again.
                    case MEDIA_INFO_BUFFER_DID_END:
                        if (!AppController.getPlayingManager().getBufferDidEnd()) {

                            AppController.getPlayingManager().setBufferDidEnd(true);
                            requireActivity().onBackPressed();
                            handleVodOnlineBufferEndedScenario();
                        }
                        break;
                    // The total time comes from the media duration for an ended program, or from
                    // the program period in seconds, times 1000, for an airing one.
                    // validateVideoPosition then starts the loops, and returning true marks the
                    // event handled.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        if (interactor.getProgram().isCurrentProgramDidEnd()) {
                            totalTimeTv.setText(Utils.getFormatedTimeIndication(player.getDuration()));
                        } else {
                            totalTimeTv.setText(Utils.getFormatedTimeIndication(interactor.getProgram().getPeriod().getDuration() * 1000L));
                        }
                        validateVideoPosition();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        // Full screen is left in both branches when the parent is a CatchupTvshowFragment. Only
        // the full-screen branch also turns phones to portrait.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isFullScreen()) {
                    if (getParentFragment() instanceof CatchupTvshowFragment) {
                        MainActivity.getInstance().exitFromFullScreenMode((CatchupTvshowFragment) getParentFragment());
                    }
                    if (!Utils.isTablet(requireActivity())) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    if (getParentFragment() instanceof CatchupTvshowFragment) {
                        MainActivity.getInstance().exitFromFullScreenMode((CatchupTvshowFragment) getParentFragment());
                    }
                }
            }
        });

        // The tap-on-player behaviour is wired only on tablets.
        if (Utils.isTablet(requireActivity())) {
            setOnClickPlayerListener();
        }

        // When muted, only the button icon is synced. Otherwise the music stream is unmuted.
        if (getIsInMuteMode()) {
            volumeStateManager.validateSoundState(toggleSoundButton);
        } else {
            resumeAudio();
        }
    }

    /**
     * On a landscape tablet that is not in full screen, a tap requests full screen. In full
     * screen, or on a landscape phone, it toggles the bars, and in portrait it requests full
     * screen. Each full-screen request restarts the auto-hide, and listener must be set before a
     * tap.
     */
    public void setOnClickPlayerListener() {
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    if (Utils.isTablet(requireActivity()) &&
                            (!isFullScreen() || !Utils.isTablet(requireActivity()))) {
                        listener.onClickFullScreen();
                        startInfoBarsHideHandler();
                        return;
                    } else {
                        toggleInfoBarsAndSetAutoCollapseTimer();
                        return;
                    }

                } else {
                    listener.onClickFullScreen();
                    startInfoBarsHideHandler();
                }
            }
        });
    }

    /**
     * Clearing the flag first lets the next buffer-ended event be handled again. The
     * data-not-available message is shown through MainActivity.
     */
    private void handleVodOnlineBufferEndedScenario() {
        if (AppController.getPlayingManager().getBufferDidEnd()) {
            AppController.getPlayingManager().setBufferDidEnd(false);

            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().showErrorIfCurrentFragmentIsNotDownloads();
            }
            MainActivity.getInstance().showDataNotAvailableMessage(true);
        }
    }

    /**
     * If playback is within the end window, it restarts from 0. With a 3,600,000 ms duration and a
     * 20 s window, the threshold is 3,580,000, so a position of 3,590,000 seeks to 0. It then
     * starts the thumb animation, the progress loop and the auto-hide, in that order.
     */
    private void validateVideoPosition() {

        // The window is in seconds. Online it comes from the remote parameter map; offline it is
        // 20.
        int viewingForward = !offlineFlow ? (int) GeneralDeclaration.getInstance().getData().getGdParametersArr().get(
                "bookmarkEndOffAssetInterval") : 20;
        // For an airing program the player's duration is not used; the period duration in seconds
        // is scaled to ms instead.
        int videoDuration = interactor.getProgram().isCurrentProgramDidEnd() ? player.getDuration() : (int) (interactor.getProgram().getPeriod().getDuration() * 1000L);
        if (player.getCurrentPosition() >= (videoDuration - TimeUnit.SECONDS.toMillis(viewingForward))) {
            videoPosition = 0;
            player.seekTo(0);
            currentPosition = videoPosition;
        }

        animateThumbToBookmarkProgress();
        startBookmarkProgressHandler();
        startInfoBarsHideHandler();
    }

    /**
     * After 400 ms, sets the thumb to a percentage of the program period. For an ended program
     * 900,000 ms of a 3,600 s period gives 900000 * 100 / 3600000 = 25. The int cast applies to
     * the duration before the multiply by 1000.
     */
    private void animateThumbToBookmarkProgress() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interactor.getProgram() != null) {
                    int bookmarkTimeCode = interactor.getProgram().isCurrentProgramDidEnd() ? videoPosition :
                            player.getCurrentPosition();
                    int programDuration = (int) getInteractor().getProgram().getPeriod().getDuration() * 1000;
                    int currentProgress = bookmarkTimeCode * 100 / programDuration;
                    linearSeekbarView.setUpdatedThumbPosition(currentProgress);
                }
            }
        }, 400);
    }

    /**
     * The first tick runs after 2 s, then every second while the position is below the program
     * duration. At or past that duration the bar is reset to 0 and no further tick is posted.
     */
    public void startBookmarkProgressHandler() {
        bookmarkProgressHandler = new Handler();

        int delay = 1000;
        Runnable bookmarkProgressRunnable = new Runnable() {
            @Override
            public void run() {

                if (player != null) {
                    int currentTimeCode = player.getCurrentPosition();

                    // Flavours other than "tricom" drive the linear bar; "tricom" only sets a
                    // percentage on the plain SeekBar.
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        linearSeekbarView.position = currentTimeCode;
                    }
                    currentTimeTv.setText(Utils.getFormatedTimeIndication(currentTimeCode));

                    int programDuration = (int) getInteractor().getProgram().getPeriod().getDuration() * 1000;
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        if (interactor.getProgram().isCurrentProgramDidEnd()) {
                            linearSeekbarView.setUpdatedThumbPosition(player.getCurrentPosition());
                            linearSeekbarView.setLiveCatchup(false);
                        } else {
                            linearSeekbarView.setLiveCatchup(true);
                            // The end of the player's seekable range, converted from ms to
                            // seconds, limits how far forward the live bar can be dragged.
                            linearSeekbarView.setLiveCatchupSeekForwardLimit(player.getSeekableRangeInfo()[1] / 1000L);
                            // The first tick uses the wall-clock offset in seconds, because the
                            // player position may not yet reflect the seek from onPrepared. Later
                            // ticks use the player position in seconds.
                            if (isFirstTimeEnterToCurrentProgram) {
                                isFirstTimeEnterToCurrentProgram = false;
                                linearSeekbarView.setUpdatedThumbPosition(getCurrentProgramPosition());
                            } else {
                                linearSeekbarView.setUpdatedThumbPosition(player.getCurrentPosition() / 1000);
                            }
                        }
                        // Converts the stored thumb value to the bar's normalized range and
                        // redraws it.
                        linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(linearSeekbarView.getUpdatedThumbPosition()));
                        linearSeekbarView.invalidate();
                        // The buttons use the same tests as their click handlers, so enabled state
                        // matches what a tap would do. Disabled buttons are dimmed to 0.2 alpha.
                        if (canSkipBackward(player.getCurrentPosition())) {
                            skipBackBtn.setAlpha(1.0f);
                            skipBackBtn.setEnabled(true);
                        } else {
                            skipBackBtn.setAlpha(.2f);
                            skipBackBtn.setEnabled(false);
                        }
                        if (interactor.getProgram().isCurrentProgramDidEnd()) {
                            if (canSkipForward(player.getCurrentPosition(), player.getDuration(), false)) {
                                skipFwdBtn.setAlpha(1.0f);
                                skipFwdBtn.setEnabled(true);
                            } else {
                                skipFwdBtn.setAlpha(.2f);
                                skipFwdBtn.setEnabled(false);
                            }
                        } else {
                            if (canSkipForward(player.getCurrentPosition(), getCurrentProgramPosition() * 1000, true)) {
                                skipFwdBtn.setAlpha(1.0f);
                                skipFwdBtn.setEnabled(true);
                            } else {
                                skipFwdBtn.setAlpha(.2f);
                                skipFwdBtn.setEnabled(false);
                            }
                        }
                    } else {
                        // Integer percentage: 1,800,000 ms of 3,600,000 gives 50.
                        seekBar.setProgress(currentTimeCode * 100 / programDuration);
                    }
                    if (currentTimeCode < programDuration) {
                        bookmarkProgressHandler.postDelayed(this, delay);
                    } else {
                        if (!AppController.getFlavoreName().equals("tricom")) {
                            linearSeekbarView.setUpdatedThumbPosition(0);
                            linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(0));
                            linearSeekbarView.invalidate();
                        } else {
                            seekBar.setProgress(0);
                        }
                    }
                }
            }
        };

        bookmarkProgressHandler.postDelayed(bookmarkProgressRunnable, 2000);

    }

    public void setFirstTimeEnterToCurrentProgram(boolean firstTimeEnterToCurrentProgram) {
        isFirstTimeEnterToCurrentProgram = firstTimeEnterToCurrentProgram;
    }

    public boolean isFirstTimeEnterToCurrentProgram() {
        return isFirstTimeEnterToCurrentProgram;
    }

    public void setComeFromBackground(boolean comeFromBackground) {
        isComeFromBackground = comeFromBackground;
    }

    private CatchupTvShowInteractor getInteractor() {
        return interactor;
    }

    /**
     * Strictly greater than zero, so exactly 10,000 ms still disables skipping back.
     */
    private boolean canSkipBackward(int currentPosition) {
        return (currentPosition - THRESHOLD_SKIP) > 0;
    }

    /**
     * For live catch-up, only the end of the seekable range counts. With that end at 1,200,000 and
     * a position of 1,195,000, the target is 1,205,000, which is not below it, so false is
     * returned.
     */
    private boolean canSkipForward(int currentPosition, int durationTime, boolean isLiveCatchup) {
        if (isLiveCatchup) {
            return (currentPosition + THRESHOLD_SKIP) < player.getSeekableRangeInfo()[1];
        } else {
            return (currentPosition + THRESHOLD_SKIP) < durationTime;
        }
    }

    /**
     * Sets the bar and thumb colours, and builds the highlight gradient from the current
     * universe's start and end colours. Dragging pauses the auto-hide, and releasing seeks and
     * restarts it.
     */
    private void setUpLinearSeekBar() {
        linearSeekbarView.setBarColor(ContextCompat.getColor(requireActivity(), R.color.linearSeekBarBackground));
        linearSeekbarView.setBarHighlightColor(ContextCompat.getColor(requireActivity(), R.color.redTextColor));
        // Universe id 600 is replaced by "72" before the lookup; any other id is used as it is.
        String universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(600)) ?
                "72" : AppController.getUniversalsStackManager().getUNIVERSE_ID();
        UniverseData.Universe currentUniverse = ContentHelperUtils.getRequestedUniverse(universeId);
        int leftColor = getGradientColor(currentUniverse.getStartColor());
        int rightColor = getGradientColor(currentUniverse.getEndColor());
        linearSeekbarView.setBarHighlightGradientStart(leftColor);
        linearSeekbarView.setBarHighlightGradientEnd(rightColor);
        linearSeekbarView.setLeftThumbColor(ContextCompat.getColor(requireActivity(), R.color.colorTransparent));
        linearSeekbarView.setLeftThumbHighlightColor(ContextCompat.getColor(requireActivity(), R.color.colorTransparent));
        // For the "play" flavour, the right thumb takes the gradient's end colour; others use the
        // fixed thumb colour.
        if (AppController.getFlavoreName().equals("play")) {
            linearSeekbarView.setRightThumbColor(getGradientColor(currentUniverse.getEndColor()));
            linearSeekbarView.setRightThumbHighlightColor(getGradientColor(currentUniverse.getEndColor()));
        } else {
            linearSeekbarView.setRightThumbColor(ContextCompat.getColor(requireActivity(), R.color.thumbColor));
            linearSeekbarView.setRightThumbHighlightColor(ContextCompat.getColor(requireActivity(), R.color.thumbColor));
        }
        linearSeekbarView.setOnThumbnailPreviewStart(new OnThumbnailPreviewStart() {
            @Override
            public void onThumbnailPreviewStart(Number val) {
                stopHideInfoBarsHandler();
            }
        });
        linearSeekbarView.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number newVal) {
                stopHideInfoBarsHandler();
            }
        });

        // For an ended program the player seeks to its duration minus the released value. For an
        // airing program the value is seconds, so 300 seeks to 300,000 ms.
        linearSeekbarView.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number val) {
                int newVal = val.intValue();
                if (interactor.getProgram().isCurrentProgramDidEnd()) {
                    player.seekTo(player.getDuration() - newVal);
                    currentPosition = player.getCurrentPosition();
                    currentTimeTv.setText(Utils.getFormatedTimeIndication(currentPosition));
                    linearSeekbarView.setBuffer(currentPosition);
                    linearSeekbarView.setUpdatedThumbPosition(currentPosition);
                } else {
                    player.seekTo(newVal * 1000);
                    currentPosition = newVal * 1000;
                    currentTimeTv.setText(Utils.getFormatedTimeIndication(player.getCurrentPosition()));
                }

                linearSeekbarView.invalidate();
                startInfoBarsHideHandler();
            }
        });
    }

    /**
     * Clearing first keeps at most one pending hide. After 5 s the bars are hidden if they are
     * showing, and the runnable stops itself if the player is gone.
     */
    public void startInfoBarsHideHandler() {
        stopHideInfoBarsHandler();
        hideInfoBarsHandler = new Handler();
        int delay = 5000;
        Runnable autoCloseRunnable = new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    stopHideInfoBarsHandler();
                    return;
                }
                if (isInfoBarsShowing) {
                    toggleInfoBarsAndSetAutoCollapseTimer();
                }
            }
        };
        hideInfoBarsHandler.postDelayed(autoCloseRunnable, delay);
    }

    /**
     * Does nothing unless the parent is a CatchupTvshowFragment and the needed views and
     * animations exist. Hiding cancels the timer and showing restarts it. The fade branch uses
     * INVISIBLE, which keeps the container's layout space, while "tricom" uses GONE.
     */
    public void toggleInfoBarsAndSetAutoCollapseTimer() {
        if (AppController.getFlavoreName().equals("tricom")) {
            if (getParentFragment() instanceof CatchupTvshowFragment &&
                    controlsContainerUI != null && topInfoBar != null && showFromTop != null && topBarBottomToTop != null &&
                    showFromBottom != null && topBarTopToBottom != null) {
                if (isInfoBarsShowing) {
                    isInfoBarsShowing = false;
                    bottomInfoBar.startAnimation(showFromTop);
                    topInfoBar.startAnimation(topBarBottomToTop);
                    bottomInfoBar.setVisibility(View.GONE);
                    topInfoBar.setVisibility(View.GONE);
                    stopHideInfoBarsHandler();
                } else {
                    isInfoBarsShowing = true;
                    bottomInfoBar.setVisibility(View.VISIBLE);
                    topInfoBar.setVisibility(View.VISIBLE);
                    topInfoBar.startAnimation(topBarTopToBottom);
                    bottomInfoBar.startAnimation(showFromBottom);
                    startInfoBarsHideHandler();
                }
            }
        } else {
            if (getParentFragment() instanceof CatchupTvshowFragment &&
                    controlsContainerUI != null && fadeIn != null && fadeOut != null) {
                if (isInfoBarsShowing) {
                    isInfoBarsShowing = false;
                    controlsContainerUI.startAnimation(fadeOut);
                    controlsContainerUI.setVisibility(View.INVISIBLE);
                    stopHideInfoBarsHandler();
                } else {
                    isInfoBarsShowing = true;
                    controlsContainerUI.setVisibility(View.VISIBLE);
                    controlsContainerUI.startAnimation(fadeIn);
                    startInfoBarsHideHandler();
                }
            }
        }
    }

    public void stopHideInfoBarsHandler() {
        if (hideInfoBarsHandler != null) {
            hideInfoBarsHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setInfoBarsShowing(boolean infoBarsShowing) {
        isInfoBarsShowing = infoBarsShowing;
    }

    /**
     * A value containing "#" is parsed directly, a bare hex string gets "#" prepended, and
     * anything else is read as a decimal integer. "FF0000" becomes "#FF0000", and "123456" also
     * matches the hex pattern, so it is read as hex.
     */
    private int getGradientColor(String colorValue) {

        if (colorValue.contains("#")) {
            return Color.parseColor(colorValue);
        } else if (colorValue.matches("^[0-9A-Fa-f]+$")) {
            return Color.parseColor("#" + colorValue);
        } else {
            return Integer.parseInt(colorValue);
        }

    }

    /**
     * False unless the parent is a CatchupTvshowFragment that reports full screen.
     */
    private boolean isFullScreen() {
        return (getParentFragment() instanceof CatchupTvshowFragment &&
                ((CatchupTvshowFragment) getParentFragment()).isFullScreen());
    }


    /**
     * On phones the parent is told the player is ready before playback starts. The player then
     * seeks to the stored position for an ended program, or to the wall-clock offset for an airing
     * one, but only when that value is above 0. Other flavours then size the linear bar: in ms
     * from the media duration for an ended program, in seconds from the period for an airing one.
     */
    private void setupOnPrepared() {

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (getParentFragment() != null && !Utils.isTablet(requireActivity())) {
                    ((CatchupTvshowFragment) getParentFragment()).onCatchupMediaPlayerReady();
                }
                player.start();
                if (interactor.getProgram().isCurrentProgramDidEnd()) {
                    if (videoPosition > 0) {
                        currentPosition = videoPosition;
                        player.seekTo(videoPosition);
                    }
                } else {
                    int currentProgramPosition = getCurrentProgramPosition() * 1000;
                    if (currentProgramPosition > 0) {
                        currentPosition = currentProgramPosition;
                        player.seekTo(currentPosition);
                    }
                }

                if (!AppController.getFlavoreName().equals("tricom")) {
                    if (interactor.getProgram().isCurrentProgramDidEnd()) {
                        currentPosition =player.getCurrentPosition();
                        prepareLinearSeekBar(player.getDuration(), player.getCurrentPosition(), false);
                    } else {
                        currentPosition =player.getCurrentPosition() / 1000;
                        prepareLinearSeekBar((int) interactor.getProgram().getPeriod().getDuration(), (player.getCurrentPosition() / 1000), true);
                    }
                }
            }
        });
    }


    /**
     * Seconds between the device clock and the program period's start. It is 1,000 if the program
     * began 1,000 s ago and negative if the start is still ahead.
     */
    private int getCurrentProgramPosition() {

        int currentTimeInSeconds = (int) (System.currentTimeMillis() / 1000L);
        int startTimeInSeconds = (int) interactor.getProgram().getPeriod().getStart();
        return currentTimeInSeconds - startTimeInSeconds;
    }

    /**
     * duration and position must share a unit, milliseconds or seconds. Sets the range from 0 to
     * duration and the initial buffer, then places the thumb from its stored value.
     */
    private void prepareLinearSeekBar(int duration, int position, boolean isLiveCatchpu) {
        currentPosition = position;
        linearSeekbarView.setLiveCatchup(isLiveCatchpu);
        linearSeekbarView.setMaxValue(duration);
        linearSeekbarView.setMinValue(0);
        linearSeekbarView.setWithoutBufferEndVal(true);
        linearSeekbarView.initHandlerParams(position, duration);
        linearSeekbarView.duration = duration;
        linearSeekbarView.position = position;
        linearSeekbarView.setBuffer(position);
        linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(linearSeekbarView.getUpdatedThumbPosition()));
    }

    /**
     * Must run before the sound button is tapped. The icons depend on the flavour and
     * newLinearDesign.
     */
    public void setUpVolumeStateManager() {
        volumeStateManager = new VolumeStateManager(requireActivity());
        volumeStateManager.setVolumeStateListener(new VolumeStateManager.VolumeStateManagerListener() {
            @Override
            public void setSoundOnIcon() {
                Drawable soundOnIcon = isTricomAndNotNewLinearDesign() ?
                        getResources().getDrawable(R.drawable.ic_volume_up_black_24dp) : getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui);
                toggleSoundButton.setImageDrawable(soundOnIcon);
            }

            @Override
            public void setSoundOffIcon() {
                Drawable soundOffIcon = isTricomAndNotNewLinearDesign()
                        ? getResources().getDrawable(R.drawable.ic_volume_off_black_24dp) : getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui);
                toggleSoundButton.setImageDrawable(soundOffIcon);
            }
        });
    }

    public boolean getIsInMuteMode() {
        if (volumeStateManager != null) {
            return volumeStateManager.isInMuteMode();
        } else {
            return false;
        }
    }

    public VolumeStateManager getVolumeStateManager() {
        return volumeStateManager;
    }

    public ImageView getToggleSoundButton() {
        return toggleSoundButton;
    }

    /**
     * Unmutes the music stream through AudioManager. It does nothing if the fragment is detached
     * or the service is unavailable.
     */
    private void resumeAudio() {
        if (getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    private boolean isTricomAndNotNewLinearDesign() {
        return AppController.getFlavoreName().equals("tricom") && !newLinearDesign;
    }

    public View getControlsContainerUI() {
        return controlsContainerUI;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public NMPVideoView getPlayer() {
        return player;
    }


    /**
     * Host callbacks. onClickFullScreen is raised by player taps on tablets.
     */
    public interface PlayerFragmentListener {
        void onClickFullScreen();

        void onBackPress();
    }
}
