/*
 * A FrameLayout that hosts the video view and its control overlay, and drives playback of either a
 * streamed editorial or a downloaded file. Each Activity constructor registers callbacks with the
 * shared PlayingManager and a VolumeStateManager, inflates one of two layouts chosen by flavor
 * name, binds the views, loads a start position from a bookmark and hands the URL or Uri to the
 * video view; the prepared listener then starts playback and seeks. Once the first frame renders,
 * a one-second progress loop refreshes the time text, seek bar and skip buttons, and a five-second
 * timer hides the control bars after each interaction. The click handlers share offlineFlow,
 * videoPosition, the chapter lists and the skip counter, and toNull tears down playback, both
 * handlers and the volume receiver.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.VolumeStateManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.LinearSeekbarView;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarChangeListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnRangeSeekbarFinalValueListener;
import il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar.OnThumbnailPreviewStart;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.NMPVideoView;

/**
 * The player view itself: the hosting screen builds it with one of the Activity constructors, and
 * PlayingManager drives it through the listener registered in setPlayingManagerListener.
 */
public class SharedVodPlayer extends FrameLayout {

    /**
     * Drives the progress loop started by startBookmarkProgressHandler; it is kept in a field so
     * toNull can remove its pending callbacks.
     */
    private Handler bookmarkProgressHandler;
    private NMPVideoView nmpVideoView;
    private ImageView togglePlayPauseButton;
    private ImageView toggleSoundButton;
    private ImageView previewImageView;
    private TextView editorialNameTv;
    private ImageView nextChapterButton;
    private Activity activity;
    private SeekBar seekBar;
    private LinearSeekbarView linearSeekbarView;
    private String universeId;
    private View view;
    private Editorial editorial;
    private ArrayList<Editorial> editorialArrayList;
    private ArrayList<SharedVodDownload> downloadsArrayList;
    private TextView currentTimeTv;
    private TextView seasonNameTv;
    private ViewGroup bottomInfoBar;
    private FrameLayout topInfoBar;
    private ImageView backButton;
    private TextView totalTimeTv;
    private Animation fadeIn;
    private Animation fadeOut;
    private Animation showFromBottom;
    private Animation showFromTop;
    private Animation topBarTopToBottom;
    private Animation topBarBottomToTop;
    private Handler hideInfoBarsHandler;
    /**
     * Starts true because both layouts show the bars at first; each toggle flips it, and the hide
     * runnable reads it before acting.
     */
    private boolean isInfoBarsShowing = true;
    /**
     * Start position in milliseconds, taken from the user's or the download's bookmark, which is
     * stored in seconds; the prepared listener seeks here only when it is above zero, and
     * validateVideoPosition resets it to 0 when it falls in the end window.
     */
    private int videoPosition;
    private int adBreakVideoPosition;
    private LinearLayout infoBar;
    private ImageView skipFwdBtn;
    private ImageView skipBackBtn;
    private ImageView previousChapterButton;
    private View videoFrame;
    private VolumeStateManager volumeStateManager;
    private String previewImageUrl;
    private String videoUrl;
    private SharedVodDownload vodDownload;
    /**
     * True only for the downloaded-file constructor; it selects the download list, the offline
     * chapter lookups, the fixed 20-second end window and the offline stop popup across the class.
     */
    private boolean offlineFlow = false;
    /**
     * Replaced on every skip tap, so only the task scheduled by the last tap in a burst runs, and
     * that task applies all the taps counted so far.
     */
    private Timer timerForCountingSkipsPress = new Timer();
    /**
     * Taps gathered since the last applied skip; the main thread increments it and the timer task
     * reads it and resets it to 0.
     */
    private int countingSkip;
    /**
     * Created on first use by showPopup and reused afterwards; the info listener also dismisses it
     * when a metadata update arrives.
     */
    private GenericDialog genericDialog;
    /**
     * Milliseconds moved per counted tap, so one tap moves 10 s and three quick taps move 30 s.
     */
    public static final int THRESHOLD_SKIP = 10_000;

    /**
     * C'tor for online playback
     */
    public SharedVodPlayer(Activity activity,
                           Editorial editorial,
                           ArrayList<Editorial> editorialArrayList,
                           final String universeId,
                           final String videoUrl,
                           String previewImageUrl) {
        // The playing-manager and volume listeners are registered before the layout is inflated;
        // their callbacks read the view fields only when they fire. searchUserBookmark runs before
        // preparePlayer, so videoPosition is already set when the prepared listener seeks.
        super(activity);
        this.activity = activity;
        this.editorial = editorial;
        this.editorialArrayList = editorialArrayList;
        this.universeId = universeId;
        this.videoUrl = videoUrl;
        this.previewImageUrl = previewImageUrl;
        offlineFlow = false;
        setPlayingManagerListener();
        setUpVolumeStateManager();
        // The flavor name picks the layout: a match with this one string is the base flavor and
        // gets the base layout, and every other flavor gets the new-design layout with the extra
        // controls that findViewsByID looks up.
        if (AppController.getFlavoreName().equals("tricom")) {
            view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_layout, this);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_new_design_layout, this);
        }
        findViewsByID(view);
        searchUserBookmark();
        setUpUiElements();
        preparePlayer();
        // On a playback error the online flow asks PlayingManager for the playlist XML by the
        // chosen media's DRM id and returns false, so this listener does not mark the error as
        // handled.
        nmpVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppController.getPlayingManager().serviceActionGetXML(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
                return false;
            }
        });
        // In the online flow the prepared listener is attached after the path has been handed to
        // the view, whereas the offline constructor attaches it before preparing.
        setupOnPrepared();
    }

    /**
     * C'tor for offline (downloaded) playback
     */
    public SharedVodPlayer(Activity activity,
                           SharedVodDownload vodDownload, ArrayList<SharedVodDownload> downloadArrayList) {
        super(activity);
        // The whole offline setup sits in one try block; any exception is printed and the steps
        // after it are skipped.
        try {
            this.activity = activity;
            this.vodDownload = vodDownload;
            // The download's URL becomes videoUrl and is later parsed as a Uri by
            // preparePlayerLocalFile.
            videoUrl = vodDownload.getUrl();
            downloadsArrayList = downloadArrayList;
            offlineFlow = true;
            setPlayingManagerListener();
            setUpVolumeStateManager();
            if (AppController.getFlavoreName().equals("tricom")) {
                view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_layout, this);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.shared_vod_player_new_design_layout, this);
            }
            findViewsByID(view);
            setupOnPrepared();
            // Loads the download's bookmark into videoPosition before the file is prepared, so the
            // prepared listener can seek to it.
            searchDownloadBookmark();
            setUpUiElements();
            preparePlayerLocalFile();
            // Offline errors return true, marking them as handled here, and unlike the online flow
            // no new playlist request is made.
            nmpVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The attribute constructors only call super: no layout is inflated and volumeStateManager
     * stays null, so the playback methods and toNull need one of the Activity constructors.
     */
    public SharedVodPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharedVodPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Setting up onPrepared listener
     */
    private void setupOnPrepared() {
        // Playback starts first and then seeks to the bookmark if there is one; in the new-design
        // flavor the linear seek bar is then sized from the player's duration and current
        // position, both in milliseconds.
        nmpVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                nmpVideoView.start();
                if (videoPosition > 0) {
                    nmpVideoView.seekTo(videoPosition);
                }
                if (!AppController.getFlavoreName().equals("tricom")) {
                    prepareLinearSeekBar(nmpVideoView.getDuration(), nmpVideoView.getCurrentPosition());
                }
            }
        });
    }


    /**
     * Setting up listener to controls the video
     */
    private void setPlayingManagerListener() {
        // Registers this player as PlayingManager's VOD listener, so PlayingManager can start,
        // pause, resume, re-point, query and step playback; the chapter and skip commands are
        // routed through the buttons' own click handlers.
        AppController.getPlayingManager().setPlayingManagerVodListener(new PlayingManager.PlayingManagerVodListener() {
            @Override
            public void startPlaying() {
                // Playback has begun: the progress dialog shown by the chapter buttons is
                // dismissed and the preview image is hidden before picture-in-picture is
                // configured.
                Utils.dismissProgressDialog();
                previewImageView.setVisibility(GONE);
                AppController.getPlayingManager().initPipConfigurations();

            }

            @Override
            public void setAndPlayUrl() {
                preparePlayer();
            }

            @Override
            public void setNewUrl(String url) {
                // Stores the new URL and reloads it through preparePlayer; the prepared listener
                // then starts playback and seeks to videoPosition.
                videoUrl = url;
                setAndPlayUrl();
            }

            @Override
            public int getCurrentVideoPosition() {
                // Reports whole seconds, truncated: 125,900 ms gives 125. After toNull the view is
                // null, so the stored videoPosition, which toNull set to 0, is used instead.
                return (int) TimeUnit.MILLISECONDS.toSeconds(nmpVideoView != null ? nmpVideoView.getCurrentPosition() : videoPosition);
            }

            @Override
            public void pauseVideo() {
                // The icon swap matches the play/pause button's own click handler: a play icon
                // while paused, with a different drawable in the new-design flavor.
                int drawableId = R.drawable.ic_play_arrow_black_24dp;
                if (!AppController.getFlavoreName().equals("tricom")) {
                    drawableId = R.drawable.play_new_shared_vod_ui;
                }
                togglePlayPauseButton.setImageDrawable(getResources().getDrawable(drawableId));
                nmpVideoView.pause();

            }

            @Override
            public void resumeVideo() {
                nmpVideoView.resume();
                int drawableId = R.drawable.ic_pause_black_24dp;
                if (!AppController.getFlavoreName().equals("tricom")) {
                    drawableId = R.drawable.pause_new_shared_vod_ui;
                }
                togglePlayPauseButton.setImageDrawable(getResources().getDrawable(drawableId));

            }

            @Override
            public void setLastPlayablePositionInfo(int videoDuration) {
                // Duration is written into the total-time text only while both views exist; resume
                // is then called on the video view.
                if (nmpVideoView != null && totalTimeTv != null) {

                    totalTimeTv.setText(Utils.getFormatedTimeIndication(videoDuration));
                }
                nmpVideoView.resume();
            }

            @Override
            public void onLicenseExpired() {
                // License expiry leaves the player by sending a back press to the host activity.
                activity.onBackPressed();
            }


            @Override
            public void nextChapter() {
                // Remote chapter and skip commands call the buttons' click listeners, so they go
                // through the same index checks, progress dialog and tap counting as a real tap.
                nextChapterButton.callOnClick();
            }

            @Override
            public void previousChapter() {
                previousChapterButton.callOnClick();
            }

            @Override
            public void skipForward() {
                skipFwdBtn.callOnClick();
            }

            @Override
            public void skipBackwards() {
                skipBackBtn.callOnClick();
            }

        });
    }

    private void setUpVolumeStateManager() {
        // Built from the activity. Both callbacks swap the sound icon for the current flavor and
        // then restart the five-second hide countdown, so the bars stay up while the volume
        // changes.
        volumeStateManager = new VolumeStateManager(activity);
        volumeStateManager.setVolumeStateListener(new VolumeStateManager.VolumeStateManagerListener() {
            @Override
            public void setSoundOnIcon() {
                if (AppController.getFlavoreName().equals("tricom")) {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                } else {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));
                }
                stopHideInfoBarsHandler();
                startInfoBarsHideHandler();
            }

            @Override
            public void setSoundOffIcon() {
                if (AppController.getFlavoreName().equals("tricom")) {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                } else {
                    toggleSoundButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui));
                }
                stopHideInfoBarsHandler();
                startInfoBarsHideHandler();
            }
        });
    }


    /**
     * Stops video playback
     */
    public void stopPlaying() {
        // Stops only the video view; the progress loop, the hide timer and the volume receiver
        // stay active until toNull runs.
        nmpVideoView.stopPlayback();
    }

    /**
     * Find layout views by their ID
     */
    private void findViewsByID(View view) {
        // Views that exist only in the new-design layout (the info bar, the previous chapter
        // button, the skip buttons and the linear seek bar) are looked up only outside the base
        // flavor and stay null in it; the base flavor uses the platform SeekBar instead.
        editorialNameTv = view.findViewById(R.id.shared_vod_player_editorial_name_text_view);
        togglePlayPauseButton = view.findViewById(R.id.shared_vod_player_pause_play_btn);
        previewImageView = view.findViewById(R.id.shared_vod_player_preview_image_view);
        bottomInfoBar = view.findViewById(R.id.shared_vod_player_bottom_controller_bar);
        nextChapterButton = view.findViewById(R.id.shared_vod_player_next_chapter_btn);
        if (!AppController.getFlavoreName().equals("tricom")) {
            infoBar = view.findViewById(R.id.info_bar);
            previousChapterButton = view.findViewById(R.id.shared_vod_player_pre_chapter_btn);
            skipBackBtn = view.findViewById(R.id.shared_vod_player_skip_back_btn);
            skipFwdBtn = view.findViewById(R.id.shared_vod_player_skip_fwd_btn);

            linearSeekbarView = view.findViewById(R.id.shared_new_vod_player_seek_bar);
            // For one named flavor the linear bar's highlight is switched to colour mode 1.
            if (AppController.getFlavoreName().equals("play")) {
                linearSeekbarView.setBarHighlightColorMode(1);
            }
            // Styled right after lookup because setUpLinearSeekBar needs the view; it reads
            // editorial only when the stack's universe id is "600".
            setUpLinearSeekBar();

        } else {
            seekBar = view.findViewById(R.id.shared_vod_player_seek_bar);
        }
        toggleSoundButton = view.findViewById(R.id.shared_vod_player_toggle_sound_btn);
        nmpVideoView = view.findViewById(R.id.shared_vod_player_nmp_video_view);
        currentTimeTv = view.findViewById(R.id.shared_vod_player_current_time);
        seasonNameTv = view.findViewById(R.id.shared_vod_player_season_name);
        topInfoBar = view.findViewById(R.id.shared_vod_player_top_info_bar);
        totalTimeTv = view.findViewById(R.id.shared_vod_player_total_time);
        backButton = view.findViewById(R.id.shared_vod_player_back_button);
        // Enlarges the touch areas of the small control buttons by the given amounts so they are
        // easier to hit.
        Utils.increaseTouchHitArea(togglePlayPauseButton, 30, 50, 30, 30);
        Utils.increaseTouchHitArea(toggleSoundButton, 10, 10, 10, 10);
        Utils.increaseTouchHitArea(nextChapterButton, 10, 10, 10, 10);
        Utils.increaseTouchHitArea(toggleSoundButton, 10, 10, 10, 10);
    }

    /**
     * Setting up UI elements to play smoothly inside or outside the player (fullscreen/small)
     */
    private void setUpUiElements() {
        // The preview image stays visible until PlayingManager's startPlaying callback hides it,
        // and the animations must be loaded before any bar toggle uses them.
        setCurrentProgramPreviewImage(previewImageUrl);
        loadAnimations();
        togglePlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap restarts the five-second hide countdown, and resetInfoBarsHandler at
                // the end of the handler restarts it once more.
                stopHideInfoBarsHandler();
                startInfoBarsHideHandler();
                // The playing state decides the action: pause and show the play icon, or resume
                // and show the pause icon.
                if (nmpVideoView.isPlaying()) {
                    int drawableId = R.drawable.ic_play_arrow_black_24dp;
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        drawableId = R.drawable.play_new_shared_vod_ui;
                    }
                    togglePlayPauseButton.setImageDrawable(getResources().getDrawable(drawableId));
                    nmpVideoView.pause();
                } else {
                    nmpVideoView.resume();
                    int drawableId = R.drawable.ic_pause_black_24dp;
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        drawableId = R.drawable.pause_new_shared_vod_ui;
                    }
                    togglePlayPauseButton.setImageDrawable(getResources().getDrawable(drawableId));
                }
                resetInfoBarsHandler();
            }
        });
        toggleSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeStateManager.toggleSound(toggleSoundButton);
                resetInfoBarsHandler();
            }
        });
        nextChapterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is dismissed by startPlaying once the new chapter plays. 0
                // means no next chapter, because a real next index is always at least 1, so
                // nothing is started in that case.
                Utils.showProgressDialog(activity);
                final int nextChapterIndex = offlineFlow ? getNextChapterIndexOffline() : getNextChapterIndex();
                if (nextChapterIndex != 0) {
                    if (offlineFlow) {
                        AppController.getPlayingManager().startNextChapterFlowVodOffline(nextChapterIndex);
                    } else {
                        AppController.getPlayingManager().startNextChapterFlowVod(nextChapterIndex);

                    }
                }
            }
        });
        // A false result has already dimmed and disabled the button; here it is also removed from
        // the layout with GONE.
        if (!setUpNextChapterButton()) {
            nextChapterButton.setVisibility(GONE);
        }

        if (!AppController.getFlavoreName().equals("tricom")) {
            if (!setUpPreviousChapterButton()) {
                previousChapterButton.setVisibility(GONE);
            }

            previousChapterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showProgressDialog(activity);
                    final int previousChapterIndex = offlineFlow ? getPreviousChapterIndexOffline() : getPreviousChapterIndex();
                    // -1 marks that there is no previous chapter; both directions start through
                    // the same PlayingManager next-chapter call, which takes the target index.
                    if (previousChapterIndex != -1) {
                        if (offlineFlow) {
                            AppController.getPlayingManager().startNextChapterFlowVodOffline(previousChapterIndex);
                        } else {
                            AppController.getPlayingManager().startNextChapterFlowVod(previousChapterIndex);
                        }
                    }
                }
            });

            skipBackBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sign of the rotation also gives the direction: a negative value turns
                    // the icon back and makes the timer task call skipBackward.
                    skipHandler(v, -35);
                }
            });

            skipFwdBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipHandler(v, 35);
                }
            });
        }
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        nmpVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The info code selects the reaction; only rendering start returns true, and every
                // other case ends by returning false.
                switch (what) {
                    // player-specific code: playback stopped
                    case 799:
                        // Offline, the stop shows a translated popup whose button closes it and
                        // leaves the player.
                        if (offlineFlow) {
                            final String message = ContentHelperUtils.getTranslationByKey("D2GO_PlayingStopedError_message");
                            final String buttonText = ContentHelperUtils.getTranslationByKey("D2GO_PlayingStopedError_btn_text");
                            showPopup(message, buttonText);
                        } else {
                            // The shared buffer-ended flag guards this branch: it is set before
                            // backing out and cleared in handleVodOnlineBufferEndedScenario after
                            // the error messages are shown.
                            if (!AppController.getPlayingManager().getBufferDidEnd()) {
                                AppController.getPlayingManager().setBufferDidEnd(true);
                                activity.onBackPressed();
                                handleVodOnlineBufferEndedScenario();
                            }
                        }
                        break;
                    // Duration is known once the first frame renders: the total time is shown, and
                    // validateVideoPosition checks the end window and starts the progress loop and
                    // the hide timer.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        totalTimeTv.setText(Utils.getFormatedTimeIndication(nmpVideoView.getDuration()));
                        validateVideoPosition();
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        AppLogger.d("s", "sss");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        AppLogger.d("s", "sss");
                        break;
                    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        // A metadata update closes the offline stop popup if it is on screen.
                        if (genericDialog != null && genericDialog.isShowing()) {
                            genericDialog.dismiss();
                        }
                        break;
                }
                return false;
            }
        });

        nmpVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles the bars and sets or cancels the auto-hide timer to
                // match.
                toggleInfoBarsAndSetAutoCollapseTimer();
            }
        });
        nmpVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A duration of 0 skips all handling. Reaching exactly the duration counts as
                // finished: in picture-in-picture the video is hidden and the preview image
                // restored, otherwise the video fragment's activity gets a back press.
                int videoDuration = nmpVideoView.getDuration();
                if (videoDuration != 0) {
                    if (nmpVideoView.getCurrentPosition() == videoDuration) {
                        if (activity.isInPictureInPictureMode()) {
                            AppController.getPlayingManager().resetActivityOnResume(true);
                            nmpVideoView.setVisibility(GONE);
                            setCurrentProgramPreviewImage(previewImageUrl);
                            AppController.getPlayingManager().executeFinishPlayingPipMode();
                            return;
                        }
                        AppController.getPlayingManager().getVideoFragment().getActivity().onBackPressed();
                    } else if (nmpVideoView.getCurrentPosition() >= (videoDuration - 6_000)) {
                        nmpVideoView.seekTo(0);
                    }
                }
            }
        });
        // Only the base flavor has the platform SeekBar, and its progress is a 0 to 100 percentage
        // of the duration.
        if (AppController.getFlavoreName().equals("tricom")) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    stopHideInfoBarsHandler();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Converts the percentage to milliseconds: progress 25 with a duration of
                    // 1,200,000 seeks to 300,000, and the current-time text is then refreshed from
                    // the player.
                    nmpVideoView.seekTo(seekBar.getProgress() * nmpVideoView.getDuration() / 100);
                    int currentPosition = nmpVideoView.getCurrentPosition();
                    currentTimeTv.setText(Utils.getFormatedTimeIndication(currentPosition));
                    startInfoBarsHideHandler();
                }
            });
        }
        // Syncs the sound icon with the current volume state before the metadata is shown.
        volumeStateManager.validateSoundState(toggleSoundButton);
        // Offline playback shows the download's metadata, and online playback shows the
        // editorial's.
        if (offlineFlow) {
            displayDownloadInfo();
        } else {
            displayEditorialInfo();
        }
    }

    /**
     * Acts only while the flag is set and clears it, so the two messages appear once; they are
     * shown only when a MainActivity instance exists.
     */
    private void handleVodOnlineBufferEndedScenario() {
        if (AppController.getPlayingManager().getBufferDidEnd()) {
            AppController.getPlayingManager().setBufferDidEnd(false);
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().showErrorIfCurrentFragmentIsNotDownloads();
                MainActivity.getInstance().showDataNotAvailableMessage(true);
            }
        }
    }

    /**
     * Groups rapid taps: each tap rotates the icon, stops the hide timer, cancels the pending task
     * and schedules a new one 300 ms later. For example, three taps 200 ms apart leave
     * countingSkip at 3, and one task then seeks 30,000 ms.
     */
    private void skipHandler(final View view, final int rotation) {
        view.animate().rotation(rotation).start();
        stopHideInfoBarsHandler();
        // A cancelled java.util.Timer cannot schedule again, so a new Timer is created for each
        // tap.
        timerForCountingSkipsPress.cancel();
        timerForCountingSkipsPress = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread: the seek and the counter reset happen there,
                // while the icon reset and the hide timer are posted to the main looper because
                // view work belongs on the UI thread.
                if (rotation < 0) {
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
        // Incremented before scheduling, so the first tap already counts as 1.
        countingSkip++;
        timerForCountingSkipsPress.schedule(t, 300);
    }

    /**
     * Seeks back by count times 10,000 ms when the target stays above 0, and to 0 otherwise. At
     * position 25,000, a count of 2 gives 5,000, and a count of 3 gives 0.
     */
    private void skipBackward(int countingSkip) {
        int currentPosition = nmpVideoView.getCurrentPosition();
        if (canSkipBackward(currentPosition, countingSkip)) {
            nmpVideoView.seekTo(currentPosition - (countingSkip * THRESHOLD_SKIP));
        } else {
            nmpVideoView.seekTo(0);
        }
    }

    /**
     * Seeks ahead when the target stays below the duration, and to the duration itself otherwise.
     * At position 50,000 with a duration of 55,000, one tap targets 60,000, which is not below, so
     * it seeks to 55,000.
     */
    private void skipForward(int countingSkip) {
        int currentPosition = nmpVideoView.getCurrentPosition();
        int totalTime = nmpVideoView.getDuration();
        if (canSkipForward(currentPosition, totalTime, countingSkip)) {
            nmpVideoView.seekTo(currentPosition + (countingSkip * THRESHOLD_SKIP));
        } else {
            nmpVideoView.seekTo(totalTime);
        }
    }

    /**
     * A single dialog is created lazily with an empty, hidden title and the given button text.
     * Later calls reuse it, keeping the first message and button text, and show it only if it is
     * not already showing.
     */
    private void showPopup(String message, String btnText) {
        if (genericDialog == null) {
            genericDialog = new GenericDialog(activity, "", message);
            genericDialog.hideTitle();
            genericDialog.setButtonText(btnText);
            genericDialog.getDismissBtn().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    genericDialog.dismiss();
                    // The activity is null-checked before the back press that leaves the player.
                    if (activity != null) activity.onBackPressed();
                }
            });
        }
        if (!genericDialog.isShowing()) {
            genericDialog.show();
        }
    }

    /**
     * Check if next chapter is possible, and disable button if not
     */

    private boolean setUpNextChapterButton() {
        // Returns true only when a next chapter exists and, offline, the interactor reports that
        // download as playable; every false path also dims the button to 0.2 alpha and disables
        // it.
        if (offlineFlow) {
            if (downloadsArrayList == null || downloadsArrayList.isEmpty()) {
                nextChapterButton.setAlpha(0.2f);
                nextChapterButton.setEnabled(false);
                return false;
            }
            int nextChapterIndex = getNextChapterIndexOffline();
            if (nextChapterIndex == 0) {
                nextChapterButton.setAlpha(0.2f);
                nextChapterButton.setEnabled(false);
                return false;
            } else {
                // The offline check looks at the target download itself, so a next chapter that
                // the interactor marks as not playable disables the button.
                boolean shouldShowPlayButtonOnDownloads = AppController.getDownload2GoManager().getDownload2GoInteractor().shouldShowPlayButtonOnDownload(downloadsArrayList.get(nextChapterIndex));
                if (!shouldShowPlayButtonOnDownloads) {
                    nextChapterButton.setAlpha(0.2f);
                    nextChapterButton.setEnabled(false);
                    return false;
                }

            }
        } else {
            if (editorialArrayList == null || editorialArrayList.isEmpty()) {
                nextChapterButton.setAlpha(0.2f);
                nextChapterButton.setEnabled(false);
                return false;
            }
            if (getNextChapterIndex() == 0) {
                nextChapterButton.setAlpha(0.2f);
                nextChapterButton.setEnabled(false);
                return false;
            }
        }
        return true;
    }

    /**
     * Check if previous chapter is possible, and disable button if not
     */
    private boolean setUpPreviousChapterButton() {
        // Mirror of setUpNextChapterButton for the previous chapter, with -1 as the no-previous
        // marker.
        if (offlineFlow) {
            if (downloadsArrayList == null || downloadsArrayList.isEmpty()) {
                previousChapterButton.setAlpha(0.2f);
                previousChapterButton.setEnabled(false);
                return false;
            }
            int previousChapterIndex = getPreviousChapterIndexOffline();
            if (previousChapterIndex == -1) {
                previousChapterButton.setAlpha(0.2f);
                previousChapterButton.setEnabled(false);
                return false;
            } else {
                boolean shouldShowPlayButtonOnDownloads = AppController.getDownload2GoManager().getDownload2GoInteractor().shouldShowPlayButtonOnDownload(downloadsArrayList.get(previousChapterIndex));
                if (!shouldShowPlayButtonOnDownloads) {
                    previousChapterButton.setAlpha(0.2f);
                    previousChapterButton.setEnabled(false);
                    return false;
                }
            }
        } else {
            if (editorialArrayList == null || editorialArrayList.isEmpty()) {
                previousChapterButton.setAlpha(0.2f);
                previousChapterButton.setEnabled(false);
                return false;
            }
            if (getPreviousChapterIndex() == -1) {
                previousChapterButton.setAlpha(0.2f);
                previousChapterButton.setEnabled(false);
                return false;
            }
        }
        return true;
    }


    /**
     * Presents the meta data of the video on the UI
     */
    private void displayDownloadInfo() {
        // The name line gets the title and the current-time text shows the bookmark start. The
        // season line appears only when the download has a parent name, showing the season name
        // or, when that is null or empty, the title.
        editorialNameTv.setText(vodDownload.getTitle());
        currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
        if (vodDownload.getParentName() != null) {
            seasonNameTv.setVisibility(VISIBLE);
            seasonNameTv.setText((vodDownload.getSeasonName() != null && !vodDownload.getSeasonName().isEmpty() ? vodDownload.getSeasonName() : vodDownload.getTitle()));
            if (!"play".equals("play")) {
                if (vodDownload.getScoring() > 0) {
                    editorialNameTv.setText(ContentHelperUtils.getTranslationByKey("Chapter") + " " + Double.valueOf(vodDownload.getScoring()).intValue());
                } else {
                    editorialNameTv.setText(vodDownload.getTitle());
                }
            } else {
                editorialNameTv.setText(vodDownload.getTitle());
            }
        }
    }

    /**
     * Presents the meta data of the video on the UI
     */
    private void displayEditorialInfo() {
        // In the base flavor the title and formatted bookmark time are always shown, and the
        // season line only when the editorial has a parent name.
        if (AppController.getFlavoreName().equals("tricom")) {

            editorialNameTv.setText(editorial.getTitle());
            currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
            if (editorial.getParentName() != null) {
                seasonNameTv.setVisibility(VISIBLE);
                seasonNameTv.setText((editorial.getSeasonName() != null && !editorial.getSeasonName().isEmpty() ? editorial.getSeasonName() : editorial.getTitle()));
                if (editorial.getScoring().isEmpty() || "play".equals("play")) {
                    editorialNameTv.setText(editorial.getTitle());
                } else {
                    double scoring = 0;
                    // A scoring that cannot be parsed stays 0 and falls back to the title.
                    try {
                        scoring = Double.valueOf(editorial.getScoring());
                    } catch (Exception e) {
                    }
                    if (scoring > 0) {
                        editorialNameTv.setText(ContentHelperUtils.getTranslationByKey("Chapter") + " " + (int) scoring);
                    } else {
                        editorialNameTv.setText(editorial.getTitle());
                    }
                }
            }
        } else {
            // In the new-design flavor an editorial without a parent name shows its title in the
            // season line and hides the name line; with a parent name, the season line shows the
            // season name or falls back to the title.
            if (editorial.getParentName() == null) {
                seasonNameTv.setVisibility(VISIBLE);
                editorialNameTv.setVisibility(GONE);
                seasonNameTv.setText(editorial.getTitle());
                currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
            } else {
                editorialNameTv.setText(editorial.getTitle());
                currentTimeTv.setText(Utils.getFormatedTimeIndication(videoPosition));
                if (editorial.getParentName() != null) {
                    seasonNameTv.setVisibility(VISIBLE);
                    seasonNameTv.setText((editorial.getSeasonName() != null && !editorial.getSeasonName().isEmpty() ? editorial.getSeasonName() : editorial.getTitle()));
                    if (!editorial.getScoring().isEmpty() && !"play".equals("play")) {
                        double scoring = 0;
                        try {
                            scoring = Double.valueOf(editorial.getScoring());
                        } catch (Exception e) {
                        }
                        if (scoring > 0) {
                            editorialNameTv.setText(ContentHelperUtils.getTranslationByKey("Chapter") + " " + (int) scoring);
                        } else {
                            editorialNameTv.setText(editorial.getTitle());
                        }
                    } else {
                        editorialNameTv.setText(editorial.getTitle());
                    }
                }
            }
        }
    }

    /**
     * Sets the preview image as background till playback begins
     *
     * @param urlToActualAsset url of the preview image
     */
    public void setCurrentProgramPreviewImage(String urlToActualAsset) {
        // The preview is shown again on each call, including at picture-in-picture completion;
        // Glide loads the image only when an activity is set.
        previewImageView.setVisibility(VISIBLE);
        if (activity != null) {
            Glide.with(activity).load(urlToActualAsset)
                    .into(previewImageView);
        }
    }

    /**
     * If user had a bookmark on video, update video position so next time the user will resume playing,
     * the player will start at bookmark position instead of 0
     */
    private void searchUserBookmark() {
        // Scans the logged-in user's bookmarks for the editorial's id, and the first match wins.
        // The stored position is in seconds, so 95 becomes 95,000 ms; with no match videoPosition
        // stays 0 and the prepared listener does not seek.
        if (UserLoginData.getUser().getBookmarks() != null) {
            if (UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
                for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser().getBookmarks().getBookmarks()) {
                    if (editorial.getId().equals(bookmark.getContentId())) {
                        videoPosition = (int) TimeUnit.SECONDS.toMillis(bookmark.getPosition());
                        adBreakVideoPosition = videoPosition;
                        break;
                    }
                }
            }
        }
    }

    /**
     * If user had a bookmark on video, update video position so next time the user will resume playing,
     * the player will start at bookmark position instead of 0
     */
    private void searchDownloadBookmark() {
        // The download keeps its own bookmark in seconds, so 95 becomes 95,000 ms.
        videoPosition = (int) TimeUnit.SECONDS.toMillis(vodDownload.getBookmark());
    }

    /**
     * Restarts the video from the beginning if the position is near the end, then starts the progress updates
     */
    private void validateVideoPosition() {
        // The end window is in seconds: a fixed 20 offline, and online the general parameter read
        // here. With a duration of 1,800,000 ms and 20 s the limit is 1,780,000, so a start at
        // 1,790,000 restarts at 0 instead of resuming in the last seconds.
        int lastDuration = offlineFlow ? 20 : ((int) GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkEndOffAssetInterval"));
        int videoPlayerDuration = nmpVideoView.getDuration();
        if (nmpVideoView.getCurrentPosition() >= (videoPlayerDuration - TimeUnit.SECONDS.toMillis(lastDuration))) {
            videoPosition = 0;
            nmpVideoView.seekTo(0);
        }
        // After the check, the thumb animation, the progress loop and the hide timer start in that
        // order.
        animateThumbToBookmarkProgress();
        startBookmarkProgressHandler();
        startInfoBarsHideHandler();
    }

    /**
     * Using Dorsafen player
     */
    private void preparePlayer() {
        // Online content is handed over as a path string; the prepared listener takes over once
        // the player is ready.
        nmpVideoView.setVideoPath(videoUrl);
    }

    private void preparePlayerLocalFile() {
        // Downloaded content is handed over as a parsed Uri instead of a path string.
        nmpVideoView.setVideoURI(Uri.parse(videoUrl));
    }

    /**
     * If the user got bookmark, sets the thumb to its position
     */
    private void animateThumbToBookmarkProgress() {
        // Moves the thumb to the bookmark after 400 ms, only when an editorial is set. Progress is
        // a percentage of the metadata duration: position 90,000 with duration "1800" gives 90,000
        // × 100 / 1,800,000 = 5. The base flavor animates the SeekBar up from 0 over 1,000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editorial != null) {
                    int progress = videoPosition * 100 / ((offlineFlow ? Integer.valueOf(vodDownload.getDuration()) : Integer.valueOf(editorial.getDuration())) * 1000);
                    if (AppController.getFlavoreName().equals("tricom")) {
                        Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(seekBar, 0, progress);
                        anim.setDuration(1000);
                        seekBar.startAnimation(anim);
                        seekBar.setProgress(progress);
                    } else {
                        linearSeekbarView.setUpdatedThumbPosition(progress);
                    }
                }
            }
        }, 400);
    }

    /**
     * Starts timer of showing and hiding the control bar
     */
    private void startInfoBarsHideHandler() {
        // Each call makes a new Handler and stores it in the field, so stopHideInfoBarsHandler
        // clears only the task posted by the latest call. After 5,000 ms the bars are hidden if
        // still showing; once toNull has cleared the view, the runnable only stops the handler.
        hideInfoBarsHandler = new Handler();
        final Runnable hideInfoBarRunnable = new Runnable() {
            @Override
            public void run() {
                if (nmpVideoView == null) {
                    stopHideInfoBarsHandler();
                    return;
                }
                if (isInfoBarsShowing) {
                    toggleInfoBarsAndSetAutoCollapseTimer();
                }
            }
        };
        hideInfoBarsHandler.postDelayed(hideInfoBarRunnable, 5_000);
    }

    /**
     * Removes every pending callback of the current handler, and does nothing if no timer was ever
     * started.
     */
    private void stopHideInfoBarsHandler() {
        if (hideInfoBarsHandler != null) {
            hideInfoBarsHandler.removeCallbacksAndMessages(null);
        }
    }

    private void resetInfoBarsHandler() {
        stopHideInfoBarsHandler();
        startInfoBarsHideHandler();
    }

    /**
     * Toggle info bars and restart the auto hiding collapse
     */
    public void toggleInfoBarsAndSetAutoCollapseTimer() {
        // Hiding sets the flag first, plays the exit animation, sets GONE, re-applies full screen
        // and stops the timer. Showing sets VISIBLE before the entry animation so it can be seen,
        // then restarts the five-second timer. The base flavor animates two bars, the new design
        // fades one.
        if (isInfoBarsShowing) {
            isInfoBarsShowing = false;
            if (AppController.getFlavoreName().equals("tricom")) {
                bottomInfoBar.startAnimation(showFromTop);
                topInfoBar.startAnimation(topBarBottomToTop);
                bottomInfoBar.setVisibility(GONE);
                topInfoBar.setVisibility(GONE);
            } else {
                infoBar.startAnimation(fadeOut);
                infoBar.setVisibility(GONE);
            }
            hideNavigationControlInFullScreenMode();
            stopHideInfoBarsHandler();
        } else {
            isInfoBarsShowing = true;
            if (AppController.getFlavoreName().equals("tricom")) {
                bottomInfoBar.setVisibility(VISIBLE);
                topInfoBar.setVisibility(VISIBLE);
                topInfoBar.startAnimation(topBarTopToBottom);
                bottomInfoBar.startAnimation(showFromBottom);
            } else {
                infoBar.setVisibility(View.VISIBLE);
                infoBar.startAnimation(fadeIn);
            }
            startInfoBarsHideHandler();
        }
    }

    /**
     * Picture-in-picture shows or hides the new-design info bar directly, with no animation, timer
     * or flag change; infoBar exists only in the new-design layout.
     */
    public void toggleInfoBarsPipMode(boolean shouldShow) {
        if (shouldShow) {
            infoBar.setVisibility(View.VISIBLE);
        } else {
            infoBar.setVisibility(View.GONE);
        }
    }

    private void hideNavigationControlInFullScreenMode() {
        if (activity != null) {
            // Full-screen and no-limits window flags plus immersive system UI flags hide the
            // status and navigation bars and lay the content out behind them.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Finds the current editorial by id from the front and returns the following index, or 0 when
     * it is last or missing. For [A, B, C], B gives 2 and C gives 0.
     */
    private int getNextChapterIndex() {
        if (editorialArrayList != null) {
            for (int i = 0; i < editorialArrayList.size(); i++) {
                if (editorial.getId().equals(editorialArrayList.get(i).getId())) {
                    if (i + 1 < editorialArrayList.size()) {
                        return i + 1;
                    }
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Same search over the downloads by id, with 0 again meaning there is no next chapter.
     */
    private int getNextChapterIndexOffline() {
        if (downloadsArrayList != null) {
            for (int i = 0; i < downloadsArrayList.size(); i++) {
                if (vodDownload.getId().equals(downloadsArrayList.get(i).getId())) {
                    if (i + 1 < downloadsArrayList.size()) {
                        return i + 1;
                    }
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Searches from the back and returns the index before the current editorial, or -1 when it is
     * first or missing. For [A, B, C], B gives 0 and A gives -1.
     */
    private int getPreviousChapterIndex() {
        if (editorialArrayList != null) {
            for (int i = editorialArrayList.size() - 1; i >= 0; i--) {
                if (editorial.getId().equals(editorialArrayList.get(i).getId())) {
                    if (i - 1 > -1) {
                        return i - 1;
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Download version of the previous-chapter search: it returns -1 when the current download is
     * first, and 0 when its id is not in the list.
     */
    private int getPreviousChapterIndexOffline() {
        if (downloadsArrayList != null) {
            for (int i = downloadsArrayList.size() - 1; i >= 0; i--) {
                if (vodDownload.getId().equals(downloadsArrayList.get(i).getId())) {
                    if (i - 1 > -1) {
                        return i - 1;
                    }
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Load all animations from avail files
     */
    private void loadAnimations() {
        // The three show and hide pairs used by toggleInfoBarsAndSetAutoCollapseTimer: fades for
        // the new design, and slides for the two bars of the base layout.
        fadeIn = (AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        fadeOut = (AnimationUtils.loadAnimation(activity, R.anim.fade_out));
        showFromBottom = (AnimationUtils.loadAnimation(activity, R.anim.buttom_up));
        showFromTop = (AnimationUtils.loadAnimation(activity, R.anim.up_buttom));
        topBarTopToBottom = (AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_top_to_bottom));
        topBarBottomToTop = (AnimationUtils.loadAnimation(activity, R.anim.player_top_info_bar_bottom_to_top));

    }

    /**
     * Stops playback and handlers and clears the local fields
     */
    public void toNull() {
        // Teardown order: stop playback, cancel the progress loop, clear references, cancel the
        // hide timer and unregister the volume receiver. With nmpVideoView null, the progress and
        // hide runnables stop acting and getCurrentVideoPosition falls back to 0.
        if (nmpVideoView != null) {
            nmpVideoView.stopPlayback();
        }
        if (bookmarkProgressHandler != null) {
            bookmarkProgressHandler.removeCallbacksAndMessages(null);
        }
        nmpVideoView = null;
        videoUrl = null;
        previewImageUrl = null;
        universeId = null;
        previewImageView = null;
        editorial = null;
        editorialArrayList = null;
        videoPosition = 0;
        stopHideInfoBarsHandler();
        volumeStateManager.unregisterVolumeReceiver();
    }


    /**
     * Duration in milliseconds, or 0 once toNull has cleared the view.
     */
    public int getLastPlayableAssetDuration() {
        if (nmpVideoView != null) {
            return nmpVideoView.getDuration();
        }
        return 0;
    }

    public NMPVideoView getNmpVideoView() {
        return nmpVideoView;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isInfoBarsShowing() {
        return isInfoBarsShowing;
    }

    public ImageView getTogglePlayPauseButton() {
        return togglePlayPauseButton;
    }

    /**
     * Offline only: the live position, or the stored videoPosition once the view is gone, is saved
     * in whole seconds (125,400 ms gives 125), and the download's JSON is written as private
     * metadata under its uuid.
     */
    public void saveOfflineBookmark() {
        if (vodDownload != null) {
            vodDownload.setBookmark((int) (nmpVideoView != null ? TimeUnit.MILLISECONDS.toSeconds(nmpVideoView.getCurrentPosition()) :
                    TimeUnit.MILLISECONDS.toSeconds(videoPosition)));
            AppController.getDownload2GoManager().getDownloadManager().setPrivateMetadata(vodDownload.getUuid(), vodDownload.createJsonObject().toString());
        }
    }

    /**
     * The bar is grey with a highlight gradient taken from the universe's start and end colours,
     * and the left thumb is transparent so only the right thumb shows; for one named flavor the
     * right thumb takes the gradient end colour.
     */
    private void setUpLinearSeekBar() {
        linearSeekbarView.setBarColor(ContextCompat.getColor(activity, R.color.linearSeekBarBackground));
        linearSeekbarView.setBarHighlightColor(ContextCompat.getColor(activity, R.color.redTextColor));
        // When the stack's universe id is "600", the editorial's own universe id is used;
        // otherwise the stack's id is used.
        UniverseData.Universe universeById = ContentHelperUtils.getRequestedUniverse((AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(600))) ? editorial.getUniverseId() : AppController.getUniversalsStackManager().getUNIVERSE_ID());
        linearSeekbarView.setBarHighlightGradientStart(getGradientColor(universeById.getStartColor()));
        linearSeekbarView.setBarHighlightGradientEnd(getGradientColor(universeById.getEndColor()));
        linearSeekbarView.setLeftThumbColor(ContextCompat.getColor(activity, R.color.colorTransparent));
        linearSeekbarView.setLeftThumbHighlightColor(ContextCompat.getColor(activity, R.color.colorTransparent));
        if (AppController.getFlavoreName().equals("play")) {
            linearSeekbarView.setRightThumbColor(getGradientColor(universeById.getEndColor()));
            linearSeekbarView.setRightThumbHighlightColor(getGradientColor(universeById.getEndColor()));
        } else {
            linearSeekbarView.setRightThumbColor(ContextCompat.getColor(activity, R.color.thumbColor));
            linearSeekbarView.setRightThumbHighlightColor(ContextCompat.getColor(activity, R.color.thumbColor));
        }
        // Dragging and thumbnail previewing both cancel the hide timer so the bars stay up, and
        // finalValue restarts it.
        linearSeekbarView.setOnThumbnailPreviewStart(new OnThumbnailPreviewStart() {
            @Override
            public void onThumbnailPreviewStart(Number position) {
                stopHideInfoBarsHandler();
            }
        });
        linearSeekbarView.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number progress) {
                stopHideInfoBarsHandler();
            }
        });
        linearSeekbarView.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number val) {
                // The final value is subtracted from the duration: a duration of 600,000 and a
                // value of 150,000 seek to 450,000. The text, buffer and thumb are then refreshed
                // from the player at once rather than on the next progress tick.
                int progress = val.intValue();
                nmpVideoView.seekTo(nmpVideoView.getDuration() - progress);
                int currentPosition = nmpVideoView.getCurrentPosition();
                currentTimeTv.setText(Utils.getFormatedTimeIndication(currentPosition));
                linearSeekbarView.setBuffer(currentPosition);
                linearSeekbarView.setUpdatedThumbPosition(currentPosition);
                linearSeekbarView.invalidate();
                startInfoBarsHideHandler();
            }
        });
    }

    /**
     * Accepts three forms: a "#"-prefixed string goes straight to Color.parseColor, bare hex
     * digits get a "#" prefix ("FF0000" becomes "#FF0000"), and anything else is parsed as a
     * decimal int, such as "-16777216", whose minus sign fails the hex pattern. A digits-only
     * string like "123456" matches the pattern and is read as hex.
     */
    private int getGradientColor(String color) {
        if (color.contains("#")) {
            return Color.parseColor(color);
        }
        if (color.matches("^[0-9A-Fa-f]+$")) { //hex
            return Color.parseColor("#" + color);
        }
        return Integer.parseInt(color);
    }

    /**
     * Sets the range to 0 through the duration in milliseconds, turns off the separate buffer end,
     * writes the public duration and position fields directly, and places the thumb at the
     * normalised updated position.
     */
    private void prepareLinearSeekBar(int duration, int currentPosition) {
        linearSeekbarView.setMaxValue(duration);
        linearSeekbarView.setMinValue(0);
        linearSeekbarView.setWithoutBufferEndVal(true);
        linearSeekbarView.initHandlerParams(currentPosition, duration);
        linearSeekbarView.duration = duration;
        linearSeekbarView.position = currentPosition;
        linearSeekbarView.setBuffer(currentPosition);
        linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(linearSeekbarView.getUpdatedThumbPosition()));
    }

    /**
     * The first tick runs after 2,000 ms and the next ones every 1,000 ms. The loop ends when the
     * position reaches the metadata duration, not the player's, and then resets the thumb or bar
     * to 0; it stops without rescheduling once the view is null.
     */
    public void startBookmarkProgressHandler() {
        bookmarkProgressHandler = new Handler();
        final Runnable BookmarkProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (nmpVideoView != null) {
                    int time = nmpVideoView.getCurrentPosition();
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        linearSeekbarView.position = time;
                    }
                    currentTimeTv.setText(Utils.getFormatedTimeIndication(time));
                    // The metadata duration is in seconds: "1800" becomes 1,800,000 ms. In the
                    // base flavor progress is position × 100 divided by this, so 450,000 gives 25.
                    int duration = (offlineFlow ? Integer.valueOf(vodDownload.getDuration()) : Integer.valueOf(editorial.getDuration())) * 1000;
                    if (!AppController.getFlavoreName().equals("tricom")) {
                        linearSeekbarView.setUpdatedThumbPosition(nmpVideoView.getCurrentPosition());
                        linearSeekbarView.setThumbPosition(linearSeekbarView.screenToNormalized(linearSeekbarView.getUpdatedThumbPosition()));
                        linearSeekbarView.invalidate();
                        // The skip buttons are enabled only when one 10-second skip stays inside
                        // the video: at 8,000 ms the back button dims because 8,000 − 10,000 is
                        // not above 0.
                        if (canSkipBackward(nmpVideoView.getCurrentPosition(), 1)) {
                            skipBackBtn.setAlpha(1.0f);
                            skipBackBtn.setEnabled(true);
                        } else {
                            skipBackBtn.setAlpha(0.2f);
                            skipBackBtn.setEnabled(false);
                        }
                        if (canSkipForward(nmpVideoView.getCurrentPosition(), nmpVideoView.getDuration(), 1)) {
                            skipFwdBtn.setAlpha(1.0f);
                            skipFwdBtn.setEnabled(true);
                        } else {
                            skipFwdBtn.setAlpha(0.2f);
                            skipFwdBtn.setEnabled(false);
                        }
                    } else {
                        seekBar.setProgress(nmpVideoView.getCurrentPosition() * 100 / duration);
                    }
                    if (time < duration) {
                        bookmarkProgressHandler.postDelayed(this, 1000);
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
        bookmarkProgressHandler.postDelayed(BookmarkProgressRunnable, 2000);
    }

    /**
     * Strictly above 0: at exactly 10,000 ms one skip back gives 0, which fails, so the caller
     * seeks straight to 0 and the progress loop dims the back button.
     */
    private boolean canSkipBackward(int currentPosition, int countingSkip) {
        return (currentPosition - (countingSkip * THRESHOLD_SKIP)) > 0 ? true : false;
    }

    /**
     * Strictly below the duration: at 590,000 of 600,000 one skip gives 600,000, which fails, so
     * the forward button dims and a tap seeks to the duration.
     */
    private boolean canSkipForward(int currentPosition, int totalTime, int countingSkip) {
        int newPosition = (currentPosition + (countingSkip * THRESHOLD_SKIP));
        return newPosition < totalTime ? true : false;
    }
}
