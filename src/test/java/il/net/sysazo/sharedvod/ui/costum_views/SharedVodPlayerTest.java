/*
 * Drives a bought movie through the main screen against the test backend. A purchase recorded
 * before start-up leaves the lock button hidden, and play() starts the shared VOD player. A seek
 * to 600 s followed by a back press makes the app post a bookmark, and a second play() must start
 * at or past it. The test and teardown share controller and main, and teardown destroys the
 * activity only if the test left it alive.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import static il.net.sysazo.sharedvod.AppTestSupport.ACCOUNT;
import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;

import dorsafen.nmp.sdk.NMPVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The VOD player of a bought movie (job 18): the purchase unlocks it, leaving sends its bookmark,
 * and playing it again resumes from that bookmark.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedVodPlayerTest {

    private AppTestSupport app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
    }

    @After
    public void stop() {
        // controller stays null if startMain failed, and the isDestroyed check avoids destroying
        // an activity twice.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void boughtMoviePlaysAndResumesFromItsBookmark() throws Exception {
        // The purchase is recorded before the app starts, so the movie page loads as already
        // bought.
        app.backend.addPurchase(ACCOUNT, "E_RIVER");
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
        AppTestSupport.openMovie(controller, "E_RIVER");
        assertEquals(View.GONE, main.findViewById(R.id.lock_button).getVisibility());

        NMPVideoView player = play();
        // 600_000 ms is the same 600 s that the bookmark wait below accepts as position >= 600.
        player.seekTo(600_000);
        main.onBackPressed();
        // Running the main looper lets the back press finish and the bookmark request go out.
        idle();
        waitFor(() -> app.backend.bookmarks(ACCOUNT).stream().anyMatch(b -> b.get("contentId").getAsString().equals("E_RIVER")
                && b.get("position").getAsInt() >= 600));

        // play_btn belongs to the movie page, so the page must be back in the frame before play()
        // is called again.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof MovieFragment);
        assertTrue(play().getCurrentPosition() >= 600_000);
    }

    /**
     * Clicks play, idles, then waits until the shared VOD player exists and is playing, and
     * returns its video view.
     */
    private NMPVideoView play() throws Exception {
        main.findViewById(R.id.play_btn).performClick();
        idle();
        waitFor(() -> AppController.getPlayingManager().getSharedVodPlayer() != null
                && AppController.getPlayingManager().getSharedVodPlayer().getNmpVideoView().isPlaying());
        return AppController.getPlayingManager().getSharedVodPlayer().getNmpVideoView();
    }
}
