/*
 * Checks the favourites universe under a Hebrew, right-to-left configuration. The test marks one
 * channel from the live grid and one movie from its page as favourites, waiting each time for the
 * backend's favourites list for the account to grow. It then opens the universe from the bottom
 * bar and expects one item in the VOD tab and one in the channels tab. The activity controller is
 * kept so that stop() can destroy the activity before the backend stops.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The favourites universe (job 22), opened from the bottom bar by the signed-in phone user: the favourite
 * movie in its VOD tab and the favourite channel in its channels tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "iw-rIL-ldrtl") // a Hebrew device
public class FavoritesFragmentNewTest {

    private AppTestSupport app;
    /**
     * Kept besides the activity because openMovie needs it and stop() drives the activity's
     * lifecycle through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
    }

    @After
    public void stop() {
        // The activity is torn down through pause, stop and destroy only while it is still alive.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void favouritesUniverseShowsTheFavouriteMovieAndChannel() throws Exception {
        // A favourite channel from the live grid and a favourite movie from its page.
        RecyclerView grid = AppTestSupport.openLiveGrid(main);
        grid.getChildAt(0).findViewById(R.id.item_view_holder_channel_toggle_favorites_btn).performClick();
        // The first tap must be stored before the second favourite is added, so the later count of
        // 2 means both were saved.
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 1);
        AppTestSupport.openMovie(controller, "E_RIVER").getView().findViewById(R.id.favorite_button).performClick();
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 2);

        // The test expects this bottom bar item to bring up the favourites fragment.
        AppTestSupport.clickBottomBarItem(main, "600");
        // Waits for the view too, because the fragment can be attached before its view is created.
        waitFor(() -> currentFragment() instanceof FavoritesFragment && currentFragment().getView() != null);
        ViewPager tabs = currentFragment().getView().findViewById(R.id.favorites_fragment_viewpager);
        RecyclerView vods = tabs.findViewById(R.id.favorites_fragment_recycler_view);
        // The VOD tab is the pager's first page, so its list is found without switching pages.
        waitFor(() -> vods.getAdapter() != null && vods.getAdapter().getItemCount() == 1);

        // The channels list is looked up only after switching to the second page and idling, so
        // that page has been created.
        tabs.setCurrentItem(1);
        idle();
        RecyclerView channels = tabs.findViewById(R.id.favorites_channels_fragment_recycler_view);
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 1);
    }

    /**
     * Whatever fragment currently fills MainActivity's main frame.
     */
    private Fragment currentFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }
}
