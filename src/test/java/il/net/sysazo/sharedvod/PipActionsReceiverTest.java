package il.net.sysazo.sharedvod;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import dorsafen.nmp.sdk.NMPVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Picture in picture (job 20): while a movie plays in PiP, the window's pause and play actions
 * reach the player through the receiver registered on entering PiP.
 */
@RunWith(RobolectricTestRunner.class)
public class PipActionsReceiverTest {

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
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void pipPauseAndPlayActionsDriveThePlayer() throws Exception {
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
        AppTestSupport.openMovie(controller, "E_TRAILER");
        main.findViewById(R.id.play_btn).performClick();
        idle();
        waitFor(() -> AppController.getPlayingManager().getSharedVodPlayer() != null
                && AppController.getPlayingManager().getSharedVodPlayer().getNmpVideoView().isPlaying());
        NMPVideoView player = AppController.getPlayingManager().getSharedVodPlayer().getNmpVideoView();

        main.onPictureInPictureModeChanged(true, new Configuration());
        pipAction("Pause");
        assertFalse(player.isPlaying());
        pipAction("Play");
        assertTrue(player.isPlaying());
    }

    private void pipAction(String action) {
        main.sendBroadcast(new Intent(main.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", action));
        idle();
    }
}
