package il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * My Watch (job 23), opened from the bottom bar by the signed-in phone user: the favourite channels,
 * favourite VOD and downloads rows, each with its "all" screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "iw-rIL-ldrtl") // a Hebrew device
public class MyWatchFragmentTest {

    private AppTestSupport app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Runs before each test; the empty-state test relies on the backend started here holding
        // no favourites for the account.
        app = AppTestSupport.startBackend();
        // Done before startMain so that the activity starts with the phone user already
        // remembered.
        app.rememberPhoneUser();
        // Registers 1 << 20 (1,048,576) blocks for external storage, all of them free and
        // available, so StatFs there reports room for the trailer download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
    }

    @After
    public void stop() {
        // The guard makes teardown skip pause, stop and destroy when the activity is already
        // destroyed.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void myWatchShowsTheFavouritesAndTheDownloadWithTheirAllScreens() throws Exception {
        // A favourite channel from the live grid, a favourite movie and a free trailer downloaded from their pages.
        RecyclerView grid = AppTestSupport.openLiveGrid(main);
        // Toggles the favourite on the first channel laid out in the grid; the wait below checks
        // the backend rather than the button, so it passes only once the request has been stored.
        grid.getChildAt(0).findViewById(R.id.item_view_holder_channel_toggle_favorites_btn).performClick();
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 1);
        View river = openMovie("E_RIVER");
        river.findViewById(R.id.favorite_button).performClick();
        // The count reaches 2 because channel and movie favourites share one list per account on
        // the backend; the My Watch rows below expect one of each in separate rows.
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 2);
        RingProgressBar download = openMovie("E_TRAILER").findViewById(R.id.download_btn);
        download.performClick();
        // Waiting for STATE_SUCCESSFUL makes sure the downloads row holds a finished item before
        // My Watch is opened.
        waitFor(() -> download.getDownloadState() == RingProgressBar.DownloadState.STATE_SUCCESSFUL);

        AppTestSupport.clickBottomBarItem(main, "0");
        waitFor(() -> currentFragment() instanceof MyWatchFragment);
        RecyclerView rows = currentFragment().getView().findViewById(R.id.my_watch_recycler_view);
        // Polls until all three rows are bound with one item each; while a row is missing, row()
        // gives a list with no adapter, so the check stays false instead of throwing.
        waitFor(() -> row(rows, R.id.my_watch_vod_favorites_rv).getAdapter() != null
                && row(rows, R.id.my_watch_vod_favorites_rv).getAdapter().getItemCount() == 1
                && row(rows, R.id.my_watch_downloads_rv).getAdapter() != null
                && row(rows, R.id.my_watch_downloads_rv).getAdapter().getItemCount() == 1
                && row(rows, R.id.my_watch_linear_favorites_rv).getAdapter() != null
                && row(rows, R.id.my_watch_linear_favorites_rv).getAdapter().getItemCount() == 1);

        rows.findViewById(R.id.my_watch_linear_favorites_all_tv).performClick();
        // idle() has to let the navigation finish, because the assertion checks only once and does
        // not wait.
        idle();
        assertTrue(currentFragment() instanceof MyWatchAllFavoriteChannelsGridFragment);
        main.onBackPressed();
        waitFor(() -> currentFragment() instanceof MyWatchFragment);
        // Looked up again after going back, because the fragment may now have a new view.
        RecyclerView shown = currentFragment().getView().findViewById(R.id.my_watch_recycler_view);
        // Lays the list out on each poll, because the VOD row's "all" link is found only once that
        // row is bound.
        waitFor(() -> { layout(shown); return shown.findViewById(R.id.my_watch_vod_favorites_all_tv) != null
                && shown.findViewById(R.id.my_watch_vod_favorites_all_tv).getVisibility() == View.VISIBLE; });
        shown.findViewById(R.id.my_watch_vod_favorites_all_tv).performClick();
        idle();
        assertTrue(currentFragment() instanceof MyWatchAllFavoriteVodsGridFragment);
        main.onBackPressed();
        waitFor(() -> currentFragment() instanceof MyWatchFragment);

        RecyclerView again = currentFragment().getView().findViewById(R.id.my_watch_recycler_view);
        waitFor(() -> { layout(again); return again.findViewById(R.id.my_watch_downloads_all_tv) != null
                && again.findViewById(R.id.my_watch_downloads_all_tv).getVisibility() == View.VISIBLE; });
        again.findViewById(R.id.my_watch_downloads_all_tv).performClick();
        idle();
        assertTrue(currentFragment() instanceof DownloadsFragment);
    }

    @Test
    public void rowsWithNothingInThemShowTheirEmptyState() throws Exception {
        AppTestSupport.clickBottomBarItem(main, "0");
        waitFor(() -> currentFragment() instanceof MyWatchFragment);
        RecyclerView rows = currentFragment().getView().findViewById(R.id.my_watch_recycler_view);
        // Each pair is a row's empty-state view and its "all" link; the link must be GONE while
        // the empty state is shown.
        for (int[] row : new int[][]{{R.id.my_watch_empty_linear_favorites_view_cl, R.id.my_watch_linear_favorites_all_tv},
                {R.id.my_watch_empty_vod_favorites_view_cl, R.id.my_watch_vod_favorites_all_tv},
                {R.id.my_watch_empty_downloads_view_cl, R.id.my_watch_downloads_all_tv}}) {
            waitFor(() -> { layout(rows); return rows.findViewById(row[0]) != null && rows.findViewById(row[0]).getVisibility() == View.VISIBLE; });
            assertEquals(View.GONE, rows.findViewById(row[1]).getVisibility());
        }
    }

    private RecyclerView row(RecyclerView rows, int id) {
        layout(rows);
        RecyclerView row = rows.findViewById(id);
        // A new RecyclerView has no adapter, which keeps the caller's null check false until the
        // row exists.
        return row != null ? row : new RecyclerView(main);
    }

    private View openMovie(String id) throws Exception {
        return AppTestSupport.openMovie(controller, id).getView();
    }

    private Fragment currentFragment() {
        // The screen on show is the fragment that fills next_tv_activity_frame_layout.
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }
}
