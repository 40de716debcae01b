/*
 * Exercises the live universe's channel grid with a signed-in phone user. The test reads the grid
 * adapter's channels, toggles the first channel's favourite star on and off and watches the
 * backend's favourites for the account follow. It then opens the filter dialog, expects the
 * channels' three categories at the end of its menu, and picks one so that only that category's
 * channel remains. Two helpers turn the menu rows and the adapter's channels into title lists for
 * the assertions.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the live universe's channel grid, from MainActivity's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class LinearFragmentTest {

    private AppTestSupport app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        main = app.startMain().get();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void liveGridFiltersByCategoryAndTogglesAFavouriteChannel() throws Exception {
        RecyclerView grid = AppTestSupport.openLiveGrid(main);
        AllChannelsGridFragment gridFragment = main.linearFragment.getAllLinearChannelsGridFragment();
        assertEquals(List.of("News 11", "Sport 12", "Kids 13"), channels(gridFragment));
        // The player's channel list is read as soon as it is made: it already holds every channel.
        assertEquals(3, new ChannelsListInteractor(gridFragment.getChannelsGridAdapter().getChannelsList()).getChannelArrayList().size());
        layout(grid);

        // The star adds the channel to the account's favourites on the backend, and a second tap removes it.
        ImageButton star = grid.getChildAt(0).findViewById(R.id.item_view_holder_channel_toggle_favorites_btn);
        // After each tap the test waits on the backend first and then, for the first tap, on the
        // adapter's favourite flag, since both update asynchronously.
        star.performClick();
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 1);
        waitFor(() -> gridFragment.getChannelsGridAdapter().isFavoriteContent(0));
        star.performClick();
        // The second tap must empty the favourites again, so the star toggles rather than only
        // adding.
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).isEmpty());

        // The filter menu lists the channels' categories; one keeps only its channels.
        main.findViewById(R.id.next_tv_activity_linear_menu_filter_top_bar_icon).findViewById(R.id.image_view_icon).performClick();
        idle();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.linear_screens_top_menu_recycler_view);
        // Only the last three rows are compared, since the menu may list other entries before the
        // categories.
        assertEquals(List.of("חדשות", "ספורט", "ילדים"), titles(menu).subList(titles(menu).size() - 3, titles(menu).size()));
        // The row is found by its title rather than a fixed index, so the click lands on the same
        // category whatever comes before it.
        menu.getChildAt(titles(menu).indexOf("ספורט")).performClick();
        idle();
        // The grid fragment is fetched again, as the filter may build a new one.
        assertEquals(List.of("Sport 12"), channels(main.linearFragment.getAllLinearChannelsGridFragment()));
    }

    /**
     * Reads the text of each row that is laid out; rows beyond the laid-out area are not included.
     */
    private static List<String> titles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_view_holder_linear_navigation_menu_text_view)).getText().toString());
        }
        return titles;
    }

    /**
     * Reads the titles from the adapter's data, so it covers every channel, not only the visible
     * rows.
     */
    private static List<String> channels(AllChannelsGridFragment grid) {
        List<String> titles = new ArrayList<>();
        for (Channel channel : grid.getChannelsGridAdapter().getChannelsList()) {
            titles.add(channel.getChannelEditorial().getTitle());
        }
        return titles;
    }
}
