/*
 * Drives the app's error handling on the main screen. The first case is a sign-in call that fails.
 * The second is an error response passed straight to ErrorManager. Each must raise ErrorManager's
 * ErrorDialog with a title looked up by the error code, and the second error must also reach the
 * backend's log. Before each test, setup signs in as the remembered phone user and brings
 * MainActivity to the top; teardown stops the backend.
 */
package il.net.sysazo.sharedvod.networking.managers;

import static il.net.sysazo.sharedvod.AppTestSupport.shown;
import static il.net.sysazo.sharedvod.AppTestSupport.shownAfterItsDelay;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.network_managers.LoginNetworkManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error dialogs from the server's error codes, and error logging (job 26), on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {

    private AppTestSupport app;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        MainActivity main = app.startMain().get();
        AppTestSupport.onTop(main);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void errorTextComesByTheMethodsCodeWithTheGeneralTextAsFallbackAndApiErrorsAreLogged() throws Exception {
        // A refused identification, through the app's own network client and its error check.
        Thread call = new Thread(() -> {
            // Any exception from the call is swallowed, because the test judges the result only by
            // the dialog and the request it leaves behind.
            try {
                LoginNetworkManager.ottLoginInit(AppTestSupport.PHONE, "999999999");
            } catch (Exception ignored) {
            }
        });
        call.start();
        // The join makes the request finish before the dialog is awaited.
        call.join();

        // waitFor polls because the dialog is shown after a delay, not as part of the call itself.
        waitFor(() -> shownAfterItsDelay(ErrorManager.ErrorDialog.class) != null);
        // The title text comes from the backend's getErrorText lookup for code 1001, so that
        // request must appear among the recorded ones.
        assertTrue(app.backend.requests().stream().anyMatch(r -> r.contains("/getErrorText/?errorCode=1001")));
        assertEquals("פרטי הזיהוי שהוזנו אינם נכונים",
                ((TextView) shown(ErrorManager.ErrorDialog.class).findViewById(R.id.error_dialog_title_tv)).getText().toString());
        // The dialog is closed by its button so the next error can open a fresh one.
        shown(ErrorManager.ErrorDialog.class).findViewById(R.id.error_dialog_btn).performClick();

        // The favourites list has no text of its own: the general text, with the error's number.
        ErrorManager.getInstance().checkForErrors("{\"resultCode\":\"ERROR\",\"errorCode\":\"E-40300\",\"errorMessage\":\"not yours\"}",
                app.baseUrl + "useractivityvault/v1/clientdata/account/200000001/favouriteslists");
        // E-40300 has no text of its own for this path, so the title falls back to the general
        // message with the code's digits appended: E-40300 shows as (40300).
        waitFor(() -> shownAfterItsDelay(ErrorManager.ErrorDialog.class) != null);
        assertEquals("אירעה שגיאה, אנא נסה שנית מאוחר יותר (40300)",
                ((TextView) shown(ErrorManager.ErrorDialog.class).findViewById(R.id.error_dialog_title_tv)).getText().toString());
        // The log entry is sent asynchronously, so the test first polls for a loger entry with
        // param1 2004 and only then reads it. Its param2 must carry the error code exactly as the
        // response gave it.
        waitFor(() -> app.backend.logs().stream().anyMatch(l -> "loger".equals(l.get("kind")) && "2004".equals(l.get("param1"))));
        Map<String, String> logged = app.backend.logs().stream().filter(l -> "2004".equals(l.get("param1"))).findFirst().get();
        assertEquals("555", logged.get("eventID"));
        assertEquals("E-40300", logged.get("param2"));
    }
}
