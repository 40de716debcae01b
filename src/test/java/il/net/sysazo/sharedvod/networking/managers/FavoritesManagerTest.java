/*
 * Checks the favourites round trip from a movie page. One tap on the heart button adds the movie
 * to the account's favourites on the backend. The favourites manager then turns the account's
 * lists into content objects. A second tap removes the movie again through a DELETE request. Each
 * test gets its own backend, which is started before it and stopped after it.
 */
package il.net.sysazo.sharedvod.networking.managers;

import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.ApplicationContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Favourites (job 22): the movie page's heart adds and removes, the account's list is read back. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

    private AppTestSupport app;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void movieAddedToTheAccountsFavouritesIsListedThenRemoved() throws Exception {
        app.rememberPhoneUser();
        ActivityController<MainActivity> controller = app.startMain();
        MainActivity main = controller.get();
        AppTestSupport.onTop(main);
        MovieFragment movie = AppTestSupport.openMovie(controller, "E_RIVER");

        movie.getView().findViewById(R.id.favorite_button).performClick();
        // The backend's list and the fragment's own favourite state must both agree before the
        // test goes on; polling covers the asynchronous request.
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).size() == 1 && movie.isFavoriteContent());
        assertEquals("E_RIVER", app.backend.favourites(AppTestSupport.ACCOUNT).get(0).getAsJsonObject("metadata").get("id").getAsString());

        // The list the favourites screens show: the account's favourites turned into their content.
        List<BaseObject> listed = new ArrayList<>();
        // getFavorites runs on its own thread and the join waits for it, so listed is filled
        // before the asserts. The manager is handed a new ArrayList copied from
        // ApplicationContent's lists.
        Thread read = new Thread(() -> listed.addAll(AppController.getFavoritesManager().getFavorites(new ArrayList<>(ApplicationContent.getInstance().getFavouritesLists()))));
        read.start();
        read.join();
        // Exactly one entry is expected, the movie just added, and it is cast to Editorial to read
        // its id.
        assertEquals(1, listed.size());
        assertEquals("E_RIVER", ((Editorial) listed.get(0)).getId());

        movie.getView().findViewById(R.id.favorite_button).performClick();
        waitFor(() -> app.backend.favourites(AppTestSupport.ACCOUNT).isEmpty() && !movie.isFavoriteContent());
        // The removal must reach the backend as a DELETE on the account's favourites lists path,
        // not only clear the local state.
        assertTrue(app.count("DELETE /useractivityvault/v1/clientdata/account/" + AppTestSupport.ACCOUNT + "/favouriteslists/") > 0);
    }
}
