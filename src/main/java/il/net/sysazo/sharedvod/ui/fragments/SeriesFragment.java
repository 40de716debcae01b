/*
 * Shows one series: a header with title, synopsis, poster and favorite toggle, and below it a tab
 * strip over a ViewPager with one episode-list page per season, or a single page when the series
 * has editorials but no seasons. setData stores the series node and passes it to the inherited
 * fetchData. onDataLoad copies the loaded seasons and editorials into that node and calls
 * initFragmentContent, which onResume also calls once data is present. initFragmentContent
 * rebuilds the pager adapter on every call and registers the visible page's list adapter with the
 * download manager, and the page-change listener repeats that registration whenever the tab
 * changes.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Season pages call back through onSeriesClick, which is passed straight on to the host's
 * SeriesItemListener.
 */
public class SeriesFragment extends BaseFragment implements SeriesSeasonPageFragment.SeriesSeasonPageFragmentListener {

    public static final String SERIES_ITEM_KEY = "series_item_key";
    /**
     * SeriesSeasonPageFragment reads this same literal from its arguments to load a season node
     * from a parcel.
     */
    public static final String SEASON_KEY = "episodes_list_key";
    private ImageView seriesImage;
    private View view;
    private TextView seriesName;
    private TextView seriesSynopsis;
    private ImageButton favoriteButton;
    private ViewPager mViewPager;
    private PagerAdapter adapter;
    private SeriesItemListener listener;
    /**
     * Stays false until the first onPause or invalidateViews; it is never reset, so from then on
     * every rebuild reapplies pagerPosition instead of choosing the default tab.
     */
    private boolean restorePagerLastPosition = false;
    private boolean firstTimeSeriesListSetListener = true;
    private int pagerPosition;
    private TabLayout mSlidingTabLayout;
    private TextView ratingTextView;
    private Node series;
    private FrameLayout frameLayoutContainer;
    /**
     * Each loop pass in initFragmentContent overwrites this, so after a rebuild it refers to the
     * fragment of the last page added.
     */
    private SeriesSeasonPageFragment seriesSeasonPageFragment;

    public SeriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the hosting activity implements
        // SeriesItemListener.
        listener = (SeriesItemListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.serie_fragment, container, false);
        seriesImage = view.findViewById(R.id.series_image);
        seriesName = view.findViewById(R.id.series_name);
        seriesSynopsis = view.findViewById(R.id.series_synopsis);
        favoriteButton = view.findViewById(R.id.series_favorite_button);
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        ratingTextView = view.findViewById(R.id.series_rating);
        frameLayoutContainer = view.findViewById(R.id.frame_layout_container);

        // On tablets the header container gets 62 percent of the height Utils.getHeight reports at
        // full width, e.g. 1000 gives 620.
        if (Utils.isTablet(getContext())) {
            int displayHeight = (int) (Utils.getHeight(getActivity()) * 0.62);
            AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
            frameLayoutContainer.setLayoutParams(params);
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favorite state is read at click time and passed along with the button, so
                // the favorites manager can flip it and update this button.
                AppController.getFavoritesManager().serviceActionToggleFavoriteNode(series, isFavoriteContent(), favoriteButton);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onResume, so the pager exists by the time onResume may call
        // initFragmentContent.
        mViewPager = view.findViewById(R.id.htab_viewpager);
        addPageChangeListenerToViewPager();
    }


    private void addPageChangeListenerToViewPager() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Keeps the download manager pointed at the list adapter of the visible season page; a
            // page whose view has not been created yet has no adapter and is skipped.
            @Override
            public void onPageSelected(int position) {
                //give the position and return the relevant fragment.
                SeriesSeasonPageFragment seriesSeasonPageFragmentByPosition = getSeriesSeasonPageFragmentByPosition(position);
                //check that is not null.
                if (isSeriesSeasonPageFragmentIsNotNull(seriesSeasonPageFragmentByPosition)) {
                    //check that his adapter not null.
                    if (isSeriesSeasonPageFragmentAdapterIsNotNull(seriesSeasonPageFragmentByPosition))
                        /*
                         * if both of the condition pass then we set to the download manager
                         * # SeriesListListenerInterface # the adapter of season page fragment.*/
                        AppController.getDownload2GoManager().setSeriesListListener(seriesSeasonPageFragmentByPosition.getAdapter());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private boolean isSeriesSeasonPageFragmentAdapterIsNotNull(SeriesSeasonPageFragment seriesSeasonPageFragmentByPosition) {
        return seriesSeasonPageFragmentByPosition.getAdapter() != null;
    }

    /**
     * Returns null for positions past the last page; the adapter must already have been built by
     * initFragmentContent, because it is read here without a check.
     */
    private SeriesSeasonPageFragment getSeriesSeasonPageFragmentByPosition(int position) {
        if (position >= adapter.getCount()) {
            return null;
        }
        return (SeriesSeasonPageFragment) adapter.getItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content is built right away only when data is present: the series has its own
        // editorials, or its first season holds at least one editorial; otherwise the screen waits
        // for onDataLoad.
        if (series != null && series.getEditorials() != null) {
            initFragmentContent();
        } else {
            if (series != null) {
                if (series.getSubFolders() != null && series.getSubFolders().size() > 0) {
                    if (((Node) series.getSubFolders().get(0)).getEditorials() != null && ((Node) series.getSubFolders().get(0)).getEditorials().size() > 0) {
                        initFragmentContent();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers the visible tab so that the rebuild on return reopens the same season.
        if (mViewPager != null) {
            restorePagerLastPosition = true;
            pagerPosition = mViewPager.getCurrentItem();
        }
    }

    /**
     * isFromSearch is not read; the node is stored before fetchData so that onDataLoad has a
     * series to fill.
     */
    public void setData(Node series, boolean isFromSearch) {
        this.series = series;
        fetchData(series, true);
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onSeriesClick(Editorial editorial, ArrayList<Editorial> editorials) {
        listener.onSeriesClick(editorial, editorials);
    }

    /**
     * Saves the current tab first, because initFragmentContent replaces the adapter and would
     * otherwise fall back to the default tab.
     */
    public void invalidateViews() {

        if (mViewPager != null) {
            restorePagerLastPosition = true;
            pagerPosition = mViewPager.getCurrentItem();
        }

        initFragmentContent();

    }

    private void setFavoriteIcon(boolean isFavorite, ImageButton favoriteButton) {
        if (isFavorite) {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Returns false while the user is logged out; otherwise asks ApplicationContent using the
     * series id and virtual link.
     */
    public boolean isFavoriteContent() {
        boolean favContent = false;
        if (AppController.getIsLoggedIn()) {
            favContent = ApplicationContent.getInstance().isFavoriteContent(series.getId(), series.getVirtualLink());
        }
        return favContent;
    }

    @Override
    public void onDataLoad(Node node) {
        // The loaded lists replace those on the stored series, not the series itself, so the
        // title, image and id set in setData are kept.
        series.setSubFolders(node.getSubFolders());
        series.setEditorials(node.getEditorials());
        // In right-to-left layouts the season order is reversed, and initFragmentContent then
        // selects the last index by default.
        if(series.getSubFolders() != null && AppController.isRTL()){
            Collections.reverse(series.getSubFolders());
        }
        initFragmentContent();
        Utils.dismissProgressDialog();
    }

    public void initFragmentContent() {
        seriesName.setText(series.getTitle());
        try {
            if (AppController.isRTL()) {
                // U+200F is the right-to-left mark; placing it at both ends keeps the synopsis
                // laid out right to left even when it begins or ends with Latin text or digits.
                String strSruces = "\u200F" + series.getShortDescription(Utils.getLanguage()) + "\u200F";
                seriesSynopsis.setText(strSruces);

            } else {
                seriesSynopsis.setText(series.getShortDescription(Utils.getLanguage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("play".equals("tricom")) {
            if (series.getRating() != null && series.getRating().getTitle() != null) {
                ratingTextView.setText(ContentHelperUtils.getRatingByFlavore(series.getRating().getTitle()));
            }
        }


        // The same URL serves as the header image and as the parent image stamped onto every
        // episode below.
        String url = PhotoManager.concatenateSeriesImagePath(series);
        if (isFavoriteContent()) {
            setFavoriteIcon(true, favoriteButton);
        } else {
            setFavoriteIcon(false, favoriteButton);
        }

        Glide.with(getActivity()).load(url).into(seriesImage);
        // A new adapter is created on every call; pages come from the seasons when there is at
        // least one, otherwise from the series' own editorials as a single tab.
        if (series.getSubFolders() != null || series.getEditorials() != null) {
            adapter = new PagerAdapter(getChildFragmentManager());
            if (series.getSubFolders() != null && series.getSubFolders().size() > 0) {
                // More than five seasons switch the tabs to scrolling, e.g. six seasons scroll
                // while five share the width.
                if (series.getSubFolders().size() > 5) {
                    mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                } else {
                    mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
                    mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                }

                for (int i = 0; i < series.getSubFolders().size(); i += 1) {
                    seriesSeasonPageFragment = new SeriesSeasonPageFragment();
                    Node season = (Node) series.getSubFolders().get(i);
                    // Each episode is stamped with its series' id, title, image URL and context
                    // id, so it carries its parent's details on its own.
                    for (Editorial editorial : season.getEditorials()) {
                        editorial.setParent_id(series.getId());
                        editorial.setParentName(series.getTitle());
                        editorial.setParentNodeImagePath(url);
                        editorial.setParentContextId(series.getContextId());
                    }

                    seriesSeasonPageFragment.setData(season, season.getEditorials(), this);

                    // The tab title is the translated word for Season followed by the season's
                    // getChanelBarkerRef value.
                    adapter.addFragment(seriesSeasonPageFragment, ContentHelperUtils.getTranslationByKey("Season") + " " + season.getChanelBarkerRef());
                }
            } else if (series.getEditorials() != null) {
                // A lone tab is centered instead of filling the strip.
                mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
                mSlidingTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                seriesSeasonPageFragment = new SeriesSeasonPageFragment();
                for (Editorial editorial : series.getEditorials()) {
                    editorial.setParent_id(series.getId());
                    editorial.setParentName(series.getTitle());
                    editorial.setParentNodeImagePath(url);
                    editorial.setParentContextId(series.getContextId());
                }
                seriesSeasonPageFragment.setData(series, series.getEditorials(), this);
                adapter.addFragment(seriesSeasonPageFragment, series.getTitle());
            }
            // setupWithViewPager is called after setAdapter so the tabs are created from the new
            // adapter's page titles.
            mViewPager.setAdapter(adapter);
            mSlidingTabLayout.setupWithViewPager(mViewPager);

            // A saved position takes precedence; without one, only right-to-left layouts move off
            // the first tab.
            if (restorePagerLastPosition) {
                mViewPager.setCurrentItem(pagerPosition);
            } else {
                // if season trace -> default last season index.
                if (series.getSubFolders() != null) {
                    if (AppController.isRTL()) {
                        // The index equals the season count, one past the last page; ViewPager
                        // clamps it, so with 3 seasons it selects index 2, the last tab.
                        mViewPager.setCurrentItem(series.getSubFolders().size());
                    }

                }
            }

            /*
             * Set first time to true to make the first page SeriesListAdapterListener
             * Handle all the editorial items that pass themselves to adapterListener*/

            SeriesSeasonPageFragment seriesSeasonPageFragmentByPosition = getSeriesSeasonPageFragmentByPosition(mViewPager.getCurrentItem());

            //not null
            if (isSeriesSeasonPageFragmentIsNotNull(seriesSeasonPageFragmentByPosition)) {
                //just first time.
                seriesSeasonPageFragmentByPosition.setFirstTimeSeriesListSetListener(true);
                //not null
                if (isSeriesSeasonPageFragmentAdapterIsNotNull(seriesSeasonPageFragmentByPosition)) {
                    // If the page's view has not been created yet its adapter is null and this is
                    // skipped; the flag set just above then makes the page's onCreateView register
                    // its own adapter.
                    AppController.getDownload2GoManager().setSeriesListListener(seriesSeasonPageFragmentByPosition.getAdapter());
                }
            }

        }
    }

    private FrameLayout.LayoutParams getImageLayoutParams() {
        if (Utils.isTablet(getActivity())) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return new FrameLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.widthPixels);
        }
    }

    private int getImageWidth(int width) {
        return 239 * width / 288;
    }

    private boolean isSeriesSeasonPageFragmentIsNotNull(SeriesSeasonPageFragment seriesSeasonPageFragment) {
        return seriesSeasonPageFragment != null;
    }

    public interface SeriesItemListener {
        void onSeriesClick(Editorial editorial, ArrayList<Editorial> editorials);
    }

    /**
     * Pages and titles sit in two parallel lists kept in step by addFragment; getItem returns the
     * stored instance instead of creating a new one.
     */
    static class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Parcelable saveState() {
            //Do not call super.saveState();
            return null;
        }
    }
}
