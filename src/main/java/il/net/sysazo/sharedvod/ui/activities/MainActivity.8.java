package il.net.sysazo.sharedvod.ui.activities;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.UniversalsDataWerraper;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLink;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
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
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;
import il.net.beldelix.GeneralDeclaration;
import java.util.ArrayList;

/**
 * Hosts the main screens and receives their listener callbacks, as well as the results of login,
 * metadata, favorites and error handling.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        MovieFragment.MovieFragmentListener, MoviesGridFragment.MoviesGridFragmentListener,
        SeriesGridFragment.SeriesGridFragmentListener, SeriesFragment.SeriesItemListener, LogoutPopup.LogoutListener,
        OptionsBarAdapter.OptionsBarAdapterListener, PromotionsAdapterSeries.PromotionsAdapterListener,
        PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
        HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener,
        FavoritesAdapterGrid.FavoritesAdapterListener,
        HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener,
        NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener, GenericAdapterList.GenericAdapterListener,
        GenericAdapterGrid.GenericGridAdapterListener, IncomingSmsReceiver.IncomingSmsReceiverListener,
        LegalConditionsFragment.LegalConditionsFragmentListener,
        HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener, AssetsFragment.AssetsGridFragmentListener,
        LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener,
        LoginManager.LoginManagerCallbacks, ErrorManager.ErrorManagerListener,
        FavoritesManager.FavoritesManagerListener, TopBarIconView.TopBarIconViewOnClickListener,
        MyWatchAdapterList.OnMyWatchAllItemsClickListener, MyWatchAdapterList.OnMyWatchCarouselItemClickListener, CatchupAllChannelsFragment.CatchupListener {

    private RecyclerView navigation_drawer_recycler_view;

    private ProgressBar navigationDrawerProgressBar;

    private LoginTokenPopup tokenPopup;

    // Public so other classes can reach it. Several receiver cases branch on whether it is set.
    public LinearFragment linearFragment;
    // Both favorites fragments are refreshed when a favorite is deleted.
    private FavoritesFragment favoritesFragmentContainer;
    private FavoritesFragmentNew favoritesFragment;
    private MyWatchFragment myWatchFragment;
    private CatchupChannelFragment catchupChannelFragment;
    private LoginFragment loginFragment;
    private UniverseGenericFragment universeGenericFragment;
    private DownloadsManagerSettingsFragment downloadsManagerSettingsFragment;

    // The current programs case reads the channel list through this field, while it sets the list
    // through AppController.getPlayingManager().
    private PlayingManager playingManager;

    private TopBarIconView linearMenuFilterTopBarIconView;

    // Its channels are used when current programs arrive. Any program payload handled before it is
    // set throws and is caught.
    private UniverseContent linearUniverseContent;


    //----------------------------------------------------------------------------------------------
    // RECEIVER
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDataLoaded(String dataReceiver, Intent intent) {
        // Each case is named after the receiver that produced the data, and reads its payload from
        // the extra of the same name. Any exception is printed and swallowed, so a malformed
        // payload leaves the screen as it was.
        switch (dataReceiver) {
            case "continueFetchAppContentAfterPrimaryUniverseFetched": {
                try {
                    if (intent.getBooleanExtra("continueFetchAppContentAfterPrimaryUniverseFetched", false)) {
                        // Runs only when the extra is true. The in-memory universe list is stored
                        // in the database before the linear content is initialised from it.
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
            // The node cases wrap the parsed list as the subfolders of a new, otherwise empty
            // Node. The fragment receives it through the same path as an editorials payload.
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
                        // A missing parseType throws and is caught, so nothing is shown. Any value
                        // other than "Nodes" is parsed as editorials.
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
                        // The current fragment tag is checked against three tags. Only the
                        // matching fragment gets the list; under any other tag the parsed
                        // favorites are dropped.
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
            // Reached directly, or by falling through from addFavoriteChannel when no linear
            // fragment exists. So the linearFragment branch below only ever runs for
            // deleteFavorite.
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
            case "getChannelsCurrentProgramsForMetaData": {
                try {
                    if (intent
                            .getStringExtra("getChannelsCurrentProgramsForMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent
                                .getStringExtra("getChannelsCurrentProgramsForMetaData"));
                        // The result only drives this log line; programs are delivered below
                        // whether or not it is true.
                        if (areCurrentProgramsLoaded(programs)) {
                            AppLogger.d("MainActivity", "onDataLoaded: CURRENT PROGRAMS LOADED");
                        }
                        // On the linear screen, the channel list interactor is rebuilt from the
                        // current user's channels before the programs reach the grid.
                        if (linearFragment != null && AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("linear_fragment")) {
                            AppController.getPlayingManager().setChannelsListInteractor(new ChannelsListInteractor(linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust())));

                            linearFragment.setCurrentProgramsToAllChannelsGridFragment(programs);
                        } else if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(0))) {
                            if (playingManager.getChannelsListInteractor() == null) {
                                AppController.getPlayingManager().setChannelsListInteractor(new ChannelsListInteractor(linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust())));
                            }
                            ArrayList<Channel> channelArrayList = playingManager.getChannelsListInteractor().getChannelArrayList();
                            if (channelArrayList != null) {
                                for (int i = 0; i < channelArrayList.size(); i++) {
                                    for (Program program : programs.getProgramArrayList()) {
                                        // Matching is by text: a channel whose editorial tvChannel
                                        // is 12 takes the first program whose zap number is "12".
                                        // The break keeps that first match, so later duplicates
                                        // are ignored. Channels with no match keep their previous
                                        // current program.
                                        if (program.getZapNumber().equals(String.valueOf(channelArrayList.get(i).getChannelEditorial().getTvChannel()))) {
                                            channelArrayList.get(i).setCurrentProgram(program);
                                            break;
                                        }
                                    }
                                }
                                // Runs only when the channel list is non-null, so a null list
                                // never completes the favourite channels flow.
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
                        // If the catchup fragment is not set, the call throws, is caught, and the
                        // programs are dropped.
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
                        // Same rule for the EPG programs when there is no linear fragment.
                        linearFragment.setProgrmasEpgFragment(programs, channelId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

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
                            // The dialog dismissed on entry is shown again only when there is
                            // something to open. The finally block closes it either way.
                            Utils.showProgressDialog(getContext());
                            if (deepLink.getDeepLinkType() != null) {
                                switch (deepLink.getDeepLinkType()) {
                                    case NODE:
                                        // Only the first object is used, cast by the deep link
                                        // type. A type mismatch throws, is caught below, and
                                        // nothing is opened.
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
                        // Runs whenever the payload is present, even if the list was empty or the
                        // type matched neither case.
                        moveOptionsBarToSelectedPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally clears the deep link even when parsing throws or the list is
                    // empty, so each deep link is handled at most once.
                    AppController.getDeepLinkManager().setDeepLink(null);
                    Utils.dismissProgressDialog();
                }
            }
            break;

            case "fetch_app_content": {
                try {
                    if (intent.getBooleanExtra("fetch_app_content", false)) {
                        // Leaving offline mode comes first, then the login dialog is closed and
                        // the universe views are refreshed.
                        handleBackFromOfflineMode(true);
                        if (loginFragment != null) loginFragment.dismiss();
                        if (universeGenericFragment != null) {
                            universeGenericFragment.invalidateViews();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed even when the flag is false or an exception was
                    // caught.
                    Utils.dismissProgressDialog();
                }
            }
            break;

            case "get_editorials_for_search_result": {
                try {
                    if (intent
                            .getStringExtra("get_editorials_for_search_result") != null) {
                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject(intent
                                .getStringExtra("get_editorials_for_search_result"));
                        // An empty result throws on get(0) and is caught. The search fragment then
                        // stays open and the progress dialog is not dismissed here.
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
                        // As with editorials, an empty node list throws and leaves the search
                        // fragment and progress dialog as they are.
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
        // Each call creates a new login fragment and replaces the previous reference. It uses the
        // platform fragment manager, while the settings dialog uses the support manager.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
    }

    //----------------------------------------------------------------------------------------------
    // SETTINGS
    //----------------------------------------------------------------------------------------------

    private void showDownloadsManagerSettingsFragment() {
        // One instance is created on first use and shown again on later calls.
        if (downloadsManagerSettingsFragment == null) {
            downloadsManagerSettingsFragment = new DownloadsManagerSettingsFragment();
        }
        downloadsManagerSettingsFragment.show(getSupportFragmentManager(), "downloads_manager_settings");
    }

    // Does nothing if the settings dialog was never shown.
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
        // The SMS receiver is set up before the popup appears.
        initSmsReceiver();
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the dialog is always
        // touched there. A popup already showing is reused: a repeated request shows its resend
        // button instead of opening a second dialog.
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
        // String.valueOf turns a missing registerUrl entry into the text "null", which is then
        // passed on as the address.
        openFromWebView(String.valueOf(GeneralDeclaration.getInstance().getData()
                .getGdParametersArr().get("registerUrl")));
    }

    //----------------------------------------------------------------------------------------------
    // LOGIN LISTENER
    //----------------------------------------------------------------------------------------------
    @Override
    public void onLoginFragmentDismissed() {
        // An empty universe id and "0" are both replaced by the requested main universe before
        // loading, so the load never uses either value.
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
        // The progress bar and the drawer list are never visible together.
        if (showProgressBar) {
            navigationDrawerProgressBar.setVisibility(View.VISIBLE);
            navigation_drawer_recycler_view.setVisibility(View.GONE);
        } else {
            navigationDrawerProgressBar.setVisibility(View.GONE);
            navigation_drawer_recycler_view.setVisibility(View.VISIBLE);
        }
    }

    public void toggleLinearMenuButton(boolean showLinearFilterMenuButton) {
        if(showLinearFilterMenuButton){
            linearMenuFilterTopBarIconView.setVisibility(View.GONE);
        } else {
            linearMenuFilterTopBarIconView.setVisibility(View.VISIBLE);
        }
    }
}
