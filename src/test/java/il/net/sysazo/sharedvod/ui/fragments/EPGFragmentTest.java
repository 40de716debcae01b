/*
 * Drives the programme guide end to end under Robolectric. Before the test, a backend is started
 * through AppTestSupport, a signed-in phone user is remembered and MainActivity is launched; after
 * it, the backend is stopped. The test opens the live grid and then the guide from the top bar,
 * and checks the seven-day strip. It waits for the first channel row's programmes, then opens a
 * later programme's details dialog and closes it two ways. Last, it checks that picking another
 * day sends a programs request starting at that day's local midnight.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import java.time.Duration;
import java.util.Calendar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.EpgSingleChannelAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: the EPG, opened from the live universe's grid. */
@RunWith(RobolectricTestRunner.class)
public class EPGFragmentTest {

    /**
     * Made fresh in start() and stopped in stop(), so each test talks to its own backend.
     */
    private AppTestSupport app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        // startMain returns an ActivityController, and only its activity is kept here because
        // nothing in this class pauses or destroys it.
        main = app.startMain().get();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void epgShowsSevenDaysAndChannelProgramsWithAProgramDialog() throws Exception {
        AppTestSupport.openLiveGrid(main);
        main.findViewById(R.id.next_tv_activity_linear_menu_epg_top_bar_icon).findViewById(R.id.image_view_icon).performClick();
        idle();
        // The guide is hosted inside the linear fragment and is recognised by its fragment tag,
        // not by its class.
        assertEquals("shows_listings", main.linearFragment.getCurrentFragmentTag());

        RecyclerView days = main.findViewById(R.id.epg_fragment_days_recycler_view);
        assertEquals(7, days.getAdapter().getItemCount());

        RecyclerView channels = main.findViewById(R.id.epg_fragment_channels_recycler_view);
        // A one-element array lets the waitFor lambda hand the found list back out, since a lambda
        // can only capture effectively final locals.
        RecyclerView[] programs = new RecyclerView[1];
        // Each pass advances the main looper by 100 ms of fake time and lays the channel list out
        // again, until the first row holds a single-channel programme adapter and every channel in
        // the player's list has a current programme.
        waitFor(() -> {
            // The rows poll for their programs on timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            layout(channels);
            // Stays null while the channel list has no laid-out rows, which keeps the condition
            // false instead of throwing.
            programs[0] = channels.getChildCount() == 0 ? null
                    : channels.getChildAt(0).findViewById(R.id.item_view_holder_epg_channel_fragment_recycler_view);
            // A tap compares the program with the channel's current one, which the channels list loads.
            return programs[0] != null && programs[0].getAdapter() instanceof EpgSingleChannelAdapter
                    && AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList() != null
                    && AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().stream()
                            .allMatch(channel -> channel.getCurrentProgram() != null);
        });
        layout(channels); // the screen shows several channels, each with several programs
        assertTrue(channels.getChildCount() > 1 && programs[0].getChildCount() > 1);
        layout(programs[0]);

        // The second program is a later one: it opens the program dialog.
        programs[0].scrollToPosition(1);
        layout(programs[0]);
        // Scrolling to position 1 and laying out again makes sure this view holder exists; without
        // the layout, findViewHolderForAdapterPosition could return null.
        RecyclerView.ViewHolder later = programs[0].findViewHolderForAdapterPosition(1);
        String title = ((TextView) later.itemView.findViewById(R.id.item_view_holder_single_day_program_title)).getText().toString();
        // Keeping the title first lets the dialog's programme name be compared with the tapped
        // row.
        later.itemView.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.epg_program_details_dialog_program_name_tv)).getText().toString());
        // Closed with back, the program's dialog opens again and its close button closes it.
        dialog.onBackPressed();
        // The same row view is clicked again after back, so the row's listener must still open a
        // new dialog once one has been dismissed.
        later.itemView.performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.epg_program_details_dialog_close_button).performClick();
        idle();
        assertFalse(again.isShowing());

        // Another day asks for that day's programs from its midnight.
        layout(days);
        // The test expects position 2 of the day strip to be two days after today.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // Built from the device's default time zone, as the app's own day start is compared
        // against it.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 2);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Seconds are left set but milliseconds are not, so the integer division drops them: for
        // example 123456789 ms becomes "123456".
        String start = String.valueOf(midnight.getTimeInMillis() / 1000);
        // Matches when any recorded request contains both the programs path and that seconds value
        // as substrings.
        waitFor(() -> app.backend.requests().stream().anyMatch(r -> r.contains("/btv/programs") && r.contains(start)));
    }
}
