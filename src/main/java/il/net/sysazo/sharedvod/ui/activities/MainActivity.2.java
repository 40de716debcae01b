package il.net.sysazo.sharedvod.ui.activities;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.navigation.NavigationView;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackItem;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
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
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        MovieFragment.MovieFragmentListener,
        MoviesGridFragment.MoviesGridFragmentListener,
        SeriesGridFragment.SeriesGridFragmentListener,
        SeriesFragment.SeriesItemListener,
        LogoutPopup.LogoutListener, OptionsBarAdapter.OptionsBarAdapterListener,
        PromotionsAdapterSeries.PromotionsAdapterListener,
        PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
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


    private boolean closingWarningShowed = false;
    private DrawerLayout drawer;
    private Editorial editorialToPlay;
    private PlayingManager playingManager;
    private int lastCatchupVisibleItemPosition = 0;
    private int lastCatchupSelectedTabPosition = 0;

    private OnActivityBackPressed onActivityBackPressedListener;
    public LinearFragment linearFragment;
    private LoginFragment loginFragment;
    private boolean backFromBackground = false;
    private DownloadsManagerSettingsFragment downloadsManagerSettingsFragment;

    // The settings flag is cleared only when getNetworkType() is not -1. Otherwise it stays set
    // and the check repeats on the next call. The orientation fix always runs.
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

    // The layout found in the view tree tells phone from tablet. The orientation is forced only
    // while nothing is playing, so a playing video keeps its rotation.
    private void fixScreenOrientationByDeviceType() {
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

    // A pending universe ID takes precedence over a pending start object. Each is cleared after
    // use, so it is acted on only once.
    private void handleLastActivityNavigationBarClickIfNeeded() {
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
            // Offline mode: a video screen left on top of the universe stack is popped first. Then
            // the universe is reloaded unless the flavor is tricom.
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
            StackItem stackItemVOD = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
            if (stackItemVOD != null && stackItemVOD.getFragment() instanceof VodVideoFragment && editorialToPlay != null) {
                playingManager.resumeContentWithParams();
            }
        }
    }

    @Override
    protected void onPause() {
        // In picture-in-picture the activity pauses but stays visible. Services and receivers are
        // therefore kept, and the return is remembered instead.
        if (!isInPictureInPictureMode()) {
            onPauseActions();
        } else {
            backFromBackground = true;
        }
        super.onPause();
        AppController.activityPaused();
    }

    private void onPauseActions() {
        // Services and receivers are torn down only when all permissions are held.
        if (hasAllPermissions()) {
            unbindServices();
            stopServices();
            unregisterReceivers();
        }

        // Phones are put back to portrait on pause unless the video screen is current.
        if (!Utils.isTablet(getContext()) && !(getCurrentFragment() instanceof VodVideoFragment)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The downloads settings dialog is dismissed only while it is resumed and visible. The
        // reference is dropped in either case, so a new one is needed after stop.
        if (downloadsManagerSettingsFragment != null) {
            if (downloadsManagerSettingsFragment.isResumed() && downloadsManagerSettingsFragment.isVisible()) {
                downloadsManagerSettingsFragment.dismiss();
            }
            downloadsManagerSettingsFragment = null;
        }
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

        // RTL layouts open the drawer from the right through their own menu icon; LTR layouts use
        // the home button and the left edge.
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

        // Returning false lets the selection continue through the normal menu handling.
        return false;
    }

    @Override
    public void onBackPressed() {

        // In airplane mode an error is shown unless the downloads screen is current, but back
        // handling still continues below.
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
            // Full-screen exit applies only while something is playing. On phones the player
            // container drops back to wrap_content height in portrait before the fragment leaves
            // full screen.
            if (getCurrentFragment() instanceof CatchupTvshowFragment && ((CatchupTvshowFragment) getCurrentFragment()).isFullScreen() && AppController.getPlayingManager().isCurrentlyPlaying()) {
                if (!Utils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup.LayoutParams params = ((CatchupTvshowFragment) getCurrentFragment()).getPlayerFragmentContainerView().getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((CatchupTvshowFragment) getCurrentFragment()).getPlayerFragmentContainerView().setLayoutParams(params);
                }
                    exitFromFullScreenMode((CatchupTvshowFragment) getCurrentFragment());
                    ((CatchupTvshowFragment) getCurrentFragment()).updateCurrentProgramProgressbar();
                    // In full screen on the catchup show, a back press only leaves full screen. It
                    // goes on to pop the stack only if the error-manager flag was set.
                    if (!shouldRemoveFragmentDueToErrorManager(ErrorManager.getInstance().isComeFromErrorManger())) {
                        return;
                    }
            }
            // Asks the universe stack to pop. A non-null item is the screen to show next; null
            // means this universe has nothing left to go back to.
            StackItem stackItem = AppController.getUniversalsStackManager().onBackPressed(AppController.getUniversalsStackManager().getUNIVERSE_ID());
            if (stackItem != null) {
                AppLogger.d("MainActivity", "onBackPressed: STACK ITEM " + stackItem.getFragmentTag() + " survived after back press");
                // Tells the My Watch screen it is returning from its all-items view, and makes it
                // the current tag before the transaction.
                if (stackItem.getFragment() instanceof MyWatchFragment) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fragment_my_watch_back_from_all_items", true);
                    stackItem.getFragment().setArguments(bundle);
                    AppController.getUniversalsStackManager().setCurrentFragmentTag("my_watch_fragment");
                }
                if (getCurrentFragment() instanceof CatchupTvshowFragment) {
                    if (!Utils.isTablet(getContext())) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // While the login screen is resumed, back stops here and the popped item is
                    // not shown.
                    if (loginFragment != null && loginFragment.isResumed()) return;
                } else if (getCurrentFragment() instanceof CatchupChannelFragment) {
                    if (loginFragment != null && loginFragment.isResumed()) return;
                }
                if (onActivityBackPressedListener != null) {
                    onActivityBackPressedListener.onActivityBackPressed();
                }


                setCurrentVisibleFragmentTag(stackItem.getAbsoluteTag());

                // Fade animations apply when entering and leaving; popping the fragment back stack
                // runs with no animation. The absolute tag names the back stack entry.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment()).addToBackStack(stackItem.getAbsoluteTag()).commit();

                // Only the movie screen keeps the back button visible after going back.
                if (!stackItem.getAbsoluteTag().equals("movie")) {
                    hideBackButton();
                }
                AppLogger.d("MainActivity", "onBackPressed: END => " + stackItem.getFragmentTag() + " is made visible, addedToBackStack and transacted into next_tv_activity_frame_layout");

            } else {
                // At the root, the show listings inside the linear fragment still use the default
                // back handling. Every other root screen goes to the exit warning.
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

    // Exit needs two back presses at the root. The first only shows the translated toast and sets
    // closingWarningShowed; any later call ends the app.
    private void closingWarningShowedOrExitFromApp() {
        if (!closingWarningShowed) {
            Toast.makeText(MainActivity.this, ContentHelperUtils.getTranslationByKey("Backpress_toast"), Toast.LENGTH_LONG).show();
            closingWarningShowed = true;
            AppLogger.d("MainActivity", "onBackPressed: END => WARNING SURE CLOSE");
        } else {
            AppLogger.d("MainActivity", "onBackPressed: END => Killing entire app");
            finish();
            // Second back press at the root: finishing alone would leave the process running, so
            // it is ended outright.
            System.exit(0);
        }
    }

    public void setLastCatchupVisibleItemPosition(int position) {
        lastCatchupVisibleItemPosition = position;
    }

    public void setLastSelectedTabPosition(int tabPosition) {
        lastCatchupSelectedTabPosition = tabPosition;
    }

    private void backPressedCatchupChannelFragmentLogic(StackItem stackItem) {
        if (onActivityBackPressedListener != null) {
            onActivityBackPressedListener.onActivityBackPressed();
        }
        setCurrentVisibleFragmentTag(stackItem.getAbsoluteTag());
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment()).addToBackStack(stackItem.getAbsoluteTag()).commit();
    }

    public void backPressedCatchupTvShowFragmentLogic(StackItem stackItem) {
        // Completion is strict equality of position and duration; a position even one unit short
        // counts as not completed.
        boolean videoCompleted = ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getCurrentPosition() == ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getDuration();
        boolean comeFromErrorManger = ErrorManager.getInstance().isComeFromErrorManger();

        // Back proceeds only when playback sits exactly at its end or the error-manager flag is
        // set. When videoCompleted is true, the flag check is short-circuited, so the flag is left
        // set for a later back press.
        if (!videoCompleted && !shouldRemoveFragmentDueToErrorManager(comeFromErrorManger)) {
            return;
        }

        if (onActivityBackPressedListener != null) {
            onActivityBackPressedListener.onActivityBackPressed();
        }
        setCurrentVisibleFragmentTag(stackItem.getAbsoluteTag());
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0).replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment()).addToBackStack(stackItem.getAbsoluteTag()).commit();
    }

    public void exitFromFullScreenMode(CatchupTvshowFragment catchupTvshowFragment) {
        catchupTvshowFragment.stopHideInfoBarsHandler();
        catchupTvshowFragment.onBackPress();
        // If playback had already reached its end, a further back press leaves the catchup show
        // screen as well.
        boolean videoCompleted = ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getCurrentPosition() == ((CatchupTvshowFragment) getCurrentFragment()).getPlayer().getDuration();
        if (getCurrentFragment() instanceof CatchupTvshowFragment &&
                videoCompleted) {
            onBackPressed();
        }
    }

    // Reads and consumes the error-manager flag. It returns true at most once per flag set,
    // because the flag is cleared before returning.
    private boolean shouldRemoveFragmentDueToErrorManager(boolean comeFromErrorManger) {
        if (comeFromErrorManger) {
            ErrorManager.getInstance().setComeFromErrorManager(false);
            return true;
        }
        return false;
    }

    // The current fragment is the last one in the manager's list. This returns null when no
    // fragment is attached.
    private Fragment getCurrentFragment() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    private void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        // The transaction is committed asynchronously, so the fragment is still present until the
        // manager runs it.
        fragmentTransaction.commit();

    }

    @Override
    public void performSilentLoginBackFromBackground() {
        AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: START");
        // A silent login after returning from background is started only for a logged-in user;
        // otherwise nothing is sent.
        if (AppController.getLoginManager().isLoggedIn()) {
            AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: user is  logged in proceed to silentLogin from background");
            AppController.getLoginManager().serviceActionStartSilentLoginOrAnonymousSignIn(false);
        } else {
            AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: user is not logged in skip silentLogin from background");
        }
        AppLogger.d("MainActivity", "performSilentLoginBackFromBackground: END");
    }


    // Called on back navigation before the replacement fragment is committed.
    public interface OnActivityBackPressed {
        void onActivityBackPressed();
    }
}
