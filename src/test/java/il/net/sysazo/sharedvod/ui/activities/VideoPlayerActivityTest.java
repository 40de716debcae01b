package il.net.sysazo.sharedvod.ui.activities;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPlayerChannel;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * Live playing (job 19): a free channel opened from the live grid plays with the backend's
 * entitlement, and its full-screen button opens the big player with the same player in it and the
 * channel's programs listed, and picture in picture from there (job 20).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private AppTestSupport app;
    private ActivityController<ChannelEventsActivity> events;
    private ActivityController<VideoPlayerActivity> big;
    private ActivityController<ChannelEventsActivity> under; // stopped beneath the big player

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
    }

    @After
    public void stop() {
        if (big != null) {
            big.pause().stop().destroy();
        }
        if (events != null) {
            events.pause().stop().destroy();
        }
        if (under != null) {
            under.destroy();
        }
        app.stop();
    }

    @Test
    public void freeChannelPlaysLiveAndGoesFullScreen() throws Exception {
        ChannelEventsActivity channelEvents = openChannel(0); // News 11
        PlayingManager playing = AppController.getPlayingManager();
        waitUntilPlaying(playing, "News 11");
        assertEquals(1, app.count("POST /client/getEntitlements"));

        goFullScreen(channelEvents, playing);
        assertEquals(1, playing.getVideoFragmentState());
        assertTrue(playing.getSharedLinearPlayer().getParent() == big.get().findViewById(R.id.video_player_activity_frame_layout));
        assertTrue(playing.getSharedLinearPlayer().getNmpVideoView().isPlaying());
        // The big player lists the channel's programs.
        waitFor(() -> playing.getSharedLinearPlayer().getPlayerChannelsProgramsAdapter() != null
                && playing.getSharedLinearPlayer().getPlayerChannelsProgramsAdapter().getItemCount() > 0);

        // Job 20: leaving the app from the big player goes on in picture in picture, whose pause action pauses.
        big.userLeaving();
        assertTrue(big.get().isInPictureInPictureMode());
        big.get().onPictureInPictureModeChanged(true, new Configuration(big.get().getResources().getConfiguration()));
        big.get().sendBroadcast(new Intent(big.get().getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Pause"));
        waitFor(() -> !playing.getSharedLinearPlayer().getNmpVideoView().isPlaying());
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land") // a phone held sideways, as the big player is
    public void bigPlayerStripShowsProgramsAndATappedChannelPlays() throws Exception {
        ChannelEventsActivity channelEvents = openChannel(0); // News 11
        PlayingManager playing = AppController.getPlayingManager();
        waitUntilPlaying(playing, "News 11");
        goFullScreen(channelEvents, playing);
        RecyclerView strip = playing.getSharedLinearPlayer().findViewById(R.id.video_fragment_dorsafen_top_info_bar_recycler_view);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2); // News 11, Kids 13
        playing.getSharedLinearPlayer().findViewById(R.id.shared_linear_player_arrow_down).performClick();
        assertTrue(strip.isShown());
        idle(); // the strip settles on the playing channel without zapping
        int kids = 0; // the strip lists the channels the user may watch, each with its programs
        while (!"Kids 13".equals(playing.getChannelsListInteractor().getChannelArrayListForBigPlayer().get(kids).getChannelEditorial().getTitle())) {
            kids++;
        }
        ItemViewHolderPlayerChannel news = (ItemViewHolderPlayerChannel) strip.findViewHolderForAdapterPosition(1 - kids);
        assertTrue(news.recyclerView.getAdapter().getItemCount() > 0);
        strip.findViewHolderForAdapterPosition(kids).itemView.performClick(); // the user taps Kids 13
        waitUntilPlaying(playing, "Kids 13");
        assertTrue(app.count("LIVE$13") > 0);
    }

    /** The small player's full-screen button opens the big player over the channel events screen. */
    private void goFullScreen(ChannelEventsActivity channelEvents, PlayingManager playing) {
        AppTestSupport.onTop(channelEvents);
        playing.getSharedLinearPlayer().findViewById(R.id.video_fragment_dorsafen_screen_size_btn).performClick();
        Intent intent = shadowOf(channelEvents).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        under = events;
        events = null; // paused and stopped under the big player, as on a device
        under.pause();
        big = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        under.stop();
        idle();
    }

    private static void waitUntilPlaying(PlayingManager playing, String channel) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return playing.getSharedLinearPlayer() != null && playing.getSharedLinearPlayer().getNmpVideoView().isPlaying()
                    && channel.equals(playing.getCurrentChannel().getChannelEditorial().getTitle());
        });
    }

    private ChannelEventsActivity openChannel(int position) throws Exception {
        ActivityController<MainActivity> mainController = app.startMain();
        MainActivity main = mainController.get();
        RecyclerView grid = AppTestSupport.openLiveGrid(main);
        grid.getChildAt(position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        events = Robolectric.buildActivity(ChannelEventsActivity.class, intent).setup();
        idle();
        return events.get();
    }
}
