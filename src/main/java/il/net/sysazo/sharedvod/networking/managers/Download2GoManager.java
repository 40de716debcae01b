/*
 * Drives offline video downloads through the SDK's DownloadManager. It keeps an in-memory list of
 * SharedVodDownload records, each saved as JSON private metadata on its SDK download and filtered
 * to the current account. A new download goes from initDownload to getXml for the media url, then
 * getEntitlements for dcm and dmm, then prepareDownload, which registers the url with the SDK and
 * starts it; the SDK reports back through onDownloadStateChange and onDownloadProgress. On
 * STATE_PREPARED the license is imported and a bitrate is picked from the DQ preference; the
 * download then starts, or waits as pending (420) while another record is running, and each pause,
 * success and failure calls findQueueNextDownload to start the next eligible record. Deletions run
 * through a queue in which a running item is paused first and removed once STATE_PAUSED arrives,
 * and onDownloadRemoved fires the caller's handler and moves the queue on, while UI refreshes and
 * window flags are posted to the main looper.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackItem;
import il.net.sysazo.sharedvod.networking.interactors.Download2GoInteractor;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.activities.BaseActivity;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.SeriesListAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.beldelix.Constants;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import dorsafen.cpak.api.IPakCoreLicense;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.nmp.sdk.download.Download;
import dorsafen.nmp.sdk.download.DownloadManager;
import dorsafen.nmp.sdk.download.DownloadState;
import dorsafen.nmp.sdk.download.IDownloadListener;
import dorsafen.nmp.sdk.download.MediaInfo;

/**
 * Registered with the SDK in the constructor as the download state listener, so every state
 * change, progress tick and removal for any SDK download reaches this one object.
 */
public class Download2GoManager implements IDownloadListener {


    private String currentUUID;


    /**
     * Values kept in a record's userDownloadState, separate from the SDK state codes listed below.
     * PAUSE marks a pause asked for by the user, which the queue then skips. RESUME and
     * START_DOWNLOADING decide whether a queued record is resumed or started from scratch, chosen
     * by whether its saved progress is above zero.
     */
    public static final int USER_DOWNLOAD_STATE_START_DOWNLOADING = 2;
    public static final int USER_DOWNLOAD_STATE_PAUSE = 3;
    public static final int USER_DOWNLOAD_STATE_RESUME = 4;
    public static final int USER_DOWNLOAD_STATE_SUCCESS = 100;
    public Download2GoInteractor getDownload2GoInteractor() {
        return download2GoInteractor;
    }

    /**
     * Receives the asset id, drm id and fetched xml; getXml stores the xml as the record's url.
     */
    public interface GetXmlCompletionHandler {
        void onComplete(String id, String drmId, String xml);
    }

    /**
     * onComplete delivers the dcm and dmm values that getEntitlements sets on the record. The
     * second argument of onFail is shown to the user as the error dialog message.
     */
    public interface GetEntitlementsCompletionHandler {
        void onComplete(String id, String drmId, String dcm, String dmm);
        void onFail(String assetId, String drmId);
    }

    /**
     * Called once the CDR request finishes; sendCdr uses it to send the matching log entry.
     */
    public interface SendCdrCompletionHandler {
        void onComplete();
    }

    /**
     * Called from onDownloadRemoved with the uuid that the SDK reports as removed.
     */
    public interface DeleteAssetCompletionHandler {
        void onComplete(String currentUUID);
    }

    /**
     * Pairs a uuid with the handler waiting for it, so that onDownloadRemoved can match the SDK's
     * removal callback to the caller that asked for the removal.
     */
    public static class DeleteAssetQueueItem {
        private String uuid;
        private DeleteAssetCompletionHandler handler;

        public DeleteAssetQueueItem(String uuid, DeleteAssetCompletionHandler handler) {
            this.uuid = uuid;
            this.handler = handler;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public DeleteAssetCompletionHandler getHandler() {
            return handler;
        }

        public void setHandler(DeleteAssetCompletionHandler handler) {
            this.handler = handler;
        }
    }

    // download states: 1 prepared, 2 running, 3 paused, 420 pending, 100 successful, 200 failed
    private int currentBitrate = 0;
    /**
     * Application context from the constructor, used for main-looper handlers, toasts and the
     * shared_pref_d2go preferences.
     */
    private Context context;
    /**
     * Set when the queue or a network change starts or resumes a download; the next STATE_RUNNING
     * clears it and refreshes the views once.
     */
    private boolean shouldInvalidateViews = false;
    /**
     * Set on STATE_RUNNING and cleared on success or failure only, so after a pause it still holds
     * the uuid of the last running download.
     */
    private String currentlyDownloadingUuid = null;
    /**
     * Records waiting to be deleted; the head (index 0) is the one being paused or removed right
     * now.
     */
    private ArrayList<SharedVodDownload> deletionQueueList;
    /**
     * True from the start of a deletion batch until onDownloadRemoved finds the queue empty; while
     * it is true, the STATE_PAUSED and removal callbacks move the queue on.
     */
    private boolean handlingDeletionInProgress = false;
    /**
     * Adapter set through setSeriesListListener; invalidateSeriesListAdapter notifies it on the
     * main thread.
     */
    private SeriesListAdapter seriesListAdapter;
    /**
     * Movie-screen button set through setMovieFragmentListener; it is reset to the prepared state
     * after a deletion batch ends.
     */
    private RingProgressBar movieFragmentDownloadView;
    /**
     * Follows the last keepScreenAlive or disableScreenAlive call and is read through
     * isDownloading.
     */
    private boolean isDownloading = false;

    private String dcm, dmm;

    private String assetUrl;

    private DownloadManager downloadManager;
    private Download2GoInteractor download2GoInteractor;
    /**
     * Pending removal handlers; onDownloadRemoved fires the first one matching the removed uuid
     * and then drops it.
     */
    private ArrayList<DeleteAssetQueueItem> deleteAssetCompletionHandlers;
    /**
     * The in-memory records for the current account. fetchSharedVodDownloads and
     * setSharedVodDownloads replace this list as a whole, so a list reference taken earlier no
     * longer sees later changes.
     */
    private ArrayList<SharedVodDownload> downloads;
    /**
     * Maps drm ids and uuids to RingProgressBar views and pushes progress and state changes into
     * them.
     */
    private ProgressUpdatesHandler progressUpdatesHandler;

    /**
     * Context of the last download request: editorial, button view and screen type. It is also
     * handed to PostLoginActionsManager when storage permission is missing.
     */
    private Editorial currentEditorial;
    private RingProgressBar currentDownloadView;
    private ProgressUpdatesHandler.ScreenType currentScreenType;
    private SharedVodDownload currentlyVisibleFolder;

    /**
     * Only stored and returned here through its setter and getter.
     */
    private String mainActivityLastUniverseId;

    /**
     * The steps run in order: storage path, then listener registration, then loading the records
     * from SDK metadata. The load reads the current account from UserLoginData, so a user must
     * already be available when this manager is built.
     */
    public Download2GoManager(Context applicationContext) {
        context = applicationContext;
        downloadManager = new DownloadManager(applicationContext);
        setStoragePath();


        downloadManager.registerDownloadStateListener(this);
        download2GoInteractor = new Download2GoInteractor();
        // fetchSharedVodDownloads also assigns the field itself; the assignment here holds the
        // same list.
        downloads = fetchSharedVodDownloads();
        progressUpdatesHandler = new ProgressUpdatesHandler();
        deleteAssetCompletionHandlers = new ArrayList<>();
    }

    /**
     * From Android 12 (API S) on, downloads go to the app-specific external directory "external",
     * and requireNonNull throws if that directory is unavailable; older versions use the internal
     * files directory.
     */
    private void setStoragePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            downloadManager.setStorage(Objects.requireNonNull(context.getExternalFilesDir("external")).getPath());
        } else{
            downloadManager.setStorage(context.getFilesDir().getPath());
        }
    }

    // ==========================================================================================================================================================
    // Downloads Logic
    // ==========================================================================================================================================================

    public synchronized void initDownload(Editorial editorial, RingProgressBar downloadView, ProgressUpdatesHandler.ScreenType screenType) {
        // Needs a live MainActivity. With storage permission it looks up the record by editorial
        // id: a new asset gets a record and starts the url fetch, and an existing one is resumed.
        // Without permission, the request is saved with PostLoginActionsManager as DOWNLOAD_ASSET
        // for later. The progress dialog is dismissed here on every path except a new asset, where
        // it stays open until STATE_PREPARED or an entitlement failure.
        if (MainActivity.getInstance() != null) {
            if (MainActivity.getInstance().checkStoragePermissions()) {
                SharedVodDownload sharedVodDownload = getDownloadWithID(editorial.getId());
                if (sharedVodDownload == null) {
                    // Dev mode replaces the editorial id and the drm id with a fixed value and
                    // skips progress registration.
                    if (AppController.isIsDownload2GoDev()) {
                        editorial.setId("pl911006");
                        downloads.add(getDownloadFromEditorial(editorial));
                        downloads.get(downloads.size() - 1).setDrmId("pl911006");
                        currentEditorial = editorial;
                        getXml("", "pl911006");
                    }else {
                        // The record is added before the network calls because the getXml and
                        // getEntitlements callbacks find it by editorial id through
                        // getDownloadWithID; a failed entitlement removes it again.
                        downloads.add(getDownloadFromEditorial(editorial));

                        currentEditorial = editorial;
                        currentDownloadView = downloadView;
                        currentScreenType = screenType;
                        // Progress is registered by drm id because no SDK uuid exists yet;
                        // prepareDownload later links the new uuid to this drm id through
                        // setProgressUpdateViewUuid.
                        progressUpdatesHandler.registerAssetProgressUpdates(
                                editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(),
                                downloadView,
                                screenType);
                        getXml(editorial.getId(), editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
                    }
                } else {
                    currentEditorial = editorial;
                    currentDownloadView = downloadView;
                    currentScreenType = screenType;
                    // The boolean result is ignored; when something else is running, this call
                    // only queues the record as pending.
                    resumeDownLoadWithDownloadButtonView(
                            sharedVodDownload.getUuid(),
                            sharedVodDownload.getDrmId(),
                            downloadView,
                            screenType);
                    Utils.dismissProgressDialog();
                }
            } else {
                Utils.dismissProgressDialog();
                currentEditorial = editorial;
                currentDownloadView = downloadView;
                currentScreenType = screenType;
                // Login success will replay DOWNLOAD_ASSET with the editorial, view and screen
                // type stored just above.
                PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(
                        PostLoginActionsManager.ACTION_TO_EXECUTE.DOWNLOAD_ASSET,
                        currentEditorial,
                        currentDownloadView,
                        currentScreenType);
            }
        } else {
            Utils.dismissProgressDialog();
        }
    }

    /**
     * Registers the url with the SDK to get the uuid, stores it on the record, links it to the
     * drm-id progress view and starts the download. getEntitlements passes bitrate 0; the real
     * bitrate is chosen later in the STATE_PREPARED callback, and findQueueNextDownload skips
     * records whose bitrate is still 0.
     */
    private boolean prepareDownload(SharedVodDownload sharedVodDownload, int bitrate) {
        String uuid = registerDownload(sharedVodDownload.getUrl());
        sharedVodDownload.setUuid(uuid);
        progressUpdatesHandler.setProgressUpdateViewUuid(sharedVodDownload.getUuid(), sharedVodDownload.getDrmId());
        return startDownload(sharedVodDownload.getUuid(), bitrate);
    }

    private String registerDownload(String url) {

        return downloadManager.registerDownload(url);
    }

    private boolean startDownload(String uuid, int bitrate) {


        return downloadManager.startDownload(uuid, bitrate);
    }

    /**
     * Copies the SDK's download array into a mutable list; it includes downloads of every account.
     */
    public ArrayList<Download> fetchDorsafenDownloadList() {

        return new ArrayList<>(Arrays.asList(downloadManager.getDownloads()));
    }

    /**
     * Rebuilds the records from each SDK download's private metadata. It keeps only records that
     * parse and whose account number equals the current account, and as a side effect replaces the
     * downloads field. currentAccount is dereferenced, so a null current account throws a
     * NullPointerException.
     */
    public ArrayList<SharedVodDownload> fetchSharedVodDownloads() {
        AppController.getLoginManager().isLoggedIn();
        String currentAccount = UserLoginData.getUser().getCurrentAccount();

        ArrayList<SharedVodDownload> fetchedDownloads = new ArrayList<>();

        for (Download download : fetchDorsafenDownloadList()) {
            SharedVodDownload sharedVodDownload = new SharedVodDownload();
            // A download whose metadata fails to parse stays in the SDK but gets no record here.
            if (sharedVodDownload.parseJsonObject(
                    downloadManager.getPrivateMetadata(download.getUUID()))) {
                if (sharedVodDownload.getAccountNumber() != null && currentAccount.equals(sharedVodDownload.getAccountNumber())) {
                    fetchedDownloads.add(sharedVodDownload);
                }
            }
        }


        return (downloads =fetchedDownloads);
    }

    /**
     * The handler is queued before removeDownload because the SDK's onDownloadRemoved callback
     * looks it up by uuid. A null handler means nobody is notified, but a running deletion queue
     * still moves on. Returns the SDK's result.
     */
    public boolean deleteAsset(String uuid, DeleteAssetCompletionHandler completionHandler) {
        if (completionHandler != null) {
            deleteAssetCompletionHandlers.add(new DeleteAssetQueueItem(uuid, completionHandler));
        }
        progressUpdatesHandler.unRegisterAssetProgressUpdates(uuid);
        return downloadManager.removeDownload(uuid);
    }

    public boolean pauseDownLoad(String uuid) {
        // Marks the user pause first, so that findQueueNextDownload and the network-change resumes
        // skip this record whichever branch runs below.
        setPauseActionByUser(uuid);
        SharedVodDownload currentDownload = getDownloadWithUuid(uuid);
        // When a different uuid is downloading and some record is in state 2, the target is not
        // the running one, so no SDK pause is sent. A pending (420) target only shows as paused
        // and has its metadata saved; its state stays 420, and the user pause keeps it out of the
        // queue.
        if (getCurrentlyDownloadingUuid() != null && !getCurrentlyDownloadingUuid().equals(uuid)  &&  isDownloadInProgress()) {
            if (currentDownload.getDownloadState() == 420) {
                progressUpdatesHandler.setDownloadStateWithUuid(
                        currentDownload.getUuid(),
                        RingProgressBar.DownloadState.STATE_PAUSED);
                // downloadTime holds a percentage, written from getDownloadProgressInPercentage,
                // so it is passed as the progress value.
                progressUpdatesHandler.setProgressWithUuid(uuid, currentDownload.getDownloadTime());
                downloadManager.setPrivateMetadata(
                        currentDownload.getUuid(),
                        currentDownload.createJsonObject().toString());
            }
            invalidateAdapter();
            return true;

        } else {
            invalidateAdapter();
            // The running or only download is paused in the SDK; the STATE_PAUSED callback then
            // records state 3 and moves the queue on.
            return downloadManager.pauseDownload(uuid);
        }
    }

    private void handleSdkForcedPause(SharedVodDownload sharedVodDownload) {
        if (sharedVodDownload.getUserDownloadState() != USER_DOWNLOAD_STATE_PAUSE) {
            if (sharedVodDownload.getDownloadTime() > 0) {
                sharedVodDownload.setUserDownloadState(USER_DOWNLOAD_STATE_RESUME);
            } else {
                sharedVodDownload.setUserDownloadState(USER_DOWNLOAD_STATE_START_DOWNLOADING);
            }
        }
    }

    /**
     * Does nothing when no record has this uuid.
     */
    private void setPauseActionByUser(String uuid) {
        SharedVodDownload sharedVodDownload = getDownloadWithUuid(uuid);
        if (sharedVodDownload != null) {
            sharedVodDownload.setUserDownloadState(USER_DOWNLOAD_STATE_PAUSE);
        }
    }

    /**
     * While any record is running, the target becomes pending (420) and false is returned;
     * findQueueNextDownload picks it up later. Otherwise the SDK download is started if it is
     * still prepared, or resumed in any other state. The downloadView and screenType arguments are
     * not used in this method.
     */
    public boolean resumeDownLoadWithDownloadButtonView(
            final String uuid,
            final String drmId,
            RingProgressBar downloadView,
            ProgressUpdatesHandler.ScreenType screenType) {
        SharedVodDownload currentDownload = getDownloadWithUuid(uuid);
        if (isDownloadInProgress()) {

            currentDownload.setDownloadState(420);
            // The user state picks the later action. At 40% progress it becomes RESUME, so the
            // queue calls resumeDownload; at 0% it becomes START_DOWNLOADING, so the queue calls
            // startDownload with the stored bitrate.
            if (currentDownload.getDownloadTime() > 0) {
                currentDownload.setUserDownloadState(USER_DOWNLOAD_STATE_RESUME);

            } else {
                currentDownload.setUserDownloadState(USER_DOWNLOAD_STATE_START_DOWNLOADING);
            }
            progressUpdatesHandler.setDownloadStateWithUuid(
                    currentDownload.getUuid(),
                    RingProgressBar.DownloadState.STATE_PENDING);
            progressUpdatesHandler.setProgressWithUuid(uuid, currentDownload.getDownloadTime());
            downloadManager.setPrivateMetadata(
                    currentDownload.getUuid(),
                    currentDownload.createJsonObject().toString());
            invalidateAdapter();
            return false;
        } else {
            Download download = downloadManager.getDownloadByUUID(currentDownload.getUuid());
            // A prepared download has never started, so it is started with its stored bitrate
            // instead of resumed.
            if(download.getState() == DownloadState.STATE_PREPARED) {
                progressUpdatesHandler.setProgressUpdateViewUuid(uuid, drmId);
                progressUpdatesHandler.setDownloadStateWithUuid(
                        currentDownload.getUuid(),
                        RingProgressBar.DownloadState.STATE_RUNNING);
                return startDownload(currentDownload.getUuid(),currentDownload.getBitrate());
            }
            else{
                progressUpdatesHandler.setProgressUpdateViewUuid(uuid, drmId);
                progressUpdatesHandler.setDownloadStateWithUuid(
                        currentDownload.getUuid(),
                        RingProgressBar.DownloadState.STATE_RUNNING);
                return downloadManager.resumeDownload(uuid);
            }
        }
    }

    /**
     * Used by the queue for records whose user state is RESUME.
     */
    private boolean resumeDownLoad(String uuid) {
        return downloadManager.resumeDownload(uuid);
    }

    /**
     * Starts at most one download: the first record in list order that is prepared or pending, not
     * user-paused, with a uuid and a non-zero bitrate. If there is no network, the Wi-Fi-only
     * setting is on without Wi-Fi, the user is not logged in, or nothing qualifies, the screen-on
     * flag is released.
     */
    private void findQueueNextDownload() {

        // network type -1 means no network, and type 1 is Wi-Fi
        if (AppController.getNetworkType() != -1 && AppController.getIsLoggedIn()
                && !(context.getSharedPreferences("shared_pref_d2go", Context.MODE_PRIVATE).getBoolean("DWO", false)
                && AppController.getNetworkType() != 1)) {

            // Records are checked in list order, with records added by initDownload at the end. A
            // bitrate of 0 means STATE_PREPARED has not yet set one, so such records are skipped.
            for (SharedVodDownload sharedVodDownload : downloads) {
                if (sharedVodDownload.getUserDownloadState() != USER_DOWNLOAD_STATE_PAUSE
                        && (sharedVodDownload.getDownloadState() == 1 || sharedVodDownload.getDownloadState() == 420)
                        && sharedVodDownload.getUuid() != null && sharedVodDownload.getBitrate() != 0) {
                    if (sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_RESUME) {
                        resumeDownLoad(sharedVodDownload.getUuid());

                    } else {
                        startDownload(sharedVodDownload.getUuid(), sharedVodDownload.getBitrate());
                    }
                    // Lets the coming STATE_RUNNING callback refresh the views.
                    shouldInvalidateViews = true;
                    // Returning here keeps the screen-on flag, because a download has just been
                    // started or resumed.
                    return;
                }
            }
        }
        // Reached when network or login rules block the queue or no record qualifies.
        disableScreenAlive();
    }

    /**
     * Starts the prepared or pending record with this uuid. It does not check the user pause or
     * whether another download is running, and does nothing when no record matches.
     */
    public synchronized void startPendingDownload(String uuid){
        for (SharedVodDownload sharedVodDownload : downloads) {
            if (sharedVodDownload.getUuid() != null
                    && sharedVodDownload.getUuid().equals(uuid) &&
                    (sharedVodDownload.getDownloadState() == 1 ||
                    sharedVodDownload.getDownloadState() == 420)) {
                startDownload(sharedVodDownload.getUuid(), sharedVodDownload.getBitrate());
                shouldInvalidateViews = true;
                break;
            }
        }
    }

    /**
     * Looks for the first record that is paused (3) with user state START_DOWNLOADING while no
     * record is running. It resumes that record only when currentlyDownloadingUuid is set, and
     * that uuid may belong to a different record. The loop stops at the first match even when
     * nothing was resumed.
     */
    public void resumeCurrentDownloadOnNetworkChange(){

        if (downloads != null && !downloads.isEmpty()) {

            for (SharedVodDownload sharedVodDownload : downloads) {
                if ((sharedVodDownload.getDownloadState() == 3 &&
                        sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING) &&
                        !isDownloadInProgress()) {
                    if (getCurrentlyDownloadingUuid() != null) {
                        downloadManager.resumeDownload(
                                sharedVodDownload.getUuid());
                        shouldInvalidateViews = true;
                    }
                        break;
                    }
            }
        }
    }

    /**
     * Resumes the first record whose user state is START_DOWNLOADING, whatever its SDK state;
     * records in RESUME or PAUSE user state are never picked here.
     */
    public void resumeDownloadOnStartApp(){

        if (downloads != null && !downloads.isEmpty()) {

            for (SharedVodDownload sharedVodDownload : downloads) {
                if ((sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING)) {
                        downloadManager.resumeDownload(
                                sharedVodDownload.getUuid());
                        shouldInvalidateViews = true;
                        break;
                }
            }
        }
    }


    /**
     * Builds a new record from the editorial. The current account is stored so that
     * fetchSharedVodDownloads keeps it, and missing parent fields become empty strings so later
     * equals calls on them do not hit null.
     */
    private SharedVodDownload getDownloadFromEditorial(Editorial editorial) {
        SharedVodDownload download = new SharedVodDownload();
        download.setId(editorial.getId());
        download.setDrmId(editorial.getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId());
        download.setAccountNumber(UserLoginData.getUser().getCurrentAccount());

        download.setUniverseId(editorial.getUniverseId());
        download.setTitle(editorial.getTitle());
        download.setParentId(editorial.getParent_id() != null ? editorial.getParent_id() : "");
        download.setParentName(editorial.getParentName() != null ? editorial.getParentName() : "");
        download.setSeasonName(editorial.getSeasonName() != null ? editorial.getSeasonName() : "");
        download.setParentImagePath(editorial.getParentNodeImagePath() != null ? editorial.getParentNodeImagePath() : "");
        download.setImagePath(PhotoManager.concatenateEditorialSqueredImagePath(editorial));
        download.setDuration(editorial.getDuration());
        download.setUserDownloadState(USER_DOWNLOAD_STATE_START_DOWNLOADING);
        // dateInMillis sets a folder's earliest date in setDownloadsListHierarchy; the formatted
        // downloadDate below is what sortByDownloadDate parses.
        download.setDateInMillis(System.currentTimeMillis());
        download.setBookmark(ContentHelperUtils.getBookmarkDuration(editorial.getId()));
        download.setEditorial(editorial);
        download.setDownloadDate(getDate());

        // A record is a movie unless it has a parent context id whose layout type is something
        // other than editorialsGrid; only non-movies can be grouped into series folders.
        if(editorial.getParentContextId() != null) {
            if (ContentHelperUtils.convertContextIdToLayoutType(editorial.getParentContextId()) != Constants.LayoutType.editorialsGrid) {

                download.setAMovie(false);
            } else {
                download.setAMovie(true);
            }
        } else {
            download.setAMovie(true);
        }
        return download;
    }

    /**
     * 12-hour pattern with an AM/PM marker in the English locale, so 15:05:09 is written as
     * 03.05.09 PM; sortByDownloadDate parses with the same pattern, and the two must match.
     */
    private String getDate(){

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa", Locale.ENGLISH);
        Date date = new Date();
        return formatter.format(date);
    }


    /**
     * Linear scan by editorial id in which the last match wins if ids repeat; returns null when
     * none matches, which callers such as the getXml and getEntitlements callbacks dereference
     * directly.
     */
    public synchronized SharedVodDownload getDownloadWithID(String uuidToFind) {
        SharedVodDownload matchedDownload = null;

        for (SharedVodDownload download : downloads) {
            if (download.getId() != null && download.getId().equals(uuidToFind)) {
                matchedDownload = download;
            }
        }

        return matchedDownload;
    }

    /**
     * Same scan by SDK uuid; records not yet registered have no uuid and never match.
     */
    private synchronized SharedVodDownload getDownloadWithUuid(String uuidToFind) {
        SharedVodDownload matchedDownload = null;

        for (SharedVodDownload download : downloads) {
            if (download.getUuid() != null && download.getUuid().equals(uuidToFind)) {
                matchedDownload = download;
            }
        }

        return matchedDownload;
    }

    /**
     * Answers from the in-memory state codes only: true when any record is in state 2 (running).
     */
    public synchronized boolean isDownloadInProgress() {

        if (downloads != null && !downloads.isEmpty()) {

            for (SharedVodDownload sharedVodDownload : downloads) {
                if (2 == sharedVodDownload.getDownloadState()) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Dev mode sets a fixed url on the fixed-id record and goes straight to entitlements.
     * Otherwise the interactor fetches the xml, and its callback stores it as the record's url and
     * requests entitlements with the SDK's initialization payload; initDownload must already have
     * added the record.
     */
    public synchronized void getXml(String assetId, String drmId) {


        if (AppController.isIsDownload2GoDev()) {
            getDownloadWithID("pl911006").setUrl("http://203.0.113.10:5554/shls/pl911006/5.m3u8?Client_version=3&device=APPDRMVODCDNDW");
            getEntitlements("pl911006", drmId, DorsafenSdkInstance.getInstance().getInitializationPayloadForServer());

            return;
        }
        switch ("play") {
            case "next":
                download2GoInteractor.getCdnXML(assetId, drmId, new GetXmlCompletionHandler() {
                    @Override
                    public void onComplete(String assetId, String drmId, String xml) {
                        getDownloadWithID(assetId).setUrl(xml);
                        getEntitlements(assetId, drmId, DorsafenSdkInstance.getInstance().getInitializationPayloadForServer());
                    }
                });
                break;
            case "play":
                download2GoInteractor.getCdnXML(assetId, drmId, new GetXmlCompletionHandler() {
                    @Override
                    public void onComplete(String assetId, String drmId, String xml) {
                        // The xml string becomes the url that prepareDownload registers with the
                        // SDK.
                        getDownloadWithID(assetId).setUrl(xml);
                        getEntitlements(assetId, drmId, DorsafenSdkInstance.getInstance().getInitializationPayloadForServer());
                    }
                });
                break;
        }
    }

    private synchronized void getEntitlements(String assetId,
                                              String drmId,
                                              String initPayload
    ) {

        // The interactor answers asynchronously. Success fills the record and prepares the
        // download with bitrate 0; failure removes the record and shows the returned message.
        download2GoInteractor.getEntitlements(assetId,
                drmId,
                initPayload,
                new GetEntitlementsCompletionHandler() {
                    @Override
                    public void onComplete(String assetId, String drmId, String dcm, String dmm) {
                        // dcm and dmm are set on the record before prepareDownload, so they are
                        // present when STATE_PREPARED passes the record to storeLicenseOnDorsafenSdk.
                        SharedVodDownload sharedVodDownload = getDownloadWithID(assetId);
                        sharedVodDownload.setDcm(dcm);
                        sharedVodDownload.setDmm(dmm);
                        prepareDownload(sharedVodDownload, 0);
                    }

                    @Override
                    public void onFail(String assetId, String message) {
                        // Not entitled: the record added for this download goes, so a later try starts afresh.
                        downloads.remove(getDownloadWithID(assetId));
                        Utils.dismissProgressDialog();
                        ErrorManager.getInstance().showErrorDialogWithMessage(message);
                    }
                });
    }

    /**
     * Sends the CDR for an editorial; when it completes, a log entry with the login phone follows,
     * sent with withOfflineId false.
     */
    private synchronized void sendCdr(Editorial editorial, String account, String ga, String seasonId, String universeId) {


        download2GoInteractor.sendCdr(editorial, account, ga, seasonId, universeId, new SendCdrCompletionHandler() {
            @Override
            public void onComplete() {
                sendLog(account, editorial.getId(), editorial.getTitle(), AppController.getLoginManager().getPhone(), false);

            }
        });
    }

    public synchronized void sendLog(String account, String assetId, String assetTitle, String phone, boolean withOfflineId) {
        download2GoInteractor.sendLog(account, assetId, assetTitle, phone, withOfflineId);
    }

    /**
     * The item-sent callback runs only when the send returns without an IOException, so a failed
     * item is never reported as sent.
     */
    public synchronized void sendLogForOfflineItem(OfflineLoggerItem offlineLoggerItem, LoginManager.OnLoggerItemSent itemSent) {
        try {
            download2GoInteractor.sendLogForOfflineItem(offlineLoggerItem);
            itemSent.onItemSent(offlineLoggerItem.getId());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same entitlement request as getEntitlements, but the caller's handler receives the
     * result, and the record is not updated here.
     */
    public void renewDownloadLicense(SharedVodDownload sharedVodDownload,
                                     GetEntitlementsCompletionHandler completionHandler) {
        String initPayload = DorsafenSdkInstance.getInstance().getInitializationPayloadForServer();
        download2GoInteractor.getEntitlements(sharedVodDownload.getId(),
                sharedVodDownload.getDrmId(),
                initPayload,
                completionHandler);

    }

    /**
     * True only when the top item of universe stack "0" is a visible DownloadsFragment.
     */
    public boolean isDownloadsManagerFragmentVisible() {
        if (AppController.getUniversalsStackManager() != null) {
            StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(0), false);
            if (stackItem != null && stackItem.getFragment() != null && stackItem.getFragment() instanceof DownloadsFragment) {
                return stackItem.getFragment().isVisible();
            }
        }
        return false;
    }

    public DownloadsFragment getDownloadsManagerFragment() {
        // Unlike isDownloadsManagerFragmentVisible, this does not check the stack manager for
        // null.
        StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(0), false);
        if (stackItem != null && stackItem.getFragment() != null && stackItem.getFragment() instanceof DownloadsFragment) {
            return (DownloadsFragment) stackItem.getFragment();
        }
        return null;
    }

    // ==================================================================================================================
    // IDownloadListener Implementation
    // ==================================================================================================================

    @Override
    public void onDownloadStateChange(Download download) {
        // Each branch reads and writes the record found by the SDK uuid, then saves it as private
        // metadata so its state survives a rebuild by fetchSharedVodDownloads.
        switch (download.getState()) {
            case STATE_PREPARED:
                Utils.dismissProgressDialog();
                keepScreenAlive();
                // Estimated size of the media info chosen by the DQ preference, as for the bitrate
                // below.
                long estimatedSize = getDownloadEstimatedSize(download);
                SharedVodDownload sharedVodDownload = getDownloadWithUuid(download.getUUID());
                // The PRM syntax is set before the record, which also carries dcm and dmm from
                // getEntitlements, is imported as a license.
                sharedVodDownload.setPrmSyntax(download.getAsset().getPRMSyntax());
                storeLicenseOnDorsafenSdk(sharedVodDownload);
                // Both the estimated size of this download and the total size of all SDK downloads
                // must fit in the free space.
                if (Utils.hasEnoughSpateForDownlad(estimatedSize) && Utils.hasEnoughSpateForDownladWithQueueTotalSize(fetchDorsafenDownloadList())) {

                    currentBitrate = getDownloadBitratePreferences(download);
                    SharedVodDownload sharedVodDownloadV2 = getDownloadWithUuid(download.getUUID());
                    sharedVodDownloadV2.setUrl(download.getlocalURI());
                    sharedVodDownloadV2.setBitrate(currentBitrate);
                    // Saved first as prepared (1); when another record is running, it is changed
                    // to pending (420) and saved again, so that findQueueNextDownload picks it up
                    // after that download ends.
                    sharedVodDownloadV2.setDownloadState(1);
                    sharedVodDownloadV2.setDownloadSize(estimatedSize);
                    downloadManager.setPrivateMetadata(sharedVodDownloadV2.getUuid(), sharedVodDownloadV2.createJsonObject().toString());
                    if (isDownloadInProgress()) {
                        sharedVodDownloadV2.setDownloadState(420);
                        progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_PENDING);
                        downloadManager.setPrivateMetadata(sharedVodDownloadV2.getUuid(), sharedVodDownloadV2.createJsonObject().toString());
                    } else {
                        startDownload(sharedVodDownloadV2.getUuid(), currentBitrate);
                    }

                } else {
                    // Not enough space: the error is shown, the button is reset, the SDK download
                    // is removed and the list reloads from metadata once removal completes; the
                    // queue then moves on at once.
                    ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_InsufficientStorageTitle"));
                    progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_PREPARED);
                    deleteAsset(download.getUUID(), new DeleteAssetCompletionHandler() {
                        @Override
                        public void onComplete(String currentUUID) {
                            downloads = getSharedVodDownloadsFromDb();
                            invalidateAdapter();
                        }
                    });
                    findQueueNextDownload();
                }
                break;
            case STATE_RUNNING:
                keepScreenAlive();
                // Marks the record running (2) and makes it the current download; the metadata is
                // saved on every running report.
                SharedVodDownload runningDownload = getDownloadWithUuid(download.getUUID());
                setCurrentlyDownloadingUuid(download.getUUID());
                runningDownload.setDownloadState(2);
                if (shouldInvalidateViews) {
                    shouldInvalidateViews = false;
                    invalidateAdapter();

                }
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_RUNNING);
                // Sends a CDR once per record, because the handler clears the record's flag before
                // sending.
                handleSendCdrForDownload(runningDownload);
                downloadManager.setPrivateMetadata(runningDownload.getUuid(), runningDownload.createJsonObject().toString());
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_state_running"), Toast.LENGTH_LONG).show();
                break;
            case STATE_PAUSED:
                SharedVodDownload pausedDownload = getDownloadWithUuid(download.getUUID());
                // Keeps the progress percentage at pause time, which later decides between resume
                // and start.
                pausedDownload.setDownloadState(3);
                pausedDownload.setDownloadTime(getDownloadProgressInPercentage(download));
                downloadManager.setPrivateMetadata(pausedDownload.getUuid(), pausedDownload.createJsonObject().toString());
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_PAUSED);
                // The paused record is in state 3, so the queue cannot pick it again and moves to
                // a pending record.
                findQueueNextDownload();
                if (handlingDeletionInProgress) {
                    // During a deletion batch, a pause is the first step of deleting a running
                    // item: the queue copy is marked paused so that deleteNextInQueue removes it
                    // instead of pausing it again.
                    setDeleteQueueItemPauseState(download.getUUID());
                    if (hasNextDelete()) {
                        deleteNextInQueue(deletionQueueList.get(0));
                    }
                }
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_state_pause"), Toast.LENGTH_LONG).show();
                break;
            case STATE_SUCCESSFUL:
                SharedVodDownload successfulDownload = getDownloadWithUuid(download.getUUID());
                // State 100 and user state SUCCESS keep the record out of every queue and resume
                // scan.
                successfulDownload.setDownloadState(100);
                successfulDownload.setUserDownloadState(USER_DOWNLOAD_STATE_SUCCESS);
                setCurrentlyDownloadingUuid(null);
                successfulDownload.setDownloadSize(getDownloadEstimatedSize(download));
                downloadManager.setPrivateMetadata(successfulDownload.getUuid(), successfulDownload.createJsonObject().toString());
                // Progress is forced to 100, and updates are then unregistered because no more
                // progress will come.
                progressUpdatesHandler.setProgressWithUuid(download.getUUID(), 100);
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                progressUpdatesHandler.unRegisterAssetProgressUpdates(download.getUUID());
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_state_success"), Toast.LENGTH_LONG).show();
                findQueueNextDownload();
                break;
            case STATE_FAILED:
                SharedVodDownload failedDownload = getDownloadWithUuid(download.getUUID());
                // State 200 is saved before the SDK download is removed; the reload in the handler
                // then drops the record.
                failedDownload.setDownloadState(200);
                setCurrentlyDownloadingUuid(null);
                downloadManager.setPrivateMetadata(failedDownload.getUuid(), failedDownload.createJsonObject().toString());
                progressUpdatesHandler.setDownloadStateWithUuid(download.getUUID(), RingProgressBar.DownloadState.STATE_FAILED);
                deleteAsset(download.getUUID(), new DeleteAssetCompletionHandler() {
                    @Override
                    public void onComplete(String currentUUID) {
                        downloads = getSharedVodDownloadsFromDb();
                        invalidateAdapter();
                    }
                });
                findQueueNextDownload();
                Toast.makeText(context, ContentHelperUtils.getTranslationByKey("D2GO_DownloadFlow_DownloadFailurePopup_TopTitle"), Toast.LENGTH_LONG).show();
                break;
        }
        // Every state change ends with a posted refresh, besides the one STATE_RUNNING may post.
        invalidateAdapter();
    }

    /**
     * Sorts the bitrates and picks a target by the DQ preference, then returns the first original
     * index holding that bitrate. Example with bitrates 800, 3000 and 1500: sorted they are 800,
     * 1500, 3000; "H" targets 3000 and returns index 1, and "N" targets 1500 and returns index 2.
     * With one entry both give 0, and any other DQ value targets the lowest bitrate. With no
     * entries it returns 0, which the callers then use to index an empty array.
     */
    private int getRelevantMediaInfoIndex(Download download) {
        SharedPreferences preferences = AppController.getInstance().getApplicationContext().getSharedPreferences("shared_pref_d2go", Context.MODE_PRIVATE);
        String downloadQuality = preferences.getString("DQ", "N");
        MediaInfo[] mediaInfos = download.getAsset().getMediaInfo();
        long bitrateArray[] = new long[mediaInfos.length];
        int searchIndex = 0;

        for (int i = 0; i < mediaInfos.length; i++) {
            bitrateArray[i] = mediaInfos[i].getBitrate();
        }
        Arrays.sort(bitrateArray);
        switch (downloadQuality) {

            case "H":
                searchIndex = bitrateArray.length - 1;
                break;
            case "N":
                // "N" takes the second highest bitrate, falling back to the only one when there is
                // a single entry.
                searchIndex = bitrateArray.length > 1 ?  bitrateArray.length - 2 : bitrateArray.length -1;
                break;
        }
        for (int i = 0; i < mediaInfos.length; i++) {
            if (mediaInfos[i].getBitrate() == bitrateArray[searchIndex]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The record is passed as an IPakCoreLicense in a one-item list to the SDK's DRM agent.
     */
    public void storeLicenseOnDorsafenSdk(SharedVodDownload sharedVodDownload) {

        List<IPakCoreLicense> licenses = new ArrayList<>();
        licenses.add(sharedVodDownload);

        PakCore.getInstance().getDrmAgent().importLicenses(licenses, true);
    }

    private void handleSendCdrForDownload(SharedVodDownload sharedVodDownload) {

        // Skipped in dev mode. Clearing the flag before the async send stops a later
        // STATE_RUNNING, such as after a resume, from sending it again.
        if (sharedVodDownload.shouldSendCdr() && !AppController.isIsDownload2GoDev()) {
            sharedVodDownload.setShouldSendCdr(false);
            sendCdr(sharedVodDownload.getEditorial(), UserLoginData.getUser().getCurrentAccount(), null, sharedVodDownload.getParentId(), sharedVodDownload.getUniverseId());
        }
    }

    /**
     * Window flags must be changed on the UI thread, so the work is posted to the main looper;
     * isDownloading is set at once, before the posted work runs.
     */
    private void keepScreenAlive(){

        new Handler(context.getMainLooper())
                .post((Runnable) () -> {
                    if(MainActivity.getInstance() != null) {
                        MainActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    if(isDownloadsManagerFragmentVisible()){
                        getDownloadsManagerFragment().keepScreenAlive();
                    }

                });
        isDownloading = true;
    }

    private void disableScreenAlive(){
        new Handler(context.getMainLooper())
                .post((Runnable) () -> {
                    // The flag stays on while the playing manager reports playback.
                    if(MainActivity.getInstance() != null && !AppController.getPlayingManager().isCurrentlyPlaying()) {
                        MainActivity.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    if(isDownloadsManagerFragmentVisible()){
                        getDownloadsManagerFragment().disableScreenAlive();
                    }

                });
        isDownloading = false;
    }

    public void invalidateAdapter() {
        // Dev mode skips all view refreshes. Otherwise the downloads fragment is refreshed only if
        // it is on top of stack "0", and the series adapter is always notified.
        if (!AppController.isIsDownload2GoDev()) {
            new Handler(context.getMainLooper())
                    .post(() -> {
                        StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(0), false);
                        if (stackItem != null && stackItem.getFragment() != null && stackItem.getFragment() instanceof DownloadsFragment) {
                            ((DownloadsFragment) stackItem.getFragment()).refreshViews();
                        }

                        invalidateSeriesListAdapter();
                    });
        }
    }

    public void invalidateSeriesListAdapter() {
            // Posts again, so when called from invalidateAdapter the notify runs after the
            // fragment refresh.
            new Handler(context.getMainLooper())
                    .post(() -> {
                        if (seriesListAdapter != null  && !AppController.isIsDownload2GoDev()) {
                            seriesListAdapter.notifyDataSetChanged();
                        }
                    });
    }

    @Override
    public void onDownloadProgress(Download download) {

        // The percentage is stored in downloadTime; a callback for a uuid with no record throws on
        // the null lookup.
        int downloadProgress = getDownloadProgressInPercentage(download);
        getDownloadWithUuid(download.getUUID()).setDownloadTime(downloadProgress);
        progressUpdatesHandler.setProgressWithUuid(download.getUUID(), downloadProgress);
    }

    @Override
    public void onDownloadAdded(Download download) {

    }

    //Invoked after downloadManager.removeDownload(uuid);
    @Override
    public void onDownloadRemoved(String uuid) {
        // Fires only the first handler matching the uuid, and removes it after the loop, since
        // removing inside the for-each would throw ConcurrentModificationException.
        DeleteAssetQueueItem completionHandler = null;

        for (DeleteAssetQueueItem item : deleteAssetCompletionHandlers) {
            if (item.getUuid() != null && item.getUuid().equals(uuid)) {
                completionHandler = item;
                item.getHandler().onComplete(uuid);
                break;
            }
        }

        if (completionHandler != null) {
            deleteAssetCompletionHandlers.remove(completionHandler);
        }

        // In a batch, the removed uuid leaves the queue and the next item is deleted. When the
        // queue is empty the batch ends, the records reload, and if none remain the downloads
        // fragment closes itself, except in offline mode.
        if (handlingDeletionInProgress) {
            removeDeletedDownloadFromQueue(uuid);
            if (hasNextDelete()) {
                deleteNextInQueue(deletionQueueList.get(0));
            } else {
                handlingDeletionInProgress = false;
                fetchSharedVodDownloads();
                if (downloads.isEmpty()) {
                    invalidateMovieFragment();
                    Utils.dismissProgressDialog();

                    StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(String.valueOf(0), false);
                    if (stackItem.getFragment() instanceof DownloadsFragment) {
                        if (!AppController.isOfflineMode()) {
                            ((DownloadsFragment) stackItem.getFragment()).closeFragmentOnZeroDownloads();
                        }
                    }
                } else {
                    invalidateAdapter();
                    invalidateMovieFragment();
                    Utils.dismissProgressDialog();
                }
            }
        }
    }

    /**
     * Resets the movie screen's button to the prepared state after a batch deletion ends.
     */
    private void invalidateMovieFragment() {

        new Handler(context.getMainLooper())
                .post((Runnable) () -> {
                    if(movieFragmentDownloadView != null){
                        movieFragmentDownloadView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    }
                });
    }


    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public Editorial getCurrentEditorial() {
        return currentEditorial;
    }

    public void setCurrentEditorial(Editorial currentEditorial) {
        this.currentEditorial = currentEditorial;
    }

    public RingProgressBar getCurrentDownloadView() {
        return currentDownloadView;
    }

    public void setCurrentDownloadView(RingProgressBar currentDownloadView) {
        this.currentDownloadView = currentDownloadView;
    }

    public ProgressUpdatesHandler.ScreenType getCurrentScreenType() {
        return currentScreenType;
    }

    public void setCurrentScreenType(ProgressUpdatesHandler.ScreenType currentScreenType) {
        this.currentScreenType = currentScreenType;
    }

    /**
     * Returns a new top-level list of folders and loose records; the records inside are the same
     * objects as in downloads.
     */
    public ArrayList<SharedVodDownload> getSharedVodDownloads() {
        return setDownloadsListHierarchy(downloads);
    }

    /**
     * Reloads from SDK metadata and replaces the in-memory list.
     */
    public ArrayList<SharedVodDownload> getSharedVodDownloadsFromDb() {
        return fetchSharedVodDownloads();
    }

    private ArrayList<SharedVodDownload> setDownloadsListHierarchy(ArrayList<SharedVodDownload> sharedVodDownloads) {
        //returns downloads list with the following hierarchy (folders>movies) set
        ArrayList<SharedVodDownload> tmpParents = new ArrayList<>();
        ArrayList<SharedVodDownload> folderDownloads = new ArrayList<>();

        //iterate over all downloads to determine which ones are child structures(aka series) and create
        // series/folder download object to be presented as a folder in gridView
        for (int i = 0; i < sharedVodDownloads.size(); i++) {
            SharedVodDownload currentDownload = sharedVodDownloads.get(i);
            if (!currentDownload.isAMovie()) {
                for (int j = 0; j < sharedVodDownloads.size(); j++) {
                    // Comparing ids stops a record from pairing with itself, so one episode alone
                    // never makes a folder.
                    if (!currentDownload.getId().equals(sharedVodDownloads.get(j).getId())) {
                        if (currentDownload.getParentId().equals(sharedVodDownloads.get(j).getParentId())) {
                            //folder download object
                            AtomicBoolean contains = new AtomicBoolean(false);
                            for(SharedVodDownload download : tmpParents){
                                if(download.getParentId().equals(currentDownload.getParentId())){
                                    contains.set(true);
                                    break;
                                }
                            }
                            if(!contains.get()) {
                                tmpParents.add(currentDownload);
                            }
                        }
                    }
                }
            }
        }

        //build folder download objects
        for (SharedVodDownload download : tmpParents) {
            // Title, image and season name come from the first episode found for that parent;
            // folder records get no uuid.
            SharedVodDownload folderDownload = new SharedVodDownload();
            folderDownload.setParentFolder(true);
            folderDownload.setId(download.getParentId());
            folderDownload.setTitle(download.getParentName());
            folderDownload.setUniverseId(download.getUniverseId());
            folderDownload.setImagePath(download.getParentImagePath());
            folderDownload.setSeasonName(download.getSeasonName());

            folderDownloads.add(folderDownload);
        }

        //set children download objects to their representing series/folder download object
        for (SharedVodDownload folderDownload : folderDownloads) {
            folderDownload.setChildren(new ArrayList<>());
            // Starting at Long.MAX_VALUE lets the first child's date replace it, so the folder
            // ends up with its earliest child's dateInMillis.
            long folderLastDate = Long.MAX_VALUE;
            for (SharedVodDownload download : sharedVodDownloads) {
                if (folderDownload.getId().equals(download.getParentId())) {
                    folderDownload.getChildren().add(download);
                    folderLastDate = getEarliestDate(folderLastDate, download.getDateInMillis());
                }
            }
            folderDownload.setDateInMillis(folderLastDate);
        }

        //append all other regular content downloads to our new download list (folders + movies)
        for (SharedVodDownload download : sharedVodDownloads) {
            AtomicBoolean contains = new AtomicBoolean(false);
            for (SharedVodDownload folderDownload : folderDownloads) {
                if (folderDownload.getId().equals(download.getParentId())) {
                    contains.set(true);
                    break;
                }
            }
            if (!contains.get()) {
                folderDownloads.add(download);
            }
        }
        return folderDownloads;
    }

    //==============================================================================================
    // General utility functions
    //==============================================================================================


    public void setSharedVodDownloads(ArrayList<SharedVodDownload> sharedVodDownloads) {
        // Replaces the in-memory list wholesale; the lookups and queue scans use the new list from
        // then on.
        downloads = sharedVodDownloads;
    }

    /**
     * Bitrate of the media info chosen by getRelevantMediaInfoIndex; STATE_PREPARED stores it on
     * the record and starts with it.
     */
    private synchronized int getDownloadBitratePreferences(Download download) {
        return download.getAsset().getMediaInfo()[getRelevantMediaInfoIndex(download)].getBitrate();
    }

    /**
     * Estimated size of the same media info that the bitrate comes from.
     */
    private synchronized long getDownloadEstimatedSize(Download download){

            return download.getAsset().getMediaInfo()[getRelevantMediaInfoIndex(download)].getTotalSizeEstimateWithLong();

    }

    private synchronized int getDownloadProgressInPercentage(Download download) {
        MediaInfo[] mediaInfo = download.getAsset().getMediaInfo();
        int relevantMediaInfoIndex = getRelevantMediaInfoIndex(download);

        double estimatedSize = mediaInfo[relevantMediaInfoIndex].getTotalSizeEstimateWithLong();

        // Double division avoids integer truncation before scaling: 45,000,000 of 120,000,000
        // bytes gives 37.5, cast down to 37. A zero estimate gives Infinity, which casts to
        // Integer.MAX_VALUE and is capped to 100, or NaN when nothing is downloaded, which casts
        // to 0.
        int downloadProgress = (int) ((mediaInfo[relevantMediaInfoIndex].getTotalSizeDownloadWithLong() / estimatedSize) * 100);
        if (downloadProgress > 100) {
            downloadProgress = 100;
        }
        return downloadProgress;
    }


    /**
     * Reports SDK downloads with a PRM syntax for which no stored entitlement expires after the
     * given date. A download without PRM syntax is never reported, and one with no entitlements at
     * all counts as expired.
     */
    public ArrayList<Download> findInvalidDownloadAt(Date date) {
        Download downloads[] = downloadManager.getDownloads();
        ArrayList<Download> outdatedDownloads = new ArrayList<>();
        for (Download download : downloads) {
            String prm = download.getAsset().getPRMSyntax();
            if (prm != null && !prm.isEmpty()) {
                PakCoreDrmAgent drmAgent = PakCore.getInstance().getDrmAgent();
                drmAgent.generateListOfStoredDrmEntitlements(true);
                List<PakCoreDrmEntitlement> licensesList = drmAgent.generateListOfStoredDrmEntitlements(null, prm);
                boolean isExpired = true;
                for (PakCoreDrmEntitlement license : licensesList) {
                    // The test is strictly after, so an entitlement expiring exactly at the date
                    // counts as expired.
                    if (license.getExpirationDate().after(date)) {
                        isExpired = false;
                        break;
                    }
                }
                if (isExpired) {
                    outdatedDownloads.add(download);
                }
            }
        }
        return outdatedDownloads;
    }

    public void registerProgressUpdates(String assetUuid, RingProgressBar ringProgressBar, ProgressUpdatesHandler.ScreenType localScreenType) {
        if (progressUpdatesHandler != null) {
            // The key is whatever the caller passes, a uuid here or a drm id as in initDownload.
            progressUpdatesHandler.registerAssetProgressUpdates(assetUuid, ringProgressBar, localScreenType);

        }
    }

    public synchronized void updateProgressViewUuid(String uuid, String screenId) {
        progressUpdatesHandler.setProgressUpdateViewUuid(uuid, screenId);
    }

    /**
     * Returns true unless the DWO preference is on and the activity's network type is not 1. The
     * error dialog is shown only for non-shelf assets, and the activity must be a BaseActivity for
     * the cast.
     */
    public boolean getShouldDownloadWithNetworkRestrictions(Activity activity, boolean shelfAsset) {
        SharedPreferences sharedPref = activity.getSharedPreferences(
                "shared_pref_d2go", Context.MODE_PRIVATE);
        if (sharedPref.getBoolean("DWO", false)) {
            // network type 1 is Wi-Fi
            if (((BaseActivity) activity).getNetworkType() == 1) {
                return true;
            }
            if (!shelfAsset) {
                ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_Title"));
            }
            return false;
        }
        return true;
    }

    public String getCurrentlyDownloadingUuid() {
        return currentlyDownloadingUuid;
    }

    public void setCurrentlyDownloadingUuid(String currentlyDownloadingUuid) {
        this.currentlyDownloadingUuid = currentlyDownloadingUuid;
    }

    public void setSeriesListListener(SeriesListAdapter adapter) {
        seriesListAdapter = adapter;
    }

    public void setMovieFragmentListener(RingProgressBar ringProgressBar) {
        movieFragmentDownloadView = ringProgressBar;
    }

    /**
     * Shows the progress dialog, starts a batch and expands folders into their children. The head
     * item is deleted at once unless it is running (2); a running head is paused first, and the
     * STATE_PAUSED callback deletes it and moves on.
     */
    public void handleItemsDeletion(ArrayList<SharedVodDownload> downloadsList, Activity activity){
        if(downloadsList != null && !downloadsList.isEmpty()) {
            Utils.showProgressDialog(activity);
            handlingDeletionInProgress = true;
            deletionQueueList = prepareDeletionList(downloadsList);
            if (deletionQueueList != null && !deletionQueueList.isEmpty()) {
                if (deletionQueueList.get(0).getDownloadState() != 2) {
                    deleteNextInQueue(deletionQueueList.get(0));
                } else {
                    downloadManager.pauseDownload(deletionQueueList.get(0).getUuid());
                }
            }
        }
    }


    /**
     * With no batch running, starts one holding just this item, with folders expanded. During a
     * batch the item is appended as given, and the method returns when the queue already had
     * items, since the removal chain will reach it; an idle queue is started below.
     */
    public void addItemToDeletionQueue(SharedVodDownload itemToDelete, Activity activity){
        if(itemToDelete != null) {
            if (!handlingDeletionInProgress) {
                // Uses the application context for the progress dialog.
                Utils.showProgressDialog(activity.getApplicationContext());
                handlingDeletionInProgress = true;
                ArrayList<SharedVodDownload> listToDelete = new ArrayList<>();
                listToDelete.add(itemToDelete);
                deletionQueueList = prepareDeletionList(listToDelete);


            } else {
                if (deletionQueueList == null) {
                    deletionQueueList = new ArrayList<>();
                }
                boolean queueWasIdle = deletionQueueList.isEmpty();
                deletionQueueList.add(itemToDelete);
                if (!queueWasIdle) {
                    return;
                }

            }
            if (deletionQueueList != null && !deletionQueueList.isEmpty()) {
                if (deletionQueueList.get(0).getDownloadState() != 2) {
                    deleteNextInQueue(deletionQueueList.get(0));
                } else {
                    // When the SDK refuses the pause, no STATE_PAUSED will arrive to continue, so
                    // the head is deleted directly.
                    boolean result = downloadManager.pauseDownload(deletionQueueList.get(0).getUuid());
                    if (!result) {
                        deleteNextInQueue(deletionQueueList.get(0));
                    }
                }
            }
        }
    }

    /**
     * Removes the first queue entry with this uuid; calling equals on the argument keeps records
     * without a uuid from throwing.
     */
    private void removeDeletedDownloadFromQueue(String uuid) {

        if(deletionQueueList != null) {
            SharedVodDownload toDelete = null;
            for(SharedVodDownload download : deletionQueueList){
                if(uuid.equals(download.getUuid())) {
                    toDelete = download;
                    break;
                }
            }
            if(toDelete != null) {
                deletionQueueList.remove(toDelete);
            }
        }
    }

    /**
     * Reads deletionQueueList without a null check; it is called only while a batch runs, after
     * the list was set.
     */
    private boolean hasNextDelete(){
        return !deletionQueueList.isEmpty();
    }

    /**
     * A record that is not running is removed at once. A running one is paused, and the
     * STATE_PAUSED callback removes it; if the pause is refused, it is removed directly.
     */
    private void deleteNextInQueue(SharedVodDownload nextDelete) {
        if(nextDelete.getDownloadState() != 2) {
            deleteAsset(nextDelete.getUuid(), null);
        }else {
            boolean result = downloadManager.pauseDownload(nextDelete.getUuid());
            if (!result) {
                deleteAsset(nextDelete.getUuid(), null);
            }
        }
    }

    /**
     * Marks the queue entry paused (3) so that the next deleteNextInQueue call removes it instead
     * of pausing it again.
     */
    private void setDeleteQueueItemPauseState(String uuid){
        if(deletionQueueList != null) {
            for(SharedVodDownload download : deletionQueueList){
                if(uuid.equals(download.getUuid())) {
                    download.setDownloadState(3);
                    break;
                }
            }
        }
    }

    /**
     * Folder records have no SDK uuid, so each one is replaced by its children, which are the real
     * downloads; other records pass through in order.
     */
    private ArrayList<SharedVodDownload> prepareDeletionList(ArrayList<SharedVodDownload> originalList) {
        //replace folder download objects with their children
        ArrayList<SharedVodDownload> deleteList = new ArrayList<>();
        for(int i = 0; i < originalList.size(); i++) {
            ArrayList<SharedVodDownload> folderDownload = new ArrayList<>();
            if (originalList.get(i).isParentFolder()) {
                deleteList.addAll(originalList.get(i).getChildren());
            } else {
                deleteList.add(originalList.get(i));
            }
        }

        return deleteList;
    }

    /**
     * Wi-Fi only on: off Wi-Fi (type 1) the running download is paused, and on Wi-Fi one record is
     * resumed if nothing runs. Wi-Fi only off: with any network (not -1) one record is resumed if
     * nothing runs, and with no network a running download is paused. Nothing happens without a
     * MainActivity.
     */
    public void handleDownloadQueueOnNetworkPreferencesChange(boolean downloadOnlyOnWifi) {

        if(downloadOnlyOnWifi){
            if(MainActivity.getInstance() != null) {
                if (MainActivity.getInstance().getNetworkType() != 1) {
                    pauseAllDownloads();
                } else {
                    if (!isDownloadInProgress()) {
                        resumeAllDownloadsNetworkPreferencesChange();
                    }
                }
            }
        } else {
            if(MainActivity.getInstance() != null) {
                if (MainActivity.getInstance().getNetworkType() != -1) {
                    if (!isDownloadInProgress()) {
                        resumeAllDownloadsNetworkPreferencesChange();
                    }
                } else if (isDownloadInProgress()) {
                    pauseAllDownloads();
                }
            }
        }
    }

    /**
     * Pauses the first record in state 2 found and stops there.
     */
    public void pauseAllDownloads(){
        if (downloads != null && !downloads.isEmpty()) {

            for (SharedVodDownload sharedVodDownload : downloads) {
                if (2 == sharedVodDownload.getDownloadState()) {
                    downloadManager.pauseDownload(sharedVodDownload.getUuid());
                    shouldInvalidateViews = true;
                    break;
                }
            }
        }
    }

    private void resumeAllDownloads(){

        if (downloads != null && !downloads.isEmpty()) {

            for (SharedVodDownload sharedVodDownload : downloads) {
                if (sharedVodDownload.getDownloadState() == 3 && (sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING || sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_PAUSE)) {
                    downloadManager.resumeDownload(sharedVodDownload.getUuid());
                    shouldInvalidateViews = true;
                    break;
                } else if((sharedVodDownload.getDownloadState() == 1 || sharedVodDownload.getDownloadState() == 420) && sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING ){
                    downloadManager.startDownload(sharedVodDownload.getUuid(), sharedVodDownload.getBitrate());
                    shouldInvalidateViews = true;
                    break;
                }
            }
        }
    }

    /**
     * Starts only the first eligible record: a paused (3) one is resumed, or a prepared or pending
     * one is started with its stored bitrate. Both need user state START_DOWNLOADING, so records
     * the user paused, or those set to RESUME, are skipped.
     */
    private void resumeAllDownloadsNetworkPreferencesChange(){

        if (downloads != null && !downloads.isEmpty()) {

            for (SharedVodDownload sharedVodDownload : downloads) {
                if (sharedVodDownload.getDownloadState() == 3 && (sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING )) {
                    downloadManager.resumeDownload(sharedVodDownload.getUuid());
                    shouldInvalidateViews = true;
                    break;
                } else if((sharedVodDownload.getDownloadState() == 1 || sharedVodDownload.getDownloadState() == 420) && sharedVodDownload.getUserDownloadState() == USER_DOWNLOAD_STATE_START_DOWNLOADING ){
                    downloadManager.startDownload(sharedVodDownload.getUuid(), sharedVodDownload.getBitrate());
                    shouldInvalidateViews = true;
                    break;
                }
            }
        }
    }

    public static void sortByDownloadDate(ArrayList<SharedVodDownload> sharedVodDownloads){
         // Newest first, because the comparison uses the second record's date against the first's:
         // an item from 03.00.00 PM sorts before one from 09.00.00 AM on the same day. Null or
         // unparseable dates compare as equal.
         Collections.sort(sharedVodDownloads, new Comparator<SharedVodDownload>() {
             @Override
             public int compare(SharedVodDownload o1, SharedVodDownload o2) {
                 SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa", Locale.ENGLISH);

                 String oneDate = getDateFromDownloadedAsset(o1);
                 String otherDate = getDateFromDownloadedAsset(o2);

                 if(oneDate != null && otherDate != null) {
                     try {
                         Date date1 = formatter.parse(otherDate);
                         Date date2 = formatter.parse(oneDate);
                         if(date1 != null && date2 != null) {

                             return date1.compareTo(date2);
                         }
                     } catch (ParseException e) {
                         e.printStackTrace();
                     }
                 }
                 return 0;
             }
         });

    }

    /**
     * A folder takes the download date of the last child in its children list, which follows list
     * order, not necessarily the latest date.
     */
    private static String getDateFromDownloadedAsset(SharedVodDownload sharedVodDownload){
        if(sharedVodDownload.getChildren() != null && sharedVodDownload.getChildren().size() > 0){
           return sharedVodDownload.getChildren().get(sharedVodDownload.getChildren().size() - 1).getDownloadDate();
        }
        return sharedVodDownload.getDownloadDate();
    }

    /**
     * Returns the children of the item whose id equals parentId, the last such item if several
     * match. When no match has children, the whole input list is returned; the list returned is
     * the folder's own list, not a copy.
     */
    public ArrayList<SharedVodDownload> getDownloadChildren(ArrayList<SharedVodDownload> localDownloadsList, String parentId){
        ArrayList<SharedVodDownload> children = new ArrayList<>();
        for(SharedVodDownload download : localDownloadsList){
            if (download.getId().equals(parentId)) {
                if (download.getChildren() != null) {
                    children = download.getChildren();
                }
            }
        }
        if(!children.isEmpty()){
            return children;
        }

        return localDownloadsList;
    }

    private void printDownloadsList(String text){
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setMainActivityLastUniverseId(String mainActivityLastUniverseId) {
        this.mainActivityLastUniverseId = mainActivityLastUniverseId;
    }

    /**
     * Returns the smaller of the two millisecond values.
     */
    private long getEarliestDate(long date1, long date2){

        return date1 > date2 ? date2 : date1;

    }

    public String getMainActivityLastUniverseId() {

        return mainActivityLastUniverseId;
    }

}
