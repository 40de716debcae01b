/*
 * Tests search from the main screen's button with a signed-in phone user. The test types a query,
 * opens its single result and waits for the movie page while search closes. Reopened, search shows
 * a history header, and the test feeds more items through onShortClick to check the history's cap,
 * order and duplicates. It ends by clearing the history and checking the stored list and the
 * no-results view. The helpers open search, type with a pause and read the stored history.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.db_search_history_manager.DBSearchHistoryManager;
import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: search from the main screen's button, open a result, and the history of opened results. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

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

    @Test
    public void resultOpensTheMovieAndIsKeptInTheHistory() throws Exception {
        SearchFragment search = openSearch();
        RecyclerView results = type(search, "river");
        // Exactly one result is expected for "river".
        assertEquals(1, results.getAdapter().getItemCount());
        results.getChildAt(0).performClick();

        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof MovieFragment);
        // Opening a result removes the search fragment, so the next openSearch gets a new one.
        AppTestSupport.waitFor(() -> !search.isAdded());

        // Opened again, the search shows the history with the opened result.
        SearchFragment again = openSearch();
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.search_fragment_history_header).getVisibility());
        // Reads the stored history, not the list on screen.
        assertEquals(List.of("E_RIVER"), historyIds());

        // Only the last five opened results are kept, newest first, each once.
        List<SearchItem> opened = List.of(movie("E_NIGHT", "N_ACTION"), movie("E_PICNIC", "N_COMEDY"),
                movie("E_TRAILER", "N_COMEDY"), new SearchItem("N_ACTION", "", "", "", false, "61", "N_MOVIES"),
                new SearchItem("N_COMEDY", "", "", "", false, "61", "N_MOVIES"));
        // Together with the earlier E_RIVER this makes six distinct items, one more than the cap.
        for (SearchItem item : opened) {
            again.onShortClick(item);
        }
        again.onShortClick(opened.get(1));
        // Trace: after the five clicks the oldest item, E_RIVER, has been dropped; opening
        // E_PICNIC again adds no copy and leaves it in its old place, fourth, rather than moving
        // it to the front.
        assertEquals(List.of("N_COMEDY", "N_ACTION", "E_TRAILER", "E_PICNIC", "E_NIGHT"), historyIds());

        again.getView().findViewById(R.id.search_fragment_clear_history_btn).performClick();
        // The history is read straight from the database, so clearing must empty storage and not
        // only the list on screen.
        assertTrue(new DBSearchHistoryManager().getSearchHistory().isEmpty());
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.search_fragment_no_results_container).getVisibility());
    }

    /**
     * Builds a movie search item that uses its id as both first and fourth field and the given
     * parent.
     */
    private static SearchItem movie(String id, String parent) {
        return new SearchItem(id, "", "", id, true, "61", parent);
    }

    /**
     * A new DBSearchHistoryManager is made on each call, so the result comes from storage rather
     * than a cached list.
     */
    private static List<String> historyIds() {
        return new DBSearchHistoryManager().getSearchHistory().stream().map(SearchItem::getId).collect(Collectors.toList());
    }

    /**
     * Clicks the search icon and returns the fragment by tag, failing the test if another type
     * sits under that tag.
     */
    private SearchFragment openSearch() throws Exception {
        main.findViewById(R.id.next_tv_activity_search_image_view).performClick();
        AppTestSupport.idle();
        Fragment search = main.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        assertTrue(search instanceof SearchFragment);
        return (SearchFragment) search;
    }

    /** Types the query a letter at a time; the search is sent once typing pauses. */
    private static RecyclerView type(SearchFragment search, String query) throws Exception {
        EditText field = search.getView().findViewById(R.id.search_edit_text);
        for (char c : query.toCharArray()) {
            field.getText().append(c);
        }
        // Advances the main looper 300 ms so the delayed search, which starts after typing stops,
        // gets its chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView results = search.getView().findViewById(R.id.search_results_recycler_view);
        AppTestSupport.waitFor(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE
                && results.getAdapter().getItemCount() > 0);
        // Lays the list out so callers can click its first child.
        AppTestSupport.layout(results);
        return results;
    }
}
