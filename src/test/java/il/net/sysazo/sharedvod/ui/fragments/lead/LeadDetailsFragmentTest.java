package il.net.sysazo.sharedvod.ui.fragments.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a guest's first play of a free movie asks for the lead form, which is sent before the movie plays. */
@RunWith(RobolectricTestRunner.class)
public class LeadDetailsFragmentTest {

    private AppTestSupport app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.startBackend();
        MainActivity.didSumbitLeadForm = false;
        // A guest: the phone user signs out from the main screen.
        app.rememberPhoneUser();
        main = app.startMain().get();
        AppTestSupport.onTop(main);
        main.onLogoutConfirm();
        AppTestSupport.waitFor(() -> !AppController.getIsLoggedIn());
        // The app then signs on as the anonymous user, with its own media player token.
        AppTestSupport.waitFor(() -> app.count("signonService/updateTokenWithMediaPlayer") == 2);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    @Test
    public void guestFillsTheLeadFormBeforeTheFirstPlay() throws Exception {
        // The movies carousel, the comedy category, then the free movie's page and its play button.
        RecyclerView categories = AppTestSupport.carousel(
                shown().getView().findViewById(R.id.movies_fragment_new_recycler_view), "סרטים").horizontal_recycler;
        categories.getChildAt(1).performClick();
        AppTestSupport.waitFor(() -> shown() instanceof MoviesGridFragment);
        RecyclerView grid = shown().getView().findViewById(R.id.movies_grid_recyclerview);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        AppTestSupport.layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("Coming Soon".contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.item_view_holder_movie_title_text_view)).getText())) {
                grid.getChildAt(i).performClick();
            }
        }
        AppTestSupport.waitFor(() -> shown() instanceof MovieFragment);
        shown().getView().findViewById(R.id.play_btn).performClick();
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(LeadDetailsFragment.class.getName()) != null);
        AppTestSupport.idle();

        LeadDetailsFragment form = (LeadDetailsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(LeadDetailsFragment.class.getName());
        // The form is dark, so its white terms link and its text can be read.
        assertEquals(Color.BLACK, ((ColorDrawable) form.getView().getBackground()).getColor());
        assertTrue(Color.luminance(((TextView) form.getView().findViewById(R.id.tv_terms)).getCurrentTextColor()) > 0.9f);
        type(form, R.id.tiet_name, "Dana7"); // a digit is refused: the name stays as it was
        assertEquals("Dana", ((EditText) form.getView().findViewById(R.id.tiet_name)).getText().toString());
        type(form, R.id.tiet_last_name, "Levi");
        type(form, R.id.tiet_phone, "0521111111");
        type(form, R.id.tiet_email, "dana@example.com");
        form.getView().findViewById(R.id.cb_terms).performClick();
        // The white text reads on the fields' lines, and the submit label on its red.
        assertTrue(Color.luminance(((BitmapDrawable) form.getView().findViewById(R.id.tiet_last_name).getBackground()).getBitmap().getPixel(0, 0)) < 0.1f);
        assertEquals(Color.BLACK, ((TextView) form.getView().findViewById(R.id.btn_submit)).getCurrentTextColor());

        form.getView().findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitFor(() -> MainActivity.didSumbitLeadForm);
        // The backend records the form only when it is complete.
        assertTrue(app.backend.logs().stream().anyMatch(l -> "lead".equals(l.get("kind")) && "Dana".equals(l.get("First_Name"))
                && "Levi".equals(l.get("Last_Name")) && "0521111111".equals(l.get("Phone_Number")) && "dana@example.com".equals(l.get("Email_Address"))));
        // Then the movie plays.
        AppTestSupport.waitFor(() -> shown() instanceof VodVideoFragment);
        assertEquals(1, app.count("POST /client/getEntitlements"));
    }

    private static void type(LeadDetailsFragment form, int field, String text) {
        EditText editText = form.getView().findViewById(field);
        for (char c : text.toCharArray()) {
            editText.getText().append(c);
        }
    }
}
