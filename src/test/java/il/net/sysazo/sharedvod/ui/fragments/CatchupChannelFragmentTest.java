package il.net.sysazo.sharedvod.ui.fragments;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 17: the catch-up universe from the bottom bar: channels, a channel's days, a show with its player. */
@RunWith(RobolectricTestRunner.class)
public class CatchupChannelFragmentTest {

    private AppTestSupport app;
    private MainActivity main;
    private ActivityController<MainActivity> controller;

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
        app.stop();
    }

    @Test
    public void catchupChannelShowsItsDaysAndAShowPlays() throws Exception {
        AppTestSupport.clickBottomBarItem(main, "72");
        waitFor(() -> current() instanceof CatchupAllChannelsFragment);
        RecyclerView grid = main.findViewById(R.id.catchup_fragment_recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        layout(grid);
        // Only the channels with catch-up: News 11 and Sport 12.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        idle();
        waitFor(() -> current() instanceof CatchupChannelFragment);
        // The channel's last week, one row a day from today back.
        RecyclerView days = main.findViewById(R.id.carousels_fragment_recycler_view);
        waitFor(() -> days.getAdapter() instanceof CatchupAdapter);
        assertEquals(7, days.getAdapter().getItemCount());
        ItemsViewHolderHorizontalScrollCarousel yesterday = AppTestSupport.carousel(days, "אתמול");
        assertEquals(8, yesterday.horizontal_recycler.getAdapter().getItemCount());

        yesterday.horizontal_recycler.getChildAt(0).performClick();
        idle();
        waitFor(() -> current() instanceof CatchupTvshowFragment);
        // The show asks for the channel's stream over the program's own window, and its licence.
        waitFor(() -> app.count("/shls/LIVE$11/index.m3u8?start=") == 1 && app.count("/client/getEntitlements") > 0);
        assertTrue(((CatchupTvshowFragment) current()).getPlayerFragment().isAdded());
        CatchupTvshowFragment show = (CatchupTvshowFragment) current();
        waitFor(() -> show.getPlayer().isPlaying());

        // Pause, then skip forward 10 s.
        View player = show.getPlayerFragment().getView();
        player.findViewById(R.id.shared_vod_player_pause_play_btn).performClick();
        assertFalse(show.getPlayer().isPlaying());
        int at = show.getPlayer().getCurrentPosition();
        player.findViewById(R.id.shared_vod_player_skip_fwd_btn).performClick();
        assertEquals(at + 10000, show.getPlayer().getCurrentPosition());

        // Leaving the screen keeps a bookmark of the show on the backend.
        controller.pause();
        waitFor(() -> !app.backend.bookmarks(AppTestSupport.ACCOUNT).isEmpty());
        assertTrue(app.backend.bookmarks(AppTestSupport.ACCOUNT).toString().contains(show.getProgram().getId()));

        // The system ends the app in the background and later brings the screen back from its saved
        // state, the app's memory gone: the app opens again, on its home screen.
        Bundle saved = new Bundle();
        controller.stop().saveInstanceState(saved);
        AppController.setUniversalsStackManager(null);
        MainActivity.killInstance();
        controller = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(saved);
        main = controller.get();
        waitFor(() -> current() instanceof UniverseGenericFragment);
        controller.pause().stop().destroy();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }
}
