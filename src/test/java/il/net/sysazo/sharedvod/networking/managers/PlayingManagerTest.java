package il.net.sysazo.sharedvod.networking.managers;

import static il.net.sysazo.sharedvod.AppTestSupport.ACCOUNT;
import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;

import dorsafen.nmp.sdk.NMPVideoView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Playing VOD (job 18) from the movie page: the purchase check, the backend's entitlement, the DRM
 * session, the player, the SRM session with its order log and keep-alive, the bookmark sent on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingManagerTest {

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
        if (controller != null && !main.isDestroyed()) {
            idle(); // the services that a return binds connect before the screen goes
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void lockedMovieDoesNotPlayWhileTheFreeTrailerPlaysWithItsSession() throws Exception {
        app.backend.setSessionTimeout(2); // the app keeps it alive every half timeout
        openMovie("E_RIVER", "River Run");
        // Not bought: locked on the page, and play stops at the purchase check.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lock_button).getVisibility());
        main.findViewById(R.id.play_btn).performClick();
        Dialog dialog = AppTestSupport.shownAfterItsDelay(ErrorManager.ErrorDialog.class);
        assertTrue(dialog != null);
        assertEquals(0, app.count("/shls/") + app.count("/client/getEntitlements"));
        dialog.dismiss();

        deepLink("E_TRAILER", "Coming Soon");
        String first = playWithItsSession(1);
        List<String> requests = app.backend.requests();
        assertTrue(indexOf(requests, "POST /client/getEntitlements") < indexOf(requests, "POST /srm/sessions"));
        assertTrue(app.backend.bookmarks(ACCOUNT).stream().anyMatch(b -> b.get("contentId").getAsString().equals("E_TRAILER")));

        // Watching it again opens a session of its own with its log order, and its leave closes that one.
        assertNotEquals(first, playWithItsSession(2));
    }

    @Test
    public void answeredCallPausesTheMovieAndClosesItsSessionAndTheReturnResumesIt() throws Exception {
        openMovie("E_TRAILER", "Coming Soon");
        play();
        NMPVideoView player = AppController.getPlayingManager().getSharedVodPlayer().getNmpVideoView();
        waitFor(() -> app.count("POST /srm/sessions") == 1 && app.backend.srmSessionIds().size() == 1);
        String sessionId = app.backend.srmSessionIds().iterator().next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // A call is answered (job 21): the phone's call screen covers the app.
        controller.pause().stop();
        int stood = player.getCurrentPosition();
        assertFalse(player.isPlaying());
        waitFor(() -> app.count("DELETE /srm/sessions/" + sessionId) == 1 && app.backend.srmSessionIds().isEmpty());

        // The call ends and the app comes back: the movie goes on from where it stood, in a new session.
        controller.restart().resume();
        waitFor(() -> player.isPlaying() && app.count("POST /srm/sessions") == 2);
        assertTrue(stood > 4000 && Math.abs(player.getCurrentPosition() - stood) < 1000);
    }

    /** Plays the page's movie, checks its session's log order, leaves, and returns the session's id once closed. */
    private String playWithItsSession(int plays) throws Exception {
        play();
        waitFor(() -> app.backend.logs().stream().filter(l -> l.get("path").contains("logOrder")).count() == plays);
        Map<String, String> order = app.backend.logs().stream().filter(l -> l.get("path").contains("logOrder")).skip(plays - 1).findFirst().get();
        String sessionId = order.get("streamid"); // the session opened for this play, kept alive
        assertEquals(plays, app.count("POST /srm/sessions"));
        assertEquals("E_TRAILER", order.get("assetID"));
        waitFor(() -> app.count("PUT /srm/sessions/" + sessionId) > 0);
        // Leaving sends the last bookmark and closes the session.
        main.onBackPressed();
        idle();
        waitFor(() -> app.count("DELETE /srm/sessions/" + sessionId) == 1 && app.backend.srmSessionIds().isEmpty());
        return sessionId;
    }

    private void play() throws Exception {
        main.findViewById(R.id.play_btn).performClick();
        idle();
        PlayingManager playing = AppController.getPlayingManager();
        // Until the new player is set, the manager may still hold the last one, its video view released.
        waitFor(() -> playing.getSharedVodPlayer() != null && playing.getSharedVodPlayer().getNmpVideoView() != null
                && playing.getSharedVodPlayer().getNmpVideoView().isPlaying());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof VodVideoFragment);
    }

    private void openMovie(String eventId, String title) throws Exception {
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
        deepLink(eventId, title);
    }

    private void deepLink(String eventId, String title) throws Exception {
        AppTestSupport.openMovie(controller, eventId);
        waitFor(() -> title.equals(((TextView) main.findViewById(R.id.item_title)).getText().toString()));
    }

    private static int indexOf(List<String> requests, String prefix) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).startsWith(prefix)) {
                return i;
            }
        }
        throw new AssertionError("no request " + prefix);
    }
}
