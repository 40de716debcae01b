/*
 * Checks the series page reached from the series universe's carousel with a signed-in phone user.
 * The test loads universe 63, waits for the universe stack manager to report it, and opens the
 * first series. It expects the series name, the synopsis wrapped in right-to-left marks, two
 * season tabs in right-to-left order with the first season selected, and three episodes in that
 * season's list.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9, the series page: the series universe's carousel opens a series with a tab per season and its episodes. */
@RunWith(RobolectricTestRunner.class)
public class SeriesFragmentTest {

    private AppTestSupport app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        main = app.startMain().get();
        AppTestSupport.onTop(main);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The fragment currently filling MainActivity's main frame.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    @Test
    public void seriesShowsItsSeasonsAndEpisodes() throws Exception {
        main.loadUniverseWithUniverseId("63");
        // Waits on the universe stack manager, since the universe loads asynchronously.
        AppTestSupport.waitFor(() -> "63".equals(AppController.getUniversalsStackManager().getUNIVERSE_ID()));
        AppTestSupport.idle();
        RecyclerView rows = shown().getView().findViewById(R.id.series_fragment_new_recycler_view);
        // The series universe may use either layout, so the movies list id is tried when the
        // series one is missing.
        if (rows == null) rows = shown().getView().findViewById(R.id.movies_fragment_new_recycler_view);
        RecyclerView series = AppTestSupport.carousel(rows, "סדרות").horizontal_recycler;
        series.getChildAt(0).performClick();

        AppTestSupport.waitFor(() -> shown() instanceof SeriesFragment);
        ViewPager pager = shown().getView().findViewById(R.id.htab_viewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        assertEquals("The Harbor", ((TextView) shown().getView().findViewById(R.id.series_name)).getText().toString());
        // The synopsis is wrapped in right-to-left marks, so the comparison includes them.
        assertEquals("\u200Fדרמה בנמל\u200F", ((TextView) shown().getView().findViewById(R.id.series_synopsis)).getText().toString());
        TabLayout tabs = shown().getView().findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());

        AppTestSupport.idle();
        // Takes the season page from the pager's adapter for the selected position, to count that
        // season's episodes.
        SeriesSeasonPageFragment season = (SeriesSeasonPageFragment) ((SeriesFragment.PagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem());
        // Right to left, the first season is the last tab, and it opens first.
        assertEquals("עונה 1", tabs.getTabAt(1).getText().toString());
        assertEquals("עונה 2", tabs.getTabAt(0).getText().toString());
        // Position 1 is the last tab, which holds the first season in right-to-left order.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, season.getAdapter().getItemCount());
    }
}
