package il.net.sysazo.sharedvod.ui.activities;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import il.velriza.tricom.networking.Pojo.Editorial;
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
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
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
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragmentNew;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.sysazo.sharedvod.ui.fragments.WebViewFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteChannelsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteVodsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchDownloadItemDetailsFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;
import il.net.beldelix.SideMenuObject;

import java.lang.ref.WeakReference;

/**
 * The activity is the single listener for its adapters, fragments, receivers and managers, so
 * their callbacks all end up here.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, MovieFragment.MovieFragmentListener,
        MoviesGridFragment.MoviesGridFragmentListener, SeriesGridFragment.SeriesGridFragmentListener, SeriesFragment.SeriesItemListener, LogoutPopup.LogoutListener, OptionsBarAdapter.OptionsBarAdapterListener,
        PromotionsAdapterSeries.PromotionsAdapterListener, PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
        HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener, FavoritesAdapterGrid.FavoritesAdapterListener,
        HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener, NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener,
        GenericAdapterList.GenericAdapterListener, GenericAdapterGrid.GenericGridAdapterListener, IncomingSmsReceiver.IncomingSmsReceiverListener,
        LegalConditionsFragment.LegalConditionsFragmentListener, HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener,
        AssetsFragment.AssetsGridFragmentListener,
        LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener, LoginManager.LoginManagerCallbacks,
        ErrorManager.ErrorManagerListener,
        FavoritesManager.FavoritesManagerListener,TopBarIconView.TopBarIconViewOnClickListener,
        MyWatchAdapterList.OnMyWatchAllItemsClickListener,
        MyWatchAdapterList.OnMyWatchCarouselItemClickListener,
        CatchupAllChannelsFragment.CatchupListener

{

    /**
     * Holds this activity for showTermsDialog, which builds the dialog from it rather than from
     * this.
     */
    private static MainActivity instance;
    private MovieFragment movieDetailsFragment;
    public LinearFragment linearFragment;
    private FavoritesFragment favoritesFragmentContainer;
    private FavoritesFragmentNew favoritesFragment;
    /**
     * Shared by several methods. Each one starts a new transaction before using it.
     */
    private FragmentTransaction transaction;
    private WebViewFragment webViewFragment;
    private DrawerLayout drawer;
    private LoginManager loginManager;
    private VodVideoFragment vodVideoFragment;
    private MyWatchFragment myWatchFragment;
    private MyWatchAllFavoriteChannelsGridFragment myWatchAllFavoriteChannelsGridFragment;
    private MyWatchAllFavoriteVodsGridFragment myWatchAllFavoriteVodsGridFragment;
    private DownloadsFragment downloadsFragment;
    private MyWatchDownloadItemDetailsFragment myWatchDownloadItemDetailsFragment;
    private ImageView backButton;
    /**
     * Starts at 0 and changes only in setLastLinearVisibleItemPosition.
     */
    private int lastLinearVisibleItemPosition = 0;

    /**
     * Shows the movie details for the given editorial and adds them to the back stack under
     * "movie".
     */
    private void startMovieFragmentWithEditorial(Editorial arrEditorial) {
        if ("play".equals("tricom"))
            backButton.setVisibility(View.VISIBLE);

        setCurrentVisibleFragmentTag("movie");
        movieDetailsFragment = (MovieFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "movie", arrEditorial, false);
        // The pop animations are 0, so going back through this entry plays no animation.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, movieDetailsFragment)
                .addToBackStack("movie").commit();
    }



    @Override
    public void onNevigationDrawerItemClicked(SideMenuObject item) {
        // In right-to-left layouts the drawer sits on the right edge, so the gravity must match
        // the side it opens from.
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        // In offline mode the drawer closes and nothing else happens.
        if (!AppController.isOfflineMode()) {
            if (Utils.pathIsUrl(item.getApplication_path())) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
                setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
                openFromWebView(item.getApplication_path());

            }
            // The three scheme prefixes are stripped, so the same key matches whichever scheme the
            // menu path uses. A key with no matching case does nothing.
            switch (item.getApplication_path().replace("tricomvod://", "").replace("nextvod://", "").replace("hotplay://", "")) {
                case "DownloadSettings": {
                    showDownloadsManagerSettingsFragment();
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

    /**
     * Opens the parental control dialog. On confirmation it toggles the state, and when the new
     * state is ACTIVE it sets and highlights the primary universe.
     */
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

    /**
     * Shows the legal conditions dialog, with this activity as its listener.
     */
    public void showTermsDialog() {
        LegalConditionsFragment legalConditionsFragment = new LegalConditionsFragment(instance, R.style.DialogStyle);
        legalConditionsFragment.setListener(instance);
        legalConditionsFragment.show();
    }


    /* Logout ~ start ~ */
    private void logout() {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        LogoutPopup logoutPopup = new LogoutPopup(this);
        logoutPopup.show();
    }


    /**
     * Opens the given path in a web view fragment, passing it through the "url_path" argument.
     */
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

        // Downloads are paused only when one is in progress, and this happens before the logout
        // request.
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            AppController.getDownload2GoManager().pauseAllDownloads();
        }

        // Both fragment checks run before the logout request is sent, while getCurrentFragment
        // still returns the screen the user was on.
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
            // This uses commitAllowingStateLoss rather than commit, so the switch still goes
            // through if the activity state has already been saved while logout is in progress. A
            // plain commit would throw IllegalStateException in that case.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * True when the visible fragment is one that must be left on logout.
     */
    private boolean isOneOfFragmentsThatNeedsLogOut(){
        return getCurrentFragment() instanceof MyWatchFragment ||
                getCurrentFragment() instanceof MyWatchAllFavoriteChannelsGridFragment ||
                getCurrentFragment() instanceof MyWatchAllFavoriteVodsGridFragment ||
                getCurrentFragment() instanceof MovieFragment ||
                getCurrentFragment() instanceof SeriesFragment ||
                getCurrentFragment() instanceof DownloadsFragment ||
                getCurrentFragment() instanceof MyWatchDownloadItemDetailsFragment;
    }

    /**
     * A visible catchup show is replaced with the last main-universe item. A visible catchup
     * channel only has its continue-watching row updated.
     */
    private void catchupLogicForLogOut(){
        if (getCurrentFragment() instanceof CatchupTvshowFragment) {
            AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getApplicationContext()), "2");
            setPrimaryUniverseIconSelected(AppController.getLaunchManager().getPrimaryUniverseId());
            StackItem stackItem1 = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getLaunchManager().getPrimaryUniverseId(), false);
            // Whether the player is still playing decides which back-navigation path takes the
            // user to the main universe.
            if (((CatchupTvshowFragment) getCurrentFragment()).getPlayer().isPlaying()) {
                backPressedCatchupTvShowFragmentLogic(stackItem1);
            } else {
                backPressedCatchupChannelFragmentLogic(stackItem1);
            }
        } else if (getCurrentFragment() instanceof CatchupChannelFragment) {
            ((CatchupChannelFragment) getCurrentFragment()).removeContinueWatchRowItemAndUpdate();
        }
    }

    /**
     * Shows the last stack item of the current universe as favorites and keeps a reference to it
     * in the matching field.
     */
    public void showFavorites(boolean shouldKeepStack) {
        AppLogger.d("MainActivity", "showFavorites: ");
        AppController.getUniversalsStackManager().setCurrentFragmentTag("favorites");
        // shouldKeepStack is passed straight to the stack manager, which decides what the last
        // stack item is.
        StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), shouldKeepStack);
        AppLogger.d("favorites", "showFavorites: stackItem " + stackItem);
        updateCurrentFavoriteFragment(stackItem.getFragment());
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout,stackItem.getFragment());
        transaction.addToBackStack("favorites");
        transaction.commit();
    }

    /**
     * Opens the downloads screen with a state that reflects whether the network is available.
     */
    public void showDownload2GoFragment() {
        String fragmentState;
        // The state string passed to the fragment depends only on offline mode at the moment of
        // the call.
        if (AppController.isOfflineMode()) { // no network available
            fragmentState = "downloads_manager_fragment_state_no_network";
        } else {
            fragmentState = "downloads_manager_fragment_state_network_available";
        }
        String tag = AppController.getUniversalsStackManager().getUNIVERSE_ID();

        setCurrentVisibleFragmentTag("downloads_fragment");
        // The fragment comes from the stack manager for the current universe, so it can be an
        // instance that was used before.
        downloadsFragment = (DownloadsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(tag, "downloads_fragment");
        Bundle arg = new Bundle();
        arg.putString("downloads_manager_fragment_state", fragmentState);
        // Opening from here sets the carousel flag to true. showMyWatchFragment sets it back to
        // false when it restores this fragment.
        arg.putBoolean("fragment_my_watch_all_items_from_carousel_click", true);
        downloadsFragment.setArguments(arg);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, downloadsFragment).addToBackStack("downloads_fragment").commit();
    }

    /**
     * Opens the downloads screen for the children of the given download.
     */
    public void showDownload2GoChildrenFolder(SharedVodDownload sharedVodDownload) {
        AppController.getUniversalsStackManager().setCurrentFragmentTag("downloads_fragment");
        // This is a local variable, so the downloadsFragment field keeps whatever it held before.
        DownloadsFragment downloadsFragment = (DownloadsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "downloads_fragment", sharedVodDownload, false);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, downloadsFragment).addToBackStack("downloads_fragment").commit();
    }

    private void updateCurrentFavoriteFragment(Fragment fragment) {
        AppLogger.d("MainActivity", "updateCurrentFavoriteFragment: ");
        // If the fragment is neither type, both favorites fields stay unchanged.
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
        linearFragment = new LinearFragment();
        Bundle arg = new Bundle();
        arg.putString("filterChannelList", filterChannelId);
        // The linear fragment reads this position to restore where the channel list was scrolled.
        arg.putInt("lastLinearVisibleItemPosition", lastLinerVisibleItemPosition);
        linearFragment.setArguments(arg);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
        transaction.replace(R.id.next_tv_activity_frame_layout, linearFragment);
        transaction.addToBackStack("linear_fragment");
        transaction.commit();
    }

    /**
     * Remembers the first visible channel position so the linear fragment can come back to it.
     */
    private void setLastLinearVisibleItemPosition() {
        // If any link in this chain is null, the stored position keeps its previous value, which
        // starts at 0.
        if (linearFragment != null && linearFragment.getAllLinearChannelsGridFragment() != null && linearFragment.getAllLinearChannelsGridFragment().getAllLinearChannelsGridRecyclerView() != null) {
            RecyclerView.LayoutManager manager = linearFragment.getAllLinearChannelsGridFragment().getAllLinearChannelsGridRecyclerView().getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                // GridLayoutManager extends LinearLayoutManager, so grids pass this check too.
                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no item
                // is visible.
                lastLinearVisibleItemPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            }
        }
    }

    /**
     * Restores the last fragment of the current universe, resetting the flags on its arguments
     * before showing it.
     */
    public void showMyWatchFragment(){
        StackItem stackItem = AppController.getUniversalsStackManager().getUniverseLastStackItem(AppController.getUniversalsStackManager().getUNIVERSE_ID(), false);
        // Option bar item 0 is selected, and it is passed as a String.
        setSelectedItemOnOpionsBarMenu(String.valueOf(0));
        // If there is no stack item or it holds no fragment, nothing is shown and no transaction
        // is made.
        if(stackItem != null && stackItem.getFragment() != null) {
            if (stackItem.getFragment() instanceof MyWatchFragment) {
                myWatchFragment = (MyWatchFragment) stackItem.getFragment();
                if (myWatchFragment != null){
                    // This new bundle replaces the fragment's whole argument set, so only this
                    // flag is present afterwards.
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
                // Unlike the other branches, this one and the VodVideoFragment branch leave the
                // fragment's arguments as they are.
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
    
            // Whatever type the fragment is, it goes on the back stack under the name
            // "my_watch_fragment".
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
            transaction.replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment());
            transaction.addToBackStack("my_watch_fragment");
            transaction.commit();
        }
    }



}
