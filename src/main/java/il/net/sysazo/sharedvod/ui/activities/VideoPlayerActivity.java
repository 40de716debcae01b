/*
 * Shows the app-wide shared live-channel player full screen, with its service bindings, broadcast
 * receivers and a poll for program ends. onCreate sets the language, starts the metadata and
 * playing services and attaches the player view that PlayingManager holds. Each onResume outside
 * picture in picture binds both services and registers local receivers, and onPauseActions undoes
 * all of it. Once the metadata service connects, the current channel's programs are requested and
 * come back through onDataLoaded, which updates the channels list interactor and the player's
 * pager and top bar. Back press or losing the network hands the player back by resetting
 * PlayingManager flags that onStop then reads.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.fragments.PlayerChannelProgramsFragment;

import java.util.ArrayList;

/**
 * Metadata results arrive through onDataLoaded, the programs pager closes itself through
 * dismissPlayerPager, and ErrorManager reports connectivity through onPhoneStateChanged once
 * onResumeActions registers this activity with it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class VideoPlayerActivity extends BaseActivity implements MetaDataReceiver.MetaDataReceiverListener , PlayerChannelProgramsFragment.OnPlayerPagerDismiss, ErrorManager.ErrorManagerListener {

    private static final String PIP_MODE_ACTION = "il.net.sysazo.sharedvod.pipmode.pip_mode_action";
    private static final String PIP_MODE_FILTER = "il.net.sysazo.sharedvod.pipmode.pip_mode_filter";
    private static final String PACKAGE_NAME = "il.net.sysazo.sharedvod.pipmode";
    private FrameLayout frameLayout;
    private String TAG;
    private MetaDataReceiver metaDataReceiver;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private PlayingService.IFetchPlayingDataService playingServiceInterface;
    private PlayingManager playingManager;
    private PlayingService playingService;
    private MetaDataService metaDataService;
    // True only between onServiceConnected and the unbind in onPauseActions, so unbindService is
    // never called for a connection that is not bound.
    private boolean mBoundPlaying;
    private boolean mBoundMetaData;
    // Non-null only while the once-a-second poll is scheduled; addProgramEndHandler creates it
    // once and removeProgramEndHandler clears it.
    private Handler programEndHandler;
    // Set by fetchChannelPrograms so the next programs result is treated as the current channel's
    // first load, which builds the pager, instead of an update to one row.
    private boolean loadCurrentChannelPrograms;
    // Holds the last created instance. It is set in onCreate, cleared in onDestroy and returned by
    // getContext.
    private static Activity activity;
    // Set when paused in picture in picture or stopped without going back; onResume then skips the
    // full start flow and only rebinds and resumes audio.
    private boolean isBackFromBackground;
    private boolean orientationEventListenerFirstTime;
    private boolean mBackstackLost = false;
    // Starts true, becomes false in onResumeActions and true again in onPauseActions, keeping
    // binding and receiver registration paired so neither happens twice.
    private boolean mActionsPaused = true;
    // Remembers the last known connectivity, so a lost network triggers the offline exit once
    // rather than on every repeated report.
    private boolean isNetworkAvailable;

    public VideoPlayerActivity() {
        // Every instance works on the single PlayingManager held by AppController, so player,
        // channel and session state outlive this activity.
        playingManager = AppController.getPlayingManager();
        playingService = null;
        metaDataService = null;
        mBoundPlaying = false;
        mBoundMetaData = false;
        loadCurrentChannelPrograms = false;
        isBackFromBackground = false;
        orientationEventListenerFirstTime = true;
        isNetworkAvailable = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DorsafenSdkInstance.getInstance().setContext(getApplicationContext(), this);
        //prevent user to take screen shot for security reasons
        if (AppController.isRelease()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Cleared on each creation; onPhoneStateChanged sets it to true just before leaving
        // because the network dropped.
        playingManager.setOfflineModeBigPlayer(false);
        activity = this;
        initReceivers();
        // setLanguageByFlavore overwrites the stored preference with commit, so the value read on
        // the next line is the one just written and the "en" default is not reached.
        setLanguageByFlavore();
        Utils.setLanguage(getSharedPreferences("userPreference", Context.MODE_PRIVATE).getString("user_language_prefrence", "en"),this);
        // The layout must be inflated before findViewsByID, and the frame layout must be found
        // before the listener or setUpVideoPlayer add the player to it.
        setContentView(R.layout.video_player_activity);
        // Only starts the services; binding, which wires their binders into the managers, happens
        // later in onResumeActions.
        initServices();
        findViewsByID();
        setPlayingMangerListener();
        setUpVideoPlayer();
        initPipConfigurations();
    }

    private void setPlayingMangerListener() {
        // Lets PlayingManager swap the player shown here; a new player is given this activity as
        // context before being added, and removal clears every child of the frame layout, not only
        // the player passed in.
        playingManager.setListenerVideoPlayerActivity(new PlayingManager.PlayingManagerListenerVideoPlayerActivity() {
            @Override
            public void setNewSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer) {
                // Any exception while adding, such as the view still having another parent, is
                // printed and swallowed, so the frame layout may stay empty.
                try {
                    sharedLinearPlayer.setContext(VideoPlayerActivity.this);
                    frameLayout.addView(sharedLinearPlayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void removeSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer) {
                frameLayout.removeAllViews();

            }

            @Override
            public void togglePlayerMode(SharedLinearPlayer sharedLinearPlayer) {
                sharedLinearPlayer.togglePlayerMode();
            }
        });

    }

    // Reuses the one shared player: it is rebound to this activity's context before being
    // attached, switched with togglePlayerMode, and playback is resumed only after it is in the
    // layout.
    private void setUpVideoPlayer() {
        playingManager.setActivity(this);
        SharedLinearPlayer sharedLinearPlayer = playingManager.getSharedLinearPlayer();
        sharedLinearPlayer.setContext(this);
        sharedLinearPlayer.togglePlayerMode();
        frameLayout.addView(sharedLinearPlayer);
        sharedLinearPlayer.setUpVolumeStateManager();
        sharedLinearPlayer.hideNavigationControlInFullScreenMode();
        playingManager.getPlayingManagerLinearListener().resumeVideo();
    }
    // Builds a one-channel Channels with a matching one-entry Programs and asks the metadata
    // manager for that channel's programs. A current channel with no current program gets a new
    // empty Program, so both lists hold one entry and total_records is 1.
    private void fetchChannelPrograms() {
        loadCurrentChannelPrograms = true;
        ArrayList<Channel> channelArrayList = new ArrayList<>();
        channelArrayList.add(playingManager.getCurrentChannel());

        Channels channels = new Channels();
        channels.setTotalRecords(1);
        channels.setChannelArrayList(channelArrayList);
        channels.setVersion(1L);

        Programs programs = new Programs();
        for (Channel channel : channelArrayList) {
            if (channel.getCurrentProgram() != null)
                programs.getProgramArrayList().add(channel.getCurrentProgram());
            else programs.getProgramArrayList().add(new Program());
        }
        programs.setTotal_records(programs.getProgramArrayList().size());
        programs.setVersion(1);

        AppController.getMetaDataManager().serviceActionGetChannelProgramsForChannelAndMetaData(ContentHelperUtils.getProgramsMetadata(), channels, programs, "");
        channelArrayList.clear();
    }

    private void findViewsByID() {
        TAG = "new_video_fragment";
        frameLayout = (FrameLayout) findViewById(R.id.video_player_activity_frame_layout);
    }

    // The service fields come from ServicesManager and are replaced when the binders connect;
    // started services keep running until onPauseActions calls stopSelf on them.
    private void initServices() {
        this.metaDataService = ServicesManager.getMetaDataService();
        Intent intent = new Intent(this, MetaDataService.class);
        this.startService(intent);

        this.playingService = ServicesManager.getPlayingService();
        Intent intent1 = new Intent(this, PlayingService.class);
        this.startService(intent1);
    }

    private void initReceivers() {
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }
    public void setLanguageByFlavore() {
        SharedPreferences.Editor editor = getSharedPreferences("userPreference", Context.MODE_PRIVATE).edit();
        if (AppController.isRTL())
            editor.putString("user_language_prefrence", "iw").commit();
        else editor.putString("user_language_prefrence", "en").commit();
    }


    // Runs each time the metadata binding connects, including every rebind after a resume, so each
    // one hands the binder to the metadata and favorites managers and requests the current
    // channel's programs again.
    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
            metaDataService = binder.getService();
            mBoundMetaData = true;
            // The same binder object is cast both to LocalBinder and to IFetchMetaDataService, so
            // it must implement both or the cast throws.
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) service;
            if (AppController.getMetaDataManager() != null)
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
            fetchChannelPrograms();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            metaDataService = null;
            mBoundMetaData = false;
        }
    };


    // Gives PlayingManager the playing service's binder, which its session calls such as
    // serviceActionCreateLinearSession go through.
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlayingService.LocalBinder binder = (PlayingService.LocalBinder) service;
            playingService = binder.getService();
            mBoundPlaying = true;
            playingServiceInterface = (PlayingService.IFetchPlayingDataService) service;
            playingManager.setServiceBinder(playingServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            playingService = null;
            mBoundPlaying = false;
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The first branch runs on a fresh entry: it binds, resumes the video, opens a LIVE
        // session for the current channel, syncs the channel position, starts the program-end poll
        // and installs the zap listener. The second branch runs on return from background outside
        // picture in picture; inside picture in picture neither branch runs.
        super.onResume();
        if (!isBackFromBackground) {
            onResumeActions();
            playingManager.getPlayingManagerLinearListener().resumeVideo();
            playingManager.serviceActionCreateLinearSession(playingManager.getCurrentChannel().getTechnical().getId(), "LIVE");
            // The stored position is recomputed from the current channel, so the poll and
            // onDataLoaded compare against the right row.
            int channelPosition = playingManager.getChannelsListInteractor().getCurrentPositionByChannel();
            playingManager.getChannelsListInteractor().setCurrentChannelPosition(channelPosition);
            addProgramEndHandler();
            playingManager.changeAllChannelNeedToBringToFalse();
            // On a zap the new channel becomes current in both PlayingManager and the interactor,
            // carrying its current program, and the seek bar is rebuilt before playback resumes.
            playingManager.setListenerChannelEventsActivity(channel -> {
                playingManager.setAlreadyStartFlow(false);
                playingManager.setCurrentChannel(channel);
                playingManager.getChannelsListInteractor().setCurrentChannel(channel);
                playingManager.getChannelsListInteractor().getCurrentChannel().setCurrentProgram(channel.getCurrentProgram());
                playingManager.getSharedLinearPlayer().setUpBigPlayerSeekBar();
                playingManager.getSharedLinearPlayer().doZapChannel = false;
                playingManager.getPlayingManagerLinearListener().resumeVideo();
            });
        } else if (!isInPictureInPictureMode() && isBackFromBackground) {
            isBackFromBackground  = false;
            // Rebinds only if onPauseActions ran, since a picture in picture pause leaves the
            // bindings and receivers in place.
            if (mActionsPaused)
                onResumeActions();
            // Audio resumes only when a player exists and is not muted, so a user mute survives
            // leaving and returning.
            if (playingManager.getSharedLinearPlayer() != null && !playingManager.getSharedLinearPlayer().getIsInMuteMode())
                playingManager.getPlayingManagerLinearListener().resumeAudio();
        }
        AppController.activityResumed();
    }

    // Binds both services, points ErrorManager's context and listener at this activity, and
    // registers the metadata receiver and PlayingManager's playing receiver with the local
    // broadcast manager, each for two actions.
    private void onResumeActions() {
        mActionsPaused = false;
        Intent metaDataServiceIntent = new Intent(getApplicationContext(), MetaDataService.class);
        bindService(metaDataServiceIntent, metaDataServiceConnection, Context.BIND_AUTO_CREATE);

        Intent playerServiceIntent = new Intent(getApplicationContext(), PlayingService.class);
        bindService(playerServiceIntent, playingServiceConnection, Context.BIND_AUTO_CREATE);

        ErrorManager errorManager = ErrorManager.getInstance();
        errorManager.setContext(this);
        errorManager.setErrorManagerListener(this);
        IntentFilter metaDataIntentFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        metaDataIntentFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, metaDataIntentFilter);
        IntentFilter playingIntentFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        playingIntentFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        LocalBroadcastManager.getInstance(this).registerReceiver(playingManager.getPlayingReceiver(), playingIntentFilter);
    }

    @Override
    protected void onPause() {
        // In picture in picture the services and receivers stay active so playback keeps being
        // fed; the flag instead tells onResume and onStop that the user left.
        if (!isInPictureInPictureMode())
            onPauseActions();
        else isBackFromBackground = true;

        AppController.activityPaused();

        super.onPause();
    }

    // Unbinds only what is bound, stops both services if known, and unregisters both receivers;
    // mActionsPaused then marks everything released for onResume and onDestroy.
    private void onPauseActions() {
        if (mBoundMetaData) {
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }

        if (mBoundPlaying) {
            unbindService(playingServiceConnection);
            mBoundPlaying = false;
        }
        if (metaDataService != null)
            metaDataService.stopSelf();
        if (playingService != null)
            playingService.stopSelf();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playingManager.getPlayingReceiver());
        mActionsPaused = true;

    }
    // Detaches the shared player so the screen being returned to can attach the same view.
    private void removePlayerView() {
        frameLayout.removeView(playingManager.getSharedLinearPlayer());
    }

    @Override
    protected void onStop() {
        // Stopping without a back press keeps the video playing and marks a background return.
        // After a back press, prepareCurrentPlayingDataForLastActivity has set video fragment
        // state 0, so the video is paused, pending session creation cancelled and the current
        // session closed; then the zap listener and poll are removed.
        super.onStop();
        if (!playingManager.getIsBackFromBigPlayerActivity()) {
            playingManager.getPlayingManagerLinearListener().resumeVideo();
            isBackFromBackground = true;
        } else {
            if (playingManager.getVideoFragmentState() == 0) {
                playingManager.getPlayingManagerLinearListener().pauseVideo();
                AppController.getPlayingManager().cancelCreateSessionThread();
                playingManager.serviceActionCloseLinearSession(playingManager.getCurrentSessionId());
            }
            playingManager.setListenerChannelEventsActivity(null);
            removeProgramEndHandler();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases bindings and receivers if they are still active, for example when destroyed
        // straight from picture in picture.
        if (!mActionsPaused)
            onPauseActions();
        removeProgramEndHandler();
        // Cleared only if the static still refers to this instance, so a newer instance created
        // meanwhile is not lost.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }

    @Override
    public void onDataLoaded(String key, Intent resultIntent) {
        // Only the programs result key is handled; its JSON is parsed, stored in the interactor,
        // and the channel named by CHANNEL_ID is marked as no longer needing a fetch. A result
        // missing that extra is ignored, and any exception is printed and swallowed.
        switch (key) {
            case "getChannelProgramsForChannelAndMetaData":
                try {
                    if (resultIntent.getStringExtra("getChannelProgramsForChannelAndMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(resultIntent.getStringExtra("getChannelProgramsForChannelAndMetaData"));
                        playingManager.getChannelsListInteractor().setChannelPrograms(programs);
                        String channelTvid = resultIntent.getStringExtra("CHANNEL_ID");
                        playingManager.getChannelProgramsPagerDataManager().setChannelBringDataToFalse(channelTvid);
                        // The first result after fetchChannelPrograms builds the pager and top
                        // bar; later results update a single channel row instead.
                        if (loadCurrentChannelPrograms) {
                            loadCurrentChannelPrograms = false;
                            playingManager.getSharedLinearPlayer().setUpChannelsProgramsPager();
                            playingManager.getSharedLinearPlayer().upDateTopBarInfo();

                        } else {
                            ArrayList<Channel> channelArrayList = playingManager.getChannelsListInteractor().getChannelArrayList();
                            Channel currentChannel;
                            if (programs.getProgramArrayList().size() > 0) {
                                // The matching channel is the one whose editorial tv channel
                                // number, as text, equals the first program's zap number; for
                                // example tvChannel 12 matches zap number "12". The loop returns
                                // after the first match, and the top bar is refreshed only when
                                // that row is the current position.
                                for (int i = 0; i < channelArrayList.size(); ++i) {
                                    currentChannel = channelArrayList.get(i);
                                    if (String.valueOf(currentChannel.getChannelEditorial().getTvChannel()).equals(programs.getProgramArrayList().get(0).getZapNumber())) {
                                        if (currentChannel != null && programs.getProgramArrayList() != null && programs.getProgramArrayList().size() > 0) {
                                            currentChannel.setProgramArrayList(programs.getProgramArrayList());
                                            channelArrayList.set(i, currentChannel);
                                            playingManager.getChannelsListInteractor().setChannelArrayList(channelArrayList);
                                            playingManager.getSharedLinearPlayer().getPlayerChannelsProgramsAdapter().setData(channelArrayList);
                                            playingManager.getSharedLinearPlayer().getPlayerChannelsProgramsAdapter().notifyItemChanged(i);
                                            if (i == playingManager.getChannelsListInteractor().getCurrentChannelPosition()) {
                                                playingManager.getSharedLinearPlayer().upDateTopBarInfo();
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The player is removed before super.onBackPressed so the previous screen can take it, and
        // the playing flags are set afterwards for onStop to read.
        removePlayerView();
        setScreenOrientationByDeviceType();
        super.onBackPressed();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        prepareCurrentPlayingDataForLastActivity();
    }

    // Forces portrait only on phones; tablets keep whatever orientation they are in.
    public void setScreenOrientationByDeviceType() {
        if (!Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // Sets the flags onStop checks: back-from-big-player true and video fragment state 0 make
    // onStop pause and close the live session; the player is also reset for its smaller mode.
    private void prepareCurrentPlayingDataForLastActivity() {
        playingManager.setIsBackFromBigPlayerActivity(true);
        playingManager.setVideoFragmentState(0);
        playingManager.getSharedLinearPlayer().resetLinearSeekBar();
        playingManager.getSharedLinearPlayer().togglePlayerMode();
        playingManager.getSharedLinearPlayer().setFirstCallAnimationProgressBar(false);
        playingManager.getSharedLinearPlayer().bigScreenElementToNull();
    }

    @Override
    public void dismissPlayerPager() {
        playingManager.getSharedLinearPlayer().toggleChannelsProgramsPagerView(false);
    }

    // Starts a single self-rescheduling tick on the looper of the calling thread, a second call
    // being ignored while the handler exists. Each tick needs a current channel and a valid
    // position holding a current program; when the end check passes, tablets prepare the next
    // fetch list, phones the current one, and the next-program flow starts.
    public void addProgramEndHandler() {
        if (programEndHandler == null) {
            programEndHandler = new Handler();
            // Checks every second whether the current program has ended
            programEndHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playingManager.getChannelsListInteractor().getCurrentChannel() != null) {
                        int currentChannelPosition = playingManager.getChannelsListInteractor().getCurrentChannelPosition();
                        if (checkIfChannelProgramListAndCurrentProgramNotNull(playingManager.getChannelsListInteractor().getChannelArrayList(), currentChannelPosition)) {
                            if (checkIfNeedToUserBufferPositionOfCurrentProgramDidEndOrRegularCurrentProgram()) {
                                if (Utils.isTablet(getApplicationContext())) {
                                    playingManager.getChannelProgramsPagerDataManager().prepareNextFetchList();
                                } else playingManager.getChannelProgramsPagerDataManager().prepareCurrentFetchList();
                                playingManager.prepareNextCurrentProgramFlow(playingManager.getChannelsListInteractor().getCurrentChannelPosition());
                            }
                        }
                    }
                    // Rescheduling stops once removeProgramEndHandler has nulled the handler, so a
                    // tick that is already running does not post itself again.
                    if (programEndHandler != null)
                        programEndHandler.postDelayed(this, 1000);
                }
            }, 1000L);
        }
    }

    // Returns the negation of the ContentHelperUtils check; in buffer state the check also takes
    // the seek thumb position, otherwise, or with no player, it uses only the current program.
    private boolean checkIfNeedToUserBufferPositionOfCurrentProgramDidEndOrRegularCurrentProgram() {
        return !(playingManager.getSharedLinearPlayer() != null ? playingManager.getSharedLinearPlayer().isBufferState() ? ContentHelperUtils.isCurrentProgramDidWithBufferPositionEnd(playingManager.getChannelsListInteractor().getCurrentChannel().getCurrentProgram(), playingManager.getSharedLinearPlayer().getCurrentSeekPositionThumbValue()) : ContentHelperUtils.isCurrentProgramDidEnd(playingManager.getChannelsListInteractor().getCurrentChannel().getCurrentProgram())
                : ContentHelperUtils.isCurrentProgramDidEnd(playingManager.getChannelsListInteractor().getCurrentChannel().getCurrentProgram()));
    }

    // A position at or past the end returns false before any element is read; for example position
    // 5 with 5 channels returns false.
    private boolean checkIfChannelProgramListAndCurrentProgramNotNull(ArrayList<Channel> channelArrayList, int currentChannelPosition) {
        if (currentChannelPosition >= channelArrayList.size())
            return false;
        return (channelArrayList != null && channelArrayList.size() > 0 && channelArrayList.get(currentChannelPosition) != null)
                && (channelArrayList.get(currentChannelPosition).getCurrentProgram() != null);
    }

    public void removeProgramEndHandler() {
        if (programEndHandler != null) {
            // Passing null removes every pending callback and message, ending the poll.
            programEndHandler.removeCallbacksAndMessages(null);
            programEndHandler = null;
        }
    }

    @Override
    public void onThrowToRegistrationError() {

    }

    @Override
    public void onPhoneStateChanged(int state) {
        // Mobile and Wi-Fi mark the network as available again; -1 is treated as no network, and
        // only the first such report sets offline mode and leaves through onBackPressed. Other
        // states are ignored.
        switch (state) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI:
                if (!isNetworkAvailable) {
                    isNetworkAvailable = true;
                }
                break;
            case -1:
                if (isNetworkAvailable) {
                    isNetworkAvailable = false;
                    playingManager.setOfflineModeBigPlayer(true);
                    onBackPressed();
                }
                break;
        }
    }

    // Returns null before onCreate and after onDestroy.
    public static Context getContext() {
       return activity != null ? activity : null;
    }

    public static String getClassName() {
        return VideoPlayerActivity.class.getName();
    }

    private void initPipConfigurations() {
        playingManager.initPipConfigurations();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // A lifecycle state of CREATED here means the activity is already stopped when the picture
        // in picture mode changes; the fragment state is reset and the whole task is finished and
        // removed.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            playingManager.setVideoFragmentState(0);
            finishAndRemoveTask();
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        mBackstackLost = !isInPictureInPictureMode;

        // PlayingManager adapts the player to entering or leaving picture in picture after the
        // framework has handled the change.
        playingManager.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // PlayingManager resizes the player for the new configuration, for example after a
        // rotation.
        playingManager.adjustFullScreen(newConfig);
    }

    @Override
    public void performSilentLoginBackFromBackground() {

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app while a video plays goes on with it in picture in picture.
        if (playingManager.isCurrentlyPlaying()) {
            playingManager.enterPipMode();
        }
    }
}
