package il.net.sysazo.sharedvod.ui.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.adapters.BottomNavigationBarObject;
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
import il.net.sysazo.sharedvod.ui.fragments.CarouselsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupAllChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragment;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.sysazo.sharedvod.ui.fragments.lead.LeadDetailsFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteChannelsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteVodsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchDownloadItemDetailsFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, MovieFragment.MovieFragmentListener, MoviesGridFragment.MoviesGridFragmentListener, SeriesGridFragment.SeriesGridFragmentListener, SeriesFragment.SeriesItemListener, LogoutPopup.LogoutListener,OptionsBarAdapter.OptionsBarAdapterListener,PromotionsAdapterSeries.PromotionsAdapterListener ,PromotionsAdapterMovies.PromotionsAdapterMoviesListener ,HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener, FavoritesAdapterGrid.FavoritesAdapterListener , HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener , NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener, GenericAdapterList.GenericAdapterListener, GenericAdapterGrid.GenericGridAdapterListener , IncomingSmsReceiver.IncomingSmsReceiverListener, LegalConditionsFragment.LegalConditionsFragmentListener, HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener, AssetsFragment.AssetsGridFragmentListener, LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener,LoginManager.LoginManagerCallbacks , ErrorManager.ErrorManagerListener, FavoritesManager.FavoritesManagerListener, TopBarIconView.TopBarIconViewOnClickListener, MyWatchAdapterList.OnMyWatchAllItemsClickListener ,MyWatchAdapterList.OnMyWatchCarouselItemClickListener , CatchupAllChannelsFragment.CatchupListener{

    private LoginManager loginManager;
    /**
     * This is static and public, so one value is shared by every instance. It only suppresses the
     * lead form.
     */
    public static boolean didSumbitLeadForm = false;
    private Editorial editorialToPlay;
    private ArrayList<Editorial> editorialListToPlay;
    private PlayingManager playingManager;
    /**
     * The views are held statically so the static visibility toggles can reach them.
     */
    private static Toolbar toolbar;


    private static RecyclerView bottomNavigationRecycler;
    private static OptionsBarAdapter optionsBarAdapter;


    private UniverseGenericFragment universeGenericFragment;

    private CarouselsFragment carouselsFragment;

    private MovieFragment movieDetailsFragment;
    private MoviesGridFragment moviesGridFragment;
    private SeriesGridFragment seriesGridFragment;
    private SeriesFragment seriesDetailsFragment;
    private AssetsFragment assetsFragment;
    public LinearFragment linearFragment;
    private FavoritesFragment favoritesFragmentContainer;
    private MyWatchFragment myWatchFragment;
    private MyWatchAllFavoriteChannelsGridFragment myWatchAllFavoriteChannelsGridFragment;
    private MyWatchAllFavoriteVodsGridFragment myWatchAllFavoriteVodsGridFragment;

    private MyWatchDownloadItemDetailsFragment myWatchDownloadItemDetailsFragment;
    /**
     * Close is handled the same as back.
     */
    @Override
    public void onItemCloseClicked() {
        onBackPressed();
    }


    @Override
    public void onPlayClick(Editorial editorial) {
        // This delegates with a null list.
        onPlayClick(editorial, null);
    }

    @Override
    public void onPlayClick(Editorial editorial, ArrayList<Editorial> editorialList) {
        // Playback waits while there is no LoginManager or a silent login is running. The request
        // is queued as PLAY_EDITORIAL with its list, and this branch leaves the progress dialog
        // showing.
        if (loginManager == null || loginManager.isInSilentLoginMode()) {
            // Playback is deferred until the login completes
            Utils.showProgressDialog(MainActivity.this);
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_EDITORIAL, editorial, editorialList);
        } else {
            startVodFlow(editorial, editorialList);
        }
    }

    /**
     * In offline mode every entitlement check is skipped. Null user products always show the
     * locked dialog, whatever the login state.
     */
    private void startVodFlow(Editorial editorial, ArrayList<Editorial> editorialList) {
        if (!AppController.isOfflineMode()) {
            if (UserLoginData.getUser().getProducts() != null) {
                if (ContentHelperUtils.isContentAllowed(editorial.getChosenTechnical().getProducts(), UserLoginData.getUser().getProducts(),UserLoginData.getUser().getTvodProducts())) {

                    // The lead form shows only on the "play" flavor, for a user who is not logged
                    // in, while the static didSumbitLeadForm is still false.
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
                        // The login step opens and the play request is queued, so playback resumes
                        // after a successful login.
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

    /**
     * The callbacks capture this editorial and list. playEditorial shows the progress dialog again
     * because the dismiss path may already have closed it.
     */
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

    /**
     * The editorial and list are kept in fields because startPlayingFlowVod reads them from there,
     * and it may run later from the viewing-options callback. Both bars are hidden here and shown
     * again only when that dialog is dismissed.
     */
    private void continueVodFlowAfterContentIsAllowed(final Editorial editorial, ArrayList<Editorial> editorialListToPlay) {
        this.editorialToPlay = editorial;
        this.editorialListToPlay = editorialListToPlay;
        toggleBottomNavigationBarVisibility(false);
        toggleToolBarVisibility(false);
        // This is final so the anonymous viewing-options listener can capture it.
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
                    // editorial is the same object as editorialToPlay, so the chosen index is what
                    // startPlayingFlowVod sees.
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
            // With no viewing options, the first technical entry is used.
            editorial.setChosenTechnicalIndex(0);
            Utils.dismissProgressDialog();
            startPlayingFlowVod(universeId);
        }
    }

    private void startPlayingFlowVod(String universeId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The video fragment is looked up under the current universe id even when universeId came
        // from the editorial. The parent node image is used if present; otherwise a preview path
        // is built from the editorial id.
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

    /**
     * Data is routed by the current fragment tag, and unknown tags are ignored. Any exception,
     * including a null tag or an unset fragment field, is printed and swallowed. The progress
     * dialog is always dismissed in finally.
     */
    public void setLoadedDataToFragment(Node node) {
        try {
            String packageFragmentTag = AppController.getUniversalsStackManager().getCurrentFragmentTag();
            switch (packageFragmentTag) {
                case "carousels_fragment":
                    carouselsFragment.onDataLoad(node);
                    break;
                case "movie":
                    // The movie screen gets only the node's editorials, not the node.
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

    /**
     * Data is stored only while "favorites" is the current tag; otherwise it is dropped. The
     * current tag must not be null.
     */
    public void setLoadedDataToFavoriteFragment(BaseObjectsList pi_oBaseObjectsList) {

        if(AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("favorites"))
        {
            AppController.getUniversalsStackManager().setFavoritesData(pi_oBaseObjectsList);
        }
    }
    /**
     * Data is stored only while "my_watch_fragment" is the current tag; otherwise it is dropped.
     */
    public void setLoadedDataToMyWatchFragment(BaseObjectsList pi_oBaseObjectsList) {

        if(AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("my_watch_fragment"))
        {
            AppController.getUniversalsStackManager().setMyWatchFavoritesData(pi_oBaseObjectsList);
        }
    }
    /**
     * Data is ignored if the VOD grid fragment has not been created.
     */
    public void setLoadedDataToMyWatchAllVodFragment(BaseObjectsList pi_oBaseObjectsList) {

        if(myWatchAllFavoriteVodsGridFragment != null)
        {
            myWatchAllFavoriteVodsGridFragment.setVodData(pi_oBaseObjectsList);
        }
    }

    /**
     * Every fragment held in a field is refreshed if non-null. The movie screen uses updateUi
     * instead of invalidateViews.
     */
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

    /**
     * The device type comes from which root view id the inflated layout has. Mobile is forced to
     * portrait and large to sensor landscape, while large_land keeps its orientation. If no id
     * matches, nothing is initialised. Requesting an orientation may cause a configuration change.
     */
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
    /**
     * This is static and uses the static recycler, which must be set before any call.
     */
    public static void toggleBottomNavigationBarVisibility(boolean pi_isVisible) {
        if (pi_isVisible) {
            bottomNavigationRecycler.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * This is static and uses the static toolbar, which must be set before any call.
     */
    public static void toggleToolBarVisibility(boolean pi_isVisible) {
        if (pi_isVisible) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a Looper
     * thread. After 100 ms every item whose id matches as a string is clicked, not just the first.
     */
    public static void setPrimaryUniverseIconSelected(final String primaryUniverseId) {
        new Handler().postDelayed(() -> {
            for (int i = 0; i < optionsBarAdapter.getList().size(); i++) {
                if (String.valueOf(((BottomNavigationBarObject) optionsBarAdapter.getList().get(i)).getId()).equals(primaryUniverseId)) {
                    optionsBarAdapter.clickMainItem(i, true);
                }
            }
        }, 100);
    }

    /**
     * Only the first matching item is clicked. If no id matches, nothing happens.
     */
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
        // Only promoted series pass true for shouldHideContainer; the other node clicks pass
        // false.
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
        // A fake "more" editorial becomes a Node with the same id and context id "2", opening the
        // movies grid instead of a movie page.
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

    @Override
    public void onFavoriteItemEditorialClicked(Editorial editorial) {
        // The movie page opens first. The parent-node editorial request below runs only when a
        // parent id exists, and its failures do not undo the navigation.
        startMovieFragmentWithEditorial(editorial);
        if (editorial.getParent_id() != null) {
            try {
                UniverseData.Universe universe = ContentHelperUtils.getRequestedUniverse(editorial.getUniverseId());
                if (universe == null) {
                    // If the editorial's universe id gives no universe, the favorite universe id
                    // for the editorial is tried.
                    universe = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getFavoriteUniverseID(editorial.getId()));
                }
                UniverseData.ScreenType editorialScreenType = ContentHelperUtils.getRequestedScreenType(universe, "5");
                UniverseData.Metadata editorialMetadata = new UniverseData.Metadata();
                // The first metadata with an editorial metadata id is used. It is the same object
                // from the screen type, so setting its universe id changes that object.
                for (UniverseData.Metadata metadata : editorialScreenType.getMetadata()) {
                    if (ContentHelperUtils.isEditorialMetadataId(metadata.getMetadataID())) {
                        editorialMetadata = metadata;
                        editorialMetadata.setUniversId(universe.getUniverseID());
                        break;
                    }
                }
                // If no metadata matched, the blank Metadata fails this check and no request is
                // sent.
                if (editorialMetadata.getMetadataID() != null && editorialMetadata.getMetaDataRequestHead() != null && editorialMetadata.getMetaDataRequestBody() != null) {
                    AppController.getMetaDataManager().serviceActionGetEditorialsForMetaDataAndParentNodeId(editorialMetadata, editorial.getParent_id(), "", -1);
                }
            } catch (Exception e) {
                // A null universe or screen type ends up here and is only printed.
                e.printStackTrace();
            }
        }
    }

}
