package il.net.sysazo.sharedvod;

import static il.net.sysazo.sharedvod.AppTestSupport.advertisement;
import static il.net.sysazo.sharedvod.AppTestSupport.startedMain;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import il.net.sysazo.sharedvod.managers.DbCoreDataManager;
import il.net.sysazo.sharedvod.managers.db_login_manager.SilentLoginDetails;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import il.velriza.tricom.login.UserLoginData;

import io.realm.Realm;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (job 1): AppController and SplashActivity against the backend stand-in, up to the
 * intent that opens MainActivity: a silent sign-in with the login details an earlier phone sign-in
 * left on the device, a first start as a guest, and a start whose stored details the backend refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppTestSupport app;

    @Before
    public void startBackend() throws Exception {
        // Each test is a fresh start of the process: nobody signed in, no main screen yet.
        app = AppTestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    @Test
    public void splashLaunchesSignsInSilentlyAndOpensMain() throws Exception {
        // The earlier run: a phone sign-in on the backend, its details kept for the silent login.
        String tokenSession = app.rememberPhoneUser();

        ActivityController<SplashActivity> splashController = AppTestSupport.startSplash();
        SplashActivity splash = splashController.get();

        waitFor(() -> startedMain(splash));
        assertTrue(AppController.getIsLoggedIn());
        // The splash finishes once the main screen opens.
        splashController.pause().stop().destroy();

        // The launch cached the core data with the backend's update times.
        JSONObject updateTimes = app.request("GET", "api/android/1.0/getLastMDUpdateTime/", null).getJSONObject("data");
        DbCoreDataManager coreData = new DbCoreDataManager(Realm.getDefaultInstance());
        assertEquals(updateTimes.getString("staticGlobalUdateTime"), coreData.getDbGeneralDeclarationTimestamp().getTimestamp());
        assertEquals(updateTimes.getString("universeUpdateTime"), coreData.getDbUniverseDataTimestamp().getTimestamp());
        assertEquals(updateTimes.getString("userdataUpdateTime"), coreData.getDbUsersDefaultDataTimestamp().getTimestamp());

        // The silent sign-in stored the new DRM token with the login details.
        waitFor(() -> AppController.getDbLoginDetailsManager().fetchUserDetails().getDorsafenToken() != null);
        SilentLoginDetails details = AppController.getDbLoginDetailsManager().fetchUserDetails();
        assertEquals(AppTestSupport.ACCOUNT, details.getAccountNumber());
        assertEquals(tokenSession, details.getSessionToken());
        assertEquals(UserLoginData.getUser().getDorsafenToken(), details.getDorsafenToken());
    }

    @Test
    public void firstStartSignsInAnonymouslyShowsTheAdvertisementThenOffersThePhoneLogin() throws Exception {
        // Nothing stored: a guest sign-on, then the advertisement the general declaration offers.
        guestStartOffersThePhoneLogin();
        assertFalse(app.backend.requests().stream().anyMatch(r -> r.contains("/silentLogin/")));
    }

    @Test
    public void refusedStoredSignInSignsOnAsGuestAndOffersThePhoneLogin() throws Exception {
        // The details on the device name a session the backend has ended since.
        String tokenSession = app.rememberPhoneUser();
        app.request("POST", "api/android/1.0/logout/", "tokenSession=" + URLEncoder.encode(tokenSession, "UTF-8"));

        guestStartOffersThePhoneLogin();
        assertEquals(1, app.count("/silentLogin/"));
    }

    /** A start that signs on as a guest: the advertisement, then the phone login, then MainActivity as a guest. */
    private void guestStartOffersThePhoneLogin() throws Exception {
        ActivityController<SplashActivity> splashController = AppTestSupport.startSplash();
        SplashActivity splash = splashController.get();

        waitFor(() -> advertisement(splash) != null && advertisement(splash).getView() != null);
        assertFalse(AppController.getIsLoggedIn());
        assertTrue(app.backend.requests().stream().anyMatch(r -> r.contains("signonService/signonByUser")));

        // Closing it offers the phone login; closing that enters the app as a guest.
        advertisement(splash).getView().findViewById(R.id.ib_close).performClick();
        waitFor(() -> splash.getFragmentManager().findFragmentByTag("LoginFragment") != null);
        splash.getFragmentManager().findFragmentByTag("LoginFragment").getView().findViewById(R.id.close_dialog_btn).performClick();
        waitFor(() -> startedMain(splash));
        splashController.pause().stop().destroy();

        assertFalse(AppController.getIsLoggedIn());
        assertNull(AppController.getDbLoginDetailsManager().fetchUserDetails().getAccountNumber());
    }
}
