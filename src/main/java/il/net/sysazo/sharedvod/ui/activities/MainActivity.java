package il.net.sysazo.sharedvod.ui.activities;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineJsonHandler;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.NotificationsAndRemaindersSettingsFragment;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterList;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollAssetsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollMoviesAdapter;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollSeriesAdapter;
import il.net.sysazo.sharedvod.ui.adapters.NavigationDrawerMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.adapters.PromotionsAdapterMovies;
import il.net.sysazo.sharedvod.ui.adapters.PromotionsAdapterSeries;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerViewsStateManager;
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.MyWatchAdapterList;
import il.net.sysazo.sharedvod.ui.costum_views.TopBarIconView;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CarouselsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupAllChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupChannelFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupTvshowFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragmentNew;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.sysazo.sharedvod.ui.fragments.WebViewFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteChannelsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteVodsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchDownloadItemDetailsFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        MovieFragment.MovieFragmentListener,
        MoviesGridFragment.MoviesGridFragmentListener,
        SeriesGridFragment.SeriesGridFragmentListener, SeriesFragment.SeriesItemListener,
        LogoutPopup.LogoutListener, OptionsBarAdapter.OptionsBarAdapterListener,
        PromotionsAdapterSeries.PromotionsAdapterListener, PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
        HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener,
        FavoritesAdapterGrid.FavoritesAdapterListener,
        HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener,
        NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener,
        GenericAdapterList.GenericAdapterListener,
        GenericAdapterGrid.GenericGridAdapterListener,
        IncomingSmsReceiver.IncomingSmsReceiverListener,
        LegalConditionsFragment.LegalConditionsFragmentListener,
        HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener,
        AssetsFragment.AssetsGridFragmentListener,
        LoginReceiver.DataReceiverListener,
        MetaDataReceiver.MetaDataReceiverListener,
        LoginManager.LoginManagerCallbacks,
        ErrorManager.ErrorManagerListener,
        FavoritesManager.FavoritesManagerListener,
        TopBarIconView.TopBarIconViewOnClickListener,
        MyWatchAdapterList.OnMyWatchAllItemsClickListener,
        MyWatchAdapterList.OnMyWatchCarouselItemClickListener,
        CatchupAllChannelsFragment.CatchupListener {

    private static final String TAG = "MainActivity";
    public LinearFragment linearFragment;
    public static boolean didSumbitLeadForm = false;

    public interface OnActivityBackPressed {
        void onActivityBackPressed();
    }

    private int lastLinearVisibleItemPosition = 0;
    private UniverseContent linearUniverseContent;
    private boolean closingWarningShowed = false;
    private LaunchAndLoginService launchAndLoginService = null;
    private OnActivityBackPressed onActivityBackPressedListener;
    private PlayingService playingService = null;
    private boolean mBoundLaunchAndLogin = false;
    private boolean mBoundMetaData = false;
    private boolean mBoundPlaying = false;
    private int smsCounter = 0;
    private static ImageView logoImageView;
    private ImageView searchButton;
    private ImageView backButton;
    private ImageView socialMediaYoutubeButton;
    private ImageView socialMediaFaceBookButton;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private ProgressBar navigationDrawerProgressBar;
    private RecyclerView navigation_drawer_recycler_view;
    private static TextView categoryTextView;
    private static RecyclerView bottomNavigationRecycler;
    private static OptionsBarAdapter optionsBarAdapter;
    private static MainActivity instance;
    private static Toolbar toolbar;
    private static final int REQUEST_PERMISSIONS = 100;
    private static final String[] PERMISSIONS_REQUIRED = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static boolean isBackFromRelaunch;
    private boolean showNoConnectionDialog = false;
    private int lastCatchupVisibleItemPosition = 0;
    private int lastCatchupSelectedTabPosition = 0;
    private PlayingManager playingManager;
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The same binder object is cast both to LocalBinder and to IFetchDataService.
            // LaunchAndLoginService's binder must implement both, or this throws
            // ClassCastException.
            LaunchAndLoginService.LocalBinder localBinder = (LaunchAndLoginService.LocalBinder) binder;
            launchAndLoginService = localBinder.getService();
            mBoundLaunchAndLogin = true;
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) binder;

            // loginManager is assigned in callOnCreateActions. If the connection arrives while it
            // is still null, the binder is not forwarded, and only launchAndLoginInterface keeps
            // it.
            if (loginManager != null) {
                loginManager.setServiceBinder(launchAndLoginInterface);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            launchAndLoginService = null;
            mBoundLaunchAndLogin = false;
        }
    };

    private MetaDataService metaDataService = null;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MetaDataService.LocalBinder localBinder = (MetaDataService.LocalBinder) binder;
            metaDataService = localBinder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) binder;

            // One metadata binder serves both the metadata manager and the favorites manager. Each
            // receives it only if AppController already holds that manager when the connection
            // arrives.
            if (AppController.getMetaDataManager() != null)
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);

            if (AppController.getFavoritesManager() != null)
                AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            metaDataService = null;
            mBoundMetaData = false;
        }
    };

    private PlayingService.IFetchPlayingDataService playingServiceInterface;
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            PlayingService.LocalBinder localBinder = (PlayingService.LocalBinder) binder;
            playingService = localBinder.getService();
            mBoundPlaying = true;
            playingServiceInterface = (PlayingService.IFetchPlayingDataService) binder;

            // playingManager is set at the start of onCreate, before any bind, so it is normally
            // non-null here.
            if (playingManager != null)
                playingManager.setServiceBinder(playingServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playingService = null;
            mBoundPlaying = false;
        }
    };

    // instance is assigned only in onResumeActions after the permission check passes. It is null
    // before the first such resume and after killInstance.
    public static MainActivity getInstance() {
        return instance;
    }

    public static void killInstance() {
        instance = null;
    }

    public void setOnActivityBackPressedListener(OnActivityBackPressed onActivityBackPressedListener) {
        this.onActivityBackPressedListener = onActivityBackPressedListener;
    }

    private Node favoritesNodeToAdd;
    private Editorial favoritesAssetToAdd;
    private RelativeLayout adVideoFrame;
    private Editorial assetToPlay;
    private ArrayList<Editorial> editorialListToPlay;
    private Editorial editorialToPlay;
    private LoginManager loginManager;
    private Utils.LinearScreensTopMenu linearScreensTopMenu;
    private FrameLayout activityContentContainer;
    private TopBarIconView linearMenuEpgTopBarIconView;
    private TopBarIconView linearMenuFilterTopBarIconView;
    private IncomingSmsReceiver smsReceiver;
    private RecyclerViewsStateManager recyclerViewsStateManager;
    private CatchupAllChannelsFragment catchupFragment;
    private CatchupChannelFragment catchupChannelFragment;
    private CatchupTvshowFragment catchupTvshowFragment;
    private DownloadsFragment downloadsFragment;
    private LoginTokenPopup tokenPopup;
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacksListener;

    private NavigationDrawerMenuAdapter drawerMenuAdapter;

    private LoginFragment loginFragment;

    private SeriesFragment seriesDetailsFragment;
    private AssetsFragment assetsFragment;

    private FavoritesFragmentNew favoritesFragment;

    private MoviesGridFragment moviesGridFragment;
    private WebViewFragment webViewFragment;
    private CarouselsFragment carouselsFragment;

    private MovieFragment movieDetailsFragment;

    private NotificationsAndRemaindersSettingsFragment remaindersSettingsFragment;

    private MetaDataReceiver metaDataReceiver;

    private SeriesGridFragment seriesGridFragment;
    private VodVideoFragment vodVideoFragment;
    private LoginReceiver myReceiver;
    private IntentFilter intenetFilter;
    private FavoritesFragment favoritesFragmentContainer;
    private FragmentTransaction transaction;
    private UniverseGenericFragment universeGenericFragment;

    private MyWatchFragment myWatchFragment;
    private MyWatchAllFavoriteChannelsGridFragment myWatchAllFavoriteChannelsGridFragment;
    private MyWatchAllFavoriteVodsGridFragment myWatchAllFavoriteVodsGridFragment;

    private MyWatchDownloadItemDetailsFragment myWatchDownloadItemDetailsFragment;

    private DownloadsManagerSettingsFragment downloadsManagerSettingsFragment;

    private boolean backFromBackground = false;

    // Picks the universe whose ID equals the BTV universe ID from the general declaration. If
    // several match, the last one wins. If none match, or the declaration or its data is missing,
    // the field keeps its previous value, which is null on a fresh activity.
    private void initLinearUniverseContent() {
        for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (ApplicationContent.getInstance().getGeneralDeclaration() != null &&
                    ApplicationContent.getInstance().getGeneralDeclaration().getData() != null &&
                    universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().
                            getData().getGdParameters().getBtvUniverseId())) {
                linearUniverseContent = universeContent;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playingManager = AppController.getPlayingManager();
        // Without the phone state permissions nothing here is initialised. onResume then runs
        // onResumeActions, which checks again and calls relaunchApp instead of touching the
        // missing state.
        if (hasAllPermissions()) {
            // validateStackManager must run before callOnCreateActions, because
            // callOnCreateActions calls setUNIVERSE_ID on
            // AppController.getUniversalsStackManager() without a null check.
            // initLinearUniverseContent comes last because validateStackManager may have just
            // rebuilt the universe content list from the offline DB.
            validateStackManager();
            callOnCreateActions();
            handleDeepLinkOrExternalURL();
            initLinearUniverseContent();
        }
        // Fragment lifecycle callbacks are registered even when the permission check failed.
        setFragmentLifecycleCallbacksListener();
    }

    private void copyFireBaseTokenToClipboard() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    String firebaseApiToken = task.getResult();

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(
                            ClipData.newPlainText("FireBaseToken", firebaseApiToken));
                });
    }


    // A pending deep link takes precedence. The external URL is checked only when no deep link is
    // available.
    private void handleDeepLinkOrExternalURL() {
        if (AppController.getDeepLinkManager().deepLinkIsAvailable()) {
            if (AppController.getDeepLinkManager().getDeepLink().getEventID() != null) {
                showProgressBar();
                moveOptionsBarToSelectedPosition();
                // The deep link is kept here. handleDeepLink consumes it with the progress bar
                // already showing.
                AppController.getDeepLinkManager().handleDeepLink();
            } else {
                moveOptionsBarToSelectedPosition();
                // This must stay after moveOptionsBarToSelectedPosition, which reads
                // getDeepLink(). Clearing the link first would make that read return null. A link
                // without an event ID only switches universe and is not handled again.
                AppController.getDeepLinkManager().setDeepLink(null);
            }
        } else if (AppController.getDeepLinkManager().externalLinkIsAvailable()) {
            Handler urlHandler = new Handler();
            // new Handler() binds to this thread's looper, so openFromWebView runs on the main
            // thread 300 ms after onCreate returns.
            urlHandler.postDelayed(() -> openFromWebView(AppController.getDeepLinkManager().getExternalUrl()), 300);
        }
    }

    // The caller must ensure a deep link is set, since both calls dereference getDeepLink()
    // directly.
    private void moveOptionsBarToSelectedPosition() {
        onBottomNavigationBarItemClick(AppController.getDeepLinkManager().getDeepLink().getUniverseID());
        setSelectedItemOnOpionsBarMenu(AppController.getDeepLinkManager().getDeepLink().getUniverseID());
    }

    // Rebuilds universes only when no stack manager or stack list exists. The bottom bar list from
    // the offline DB is copied into ApplicationContent twice, as raw universes and as
    // UniverseContent entries. An empty DB list yields an empty stack.
    private void validateStackManager() {
        if (AppController.getUniversalsStackManager() == null ||
                AppController.getUniversalsStackManager().getStackManagers() == null) {
            DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
            ArrayList<UniverseData.Universe> dbUniverseList = dbOfflineDataManager.getBottomBarList();
            ApplicationContent.getInstance().setUniversesArray(dbUniverseList);

            ArrayList<UniverseContent> universeContents = new ArrayList<>();

            for (UniverseData.Universe universe : dbUniverseList) {
                UniverseContent universeContent = new UniverseContent(universe.getUniverseID(),
                        universe.getUniverseMarketingname(), universe.getRootID());
                universeContents.add(universeContent);
            }
            ApplicationContent.getInstance().setUniverseContentArrayList(universeContents);
            String lastUniverse = getLastUniverse();
            AppController.setUniversalsStackManager(new UniversalsStackManager(universeContents, lastUniverse));
        }
    }

    // Returns the fallback stack manager's universe ID only when it is non-null and non-empty;
    // otherwise returns the main universe ID.
    private String getLastUniverse() {
        if (ApplicationContent.getInstance().getFallbackStackManager() != null &&
                ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID() != null &&
                !ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID().isEmpty()) {
            return ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID();
        } else {
            return ContentHelperUtils.getMainUniverseId();
        }
    }

    private void callOnCreateActions() {
        if (Utils.isTablet(MainActivity.this))
            Utils.lockOrientationLandscape(MainActivity.this);

        Utils.setWidth(MainActivity.this);

        initReceivers();

        setLanguageByFlavore();

        // set proper application locale - based on user preference saved on SharedPreferences
        SharedPreferences preferences = getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        // Falls back to "en" when no language preference has been stored.
        String language = preferences.getString("user_language_prefrence", "en");
        Utils.setLanguage(language, MainActivity.this);

        // set layout from layout manager class
        int layoutId = SharedVodLayoutManager.getLayoutForClass(0);
        setContentView(layoutId);

        // Init services
        initServices();
        loginManager = AppController.getLoginManager();
        GeneralUtils.getInstance().init(this);
        recyclerViewsStateManager = RecyclerViewsStateManager.getInstance();

        // init UniverseID for universe stack manager
        AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());

        if (!AppController.isOfflineMode()) {
            setScreenOrientationByDeviceType();
            initUiElements(); // find views by id
            setUpUiElements(); // do operations on ui elements
            setVersionCodeDrawerMenu();
            setPostLoginActionsManagerListener();
            setPlayingManagerListener();

            // Runs only online. It writes universes, side menu, translations and GD parameters to
            // the offline DB, which validateStackManager reads back from when no stack manager
            // exists.
            saveOfflineData();

            if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                AppController.getDownload2GoManager().resumeDownloadOnStartApp();
            }
        } else {
            // The no-connection flag is read from the intent only in offline mode. onResumeActions
            // consumes it once.
            showNoConnectionDialog = getIntent().getBooleanExtra("show_no_connection", false);
            initUiElements(); // find views by id
            setUpUiElements(); // do operations on ui elements
            showDataNotAvailableMessage(true);
        }
    }

    private boolean hasAllPermissions() {
        boolean hasPermissions = Utils.checkPhoneStatePermissions(this);
        return hasPermissions;
    }

    // isBackFromRelaunch is static, so it is still set when this activity resumes after
    // SplashActivity. onResumeActions then reruns callOnCreateActions in the same instance, which
    // calls setContentView and initReceivers a second time. FLAG_ACTIVITY_CLEAR_TOP finishes any
    // activities above an existing SplashActivity in the task.
    private void relaunchApp() {
        isBackFromRelaunch = true;
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Exactly one of the content frame and the offline message is visible afterwards. The
    // translated text is set in both cases.
    public void showDataNotAvailableMessage(final boolean shouldShow) {
        FrameLayout frameLayout = findViewById(R.id.next_tv_activity_frame_layout);
        TextView messageTextView = findViewById(R.id.next_tv_activity_offline_message_tv);

        String message = ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_MainScreen_NoDataTitle");
        messageTextView.setText(message);

        if (shouldShow) {
            frameLayout.setVisibility(View.GONE);
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.GONE);
        }
    }

    private void saveOfflineData() {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();

        dbOfflineDataManager.insertUniversArray(OfflineJsonHandler.createUniverseArrayJSONObject(
                ApplicationContent.getInstance().getUniversesArray()));

        dbOfflineDataManager.insertSideMenuArray(OfflineJsonHandler.createSideMenuArrayJSONObject(initDrawerMenuList()));

        dbOfflineDataManager.insertTranslationsArray(GeneralDeclaration.getInstance().getTranslationsObject());
        dbOfflineDataManager.insertGDParametersArray(GeneralDeclaration.getInstance().getGdParametersObject());
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkForPushNotificationsPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // backFromBackground selects the path. When it is false, the full resume sequence runs.
        // When it is true and the activity is not in picture-in-picture, the flag is cleared and
        // the playing manager finishes the PiP activity, so the full sequence is skipped on that
        // resume.
        if (!backFromBackground) {
            onResumeActions();
        } else if (!isInPictureInPictureMode() && backFromBackground) {
            backFromBackground = false;
            playingManager.finishPipActivity();
        } else {
            if (!playingManager.isCurrentlyPlaying()) {
                isInPictureInPictureMode();
            }
        }
    }

    private void onResumeActions() {

        // check permissions again on resume
        if (hasAllPermissions()) {
            if (isBackFromRelaunch) {
                // The flag is cleared before the rerun, so callOnCreateActions runs once per
                // relaunch, not on every later resume.
                isBackFromRelaunch = false;
                callOnCreateActions();
            }

            // The static instance is published only after the permission check, so getInstance
            // never returns an activity that failed it.
            instance = this;

            AppController.getLoginManager().setloginManagerCallbacks(MainActivity.this);

            ErrorManager errorManager = ErrorManager.getInstance();
            // ErrorManager is a singleton. Its context and listener are rebound to this activity
            // on every resume.
            errorManager.setContext(this);
            errorManager.setErrorManagerListener(this);

            bindServices();

            setUpFiltersAndRegisterReceivers();

            AppController.activityResumed();

            setUpSideMenuAdapter();

            handleLastActivityNavigationBarClickIfNeeded();

            recoverLastPlayingAssetIfNeeded();

            if (showNoConnectionDialog) {
                // Cleared before showing, so the no-connection error appears at most once per flag
                // set in callOnCreateActions.
                showNoConnectionDialog = false;
                showErrorIfCurrentFragmentIsNotDownloads();
            }

            validateBackFromSettings();
        } else {
            relaunchApp();
        }
    }

}
