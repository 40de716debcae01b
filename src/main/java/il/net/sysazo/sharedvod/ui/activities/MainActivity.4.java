package il.net.sysazo.sharedvod.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.StackItem;
import il.net.sysazo.sharedvod.networking.interactors.CatchupInteractor;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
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
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.MyWatchAdapterList;
import il.net.sysazo.sharedvod.ui.costum_views.TopBarIconView;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CarouselsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupAllChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupChannelFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupTvshowFragment;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Single host activity: every screen is a fragment swapped into next_tv_activity_frame_layout, and
 * this class is the listener for the many adapters, fragments, receivers and managers listed here.
 */
public class MainActivity extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        MovieFragment.MovieFragmentListener,
        MoviesGridFragment.MoviesGridFragmentListener,
        SeriesGridFragment.SeriesGridFragmentListener,
        SeriesFragment.SeriesItemListener,
        LogoutPopup.LogoutListener,
        OptionsBarAdapter.OptionsBarAdapterListener,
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
        CatchupAllChannelsFragment.CatchupListener{

    public LinearFragment linearFragment;
    private boolean closingWarningShowed = false;

    private TopBarIconView linearMenuFilterTopBarIconView;
    private TopBarIconView linearMenuEpgTopBarIconView;

    private FrameLayout activityContentContainer;
    private DrawerLayout drawer;
    private static RecyclerView bottomNavigationRecycler;

    private RecyclerView navigation_drawer_recycler_view;


    //  logo and social media buttons
    private static ImageView logoImageView;
    private ImageView socialMediaFaceBookButton;
    private ImageView socialMediaYoutubeButton;

    private static TextView categoryTextView;
    private ProgressBar navigationDrawerProgressBar;
    private static OptionsBarAdapter optionsBarAdapter;
    private ArrayList<Editorial> editorialListToPlay;
    private Editorial editorialToPlay;
    private PlayingManager playingManager;

    private UniverseGenericFragment universeGenericFragment;
    private CarouselsFragment carouselsFragment;
    private SeriesFragment seriesDetailsFragment;
    private AssetsFragment assetsFragment;
    private MoviesGridFragment moviesGridFragment;
    private SeriesGridFragment seriesGridFragment;
    private NotificationsAndRemaindersSettingsFragment remaindersSettingsFragment;
    private MyWatchFragment myWatchFragment;
    private CatchupTvshowFragment catchupTvshowFragment;
    private CatchupChannelFragment catchupChannelFragment;

    private FragmentTransaction transaction;

    // On the "tricom" flavor, the filter icon uses another drawable and gets no label. The EPG
    // icon is only looked up and wired on other flavors, so linearMenuEpgTopBarIconView stays null
    // on tricom.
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
        // Only the EPG and filter icons are handled; any other view id is ignored.
        switch (view.getId()) {
            case R.id.next_tv_activity_linear_menu_epg_top_bar_icon:
                // EPG goes through the linear navigation manager's callback with the
                // "shows_listings" screen key.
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

    private void setVersionCodeDrawerMenu() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvVersionCode = (TextView) findViewById(R.id.next_tv_activity_version_code_tv);

        // Builds that are not release show a "DEBUG: " prefix before the version name.
        if (!AppController.isRelease()) {
            tvVersionCode.setText("DEBUG: " + info.versionName);
        } else {
            tvVersionCode.setText(info.versionName);
        }

    }

    // Actions deferred until after login are routed back to this activity's onPlayClick with the
    // same editorial and list.
    private void setPostLoginActionsManagerListener() {
        PostLoginActionsManager.getInstance().setCallBacks(new PostLoginActionsManager.PostLoginActionsManagerCallBacks() {
            @Override
            public void onPlayClick(Editorial editorial,ArrayList<Editorial>  list) {

                MainActivity.this.onPlayClick(editorial, list);

            }
        });
    }

    // A next-chapter click only stores the editorial and its list. Nothing plays here; the video
    // show and hide methods read editorialToPlay later.
    private void setPlayingManagerListener() {
        playingManager.setPlayingManagerMainActivityListener(new PlayingManager.PlayingManagerMainActivityListener() {
            @Override
            public void onNextChapterClicked(final Editorial editorial, ArrayList<Editorial> list) {
                editorialToPlay = editorial;
                editorialListToPlay = list;
            }

        });
    }

    private void initUiElements() {

        bottomNavigationRecycler = (RecyclerView) findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);

        // On tricom tablets the bottom bar is 8% of screen height; for example, 1200 px high gives
        // 96 px. The params are LinearLayout ones, so the parent is expected to be a LinearLayout.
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

        // The menu is copied from the general declaration before the side menu adapter is set up.
        // When that data or its menu list is absent, whatever ApplicationContent already holds is
        // used.
        if(GeneralDeclaration.getInstance().getData() != null
                && GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
            ApplicationContent.getInstance().setMenuObjects(
                    GeneralDeclaration.getInstance().getData().getMenuObjects());
        }

        setUpSideMenuAdapter();

        socialMediaFaceBookButton = (ImageButton) findViewById(R.id.next_tv_activity_social_facebook_button);
        socialMediaYoutubeButton = (ImageButton) findViewById(R.id.next_tv_activity_social_youtube_button);

        logoImageView = (ImageView) findViewById(R.id.next_tv_activity_logo_image_view);

        // The logo switches back to the main universe and marks its icon as selected.
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
                MainActivity.setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
            }
        });

        categoryTextView = (TextView) findViewById(R.id.next_tv_activity_category_name_tv);

    }

    // Null or empty URLs are ignored. The deep link's external URL is cleared only after the view
    // intent is started, so it is not opened a second time.
    private void openFromWebView(String externalUrl) {

        if (externalUrl != null && !externalUrl.isEmpty()) {
            Uri webpage = Uri.parse(externalUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

            startActivity(intent);

            AppController.getDeepLinkManager().clearExternalUrl();
        }
    }

    private void setBottomNavigationBarAdapter() {

        bottomNavigationRecycler.setHasFixedSize(true);
        bottomNavigationRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        optionsBarAdapter = new OptionsBarAdapter(this, this);
        bottomNavigationRecycler.setAdapter(optionsBarAdapter);
    }

    // Restores the last stack item of the current universe. A typed reference is cached only for
    // the fragment types checked below. My-watch also records its tag as the current fragment.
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
        // Pop animations are 0, so going back is not animated; only enter and exit fade.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);

        transaction.replace(R.id.next_tv_activity_frame_layout, stackItem.getFragment());
        // The back stack entry is named by the stack item's own tag, not by a fixed string.
        transaction.addToBackStack(stackItem.getFragmentTag());
        transaction.commit();
    }


    // Builds the side menu. Logged-in users, or a download2go dev build, get user types "1" and
    // "3". Everyone else gets "2" and "3".
    private ArrayList<SideMenuObject> initDrawerMenuList() {

        ArrayList<SideMenuObject> sub_list_object = new ArrayList<SideMenuObject>();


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

        // Order_num is compared as an integer, so "2", "10", "3" sort to 2, 3, 10 rather than
        // string order. A non-numeric value makes Integer.valueOf throw. Collections.sort is
        // stable, so equal numbers keep their incoming order.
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

    // Closes the drawer from the side matching the layout direction (right in RTL). Returning true
    // marks the item as handled.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        return true;
    }

    // Clears closingWarningShowed so it starts again from false after any navigation. The progress
    // dialog is shown before dispatch; the default branch dismisses it itself, because no fragment
    // is started to do so.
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

    private void startCarouselsFragment(Node node, boolean refresh) {
        setCurrentVisibleFragmentTag("carousels_fragment");
        carouselsFragment = (CarouselsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "carousels_fragment", node, refresh);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, carouselsFragment).addToBackStack("series").commit();
    }

    // The tag set here is the same one used for the stack manager lookup and the back stack entry.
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

    // Interactor and callback are set before the transaction is committed, so the fragment already
    // has them when it is attached.
    @Override
    public void startChannelCatchupFragment(Channel program, CatchupInteractor nodeType) {
        setCurrentVisibleFragmentTag("fragment_tags_channelcatchup");
        catchupChannelFragment = (CatchupChannelFragment)
                AppController.getUniversalsStackManager().getUniverseFragmentByTag(
                        AppController.getUniversalsStackManager().getUNIVERSE_ID(),
                        "fragment_tags_channelcatchup", program, false);

        catchupChannelFragment.setCatchupInteractor(nodeType);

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

    private void startMoviesGridFragment(Node node) {
        setCurrentVisibleFragmentTag("movies_grid");
        // Movies grid always passes refresh false; startFragmentByContextId does not forward its
        // flag here.
        moviesGridFragment = (MoviesGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "movies_grid", node, false);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, moviesGridFragment).addToBackStack("movies_grid").commit();
    }


    private void startAssetsGridFragment(Node node, boolean refresh) {
        setCurrentVisibleFragmentTag("assets_grid");
        // The stack manager is asked with refresh false. The real refresh flag reaches the
        // fragment only through setData on the next line.
        assetsFragment = (AssetsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "assets_grid", node, false);
        assetsFragment.setData(node, refresh);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, assetsFragment).addToBackStack("assets_grid").commit();
    }


    // Unlike the other screens, this fragment is created new each time instead of being taken from
    // the universe stack manager.
    private void startNotificationsAndRemindersFragment() {
        setCurrentVisibleFragmentTag("notifications_and_reminders_fragment");
        remaindersSettingsFragment = new NotificationsAndRemaindersSettingsFragment();

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, remaindersSettingsFragment).addToBackStack("notifications_and_reminders_fragment").commit();
    }

    // Looks the video fragment up by editorialToPlay, as set by the next-chapter listener. It
    // removes the fragment rather than hiding it, and adds no back stack entry.
    public void hideVideoFragment() {
        VodVideoFragment vodVideoFragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "video", editorialToPlay, false);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .remove(vodVideoFragment).commit();
    }

    // Shows the same lookup and records it on the back stack as "video".
    public void showVideoFragment() {
        VodVideoFragment vodVideoFragment = (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(AppController.getUniversalsStackManager().getUNIVERSE_ID(), "video", editorialToPlay, false);

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .show(vodVideoFragment).addToBackStack("video").commit();
    }

}
