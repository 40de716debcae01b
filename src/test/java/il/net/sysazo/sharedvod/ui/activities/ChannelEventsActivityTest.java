/*
 * Tests the channel events screen that opens from a channel tile on the live grid, in its phone
 * form and, on an extra-large landscape configuration, in its tablet form. openChannel starts the
 * main screen and clicks the grid item at a position. It checks which screen class the resulting
 * intent names, builds that activity, and keeps both controllers in fields so teardown can close
 * them. The tests then poll PlayingManager and the backend's request counts, running the main
 * looper's clock forward to fire delayed starts. They cover a lock without a purchase, live play
 * with one, quick swipes between channels, and a pause for a phone call.
 */
package il.net.sysazo.sharedvod.ui.activities;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Job 16: the channel events screen (a phone's, or a tablet's), opened from a channel of the live grid. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEventsActivityTest {

    private AppTestSupport app;
    private MainActivity main;
    private ActivityController<MainActivity> mainController;
    /**
     * Set only by openChannel; teardown treats it as the sign that both screens were opened.
     */
    private ActivityController<? extends Activity> events;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
    }

    @After
    public void stop() {
        // events and mainController are set together, so checking one covers both. The events
        // screen is closed before the main screen.
        if (events != null) {
            events.pause().stop().destroy();
            mainController.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void paidChannelStaysLockedWithoutAPurchase() throws Exception {
        paidChannelStaysLocked(ChannelEventsActivity.class, R.id.channel_events_activity_channels_recycler_view);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void paidChannelStaysLockedOnTabletWithoutAPurchase() throws Exception {
        // The tablet form uses its own activity class and pager view id, so both are passed to the
        // shared steps.
        paidChannelStaysLocked(ChannelEventsActivityTablets.class, R.id.channel_events_activity_recycler_view);
    }

    private void paidChannelStaysLocked(Class<? extends Activity> screen, int pagerId) throws Exception {
        Activity events = openChannel(screen, 1); // Sport 12
        PlayingManager playing = AppController.getPlayingManager();
        // The page adapter at position 1 is built asynchronously; waiting for isInitialized lets
        // the next line read a ready page.
        waitFor(() -> playing.getChannelProgramsTabletsAdapter() != null
                && playing.getChannelProgramsTabletsAdapter().getAdapterAtPosition(1).isInitialized());
        ChannelProgramsFragmentAdapter page = playing.getChannelProgramsTabletsAdapter().getAdapterAtPosition(1);
        assertEquals("Sport 12", page.getChannel().getChannelEditorial().getTitle());
        // The page starts its playing flow 200 ms after its programs arrive: the lock shows instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The 500 ms run covers the page's 200 ms delay, so the lock reflects the finished check.
        // No SRM session and no request for LIVE$12 may have been made.
        assertEquals(View.VISIBLE, lock(events, pagerId).getVisibility());
        assertTrue(app.backend.srmSessionIds().isEmpty());
        assertEquals(0, app.count("LIVE$12"));
    }

    @Test
    public void boughtChannelPlaysLiveInPlace() throws Exception {
        // With a purchase of T200 on the test account, the same channel must play. The lock must
        // then be GONE, not just invisible.
        app.backend.addPurchase(AppTestSupport.ACCOUNT, "T200");
        Activity events = openChannel(ChannelEventsActivity.class, 1);
        PlayingManager playing = AppController.getPlayingManager();
        waitFor(() -> playing.getChannelProgramsTabletsAdapter() != null
                && playing.getChannelProgramsTabletsAdapter().getAdapterAtPosition(1).isInitialized());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, lock(events, R.id.channel_events_activity_channels_recycler_view).getVisibility());
        // With the purchase the page plays the channel live in place.
        waitFor(() -> app.count("LIVE$12") > 0);
        // The shared linear player must also be playing, not only the stream requested.
        waitFor(() -> playing.getSharedLinearPlayer() != null && playing.getSharedLinearPlayer().isPlaying());
    }

    @Test
    public void quickSwipesAcrossThreeChannelsPlayEach() throws Exception {
        app.backend.addPurchase(AppTestSupport.ACCOUNT, "T200");
        Activity events = openChannel(ChannelEventsActivity.class, 0); // News 11
        PlayingManager playing = AppController.getPlayingManager();
        // The pager lists the channels in reverse (right to left): Kids 13 is its first item.
        DiscreteScrollView pager = events.findViewById(R.id.channel_events_activity_channels_recycler_view);
        String[] channels = {"News 11", "Sport 12", "Kids 13"};
        // The loop waits for each channel in turn and then swipes. After News 11 it scrolls to
        // position 1 (Sport 12), after Sport 12 to position 0 (Kids 13), and after Kids 13 it
        // makes no scroll.
        for (int i = 0; i < channels.length; i++) {
            String title = channels[i];
            // advance() leads the condition, so every poll moves the clock on by 100 ms. The title
            // check ties the playing player to the expected channel.
            waitFor(() -> advance() && playing.getSharedLinearPlayer() != null && playing.getSharedLinearPlayer().isPlaying()
                    && title.equals(playing.getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getTitle()));
            // The user swipes on within a second of the channel starting.
            if (i < 2) pager.smoothScrollToPosition(1 - i);
        }
        // Each channel swiped to must have had its stream requested at least once.
        assertTrue(app.count("LIVE$12") > 0 && app.count("LIVE$13") > 0);
    }

    @Test
    public void answeredCallStopsTheChannelAndTheReturnPlaysItAgain() throws Exception {
        Activity events = openChannel(ChannelEventsActivity.class, 0); // News 11
        PlayingManager playing = AppController.getPlayingManager();
        waitFor(() -> advance() && playing.getSharedLinearPlayer() != null && playing.getSharedLinearPlayer().isPlaying());
        // Requests for News 11 so far; the return after the call must add more.
        long before = app.count("LIVE$11");

        // A call rings and is answered: the phone's call screen covers this one.
        ShadowTelephonyManager phone = shadowOf(events.getSystemService(TelephonyManager.class));
        // Ringing and then off-hook is an answered call, after which the screen is paused and
        // stopped as the call screen covers it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // this.events is the controller field, while the local events is the activity it built.
        this.events.pause().stop();
        // The player may be released (null) or only stopped; either result passes.
        assertTrue(playing.getSharedLinearPlayer() == null || !playing.getSharedLinearPlayer().isPlaying());

        // The call ends and the screen comes back: the channel plays again.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        this.events.restart().resume();
        // A count for LIVE$11 above the one taken before the call shows the stream was requested
        // again, not merely unpaused.
        waitFor(() -> advance() && app.count("LIVE$11") > before);
        waitFor(() -> playing.getSharedLinearPlayer() != null && playing.getSharedLinearPlayer().isPlaying());
    }

    /** Lets the main looper's clock run on, for the pager's scrolling and the screen's delayed starts. */
    private static boolean advance() {
        // It always returns true, so it can lead an && chain inside waitFor and move the clock on
        // with each poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static View lock(Activity events, int pagerId) {
        View root = events.findViewById(pagerId);
        // The pager is laid out first so its items, and the lock image inside them, exist to be
        // found.
        layout(root);
        return root.findViewById(R.id.item_view_holder_channel_current_program_lock_image_view);
    }

    private Activity openChannel(Class<? extends Activity> screen, int position) throws Exception {
        mainController = app.startMain();
        main = mainController.get();
        RecyclerView grid = AppTestSupport.openLiveGrid(main);
        // Robolectric records the started activity instead of launching it, so the intent is
        // fetched and the screen is built from it by hand.
        grid.getChildAt(position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Robolectric's setup runs the activity through create, start and resume; the idle call
        // then runs the work that was posted meanwhile.
        events = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return events.get();
    }
}
