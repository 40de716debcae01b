/*
 * Hosts favorites in a two-page ViewPager with tabs, VOD first and channels second, and forwards
 * data and refresh calls to the page fragments. The pager adapter creates the pages and records
 * the fragments actually in use in vodFragment and linearFragment, which the setters can also
 * fill. setVODFavoritesData and invalidateViews reach a page only when it exists and has a view,
 * so calls made before then are dropped.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;

/**
 * The favorites screen with two tabs: favorite VOD (FavoritesFragmentNew) and favorite channels
 * (FavoriteChannelsFragment). The "showVOD" argument picks the tab it opens on.
 */
public class FavoritesFragment extends Fragment {

    /**
     * Page indices in the pager; getItem and instantiateItem treat any position other than TAB_VOD
     * as the channels page.
     */
    private static final int TAB_VOD = 0;
    private static final int TAB_CHANNELS = 1;

    private FavoritesFragmentNew vodFragment;
    private FavoriteChannelsFragment linearFragment;

    public void setVODFragment(FavoritesFragmentNew vodFragment) {
        this.vodFragment = vodFragment;
    }

    public void setLinearFragment(FavoriteChannelsFragment linearFragment) {
        this.linearFragment = linearFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites_fragment_layout, container, false);
        TabLayout tabLayout = view.findViewById(R.id.favorites_fragment_sliding_tabs);
        ViewPager viewPager = view.findViewById(R.id.favorites_fragment_viewpager);

        viewPager.setAdapter(new FavoritesPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        // With no arguments, or with no showVOD key, the VOD tab opens.
        boolean showVOD = getArguments() == null || getArguments().getBoolean("showVOD", true);
        viewPager.setCurrentItem(showVOD ? TAB_VOD : TAB_CHANNELS);
        return view;
    }

    /**
     * Hands the favorites the backend returned to the VOD tab, once that tab has its views.
     */
    public void setVODFavoritesData(BaseObjectsList data) {
        if (vodFragment != null && vodFragment.getView() != null) {
            vodFragment.onFavoritesLoaded(data);
        }
    }

    /**
     * Refreshes both tabs after a favorite was added or removed.
     */
    public void invalidateViews() {
        if (vodFragment != null && vodFragment.getView() != null) {
            vodFragment.invalidateViews();
        }
        if (linearFragment != null && linearFragment.getView() != null) {
            linearFragment.invalidateViews();
        }
    }

    private class FavoritesPagerAdapter extends FragmentPagerAdapter {

        FavoritesPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible page is resumed; the other page is held at started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Reuses a fragment already set through the setters or created earlier;
            // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
            // for the page.
            if (position == TAB_VOD) {
                if (vodFragment == null) {
                    vodFragment = new FavoritesFragmentNew();
                }
                return vodFragment;
            }
            if (linearFragment == null) {
                linearFragment = new FavoriteChannelsFragment();
            }
            return linearFragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After recreation the FragmentManager returns its restored fragment without calling
            // getItem, so the fields are updated here to point at the fragments actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == TAB_VOD) {
                vodFragment = (FavoritesFragmentNew) fragment;
            } else {
                linearFragment = (FavoriteChannelsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up from translation keys on each call.
            return position == TAB_VOD
                    ? ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteVOD")
                    : ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteChannels");
        }
    }
}
