package il.net.sysazo.sharedvod.ui.activities;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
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
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteChannelsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteVodsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;
import java.util.ArrayList;

/**
 * Single host for the content fragments; every listener interface it implements routes adapter,
 * fragment, receiver and manager callbacks back to this activity.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, MovieFragment.MovieFragmentListener,
        MoviesGridFragment.MoviesGridFragmentListener, SeriesGridFragment.SeriesGridFragmentListener,
        SeriesFragment.SeriesItemListener, LogoutPopup.LogoutListener, OptionsBarAdapter.OptionsBarAdapterListener,
        PromotionsAdapterSeries.PromotionsAdapterListener, PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
        HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener, FavoritesAdapterGrid.FavoritesAdapterListener,
        HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener, NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener,
        GenericAdapterList.GenericAdapterListener, GenericAdapterGrid.GenericGridAdapterListener,
        IncomingSmsReceiver.IncomingSmsReceiverListener, LegalConditionsFragment.LegalConditionsFragmentListener, HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener,
        AssetsFragment.AssetsGridFragmentListener, LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener,
        LoginManager.LoginManagerCallbacks, ErrorManager.ErrorManagerListener, FavoritesManager.FavoritesManagerListener,
        TopBarIconView.TopBarIconViewOnClickListener, MyWatchAdapterList.OnMyWatchAllItemsClickListener,
        MyWatchAdapterList.OnMyWatchCarouselItemClickListener, CatchupAllChannelsFragment.CatchupListener
{
    private ImageView backButton;
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacksListener;
    private LaunchAndLoginService launchAndLoginService = null;
    private MetaDataService metaDataService = null;
    private UniverseContent linearUniverseContent;

    public boolean isLinearUniverseLoaded()
    {
        // True only when the channel list for the current user's cust value exists and has at
        // least one channel; a null or empty list both count as not loaded.
        return linearUniverseContent != null
               && linearUniverseContent.getChannels() != null
               && linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null
               && !linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).isEmpty();
    }

    public boolean areCurrentProgramsLoaded(@Nullable Programs currentPrograms)
    {
        // A null argument, a null program list and an empty list all count as not loaded, so
        // callers can pass whatever they hold.
        return currentPrograms != null
               && currentPrograms.getProgramArrayList() != null
               && !currentPrograms.getProgramArrayList().isEmpty();
    }

    /**
     * Only the My Watch pages, favorites grids and downloads change the title; any other fragment
     * leaves the previous title text as it was.
     */
    private void configureToolbarTextForFragments(Fragment currentFragment) {
        if (currentFragment instanceof MyWatchFragment || currentFragment instanceof DownloadsFragment) { //Hide Title Text
            setCategoryName(false, "");
        } else if (currentFragment instanceof MyWatchAllFavoriteChannelsGridFragment) { //Show title text - set to Favorite Channels
            setCategoryName(true, ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteChannels"));
        } else if (currentFragment instanceof MyWatchAllFavoriteVodsGridFragment) { //Show title text - set to Favorite VODs
            setCategoryName(true, ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteVOD"));
        }
    }

    /**
     * Favorites grids and downloads get the back button; every other fragment gets it hidden so
     * the logo shows again.
     */
    private void configureToolbarBackButtonVisibilityForFragments(Fragment currentFragment) {
        if(currentFragment instanceof MyWatchAllFavoriteVodsGridFragment || currentFragment instanceof MyWatchAllFavoriteChannelsGridFragment || currentFragment instanceof DownloadsFragment) {
            // Only a GONE button is made visible, so a button that is INVISIBLE stays as it is.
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
    }

    private void reloadDownloadsData(ArrayList<SharedVodDownload> downloadsList) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Downloads are paused and both services stopped only when all permissions are held;
        // otherwise they are left running.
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

    private void releaseMainActivity() {
        // Must run before the field is cleared, since unregistering needs the same callbacks
        // instance that was registered.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacksListener);
        fragmentLifecycleCallbacksListener = null; //clear from memory
    }

    /**
     * Callback for reacting when this activity handles a back press.
     */
    public interface OnActivityBackPressed {
        void onActivityBackPressed();
    }
}
