/*
 * Walks the catalogue from the home universe, following whichever fragment the main frame shows as
 * each tap replaces it. The path runs from the universe carousels to a category's carousels and
 * then to a movie grid, or to an assets grid, or, in another universe, to a series grid. Every
 * step waits with waitFor, because fragments are swapped and their lists bound asynchronously
 * after a click. The first test also sets the session token to one the backend rejects, then
 * restores it and reopens the grid through reopenActionGrid to check that the list loads again.
 * Each test starts the main activity with a remembered phone user.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel;
import il.velriza.tricom.login.UserLoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the universe's carousels from the start, and a row's "view all" opening its grid. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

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
     * Returns the fragment currently in the main frame. During a transition it can be the old one
     * or have no view yet, so callers wait on both.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    @Test
    public void universeShowsCarouselsAndViewAllOpensTheGrid() throws Exception {
        // The message argument prints the actual fragment if the check fails.
        assertTrue(String.valueOf(shown()), shown() instanceof UniverseGenericFragment);
        ItemsViewHolderHorizontalScrollCarousel movies = AppTestSupport.carousel(shown().getView().findViewById(R.id.movies_fragment_new_recycler_view), "סרטים");
        // The movies universe's root folder, its three categories in one carousel.
        assertEquals(3, movies.horizontal_recycler.getAdapter().getItemCount());

        // item_view_more_container is the row's "view all" control.
        movies.item_view_more_container.performClick();
        AppTestSupport.waitFor(() -> shown() instanceof CarouselsFragment);
        RecyclerView carousels = shown().getView().findViewById(R.id.carousels_fragment_recycler_view);
        // The adapter is set only after the carousels load, so it is null at first.
        AppTestSupport.waitFor(() -> carousels.getAdapter() != null);
        ItemsViewHolderHorizontalScrollCarousel action = AppTestSupport.carousel(carousels, "אקשן");
        assertEquals(2, action.horizontal_recycler.getAdapter().getItemCount());

        action.item_view_more_container.performClick();
        AppTestSupport.waitFor(() -> shown() instanceof MoviesGridFragment);
        RecyclerView grid = shown().getView().findViewById(R.id.movies_grid_recyclerview);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Any backend request mentioning N_ACTION shows the grid was fetched rather than reused.
        assertTrue(app.count("N_ACTION") > 0);

        // Once the server no longer knows the session's token it refuses the list, and the app goes on:
        // with the session renewed, the list loads again.
        String token = UserLoginData.getUser().getDorsafenToken();
        // The backend does not know this token, and its request log records the call with a 400.
        UserLoginData.getUser().setDorsafenToken("expired");
        reopenActionGrid();
        // The wait reads the backend's request log for the rejected call.
        AppTestSupport.waitFor(() -> app.backend.requests().stream().anyMatch(r -> r.contains("token=expired -> 400")));
        // With the saved token restored, the next reopen must show the same two items as before.
        UserLoginData.getUser().setDorsafenToken(token);
        RecyclerView renewed = reopenActionGrid();
        AppTestSupport.waitFor(() -> renewed.getAdapter() != null && renewed.getAdapter().getItemCount() == 2);
    }

    /** Back to the movies' carousels, and the action row's "view all" again. */
    private RecyclerView reopenActionGrid() throws InterruptedException {
        // Back pops the grid and returns to the carousels fragment. Its view is checked because
        // the fragment can be current before its view exists.
        main.onBackPressed();
        AppTestSupport.waitFor(() -> shown() instanceof CarouselsFragment && shown().getView() != null);
        AppTestSupport.carousel(shown().getView().findViewById(R.id.carousels_fragment_recycler_view), "אקשן").item_view_more_container.performClick();
        AppTestSupport.waitFor(() -> shown() instanceof MoviesGridFragment && shown().getView() != null);
        return shown().getView().findViewById(R.id.movies_grid_recyclerview);
    }

    @Test
    public void assetsFolderAndSeriesFolderOpenTheirGrids() throws Exception {
        // The extras category (an assets layout) opens the assets grid, whose item opens its page.
        RecyclerView row = AppTestSupport.carousel(shown().getView().findViewById(R.id.movies_fragment_new_recycler_view), "סרטים").horizontal_recycler;
        // Position 2 is the third of the three categories the first test counts in this carousel.
        row.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppTestSupport.waitFor(() -> shown() instanceof AssetsFragment);
        RecyclerView assets = shown().getView().findViewById(R.id.assets_grid_fragment_recycler_view);
        AppTestSupport.waitFor(() -> assets.getAdapter() != null && assets.getAdapter().getItemCount() == 1);
        // Forcing a layout makes getChildAt(0) return a bound item view instead of null.
        AppTestSupport.layout(assets);
        assets.getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> shown() instanceof MovieFragment);

        // The series universe's "all series" folder (a folders layout) opens the series grid.
        main.loadUniverseWithUniverseId("63");
        AppTestSupport.waitFor(() -> shown() instanceof UniverseGenericFragment && shown().getView() != null);
        // Idling lets the new universe's carousels bind before they are looked up by title.
        AppTestSupport.idle();
        RecyclerView series = AppTestSupport.carousel(shown().getView().findViewById(R.id.movies_fragment_new_recycler_view), "סדרות").horizontal_recycler;
        series.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestSupport.waitFor(() -> shown() instanceof SeriesGridFragment);
        RecyclerView grid = shown().getView().findViewById(R.id.series_grid_recyclerview);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        // As with the assets grid, a layout pass is needed before the first child can be clicked.
        AppTestSupport.layout(grid);
        grid.getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> shown() instanceof SeriesFragment);
    }
}
