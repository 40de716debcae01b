package il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;

import java.lang.reflect.Field;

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
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // A fresh process: no download manager kept from an earlier test.
        Field manager = AppController.class.getDeclaredField("download2GoManager");
        manager.setAccessible(true);
        manager.set(null, null);
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
    }

    @After
    public void stop() {
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void myWatchShowsTheFavouritesAndTheDownloadWithTheirAllScreens() throws Exception {
        // A favourite channel from the live grid, a favourite movie and a free trailer downloaded from their pages.
        clickBottomBarItem("62");
        waitFor(() -> main.linearFragment != null && main.linearFragment.getAllLinearChannelsGridFragment() != null
                && main.linearFragment.getAllLinearChannelsGridFragment().getChannelsGridAdapter() != null);
        RecyclerView grid = main.linearFragment.getAllLinearChannelsGridFragment().getAllLinearChannelsGridRecyclerView();
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.item_view_holder_channel_toggle_favorites_btn).performClick();
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 1);
        View river = openMovie("E_RIVER");
        river.findViewById(R.id.favorite_button).performClick();
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 2);
        RingProgressBar download = openMovie("E_TRAILER").findViewById(R.id.download_btn);
        download.performClick();
        waitFor(() -> download.getDownloadState() == RingProgressBar.DownloadState.STATE_SUCCESSFUL);

        clickBottomBarItem("0");
        waitFor(() -> currentFragment() instanceof MyWatchFragment);
        RecyclerView rows = currentFragment().getView().findViewById(R.id.my_watch_recycler_view);
        waitFor(() -> row(rows, R.id.my_watch_vod_favorites_rv).getAdapter() != null
                && row(rows, R.id.my_watch_vod_favorites_rv).getAdapter().getItemCount() == 1
                && row(rows, R.id.my_watch_downloads_rv).getAdapter() != null
                && row(rows, R.id.my_watch_downloads_rv).getAdapter().getItemCount() == 1
                && row(rows, R.id.my_watch_linear_favorites_rv).getAdapter() != null
                && row(rows, R.id.my_watch_linear_favorites_rv).getAdapter().getItemCount() == 1);

        rows.findViewById(R.id.my_watch_linear_favorites_all_tv).performClick();
        idle();
        assertTrue(currentFragment() instanceof MyWatchAllFavoriteChannelsGridFragment);
        main.onBackPressed();
        waitFor(() -> currentFragment() instanceof MyWatchFragment);
        RecyclerView shown = currentFragment().getView().findViewById(R.id.my_watch_recycler_view);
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
        clickBottomBarItem("0");
        waitFor(() -> currentFragment() instanceof MyWatchFragment);
        RecyclerView rows = currentFragment().getView().findViewById(R.id.my_watch_recycler_view);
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
        return row != null ? row : new RecyclerView(main);
    }

    private View openMovie(String id) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("DEEP_LINK", "deeplink/universeId:61?eventId:" + id + "?isEditorial:1");
        controller.newIntent(new Intent().putExtra("DEEP_LINK_BUNDLE", bundle));
        waitFor(() -> currentFragment() instanceof MovieFragment && currentFragment().getView() != null
                && id.equals(((Editorial) currentFragment().getArguments().getParcelable("movie_item_key")).getId()));
        return currentFragment().getView();
    }

    private Fragment currentFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    private void clickBottomBarItem(String universeId) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        layout(bar);
        OptionsBarAdapter adapter = (OptionsBarAdapter) bar.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (universeId.equals(String.valueOf(adapter.getList().get(i).getId()))) {
                bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.optionBarItemContainer).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no bottom bar item " + universeId);
    }
}
