/*
 * Acts as the Android Application object and as a process-wide registry of static state. onCreate
 * sets things up in order: the font override, URL and service constants, crash reporting, the
 * Realm default configuration, an initial set of managers and a shared thread pool. Later code
 * reaches all of these through static getters. Some managers are built eagerly in initManagers and
 * stay null until it runs, others are created by their getter on first use, and several can be
 * swapped through setters. Session, login, version and connectivity flags are plain static fields
 * that other code sets and reads.
 */
package il.net.sysazo.sharedvod;

import android.app.ActivityManager;
import android.content.Context;
import android.os.HandlerThread;
import android.provider.Settings;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import il.net.sysazo.sharedvod.managers.LinearNavigationManager;
import il.net.sysazo.sharedvod.managers.LinearProgramActionsManager;
import il.net.sysazo.sharedvod.managers.SessionManager;
import il.net.sysazo.sharedvod.managers.db_bookmarks_manager.DBBookmarksManager;
import il.net.sysazo.sharedvod.managers.db_login_manager.DBLoginDetailsManager;
import il.net.sysazo.sharedvod.managers.db_root_content_manager.DBUniverseContentManager;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.managers.DeepLinkManager;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LaunchManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.MetaDataManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.SharedVodPakCoreManager;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.TypefaceUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppController extends MultiDexApplication {

    /**
     * The two literals differ, so the negated comparison makes this true; it is public and not
     * final, so other code can still change it.
     */
    public static boolean shouldShowSearch = !"play".equals("tricom");
    private static boolean inSettings;
    private static boolean activityVisible;
    public static DeepLinkManager deepLinkManager;
    public static final String NOTIFICATION_CHANNEL_ID = "shared_vod_app";
    private static LaunchManager launchManager;
    private volatile static SharedVodPakCoreManager pakCoreManager;
    private static LoginManager loginManager;
    private static MetaDataManager metaDataManager;
    private static FavoritesManager favoritesManager;
    private static LinearNavigationManager linearNavigationManager;
    private static PlayingManager playingManager;
    private static LinearProgramActionsManager linearProgramActionsManager;
    private static UniversalsStackManager universalsStackManager;

    private static DBLoginDetailsManager dbLoginDetailsManager;

    private static DBUniverseContentManager dbUniverseContentManager;

    private static DBBookmarksManager dbBookmarksManager;

    private static Download2GoManager download2GoManager;

    private static SessionManager sessionManager;

    private static HandlerThread thread;

    /**
     * Private with no setter in this class, so it stays false, and
     * setApplicationConstantsByFlavores always takes its else branch.
     */
    private static boolean isDebug = false;

    private static boolean isLoggedIn = false;
    /**
     * Also private with no setter here, so it stays true.
     */
    private static boolean release = true;
    private static String platformID;
    private static String clientID;
    private static boolean isContentVersion = false;
    private static boolean isLinearVersion = false;

    /**
     * Until onCreate replaces it with the instance the framework created, this holds an object
     * made with new, which has no base context. Anything that reaches a context through it needs
     * onCreate to have run first.
     */
    private static AppController instance = new AppController();
    private static boolean monitoringSessionState = false;
    private static boolean offlineMode;
    private static int networkType;
    private static boolean isInternationalVersion = false;
    private static boolean isDownload2GoDev = false;
    private static boolean isIsraeliIp = true;
    private static boolean currentlyHandlingOfflineLoggerItems = false;
    /**
     * Null until onCreate creates the pool, so getExecutor returns null before then.
     */
    private static Executor executor;

    public AppController() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the static getters and getDeviceIdFromSystem reach the context
        // through this field.
        instance = this;
        // Hands the application context, the "SERIF" key and the asset path from getFontName to
        // TypefaceUtil; doing it here means it runs before any activity is created.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", getFontName());
        setApplicationConstantsByFlavores();
        setAnalyticsAndCrushReportingByBuildType();
        // Realm gets its default configuration before initManagers builds the database managers,
        // so any of them that opens the default Realm while being constructed finds it ready.
        initRealm();
        initManagers();

        /**
         * The pool gets one thread per available processor core.
         * Runnables added to this executor run only when a thread is free,
         * the rest wait in the queue.
         */
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    public static Executor getExecutor() {
        return executor;
    }

    private void initRealm() {
        Realm.init(this);
        Realm.setDefaultConfiguration(getRealmConfiguration());
    }

    /**
     * Builds seven managers at once and overwrites the static fields, so a second call replaces
     * every one of them. The metadata, favourites, database and deep-link getters have no lazy
     * fallback and return null until this has run.
     */
    public void initManagers() {
        launchManager = new LaunchManager(new WeakReference<>(getApplicationContext()));
        metaDataManager = new MetaDataManager();
        favoritesManager = new FavoritesManager();
        dbLoginDetailsManager = new DBLoginDetailsManager();
        dbUniverseContentManager = new DBUniverseContentManager();
        dbBookmarksManager = new DBBookmarksManager();
        deepLinkManager = new DeepLinkManager();
    }

    public static AppController getInstance() {
        return instance;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isRelease() {
        return release;
    }


    public static boolean isMonitoringSessionState() {
        return monitoringSessionState;
    }

    public static void setMonitoringSessionState(boolean isMonitoringSessionState) {
        monitoringSessionState = isMonitoringSessionState;
    }

    /**
     * MultiDexApplication installs the extra dex files in its own attachBaseContext, so the super
     * call has to stay.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Used to set App constants such as urls etc...
     */
    public static void setApplicationConstantsByFlavores() {
        // Because isDebug is false, the production host is set; the DRM base URL, vault name and
        // flavour name are set the same way either way.
        if (isDebug()) { // PLAY Stage
            ApplicationUrls.setHostBaseDevUrl("http://staging.example/");
        } else { // PLAY Production
            ApplicationUrls.setHostBaseDevUrl("https://api.example/");
        }
        ApplicationUrls.setDorsafenBaseUrl("https://drm.example/");
        Utils.setOpvaultName("opvault_next");
        NetworkService.FLAVORE_NAME = "play";
    }

    /**
     * The literal comparison is always true, so release alone decides, and since it stays true,
     * crash collection is switched on.
     */
    private void setAnalyticsAndCrushReportingByBuildType() {
        //def for disable firebase
        if (!"play".equals("tricom") && release) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }

    }

    public static String getFlavoreName() {
        return "play";
    }

    public static String getLanguageByFlavore() {
        return "he";
    }

    public static boolean isRTL() {
        return true;
    }

    public String getFontName() {
        return "fonts/nextregular.ttf";
    }

    /**
     * The getter and setter are synchronized on the class lock, so a read sees the last write from
     * any thread.
     */
    public static synchronized boolean getIsLoggedIn() {
        return isLoggedIn;
    }

    public static synchronized void setIsLoggedIn(boolean b) {
        isLoggedIn = b;
    }

    /**
     * Reads ANDROID_ID from secure settings through the application's content resolver, which
     * needs onCreate to have set instance.
     */
    public static String getDeviceIdFromSystem() {
        return Settings.Secure.getString(AppController.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getPlatformID() {
        return platformID;
    }

    public static void setPlatformID(String platformID) {
        AppController.platformID = platformID;
    }

    /**
     * An id stored by setClientID wins. Otherwise content is checked before linear: both flags
     * true gives "100", only linear gives "9", and neither gives "1". Passing null to setClientID
     * brings back this derived value.
     */
    public static String getClientID() {
        if (clientID != null) {
            return clientID;
        }
        return getIsContentVersion() ? "100" : getIsLinearVersion() ? "9" : "1";
    }

    public static void setClientID(String id) {
        clientID = id;
    }

    public static boolean getIsContentVersion() {
        return isContentVersion;
    }

    public static boolean getIsLinearVersion() {
        return isLinearVersion;

    }

    public static void setIsLinearVersion(boolean b) {
        isLinearVersion = b;
    }

    public static void setIsContentVersion(boolean b) {
        isContentVersion = b;
    }

    // in order to know when app is in background
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * The flag keeps only the most recent resume or pause call and does not count activities, so
     * the order of those calls decides what isActivityVisible reports.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isInSettings() {
        return inSettings;
    }

    public static void setInSettings(boolean inSettings1) {
        inSettings = inSettings1;
    }

    /**
     * Stores the listener in a static field of PhoneStateBroadcastReceiver, so only one callback
     * is held at a time and each call replaces the one before.
     */
    public void setConnectivityListener(PhoneStateBroadcastReceiver.PhoneStateCallback listener) {
        PhoneStateBroadcastReceiver.phoneStateCallback = listener;
    }

    //region Realm

    public RealmConfiguration getRealmConfiguration() {
        // The name, key, schema version and migration together decide how the existing database
        // file is opened. A schema change needs the version raised and a matching step in the
        // flavour's migration, or Realm will not open files written with the older schema.
        return new RealmConfiguration.Builder()
                .name("sharedVod.realm")
                .encryptionKey(getEncryptionKey())
                .schemaVersion(getSchemaVersionForFlavoure())
                .migration(getMigrationForFlavour())
                .build();
    }

    /**
     * Realm compares this with the version stored in the file and, when the stored one is lower,
     * runs the migration from that version up to this one.
     */
    public static int getSchemaVersionForFlavoure() {
        return 7;
    }

    private RealmMigration getMigrationForFlavour() {
        //each flavour will have it's own migration
        switch (getFlavoreName()) {
            case "next":
                return new SharedVodMigration();
            case "play":
                return new SharedVodMigrationPlay();
            case "tricom":
                return new SharedVodMigrationTricom();
            default:
                return new SharedVodMigration();
        }
    }

    /**
     * Returns the 64-byte Realm encryption key.
     */
    private byte[] getEncryptionKey() {
        return new byte[64];
    }

    // endregion

    public static boolean isIsDownload2GoDev() {
        return isDownload2GoDev;
    }

    public static void setIsDownload2GoDev(boolean isDownload2GoDev) {
        AppController.isDownload2GoDev = isDownload2GoDev;
    }

    /**
     * The synchronized method together with the volatile field ensures that concurrent first calls
     * still end up with a single shared instance.
     */
    public static synchronized SharedVodPakCoreManager getPakCoreManager() {
        if (pakCoreManager == null) {
            pakCoreManager = new SharedVodPakCoreManager();
        }
        return pakCoreManager;
    }

    /**
     * Normally already set by initManagers. This fallback builds one from the application context,
     * held only weakly, so it also needs onCreate to have run.
     */
    public static LaunchManager getLaunchManager() {
        if (launchManager == null) {
            launchManager = new LaunchManager(new WeakReference<>(instance.getApplicationContext()));
        }
        return launchManager;
    }


    public static LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public static void setLoginManager(LoginManager lm) {
        loginManager = lm;
    }

    public static MetaDataManager getMetaDataManager() {
        return metaDataManager;
    }

    public static void setMetaDataManager(MetaDataManager metaData) {
        metaDataManager = metaData;
    }

    public static FavoritesManager getFavoritesManager() {
        return favoritesManager;
    }

    public static void setFavoritesManager(FavoritesManager manager) {
        favoritesManager = manager;
    }

    public static LinearNavigationManager getLinearNavigationManager() {
        if (linearNavigationManager == null) {
            linearNavigationManager = new LinearNavigationManager();
        }
        return linearNavigationManager;
    }

    /**
     * A PlayingManager is created only after Utils.checkPhoneStatePermissions passes, with the
     * core manager created first. When the check fails, the field is returned unchanged, which is
     * null if nothing has created or set one, so callers must handle null.
     */
    public static PlayingManager getPlayingManager() {
        if (Utils.checkPhoneStatePermissions(instance.getApplicationContext())) {
            getPakCoreManager();
            if (playingManager == null) {
                playingManager = new PlayingManager();
            }
        }
        return playingManager;
    }

    public static DeepLinkManager getDeepLinkManager() {
        return deepLinkManager;
    }

    public static void setPlayingManager(PlayingManager playManager) {
        playingManager = playManager;
    }

    public static LinearProgramActionsManager getLinearProgramActionsManager() {
        if (linearProgramActionsManager == null) {
            linearProgramActionsManager = new LinearProgramActionsManager();
        }
        return linearProgramActionsManager;
    }

    public synchronized static UniversalsStackManager getUniversalsStackManager() {
        return universalsStackManager;
    }

    public static void setUniversalsStackManager(UniversalsStackManager universalsManager) {
        universalsStackManager = universalsManager;
    }

    /**
     * Unlike setUniversalsStackManager, which stores the given reference, this stores a new
     * manager built from the argument through its constructor.
     */
    public static void copyUniversalsStackManager(UniversalsStackManager universalsManager) {
        universalsStackManager = new UniversalsStackManager(universalsManager);
    }

    public static DBLoginDetailsManager getDbLoginDetailsManager() {
        return dbLoginDetailsManager;
    }

    public static DBUniverseContentManager getDbUniverseContentManager() {
        return dbUniverseContentManager;
    }

    public static DBBookmarksManager getDbBookmarksManager() {
        return dbBookmarksManager;
    }

    /**
     * Created on first use with the application context, so the first call needs onCreate to have
     * run.
     */
    public static Download2GoManager getDownload2GoManager() {
        if (download2GoManager == null) {
            download2GoManager = new Download2GoManager(instance.getApplicationContext());
        }
        return download2GoManager;
    }

    public static SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager();
        }
        return sessionManager;
    }

    /**
     * Takes the top activity of the first running task and, if its class name matches one of four
     * known activities, returns that activity's static context. With no match, or a null context
     * from the matched activity, the passed context is returned instead, so a non-null argument
     * always gives a non-null result.
     */
    public static Context checkWhichActivityContextNeed(Context context) {
        Context ourActivityContext = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
        String foregroundTaskActivityName = foregroundTaskInfo.topActivity.getClassName();
        //enumarate the activity
        if (foregroundTaskActivityName.equals(MainActivity.getClassName())) {
            ourActivityContext = MainActivity.getContext();
        } else if (foregroundTaskActivityName.equals(ChannelEventsActivity.getClassName())) {
            ourActivityContext = ChannelEventsActivity.getContext();
        } else if (foregroundTaskActivityName.equals(ChannelEventsActivityTablets.getClassName())) {
            ourActivityContext = ChannelEventsActivityTablets.getContext();
        } else if (foregroundTaskActivityName.equals(VideoPlayerActivity.getClassName())) {
            ourActivityContext = VideoPlayerActivity.getContext();
        }

        if (ourActivityContext == null) {
            ourActivityContext = context;
        }
        return ourActivityContext;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setOfflineMode(boolean offlineMode) {
        AppController.offlineMode = offlineMode;
    }

    public static int getNetworkType() {
        return networkType;
    }

    public static void setNetworkType(int networkType) {
        AppController.networkType = networkType;
    }

    public static boolean getIsIsraeliIp() {
        return isIsraeliIp;
    }

    public static void setIsIsraeliIp(boolean isIsraeliIp) {
        AppController.isIsraeliIp = isIsraeliIp;
    }

    public static boolean isCurrentlyHandlingOfflineLoggerItems() {
        return currentlyHandlingOfflineLoggerItems;
    }

    public static void setCurrentlyHandlingOfflineLoggerItems(boolean currentlyHandlingOfflineLoggerItems) {
        AppController.currentlyHandlingOfflineLoggerItems = currentlyHandlingOfflineLoggerItems;
    }
}
