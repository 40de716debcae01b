package il.net.sysazo.sharedvod.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.navigation.NavigationView;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackItem;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.PlayerFragment;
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
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.MyWatchAdapterList;
import il.net.sysazo.sharedvod.ui.costum_views.TopBarIconView;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupAllChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupChannelFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupTvshowFragment;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.net.beldelix.GeneralUtils;

import java.lang.ref.WeakReference;

/**
 * Single host screen for all universes. Fragments are swapped into next_tv_activity_frame_layout,
 * and the adapters, fragments, receivers and managers listed here call back into this activity
 * through these interfaces.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        MovieFragment.MovieFragmentListener, MoviesGridFragment.MoviesGridFragmentListener,
        SeriesGridFragment.SeriesGridFragmentListener, SeriesFragment.SeriesItemListener,
        LogoutPopup.LogoutListener, OptionsBarAdapter.OptionsBarAdapterListener,
        PromotionsAdapterSeries.PromotionsAdapterListener,
        PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
        HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener,
        FavoritesAdapterGrid.FavoritesAdapterListener,
        HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener,
        NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener,
        GenericAdapterList.GenericAdapterListener, GenericAdapterGrid.GenericGridAdapterListener,
        IncomingSmsReceiver.IncomingSmsReceiverListener, LegalConditionsFragment.LegalConditionsFragmentListener,
        HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener, AssetsFragment.AssetsGridFragmentListener,
        LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener, LoginManager.LoginManagerCallbacks,
        ErrorManager.ErrorManagerListener,FavoritesManager.FavoritesManagerListener,TopBarIconView.TopBarIconViewOnClickListener,
        MyWatchAdapterList.OnMyWatchAllItemsClickListener,MyWatchAdapterList.OnMyWatchCarouselItemClickListener, CatchupAllChannelsFragment.CatchupListener
{

    private static Toolbar toolbar;
    public LinearFragment linearFragment;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private FrameLayout activityContentContainer;
    private ImageView backButton;
    private ImageView searchButton;
    private CatchupChannelFragment catchupChannelFragment;
    private Utils.LinearScreensTopMenu linearScreensTopMenu;
    private FragmentTransaction transaction;
    // Scroll position handed to showLinearFragment so the linear universe reopens where it was
    // left. It starts at 0, the top of the list.
    private int lastLinearVisibleItemPosition = 0;
    // Reset whenever the user switches universe, so a pending close warning does not carry over to
    // the new universe.
    private boolean closingWarningShowed = false;
    private LoginManager loginManager;
    private UniverseGenericFragment universeGenericFragment;
    private PlayingManager playingManager;
    private LoginReceiver myReceiver;
    private MetaDataReceiver metaDataReceiver;
    private LaunchAndLoginService launchAndLoginService = null;
    private MetaDataService metaDataService = null;
    private PlayingService playingService = null;
    private boolean mBoundLaunchAndLogin = false;
    private boolean mBoundMetaData = false;
    private boolean mBoundPlaying = false;

    // Switches the visible universe. Universe "600" shows favorites, "0" shows My Watch, the btv
    // id from the general declaration shows the linear screen, and any other id restores that
    // universe's last stacked fragment.
    @Override
    public void onBottomNavigationBarItemClick(String universeId) {
        // The My Watch interactor is released only when leaving for a universe other than "0", so
        // reselecting My Watch keeps it.
        if (AppController.getFavoritesManager().getMyWatchInteractor() != null && !String.valueOf(0).equals(universeId)) {
            AppController.getFavoritesManager().getMyWatchInteractor().releaseMyWatchInteractor();
        }
        AppLogger.d("MainActivity", "setUNIVERSE_ID: " + universeId);
        hideBackButton();
        handlePrimaryUniverse(universeId);
        // The branches below compare against getUNIVERSE_ID(), so the new id must be stored first.
        // Otherwise they would route to the previously selected universe.
        AppController.getUniversalsStackManager().setUNIVERSE_ID(universeId);
        setLastLinearVisibleItemPosition();
        toggleLinearMenuButton(true);
        if (!AppController.getFlavoreName().equals("tricom")) {
            toggleEpgLinearMenu(true);
        }
        // A universe change starts a fresh back-press sequence.
        closingWarningShowed = false;
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(600))) {
            if (linearFragment != null) {
                linearFragment.setCurrentFragmentTag("");
            }
            showFavorites(true);
            // While a silent login is running, the fetch is deferred to PostLoginActionsManager
            // and runs on login success. A progress dialog covers the wait.
            if (loginManager != null && loginManager.isInSilentLoginMode()) {
                Utils.showProgressDialog(this);
                PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.FETCH_FAVORITES, true, this);
            } else if (!AppController.getIsLoggedIn()) {
                showFirstStepLogin();
            }
        } else if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0))) {
            // Online, My Watch is always shown. Offline, it is shown only to a logged-in user.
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
                // With an empty stack for universe "0", the download screen is pushed on top of My
                // Watch.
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
            StackItem lastStackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(universeId, false);
            // Kept in a field so later callbacks can reach the generic universe screen that is now
            // shown.
            if (lastStackItem.getFragment() instanceof UniverseGenericFragment) {
                universeGenericFragment = (UniverseGenericFragment) lastStackItem.getFragment();
            }
            if (lastStackItem.getFragment() instanceof CatchupTvshowFragment) {
                CatchupTvshowFragment catchupTvshowFragment = (CatchupTvshowFragment) lastStackItem.getFragment();
                // The catchup show and its player, the first child fragment, are told they are
                // being entered from another universe and not from the background.
                catchupTvshowFragment.setComeFromBackground(false);
                FragmentManager childFragmentManager = catchupTvshowFragment.getChildFragmentManager();
                if (childFragmentManager.getFragments() != null && !childFragmentManager.getFragments().isEmpty()) {
                    Fragment childFragment = childFragmentManager.getFragments().get(0);
                    if (childFragment instanceof PlayerFragment) {
                        ((PlayerFragment) childFragment).setComeFromBackground(false);
                    }
                }
                // Only a program that has not ended yet is marked as a first entry into the
                // current program.
                if (!catchupTvshowFragment.getProgram().isCurrentProgramDidEnd()) {
                    catchupTvshowFragment.getPlayerFragment().setFirstTimeEnterToCurrentProgram(true);
                } else {
                    catchupTvshowFragment.getPlayerFragment().setFirstTimeEnterToCurrentProgram(false);
                }
                setCategoryName(true, catchupChannelFragment.getChannel().getChannelEditorial().getTitle());
                // The shared linear player is stopped before a catchup show is shown. The current
                // session id is read and closed before finishPlaying() runs.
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
            this.transaction = getSupportFragmentManager().beginTransaction();
            // Fade only on entering. The pop animations are 0, so going back is not animated.
            this.transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
            this.transaction.replace(R.id.next_tv_activity_frame_layout, lastStackItem.getFragment());
            this.transaction.addToBackStack(lastStackItem.getFragmentTag());
            // With commitAllowingStateLoss the switch does not throw if the activity state was
            // already saved, though it can then be lost on restore.
            this.transaction.commitAllowingStateLoss();
            if (linearFragment != null) {
                linearFragment.setCurrentFragmentTag("");
            }
            if (lastStackItem.getAbsoluteTag().equals("movie")) {
                showBackButton();
            }
        }
        // Offline, every universe except My Watch ("0") shows the data-not-available message and
        // stops here. Otherwise the message is cleared.
        if (AppController.isOfflineMode() && !AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0))) {
            showDataNotAvailableMessage(true);
            return;
        }
        showDataNotAvailableMessage(false);
    }

    // Reports entry into the catchup universe with event 2201, the device id, the app version, the
    // account and the phone.
    private void enteringToTheCatchupUniverseOnBottomNavigationBarLog() {
        String deviceId = AppController.getDeviceIdFromSystem();
        String appVersion = GeneralUtils.getInstance().getAppVersion(this);
        ErrorManager.getInstance().sendGeneralLog("api/android/1.0/loger/?accountNumber=" + LaunchNetworkManager.getCurrentAccount()
                + "&eventID=2201&param1=" + deviceId + "&param2=" + appVersion + "&phone=" + LaunchNetworkManager.getPhone());
    }

    // Same report as the catchup one, with event 2205 for entering My Watch.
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
        // The condition compares two equal literals, so the body always runs.
        if ("play".equals("play")) {
            if (universeId.equals(String.valueOf(0))) {
                AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getApplicationContext()), "2");
                return;
            }
            AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getApplicationContext()), universeId);
        }
    }

    // Clears the linear top menu selection and restores the btv universe's channels from its temp
    // channels. Only the first universe whose id matches is changed.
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

    // Each service reference is read from ServicesManager before its service is started.
    // stopServices checks each one for null before calling stopSelf.
    private void initServices() {
        launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        startService(new Intent(this, LaunchAndLoginService.class));
        metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this, MetaDataService.class));
    }

    private void initReceivers() {
        myReceiver = new LoginReceiver();
        myReceiver.setListener(this);
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }

    // Must run after the content view is set, because every view here is looked up with
    // findViewById.
    private void setUpUiElements() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared after setSupportActionBar, so the action bar does not show a
        // default title.
        toolbar.setTitle("");
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // In RTL the hamburger indicator is turned off, while the toggle stays attached to the
        // drawer.
        if (AppController.isRTL()) {
            toggle.setDrawerIndicatorEnabled(false);
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        AppController.getFavoritesManager().setFavoritesManagerListener(this);
        activityContentContainer = findViewById(R.id.next_tv_activity_frame_layout);
        setUpLinearMenuIconTextUi();
        backButton = findViewById(R.id.next_tv_activity_back_image_view);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates back first, then hides the button that triggered it.
                onBackPressed();
                backButton.setVisibility(View.GONE);
            }

        });
        // The search button is looked up and wired only when search is enabled. Otherwise
        // searchButton stays null.
        if (AppController.shouldShowSearch) {
            searchButton = findViewById(R.id.next_tv_activity_search_image_view);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While parental control is ACTIVE, the search dialog is replaced by a locked
                    // message.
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

    // Three local receivers are registered, each for a broadcast action and an execute action.
    // playingManager must already be set, because its receiver is read here.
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
        // BIND_AUTO_CREATE creates each service if it is not already running.
        bindService(new Intent(getApplicationContext(), LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getApplicationContext(), PlayingService.class), playingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // LocalBroadcastManager matches receivers by instance, so getPlayingReceiver() must return the
    // same object that was registered.
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playingManager.getPlayingReceiver());
    }

    private void stopServices() {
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

    // unbindService throws IllegalArgumentException for a connection that is not bound. The flags
    // guard each call and are cleared, so calling this again does nothing.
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

}
