/*
 * Coordinates video playback for online VOD, linear channels (including radio, OTT and catch-up),
 * downloaded offline VOD and picture-in-picture. Requests go out through the serviceAction*
 * methods to the bound PlayingService, and the results come back as intents that PlayingReceiver
 * passes to onMethodExecuteFinish. The direct getXML-style methods wrap PlayingInteractor and
 * return empty objects or empty strings when a call fails. A playback URL is registered with the
 * PakCore manager, whose DRM session callbacks in handleSessionChanged either request entitlements
 * or start playback; a server session is then created and bookmark timers run. Shared fields such
 * as currentChannel, editorial, mVideoURI and sessionCreated link these steps, so the service
 * binder must be set before online flows start and the channels interactor before linear ones.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Rational;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.ChannelHelper;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.PipActionsReceiver;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.CatchupTvShowInteractor;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.networking.interactors.PlayingInteractor;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownloadList;
import il.net.sysazo.sharedvod.networking.receivers.PlayingReceiver;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.activities.BaseActivity;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelEventsActivityTabletsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.costum_views.SharedVodPlayer;
import il.net.sysazo.sharedvod.ui.fragments.ChannelProgramsFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;

/**
 * Listens to three sources: PlayingReceiver service results, PakCore DRM session changes and PiP
 * broadcast actions. It forwards the resulting screen work to whichever listener interfaces the
 * active screens have registered.
 */
public class PlayingManager implements PlayingReceiver.PlayingReceiverListener, SharedVodPakCoreManager.PlayingManagerListener, PipActionsReceiver.PipActionsContract {
    public static final long MEDIA_ACTIONS_PLAY_PAUSE = 518;
    public static final long MEDIA_ACTIONS_ALL = 566;
    private SharedVodPlayer sharedVodPlayer;
    private SharedLinearPlayer sharedLinearPlayer;
    private PlayingReceiver playingReceiver;
    private PlayingService.IFetchPlayingDataService serviceMethods;
    /**
     * Kept so the same listener that initPipConfigurations adds can be removed again when PiP
     * ends.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    public interface PlayingManagerListenerVideoPlayerActivity {
        void setNewSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer);

        void removeSharedLinearPlayer(SharedLinearPlayer sharedLinearPlayer);

        void togglePlayerMode(SharedLinearPlayer sharedLinearPlayer);
    }

    /**
     * Told when a channel's current program advances in prepareNextCurrentProgramFlow, in both the
     * inline and the big player state.
     */
    public interface PlayingManagerListenerChannelEventsActivity {
        void setNewCurrentProgram(Channel currentChannel);
    }

    private int videoPosition = 0;

    /**
     * Values from the last granted linear entitlement, filled by the getLinearEntitlements result
     * and read through getDcm and getDmm.
     */
    String dcm;
    String dmm;
    /**
     * setCurrentChannel moves the previous currentChannel here on every change.
     */
    private Channel lastChannel;
    private Channel currentChannel;
    private boolean offlineModeBigPlayer;
    private Program program;
    private String lastSessionId;
    private String currentSessionId;
    /**
     * Playback URL from the latest get_xml or get_linear_xml result. It is also the key used to
     * look up the PakCore DRM session when entitlements arrive.
     */
    private String mVideoURI;
    /**
     * Guards against creating a second server session: it is set true before a create request and
     * cleared when a close succeeds or the session id is empty. It is volatile because
     * closeSessionIfNeeded writes it from an executor thread.
     */
    private volatile boolean sessionCreated = false;
    private boolean isCurrentlyPlaying = false;
    private boolean isVodPlayingFlow = false;
    private boolean alreadyStartFlow = false;
    private boolean isBackFromBigPlayerActivity = false;
    private boolean isInPortraitMode;
    private boolean isRecoveredAsset = false;
    /**
     * True while switching channels through startNextChannelPlayingFlow. In that case the linear
     * XML result reattaches the existing player through setVideoView instead of building a new
     * view.
     */
    private boolean isNextChannelFlow = false;
    private boolean itemChangedFirstTime = true;
    private String contentType;
    private ArrayList<ChannelProgramsFragment> channelProgramsFragmentsArray;
    /**
     * Holds the delayed linear session creation. It is replaced on each schedule so only the
     * latest runnable is pending, and cancelCreateSessionThread removes it.
     */
    private Handler handlerCreateSession;
    private Runnable runnableCreateSession;
    private Activity activity;
    /**
     * The case labels in prepareNextCurrentProgramFlow treat 0 as the inline player and 1 as the
     * big player.
     */
    private int videoFragmentState = 0; //none
    /**
     * Channel position where setNewVideoView last attached the linear player.
     */
    private int lastAttachedPosition = 0;

    private ChannelsListInteractor channelsListInteractor;
    private PlayingManagerLinearListener playingManagerLinearListener;
    private ChannelEventsActivityTabletsAdapter channelProgramsTabletsAdapter;
    private PlayingManagerListenerChannelEventsActivity listenerChannelEventsActivity;
    private PlayingManagerListenerVideoPlayerActivity listenerVideoPlayerActivity;
    private VodVideoFragment vodVideoFragment;
    private Editorial editorial;
    private ArrayList<Editorial> editorialArrayList;
    private String universeId;
    private SharedVodDownload download;
    private ArrayList<SharedVodDownload> downloadsArrayList;
    private PlayingManagerVodListener playingManagerVodListener;
    private PlayingManagerMainActivityListener playingManagerMainActivityListener;
    private PlayingInteractor playingInteractor;
    private boolean isOfflineFlow;
    private String previewImageUrl;
    /**
     * Each bookmark runnable reposts itself on its handler, so clearing the handler's callbacks is
     * what stops the repetition.
     */
    private Handler bookmarksHandler;
    private Handler bookmarksCatchupHandler;
    /**
     * Read from the VOD player before it is paused or released. It is handed back to the VOD
     * listener on resume and on asset recovery.
     */
    private int lastPlayableAssetDuration = 0;
    private boolean sessionError = false;
    private FragmentManager fragmentManager;
    private SharedLinearPlayer.ChannelProgramsPagerDataManager pagerDataManager;
    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder;
    /**
     * Mirrors the last value passed to onPictureInPictureModeChanged and feeds
     * currentlyPlayingPipModeLargePlayer.
     */
    private boolean pipMode;
    private boolean bufferDidEnd = false;
    private MediaSessionCompat mSession;
    private boolean resetActivityOnResume = false;
    private Handler startPlayingFlowHandler;

    public CatchupTvShowInteractor catchupVideoCallback;
    private boolean isCatchup;
    private PipActionsReceiver pipActionsReceiver;

    /**
     * Registers itself with the receiver, the interactor and the app's PakCore manager while being
     * constructed, so service results and DRM callbacks reach this object from the start.
     */
    public PlayingManager() {
        playingReceiver = new PlayingReceiver();
        playingReceiver.setListener(this);
        playingInteractor = new PlayingInteractor(this);
        channelProgramsFragmentsArray = new ArrayList<>();
        setPakCoreListener();
    }

    private void setPakCoreListener() {
        AppController.getPakCoreManager().setPlayingManagerListener(this);
    }

    /**
     * The channel state must be updated first, because the progress bar is then reset and
     * restarted from that channel's new current program.
     */
    public void setupNextProgram(Channel channel) {
        nextProgramFlowSetupChannel(channel);
        nextProgramFlowSetupProgressBar();
    }

    private void nextProgramFlowSetupProgressBar() {
        if (sharedLinearPlayer != null) {
            sharedLinearPlayer.resetLinearProgressBar();
            // Reads the player back through AppController.getPlayingManager(), so the bar handed
            // over is the one held by the app-wide manager's linear player.
            sharedLinearPlayer.setLinearProgressBarNewCurrentProgram(AppController.getPlayingManager().getSharedLinearPlayer().getLinearProgressBar());
            sharedLinearPlayer.startBookmarkProgressHandler(AppController.getPlayingManager().getSharedLinearPlayer().getLinearProgressBar());
        }
    }

    /**
     * Updates both this manager and the channels interactor, so both agree on the current channel
     * and its current program.
     */
    private void nextProgramFlowSetupChannel(Channel channel) {
        setCurrentChannel(channel);
        channelsListInteractor.setCurrentChannel(channel);
        channelsListInteractor.getCurrentChannel().setCurrentProgram(channel.getCurrentProgram());
    }

    public void setErrorSessionOnFullScreen(boolean errorOnFullScreen) {
        this.sessionError = errorOnFullScreen;
    }

    public boolean getSessionErrorFlagWhenErrorAppearInFullScreen() {
        return this.sessionError;
    }

    public void setIsInPortraitMode(boolean isInPortraitMode) {
        this.isInPortraitMode = isInPortraitMode;
    }

    public boolean isInPortraitMode() {
        return this.isInPortraitMode;
    }

    public void setOfflineModeBigPlayer(boolean offlineModeBigPlayer) {
        this.offlineModeBigPlayer = offlineModeBigPlayer;
    }

    public boolean isOfflineModeBigPlayer() {
        return this.offlineModeBigPlayer;
    }

    public void setBufferDidEnd(boolean bufferDidEnd) {
        this.bufferDidEnd = bufferDidEnd;
    }

    public boolean getBufferDidEnd() {
        return this.bufferDidEnd;
    }

    /**
     * True only while PiP is active and the tracked activity is VideoPlayerActivity; PiP started
     * from any other activity reports false.
     */
    public boolean currentlyPlayingPipModeLargePlayer() {
        boolean currentlyPipMode = false;
        if (pipMode) {
            if (activity instanceof VideoPlayerActivity)
                currentlyPipMode = true;
            else
                currentlyPipMode = false;
        }

        return currentlyPipMode;
    }

    /**
     * finishPipActivity reads this flag to decide whether leaving PiP from MainActivity restarts
     * the app at SplashActivity.
     */
    public void resetActivityOnResume(boolean resetActivity) {
        this.resetActivityOnResume = resetActivity;
    }

    public boolean shouldResetActivityOnResume() {
        return resetActivityOnResume;
    }

    public void setPlayingManagerLinearListener(PlayingManagerLinearListener playingManagerLinearListener) {
        this.playingManagerLinearListener = playingManagerLinearListener;
    }

    public PlayingManagerLinearListener getPlayingManagerLinearListener() {
        return this.playingManagerLinearListener;
    }

    public PlayingManagerListenerChannelEventsActivity getListenerChannelEventsActivity() {
        return listenerChannelEventsActivity;
    }

    public void setListenerChannelEventsActivity(PlayingManagerListenerChannelEventsActivity listenerChannelEventsActivity) {
        this.listenerChannelEventsActivity = listenerChannelEventsActivity;
    }

    public PlayingManagerListenerVideoPlayerActivity getListenerVideoPlayerActivity() {
        return this.listenerVideoPlayerActivity;
    }

    public void setListenerVideoPlayerActivity(PlayingManagerListenerVideoPlayerActivity listenerVideoPlayerActivity) {
        this.listenerVideoPlayerActivity = listenerVideoPlayerActivity;
    }

    public PlayingManagerVodListener getPlayingManagerVodListener() {
        return playingManagerVodListener;
    }

    public void setPlayingManagerVodListener(PlayingManagerVodListener playingManagerVodListener) {
        this.playingManagerVodListener = playingManagerVodListener;
    }

    public PlayingManagerMainActivityListener getPlayingManagerMainActivityListener() {
        return this.playingManagerMainActivityListener;
    }

    public void setPlayingManagerMainActivityListener(PlayingManagerMainActivityListener playingManagerMainActivityListener) {
        this.playingManagerMainActivityListener = playingManagerMainActivityListener;
    }

    /**
     * An existing player is returned as is, so the URL, image and interactor arguments only take
     * effect when no player exists yet. The pager data manager, however, is reapplied on every
     * call.
     */
    public SharedLinearPlayer getSharedLinearPlayerNewInstance(Activity context, String playerURL, String imagePath, ChannelsListInteractor channelsListInteractor) {
        if (sharedLinearPlayer == null)
            sharedLinearPlayer = new SharedLinearPlayer(context, playerURL, imagePath, channelsListInteractor);
        sharedLinearPlayer.setChannelProgramsPagerDataManager(pagerDataManager);
        return sharedLinearPlayer;
    }

    public SharedLinearPlayer getSharedLinearPlayer() {
        return sharedLinearPlayer;
    }

    /**
     * Always builds a new online VOD player and replaces the stored one. The previous instance is
     * not released here.
     */
    public SharedVodPlayer getSharedVodPlayerNewInstance(Activity context, Editorial editorial, ArrayList<Editorial> editorialArrayList, String universeId, String playerURL, String imagePath) {
        sharedVodPlayer = new SharedVodPlayer(context, editorial, editorialArrayList, universeId, playerURL, imagePath);
        return sharedVodPlayer;
    }

    public SharedVodPlayer getSharedVodPlayer() {
        return sharedVodPlayer;
    }

    /**
     * Builds a player for downloaded content from one download and its sibling list, replacing the
     * stored VOD player.
     */
    public SharedVodPlayer getSharedVodPlayerNewInstanceOffline(Activity context, SharedVodDownload download, ArrayList<SharedVodDownload> downloadsArrayList) {
        sharedVodPlayer = new SharedVodPlayer(context, download, downloadsArrayList);
        return sharedVodPlayer;
    }

    /**
     * The serviceAction* methods hand requests to the bound service, and their results arrive
     * later in onMethodExecuteFinish. serviceMethods must first be set through setServiceBinder;
     * only serviceActionSendBookmarksUpdates checks it for null.
     */
    public void serviceActionGetXML(String drm_id) {
        serviceMethods.getXML(drm_id);
    }

    public void serviceActionGetEntitlements(String drm_id, String entitlementPayloadForServer) {
        serviceMethods.getEntitlements(drm_id, entitlementPayloadForServer);
    }

    /**
     * The flag is set before the request, so a second call made before the result arrives sends
     * nothing. The createSession result later confirms the flag or clears it.
     */
    public void serviceActionCreateSession(String id, String cos_cop_flag) {
        if (!sessionCreated) {
            sessionCreated = true;
            serviceMethods.createSession(id, cos_cop_flag);
        }
    }

    public void serviceActionSendLogOrder(Editorial editorial, String account_id, String sessionId, String parentId, String universeId) {
        serviceMethods.sendLogOrder(editorial, account_id, sessionId, parentId, universeId);
    }

    public void serviceActionSendKeepAlive(String sessionId) {
        serviceMethods.sendKeepAlive(sessionId);
    }

    /**
     * A null or empty id means there is no server session to close, so the flag is cleared
     * directly instead of waiting for a close result.
     */
    public void serviceActionCloseSession(String sessionId) {
        if (sessionId != null && !sessionId.isEmpty()) {
            serviceMethods.closeSession(sessionId);
        } else {
            sessionCreated = false;
        }
    }

    /**
     * Besides sending to the server, this merges a bookmark into BookMarksCoordinator using the
     * VOD listener's current position rather than the position argument. That requires a VOD
     * listener to be registered.
     */
    public void serviceActionSendBookMarks(Editorial editorial, String contentType, int position) {
        serviceMethods.sendBookmarks(editorial, contentType, position);
        BookMarksCoordinator.mergeBookmark(editorial, getPlayingManagerVodListener().getCurrentVideoPosition());
    }

    /**
     * Wraps the list for the service. It sends nothing when no binder is bound or the list is null
     * or empty.
     */
    public void serviceActionSendBookmarksUpdates(ArrayList<SharedVodDownload> downloadsArrayList) {
        SharedVodDownloadList sharedVodDownloadListWithBookmarks = new SharedVodDownloadList();
        sharedVodDownloadListWithBookmarks.setDownloadsArrayList(downloadsArrayList);
        if (serviceMethods != null && sharedVodDownloadListWithBookmarks.getDownloadsArrayList() != null && !sharedVodDownloadListWithBookmarks.getDownloadsArrayList().isEmpty()) {
            serviceMethods.sendBookmarksUpdates(sharedVodDownloadListWithBookmarks);
        }
    }

    public void serviceActionSendCatchupBookMarks(Program program, String contentTypeCatchup, int videoPosition) {
        serviceMethods.sendCatchupBookmarks(program, contentTypeCatchup, videoPosition);
    }

    public void serviceActionGetLinearXML(String networkLocation, boolean isCatchup, String start, String end) {
        serviceMethods.getLinearXML(networkLocation, isCatchup, start, end);
    }

    public void serviceActionGetLinearEntitlements(String drmId, String payload, boolean isCatchup) {
        serviceMethods.getLinearEntitlements(drmId, payload, isCatchup);
    }

    /**
     * Also skips the request while AppController reports no visible activity. sessionCreated then
     * stays false, so a later call can still create the session.
     */
    public void serviceActionCreateLinearSession(String id, String cos_cop_flag) {
        if (!sessionCreated && AppController.isActivityVisible()) {
            sessionCreated = true;
            serviceMethods.createLinearSession(id, cos_cop_flag);
        }
    }

    public void serviceActionSendLinearCdr(Channel channel, String sessionId) {
        serviceMethods.sendLinearCdr(channel, sessionId);
    }

    public void serviceActionSendLinearLogOrder(Channel channel, String account_id, String sessionId, String parentId) {
        serviceMethods.sendLinearLogOrder(channel, account_id, sessionId, parentId);
    }

    public void serviceActionSendLinearKeepAlive(String sessionId) {
        serviceMethods.sendLinearKeepAlive(sessionId);
    }

    public void serviceActionCloseLinearSession(String sessionId) {
        if (sessionId != null && !sessionId.isEmpty()) {
            serviceMethods.closeLinearSession(sessionId);
        } else {
            sessionCreated = false;
        }
    }

    /**
     * From here the methods are synchronous wrappers over PlayingInteractor. Each one catches any
     * exception and returns an empty response object or an empty string instead of throwing.
     */
    public AllocationResponse getXML(String drmId) {
        try {
            return playingInteractor.getXML(drmId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AllocationResponse();
    }

    public EntitlementsResponse getEntitlements(String drm_id, String entitlementPayloadForServer) {
        try {
            return playingInteractor.getEntitlements(drm_id, entitlementPayloadForServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new EntitlementsResponse();
    }

    /**
     * Records the flag argument as contentType before the request, so it is kept even when the
     * request fails.
     */
    public CreateSessionResponse createSession(String id, String cos_cop_flag) {
        try {
            contentType = cos_cop_flag;
            return playingInteractor.createSession(id, cos_cop_flag);
        } catch (Exception e) {
            if (AppController.isDebug())
                AppLogger.e("CREATE SESSION FAIL", e.getMessage());
        }
        return new CreateSessionResponse();
    }

    public String sendLogOrder(Editorial editorial, String account_id, String sessionId, String parentId, String universeId) {
        try {
            return playingInteractor.sendLogOrder(editorial, account_id, sessionId, parentId, universeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String sendKeepAlive(String sessionId) {
        try {
            return playingInteractor.sendKeepAlive(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String closeSession(String sessionId) {
        try {
            return playingInteractor.closeSession(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String sendBookMarks(Editorial editorial, String contentType, int position) {
        try {
            return playingInteractor.sendBookmarks(editorial, contentType, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends one bookmark per download, each typed as a movie and carrying the download's stored
     * bookmark position. A null or empty list sends nothing.
     */
    public void sendBookmarksUpdates(SharedVodDownloadList sharedVodDownloadListWithBookmarks) {
        if (sharedVodDownloadListWithBookmarks != null && sharedVodDownloadListWithBookmarks.getDownloadsArrayList() != null && !sharedVodDownloadListWithBookmarks.getDownloadsArrayList().isEmpty()) {
            for (SharedVodDownload download : sharedVodDownloadListWithBookmarks.getDownloadsArrayList()) {
                sendBookMarks(download.getEditorial(), "movie", download.getBookmark());
            }
        }
    }

    public String sendCatchupBookmarks(Program program, String contentType, int videoPosition) {
        try {
            return playingInteractor.sendCatchupBookmarks(program, contentType, videoPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public AllocationResponse getLinearXML(String networkLocation, String start, String end, boolean isCatchup) {
        try {
            return playingInteractor.getLinearXML(networkLocation, start, end, isCatchup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AllocationResponse();
    }

    public EntitlementsResponse getLinearEntitlements(String drm_id, String entitlementPayloadForServer) {
        try {
            return playingInteractor.getLinearEntitlements(drm_id, entitlementPayloadForServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new EntitlementsResponse();
    }

    public CreateSessionResponse createLinearSession(String id, String cos_cop_flag) {
        try {
            return playingInteractor.createLinearSession(id, cos_cop_flag);
        } catch (Exception e) {
            if (AppController.isDebug())
                AppLogger.e("CREATE SESSION FAIL", e.getMessage());
        }
        return new CreateSessionResponse();
    }

    public String sendLinearCdr(Channel channel, String sessionId) {
        try {
            return playingInteractor.sendLinearCdr(channel, sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String sendLinearLogOrder(Channel channel, String account_id, String sessionId, String parentId) {
        try {
            return playingInteractor.sendLinearLogOrder(channel, account_id, sessionId, parentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String sendLinearKeepAlive(String sessionId) {
        try {
            return playingInteractor.sendLinearKeepAlive(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The interactor's keep-alive timer is told to stop before the close request goes out. The
     * close itself goes through a static PlayingInteractor method.
     */
    public String closeLinearSession(String sessionId) {
        try {
            playingInteractor.setShouldKeepAliveTimerRun(false);
            return PlayingInteractor.closeLinearSession(sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Dispatches each service result by method name; each case reads its payload from the intent
     * extra with the same name. Exceptions are caught per case, so a failing result ends only that
     * case.
     */
    @Override
    public void onMethodExecuteFinish(String method, Intent intent) {
        switch (method) {
            case "get_xml":
                try {
                    // A non-null URL is registered with the PakCore manager first. If it is
                    // non-empty and something is already playing, the VOD listener switches to it;
                    // otherwise a new VOD player is built around it.
                    if (intent.getStringExtra("get_xml") != null) {
                        mVideoURI = intent.getStringExtra("get_xml");
                        AppController.getPakCoreManager().setCurrentSessionUrl(mVideoURI);
                        if (!mVideoURI.isEmpty()) {
                            if (isCurrentlyPlaying()) {
                                playingManagerVodListener.setNewUrl(mVideoURI);
                            } else
                                setSharedVodPlayerView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "get_linear_xml":
                try {
                    if (intent.getStringExtra("get_linear_xml") != null) {
                        mVideoURI = intent.getStringExtra("get_linear_xml");
                        isCatchup = intent.getBooleanExtra("isCatchup", false);
                        AppController.getPakCoreManager().setCurrentSessionUrl(mVideoURI);
                        // Catch-up results go to catchupVideoCallback when one is set. Any other
                        // non-empty URL is applied according to the video fragment state.
                        if (isCatchup && !mVideoURI.isEmpty() && catchupVideoCallback != null) {
                            catchupVideoCallback.onUrlReceived(mVideoURI);
                        } else if (!mVideoURI.isEmpty()) {
                            // In state 0, a fresh channel start builds a new player view while a
                            // next-channel switch reattaches the existing one. State 1 only pushes
                            // the new stream data to the big player.
                            switch (AppController.getPlayingManager().getVideoFragmentState()) {
                                case 0:
                                    if (!isNextChannelFlow())
                                        setNewVideoView(channelsListInteractor.getCurrentChannelPosition(), activity, mVideoURI, PhotoManager.concatenateChannelCurrentProgramImagePath(currentChannel.getCurrentProgram()));
                                    else
                                        setVideoView(channelsListInteractor.getCurrentChannelPosition());
                                    break;
                                case 1:
                                    setLiveStreamData();
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "closeSession":
                try {
                    boolean sessionClosed = intent.getBooleanExtra("closeSession", false);
                    if (sessionClosed) {
                        sessionCreated = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "createSession":
                try {
                    // The result flag overwrites sessionCreated. Only a successful session logs
                    // the order and starts the bookmark timers.
                    boolean sessionCreated = intent.getBooleanExtra("createSession", false);
                    if (sessionCreated) {
                        this.sessionCreated = true;
                    } else {
                        this.sessionCreated = false;
                    }
                    if (this.sessionCreated) {
                        // A logged-in user's current account is used; otherwise the billing
                        // account of the first default user is used.
                        String accountId = "";
                        if (AppController.getIsLoggedIn()) {
                            accountId = UserLoginData.getUser().getCurrentAccount();
                        } else {
                            accountId = UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0).getBillingAccountNumber();
                        }
                        // A universe id of "0" is replaced by the editorial's own universe id when
                        // it has one. For example, "0" with an editorial universe "12" logs "12",
                        // while any other value is kept.
                        if (universeId.equals("0") && (editorial.getUniverseId() != null && !editorial.getUniverseId().isEmpty())) {
                            universeId = editorial.getUniverseId();
                        }
                        serviceActionSendLogOrder(editorial, accountId, playingInteractor.getSessionId(), editorial.getParent_id(), universeId);
                        if (AppController.getIsLoggedIn()) {
                            String contentTypeBookmarks;
                            // No episode list means a single movie; any list, even an empty one,
                            // counts as a series.
                            if (editorialArrayList == null) {
                                contentTypeBookmarks = "movie";
                            } else {
                                contentTypeBookmarks = "series";
                            }
                            startBookMarksTimer(editorial, contentTypeBookmarks);
                        }
                        // Catch-up bookmarks start only for logged-in users whose program is a
                        // catch-up program, and they use that program's own content type.
                        if (AppController.getIsLoggedIn() && program.isIsCatchUp())
                            startCatchupBookMarksTimer(program, program.getContentType());
                    }
                } catch (Exception e) {
                    if(AppController.isRelease())
                        e.printStackTrace();
                }
                break;
            case "createLinearSession":
                try {
                    boolean sessionCreated = intent.getBooleanExtra("createLinearSession", false);
                    if (sessionCreated) {
                        this.sessionCreated = true;
                    } else {
                        this.sessionCreated = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getEntitlements":
                try {
                    // Only the first entitlement's dcm and dmm are used. They are applied to the
                    // DRM session found by mVideoURI, after which playback starts; a COD session
                    // is requested when the editorial has technicals.
                    if (intent.getStringExtra("getEntitlements") != null) {
                        String licenseResponse = intent.getStringExtra("getEntitlements");
                        EntitlementsResponse getEntitlementsResponse = new Gson().fromJson(licenseResponse, EntitlementsResponse.class);
                        if (getEntitlementsResponse.getGetEntitlementsResponse().getAuthStatus().equals("GRANTED")) {
                            String dcm = getEntitlementsResponse.getGetEntitlementsResponse().getEntitlements()[0].getDcm();
                            String dmm = getEntitlementsResponse.getGetEntitlementsResponse().getEntitlements()[0].getDmm();
                            if (AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI) != null) {
                                AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI).getRelatedDrmEntitlement().setEntitlement(dcm, dmm);
                                playingManagerVodListener.startPlaying();
                                setCurrentlyPlaying(true);
                                if (editorial != null) {
                                    if (editorial.getTechnicals() != null) {
                                        serviceActionCreateSession(editorial.getChosenTechnical().getId(), "COD");
                                    }
                                }
                            }
                        } else {
                            // Any status other than GRANTED leaves the player and opens the first
                            // login step. It then queues PLAY_EDITORIAL with the current editorial
                            // and list, to run after a successful login.
                            try {
                                if (this.activity != null)
                                    this.activity.onBackPressed();
                                if (AppController.getLoginManager() != null) {
                                    AppController.getLoginManager().showFirstStepLogin();
                                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, editorialArrayList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getLinearEntitlements":
                try {
                    if (intent.getStringExtra("getLinearEntitlements") != null) {
                        String licenseResponse = intent.getStringExtra("getLinearEntitlements");
                        // Unlike the VOD case, dcm and dmm are stored in the fields here, so
                        // getDcm and getDmm report the last granted linear entitlement.
                        boolean isCatchup = intent.getBooleanExtra("isCatchup_Entitlements", false);
                        EntitlementsResponse getEntitlementsResponse = new Gson().fromJson(licenseResponse, EntitlementsResponse.class);
                        if (getEntitlementsResponse.getGetEntitlementsResponse().getAuthStatus().equals("GRANTED")) {
                            dcm = getEntitlementsResponse.getGetEntitlementsResponse().getEntitlements()[0].getDcm();
                            dmm = getEntitlementsResponse.getGetEntitlementsResponse().getEntitlements()[0].getDmm();
                            if (AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI) != null) {
                                AppController.getPakCoreManager().getPakCoreDrmSession(mVideoURI).getRelatedDrmEntitlement().setEntitlement(dcm, dmm);
                                // Catch-up content plays through the VOD listener and live content
                                // through the linear listener.
                                if (isCatchup)
                                    playingManagerVodListener.startPlaying();
                                else
                                    playingManagerLinearListener.startPlaying();
                                setCurrentlyPlaying(true);

                                // Any pending runnable is cancelled first, so only one delayed
                                // create exists. After 10000 ms the LIVE session is created, but
                                // only if the user is still logged in at that moment.
                                if (handlerCreateSession != null && runnableCreateSession != null)
                                    handlerCreateSession.removeCallbacks(runnableCreateSession);
                                handlerCreateSession = new Handler();
                                runnableCreateSession = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AppController.getIsLoggedIn()) {
                                            serviceActionCreateLinearSession(currentChannel.getTechnical().getId(), "LIVE");
                                        }
                                    }
                                };
                                handlerCreateSession.postDelayed(runnableCreateSession, 10000L);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "closeLinearSession":
                try {
                    boolean sessionClosed = intent.getBooleanExtra("closeLinearSession", false);
                    if (sessionClosed)
                        sessionCreated = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Removes the pending delayed linear session creation and cancels the interactor's keep-alive
     * timer. It is called before the session closes in the finish, PiP-finish and next-chapter
     * paths.
     */
    public void cancelCreateSessionThread() {
        if (handlerCreateSession != null && runnableCreateSession != null) {
            handlerCreateSession.removeCallbacks(runnableCreateSession);
        }
        if (playingInteractor != null) {
            playingInteractor.cancelKeepAliveTimer();
        }
    }

    /**
     * Radio and OTT channels play their network location directly, with no XML or entitlement
     * round trip. Every other channel asks the service for the linear XML, and the flow continues
     * in the get_linear_xml case.
     */
    public void startPlayingFlow(Activity activity, int position, Channel channel) {
        this.activity = activity;
        channelsListInteractor.setCurrentChannelPosition(position);
        setCurrentChannel(channel);
        // Marks this as a fresh start, so the XML result builds a new player view rather than
        // reattaching one.
        setNextChannelFlow(false);
        if (startPlayingFlowHandler != null) {
            startPlayingFlowHandler.removeCallbacksAndMessages(null);
        }
        if (channel.getTechnical().isChannelRadio()) {
            setNewVideoView(position, activity, currentChannel.getTechnical().getNetworkLocation(), PhotoManager.concatenateChannelCurrentProgramImagePath(currentChannel.getCurrentProgram()));
        } else if (channel.getTechnical().isOttChannel()) {
            setNewVideoView(position, activity, currentChannel.getTechnical().getNetworkLocation(), PhotoManager.concatenateChannelCurrentProgramImagePath(currentChannel.getCurrentProgram()));
        } else {
            serviceActionGetLinearXML(getCurrentChannel().getTechnical().getNetworkLocation(), false, "", "");
        }
    }

    /**
     * Works like startPlayingFlow for a channel switch, but it always goes through the linear XML
     * request and keeps the current activity.
     */
    public void startNextChannelPlayingFlow(int position, Channel channel) {
        setNextChannelFlow(true);
        channelsListInteractor.setCurrentChannelPosition(position);
        setCurrentChannel(channel);
        if (startPlayingFlowHandler != null) {
            startPlayingFlowHandler.removeCallbacksAndMessages(null);
        }
        serviceActionGetLinearXML(getCurrentChannel().getTechnical().getNetworkLocation(), false, "", "");
    }

    /**
     * With a linear listener present, radio and OTT channels get their network location as the
     * URL. Other channels go through executeAllPlayingActions, which uses mVideoURI.
     */
    public void setLiveStreamData() {
        if (playingManagerLinearListener != null) {
            if (currentChannel.getTechnical().isChannelRadio()) {
                playingManagerLinearListener.setPlayingData(currentChannel, currentChannel.getCurrentProgram(), currentChannel.getTechnical().getNetworkLocation(), "42");
                playingManagerLinearListener.upDateUiPlayingStart(videoPosition);
            } else if (currentChannel.getTechnical().isOttChannel()) {
                playingManagerLinearListener.setPlayingData(currentChannel, currentChannel.getCurrentProgram(), currentChannel.getTechnical().getNetworkLocation(), "42");
                playingManagerLinearListener.upDateUiPlayingStart(videoPosition);
            } else {
                executeAllPlayingActions();
            }
        } else {
            /**
             * in cases where the video fragment is not yet exist,
             * we should wait for his creation to set all his params that we received
             */
            final Handler handler = new Handler();
            // Polls every 100 ms after a first 10 ms wait until a linear listener is registered.
            // It then uses executeAllPlayingActions whatever the channel type is.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playingManagerLinearListener != null) {
                        executeAllPlayingActions();
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }, 10);
        }

    }

    /**
     * Pushes stream data only when the PakCore DRM agent exists and is READY. It uses the channels
     * interactor's current channel rather than the currentChannel field. In any other state
     * nothing happens and no retry is scheduled.
     */
    private void executeAllPlayingActions() {
        PakCoreDrmAgent mDrmAgent = PakCore.getInstance().getDrmAgent();
        if(mDrmAgent != null) {
            final PakCoreDrmAgent.EPakState drmAgentState = mDrmAgent.getState();
            if (drmAgentState == PakCoreDrmAgent.EPakState.READY) {
                Channel currentChannel = getChannelsListInteractor().getCurrentChannel();
                if (currentChannel != null && currentChannel.getCurrentProgram() != null) {
                    playingManagerLinearListener.setPlayingData(currentChannel, currentChannel.getCurrentProgram(), mVideoURI, "42");
                    playingManagerLinearListener.upDateUiPlayingStart(videoPosition);
                }
            }
        }
    }

    /**
     * Moves the channel at fragmentPosition to its time-based current program, but only when its
     * stored current program has a later program after it. For example, with 5 programs and the
     * current one at index 3, 3+1 < 5 so the update runs; at index 4 nothing changes.
     */
    public void prepareNextCurrentProgramFlow(int fragmentPosition) {
        currentChannel = channelsListInteractor.getChannelArrayList().get(fragmentPosition);
        Program currentProgram = channelsListInteractor.getChannelArrayList().get(fragmentPosition).getCurrentProgram();
        for (int index = 0; index < currentChannel.getProgramArrayList().size(); index++) {
            if (currentProgram.getId().equals(currentChannel.getProgramArrayList().get(index).getId())) {
                if (index + 1 < currentChannel.getProgramArrayList().size()) {

                    // In the inline player, the video view is removed first when this channel is
                    // the one playing. The adapter then rebinds with the new program data.
                    if (getVideoFragmentState() == 0) { //not in big player
                        if (fragmentPosition == channelsListInteractor.getCurrentChannelPosition()) {
                            removeVideoView(fragmentPosition);
                        }
                    }
                    checkWhatIsTheCurrentProgramAndChangedOthers();
                    if (playingManagerLinearListener != null && fragmentPosition == channelsListInteractor.getCurrentChannelPosition())
                        playingManagerLinearListener.upDateUiPlayingStart(videoPosition);
                    channelProgramsTabletsAdapter.getAdapterAtPosition(fragmentPosition).setChannelData(currentChannel);
                    switch (getVideoFragmentState()) {
                        case 0: //not in big player
                            if (listenerChannelEventsActivity != null) {
                                listenerChannelEventsActivity.setNewCurrentProgram(currentChannel);
                            }
                            break;
                        case 1: //in big player
                            // The big player also resets its seek bar, since the program it
                            // measures has changed.
                            getSharedLinearPlayer().resetLinearSeekBar();
                            if (listenerChannelEventsActivity != null) {
                                listenerChannelEventsActivity.setNewCurrentProgram(currentChannel);
                            }
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Finds the current program by time and marks it expanded with layout value 9, then sets it as
     * the channel's current program. Every other program is collapsed with layout value 10, so
     * exactly one entry stays expanded.
     */
    private void checkWhatIsTheCurrentProgramAndChangedOthers() {
        int currentProgramPosition = ContentHelperUtils.getPositionOfCurrentProgramByTime(currentChannel.getProgramArrayList());
        // set current program
        currentChannel.getProgramArrayList().get(currentProgramPosition).setLayoutInfo(9);
        currentChannel.getProgramArrayList().get(currentProgramPosition).setExpandedView(true);
        currentChannel.setCurrentProgram(currentChannel.getProgramArrayList().get(currentProgramPosition));
        //check that other's are not the current program.
        for (int i = 0; i < currentChannel.getProgramArrayList().size(); i++) {
            if (i != currentProgramPosition) {
                currentChannel.getProgramArrayList().get(i).setLayoutInfo(10);
                currentChannel.getProgramArrayList().get(i).setExpandedView(false);
            }
        }
    }

    /**
     * Refreshes the adapters on both sides of the current channel; at position 4 those are 5 and
     * 3. Any neighbour that the tablets adapter returns as null is skipped.
     */
    private void notifyNextAndBeforeChannelFragmentAdapter() {
        ChannelProgramsFragmentAdapter adapterAtNextPosition = channelProgramsTabletsAdapter.getAdapterAtPosition(channelsListInteractor.getCurrentChannelPosition() + 1);
        ChannelProgramsFragmentAdapter adapterAtBeforePosition = channelProgramsTabletsAdapter.getAdapterAtPosition(channelsListInteractor.getCurrentChannelPosition() - 1);
        if (adapterAtNextPosition != null)
            adapterAtNextPosition.notifyDataSetChanged();
        if (adapterAtBeforePosition != null)
            adapterAtBeforePosition.notifyDataSetChanged();
    }

    /**
     * Stops the keep-alive timer and clears the playing flag without touching the session or the
     * player.
     */
    public void finishPlaying() {
        playingInteractor.setShouldKeepAliveTimerRun(false);
        setCurrentlyPlaying(false);
    }

    /**
     * Stores the VOD context and shows the video fragment on the back stack. It then requests the
     * playlist XML for the chosen technical's DRM id, and playback continues in the get_xml case.
     */
    public void startPlayingFlowVod(Activity activity, VodVideoFragment videoFragment, FragmentManager fragmentManager, Editorial editorial, ArrayList<Editorial> editorialArrayList, String universeId, String previewImageUrl) {
        this.activity = activity;
        this.vodVideoFragment = videoFragment;
        this.fragmentManager = fragmentManager;
        this.editorial = editorial;
        if (editorialArrayList != null) {
            // A copy is sorted by id, so the caller's list keeps its own order.
            this.editorialArrayList = new ArrayList<>(editorialArrayList);
            Utils.getEditorialsSortedByID(this.editorialArrayList);
        }
        this.universeId = universeId;
        this.previewImageUrl = previewImageUrl;
        setVodPlayingFlow(true);
        setOfflineFlow(false);
        fragmentManager.beginTransaction().
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).
                replace(R.id.next_tv_activity_frame_layout, vodVideoFragment).addToBackStack("video").commit();
        serviceActionGetXML(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
    }

    /**
     * Plays a downloaded asset without any XML or server request. The player is built directly
     * from the download, and the MISSING-entitlement branch of handleSessionChanged later applies
     * the download's stored license.
     */
    public void startPlayingFlowVodOffline(Activity activity, VodVideoFragment videoFragment, FragmentManager fragmentManager, SharedVodDownload download, ArrayList<SharedVodDownload> downloadList) {
        this.download = download;
        this.activity = activity;
        this.vodVideoFragment = videoFragment;
        this.fragmentManager = fragmentManager;
        this.editorial = download.getEditorial();
        this.downloadsArrayList = downloadList;
        setVodPlayingFlow(true);
        setOfflineFlow(true);
        // With no fragment given, the video fragment is looked up under universe "0". That value
        // is also saved as the download manager's last main-activity universe.
        if (vodVideoFragment == null && AppController.getUniversalsStackManager().getStackManagers() != null) {
            if (!AppController.getUniversalsStackManager().getStackManagers().isEmpty()) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(0));
                AppController.getDownload2GoManager().setMainActivityLastUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());

                vodVideoFragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "video", editorial, false);
            }
        }
        fragmentManager.beginTransaction().
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).
                replace(R.id.next_tv_activity_frame_layout, vodVideoFragment).addToBackStack("video").commit();
        vodVideoFragment.setOfflineFlow(getSharedVodPlayerNewInstanceOffline(activity, download, downloadsArrayList));
    }

    /**
     * Ends the playing state without releasing the player. Online flows also cancel pending
     * session work and close the server session by the interactor's session id.
     */
    public void executeFinishPlayingPipMode() {
        stopBookMarksTimer();
        setCurrentlyPlaying(false);
        if (!isOfflineFlow()) {
            cancelCreateSessionThread();
            serviceActionCloseSession(playingInteractor.getSessionId());
        }
        playingInteractor.setShouldKeepAliveTimerRun(false);
    }

    /**
     * Order matters here. stopBookMarksTimer sends a final bookmark using editorial before
     * editorial is cleared, and the last playable duration is read before the player is released
     * with toNull.
     */
    public void finishPlayingVod() {
        stopBookMarksTimer();
        setVodPlayingFlow(false);
        setCurrentlyPlaying(false);
        vodVideoFragment = null;
        fragmentManager = null;
        editorial = null;
        editorialArrayList = null;
        universeId = null;
        previewImageUrl = null;
        download = null;
        lastPlayableAssetDuration = getSharedVodPlayer().getLastPlayableAssetDuration();
        getSharedVodPlayer().toNull();
        // Only online flows close a server session, using the interactor's current session id.
        if (!isOfflineFlow()) {
            cancelCreateSessionThread();
            serviceActionCloseSession(playingInteractor.getSessionId());
        }
        playingInteractor.setShouldKeepAliveTimerRun(false);
        setOfflineFlow(false);
        MainActivity.toggleBottomNavigationBarVisibility(true);
    }

    /**
     * Pauses playback, sends the final bookmark and saves the last position. For online content
     * the session is closed on the app executor rather than on the calling thread.
     */
    public void pauseContentAndSaveParams() {
        getPlayingManagerVodListener().pauseVideo();
        stopBookMarksTimer();
        setCurrentlyPlaying(false);
        lastPlayableAssetDuration = getSharedVodPlayer().getLastPlayableAssetDuration();
        if (!isOfflineFlow()) {
            AppController.getExecutor().execute(this::closeSessionIfNeeded);
        }
        playingInteractor.setShouldKeepAliveTimerRun(false);
    }

    /**
     * Runs on the executor. An empty reply, which closeSession also returns when the call throws,
     * clears sessionCreated; any other reply sets it. While it stays set, a later
     * serviceActionCreateSession sends nothing.
     */
    private void closeSessionIfNeeded() {
        String closeSessionResponse = AppController.getPlayingManager().closeSession(playingInteractor.getSessionId());
        if (closeSessionResponse.isEmpty()) {
            sessionCreated = false;
        } else {
            sessionCreated = true;
        }
    }

    /**
     * Restarts the bookmark timer with the same movie-or-series rule and restores the saved
     * position on the VOD listener. It shows the pause icon chosen by build flavor, then requests
     * a COD session, which is skipped while sessionCreated is still true.
     */
    public void resumeContentWithParams() {
        String contentTypeBookmarks;
        if (editorialArrayList == null) {
            contentTypeBookmarks = "movie";
        } else {
            contentTypeBookmarks = "series";
        }
        startBookMarksTimer(editorial, contentTypeBookmarks);
        setCurrentlyPlaying(true);
        if (playingManagerVodListener != null) {
            playingManagerVodListener.setLastPlayablePositionInfo(lastPlayableAssetDuration);
        }
        if (getSharedVodPlayer() != null) {
            Drawable pauseBtnImage = AppController.getFlavoreName().equals("tricom") ? activity.getResources().getDrawable(R.drawable.ic_pause_black_24dp) : activity.getResources().getDrawable(R.drawable.pause_new_shared_vod_ui);
            getSharedVodPlayer().getTogglePlayPauseButton().setImageDrawable(pauseBtnImage);
        }
        if (editorial != null) {
            if (editorial.getTechnicals() != null) {
                serviceActionCreateSession(editorial.getChosenTechnical().getId(), "COD");
            }
        }
    }

    /**
     * Logged-in users first get a final bookmark for the current episode. The episode at
     * episodeIndexToPlay then becomes the editorial, provided an episode list exists.
     */
    public void startNextChapterFlowVod(int episodeIndexToPlay) {
        if (AppController.getIsLoggedIn())
            stopBookMarksTimer();
        if (editorialArrayList != null && editorialArrayList.size() > 0)
            editorial = editorialArrayList.get(episodeIndexToPlay);
        // Guests may still play an episode whose products they hold. If the user may watch it, the
        // current player and session are torn down and a new XML request starts the episode;
        // otherwise the login flow opens with PLAY_EDITORIAL queued.
        if (AppController.getIsLoggedIn() || isAllowedContentForUser(editorial)) {
            vodVideoFragment.removeSharedVodPlayerView(getSharedVodPlayer());
            getSharedVodPlayer().toNull();
            cancelCreateSessionThread();
            serviceActionCloseSession(playingInteractor.getSessionId());
            playingInteractor.setShouldKeepAliveTimerRun(false);
            setCurrentlyPlaying(false);
            if (playingManagerMainActivityListener != null)
                playingManagerMainActivityListener.onNextChapterClicked(editorial, editorialArrayList);
            serviceActionGetXML(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
        } else {
            if (activity != null) {
                activity.onBackPressed();
            }
            if (AppController.getLoginManager() != null) {
                AppController.getLoginManager().showFirstStepLogin();
                PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, editorialArrayList);
            }
        }
    }

    /**
     * Returns true on the first product of the chosen technical whose id equals any of the user's
     * purchased item origin keys. For example, products [A, B] and purchases [C, B] match at B.
     * Missing user or product data gives false.
     */
    private boolean isAllowedContentForUser(Editorial editorial) {
        if (UserLoginData.getUser() != null && UserLoginData.getUser().getProducts() != null && UserLoginData.getUser().getProducts().getResult() != null) {
            for (int i = 0; i < editorial.getChosenTechnical().getProducts().size(); i++) {
                for (int j = 0; j < UserLoginData.getUser().getProducts().getResult().size(); j++) {
                    if (editorial.getChosenTechnical().getProducts().get(i).getId().equals(UserLoginData.getUser().getProducts().getResult().get(j).getPurchasedItemOriginKey())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Releases the current player and saves its bookmark first. If the list has entries, the
     * chosen download's URL is registered with the PakCore manager and a fresh offline player is
     * built; an empty or null list leaves the fragment with no player.
     */
    public void startNextChapterFlowVodOffline(int episodeIndexToPlay) {
        vodVideoFragment.removeSharedVodPlayerView(getSharedVodPlayer());
        stopBookMarksTimer();
        getSharedVodPlayer().toNull();
        if (downloadsArrayList != null && downloadsArrayList.size() > 0) {
            download = downloadsArrayList.get(episodeIndexToPlay);
            AppController.getPakCoreManager().setCurrentSessionUrl(download.getUrl());
            vodVideoFragment.setOfflineFlow(getSharedVodPlayerNewInstanceOffline(activity, download, downloadsArrayList));
            vodVideoFragment.setSharedVodPlayer(getSharedVodPlayer());
        }
    }

    /**
     * Reads bookmarkInterval in minutes from the general parameters; for example, 2 gives
     * TimeUnit.MINUTES.toMillis(2) = 120000 ms. Without it the interval is 1000*60*5 = 300000 ms.
     * Earlier callbacks are cleared first, and the runnable reposts itself every interval but
     * sends only while the user is logged in.
     */
    public void startBookMarksTimer(Editorial editorial, String contentType) {
        long bookmarkIntervalTimeAsMilliseconds;
        if (GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkInterval") != null) {
            Integer intervalAsMinutes = (Integer) GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkInterval");
            bookmarkIntervalTimeAsMilliseconds = TimeUnit.MINUTES.toMillis(intervalAsMinutes);
        } else
            bookmarkIntervalTimeAsMilliseconds = 1000 * 60 * 5; //5 minutes

        if (bookmarksHandler != null)
            bookmarksHandler.removeCallbacksAndMessages(null);
        bookmarksHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (AppController.getIsLoggedIn()) {
                    try {
                        serviceActionSendBookMarks(editorial, contentType, getPlayingManagerVodListener().getCurrentVideoPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bookmarksHandler.postDelayed(this, bookmarkIntervalTimeAsMilliseconds);
            }
        };
        bookmarksHandler.postDelayed(runnable, bookmarkIntervalTimeAsMilliseconds);
    }

    /**
     * Uses the same interval rule as startBookMarksTimer. It sends the catch-up program's bookmark
     * with the VOD listener's position, and each call installs a new handler in
     * bookmarksCatchupHandler.
     */
    public void startCatchupBookMarksTimer(Program program, String contentType) {
        long bookmarkIntervalTimeAsMilliseconds;
        if (GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkInterval") != null) {
            Integer intervalAsMinutes = (Integer) GeneralDeclaration.getInstance().getData().getGdParametersArr().get("bookmarkInterval");
            bookmarkIntervalTimeAsMilliseconds = TimeUnit.MINUTES.toMillis(intervalAsMinutes);
        } else
            bookmarkIntervalTimeAsMilliseconds = 1000 * 60 * 5; //5 minutes

        bookmarksCatchupHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (AppController.getIsLoggedIn()) {
                    try {
                        serviceActionSendCatchupBookMarks(program, contentType, getPlayingManagerVodListener().getCurrentVideoPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bookmarksCatchupHandler.postDelayed(this, bookmarkIntervalTimeAsMilliseconds);
            }
        };
        bookmarksCatchupHandler.postDelayed(runnable, bookmarkIntervalTimeAsMilliseconds);
    }

    /**
     * Online, it cancels the repeating timer and sends one last bookmark with the movie or series
     * type. Offline, it sends the download's bookmark only when getNetworkType is not -1 and
     * getIsIsraeliIp is true, and it always saves the bookmark locally through the player.
     */
    public void stopBookMarksTimer() {
        if (!isOfflineFlow()) {
            String contentTypeBookmarks;
            if (editorialArrayList == null) {
                contentTypeBookmarks = "movie";
            } else {
                contentTypeBookmarks = "series";
            }
            if (bookmarksHandler != null)
                bookmarksHandler.removeCallbacksAndMessages(null);
            serviceActionSendBookMarks(editorial, contentTypeBookmarks, getPlayingManagerVodListener().getCurrentVideoPosition());
        } else {
            if (AppController.getNetworkType() != -1) {
                if (AppController.getIsIsraeliIp()) {
                    serviceActionSendBookMarks(download.getEditorial(), "movie", getPlayingManagerVodListener().getCurrentVideoPosition());
                }
            }
            getSharedVodPlayer().saveOfflineBookmark();
        }
    }

    /**
     * Cancels the catch-up timer and sends the given position once, under the same getNetworkType
     * and getIsIsraeliIp conditions as the offline VOD bookmark.
     */
    public void stopCatchupBookMarksTimer(Program program, String contentType, int videoPosition) {
        if (bookmarksCatchupHandler != null)
            bookmarksCatchupHandler.removeCallbacksAndMessages(null);
        if (AppController.getNetworkType() != -1) {
            if (AppController.getIsIsraeliIp()) {
                serviceActionSendCatchupBookMarks(program, contentType, videoPosition);
            }
        }
    }

    /**
     * Builds a new online VOD player from the fields that startPlayingFlowVod stored and from
     * mVideoURI, then hands it to the video fragment.
     */
    private void setSharedVodPlayerView() {
        vodVideoFragment.setSharedVodPlayer(getSharedVodPlayerNewInstance(activity, editorial, editorialArrayList, universeId, mVideoURI, previewImageUrl));
    }

    /**
     * Stops the linear player and clears alreadyStartFlow; with no linear player, nothing changes.
     */
    public void stopPlayBack() {
        if (getSharedLinearPlayer() != null) {
            alreadyStartFlow = false;
            getSharedLinearPlayer().stopPlaying();
        }
    }

    /**
     * Attaches a linear player only when the adapter at position is initialized and belongs to the
     * current channel. The channel must also be acquired and the big player (state 1) not in use.
     */
    public void setNewVideoView(int position, Activity activity, String url, String imageUrl) {
        ChannelProgramsFragmentAdapter currentAdapter = channelProgramsTabletsAdapter.getAdapterAtPosition(position);
        if (currentAdapter != null && currentAdapter.isInitialized()) {
            if (currentAdapter.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {
                if (AppController.getPlayingManager().isChannelContentAcquired(currentAdapter.getChannel())) {
                    if (AppController.getPlayingManager().getVideoFragmentState() != 1) {
                        // The adapter reports whether attaching worked. Only on success is the
                        // lock image swapped for the unlock image, the stream data pushed, the
                        // position remembered and the player marked as added.
                        boolean isSuccess = currentAdapter.setVideoView(getSharedLinearPlayerNewInstance(activity, url, imageUrl, channelsListInteractor));
                        if (isSuccess) {
                            currentAdapter.setUnlockImageView();
                            setLiveStreamData();
                            lastAttachedPosition = position;
                            sharedLinearPlayer.setAdded(true);
                        }
                    }
                } else {
                    // Channels outside the user's packages reset the start flags and show the lock
                    // instead of playing.
                    AppController.getPlayingManager().setAlreadyStartFlow(false);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);
                    currentAdapter.setLockImageViewVisible();
                }
            }
        } else {
            // An adapter that is missing or not yet initialized only resets alreadyStartFlow.
            AppController.getPlayingManager().setAlreadyStartFlow(false);
        }
    }

    public void setItemChangedFirstTime(boolean itemChangedFirstTime) {
        this.itemChangedFirstTime = itemChangedFirstTime;
    }

    public boolean getItemChangedFirstTime() {
        return itemChangedFirstTime;
    }

    /**
     * Reattaches the existing linear player to the current channel's adapter during a channel
     * switch, so a linear player must already exist. The added flag keeps it from being attached
     * twice.
     */
    public void setVideoView(int position) {
        ChannelProgramsFragmentAdapter currentAdapter = channelProgramsTabletsAdapter.getAdapterAtPosition(position);
        if (currentAdapter != null && currentAdapter.isInitialized()) {
            if (currentAdapter.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {
                if (AppController.getPlayingManager().isChannelContentAcquired(currentAdapter.getChannel())) {
                    if (!sharedLinearPlayer.isAdded() && AppController.getPlayingManager().getVideoFragmentState() != 1) {
                        setCurrentChannel(currentAdapter.getChannel());
                        if (!sharedLinearPlayer.isAdded()) {
                            sharedLinearPlayer.setAdded(true);
                            currentAdapter.setVideoView(sharedLinearPlayer);
                            channelsListInteractor.setCurrentChannel(currentAdapter.getChannel());
                            setLiveStreamData();
                        }
                    }
                } else {
                    // Unlike setNewVideoView, an unacquired channel here also shows the
                    // not-in-package error dialog with its translated text.
                    currentAdapter.setLockImageViewVisible();
                    ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("popup_content_not_in_package"));
                }
            }
        }
    }

    /**
     * Detaches the linear player from the adapter at position and clears its added flag, so
     * setVideoView can attach it again.
     */
    public void removeVideoView(int position) {
        if (sharedLinearPlayer != null) {
            ChannelProgramsFragmentAdapter currentAdapter = getChannelProgramsTabletsAdapter().getAdapterAtPosition(position);
            if (currentAdapter != null) {
                currentAdapter.removeVideoView();
                sharedLinearPlayer.setAdded(false);
            }
        }
    }

    /**
     * Lets the player release its resources with toNull before the reference is dropped, so the
     * next getSharedLinearPlayerNewInstance builds a new player.
     */
    public void sharedLinearPlayerToNull() {
        if (sharedLinearPlayer != null) {
            sharedLinearPlayer.toNull();
            sharedLinearPlayer = null;
        }
    }

    /**
     * True when any product of the current editorial's chosen technical has the given id; every
     * product is checked, even after a match.
     */
    private boolean shouldShowAdsForEditorial(String currentProductId) {
        boolean shouldShowAdsForEditorial = false;
        for (Editorial.Product product : getEditorial().getChosenTechnical().getProducts()) {
            if (product.getId().equals(currentProductId)) {
                shouldShowAdsForEditorial = true;
            }
        }
        return shouldShowAdsForEditorial;
    }

    //region Dorsafen Callbacks
    @Override
    public void handleSessionChanged(PakCoreDrmSession.EDRMSessionStatus sessionStatus, PakCoreDrmEntitlement.EEntitlementState entitlementStatus) {
        // Reacts to PakCore DRM session changes. While waiting for an entitlement, an unreadable
        // one leads to the license-expired dialog, and an expired or missing one is handled per
        // flow. An opened session starts playback, and failures are only logged when isDebug() is
        // true.
        switch (sessionStatus) {
            case WAITING_FOR_ENTITLEMENT:
                switch (entitlementStatus) {
                    case UNREADABLE:
                        handleLicenseExpired();
                        break;
                    case EXPIRED:
                        // Offline content goes to the renewal dialog. Online content asks for a
                        // new entitlement, VOD or linear according to isVodPlayingFlow, with
                        // isCatchup passed as false for linear.
                        if (isOfflineFlow())
                            handleLicenseExpired();
                        else {
                            if (isVodPlayingFlow) {
                                serviceActionGetEntitlements(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer());
                            } else {
                                serviceActionGetLinearEntitlements(currentChannel.getTechnical().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer(), false);
                            }
                        }
                        break;
                    case MISSING:
                        if (isOfflineFlow()) {
                            // Offline, the download's stored dcm and dmm are applied to its DRM
                            // session. On first use prmSyntax is null, so it is generated, the
                            // license is stored through the download manager, the metadata is
                            // saved and playback begins. A download that already has prmSyntax
                            // goes to the license-expired path.
                            if (AppController.getPakCoreManager().getPakCoreDrmSession(download.getUrl()) != null) {
                                AppController.getPakCoreManager().getPakCoreDrmSession(download.getUrl()).getRelatedDrmEntitlement().setEntitlement(download.getDcm(), download.getDmm());
                                if (download.getPrmSyntax() == null) {
                                    download.setPrmSyntax(AppController.getPakCoreManager().getPakCoreDrmSession(download.getUrl()).getRelatedDrmEntitlement().generatePrmSyntax());
                                    AppController.getDownload2GoManager().storeLicenseOnDorsafenSdk(download);
                                    AppController.getDownload2GoManager().getDownloadManager().setPrivateMetadata(download.getUuid(), download.createJsonObject().toString());
                                    playingManagerVodListener.setAndPlayUrl();
                                } else
                                    handleLicenseExpired();
                            }
                        } else {
                            if (isVodPlayingFlow) {
                                serviceActionGetEntitlements(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer());
                            } else {
                                // Linear requests here pass the current isCatchup value, unlike
                                // the EXPIRED case.
                                serviceActionGetLinearEntitlements(currentChannel.getTechnical().getDrmId(), AppController.getPakCoreManager().getEntitlementPayloadForServer(), isCatchup);

                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case OPENED:
                handleSessionOpened();
                break;
            case FAILED:
                if (AppController.isDebug())
                    AppLogger.d("Error", "Failed");
                break;
            case FAILED_NOT_ALLOWED:
                if (AppController.isDebug())
                    AppLogger.d("Error", "Failed");
                break;
            default:
                break;
        }
    }

    private void handleSessionOpened() {
        // Offline, playback starts and a view is logged. It goes to the local database when
        // getNetworkType returns -1 or getIsIsraeliIp is false; otherwise it goes straight to the
        // server unless isIsDownload2GoDev() is true.
        if (isOfflineFlow()) {
            playingManagerVodListener.startPlaying();
            setCurrentlyPlaying(true);
            if (AppController.getNetworkType() == -1 || !AppController.getIsIsraeliIp()) {
                DBOfflineDataManager offlineDataManager = new DBOfflineDataManager();
                offlineDataManager.insertOfflineLoggerItem(new OfflineLoggerItem(UserLoginData.getUser().getCurrentAccount(), "6", "2", download.getId(), download.getTitle(), AppController.getLoginManager().getPhone()));
            } else {
                if (!AppController.isIsDownload2GoDev())
                    AppController.getDownload2GoManager().sendLog(UserLoginData.getUser().getCurrentAccount(), download.getId(), download.getTitle(), AppController.getLoginManager().getPhone(), true);
            }
        } else {
            // For linear and catch-up, playback starts through the matching listener and the LIVE
            // session creation is scheduled 10000 ms later, replacing any pending one.
            if (!isVodPlayingFlow) {
                if (isCatchup)
                    playingManagerVodListener.startPlaying();
                else
                    playingManagerLinearListener.startPlaying();
                setCurrentlyPlaying(true);

                if (handlerCreateSession != null && runnableCreateSession != null)
                    handlerCreateSession.removeCallbacks(runnableCreateSession);
                handlerCreateSession = new Handler();
                runnableCreateSession = new Runnable() {
                    @Override
                    public void run() {
                        if (AppController.getIsLoggedIn()) {
                            serviceActionCreateLinearSession(currentChannel.getTechnical().getId(), "LIVE");
                        }
                    }
                };
                handlerCreateSession.postDelayed(runnableCreateSession, 10000L);
            } else {
                // For online VOD, playback starts and a COD session is requested. A recovered
                // asset is moved to its saved position and paused, and the flag is then cleared so
                // this happens only once.
                playingManagerVodListener.startPlaying();
                setCurrentlyPlaying(true);
                serviceActionCreateSession(editorial.getChosenTechnical().getId(), "COD");
                if (isRecoveredAsset()) {
                    playingManagerVodListener.setLastPlayablePositionInfo(lastPlayableAssetDuration);
                    playingManagerVodListener.pauseVideo();
                    setIsRecoveredAsset(false);
                }
            }
        }
    }

    //endregion

    private void handleLicenseExpired() {
        // Tells the VOD listener that the license expired and shows the renewal dialog. A
        // successful renewal rebuilds the player through recreatePlayer; a failed one shows the
        // returned message.
        playingManagerVodListener.onLicenseExpired();
        ErrorManager.getInstance().showD2GoLicenseExpiredDialog(download, new ErrorManager.D2GoLicenseExpierdDialog.DialogCompleationHandler() {
            @Override
            public void onRenewLicenseClicked(SharedVodDownload download) {
                AppController.getDownload2GoManager().renewDownloadLicense(download, new Download2GoManager.GetEntitlementsCompletionHandler() {
                    @Override
                    public void onComplete(String downloadId, String dorsafenStreamsEntitlementURL, String dcm, String dmm) {
                        // The download is reloaded by id, so the stored copy receives the new dcm
                        // and dmm. The values are then applied to any open DRM session and the
                        // metadata is persisted.
                        SharedVodDownload downloadNew = AppController.getDownload2GoManager().getDownloadWithID(downloadId);
                        if (downloadNew != null) {
                            downloadNew.setDcm(dcm);
                            downloadNew.setDmm(dmm);
                            AppController.getDownload2GoManager().storeLicenseOnDorsafenSdk(downloadNew);

                            if (AppController.getPakCoreManager().getPakCoreDrmSession(downloadNew.getUrl()) != null) {
                                AppController.getPakCoreManager().getPakCoreDrmSession(downloadNew.getUrl()).getRelatedDrmEntitlement().setEntitlement(downloadNew.getDcm(), downloadNew.getDmm());
                            }
                            AppController.getDownload2GoManager().getDownloadManager().setPrivateMetadata(downloadNew.getUuid(), downloadNew.createJsonObject().toString());
                            ErrorManager.getInstance().dismissD2GoLicenseExpiredDialog();
                            // The bars are hidden and the no-data message cleared before the
                            // player is rebuilt inside the main activity.
                            MainActivity.toggleBottomNavigationBarVisibility(false);
                            MainActivity.toggleToolBarVisibility(false);
                            MainActivity.getInstance().showDataNotAvailableMessage(false);
                            ArrayList<SharedVodDownload> mainDownloadsList = AppController.getDownload2GoManager().getSharedVodDownloads();
                            recreatePlayer(downloadNew, mainDownloadsList);
                        }
                    }

                    @Override
                    public void onFail(String downloadId, String message) {
                        ErrorManager.getInstance().showErrorDialogWithMessage(message);
                    }
                });
            }

            @Override
            public void onRemoveDownloadClicked(SharedVodDownload download) {
                ErrorManager.getInstance().dismissD2GoLicenseExpiredDialog();
            }

            @Override
            public void onGoToSettingsClicked() {
                // Marks that the user is in settings before opening the system settings screen.
                AppController.setInSettings(true);
                Intent ifi = new Intent("android.settings.SETTINGS");
                activity.startActivity(ifi);
            }
        });
    }

    /**
     * The Editorial holds only the download id and serves as the lookup key for the video fragment
     * under universe "0". The episode list comes from getDownloadChildren.
     */
    private void recreatePlayer(SharedVodDownload download, ArrayList<SharedVodDownload> downloadsFromList) {
        Editorial editorial = new Editorial();
        editorial.setId(download.getId());
        ArrayList<SharedVodDownload> sharedVodDownloads = getDownloadChildren(download, downloadsFromList);

        AppController.getPlayingManager().startPlayingFlowVodOffline(activity, (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(String.valueOf(0), "video", editorial, false), ((BaseActivity) activity).getSupportFragmentManager(), download, sharedVodDownloads);
    }

    /**
     * Returns the downloads that share this download's parent id, but only when that parent is
     * itself in the list. A standalone download, or a parent missing from the list, yields null.
     */
    private ArrayList<SharedVodDownload> getDownloadChildren(SharedVodDownload download, ArrayList<SharedVodDownload> downloadsFromList) {
        for (SharedVodDownload downloadFomList : downloadsFromList) {
            if (downloadFomList.getId().equals(download.getParentId())) {
                return AppController.getDownload2GoManager().getDownloadChildren(downloadsFromList, download.getParentId());
            }
        }
        return null;
    }

    /**
     * True when any purchased linear item origin key equals any of the channel's product refs; for
     * example, purchases [X, Y] and refs [Y] match. Missing user or linear product data gives
     * false.
     */
    public boolean isChannelContentAcquired(Channel currentChannel) {
        if (UserLoginData.getUser() != null && UserLoginData.getUser().getLinearProducts() != null && UserLoginData.getUser().getLinearProducts().getResult() != null) {
            for (int i = 0; i < UserLoginData.getUser().getLinearProducts().getResult().size(); i++) {
                for (int j = 0; j < currentChannel.getTechnical().getProductRefs().size(); j++) {
                    if (UserLoginData.getUser().getLinearProducts().getResult().get(i).getPurchasedItemOriginKey().equals(currentChannel.getTechnical().getProductRefs().get(j))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Must be set before any serviceAction* call except serviceActionSendBookmarksUpdates, which
     * is the only one that checks for a null binder.
     */
    public void setServiceBinder(PlayingService.IFetchPlayingDataService binder) {
        this.serviceMethods = binder;
    }

    public PlayingReceiver getPlayingReceiver() {
        return playingReceiver;
    }

    public VodVideoFragment getVideoFragment() {
        return vodVideoFragment;
    }

    public Editorial getEditorial() {
        return editorial;
    }

    public void setEditorial(Editorial editorial) {
        this.editorial = editorial;
    }

    public ArrayList<Editorial> getEditorialArrayList() {
        return editorialArrayList;
    }

    public void setEditorialArrayList(ArrayList<Editorial> editorialArrayList) {
        this.editorialArrayList = editorialArrayList;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    /**
     * Keeps the outgoing channel in lastChannel. Setting the same channel twice makes both fields
     * refer to it.
     */
    public void setCurrentChannel(Channel mCurrentChannel) {
        this.lastChannel = currentChannel;
        this.currentChannel = mCurrentChannel;
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    public void setVideoFragmentState(int state) {
        this.videoFragmentState = state;
    }

    public int getVideoFragmentState() {
        return videoFragmentState;
    }

    public String getmVideoURI() {
        return mVideoURI;
    }

    public void setmVideoURI(String mUriVideo) {
        this.mVideoURI = mUriVideo;
    }

    public boolean isSessionCreated() {
        return sessionCreated;
    }

    public void setSessionCreated(boolean sessionCreated) {
        this.sessionCreated = sessionCreated;
    }

    public ArrayList<ChannelProgramsFragment> getChannelProgramsFragmentsArray() {
        return channelProgramsFragmentsArray;
    }

    public void setChannelProgramsFragmentsArray(ArrayList<ChannelProgramsFragment> channelProgramsFragmentsArray) {
        this.channelProgramsFragmentsArray = channelProgramsFragmentsArray;
    }

    public String getCurrentSessionId() {
        return currentSessionId;
    }

    public void setCurrentSessionId(String currentSessionId) {
        this.currentSessionId = currentSessionId;
    }

    public ChannelEventsActivityTabletsAdapter getChannelProgramsTabletsAdapter() {
        return channelProgramsTabletsAdapter;
    }

    public void setChannelProgramsTabletsAdapter(ChannelEventsActivityTabletsAdapter channelProgramsAdapter) {
        this.channelProgramsTabletsAdapter = channelProgramsAdapter;
    }

    public boolean getIsBackFromBigPlayerActivity() {
        return isBackFromBigPlayerActivity;
    }

    public void setIsBackFromBigPlayerActivity(boolean isBackFromBigPlayerActivity) {
        this.isBackFromBigPlayerActivity = isBackFromBigPlayerActivity;
    }

    /**
     * The tracked activity backs PiP, full screen, login redirects and the renewal rebuild.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isVodPlayingFlow() {
        return isVodPlayingFlow;
    }

    public void setVodPlayingFlow(boolean isVodPlayingFlow) {
        this.isVodPlayingFlow = isVodPlayingFlow;
    }

    public ChannelsListInteractor getChannelsListInteractor() {
        return channelsListInteractor;
    }

    /**
     * Only a call made while the field is still null takes effect; later calls keep the existing
     * interactor.
     */
    public void setChannelsListInteractor(ChannelsListInteractor channelsListInteractor) {
        if (this.channelsListInteractor == null)
            this.channelsListInteractor = channelsListInteractor;
    }

    public void setIsRecoveredAsset(boolean isRecoveredAsset) {
        this.isRecoveredAsset = isRecoveredAsset;
    }

    public boolean isRecoveredAsset() {
        return this.isRecoveredAsset;
    }


    public boolean isCurrentlyPlaying() {
        return isCurrentlyPlaying;
    }

    public void setCurrentlyPlaying(boolean currentlyPlaying) {
        isCurrentlyPlaying = currentlyPlaying;
    }

    public boolean isNextChannelFlow() {
        return isNextChannelFlow;
    }

    public void setNextChannelFlow(boolean nextChannelFlow) {
        isNextChannelFlow = nextChannelFlow;
    }

    public String getDcm() {
        return dcm;
    }

    public String getDmm() {
        return dmm;
    }

    public boolean isOfflineFlow() {
        return isOfflineFlow;
    }

    public void setOfflineFlow(boolean offlineFlow) {
        isOfflineFlow = offlineFlow;
    }

    public SharedLinearPlayer.ChannelProgramsPagerDataManager getChannelProgramsPagerDataManager() {
        return pagerDataManager;
    }

    public void setChannelProgramsPagerDataManager(SharedLinearPlayer.ChannelProgramsPagerDataManager channelProgramsPagerDataManager) {
        this.pagerDataManager = channelProgramsPagerDataManager;
    }

    public boolean isAlreadyStartFlow() {
        return alreadyStartFlow;
    }

    public void setAlreadyStartFlow(boolean alreadyStartFlow) {
        this.alreadyStartFlow = alreadyStartFlow;
    }

    /**
     * Clears the bring-data-now flag on every channel helper held by the app-wide manager's
     * interactor.
     */
    public void changeAllChannelNeedToBringToFalse() {
        for (Map.Entry<Integer, ChannelHelper> iterator : AppController.getPlayingManager().getChannelsListInteractor().getChannelHelpersArrayList().entrySet()) {
            iterator.getValue().setBringDataRightNow(false);
        }
    }

    /**
     * Hides the system bars in landscape and shows them in any other orientation. Nothing happens
     * without a tracked activity or an insets controller.
     */
    public void adjustFullScreen(Configuration config) {
        if (activity != null) {
            final WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(activity.getWindow().getDecorView());
            if (windowInsetsController != null) {
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                } else {
                    windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
                }
            }
        }
    }

    //region Handle Pip Mode
    public void initPipConfigurations() {
        // Creates the PiP parameters builder that enterPipMode and updatePipActions use, so this
        // must run before either. The size-change listener on the active player reapplies scaling
        // mode 1 whenever the video size changes.
        mPictureInPictureParamsBuilder = new android.app.PictureInPictureParams.Builder();
        if(isVodPlayingFlow) {
            videoSizeChangedListener = (mp, width, height) -> {
                getSharedVodPlayer().getNmpVideoView().setVideoScalingMode(1);
            };
            getSharedVodPlayer().getNmpVideoView().addOnVideoSizeChangedListener(videoSizeChangedListener);
        } else {
            videoSizeChangedListener = (mp, width, height) -> {
                getSharedLinearPlayer().getNmpVideoView().setVideoScalingMode(1);
            };
            getSharedLinearPlayer().getNmpVideoView().addOnVideoSizeChangedListener(videoSizeChangedListener);
        }
    }

    /**
     * The intent action is the package name plus a fixed suffix, the same string that every PiP
     * PendingIntent below broadcasts, so taps on the PiP buttons reach this receiver.
     */
    private void registerPipModeReceiver() {
        pipActionsReceiver = new PipActionsReceiver();
        pipActionsReceiver.setContract(this);
        activity.registerReceiver(pipActionsReceiver, new IntentFilter(activity.getPackageName() + "pip.actions.PIPACTIONS"));
    }

    /**
     * Unregisters from the activity tracked at that moment, and only when a receiver was ever
     * created.
     */
    private void unregisterPipModeReceiver() {
        if (pipActionsReceiver != null) {
            activity.unregisterReceiver(pipActionsReceiver);
        }
    }

    /**
     * Builds PiP parameters from the active player view: its size gives the aspect ratio (for
     * example, 1280 by 720 gives Rational 1280/720) and its bounds give the source hint. The
     * buttons start with Pause. Auto-enter is enabled from API 31, and a close action is added
     * from API 33.
     */
    public void enterPipMode() {
        View viewToPip;
        if (isVodPlayingFlow)
            viewToPip = getSharedVodPlayer();
        else
            viewToPip = getSharedLinearPlayer();
        if (viewToPip != null && activity != null) {
            List<RemoteAction> remoteActions = buildPipRemoteActions("Play");
            Rational aspectRatio = new Rational(viewToPip.getWidth(), viewToPip.getHeight());
            Rect rect = new Rect(viewToPip.getLeft(), viewToPip.getTop(), viewToPip.getRight(), viewToPip.getBottom());

            mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio).setActions(remoteActions).setSourceRectHint(rect);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mPictureInPictureParamsBuilder.setAutoEnterEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                RemoteAction remoteAction = buildPipCloseAction();
                mPictureInPictureParamsBuilder.setCloseAction(remoteAction);
            }

            mPictureInPictureParamsBuilder.build();
            activity.enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        }
    }

    /**
     * The state names the action just taken: "Pause" yields a Play button, and anything else a
     * Pause button, ordered next, toggle, previous. Each PendingIntent has its own request code,
     * because Android matches PendingIntents by intent and request code but not by extras;
     * otherwise FLAG_UPDATE_CURRENT would overwrite one button's Action extra with another's.
     */
    private List<RemoteAction> buildPipRemoteActions(String state) {
        List<RemoteAction> remoteActions = new ArrayList<>();
        Icon playIcon = Icon.createWithResource(activity, R.drawable.play_new_shared_vod_ui);
        Icon pauseIcon = Icon.createWithResource(activity, R.drawable.pause_new_shared_vod_ui);
        Icon skipFwdIcon = Icon.createWithResource(activity, R.drawable.skip_fwd_new_shared_vod_ui);
        Icon skipBackIcon = Icon.createWithResource(activity, R.drawable.skip_back_new_shared_vod_ui);
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(activity, 2, new Intent(activity.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Next"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteAction nextRemoteAction = new RemoteAction(skipFwdIcon, "Next", "", nextPendingIntent);
        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(activity, 3, new Intent(activity.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Previous"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteAction prevRemoteAction = new RemoteAction(skipBackIcon, "Previous", "", previousPendingIntent);
        final RemoteAction remoteAction;
        if (state.equals("Pause")) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(activity.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Play"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteAction = new RemoteAction(playIcon, "Play", "", pendingIntent);
            remoteActions.add(nextRemoteAction);
            remoteActions.add(remoteAction);
            remoteActions.add(prevRemoteAction);
        } else {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 1, new Intent(activity.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Pause"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteAction = new RemoteAction(pauseIcon, "Pause", "", pendingIntent);
            remoteActions.add(nextRemoteAction);
            remoteActions.add(remoteAction);
            remoteActions.add(prevRemoteAction);
        }
        return remoteActions;
    }

    /**
     * Uses request code 5, distinct from the other PiP actions, so its Close extra is not
     * replaced.
     */
    private RemoteAction buildPipCloseAction() {
        Icon closeIcon = Icon.createWithResource(activity, R.drawable.close_icon);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 5, new Intent(activity.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Close"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteAction remoteAction = new RemoteAction(closeIcon, "Close", "", pendingIntent);
        return remoteAction;
    }

    /**
     * Entering PiP registers the action receiver, switches the active player to scaling mode 2 and
     * hides its info bars. Leaving PiP unregisters the receiver, restores mode 1 and removes the
     * size listener. A null config only records pipMode.
     */
    public void onPictureInPictureModeChanged(final boolean isInPictureInPictureMode, Configuration config) {
        pipMode = isInPictureInPictureMode;
        if (config != null) {
            if (isInPictureInPictureMode) {
                registerPipModeReceiver();
                if (isVodPlayingFlow) {
                    getSharedVodPlayer().getNmpVideoView().setVideoScalingMode(2);
                    getSharedVodPlayer().toggleInfoBarsPipMode(false);
                } else {
                    getSharedLinearPlayer().getNmpVideoView().setVideoScalingMode(2);
                    getSharedLinearPlayer().toggleInfoBarsPipMode();
                }
            } else {
                unregisterPipModeReceiver();
                if (isVodPlayingFlow) {
                    if (getSharedVodPlayer() != null && getSharedVodPlayer().getNmpVideoView() != null) {
                        getSharedVodPlayer().getNmpVideoView().setVideoScalingMode(1);
                        getSharedVodPlayer().getNmpVideoView().removeOnVideoSizeChangedListener(videoSizeChangedListener);
                    }
                } else {
                    if (getSharedLinearPlayer() != null && getSharedLinearPlayer().getNmpVideoView() != null) {
                        getSharedLinearPlayer().getNmpVideoView().setVideoScalingMode(1);
                        getSharedLinearPlayer().getNmpVideoView().removeOnVideoSizeChangedListener(videoSizeChangedListener);
                    }
                }
            }
        }
    }

    public void finishPipActivity() {
        // From the big player activity, this stops and resets the linear player, cancels pending
        // session work, closes the linear session by currentSessionId and releases the player. It
        // then returns to state 0 and removes the task.
        if (activity != null && activity instanceof VideoPlayerActivity) {
            stopPlayBack();
            getSharedLinearPlayer().resetLinearSeekBar();
            cancelCreateSessionThread();
            serviceActionCloseLinearSession(getCurrentSessionId());
            sharedLinearPlayerToNull();
            setVideoFragmentState(0);
            activity.finishAndRemoveTask();
        } else if (activity != null && activity instanceof MainActivity && shouldResetActivityOnResume()) {
            // The application context is used because the activity is finishing;
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
            Context context = AppController.getInstance().getApplicationContext();
            resetActivityOnResume(false);
            setCurrentlyPlaying(false);
            MainActivity.killInstance();
            activity.finishAndRemoveTask();
            Intent mStartActivity = new Intent(context, SplashActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mStartActivity);
        }
    }

    /**
     * Rebuilds the buttons for the new state and pushes them to the activity, so the toggle
     * changes while PiP stays open.
     */
    private void updatePipActions(String state) {
        mPictureInPictureParamsBuilder.setActions(buildPipRemoteActions(state));
        activity.setPictureInPictureParams(mPictureInPictureParamsBuilder.build());
    }

    /**
     * Runs on the UI thread because it touches the PiP params and the player views. The buttons
     * are updated first: a Pause tap rebuilds them with Play, then pauses the VOD or linear player
     * according to isVodPlayingFlow. Next and Previous skip within the stream rather than change
     * episodes.
     */
    @Override
    public void onReceivePipAction(String action) {
        activity.runOnUiThread(() -> {
            updatePipActions(action);
            switch (action) {
                case "Play":
                    if (isVodPlayingFlow)
                        getPlayingManagerVodListener().resumeVideo();
                    else
                        getPlayingManagerLinearListener().resumeVideo();
                    break;
                case "Pause":
                    if (isVodPlayingFlow)
                        getPlayingManagerVodListener().pauseVideo();
                    else
                        getPlayingManagerLinearListener().pauseVideo();
                    break;
                case "Next":
                    if (isVodPlayingFlow)
                        getPlayingManagerVodListener().skipForward();
                    else
                        getPlayingManagerLinearListener().skipForward();
                    break;
                case "Previous":
                    if (isVodPlayingFlow)
                        getPlayingManagerVodListener().skipBackwards();
                    else
                        getPlayingManagerLinearListener().skipBackward();
                    break;
            }
        });
    }
//endregion

    public interface PlayingManagerVodListener {
        void pauseVideo();

        void resumeVideo();

        void setNewUrl(String newUrl);

        void startPlaying();

        void skipForward();

        void skipBackwards();

        void nextChapter();

        void previousChapter();

        /**
         * Called before the license renewal dialog appears.
         */
        void onLicenseExpired();

        /**
         * Called once an offline license is first applied, so that the download's URL starts
         * playing.
         */
        void setAndPlayUrl();

        /**
         * Receives the saved lastPlayableAssetDuration on resume and on asset recovery.
         */
        void setLastPlayablePositionInfo(int videoPosition);

        /**
         * Supplies the position for the timed VOD and catch-up bookmarks and for the final
         * bookmark sent when the timer stops.
         */
        int getCurrentVideoPosition();
    }

    public interface PlayingManagerMainActivityListener {
        /**
         * Told about the new episode and its list before that episode's XML is requested.
         */
        void onNextChapterClicked(Editorial editorial, ArrayList<Editorial> editorialArrayList);
    }

    public interface PlayingManagerLinearListener {
        void startPlaying();

        void skipForward();

        void skipBackward();

        /**
         * Receives the channel, its current program, the URL to play and the pcr string passed in
         * by this class.
         */
        void setPlayingData(Channel channel, Program program, String url, String pcr);

        void pauseVideo();

        void resumeVideo();

        void pauseAudio();

        void resumeAudio();

        /**
         * Called with videoPosition after stream data is pushed or the current program changes.
         */
        void upDateUiPlayingStart(int currentPosition);
    }

    private boolean shouldCreateSession() {
        return true;
    }

    public boolean shouldInitAdsManager() {
        return false;
    }
}
