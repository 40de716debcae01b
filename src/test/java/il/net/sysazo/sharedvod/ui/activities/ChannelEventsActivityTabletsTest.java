package il.net.sysazo.sharedvod.ui.activities;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Job 16 on a tablet: the tablets' channel events screen, opened from a channel of the live grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ChannelEventsActivityTabletsTest {

    private AppTestSupport app;
    private MainActivity main;
    private ActivityController<MainActivity> mainController;
    private ActivityController<ChannelEventsActivityTablets> events;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
    }

    @After
    public void stop() {
        if (events != null) {
            events.pause().stop().destroy();
            mainController.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void paidChannelStaysLockedOnTabletWithoutAPurchase() throws Exception {
        ChannelEventsActivityTablets events = openChannel(1); // Sport 12
        PlayingManager playing = AppController.getPlayingManager();
        waitFor(() -> playing.getChannelProgramsTabletsAdapter() != null
                && playing.getChannelProgramsTabletsAdapter().getAdapterAtPosition(1).isInitialized());
        ChannelProgramsFragmentAdapter page = playing.getChannelProgramsTabletsAdapter().getAdapterAtPosition(1);
        assertEquals("Sport 12", page.getChannel().getChannelEditorial().getTitle());
        // The page starts its playing flow 200 ms after its programs arrive: the lock shows instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, lock(events).getVisibility());
        assertTrue(app.backend.srmSessionIds().isEmpty());
        assertEquals(0, app.count("LIVE$12"));
    }

    private static View lock(ChannelEventsActivityTablets events) {
        View root = events.findViewById(R.id.channel_events_activity_recycler_view);
        layout(root);
        return root.findViewById(R.id.item_view_holder_channel_current_program_lock_image_view);
    }

    private ChannelEventsActivityTablets openChannel(int position) throws Exception {
        mainController = app.startMain();
        main = mainController.get();
        RecyclerView grid = AppTestSupport.openLiveGrid(main);
        grid.getChildAt(position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelEventsActivityTablets.class.getName(), intent.getComponent().getClassName());
        events = Robolectric.buildActivity(ChannelEventsActivityTablets.class, intent).setup();
        idle();
        return events.get();
    }
}
