/*
 * Checks the movie page reached from the movies carousel. After a signed-in phone user is
 * remembered, the test opens the first category's "River Run" page and expects its length text and
 * a visible lock. It then presses back until the universe screen shows again and expects "Coming
 * Soon" in the second category to have no lock. openMovie walks carousel, category grid and movie,
 * and checks the page's title before returning it.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9, the movie page: a category's grid opens a movie, locked unless the account holds its product. */
@RunWith(RobolectricTestRunner.class)
public class MovieFragmentTest {

    private AppTestSupport app;
    private MainActivity main;

    /**
     * Unlike the other tests, the activity is not started here but inside the test.
     */
    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void movieFromTheGridShowsItsDetailsLockedUnlessTheAccountHoldsIt() throws Exception {
        main = app.startMain().get();
        AppTestSupport.onTop(main);
        View page = openMovie(0, "River Run");
        // The length is the minute count, a space and the translated word for minutes, for example
        // "90 " followed by the "Minutes" translation.
        assertEquals("90 " + ContentHelperUtils.getTranslationByKey("Minutes"),
                ((TextView) page.findViewById(R.id.movie_length)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lock_button).getVisibility());

        // A free movie: every account holds its product, so it is not locked.
        while (!(shown() instanceof UniverseGenericFragment)) {
            // Back may need several presses, since both the movie page and the category grid sit
            // above the universe screen.
            main.onBackPressed();
            AppTestSupport.idle();
        }
        assertEquals(View.GONE, openMovie(1, "Coming Soon").findViewById(R.id.lock_button).getVisibility());
    }

    /**
     * The fragment currently filling MainActivity's main frame.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    /** The movies carousel, one of its categories, then the movie in that category's grid. */
    private View openMovie(int category, String title) throws Exception {
        // The category is chosen by its position in the carousel, so index 0 and 1 follow the
        // carousel's order.
        RecyclerView categories = AppTestSupport.carousel(
                shown().getView().findViewById(R.id.movies_fragment_new_recycler_view), "סרטים").horizontal_recycler;
        categories.getChildAt(category).performClick();
        AppTestSupport.waitFor(() -> shown() instanceof MoviesGridFragment);
        RecyclerView grid = shown().getView().findViewById(R.id.movies_grid_recyclerview);
        // Laying out only after the adapter has items ensures the grid has children to scan.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        AppTestSupport.layout(grid);
        // Every laid-out cell whose title matches is clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.item_view_holder_movie_title_text_view)).getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        AppTestSupport.waitFor(() -> shown() instanceof MovieFragment);
        View page = shown().getView();
        // Confirms that the page opened is the one asked for before the caller inspects it.
        assertEquals(title, ((TextView) page.findViewById(R.id.item_title)).getText().toString());
        return page;
    }
}
