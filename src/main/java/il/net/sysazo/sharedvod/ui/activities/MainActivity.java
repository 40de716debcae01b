/*
 * Hosts every content screen of the app inside one activity. Each universe, meaning a bottom-bar
 * tab, keeps its own fragment stack in the app-wide UniversalsStackManager, and clicks from
 * adapters, the drawer, the bottom bar or back replace the shared container with a fragment taken
 * from that stack. Three local services (launch/login, metadata, playing) are started and bound
 * here. Their answers return as local broadcasts to LoginReceiver and MetaDataReceiver, which call
 * upDateUi and onDataLoaded. Those methods parse the JSON and hand it to the screen named by the
 * stack manager's current fragment tag, so each start method sets that tag before its data can
 * arrive. Resume binds services and registers receivers, pause undoes both, and picture-in-picture
 * bypasses that cycle.
 */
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
import com.google.android.gms.auth.api.phone.SmsRetriever;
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackItem;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.managers.SmsRetriverManager;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;
import il.net.sysazo.sharedvod.ui.PlayerFragment;
import java.lang.ref.WeakReference;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.networking.interactors.CatchupInteractor;
import il.net.beldelix.Constants;
import il.net.beldelix.SideMenuObject;
import java.util.Collections;
import java.util.Comparator;
import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.adapters.BottomNavigationBarObject;
import il.net.sysazo.sharedvod.ui.fragments.lead.LeadDetailsFragment;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.networking.models.UniversalsDataWerraper;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLink;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

/**
 * Single host screen for all universes. Fragments are swapped into next_tv_activity_frame_layout,
 * and the adapters, fragments, receivers and managers listed here call back into this activity
 * through these interfaces, as do the results of login, metadata, favorites and error handling.
 */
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
    // Linear (channel grid) fragment, built new by showLinearFragment or picked up from the stack
    // in initLandingFragmentViewByUniverseID. It stays null until one of those runs. EPG,
    // current-program and favorite broadcasts are routed to it, and its EPG tab decides how back
    // behaves when the universe stack is empty.
    public LinearFragment linearFragment;
    // Shared by all instances because it is static. While it is false, startVodFlow first shows
    // the lead-details form to a logged-out user of one flavor instead of playing at once.
    public static boolean didSumbitLeadForm = false;

    /**
     * Callback for reacting when this activity handles a back press. It is called on back
     * navigation before the replacement fragment is committed.
     */
    public interface OnActivityBackPressed {
        void onActivityBackPressed();
    }

    /**
     * Scroll position handed to showLinearFragment so the linear universe reopens where it was
     * left. It starts at 0, the top of the list, and changes only in
     * setLastLinearVisibleItemPosition.
     */
    private int lastLinearVisibleItemPosition = 0;
    // The universe whose id equals the BTV universe id from the general declaration, chosen by
    // initLinearUniverseContent. Its channel list feeds the ChannelsListInteractor built in
    // onDataLoaded and the isLinearUniverseLoaded check. It keeps its old value, possibly null,
    // while the declaration is missing or nothing matches.
    private UniverseContent linearUniverseContent;
    // Part of the two-press exit. The first back press with an empty universe stack shows a toast
    // and sets this flag; the next one ends the app. Tapping a bar item or opening a node screen
    // resets it, so the warning must be shown again right before an exit.
    private boolean closingWarningShowed = false;
    private LaunchAndLoginService launchAndLoginService = null;
    private OnActivityBackPressed onActivityBackPressedListener;
    private PlayingService playingService = null;
    // Set by the matching connection callback and cleared on disconnect or by unbindServices.
    // unbindServices unbinds a connection only while its flag is true, so each bind is undone at
    // most once.
    private boolean mBoundLaunchAndLogin = false;
    private boolean mBoundMetaData = false;
    private boolean mBoundPlaying = false;
    private int smsCounter = 0;
    //  logo and social media buttons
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
    // Static so the static setPrimaryUniverseIconSelected can click bar items.
    // setBottomNavigationBarAdapter replaces it, so a delayed click acts on whichever adapter is
    // current when it fires.
    private static OptionsBarAdapter optionsBarAdapter;
    // Assigned in onResumeActions, not in onCreate. getInstance and getContext therefore return
    // null until the first resume that has permissions, and afterwards keep the last such activity
    // until killInstance clears it.
    private static MainActivity instance;
    /**
     * The views are held statically so the static visibility toggles can reach them, and so they
     * are shared by every instance. Until they are set, the height getters return 0.
     */
    private static Toolbar toolbar;
    // Request code for the storage permission. onRequestPermissionsResult compares the result
    // against the literal 100, which equals this value.
    private static final int REQUEST_PERMISSIONS = 100;
    // Checked only below Android 12; checkStoragePermissions returns true from API level S on
    // without looking at it.
    private static final String[] PERMISSIONS_REQUIRED = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    // Static so it survives the round trip through SplashActivity. relaunchApp sets it. The next
    // onResumeActions that finds permissions granted clears it and runs callOnCreateActions,
    // because onCreate skipped all setup while the permission was missing.
    private static boolean isBackFromRelaunch;
    // Read from the launching intent's show_no_connection extra in offline mode. onResumeActions
    // consumes it once to show the error, unless the downloads screen is current.
    private boolean showNoConnectionDialog = false;
    // Positions reported by the catchup screens through setLastCatchupVisibleItemPosition and
    // setLastSelectedTabPosition.
    private int lastCatchupVisibleItemPosition = 0;
    private int lastCatchupSelectedTabPosition = 0;
    // The app-wide PlayingManager. It is fetched in onCreate before the permission check, so the
    // resume, pause and picture-in-picture callbacks can reach it even when the rest of setup was
    // skipped.
    private PlayingManager playingManager;
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    // The binder passed in is the service's LocalBinder and also implements IFetchDataService, so
    // the same object is cast twice. One cast reaches the service instance, which stopServices
    // stops. The other gives the call interface handed to the login manager.
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LaunchAndLoginService.LocalBinder localBinder = (LaunchAndLoginService.LocalBinder) binder;
            launchAndLoginService = localBinder.getService();
            mBoundLaunchAndLogin = true;
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) binder;

            // The login manager is assigned in callOnCreateActions, which runs before bindServices
            // in the normal flow. When it is still null, the interface is only kept in the field
            // and is not handed over later from here.
            if (loginManager != null) {
                loginManager.setServiceBinder(launchAndLoginInterface);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference and flag are cleared. The login manager keeps the binder
            // interface it was given.
            launchAndLoginService = null;
            mBoundLaunchAndLogin = false;
        }
    };

    private MetaDataService metaDataService = null;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    // One metadata binder serves two managers: the metadata manager for content requests and the
    // favorites manager for favorite calls. Each is skipped while AppController has not created
    // it.
    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MetaDataService.LocalBinder localBinder = (MetaDataService.LocalBinder) binder;
            metaDataService = localBinder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) binder;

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
    // The playing service is only bound, never started by initServices. Its binder reaches the
    // playing manager once the connection comes back after bindServices.
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            PlayingService.LocalBinder localBinder = (PlayingService.LocalBinder) binder;
            playingService = localBinder.getService();
            mBoundPlaying = true;
            playingServiceInterface = (PlayingService.IFetchPlayingDataService) binder;

            if (playingManager != null)
                playingManager.setServiceBinder(playingServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playingService = null;
            mBoundPlaying = false;
        }
    };

    // Returns null before the first resume with permissions or after killInstance; getContext
    // hands that null on.
    public static MainActivity getInstance() {
        return instance;
    }

    public static void killInstance() {
        instance = null;
    }

    // Only one listener is held, so a new registration replaces the old one. onBackPressed and the
    // catchup back helpers call it just before a stack fragment is put back into the container.
    public void setOnActivityBackPressedListener(OnActivityBackPressed onActivityBackPressedListener) {
        this.onActivityBackPressedListener = onActivityBackPressedListener;
    }

    private Node favoritesNodeToAdd;
    private Editorial favoritesAssetToAdd;
    private RelativeLayout adVideoFrame;
    // Asset reference kept next to the editorial fields below.
    private Editorial assetToPlay;
    // Set together with editorialToPlay, either by continueVodFlowAfterContentIsAllowed or by the
    // playing manager's next-chapter callback. startPlayingFlowVod reads both.
    private ArrayList<Editorial> editorialListToPlay;
    // Besides being the content to play, it is the key used to fetch the video fragment from the
    // stack. recoverLastPlayingAssetIfNeeded also resumes playback only while it is non-null.
    private Editorial editorialToPlay;
    // Assigned in callOnCreateActions. While it is null, onPlayClick treats the app as still
    // logging in and queues playback, and setUpSideMenuAdapter shows the drawer spinner instead of
    // the menu.
    private LoginManager loginManager;
    // Created on the first tap of the filter icon by toggleLinearMenu and reused after that;
    // setupBeforeMovingToLinearUniverse resets its selection.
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
    // Created by showSmsTokenPopup. onSmsReceived fills in the code, and the login broadcasts in
    // upDateUi dismiss it.
    private LoginTokenPopup tokenPopup;
    // Kept so releaseMainActivity can unregister the same object that onCreate registered.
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
    // Shared field for the transaction being built. Each method that uses it begins and commits a
    // fresh one, so nothing carries over between calls.
    private FragmentTransaction transaction;
    private UniverseGenericFragment universeGenericFragment;

    private MyWatchFragment myWatchFragment;
    private MyWatchAllFavoriteChannelsGridFragment myWatchAllFavoriteChannelsGridFragment;
    private MyWatchAllFavoriteVodsGridFragment myWatchAllFavoriteVodsGridFragment;

    private MyWatchDownloadItemDetailsFragment myWatchDownloadItemDetailsFragment;

    private DownloadsManagerSettingsFragment downloadsManagerSettingsFragment;

    // Marks that the activity was left while in picture-in-picture; onPause or onStop sets it.
    // onResume then skips the normal resume work and, once PiP has ended, closes the PiP activity
    // and clears the flag.
    private boolean backFromBackground = false;

    // Scans every universe without stopping at a match, so when several match the last one wins.
    // With no general declaration or no match the field keeps its previous value. Example:
    // universes 2, 5 and 12 with BTV id 12 select the third.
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
        // The screens are rebuilt from the app's own universe stack (validateStackManager, then
        // callOnCreateActions), so the fragments the system saved are not re-created: they take
        // their content from the calls that opened them, which a re-creation does not repeat.
        super.onCreate(null);
        // Fetched first so the lifecycle and PiP callbacks have it even when the permission check
        // below fails.
        playingManager = AppController.getPlayingManager();
        // Without the phone-state permission nothing is built here. onResumeActions then
        // relaunches through SplashActivity, and the static isBackFromRelaunch flag makes the
        // following resume run callOnCreateActions.
        if (hasAllPermissions()) {
            // Must come before callOnCreateActions, which sets the universe id on the stack
            // manager this call may create.
            validateStackManager();
            callOnCreateActions();
            // Handled once onResume has registered the receiver for the link's answer.
            new Handler().post(this::handleDeepLinkOrExternalURL);
            // Looked up after setup, when the universe list and the general declaration are in
            // ApplicationContent; onDataLoaded repeats it once root content arrives.
            initLinearUniverseContent();
        }
        // Registered even when permissions are missing. The true flag makes the callbacks fire for
        // nested child fragments too.
        setFragmentLifecycleCallbacksListener();
    }

    // Asks Firebase Messaging for the device token asynchronously and, once the task completes,
    // places it on the clipboard under the label FireBaseToken.
    private void copyFireBaseTokenToClipboard() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    String firebaseApiToken = task.getResult();

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(
                            ClipData.newPlainText("FireBaseToken", firebaseApiToken));
                });
    }


    // A deep link with an event id shows the progress dialog, switches the bar to the link's
    // universe and asks the deep-link manager to fetch the target. The answer returns as the
    // deeplink broadcast handled in onDataLoaded, which dismisses the dialog. A deep link without
    // an event id only switches the universe and is then dropped. An external URL is opened
    // outside the app after 300 ms.
    private void handleDeepLinkOrExternalURL() {
        if (AppController.getDeepLinkManager().deepLinkIsAvailable()) {
            if (AppController.getDeepLinkManager().getDeepLink().getEventID() != null) {
                showProgressBar();
                moveOptionsBarToSelectedPosition();
                AppController.getDeepLinkManager().handleDeepLink();
            } else {
                moveOptionsBarToSelectedPosition();
                // Dropped so a later resume or intent does not switch universes again.
                AppController.getDeepLinkManager().setDeepLink(null);
            }
        } else if (AppController.getDeepLinkManager().externalLinkIsAvailable()) {
            Handler urlHandler = new Handler();
            urlHandler.postDelayed(() -> openFromWebView(AppController.getDeepLinkManager().getExternalUrl()), 300);
        }
    }

    // Loads the link's universe through the same path as a bottom-bar tap, then marks its icon as
    // selected without a second click. It needs a non-null deep link on the manager.
    private void moveOptionsBarToSelectedPosition() {
        onBottomNavigationBarItemClick(AppController.getDeepLinkManager().getDeepLink().getUniverseID());
        setSelectedItemOnOpionsBarMenu(AppController.getDeepLinkManager().getDeepLink().getUniverseID());
    }

    // Runs only when AppController has no universal stack manager or that manager has no stacks.
    // The universe list is then rebuilt from the offline database: each stored universe becomes a
    // UniverseContent with id, marketing name and root id. The new stack manager starts on the
    // universe returned by getLastUniverse.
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

    // Prefers the universe id of the fallback stack manager saved in ApplicationContent. A missing
    // fallback, a null id or an empty id all give the main universe id instead.
    private String getLastUniverse() {
        if (ApplicationContent.getInstance().getFallbackStackManager() != null &&
                ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID() != null &&
                !ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID().isEmpty()) {
            return ApplicationContent.getInstance().getFallbackStackManager().getUNIVERSE_ID();
        } else {
            return ContentHelperUtils.getMainUniverseId();
        }
    }

    // Builds the screen. It runs from onCreate and again from onResumeActions after a relaunch.
    // Receivers are created before setContentView but only registered on resume. The language
    // preference is written by setLanguageByFlavore just before it is read, so the locale follows
    // the layout direction: iw for RTL, en otherwise.
    private void callOnCreateActions() {
        if (Utils.isTablet(MainActivity.this))
            Utils.lockOrientationLandscape(MainActivity.this);

        // Screen width is stored before any layout is inflated, for later size calculations.
        Utils.setWidth(MainActivity.this);

        initReceivers();

        setLanguageByFlavore();

        // set proper application locale - based on user preference saved on SharedPreferences
        SharedPreferences preferences = getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        String language = preferences.getString("user_language_prefrence", "en");
        Utils.setLanguage(language, MainActivity.this);

        // set layout from layout manager class
        int layoutId = SharedVodLayoutManager.getLayoutForClass(0);
        // The inflated layout decides which root id exists (mobile, large or large-land).
        // setScreenOrientationByDeviceType and fixScreenOrientationByDeviceType test those ids to
        // pick an orientation.
        setContentView(layoutId);

        // Init services
        initServices();
        // Taken after the services are started, so the service connections that arrive on resume
        // can hand their binders to it.
        loginManager = AppController.getLoginManager();
        GeneralUtils.getInstance().init(this);
        recyclerViewsStateManager = RecyclerViewsStateManager.getInstance();

        // init UniverseID for universe stack manager
        AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());

        // Online, setScreenOrientationByDeviceType finds the views and commits the landing
        // fragment, and the drawer version text, post-login and player listeners and offline
        // snapshot follow. Offline, no landing fragment is committed; the no-data message covers
        // the container instead, and only My Watch can lift it later.
        if (!AppController.isOfflineMode()) {
            setScreenOrientationByDeviceType();
            initUiElements(); // find views by id
            setUpUiElements(); // do operations on ui elements
            setVersionCodeDrawerMenu();
            setPostLoginActionsManagerListener();
            setPlayingManagerListener();

            // The snapshot is taken only online, so a later offline start can rebuild the bar,
            // menu, translations and parameters from the database.
            saveOfflineData();

            // Unfinished downloads are resumed at start only when the download manager's network
            // restrictions allow it.
            if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                AppController.getDownload2GoManager().resumeDownloadOnStartApp();
            }
        } else {
            // In offline mode the launching intent says whether to show the no-connection error;
            // onResumeActions shows it once.
            showNoConnectionDialog = getIntent().getBooleanExtra("show_no_connection", false);
            initUiElements(); // find views by id
            setUpUiElements(); // do operations on ui elements
            showDataNotAvailableMessage(true);
        }
    }

    // Only the phone-state permission is checked. The result gates setup in onCreate, resume,
    // pause and destroy.
    private boolean hasAllPermissions() {
        boolean hasPermissions = Utils.checkPhoneStatePermissions(this);
        return hasPermissions;
    }

    // FLAG_ACTIVITY_CLEAR_TOP brings an existing SplashActivity to the front and removes the
    // activities above it in the task, this one included.
    private void relaunchApp() {
        isBackFromRelaunch = true;
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Either the fragment container or the translated no-data text is visible, never both. The
    // text is set on every call, even when it is being hidden.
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

    // Stores the universe list, the side-menu entries filtered for the current login state by
    // initDrawerMenuList, the translations and the GD parameters, each converted to the database's
    // JSON form.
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
        // Runs on every start. From Android 13 on it may ask for the notification permission, and
        // when no request is needed it just dismisses the progress dialog.
        checkForPushNotificationsPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Three cases. A normal resume runs onResumeActions. A resume after leaving
        // picture-in-picture (flag set, PiP now off) clears the flag and closes the PiP activity.
        // A resume while still in PiP changes no state.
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
            // A relaunch through the splash screen means onCreate did not build the screen, so it
            // is built here once.
            if (isBackFromRelaunch) {
                isBackFromRelaunch = false;
                callOnCreateActions();
            }

            // Set before any listener or receiver is registered, so callbacks that arrive
            // afterwards find this activity through getInstance.
            instance = this;

            AppController.getLoginManager().setloginManagerCallbacks(MainActivity.this);

            ErrorManager errorManager = ErrorManager.getInstance();
            errorManager.setContext(this);
            errorManager.setErrorManagerListener(this);

            // Binding comes before receiver registration. The binders arrive asynchronously
            // through the ServiceConnection callbacks and are handed to the managers there.
            bindServices();

            setUpFiltersAndRegisterReceivers();

            AppController.activityResumed();

            setUpSideMenuAdapter();

            // Consumes navigation held on the stack manager: a temporary universe id or a start
            // object. Each is cleared after use.
            handleLastActivityNavigationBarClickIfNeeded();

            // Must come after bindServices, since resuming playback goes through the playing
            // manager and its service.
            recoverLastPlayingAssetIfNeeded();

            if (showNoConnectionDialog) {
                showNoConnectionDialog = false;
                showErrorIfCurrentFragmentIsNotDownloads();
            }

            validateBackFromSettings();
        } else {
            relaunchApp();
        }
    }


    // Applies when the user went to the system settings and came back with a network, where a
    // network type of -1 means none. The settings flag is then cleared, and a logged-in user gets
    // online content back. The orientation is re-applied whatever the case.
    private void validateBackFromSettings() {
        if (AppController.isInSettings()) {
            if (AppController.getNetworkType() != -1) {
                AppController.setInSettings(false);
                if (AppController.getIsLoggedIn()) {
                    handleBackFromOfflineMode(true);
                }
            }
        }
        fixScreenOrientationByDeviceType();
    }

    private void fixScreenOrientationByDeviceType() {
        // Skipped while playing so the player keeps its orientation. The mobile root forces
        // portrait only when the screen is currently landscape; both tablet roots allow either
        // landscape direction.
        if (playingManager != null && !playingManager.isCurrentlyPlaying()) {
            //Mobile One Pane
            if (findViewById(R.id.next_tv_activity_mobile) != null) {
                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            //Tablet Two Pane
            else if (findViewById(R.id.next_tv_activity_large) != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            //Tablet Two Pane Layout -Land
            else if (findViewById(R.id.next_tv_activity_large_land) != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        //Phones keep the catchup screens in portrait
        if (!Utils.isTablet(getContext())) {
            Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("fragment_tags_catchup_main_fragment");
            Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("fragment_tags_channelcatchup");
            if (fragment1 !=null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (fragment2 !=null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private void handleLastActivityNavigationBarClickIfNeeded() {
        // Online, a stored universe id wins over a stored start object. A node opens the screen
        // for its context id and an editorial opens the movie screen, and each value is cleared
        // once used. Offline, a video on top of the current universe is popped by a back press,
        // and except in one flavor the current universe is marked and reloaded.
        if (!AppController.isOfflineMode()) {
            if (AppController.getUniversalsStackManager().getTempUniverseID() != null) {
                loadUniverseWithUniverseId(AppController.getUniversalsStackManager().getTempUniverseID());
                AppController.getUniversalsStackManager().setTempUniverseID(null);
            } else if (AppController.getUniversalsStackManager().getTempBaseObjectForStartFragmentByContextId() != null) {
                BaseObject baseObject = AppController.getUniversalsStackManager().getTempBaseObjectForStartFragmentByContextId();
                if (baseObject instanceof Node) {
                    startFragmentByContextId((Node) baseObject, false);
                } else if (baseObject instanceof Editorial) {
                    startMovieFragmentWithEditorial((Editorial) baseObject);
                }
                AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId(null);
            }
        } else {
            StackItem stackItemVOD = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
            if (stackItemVOD != null && stackItemVOD.getAbsoluteTag().equals("video")) {
                onBackPressed();
            }
            if (!AppController.getFlavoreName().equals("tricom")) {
                setSelectedItemOnOpionsBarMenu(AppController.getUniversalsStackManager().getUNIVERSE_ID());
                loadUniverseWithUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());

            }
        }
    }

    private void recoverLastPlayingAssetIfNeeded() {
        //Handle Player Position Saving
        //Resumes playback when the last stack item of the universe is the video fragment.
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID() != null && AppController.getUniversalsStackManager() != null && !AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(0)) {
            // Playback resumes only when the top item of the current universe is the video
            // fragment and an editorial was chosen in this activity instance; after a re-creation
            // editorialToPlay is null and nothing resumes.
            StackItem stackItemVOD = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
            if (stackItemVOD != null && stackItemVOD.getFragment() instanceof VodVideoFragment && editorialToPlay != null) {
                playingManager.resumeContentWithParams();
            }
        }
    }

    @Override
    protected void onPause() {
        // In picture-in-picture the services, receivers and playback are left running. The flag
        // routes the next onResume to the PiP exit path instead.
        if (!isInPictureInPictureMode()) {
            onPauseActions();
        } else {
            backFromBackground = true;
        }
        super.onPause();
        AppController.activityPaused();
    }

    private void onPauseActions() {
        // Services are unbound first, then stopped, then the receivers unregistered. A started
        // service that is still bound keeps running until it is also unbound, so the order lets
        // the stop take effect. onResumeActions binds and registers again, and BIND_AUTO_CREATE
        // recreates the services.
        if (hasAllPermissions()) {
            unbindServices();
            stopServices();
            unregisterReceivers();
        }

        // Phones return to portrait when leaving any screen other than the video player.
        if (!Utils.isTablet(getContext()) && !(getCurrentFragment() instanceof VodVideoFragment)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A movie playing when the screen is covered (a call) is paused with its session closed;
        // recoverLastPlayingAssetIfNeeded resumes it on the return.
        if (getCurrentFragment() instanceof VodVideoFragment && playingManager.isCurrentlyPlaying()) {
            playingManager.pauseContentAndSaveParams();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The downloads settings dialog is dismissed only while it is resumed and visible, but the
        // reference is dropped either way, so showDownloadsManagerSettingsFragment builds a new
        // one next time.
        if (downloadsManagerSettingsFragment != null) {
            if (downloadsManagerSettingsFragment.isResumed() && downloadsManagerSettingsFragment.isVisible()) {
                downloadsManagerSettingsFragment.dismiss();
            }
            downloadsManagerSettingsFragment = null;
        }
        // Covers the case where the activity stops while in picture-in-picture without onPause
        // having set the flag.
        if (isInPictureInPictureMode()) {
            backFromBackground = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (AppController.isRTL()) {
            getMenuInflater().inflate(R.menu.menu_right, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toggles the drawer on the side that matches the layout direction. It returns false in
        // every case, so the item also goes through the framework's normal handling.
        if (AppController.isRTL()) {
            if (item != null && item.getItemId() == R.id.menu_icon_right) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        } else {
            if (item != null && item.getItemId() == android.R.id.home) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        // The flag comes from the base activity. The error is shown, but the back handling below
        // still runs.
        if (isOnAirPlaneMode) {
            AppLogger.d("MainActivity", "onBackPressed: END => AirPlaneMode showErrorIfCurrentFragmentIsNotDownloads");
            showErrorIfCurrentFragmentIsNotDownloads();
        }
        //Close navigation Bar first, before closing the application.
        if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            AppLogger.d("MainActivity", "onBackPressed: END => close drawer");
            drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        } else {
            AppLogger.d("MainActivity", "onBackPressed: drawer not opened and airplane mode off");
            // In full-screen catchup playback, phones go back to portrait and the player container
            // to wrap-content before full screen is left. The press then stops here unless the
            // error manager flagged it; in that case the flag is consumed and the stack pops as
            // well.
            if (getCurrentFragment() instanceof CatchupTvshowFragment && ((CatchupTvshowFragment) getCurrentFragment()).isFullScreen() && AppController.getPlayingManager().isCurrentlyPlaying()) {
                if (!Utils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup.LayoutParams params = ((CatchupTvshowFragment) getCurrentFragment()).getPlayerFragmentContainerView().getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((CatchupTvshowFragment) getCurrentFragment()).getPlayerFragmentContainerView().setLayoutParams(params);
                }
                    exitFromFullScreenMode((CatchupTvshowFragment) getCurrentFragment());
                    ((CatchupTvshowFragment) getCurrentFragment()).updateCurrentProgramProgressbar();
                    if (!shouldRemoveFragmentDueToErrorManager(ErrorManager.getInstance().isComeFromErrorManger())) {
                        return;
                    }
            }
            // Pops the top of the current universe's stack and returns the item now on top, or
            // null when nothing is left to show.
            StackItem stackItem = AppController.getUniversalsStackManager().onBackPressed(AppController.getUniversalsStackManager().getUNIVERSE_ID());
            if (stackItem != null) {
                AppLogger.d("MainActivity", "onBackPressed: STACK ITEM " + stackItem.getFragmentTag() + " survived after back press");
                // A My Watch screen that is shown again is told through its arguments that it
                // comes back from an all-items grid. It also becomes the current tag, so favorites
                // data is routed to it.
                if (stackItem.getFragment() instanceof MyWatchFragment) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fragment_my_watch_back_from_all_items", true);
                    stackItem.getFragment().setArguments(bundle);
                    AppController.getUniversalsStackManager().setCurrentFragmentTag("my_watch_fragment");
                }
                // With the login dialog resumed over a catchup screen, the method returns after
                // the stack pop and leaves the visible fragment in place.
                if (getCurrentFragment() instanceof CatchupTvshowFragment) {
                    if (!Utils.isTablet(getContext())) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    if (loginFragment != null && loginFragment.isResumed()) return;
                } else if (getCurrentFragment() instanceof CatchupChannelFragment) {
                    if (loginFragment != null && loginFragment.isResumed()) return;
                }
                if (onActivityBackPressedListener != null) {
                    onActivityBackPressedListener.onActivityBackPressed();
                }


                // The tag is set before the replace so broadcasts that answer later are routed to
                // this fragment.
                setCurrentVisibleFragmentTag(stackItem.getAbsoluteTag());

                // Each back navigation also adds a fragment-manager back-stack entry. The app's
                // own stack manager, not that back stack, decides what the next back press shows.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment()).addToBackStack(stackItem.getAbsoluteTag()).commit();

                if (!stackItem.getAbsoluteTag().equals("movie")) {
                    hideBackButton();
                }
                AppLogger.d("MainActivity", "onBackPressed: END => " + stackItem.getFragmentTag() + " is made visible, addedToBackStack and transacted into next_tv_activity_frame_layout");

            } else {
                // On the linear EPG tab (shows_listings), an empty universe stack falls through to
                // the system back handling instead of the exit warning.
                if (linearFragment != null &&
                        linearFragment.getCurrentFragmentTag().equals("shows_listings")) {
                    AppLogger.d("MainActivity", "onBackPressed: stack item removed now linear fragment is not null and equals shows_listings now superbackpress");
                    AppLogger.d("MainActivity", "onBackPressed: END");
                    super.onBackPressed();
                } else {
                    closingWarningShowedOrExitFromApp();
                }
            }
        }
    }

    private void closingWarningShowedOrExitFromApp() {
        // The first press only warns with a translated toast. A second press with no navigation in
        // between finishes the activity and ends the process with System.exit(0).
        if (!closingWarningShowed) {
            Toast.makeText(MainActivity.this, ContentHelperUtils.getTranslationByKey("Backpress_toast"), Toast.LENGTH_LONG).show();
            closingWarningShowed = true;
            AppLogger.d("MainActivity", "onBackPressed: END => WARNING SURE CLOSE");
        } else {
            AppLogger.d("MainActivity", "onBackPressed: END => Killing entire app");
            finish();
            System.exit(0);
        }
    }

    public void setLastCatchupVisibleItemPosition(int position) {
        lastCatchupVisibleItemPosition = position;
    }

    public void setLastSelectedTabPosition(int tabPosition) {
        lastCatchupSelectedTabPosition = tabPosition;
    }

    // Shows the given stack item without popping any stack. Logout uses it to leave a catchup
    // channel screen for the main universe.
    private void backPressedCatchupChannelFragmentLogic(StackItem stackItem) {
        if (onActivityBackPressedListener != null) {
            onActivityBackPressedListener.onActivityBackPressed();
        }
        setCurrentVisibleFragmentTag(stackItem.getAbsoluteTag());
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment()).addToBackStack(stackItem.getAbsoluteTag()).commit();
    }

    // Requires the current fragment to be a CatchupTvshowFragment. A finished video (position
    // equal to duration) or a set error-manager flag lets the swap go ahead; otherwise nothing
    // changes. Example: position 1200000 of 1200000 ms counts as finished, 1199000 does not.
    public void backPressedCatchupTvShowFragmentLogic(StackItem stackItem) {
        boolean videoCompleted = ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getCurrentPosition() == ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getDuration();
        boolean comeFromErrorManger = ErrorManager.getInstance().isComeFromErrorManger();

        if (!videoCompleted && !shouldRemoveFragmentDueToErrorManager(comeFromErrorManger)) {
            return;
        }

        if (onActivityBackPressedListener != null) {
            onActivityBackPressedListener.onActivityBackPressed();
        }
        setCurrentVisibleFragmentTag(stackItem.getAbsoluteTag());
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment()).addToBackStack(stackItem.getAbsoluteTag()).commit();
    }

    // Stops the auto-hide of the info bars and lets the fragment leave full screen itself. When
    // the program has already played to its end, a further back press also leaves the screen.
    public void exitFromFullScreenMode(CatchupTvshowFragment catchupTvshowFragment) {
        catchupTvshowFragment.stopHideInfoBarsHandler();
        catchupTvshowFragment.onBackPress();
        boolean videoCompleted = ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getCurrentPosition() == ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getDuration();
        if (getCurrentFragment() instanceof CatchupTvshowFragment &&
                videoCompleted) {
            onBackPressed();
        }
    }

    // Reads and consumes the error-manager flag. A true value is reset at once, so it lets through
    // only one back press.
    private boolean shouldRemoveFragmentDueToErrorManager(boolean comeFromErrorManger) {
        if (comeFromErrorManger) {
            ErrorManager.getInstance().setComeFromErrorManager(false);
            return true;
        }
        return false;
    }

    // Takes the last fragment in the support manager's list as the one on top. Dialog fragments
    // shown through the support manager appear in that list too, so the result can be a dialog. It
    // returns null for an empty list.
    private Fragment getCurrentFragment() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    // Commits a single removal without adding a back-stack entry.
    private void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();

    }

    @Override
    public void performSilentLoginBackFromBackground() {
        AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: START");
        // Only a logged-in user gets a silent login when the app comes back; a logged-out user
        // keeps the current session untouched.
        if (AppController.getLoginManager().isLoggedIn()) {
            AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: user is  logged in proceed to silentLogin from background");
            AppController.getLoginManager().serviceActionStartSilentLoginOrAnonymousSignIn(false);
        } else {
            AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: user is not logged in skip silentLogin from background");
        }
        AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: END");
    }

    @Override
    public void onBottomNavigationBarItemClick(String universeId) {
        if (AppController.getFavoritesManager().getMyWatchInteractor() != null && !String.valueOf(0).equals(universeId)) {
            AppController.getFavoritesManager().getMyWatchInteractor().releaseMyWatchInteractor();
        }
        AppLogger.d("MainActivity", "setUNIVERSE_ID: " + universeId);
        hideBackButton();
        // Stores the tapped universe as the primary one before the stack manager switches to it.
        handlePrimaryUniverse(universeId);
        AppController.getUniversalsStackManager().setUNIVERSE_ID(universeId);
        // Captured from the current linear grid before it can be rebuilt, so a later return to the
        // linear universe scrolls to the same row.
        setLastLinearVisibleItemPosition();
        toggleLinearMenuButton(true);
        if (!AppController.getFlavoreName().equals("tricom")) {
            toggleEpgLinearMenu(true);
        }
        closingWarningShowed = false;
        // Favorites: during a silent login, the fetch is queued until the login succeeds; a
        // logged-out user gets the login dialog.
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(600))) {
            if (linearFragment != null) {
                linearFragment.setCurrentFragmentTag("");
            }
            showFavorites(true);
            if (loginManager != null && loginManager.isInSilentLoginMode()) {
                Utils.showProgressDialog(this);
                PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.FETCH_FAVORITES, true, this);
            } else if (!AppController.getIsLoggedIn()) {
                showFirstStepLogin();
            }
        } else if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0))) {
            // Online, My Watch is shown and its data fetched after login, and a logged-out user is
            // asked to log in with the fetch queued. Offline and logged in, an empty My Watch
            // stack also opens the downloads screen on top.
            if (!AppController.isOfflineMode()) {
                if (linearFragment != null) {
                    linearFragment.setCurrentFragmentTag("");
                }
                setCategoryName(false, "");
                showMyWatchFragment();
                if (loginManager != null && loginManager.isInSilentLoginMode()) {
                    Utils.showProgressDialog(this);
                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.FETCH_MYWATCH, true, this);
                } else if (!AppController.getIsLoggedIn()) {
                    showFirstStepLogin();
                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.FETCH_MYWATCH, true, this);
                }
            } else if (AppController.getLoginManager().isLoggedIn()) {
                StackManager stackManager = AppController.getUniversalsStackManager().getStackManagerByUniverseID(String.valueOf(0));
                if (stackManager != null && stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                    showMyWatchFragment();
                    showDownload2GoFragment();
                } else {
                    showMyWatchFragment();
                }
            }
            enteringToTheTheMyWatchUniverseOnBottomNavigationBarLog();
        } else if (ApplicationContent.getInstance().getGeneralDeclaration() != null
                && ApplicationContent.getInstance().getGeneralDeclaration().getData() != null
                && AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
            // The linear screen is built again on each visit, with no channel filter and the saved
            // scroll row.
            if (!AppController.isOfflineMode()) {
                setupBeforeMovingToLinearUniverse();
                showLinearFragment("", lastLinearVisibleItemPosition);
                toggleLinearMenuButton(true);
                if (AppController.getFlavoreName().equals("tricom")) {
                    toggleEpgLinearMenu(false);
                }
            }
        } else {
            setCategoryName(false, "");
            if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
                backButton.setVisibility(View.GONE);
            }
            // getUniverseLastStackItem with false gives the top item of the tapped universe's
            // stack, which is shown again below.
            StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(universeId, false);
            if (lastStackItem.getFragment() instanceof UniverseGenericFragment) {
                universeGenericFragment = (UniverseGenericFragment) lastStackItem.getFragment();
            }
            // When returning to a catchup program screen, it and its player child are marked as
            // not coming from background. The player is told whether the live program is still
            // running. Any shared linear player still attached is paused, stopped, its session
            // thread cancelled and its session closed.
            if (lastStackItem.getFragment() instanceof CatchupTvshowFragment) {
                CatchupTvshowFragment catchupTvshowFragment = (CatchupTvshowFragment) lastStackItem.getFragment();
                catchupTvshowFragment.setComeFromBackground(false);
                FragmentManager childFragmentManager = catchupTvshowFragment.getChildFragmentManager();
                if (childFragmentManager.getFragments() != null && !childFragmentManager.getFragments().isEmpty()) {
                    Fragment childFragment = childFragmentManager.getFragments().get(0);
                    if (childFragment instanceof PlayerFragment) {
                        ((PlayerFragment) childFragment).setComeFromBackground(false);
                    }
                }
                if (!catchupTvshowFragment.getProgram().isCurrentProgramDidEnd()) {
                    catchupTvshowFragment.getPlayerFragment().setFirstTimeEnterToCurrentProgram(true);
                } else {
                    catchupTvshowFragment.getPlayerFragment().setFirstTimeEnterToCurrentProgram(false);
                }
                // The title is taken from the channel screen last opened through
                // startChannelCatchupFragment.
                setCategoryName(true, catchupChannelFragment.getChannel().getChannelEditorial().getTitle());
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null
                        && AppController.getPlayingManager().getSharedLinearPlayer().getNmpVideoView() != null) {
                    AppController.getPlayingManager().getSharedLinearPlayer().getNmpVideoView().pause();
                    AppController.getPlayingManager().getSharedLinearPlayer().getNmpVideoView().stopPlayback();
                    AppController.getPlayingManager().cancelCreateSessionThread();
                    AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
                    AppController.getPlayingManager().finishPlaying();
                }
            } else if (lastStackItem.getFragment() instanceof CatchupChannelFragment) {
                setCategoryName(true, catchupChannelFragment.getChannel().getChannelEditorial().getTitle());
            } else if (lastStackItem.getFragment() instanceof CatchupAllChannelsFragment) {
                enteringToTheCatchupUniverseOnBottomNavigationBarLog();
            }
            // commitAllowingStateLoss lets a tap go through even after state was saved; the
            // fragment manager's saved state may then lack this change.
            this.transaction = getSupportFragmentManager().beginTransaction();
            this.transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
            this.transaction.replace(R.id.next_tv_activity_frame_layout, lastStackItem.getFragment());
            this.transaction.addToBackStack(lastStackItem.getFragmentTag());
            this.transaction.commitAllowingStateLoss();
            if (linearFragment != null) {
                linearFragment.setCurrentFragmentTag("");
            }
            if (lastStackItem.getAbsoluteTag().equals("movie")) {
                showBackButton();
            }
        }
        if (AppController.isOfflineMode() && !AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0))) {
            showDataNotAvailableMessage(true);
            return;
        }
        showDataNotAvailableMessage(false);
    }

    // Sends event 2201 (catchup universe entered) with device id, app version, account and phone
    // through the error manager's general log.
    private void enteringToTheCatchupUniverseOnBottomNavigationBarLog() {
        String deviceId = AppController.getDeviceIdFromSystem();
        String appVersion = GeneralUtils.getInstance().getAppVersion(this);
        ErrorManager.getInstance().sendGeneralLog("api/android/1.0/loger/?accountNumber=" + LaunchNetworkManager.getCurrentAccount()
                + "&eventID=2201&param1=" + deviceId + "&param2=" + appVersion + "&phone=" + LaunchNetworkManager.getPhone());
    }

    // Same report as the catchup one, with event 2205 for entering My Watch from the bottom bar.
    private void enteringToTheTheMyWatchUniverseOnBottomNavigationBarLog() {
        String deviceId = AppController.getDeviceIdFromSystem();
        String appVersion = GeneralUtils.getInstance().getAppVersion(this);
        ErrorManager.getInstance().sendGeneralLog("api/android/1.0/loger/?accountNumber=" + LaunchNetworkManager.getCurrentAccount()
                + "&eventID=2205&param1=" + deviceId + "&param2=" + appVersion + "&phone=" + LaunchNetworkManager.getPhone());
    }

    /**
     * stores the selected universe as the primary one; the my watch universe is stored as "2"
     */
    private void handlePrimaryUniverse(String universeId) {
        if ("play".equals("play")) {
            if (universeId.equals(String.valueOf(0))) {
                AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getApplicationContext()), "2");
                return;
            }
            AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getApplicationContext()), universeId);
        }
    }

    // Clears the linear top menu's selection and makes the channel list saved in tempChannels the
    // active list of the BTV universe again. Only the first matching universe is changed.
    private void setupBeforeMovingToLinearUniverse() {
        if (linearScreensTopMenu != null) {
            linearScreensTopMenu.getNavigationMenuAdapter().restSelected();
        }
        for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                universeContent.setChannels(universeContent.getTempChannels());
                break;
            }
        }
    }

    private void hideBackButton() {
        if ("play".equals("tricom")) {
            if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    private void showBackButton() {
        if ("play".equals("tricom")) {
            if (backButton != null && backButton.getVisibility() == View.GONE) {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // Both services are started so they live independently of binding. The references taken from
    // ServicesManager are replaced by the bound instances once bindServices connects. The playing
    // service is only bound, in bindServices.
    private void initServices() {
        launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        startService(new Intent(this, LaunchAndLoginService.class));
        metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this, MetaDataService.class));
    }

    // The receivers are built with this activity as listener. They are registered on resume and
    // unregistered on pause, not here.
    private void initReceivers() {
        myReceiver = new LoginReceiver();
        myReceiver.setListener(this);
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }

    // Wires the toolbar, drawer toggle, back button and search. In RTL the toggle's indicator is
    // turned off, because the drawer is opened from the right-side menu item instead.
    private void setUpUiElements() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        if (AppController.isRTL()) {
            toggle.setDrawerIndicatorEnabled(false);
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Favorite changes report back to this activity from here on.
        AppController.getFavoritesManager().setFavoritesManagerListener(this);
        activityContentContainer = findViewById(R.id.next_tv_activity_frame_layout);
        setUpLinearMenuIconTextUi();
        backButton = findViewById(R.id.next_tv_activity_back_image_view);
        // The back button runs the normal back handling and then hides itself.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                backButton.setVisibility(View.GONE);
            }

        });
        if (AppController.shouldShowSearch) {
            searchButton = findViewById(R.id.next_tv_activity_search_image_view);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While parental control is active, search is blocked with a translated toast
                    // instead of opening.
                    if (shouldPreventClicksForParentalControl()) {
                        Toast.makeText(MainActivity.this, ContentHelperUtils.getTranslationByKey("ParentalControlPopup_UniverseLocked_MessageText"), Toast.LENGTH_LONG).show();
                    } else {
                        final FragmentManager fm = getSupportFragmentManager();
                        AppController.getUniversalsStackManager().getSearchFragment().show(fm, "SearchFragment");
                    }
                }
            });
            searchButton.setVisibility(AppController.shouldShowSearch ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean shouldPreventClicksForParentalControl() {
        return "play".equals("play") && AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE;
    }

    // Each receiver gets one filter holding a broadcast action and an action-to-execute action,
    // and the services must send these exact strings through LocalBroadcastManager. The playing
    // receiver is owned by PlayingManager, so the same object must come back at unregister time.
    private void setUpFiltersAndRegisterReceivers() {
        IntentFilter filter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
        filter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
        IntentFilter filterMetaData = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        filterMetaData.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, filterMetaData);
        IntentFilter filterPlaying = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        filterPlaying.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        LocalBroadcastManager.getInstance(this).registerReceiver(playingManager.getPlayingReceiver(), filterPlaying);
    }

    private void bindServices() {
        // BIND_AUTO_CREATE creates a service again if onPause stopped it. The connections arrive
        // later, so the managers get their binders only after this method returns.
        bindService(new Intent(getApplicationContext(), LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getApplicationContext(), PlayingService.class), playingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playingManager.getPlayingReceiver());
    }

    private void stopServices() {
        // stopSelf is called on each known instance. A service that is still bound keeps running
        // until it is unbound as well.
        if (launchAndLoginService != null) {
            launchAndLoginService.stopSelf();
        }
        if (metaDataService != null) {
            metaDataService.stopSelf();
        }
        if (playingService != null) {
            playingService.stopSelf();
        }
    }

    private void unbindServices() {
        if (mBoundLaunchAndLogin) {
            unbindService(launchAndLoginServiceServiceConnection);
            mBoundLaunchAndLogin = false;
        }
        if (mBoundMetaData) {
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }
        if (mBoundPlaying) {
            unbindService(playingServiceConnection);
            mBoundPlaying = false;
        }
    }

    // The filter icon exists in every flavor with a flavor-specific image. Only flavors other than
    // one get the EPG icon and the text labels; in that flavor linearMenuEpgTopBarIconView is
    // never set.
    private void setUpLinearMenuIconTextUi() {
        linearMenuFilterTopBarIconView = (TopBarIconView) findViewById(R.id.next_tv_activity_linear_menu_filter_top_bar_icon);

        if (!AppController.getFlavoreName().equals("tricom")) {
            linearMenuFilterTopBarIconView.setImageBackground(R.drawable.filter_icon_next);
        } else {
            linearMenuFilterTopBarIconView.setImageBackground(R.drawable.ic_apps_white_24dp);
        }

        linearMenuFilterTopBarIconView.setTopBarIconViewOnClickListener(this);

        if (!AppController.getFlavoreName().equals("tricom")) {
            linearMenuFilterTopBarIconView.setTextToTextView(ContentHelperUtils.getTranslationByKey("filter"));

            linearMenuEpgTopBarIconView = (TopBarIconView) findViewById(R.id.next_tv_activity_linear_menu_epg_top_bar_icon);

            linearMenuEpgTopBarIconView.setImageBackground(R.drawable.epg_icon);

            linearMenuEpgTopBarIconView.setTextToTextView(ContentHelperUtils.getTranslationByKey("epg"));

            linearMenuEpgTopBarIconView.setTopBarIconViewOnClickListener(this);
        }
    }


    @Override
    public void onTopBarIconClick(View view) {
        // The EPG icon asks the linear navigation callback to open the shows_listings screen; the
        // filter icon opens or closes the linear top menu.
        switch (view.getId()) {
            case R.id.next_tv_activity_linear_menu_epg_top_bar_icon:
                AppController.getLinearNavigationManager().getCallBack().onLinearNavigationScreenClicked("shows_listings");
                break;
            case R.id.next_tv_activity_linear_menu_filter_top_bar_icon:
                toggleLinearMenu();
                break;
            default:
                break;
        }
    }

    public FrameLayout getContentContainerLayout() {
        return activityContentContainer;
    }

    // Shows the app's versionName in the drawer, prefixed with "DEBUG: " in non-release builds.
    private void setVersionCodeDrawerMenu() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvVersionCode = (TextView) findViewById(R.id.next_tv_activity_version_code_tv);

        if (!AppController.isRelease()) {
            tvVersionCode.setText("DEBUG: " + info.versionName);
        } else {
            tvVersionCode.setText(info.versionName);
        }

    }

    private void setPostLoginActionsManagerListener() {
        // A play action queued until login comes back through onPlayClick, which checks the login
        // state and the content rights again.
        PostLoginActionsManager.getInstance().setCallBacks(new PostLoginActionsManager.PostLoginActionsManagerCallBacks() {
            @Override
            public void onPlayClick(Editorial editorial,ArrayList<Editorial>  list) {

                MainActivity.this.onPlayClick(editorial, list);

            }
        });
    }

    private void setPlayingManagerListener() {
        // The player's next-chapter event only records the editorial and its list; playback itself
        // is handled elsewhere.
        playingManager.setPlayingManagerMainActivityListener(new PlayingManager.PlayingManagerMainActivityListener() {
            @Override
            public void onNextChapterClicked(final Editorial editorial, ArrayList<Editorial> list) {
                editorialToPlay = editorial;
                editorialListToPlay = list;
            }

        });
    }

    // Finds and wires the bar, drawer list, logo and title views. The bar adapter and side menu
    // are rebuilt on each call. On tablets of one flavor the bar height is set to 8% of the screen
    // height: a 1200 px tall screen gives (int)(1200*0.08) = 96 px.
    private void initUiElements() {

        bottomNavigationRecycler = (RecyclerView) findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);

        if (AppController.getFlavoreName().equals("tricom") &&
                Utils.isTablet(getContext())) {
            final int height = (int) (Utils.getHeight(getInstance()) * 0.08);
            bottomNavigationRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        setBottomNavigationBarAdapter();


        navigation_drawer_recycler_view = (RecyclerView) findViewById(R.id.navigation_drawer_recycler_view);

        navigation_drawer_recycler_view.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        navigation_drawer_recycler_view.setLayoutManager(linearLayoutManager);

        navigationDrawerProgressBar = (ProgressBar) findViewById(R.id.navigation_drawer_progress_bar);

        // Menu entries from the general declaration replace the stored list only when present;
        // otherwise the stored list stays.
        if(GeneralDeclaration.getInstance().getData() != null
                && GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
            ApplicationContent.getInstance().setMenuObjects(
                    GeneralDeclaration.getInstance().getData().getMenuObjects());
        }

        setUpSideMenuAdapter();

        socialMediaFaceBookButton = (ImageButton) findViewById(R.id.next_tv_activity_social_facebook_button);
        socialMediaYoutubeButton = (ImageButton) findViewById(R.id.next_tv_activity_social_youtube_button);

        logoImageView = (ImageView) findViewById(R.id.next_tv_activity_logo_image_view);

        // A logo tap returns to the main universe. The id is set at once, and the bar item is
        // clicked 100 ms later, which loads it.
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
                MainActivity.setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
            }
        });

        categoryTextView = (TextView) findViewById(R.id.next_tv_activity_category_name_tv);

    }

    // Opens the URL in an external activity through ACTION_VIEW, not in WebViewFragment, and then
    // clears the pending external URL. Null or empty URLs are ignored. With no app able to handle
    // the URI, startActivity throws ActivityNotFoundException.
    private void openFromWebView(String externalUrl) {

        if (externalUrl != null && !externalUrl.isEmpty()) {
            Uri webpage = Uri.parse(externalUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

            startActivity(intent);

            AppController.getDeepLinkManager().clearExternalUrl();
        }
    }

    // A fresh adapter replaces the static one, so the previous selection is lost; callers mark the
    // selected item again afterwards.
    private void setBottomNavigationBarAdapter() {

        bottomNavigationRecycler.setHasFixedSize(true);
        bottomNavigationRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        optionsBarAdapter = new OptionsBarAdapter(this, this);
        bottomNavigationRecycler.setAdapter(optionsBarAdapter);
    }

    // Shows the top item of the current universe's stack. The item is also kept in the matching
    // field so data callbacks can reach it, and a My Watch item becomes the current tag.
    private void initLandingFragmentViewByUniverseID() {
        AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0));
        final StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);

        if (stackItem.getFragment() instanceof UniverseGenericFragment) {
            universeGenericFragment = (UniverseGenericFragment) stackItem.getFragment();
        }
        if (stackItem.getFragment() instanceof LinearFragment) {
            linearFragment = (LinearFragment) stackItem.getFragment();
        }

        if (stackItem.getFragment() instanceof MyWatchFragment) {
            myWatchFragment = (MyWatchFragment) stackItem.getFragment();
            AppController.getUniversalsStackManager().setCurrentFragmentTag("my_watch_fragment");

        }
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);

        transaction.replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment());
        transaction.addToBackStack(stackItem.getFragmentTag());
        transaction.commit();
    }


    // Filters menu entries by user type and sorts them by order number. Example: order numbers 3,
    // 1, 2 come out as 1, 2, 3, and equal numbers keep their relative order because
    // Collections.sort is stable.
    private ArrayList<SideMenuObject> initDrawerMenuList() {

        ArrayList<SideMenuObject> sub_list_object = new ArrayList<SideMenuObject>();


        // The download-dev flag counts as logged in for this filter.
        if (AppController.getIsLoggedIn() || AppController.isIsDownload2GoDev()) {

            // user type "1" is shown to logged-in users, "3" to everyone
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {

                if (sideMenuObject.getUser_type().equals("1") ||
                        sideMenuObject.getUser_type().equals("3")) {

                    sub_list_object.add(sideMenuObject);

                }

            }


        } else {
            // user type "2" is shown to logged-out users, "3" to everyone
            if (ApplicationContent.getInstance().getMenuObjects() != null) {
                for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                    if (sideMenuObject.getUser_type().equals("2") ||
                            sideMenuObject.getUser_type().equals("3")) {
                        sub_list_object.add(sideMenuObject);

                    }
                }
            }
        }

        // order_num is parsed with Integer.valueOf, so a value that is not a number throws
        // NumberFormatException out of the sort. equals, not ==, compares the boxed values.
        Collections.sort(sub_list_object, new Comparator<SideMenuObject>() {
            public int compare(SideMenuObject v1, SideMenuObject v2) {
                if (Integer.valueOf(v1.getOrder_num()).equals(Integer.valueOf(v2.getOrder_num()))) {
                    return 0;
                } else if (Integer.valueOf(v1.getOrder_num()) < Integer.valueOf(v2.getOrder_num())) {
                    return -1;
                } else {
                    return 1;
                }
            }

        });


        return sub_list_object;


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        return true;
    }

    // Maps the node's context id to a layout type and opens the matching screen. The progress
    // dialog shown here is dismissed when the data arrives in setLoadedDataToFragment, or at once
    // for an unknown type. refresh is passed on except to the editorials grid, which always gets
    // false.
    public void startFragmentByContextId(Node node, boolean refresh) {
        closingWarningShowed = false;
        Utils.showProgressDialog(getApplicationContext());
        Constants.LayoutType layoutType = ContentHelperUtils.convertContextIdToLayoutType(node.getContextId());
        switch (layoutType) {
            case Carousel:
                startCarouselsFragment(node, refresh);
                break;
            case editorialsGrid:
                startMoviesGridFragment(node);
                break;
            case nodeGrid:
                startSeriesGridFragment(node, refresh);
                break;
            case assetsGrid:
                startAssetsGridFragment(node, refresh);
                break;
            case seasons:
                startSeriesFragment(node, refresh);
                break;
            default:
                Utils.dismissProgressDialog();
        }

    }

    // Same pattern as the other start methods: set the current tag first so the metadata answer
    // for the node is routed here, get the fragment for that tag from the current universe's
    // stack, then replace the container with fade animations.
    private void startCarouselsFragment(Node node, boolean refresh) {
        setCurrentVisibleFragmentTag("carousels_fragment");
        carouselsFragment = (CarouselsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "carousels_fragment", node, refresh);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, carouselsFragment).addToBackStack("series").commit();
    }

    @Override
    public void startTvShowCatchupFragment(Program program) {
        setCurrentVisibleFragmentTag("TV_SHOW_FRAGMENT");
        catchupTvshowFragment = (CatchupTvshowFragment)
                AppController.getUniversalsStackManager().getUniverseFragmentByTag(
                        AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                        "TV_SHOW_FRAGMENT", program, false);

        getSupportFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, catchupTvshowFragment).
                        addToBackStack("TV_SHOW_FRAGMENT").commit();
    }

    @Override
    public void startChannelCatchupFragment(Channel channel, CatchupInteractor catchupInteractor) {
        setCurrentVisibleFragmentTag("fragment_tags_channelcatchup");
        catchupChannelFragment = (CatchupChannelFragment)
                AppController.getUniversalsStackManager().getUniverseFragmentByTag(
                        AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                        "fragment_tags_channelcatchup", channel, false);

        catchupChannelFragment.setCatchupInteractor(catchupInteractor);

        catchupChannelFragment.setCallback(this);

        getSupportFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, catchupChannelFragment).
                        addToBackStack("fragment_tags_channelcatchup").commit();
    }

    private void startSeriesFragment(Node node, boolean refresh) {
        setCurrentVisibleFragmentTag("series");
        seriesDetailsFragment = (SeriesFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "series", node, refresh);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, seriesDetailsFragment).addToBackStack("series").commit();

    }

    private void startSeriesGridFragment(Node node, boolean refresh) {
        setCurrentVisibleFragmentTag("series_grid");
        seriesGridFragment = (SeriesGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "series_grid", node, refresh);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, seriesGridFragment).addToBackStack("series_grid").commit();
    }

    // The stack manager is always given false for refresh here, whatever the caller asked.
    private void startMoviesGridFragment(Node node) {
        setCurrentVisibleFragmentTag("movies_grid");
        moviesGridFragment = (MoviesGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "movies_grid", node, false);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, moviesGridFragment).addToBackStack("movies_grid").commit();
    }


    // The node and refresh flag are also set on the fragment directly, since the stack lookup is
    // given false.
    private void startAssetsGridFragment(Node node, boolean refresh) {
        setCurrentVisibleFragmentTag("assets_grid");
        assetsFragment = (AssetsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "assets_grid", node, false);
        assetsFragment.setData(node, refresh);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, assetsFragment).addToBackStack("assets_grid").commit();
    }


    // The settings fragment is created new on each call and is not kept in any universe stack.
    private void startNotificationsAndRemindersFragment() {
        setCurrentVisibleFragmentTag("notifications_and_reminders_fragment");
        remaindersSettingsFragment = new NotificationsAndRemaindersSettingsFragment();

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, remaindersSettingsFragment).addToBackStack("notifications_and_reminders_fragment").commit();
    }

    // Removes the current universe's video fragment from the container without changing the
    // universe stack.
    public void hideVideoFragment() {
        VodVideoFragment vodVideoFragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "video", editorialToPlay, false);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .remove(vodVideoFragment).commit();
    }

    // show only reveals a fragment that was already added and hidden; it adds nothing.
    public void showVideoFragment() {
        VodVideoFragment vodVideoFragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "video", editorialToPlay, false);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .show(vodVideoFragment).addToBackStack("video").commit();
    }
    @Override
    public void onItemCloseClicked() {
        onBackPressed();
    }


    @Override
    public void onPlayClick(Editorial editorial) {
        onPlayClick(editorial, null);
    }

    @Override
    public void onPlayClick(Editorial editorial, ArrayList<Editorial> editorialList) {
        if (loginManager == null || loginManager.isInSilentLoginMode()) {
            // Playback is deferred until the login completes
            Utils.showProgressDialog(MainActivity.this);
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, editorialList);
        } else {
            startVodFlow(editorial, editorialList);
        }
    }

    // Online, the user's products decide. Allowed content plays, or first shows the lead form to a
    // logged-out user of one flavor. Locked content shows an error to logged-in users, while
    // others get the login dialog and a queued play action. A user with no product list is treated
    // as locked. Offline, the check is skipped.
    private void startVodFlow(Editorial editorial, ArrayList<Editorial> editorialList) {
        if (!AppController.isOfflineMode()) {
            if (UserLoginData.getUser().getProducts() != null) {
                if (ContentHelperUtils.isContentAllowed(editorial.getChosenTechnical().getProducts(), UserLoginData.getUser().getProducts(),UserLoginData.getUser().getTvodProducts())) {

                    if (AppController.getFlavoreName().equals("play") &&  !AppController.getIsLoggedIn() && !didSumbitLeadForm) {
                        buildLeadDetailsFragment(editorial, editorialList);
                    } else {
                        continueVodFlowAfterContentIsAllowed(editorial, editorialList);
                    }

                } else {
                    if (AppController.getIsLoggedIn()) {
                        Utils.dismissProgressDialog();
                        ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("play_contentlocked"));
                    } else {
                        showFirstStepLogin();
                        Utils.dismissProgressDialog();
                        PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, editorialList);
                    }
                }
            } else {
                ErrorManager.getInstance().showErrorDialogWithMessage(ContentHelperUtils.getTranslationByKey("play_contentlocked"));
            }
        } else {
            continueVodFlowAfterContentIsAllowed(editorial, editorialList);
        }
    }

    // Playback continues only from the form's playEditorial callback. Dismissing just removes the
    // progress dialog. The terms link fetches the terms through the login service, and the
    // get_terms_of_service broadcast shows them.
    private void buildLeadDetailsFragment(final Editorial editorial, final ArrayList<Editorial> editorialList) {
        LeadDetailsFragment leadDetailsFragment = new LeadDetailsFragment();
        leadDetailsFragment.setILeadDeatilsListener(new LeadDetailsFragment.ILeadDetailsListener() {

            @Override
            public void onDismiss() {
                Utils.dismissProgressDialog();
            }

            @Override
            public void playEditorial() {
                Utils.showProgressDialog(MainActivity.getContext());
                continueVodFlowAfterContentIsAllowed(editorial, editorialList);
            }

            @Override
            public void showTerms() {
                Utils.showProgressDialog(MainActivity.getContext());
                loginManager.serviceActionGetTermsOfService();
            }
        });
        leadDetailsFragment.show(getSupportFragmentManager(), leadDetailsFragment.getClass().getName());
    }

    // The bars are hidden before playback. An editorial with several technical versions asks the
    // user to choose one: the chosen index becomes its technical, and dismissing the choice
    // restores the bars. Otherwise technical 0 is used.
    private void continueVodFlowAfterContentIsAllowed(final Editorial editorial, ArrayList<Editorial> editorialListToPlay) {
        this.editorialToPlay = editorial;
        this.editorialListToPlay = editorialListToPlay;
        toggleBottomNavigationBarVisibility(false);
        toggleToolBarVisibility(false);
        final String universeId;

        // Universe 600 takes the editorial's own universe
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(600))) {
            universeId = editorialToPlay.getUniverseId();
        } else {
            universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        }

        if (editorial.shouldShowViewingOptions()) {
            String title = ContentHelperUtils.getTranslationByKey("choose_ViewOption");
            Utils.buildAlertForViewingOptions(getContext(), editorial, title, new ViewingOptionsAlertDialog.IViewingOptionsListener() {
                @Override
                public void viewingOptionsOnItemClick(int index) {
                    editorial.setChosenTechnicalIndex(index);
                    startPlayingFlowVod(universeId);
                }

                @Override
                public void viewingOptionsOnDismiss() {
                    Utils.dismissProgressDialog();
                    toggleBottomNavigationBarVisibility(true);
                    toggleToolBarVisibility(true);
                }
            });
        } else {
            editorial.setChosenTechnicalIndex(0);
            Utils.dismissProgressDialog();
            startPlayingFlowVod(universeId);
        }
    }

    // The video fragment is always looked up under the current universe id, while universeId,
    // possibly the editorial's own, is passed separately to the player. The image is the parent
    // node's path when set, else the editorial preview path.
    private void startPlayingFlowVod(String universeId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        playingManager.startPlayingFlowVod(this,(VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "video", editorialToPlay, false), supportFragmentManager, editorialToPlay, editorialListToPlay, universeId, editorialToPlay.getParentNodeImagePath() != null ? editorialToPlay.getParentNodeImagePath() : PhotoManager.getPreviewImagePath(editorialToPlay.getId(), PhotoManager.ASSET_TYPE.EDITORIAL));
    }

    @Override
    public void onNodeClick(Node node) {
        onGenericAdapterGrid_NodeClick(node, false);
    }

    @Override
    public void onSeriesClick(Editorial editorial, ArrayList<Editorial> editorialList) {
        onPlayClick(editorial, editorialList);
    }

    public void setCurrentVisibleFragmentTag(String fragmentTag) {
        AppController.getUniversalsStackManager().setCurrentFragmentTag(fragmentTag);
    }

    // Dispatches by the current fragment tag, so the screen that last set its tag gets the data,
    // and an unknown tag drops it. Any exception, such as a null fragment field, is printed. The
    // progress dialog is dismissed in every case.
    public void setLoadedDataToFragment(Node node) {
        try {
            String packageFragmentTag = AppController.getUniversalsStackManager().getCurrentFragmentTag();
            switch (packageFragmentTag) {
                case "carousels_fragment":
                    carouselsFragment.onDataLoad(node);
                    break;
                case "movie":
                    movieDetailsFragment.onSeasonEditorialListFetched(node.getEditorials());
                    break;
                case "series":
                    seriesDetailsFragment.onDataLoad(node);
                    break;
                case "movies_grid":
                    moviesGridFragment.onDataLoad(node);
                    break;
                case "series_grid":
                    seriesGridFragment.onDataLoad(node);
                    break;
                case "assets_grid":
                    assetsFragment.onDataLoad(node);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.dismissProgressDialog();
        }
    }

    public void setLoadedDataToFavoriteFragment(BaseObjectsList pi_oBaseObjectsList) {

        // Favorites data is stored on the stack manager only while favorites is the current
        // screen.
        if(AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("favorites"))
        {
            AppController.getUniversalsStackManager().setFavoritesData(pi_oBaseObjectsList);
        }
    }
    public void setLoadedDataToMyWatchFragment(BaseObjectsList pi_oBaseObjectsList) {

        if(AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("my_watch_fragment"))
        {
            AppController.getUniversalsStackManager().setMyWatchFavoritesData(pi_oBaseObjectsList);
        }
    }
    // The all-VODs grid gets the list directly when it exists, whatever the current tag.
    public void setLoadedDataToMyWatchAllVodFragment(BaseObjectsList pi_oBaseObjectsList) {

        if(myWatchAllFavoriteVodsGridFragment != null)
        {
            myWatchAllFavoriteVodsGridFragment.setVodData(pi_oBaseObjectsList);
        }
    }

    // Redraws every screen this activity still references, after login, logout or favorite
    // changes. Screens never opened are null and skipped.
    public void invalidateView() {
        if (movieDetailsFragment != null) {
            movieDetailsFragment.updateUi();
        }
        if (universeGenericFragment != null) {
            universeGenericFragment.invalidateViews();
        }
        if (seriesGridFragment != null) {
            seriesGridFragment.invalidateViews();
        }
        if (moviesGridFragment != null) {
            moviesGridFragment.invalidateViews();
        }
        if (seriesDetailsFragment != null) {
            seriesDetailsFragment.invalidateViews();
        }
        if (assetsFragment != null) {
            assetsFragment.invalidateViews();
        }
        if (linearFragment != null) {
            linearFragment.invalidateViews();
        }

        if (favoritesFragmentContainer != null) {
            favoritesFragmentContainer.invalidateViews();
        }

        if (myWatchFragment != null) {
            myWatchFragment.invalidateViews();
        }

        if (myWatchAllFavoriteChannelsGridFragment != null) {
            myWatchAllFavoriteChannelsGridFragment.invalidateViews();
        }
        if (myWatchAllFavoriteVodsGridFragment != null) {
            myWatchAllFavoriteVodsGridFragment.invalidateViews();
        }
        if(myWatchDownloadItemDetailsFragment != null)
            myWatchDownloadItemDetailsFragment.invalidateViews();

    }

    @Override
    public void initializeDrmAgent() {
        super.initializeDrmAgent();
    }

    // The layout's root id tells phone from tablet. The phone layout asks for portrait when
    // needed, large asks for sensor landscape, and large-land keeps the orientation it has. Each
    // then finds the views and shows the landing fragment. A layout with none of the three ids
    // does neither.
    public void setScreenOrientationByDeviceType() {
        if (findViewById(R.id.next_tv_activity_mobile) != null) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                initUiElements();
                initLandingFragmentViewByUniverseID();
            } else {
                initUiElements();
                initLandingFragmentViewByUniverseID();
            }
        } else if (findViewById(R.id.next_tv_activity_large) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            initUiElements();
            initLandingFragmentViewByUniverseID();
        } else if (findViewById(R.id.next_tv_activity_large_land) != null) {
            initUiElements();
            initLandingFragmentViewByUniverseID();
        }
    }
    // Static so fragments can call it; the view exists only after initUiElements has run.
    public static void toggleBottomNavigationBarVisibility(boolean pi_isVisible) {
        if (pi_isVisible) {
            bottomNavigationRecycler.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationRecycler.setVisibility(View.GONE);
        }
    }

    public static void toggleToolBarVisibility(boolean pi_isVisible) {
        if (pi_isVisible) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    // Clicks every bar item whose id equals the given one, which loads that universe. The click is
    // posted 100 ms later on the calling thread's looper.
    public static void setPrimaryUniverseIconSelected(final String primaryUniverseId) {
        new Handler().postDelayed(() -> {
            for (int i = 0; i < optionsBarAdapter.getList().size(); i++) {
                if (String.valueOf(((BottomNavigationBarObject) optionsBarAdapter.getList().get(i)).getId()).equals(primaryUniverseId)) {
                    optionsBarAdapter.clickMainItem(i, true);
                }
            }
        }, 100);
    }

    // Clicks the first matching item at once and stops; no match does nothing.
    public void loadUniverseWithUniverseId(String universeId) {
        for (int i = 0; i < optionsBarAdapter.getList().size(); i++) {
            if (String.valueOf(((BottomNavigationBarObject) optionsBarAdapter.getList().get(i)).getId()).equals(universeId)) {
                optionsBarAdapter.clickMainItem(i, true);
                return;
            }
        }
    }

    @Override
    public void onPromotedSeriesClicked(Node node) {
        // Promoted series open through the node path with true, which reaches the stack manager as
        // refresh.
        onGenericAdapterGrid_NodeClick(node, true);
    }

    @Override
    public void onPromotedMovieClicked(Editorial editorial) {
        startMovieFragmentWithEditorial(editorial);
    }

    @Override
    public void onSeriesItemClicked(Node node) {
        onGenericAdapterGrid_NodeClick(node, false);
    }

    @Override
    public void onMovieItemClicked(Editorial editorial) {
        // A fake "more" editorial stands for a whole category. A node with its id and context id
        // "2" is built and opened directly as a movies grid.
        if (editorial.isFakeMoreEditorial()) {
            Node node = new Node();
            node.setId(editorial.getId());
            node.setContextId("2");
            startMoviesGridFragment(node);
        } else {
            startMovieFragmentWithEditorial(editorial);
        }

    }

    @Override
    public void onMoviesViewAllInCategoryClicked(Node node) {
        startFragmentByContextId(node, false);
    }

    @Override
    public void onSeriesViewAllInCategoryClicked(Node node) {
        startFragmentByContextId(node, false);
    }

    @Override
    public void onGenericAdapterGrid_NodeClick(Node node, boolean shouldHideContainer) {
        startFragmentByContextId(node, shouldHideContainer);
    }

    @Override
    public void onGenericAdapterGrid_MovieItemClick(Editorial editorial) {
        startMovieFragmentWithEditorial(editorial);
    }

    @Override
    public void onFavoriteItemNodeClicked(Node node) {
        startFragmentByContextId(node, false);
    }

    // After the movie screen opens, an editorial with a parent is looked up. The lookup finds its
    // universe, or failing that the favorite's universe, then screen type 5 of that universe, then
    // the first editorial metadata entry. With a complete entry the editorials under the parent
    // are requested; the answer reaches the movie screen through setLoadedDataToFragment under the
    // movie tag.
    @Override
    public void onFavoriteItemEditorialClicked(Editorial editorial) {
        startMovieFragmentWithEditorial(editorial);
        if (editorial.getParent_id() != null) {
            try {
                UniverseData.Universe universe = ContentHelperUtils.getRequestedUniverse(editorial.getUniverseId());
                if (universe == null) {
                    universe = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getFavoriteUniverseID(editorial.getId()));
                }
                UniverseData.ScreenType editorialScreenType = ContentHelperUtils.getRequestedScreenType(universe, "5");
                // Left empty when no entry matches, which makes the completeness check below fail
                // so no request is sent.
                UniverseData.Metadata editorialMetadata = new UniverseData.Metadata();
                for (UniverseData.Metadata metadata : editorialScreenType.getMetadata()) {
                    if (ContentHelperUtils.isEditorialMetadataId(metadata.getMetadataID())) {
                        editorialMetadata = metadata;
                        editorialMetadata.setUniversId(universe.getUniverseID());
                        break;
                    }
                }
                if (editorialMetadata.getMetadataID() != null && editorialMetadata.getMetaDataRequestHead() != null && editorialMetadata.getMetaDataRequestBody() != null) {
                    AppController.getMetaDataManager().serviceActionGetEditorialsForMetaDataAndParentNodeId(editorialMetadata, editorial.getParent_id(), "", -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The movie screen for the editorial comes from the current universe's stack. The movie tag
    // routes season editorials to onSeasonEditorialListFetched.
    private void startMovieFragmentWithEditorial(Editorial arrEditorial) {
        if ("play".equals("tricom"))
            backButton.setVisibility(View.VISIBLE);

        setCurrentVisibleFragmentTag("movie");
        movieDetailsFragment = (MovieFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "movie", arrEditorial, false);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, movieDetailsFragment)
                .addToBackStack("movie").commit();
    }



    @Override
    public void onNevigationDrawerItemClicked(SideMenuObject item) {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        if (!AppController.isOfflineMode()) {
            if (Utils.pathIsUrl(item.getApplication_path())) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
                setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
                openFromWebView(item.getApplication_path());

            }
            switch (item.getApplication_path().replace("tricomvod://", "").replace("nextvod://", "").replace("hotplay://", "")) {
                case "DownloadSettings": {
                    showDownloadsManagerSettingsFragment();
                    break;
                }
                case "NotificationsSettings": {
                    startNotificationsAndRemindersFragment();
                    break;
                }
                case "terms": {
                    Utils.showProgressDialog(this);
                    loginManager.serviceActionGetTermsOfService();
                    break;
                }
                case "disconnect": {
                    logout();
                    break;
                }
                case "login": {
                    showFirstStepLogin();
                    break;
                }
                case "ParentalControl": {
                    presentParentalControlDialog();
                    break;
                }
            }
        }
    }

    // A confirmed dialog flips the state. Turning it on also makes universe 22 the primary one and
    // selects its icon. The new state is logged either way.
    private void presentParentalControlDialog() {
        new Utils.ParentalControlDialog(this, AppController.getLaunchManager().getParentalControlState(), isActive -> {
            if (isActive) {
                AppController.getLaunchManager().setParentalControlState(new WeakReference<>(this) , (AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE)
                        ? Utils.ParentalControlDialog.ParentalControlState.NOT_ACTIVE
                        : Utils.ParentalControlDialog.ParentalControlState.ACTIVE);
                if(AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE){
                    AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getContext()),"22");
                    setPrimaryUniverseIconSelected(AppController.getLaunchManager().getPrimaryUniverseId());
                }
                AppController.getLaunchManager().logParentalControlState((AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE));
            }
        }).show();
    }

    // Uses the static instance, so it must run after onResumeActions has set it.
    public void showTermsDialog() {
        LegalConditionsFragment legalConditionsFragment = new LegalConditionsFragment(instance, R.style.DialogStyle);
        legalConditionsFragment.setListener(instance);
        legalConditionsFragment.show();
    }


    /* Logout ~ start ~ */
    private void logout() {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        // The user's confirmation comes back through onLogoutConfirm.
        LogoutPopup logoutPopup = new LogoutPopup(this);
        logoutPopup.show();
    }


    // Passes the path to a new WebViewFragment as the url_path argument and shows it in the
    // container.
    private void loadWebViewFragment(String path) {
        webViewFragment = new WebViewFragment();
        Bundle arg = new Bundle();
        arg.putString("url_path", path);
        webViewFragment.setArguments(arg);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, webViewFragment).addToBackStack("web_view_fragment").commit();

    }

    @Override

    public void onLogoutConfirm() {
        Utils.showProgressDialog(this);

        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            AppController.getDownload2GoManager().pauseAllDownloads();
        }

        catchupLogicForLogOut();
        myWatchLogicForLogOut();


        AppController.getLoginManager().serviceActionLogout();
    }

    private void myWatchLogicForLogOut(){
        if(isOneOfFragmentsThatNeedsLogOut()) { //If user is in one of listed fragments, then we need to
            AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getApplicationContext()), "2");  //set primary universe to "2" = main
            setPrimaryUniverseIconSelected(AppController.getLaunchManager().getPrimaryUniverseId());                         //update universe icon bar and move to main universe
            StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getLaunchManager().getPrimaryUniverseId(), false);   // get the last main stack of item (fragment)
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);   //apply animation
            transaction.replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment());                   //set fragment
            transaction.addToBackStack(stackItem.getFragmentTag());                                            //save it in stack
            transaction.commitAllowingStateLoss();
        }
    }

    // The screens that show per-user content; logout leaves them for the main universe.
    private boolean isOneOfFragmentsThatNeedsLogOut(){
        return getCurrentFragment() instanceof MyWatchFragment ||
                getCurrentFragment() instanceof MyWatchAllFavoriteChannelsGridFragment ||
                getCurrentFragment() instanceof MyWatchAllFavoriteVodsGridFragment ||
                getCurrentFragment() instanceof MovieFragment ||
                getCurrentFragment() instanceof SeriesFragment ||
                getCurrentFragment() instanceof DownloadsFragment ||
                getCurrentFragment() instanceof MyWatchDownloadItemDetailsFragment;
    }

    // On a program screen, a playing player takes the tv-show path, which swaps only when the
    // video ended or the error flag is set; otherwise the channel path swaps at once. On a channel
    // screen, only its continue-watching row is updated.
    private void catchupLogicForLogOut(){
        if (getCurrentFragment() instanceof CatchupTvshowFragment) {
            AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getApplicationContext()), "2");
            setPrimaryUniverseIconSelected(AppController.getLaunchManager().getPrimaryUniverseId());
            StackItem stackItem1 = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getLaunchManager().getPrimaryUniverseId(), false);
            if (((CatchupTvshowFragment) getCurrentFragment()).getPlayer().isPlaying()) {
                backPressedCatchupTvShowFragmentLogic(stackItem1);
            } else {
                backPressedCatchupChannelFragmentLogic(stackItem1);
            }
        } else if (getCurrentFragment() instanceof CatchupChannelFragment) {
            ((CatchupChannelFragment) getCurrentFragment()).removeContinueWatchRowItemAndUpdate();
        }
    }

    // shouldKeepStack goes to the stack lookup: bottom-bar taps pass true, and a login inside
    // universe 600 passes false.
    public void showFavorites(boolean shouldKeepStack) {
        AppLogger.d("MainActivity", "showFavorites: ");
        AppController.getUniversalsStackManager().setCurrentFragmentTag("favorites");
        StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), shouldKeepStack);
        AppLogger.d("favorites", "showFavorites: stackItem " + stackItem);
        updateCurrentFavoriteFragment(stackItem.getFragment());
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout,stackItem.getFragment());
        transaction.addToBackStack("favorites");
        transaction.commit();
    }

    // The fragment's state depends only on offline mode, and the carousel-click flag is always
    // true here. The fragment comes from the current universe's stack by tag.
    public void showDownload2GoFragment() {
        String fragmentState;
        if (AppController.isOfflineMode()) { // no network available
            fragmentState = "downloads_manager_fragment_state_no_network";
        } else {
            fragmentState = "downloads_manager_fragment_state_network_available";
        }
        String tag = AppController.getUniversalsStackManager().getUNIVERSE_ID();

        setCurrentVisibleFragmentTag("downloads_fragment");
        downloadsFragment = (DownloadsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(tag, "downloads_fragment");
        Bundle arg = new Bundle();
        arg.putString("downloads_manager_fragment_state", fragmentState);
        arg.putBoolean("fragment_my_watch_all_items_from_carousel_click", true);
        downloadsFragment.setArguments(arg);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, downloadsFragment).addToBackStack("downloads_fragment").commit();
    }

    // Opens the downloads list for a folder download, passing the folder to the stack lookup.
    public void showDownload2GoChildrenFolder(SharedVodDownload sharedVodDownload) {
        AppController.getUniversalsStackManager().setCurrentFragmentTag("downloads_fragment");
        DownloadsFragment downloadsFragment = (DownloadsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "downloads_fragment", sharedVodDownload, false);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, downloadsFragment).addToBackStack("downloads_fragment").commit();
    }

    // Keeps a reference to whichever favorites fragment type the stack returned, so invalidate
    // calls and favorite broadcasts reach it.
    private void updateCurrentFavoriteFragment(Fragment fragment) {
        AppLogger.d("MainActivity", "updateCurrentFavoriteFragment: ");
        if (fragment instanceof  FavoritesFragment) {
            favoritesFragmentContainer = (FavoritesFragment) fragment;
            AppLogger.d("MainActivity", "updateCurrentFavoriteFragment: fragment instanceof FavoritesFragment");
        } else if (fragment instanceof FavoritesFragmentNew) {
            favoritesFragment = (FavoritesFragmentNew) fragment;
            AppLogger.d("MainActivity", "updateCurrentFavoriteFragment: fragment instanceof FavoritesFragmentNew");
        }
    }

    // Start Linear Fragment
    public void showLinearFragment(String filterChannelId, int lastLinerVisibleItemPosition) {
        AppController.getUniversalsStackManager().setCurrentFragmentTag("linear_fragment");
        // A new LinearFragment each time. Its arguments carry the channel filter and the row to
        // scroll back to.
        linearFragment = new LinearFragment();
        Bundle arg = new Bundle();
        arg.putString("filterChannelList", filterChannelId);
        arg.putInt("lastLinearVisibleItemPosition", lastLinerVisibleItemPosition);
        linearFragment.setArguments(arg);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, linearFragment);
        transaction.addToBackStack("linear_fragment");
        transaction.commit();
    }

    // Reads the first visible row of the channel grid. The saved value is left unchanged when any
    // link in the chain is missing or the grid uses another layout manager.
    // findFirstVisibleItemPosition returns -1 for an empty list.
    private void setLastLinearVisibleItemPosition() {
        if (linearFragment != null && linearFragment.getAllLinearChannelsGridFragment() != null && linearFragment.getAllLinearChannelsGridFragment().getAllLinearChannelsGridRecyclerView() != null) {
            RecyclerView.LayoutManager manager = linearFragment.getAllLinearChannelsGridFragment().getAllLinearChannelsGridRecyclerView().getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                lastLinearVisibleItemPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            }
        }
    }

    // Shows whatever sits on top of the current universe's stack and records it in the matching
    // field and tag. Grids reached this way are told they did not come from a carousel click.
    // Every case is added under the my_watch_fragment back-stack name. With no item, nothing is
    // shown.
    public void showMyWatchFragment(){
        StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
        setSelectedItemOnOpionsBarMenu(String.valueOf(0));
        if(stackItem != null && stackItem.getFragment() != null) {
            if (stackItem.getFragment() instanceof MyWatchFragment) {
                myWatchFragment = (MyWatchFragment) stackItem.getFragment();
                if (myWatchFragment != null){
                    Bundle bundle  = new Bundle();
                    bundle.putBoolean("fragment_my_watch_back_from_all_items",false);
                    myWatchFragment.setArguments(bundle);
                    AppController.getUniversalsStackManager().setCurrentFragmentTag("my_watch_fragment");
                }
            } else if (stackItem.getFragment() instanceof MyWatchAllFavoriteChannelsGridFragment) {
                myWatchAllFavoriteChannelsGridFragment = (MyWatchAllFavoriteChannelsGridFragment) stackItem.getFragment();
                AppController.getUniversalsStackManager().setCurrentFragmentTag("my_watch_favorite_channels_grid_fragment");
                Bundle bundle  = new Bundle();
                bundle.putBoolean("fragment_my_watch_all_items_from_carousel_click",false);
                myWatchAllFavoriteChannelsGridFragment.setArguments(bundle);
            } else if (stackItem.getFragment() instanceof MyWatchAllFavoriteVodsGridFragment) {
                myWatchAllFavoriteVodsGridFragment = (MyWatchAllFavoriteVodsGridFragment) stackItem.getFragment();
                AppController.getUniversalsStackManager().setCurrentFragmentTag("my_watch_favorite_vods_grid_fragment");
                Bundle bundle  = new Bundle();
                bundle.putBoolean("fragment_my_watch_all_items_from_carousel_click",false);
                myWatchAllFavoriteVodsGridFragment.setArguments(bundle);
            } else if (stackItem.getFragment() instanceof MyWatchDownloadItemDetailsFragment) {
                myWatchDownloadItemDetailsFragment = (MyWatchDownloadItemDetailsFragment) stackItem.getFragment();
                AppController.getUniversalsStackManager().setCurrentFragmentTag("my_watch_download_item_details_fragment");
    
            } else if (stackItem.getFragment() instanceof DownloadsFragment) {
                downloadsFragment = (DownloadsFragment) stackItem.getFragment();
                AppController.getUniversalsStackManager().setCurrentFragmentTag("downloads_fragment");
                Bundle bundle  = new Bundle();
                bundle.putBoolean("fragment_my_watch_all_items_from_carousel_click",false);
                downloadsFragment.setArguments(bundle);
            } else if (stackItem.getFragment() instanceof VodVideoFragment) {
                vodVideoFragment = (VodVideoFragment) stackItem.getFragment();
                AppController.getUniversalsStackManager().setCurrentFragmentTag("video");
            }
    
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
            transaction.replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment());
            transaction.addToBackStack("my_watch_fragment");
            transaction.commit();
        }
    }

    // Opens the menu on first use, then toggles it. Each reopening also restores the BTV channel
    // list from tempChannels and reloads the navigation screen list.
    private void toggleLinearMenu()
    {
        if(linearScreensTopMenu == null)
        {
            linearScreensTopMenu = new Utils.LinearScreensTopMenu(MainActivity.this, R.style.LinearMenuDialogTheme);
            linearScreensTopMenu.show();
        }
        else
        {
            if (linearScreensTopMenu.isShowing()) {
                linearScreensTopMenu.dismiss();
            }
            else {
                linearScreensTopMenu.show();
                // restore the saved channels of the BTV universe
                for(UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList())
                {
                    if(universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId()))
                    {
                        universeContent.setChannels(universeContent.getTempChannels());
                    }
                }
                linearScreensTopMenu.getNavigationMenuAdapter().setList(AppController.getLinearNavigationManager().getLinearNavigationScreens());
            }
        }
    }

	// Title and logo share one spot: a visible title hides the logo, and hiding the title shows
	// the logo. Both static views must have been found by initUiElements.
	public static void setCategoryName(boolean setVisibility , String categoryName) {
		if(setVisibility){
			logoImageView.setVisibility(View.GONE);
			categoryTextView.setVisibility(View.VISIBLE);
			categoryTextView.setText(categoryName);
		}else {
			categoryTextView.setVisibility(View.GONE);
			logoImageView.setVisibility(View.VISIBLE);
		}

	}	
	
	@Override
	public void onSmsReceived(String token) throws Exception {
		if(tokenPopup!=null){
			tokenPopup.setToken(token);
		}
	}

	// commit writes synchronously, so the value is stored before callOnCreateActions reads it
	// right after.
	public void setLanguageByFlavore() {
		SharedPreferences prefs = getSharedPreferences("userPreference", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

        if(AppController.isRTL()) {
            editor.putString("user_language_prefrence", "iw").commit();
        }else{
            editor.putString("user_language_prefrence", "en").commit();
        }



	}

	
	@Override
	public void dismissProgresssBar() {
		Utils.dismissProgressDialog();

	}
	
	// Locks the drawer closed so swipes cannot open it until showSideMenu unlocks it.
	public void hideSideMenu(){
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	public void showSideMenu(){
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void    handleBackFromOfflineMode(boolean pShowOfflineUi){
		/**
		 * Leave offline mode and restore the online content
		 */
		if(pShowOfflineUi
				&& AppController.isOfflineMode()){
			// Runs only when the caller asks and the app is offline. The fallback menu, content
			// and stack manager saved in ApplicationContent replace the offline ones when present,
			// and the universe chosen beforehand is applied again afterwards.
			AppController.setOfflineMode(false);
			if(GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getMenuObjects() != null)
			ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
			if(ApplicationContent.getInstance().getFallbackUniverseContent() != null){
				ApplicationContent.getInstance().setUniverseContentArrayList(ApplicationContent.getInstance().getFallbackUniverseContent());
			}
			// Read before the stack manager is swapped below.
			String lastUniverse = getLastUniverse();
			if(ApplicationContent.getInstance().getFallbackStackManager() != null
					&& !ApplicationContent.getInstance().getFallbackStackManager().getStackManagers().isEmpty()){
                AppController.setUniversalsStackManager(ApplicationContent.getInstance().getFallbackStackManager());
			}
            AppController.getUniversalsStackManager().setUNIVERSE_ID(lastUniverse);
            /**
             * Hide the "Data Not Available" Page
             */
            showDataNotAvailableMessage(false);
            toggleBottomNavigationBarVisibility(true);
            // The bar and the drawer are built again from the restored content.
            setBottomNavigationBarAdapter();
            setUpSideMenuAdapter();
            /**
             * While something is playing:
             *
             *      - hide bottom navigation bar
             *      - set universe to 0
             *
             */
            if(playingManager != null &&
                    !playingManager.isCurrentlyPlaying()) {
                // The new bar already selects the main universe, so its content is shown directly.
                onBottomNavigationBarItemClick(lastUniverse);
                setSelectedItemOnOpionsBarMenu(lastUniverse);
            }
            else if(playingManager != null &&
                    playingManager.isCurrentlyPlaying()) {
                toggleBottomNavigationBarVisibility(false);
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(0));
                setSelectedItemOnOpionsBarMenu(String.valueOf(0));
            }
				Utils.dismissProgressDialog();
		}
	}

    // Marks every bar item with a matching id as selected without running its click, so no
    // universe is loaded.
    public void setSelectedItemOnOpionsBarMenu(String pUniverseId){
        for(int index = 0 ; index < (optionsBarAdapter.getList()).size() ; ++index){
            if(String.valueOf(((BottomNavigationBarObject) optionsBarAdapter.getList().get(index)).getId()).equals(pUniverseId)){
                optionsBarAdapter.setSelectedItem(index, false);
            }
        }
    }
	@Override
	public void upDateUi(String action, Intent intent) {
		switch (action) {
			case "dismiss_progress_bar":
				try{
					if(intent.getBooleanExtra("dismiss_progress_bar", false)){
						Utils.dismissProgressDialog();
						/**
						 * Outside Israel, show an error unless the downloads screen is shown
						 */
						if(!AppController.getIsIsraeliIp()) {
							showErrorIfCurrentFragmentIsNotDownloads();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// After an SMS token login the token popup closes on the UI thread. With more than one
			// account, the flow waits for the account choice, which arrives as
			// continue_login_sequence_with_chosen_account. With one account the disclaimer dialog
			// appears and confirms itself after 20 seconds.
			case "continue_login_with_sms_token":
				try {
					if (intent.getBooleanExtra("continue_login_with_sms_token", false)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (tokenPopup != null) {
									tokenPopup.dismiss();
								}
								Utils.dismissProgressDialog();
							}
						});

						if (UserLoginData.getUser().getAccountsArray() != null
								&& UserLoginData.getUser().getAccountsArray().size() > 1) {
							Utils.dismissProgressDialog();
						} else {
							runOnUiThread(() -> new Utils.CallBackDialog(MainActivity.this,
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerMessageText"),
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerButtonText"),
									false,
									true,
									Utils.CallBackDialog.AutoComplete.WITH_POSITIVE_HANDLER_20SEC,
									pPositive -> {
										// Confirming finishes the login: closes the login dialog,
										// rebuilds drawer and screens, queues catchup work for a
										// current catchup screen, runs any queued post-login
										// action, and outside one flavor merges bookmarks and
										// reloads downloads.
										loginFragment.dismiss();
										toggleSilentLoginNavigationDrawerProgressBar(false);
										setUpSideMenuAdapter();
										invalidateView();
										if (!AppController.getFlavoreName().equals("tricom")) {

											Utils.dismissProgressDialog();
										}
										//Catchup UC
										if (getCurrentFragment() instanceof CatchupTvshowFragment) {
											PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.LOAD_CATCHUP_MEDIA_PLAYER);
											((CatchupTvshowFragment) getCurrentFragment()).onPlayCatchup();
										} else if (getCurrentFragment() instanceof CatchupChannelFragment) {
											PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.UPDATE_CATCHUP_CHANNEL_UI);
										}
										if (PostLoginActionsManager.getInstance().hasActionToExecute()) {
											PostLoginActionsManager.getInstance().executeAction();
										}
										if (!AppController.getFlavoreName().equals("tricom")) {

											BookMarksCoordinator.mergeAllBookmarks();
											ArrayList<SharedVodDownload> downloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();

											if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) {
												reloadDownloadsData(downloads);
											}
										}
									}

							).show());
						}
					} else {
						Utils.dismissProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The same disclaimer flow after the user picked an account. In favorites (600) the
			// favorites screen is shown again from a fresh stack item.
			case "continue_login_sequence_with_chosen_account":
				try {
					if (intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {
						Utils.dismissProgressDialog();
						runOnUiThread(() -> new Utils.CallBackDialog(MainActivity.this,
								ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerMessageText"),
								ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerButtonText"),
								false,
								true,
								Utils.CallBackDialog.AutoComplete.WITH_POSITIVE_HANDLER_20SEC,
								pPositive -> {
									loginFragment.dismiss();
									toggleSilentLoginNavigationDrawerProgressBar(false);
									setUpSideMenuAdapter();
									invalidateView();
									if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(600))) {
										showFavorites(false);
									}
									if (PostLoginActionsManager.getInstance().hasActionToExecute()) {

										PostLoginActionsManager.getInstance().executeAction();
									}

									if (!AppController.getFlavoreName().equals("tricom")) {
										BookMarksCoordinator.mergeAllBookmarks();
										ArrayList<SharedVodDownload> downloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();
										if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) {

											AppController.getUniversalsStackManager().getDownloadsFragment().reloadDownloadsData(downloads);
										}
									}
								}

						).show());
					} else {
						Utils.dismissProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// An anonymous login only refreshes screens and the drawer.
			case "executeAnonymousLogin":
				Utils.dismissProgressDialog();
				try {
					if (intent.getBooleanExtra("executeAnonymousLogin", false)) {
						invalidateView();
						setUpSideMenuAdapter();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// In two flavors, a successful launch login closes the login dialog and rebuilds the
			// drawer. A failed one closes an open token popup instead.
			case "launch_login":
				Utils.dismissProgressDialog();
				try {
					if(intent.getBooleanExtra("launch_login", false)) {
                        if("play".equals("next") ||
                                "play".equals("tricom")){
							if( loginFragment != null){
								loginFragment.dismiss();
								setUpSideMenuAdapter();

							}
                        }
					}
					else if(tokenPopup != null && tokenPopup.isShowing()) {
						tokenPopup.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
                break;
			// The terms are shown on success, and the progress dialog goes away in every case.
			case "get_terms_of_service":
				try {
					if (intent.getBooleanExtra("get_terms_of_service", false)) {


						showTermsDialog();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{

					Utils.dismissProgressDialog();
				}
				break;
			// GO_OFFLINE switches the app to offline mode through the base activity. A normal
			// launch needs no further work.
			case "launch_app":
				if(!AppController.isOfflineMode()){
					Utils.dismissProgressDialog();
				}
				try{
					if(intent.getBooleanExtra("launch_app", false)){
						// the app is launched normally, nothing more to do
					}else if(intent.hasExtra("GO_OFFLINE") && intent.getBooleanExtra("GO_OFFLINE", false)){
						super.enterOfflineMode();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
					break;
				case "logout":

					// On logout the app falls back to anonymous login, rebuilds the drawer and
					// screens, and empties the favorites list. A user in favorites (600) is moved
					// to the main universe.
					Utils.dismissProgressDialog();
					try{
						if(intent.getBooleanExtra("logout", false)){
							AppController.setIsLoggedIn(false);
							AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
							setUpSideMenuAdapter();

							if((AppController.getUniversalsStackManager().getUNIVERSE_ID()).equals(String.valueOf(600))){
								setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
							}
							invalidateView();

							ApplicationContent.getInstance().setFavouritesLists(new ArrayList<>());

							if (!"play".equals("tricom")) {

								ArrayList<SharedVodDownload> downloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();
								if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) {
									reloadDownloadsData(downloads);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;

            // shouldFetchAppData true means fresh content is on its way, so offline UI is not
            // restored here; false or missing restores it. Example: extra absent gives !false, so
            // handleBackFromOfflineMode(true).
            case "startSilentLoginOrAnonymousSignIn":
                try{
                    if(intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
						handleBackFromOfflineMode(!(intent.hasExtra("shouldFetchAppData")?intent.getBooleanExtra("shouldFetchAppData", false):false));
                        toggleSilentLoginNavigationDrawerProgressBar(false);
                        setUpSideMenuAdapter();
                        if (PostLoginActionsManager.getInstance().hasActionToExecute()) {
                            PostLoginActionsManager.getInstance().executeAction();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            // An opened session redraws the screens; a closed session only dismisses the dialog.
            case "startSilentLoginSessionOpenFromSessionManager":
                Utils.dismissProgressDialog();
                try{
                    if(intent.getBooleanExtra("startSilentLoginSessionOpenFromSessionManager", false)) {
                        invalidateView();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case "startSilentLoginSessionClosedFromSessionManager":
                Utils.dismissProgressDialog();
                try{
                    if(intent.getBooleanExtra("startSilentLoginSessionClosedFromSessionManager", false)) {

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
			default:
				break;
		}

	}

	// During a silent login the drawer shows only a spinner. Afterwards a new adapter receives the
	// filtered and sorted entries.
	private void setUpSideMenuAdapter(){
        if (loginManager != null && !loginManager.isInSilentLoginMode()) {
            drawerMenuAdapter = new NavigationDrawerMenuAdapter(MainActivity.this, initDrawerMenuList(), navigation_drawer_recycler_view);
            navigation_drawer_recycler_view.setAdapter(drawerMenuAdapter);
            navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
            navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
        }
        else
        {
            toggleSilentLoginNavigationDrawerProgressBar(true);
        }
	}


    //----------------------------------------------------------------------------------------------
    // RECEIVER
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDataLoaded(String dataReceiver, Intent intent) {
        // Metadata-service broadcasts keyed by request name. The payload is the JSON string under
        // the same key, parsed into Nodes, Editorials, Programs or BaseObjectsList. List results
        // are wrapped in a Node and reach the screen named by the current tag through
        // setLoadedDataToFragment.
        switch (dataReceiver) {
            case "continueFetchAppContentAfterPrimaryUniverseFetched": {
                try {
                    // Root content is saved to the database, and the linear universe is looked up
                    // again now that its channels can exist.
                    if (intent.getBooleanExtra("continueFetchAppContentAfterPrimaryUniverseFetched", false)) {
                        UniversalsDataWerraper universalsDataWerraper = new UniversalsDataWerraper(ApplicationContent.getInstance()
                                .getUniverseContentArrayList());
                        AppController.getDbUniverseContentManager()
                                .insertRootUniverseContent(universalsDataWerraper.createJsonObject());
                        initLinearUniverseContent();
                        if (isLinearUniverseLoaded()) {
                            AppLogger.d("MainActivity", "onDataLoaded: LINEAR CONTENT LOADED");
                            if (myWatchFragment != null && myWatchFragment.isResumed()
                                    && !AppController.getFavoritesManager().getMyWatchInteractor().isLoadFavouriteChannelsComplete()) {
                                AppController.getFavoritesManager().getMyWatchInteractor().isLoadFavouriteChannelsInProcess();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getNodesForMetaDataAndParentNodeId": {
                try {
                    if (intent
                            .getStringExtra("getNodesForMetaDataAndParentNodeId") != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent
                                .getStringExtra("getNodesForMetaDataAndParentNodeId"));
                        Node node = new Node();
                        node.setSubFolders(new ArrayList<>(nodes.getNodes()));
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getCarouselsNodesForMetaDataAndParentNodeId": {
                try {
                    if (intent
                            .getStringExtra("getCarouselsNodesForMetaDataAndParentNodeId") != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent
                                .getStringExtra("getCarouselsNodesForMetaDataAndParentNodeId"));
                        Node node = new Node();
                        node.setSubFolders(new ArrayList<>(nodes.getNodes()));
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter": {
                try {
                    if (intent
                            .getStringExtra("getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter") != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent
                                .getStringExtra("getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter"));
                        Node node = new Node();
                        node.setSubFolders(new ArrayList<>(nodes.getNodes()));
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getPromotionsForMetaDataAndParentNodeId": {
                try {
                    if (intent
                            .getStringExtra("getPromotionsForMetaDataAndParentNodeId") != null) {
                        // A parseType of Nodes means folders; any other value is parsed as
                        // editorials. A missing parseType throws and is printed.
                        if (intent.getStringExtra("parseType")
                                .equals("Nodes")) {
                            Nodes nodes = new Nodes();
                            nodes.parcleJsonObject(intent
                                    .getStringExtra("getPromotionsForMetaDataAndParentNodeId"));
                            Node node = new Node();
                            node.setSubFolders(new ArrayList<>(nodes.getNodes()));
                            setLoadedDataToFragment(node);
                        } else {
                            Editorials editorials = new Editorials();
                            editorials.parcleJsonObject(intent
                                    .getStringExtra("getPromotionsForMetaDataAndParentNodeId"));
                            Node node = new Node();
                            node.setEditorials(editorials.getEditorials());
                            setLoadedDataToFragment(node);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getEditorialsForMetaDataAndParentNodeId": {
                try {
                    if (intent
                            .getStringExtra("getEditorialsForMetaDataAndParentNodeId") != null) {
                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject(intent
                                .getStringExtra("getEditorialsForMetaDataAndParentNodeId"));
                        Node node = new Node();
                        node.setEditorials(editorials.getEditorials());
                        setLoadedDataToFragment(node);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getChannelsForMetadataAndParentId": {
                try {
                    intent.getStringExtra("getChannelsForMetadataAndParentId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getFavorites": {
                AppLogger.d("MainActivity", "onDataLoaded: GET_FAVORITES");
                try {
                    if (intent
                            .getStringExtra("getFavorites") != null) {
                        BaseObjectsList bol = new BaseObjectsList();
                        bol.parcleJsonObject(intent
                                .getStringExtra("getFavorites"));
                        // Routed by the current tag to favorites, My Watch or the all-VODs grid;
                        // data for any other screen is dropped.
                        if (AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("favorites")) {
                            setLoadedDataToFavoriteFragment(bol);
                        }
                        if (AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("my_watch_fragment")) {
                            setLoadedDataToMyWatchFragment(bol);
                        }
                        if (AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("my_watch_favorite_vods_grid_fragment")) {
                            setLoadedDataToMyWatchAllVodFragment(bol);
                        }
                        AppLogger.d("MyWatch", "favourites loaded");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "addFavoriteChannel": {
                // without a linear fragment the views are refreshed as after a deletion
                if (linearFragment != null) {
                    break;
                }
            }
            // Redraws every referenced screen plus both favorites fragments and the linear grid,
            // so the favorite marks match the new state.
            case "deleteFavorite": {
                AppLogger.d("MainActivity", "onDataLoaded: DELETE_FAVORITE");
                invalidateView();
                if (favoritesFragment != null)
                    favoritesFragment.invalidateViews();
                if (favoritesFragmentContainer != null)
                    favoritesFragmentContainer.invalidateViews();
                if (linearFragment != null) {
                    linearFragment.invalidateViews();
                }
            }
            break;
            case "addFavoriteNode": {
                invalidateView();
            }
            break;
            case "addFavoriteEditorial": {
                invalidateView();
            }
            break;
            // Current programs either go to the linear grid or, in My Watch, are matched onto the
            // favorite channels.
            case "getChannelsCurrentProgramsForMetaData": {
                try {
                    if (intent
                            .getStringExtra("getChannelsCurrentProgramsForMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent
                                .getStringExtra("getChannelsCurrentProgramsForMetaData"));
                        if (areCurrentProgramsLoaded(programs)) {
                            AppLogger.d("MainActivity", "onDataLoaded: CURRENT PROGRAMS LOADED");
                        }
                        // On the linear screen, the channel list interactor is rebuilt from the
                        // current user's channels after the programs reach the grid.
                        if (linearFragment != null && AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("linear_fragment")) {
                            linearFragment.setCurrentProgramsToAllChannelsGridFragment(programs);

                            AppController.getPlayingManager().setChannelsListInteractor(new ChannelsListInteractor(linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust())));
                        } else if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0))) {
                            // In My Watch each channel gets the first program whose zap number
                            // equals its TV channel number. Example: a program with zap "12" goes
                            // to the channel whose tvChannel is 12. The interactor is built from
                            // the BTV channels on first use.
                            if (playingManager.getChannelsListInteractor() == null) {
                                AppController.getPlayingManager().setChannelsListInteractor(new ChannelsListInteractor(linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust())));
                            }
                            ArrayList<Channel> channelArrayList = playingManager.getChannelsListInteractor().getChannelArrayList();
                            if (channelArrayList != null) {
                                for (int i = 0; i < channelArrayList.size(); i++) {
                                    for (Program program : programs.getProgramArrayList()) {
                                        if (program.getZapNumber().equals(String.valueOf(channelArrayList.get(i).getChannelEditorial().getTvChannel()))) {
                                            channelArrayList.get(i).setCurrentProgram(program);
                                            break;
                                        }
                                    }
                                }
                                AppController.getFavoritesManager().getMyWatchInteractor().completeFavoriteChannelsLoadFlow(programs);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getChannelProgramsForCatchup": {
                try {
                    if (intent
                            .getStringExtra("getChannelProgramsForCatchup") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent
                                .getStringExtra("getChannelProgramsForCatchup"));
                        String channelId = intent
                                .getStringExtra("CHANNEL_ID");
                        // The programs go to the interactor of the channel screen opened last.
                        catchupChannelFragment.getCatchupInteractor().setProgramsForChannel(programs, channelId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "getEpgChannelProgramsForChannelAndMetaData": {
                try {
                    if (intent
                            .getStringExtra("getEpgChannelProgramsForChannelAndMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent
                                .getStringExtra("getEpgChannelProgramsForChannelAndMetaData"));
                        String channelId = intent
                                .getStringExtra("CHANNEL_ID");
                        // EPG programs for one channel are handed to the linear fragment with the
                        // channel id from the CHANNEL_ID extra.
                        linearFragment.setProgrmasEpgFragment(programs, channelId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            // The first object in the result opens its node or editorial screen. The bar then
            // moves to the link's universe, and the deep link is cleared whatever happens.
            case "deeplink": {
                Utils.dismissProgressDialog();
                try {
                    if (intent
                            .getStringExtra("deeplink") != null) {
                        DeepLink deepLink = AppController.getDeepLinkManager().getDeepLink();
                        BaseObjectsList bol = new BaseObjectsList();
                        bol.parcleJsonObject(intent
                                .getStringExtra("deeplink"));
                        ArrayList<BaseObject> baseObjectArrayList = bol.getBaseObjects();
                        if (baseObjectArrayList != null && !baseObjectArrayList.isEmpty()) {
                            Utils.showProgressDialog(getContext());
                            if (deepLink.getDeepLinkType() != null) {
                                switch (deepLink.getDeepLinkType()) {
                                    case NODE:
                                        startFragmentByContextId((Node) baseObjectArrayList.get(0), false);
                                        break;
                                    case EDITORIAL:
                                        startMovieFragmentWithEditorial((Editorial) baseObjectArrayList.get(0));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        moveOptionsBarToSelectedPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AppController.getDeepLinkManager().setDeepLink(null);
                    Utils.dismissProgressDialog();
                }
            }
            break;

            // Fresh app content ends offline mode, closes the login dialog and redraws the
            // universe screen; the dialog is dismissed in every case.
            case "fetch_app_content": {
                try {
                    if (intent.getBooleanExtra("fetch_app_content", false)) {
                        handleBackFromOfflineMode(true);
                        if (loginFragment != null) loginFragment.dismiss();
                        if (universeGenericFragment != null) {
                            universeGenericFragment.invalidateViews();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Utils.dismissProgressDialog();
                }
            }
            break;

            // Search results open the first editorial or node and close the search dialog. An
            // empty list throws and is printed, and the search stays open.
            case "get_editorials_for_search_result": {
                try {
                    if (intent
                            .getStringExtra("get_editorials_for_search_result") != null) {
                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject(intent
                                .getStringExtra("get_editorials_for_search_result"));
                        Editorial editorial = editorials.getEditorials().get(0);
                        startMovieFragmentWithEditorial(editorial);
                        AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "get_nodes_for_search_result": {
                try {
                    if (intent
                            .getStringExtra("get_nodes_for_search_result") != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent
                                .getStringExtra("get_nodes_for_search_result"));
                        Node node = nodes.getNodes().get(0);
                        startFragmentByContextId(node, false);
                        AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void showFirstStepLogin() {
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
    }

    //----------------------------------------------------------------------------------------------
    // SETTINGS
    //----------------------------------------------------------------------------------------------

    private void showDownloadsManagerSettingsFragment() {
        // Reuses the dialog until onStop drops the reference.
        if (downloadsManagerSettingsFragment == null) {
            downloadsManagerSettingsFragment = new DownloadsManagerSettingsFragment();
        }
        downloadsManagerSettingsFragment.show(getSupportFragmentManager(), "downloads_manager_settings");
    }

    public void closeDownloadsManagerSettingsFragment() {
        if (downloadsManagerSettingsFragment != null) {
            downloadsManagerSettingsFragment.dismiss();
        }
    }

    //----------------------------------------------------------------------------------------------
    // LOGIN
    //----------------------------------------------------------------------------------------------

    @Override
    public void showSmsTokenPopup() {
        // The SMS receiver is registered first so the code can arrive. A popup already showing
        // only swaps its spinner for a resend button.
        initSmsReceiver();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tokenPopup != null && tokenPopup.isShowing()) {
                    tokenPopup.hideProgressBarAndShowResendBtn();
                } else {
                    tokenPopup = new LoginTokenPopup(MainActivity.this, R.style.DialogStyle);
                    tokenPopup.show();
                }
            }
        });
    }

    @Override
    public void showAccountsPopup(ArrayList<String> accountList) {
        new Utils.AccountsPickerDialog(this, accountList).show();
    }

    @Override
    public void showRegistrationWebView() {
        openFromWebView(String.valueOf(GeneralDeclaration.getInstance().getData()
                .getGdParametersArr().get("registerUrl")));
    }

    //----------------------------------------------------------------------------------------------
    // LOGIN LISTENER
    //----------------------------------------------------------------------------------------------
    @Override
    public void onLoginFragmentDismissed() {
        // Closing login while in My Watch (0) or with no universe moves to the main universe; the
        // current universe is then loaded by clicking its bar item.
        if(AppController.getUniversalsStackManager().getUNIVERSE_ID().isEmpty() ||
                AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0))){
            AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getRequestedUniverseID(ContentHelperUtils.getMainUniverseId()));
        }
        loadUniverseWithUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());
    }

    //----------------------------------------------------------------------------------------------
    // NAVIGATION DRAWER
    //----------------------------------------------------------------------------------------------
    public void toggleSilentLoginNavigationDrawerProgressBar(boolean showProgressBar) {
        if (showProgressBar) {
            navigationDrawerProgressBar.setVisibility(View.VISIBLE);
            navigation_drawer_recycler_view.setVisibility(View.GONE);
        } else {
            navigationDrawerProgressBar.setVisibility(View.GONE);
            navigation_drawer_recycler_view.setVisibility(View.VISIBLE);
        }
    }

    // true hides the filter icon and false shows it.
    public void toggleLinearMenuButton(boolean showLinearFilterMenuButton) {
        if(showLinearFilterMenuButton){
            linearMenuFilterTopBarIconView.setVisibility(View.GONE);
        } else {
            linearMenuFilterTopBarIconView.setVisibility(View.VISIBLE);
        }
    }

    //hide/show the epg linear menu top bar icon
    public void toggleEpgLinearMenu(boolean flag) {
        // true hides the EPG icon.
        if (flag) linearMenuEpgTopBarIconView.setVisibility(View.GONE);
        else {
            linearMenuEpgTopBarIconView.setVisibility(View.VISIBLE);
        }
    }

    // Returns the layout-param height, which is in pixels only when set explicitly; MATCH_PARENT
    // and WRAP_CONTENT come back as -1 and -2. Returns 0 before initUiElements.
    public int getBottomNavigationRecyclerHeight() {
        if (bottomNavigationRecycler != null) {
            return bottomNavigationRecycler.getLayoutParams().height;
        }

        return 0;
    }

    // Same rule as the bar height: -1 or -2 for non-fixed sizes, 0 before the toolbar is found.
    public int getTopNavigationHeight() {
        if (toolbar != null) {
            return toolbar.getLayoutParams().height;
        }

        return 0;
    }

    // The same value as getInstance, typed as Context, so it is null until a resume has set the
    // instance.
    public static Context getContext() {
        return getInstance() != null ? getInstance() : null;
    }

    public static String getClassName() {
        return MainActivity.class.getName();
    }

    // Posts to the UI thread so it can be called from any thread.
    @Override
    public void showProgressBar() {
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Utils.showProgressDialog(MainActivity.this);
            }
        });
    }

    @Override
    public void onThrowToRegistrationError() {
        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppController.getDownload2GoManager().registerProgressUpdates(
                        AppController.getDownload2GoManager().getCurrentEditorial().
                                getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(),
                        AppController.getDownload2GoManager().getCurrentDownloadView(),
                        AppController.getDownload2GoManager().getCurrentScreenType());
                Utils.showProgressDialog(this);

                AppController.getDownload2GoManager().initDownload(
                        AppController.getDownload2GoManager().getCurrentEditorial(),
                        AppController.getDownload2GoManager().getCurrentDownloadView(),
                        AppController.getDownload2GoManager().getCurrentScreenType());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidateView();
                    }
                }, 1500);
            }
        } else if (requestCode == 1) {
            if (loginFragment != null) {
                loginFragment.callLoginButtonClickAfterSmsPermissionGranted();
            }
        }
    }

    // From Android 12 on no storage permission is asked. Below that, the first missing check asks
    // once (the STR flag records it). Later ones ask again only when the system wants a rationale,
    // else a dialog opens the app's settings page. The returned value is the state before any
    // request; results come through onRequestPermissionsResult.
    public boolean checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true;
        }

        boolean isGranted = checkPermission(PERMISSIONS_REQUIRED);
        if (!isGranted) {
            SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_d2go",
                    Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("STR", true)) {
                SharedPreferences.Editor editor =
                        getSharedPreferences("shared_pref_d2go", Context.MODE_PRIVATE).edit();
                editor.putBoolean("STR", false);
                editor.apply();
                ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED,
                        100);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED,
                            100);
                } else {
                    String message =
                            ContentHelperUtils.getTranslationByKey("D2GO_storagePermission_denied_" +
                                    "popup_description");
                    new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(
                                    "\u05dc\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    })
                            .create()
                            .show();
                }
            }
        }
        return isGranted;
    }

    // Android 13 and up only. When the permission is granted or a rationale is wanted, the
    // progress dialog is just dismissed. Otherwise the system dialog is requested with code 9990.
    private void checkForPushNotificationsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                dismissProgresssBar();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    dismissProgresssBar();
                } else {

                    //just show the system permission request dialog
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            9990);
                }
            }
        }
    }

    // Every permission must be granted; an empty array returns true.
    private boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!AppController.isOfflineMode() && intent != null) {
            Bundle bundle = intent.getBundleExtra("DEEP_LINK_BUNDLE");
            if (bundle != null) {
                String deepLink = bundle.getString("DEEP_LINK", "");
                if (!deepLink.isEmpty()) {
                    AppController.getDeepLinkManager().parseDeepLink(deepLink);
                    handleDeepLinkOrExternalURL();
                }
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfiguration) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            playingManager.resumeContentWithParams();
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfiguration);

        if (!playingManager.isCurrentlyPlaying() && isInPictureInPictureMode) {
            finish();
            System.exit(0);
            return;
        }

        if (!playingManager.isCurrentlyPlaying() && !isInPictureInPictureMode) {
            onBackPressed();
            return;
        }

        playingManager.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfiguration);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        playingManager.adjustFullScreen(newConfiguration);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app while a video plays goes on with it in picture in picture.
        if (playingManager.isCurrentlyPlaying()) {
            playingManager.enterPipMode();
        }
    }

    // Builds the logger query from account, event, device id, app version, param3 and phone.
    // Example: event 2206 with param3 "2" reports opening the favorite-VOD grid.
    private void enteringToTheCategoryFromTheMyWatchLog(String eventID, String param3) {
        String param1 = AppController.getDeviceIdFromSystem();
        String param2 = GeneralUtils.getInstance().getAppVersion(this);
        ErrorManager.getInstance().sendGeneralLog(
                "api/android/1.0/loger/"
                        + "?accountNumber=" + LaunchNetworkManager.getCurrentAccount()
                        + "&eventID=" + eventID
                        + "&param1=" + param1
                        + "&param2=" + param2
                        + "&param3=" + param3
                        + "&phone=" + LaunchNetworkManager.getPhone());
    }

    @Override
    public void onMyWatchAllItemsFavoriteChannelsClicked(List<Channel> favoriteChannels) {
        enteringToTheCategoryFromTheMyWatchLog("2206", "1");
        setCategoryName(true,
                ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteChannels"));
        if (backButton != null && backButton.getVisibility() == View.GONE)
            backButton.setVisibility(View.VISIBLE);
        openMyWatchAllFavoriteChannelsGridFragment(favoriteChannels);
    }

    @Override
    public void onMyWatchAllItemsFavoriteVODClicked(List<BaseObject> favoriteVods) {
        enteringToTheCategoryFromTheMyWatchLog("2206", "2");
        setCategoryName(true,
                ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteVOD"));
        if (backButton != null && backButton.getVisibility() == View.GONE)
            backButton.setVisibility(View.VISIBLE);
        openMyWatchAllFavoriteVodsGridFragment(favoriteVods);
    }

    @Override
    public void onMyWatchAllItemsDownloadsClicked(List<SharedVodDownload> downloads) {
        enteringToTheCategoryFromTheMyWatchLog("2206", "3");
        if (backButton != null && backButton.getVisibility() == View.GONE)
            backButton.setVisibility(View.VISIBLE);
        showDownload2GoFragment();
    }

    // The grid receives the channels directly rather than through a broadcast, and the
    // carousel-click flag tells it where it was opened from.
    private void openMyWatchAllFavoriteChannelsGridFragment(List<Channel> favoriteChannels) {
        setCurrentVisibleFragmentTag("my_watch_favorite_channels_grid_fragment");
        String UNIVERSE_ID = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        myWatchAllFavoriteChannelsGridFragment =
                (MyWatchAllFavoriteChannelsGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(UNIVERSE_ID, "my_watch_favorite_channels_grid_fragment");

        Bundle args = new Bundle();
        args.putBoolean("fragment_my_watch_all_items_from_carousel_click", true);
        myWatchAllFavoriteChannelsGridFragment.setArguments(args);
        myWatchAllFavoriteChannelsGridFragment.setFavoriteChannels(favoriteChannels);

        setCurrentVisibleFragmentTag("my_watch_favorite_channels_grid_fragment");
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, myWatchAllFavoriteChannelsGridFragment)
                .addToBackStack("my_watch_favorite_channels_grid_fragment").commit();
    }

    // Same as the channels grid, with the favorite VOD objects passed in directly.
    private void openMyWatchAllFavoriteVodsGridFragment(List<BaseObject> myWatchFavoriteVODs) {
        setCurrentVisibleFragmentTag("my_watch_favorite_vods_grid_fragment");
        String UNIVERSE_ID = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        myWatchAllFavoriteVodsGridFragment =
                (MyWatchAllFavoriteVodsGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(UNIVERSE_ID, "my_watch_favorite_vods_grid_fragment");

        Bundle args = new Bundle();
        args.putBoolean("fragment_my_watch_all_items_from_carousel_click", true);
        myWatchAllFavoriteVodsGridFragment.setArguments(args);
        myWatchAllFavoriteVodsGridFragment.setFavoriteVods(myWatchFavoriteVODs);

        setCurrentVisibleFragmentTag("my_watch_favorite_vods_grid_fragment");
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, myWatchAllFavoriteVodsGridFragment)
                .addToBackStack("my_watch_favorite_vods_grid_fragment").commit();
    }


    @Override
    public void onOnMyWatchDownloadCarouselItemClicked(SharedVodDownload sharedVodDownload) {
        if (sharedVodDownload != null) {
            AppLogger.d("MainActivity", "onOnMyWatchDownloadCarouselItemClicked: " + sharedVodDownload.getTitle());

            if (sharedVodDownload.getEditorial() != null) {
                openMyWatchDownloadItemDetailsFragment(sharedVodDownload);
            } else if (sharedVodDownload.getChildren() != null && !sharedVodDownload.getChildren().isEmpty()) {
                showDownload2GoChildrenFolder(sharedVodDownload);
            }
        } else {
            AppLogger.d("MainActivity", "onOnMyWatchDownloadCarouselItemClicked: item is null");
        }
    }

    // The details screen comes from the current universe's stack and gets the download set on it
    // before it is shown.
    public void openMyWatchDownloadItemDetailsFragment(SharedVodDownload sharedVodDownload) {
        setCurrentVisibleFragmentTag("my_watch_download_item_details_fragment");
        String UNIVERSE_ID = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        myWatchDownloadItemDetailsFragment =
                (MyWatchDownloadItemDetailsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(UNIVERSE_ID, "my_watch_download_item_details_fragment");
        myWatchDownloadItemDetailsFragment.setSharedVodDownload(sharedVodDownload);

        setCurrentVisibleFragmentTag("my_watch_download_item_details_fragment");
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, myWatchDownloadItemDetailsFragment)
                .addToBackStack("my_watch_download_item_details_fragment").commit();
    }

    // Logs every fragment lifecycle step. Only onFragmentViewCreated changes UI, setting the back
    // button and title for the screen just built.
    private void setFragmentLifecycleCallbacksListener() {
        fragmentLifecycleCallbacksListener = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                super.onFragmentAttached(fm, f, context);
                AppLogger.d("MainActivity", "onFragmentAttached: ");
            }

            @Override
            public void onFragmentPreCreated(FragmentManager fm, Fragment f,
                                             @Nullable Bundle savedInstanceState) {
                super.onFragmentPreCreated(fm, f, savedInstanceState);
                AppLogger.d("MainActivity", "onFragmentPreCreated: ");
            }

            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f,
                                          @Nullable Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                AppLogger.d("MainActivity", "onFragmentCreated: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                                              @Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                AppLogger.d("MainActivity", "onFragmentViewCreated: " + f.getClass().getSimpleName());
                configureToolbarBackButtonVisibilityForFragments(f);
                configureToolbarTextForFragments(f);
            }

            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                super.onFragmentStarted(fm, f);
                AppLogger.d("MainActivity", "onFragmentStarted: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
                AppLogger.d("MainActivity", "onFragmentResumed: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                super.onFragmentPaused(fm, f);
                AppLogger.d("MainActivity", "onFragmentPaused: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentStopped(FragmentManager fm, Fragment f) {
                super.onFragmentStopped(fm, f);
                AppLogger.d("MainActivity", "onFragmentStopped: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
                AppLogger.d("MainActivity", "onFragmentViewDestroyed: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentDestroyed(fm, f);
                AppLogger.d("MainActivity", "onFragmentDestroyed: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                super.onFragmentDetached(fm, f);
                AppLogger.d("MainActivity", "onFragmentDetached: ");
            }
        };

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacksListener, true);
    }

    // True only when the BTV universe has a non-empty channel list for the current customer.
    public boolean isLinearUniverseLoaded()
    {
        return linearUniverseContent != null
               && linearUniverseContent.getChannels() != null
               && linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null
               && !linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).isEmpty();
    }

    // True only for a non-null, non-empty program list.
    public boolean areCurrentProgramsLoaded(@Nullable Programs currentPrograms)
    {
        return currentPrograms != null
               && currentPrograms.getProgramArrayList() != null
               && !currentPrograms.getProgramArrayList().isEmpty();
    }

    // Other fragments leave the title as it was.
    private void configureToolbarTextForFragments(Fragment currentFragment) {
        if (currentFragment instanceof MyWatchFragment || currentFragment instanceof DownloadsFragment) { //Hide Title Text
            setCategoryName(false, "");
        } else if (currentFragment instanceof MyWatchAllFavoriteChannelsGridFragment) { //Show title text - set to Favorite Channels
            setCategoryName(true, ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteChannels"));
        } else if (currentFragment instanceof MyWatchAllFavoriteVodsGridFragment) { //Show title text - set to Favorite VODs
            setCategoryName(true, ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteVOD"));
        }
    }

    // The My Watch grids and the downloads screen show the back button, as does the movie screen
    // in one flavor. Any other fragment hides it.
    private void configureToolbarBackButtonVisibilityForFragments(Fragment currentFragment) {
        if(currentFragment instanceof MyWatchAllFavoriteVodsGridFragment || currentFragment instanceof MyWatchAllFavoriteChannelsGridFragment || currentFragment instanceof DownloadsFragment) {
            if(backButton != null && backButton.getVisibility() == View.GONE)
                backButton.setVisibility(View.VISIBLE);
        }
        else if(currentFragment instanceof MovieFragment && "play".equals("tricom")) {
            if(backButton != null && backButton.getVisibility() == View.GONE)
                backButton.setVisibility(View.VISIBLE);
        }
        /*
         * When tapping a channel from the "My Watch" page and then returning to that page,
         * the back button is visible instead of the app logo.
         * This check makes sure back button is off for the rest case.
         */
        else if(backButton != null && backButton.getVisibility() == View.VISIBLE)
            backButton.setVisibility(View.GONE);
    }

    private void initSmsReceiver() {
        // The retriever hands the login SMS to this receiver, which fills the token popup (onSmsReceived).
        if (smsReceiver == null) {
            // Registered once and then reused. The retriever's send permission with
            // RECEIVER_EXPORTED lets only senders holding that permission deliver to it.
            smsReceiver = new IncomingSmsReceiver();
            smsReceiver.setListener(this);
            registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                    SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        }
        // Each call creates a new SmsRetriverManager with this activity and the application
        // context.
        new SmsRetriverManager(this, getApplicationContext());
    }

    private void reloadDownloadsData(ArrayList<SharedVodDownload> downloadsList) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (hasAllPermissions()) {
            AppController.getDownload2GoManager().pauseAllDownloads();
            launchAndLoginService.stopSelf();
            metaDataService.stopSelf();
        }

    }

    @Override
    public void onOnMyWatchLinearCarouselItemClicked(Channel channel) { /* Nothing to do */}
    @Override
    public void onOnMyWatchVodCarouselItemClicked(BaseObject item) { /* Nothing to do */}

    @Override
    public void startMainActivityWithRoot() {
    }

    // Undoes the lifecycle-callback registration made in onCreate and drops the reference.
    private void releaseMainActivity() {
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacksListener);
        fragmentLifecycleCallbacksListener = null; //clear from memory
    }
}
