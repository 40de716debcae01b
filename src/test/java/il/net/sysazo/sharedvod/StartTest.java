package il.net.sysazo.sharedvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import il.net.beldelix.ApplicationUrls;
import il.net.sysazo.sharedvod.backend.StandInBackend;
import il.net.sysazo.sharedvod.managers.DbCoreDataManager;
import il.net.sysazo.sharedvod.managers.db_login_manager.SilentLoginDetails;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import il.net.sysazo.sharedvod.ui.fragments.advertise.AdvertiseDialogFragment;
import il.velriza.tricom.login.UserLoginData;

import io.realm.Realm;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (job 1): AppController and SplashActivity against the backend stand-in, up to the
 * intent that opens MainActivity: a silent sign-in with the login details an earlier phone sign-in
 * left on the device, and a first start as a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String PHONE = "0521111111";
    private static final String PIN = "012345678";
    private static final String SMS_TOKEN = "4242";
    private static final String ACCOUNT = "200000001";

    private StandInBackend backend;
    private String baseUrl;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
        baseUrl = backend.start();
        ApplicationUrls.setServerUrl(baseUrl);
        // Each test is a fresh start of the process: nobody signed in, no main screen yet.
        AppController.setIsLoggedIn(false);
        MainActivity.killInstance();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void splashLaunchesSignsInSilentlyAndOpensMain() throws Exception {
        // The earlier run: a phone sign-in on the backend, its details kept for the silent login.
        String tokenSession = earlierPhoneSignIn();
        Application app = ApplicationProvider.getApplicationContext();
        // That run also did the one-time DRM logout check, which is done once per installation.
        app.getSharedPreferences("dorsafen_logout", Context.MODE_PRIVATE).edit().putBoolean("execute_dorsafen_logout", true).commit();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insert(new SilentLoginDetails(1, tokenSession, null, PIN, PHONE, ACCOUNT));
        realm.commitTransaction();

        bindable(app, LaunchAndLoginService.class);
        bindable(app, MetaDataService.class);

        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();

        waitFor(() -> startedMain(splash));
        assertTrue(AppController.getIsLoggedIn());
        // The splash finishes once the main screen opens.
        splashController.pause().stop().destroy();

        // The launch cached the core data with the backend's update times.
        JSONObject updateTimes = request("GET", "api/android/1.0/getLastMDUpdateTime/", null).getJSONObject("data");
        DbCoreDataManager coreData = new DbCoreDataManager(realm);
        assertEquals(updateTimes.getString("staticGlobalUdateTime"), coreData.getDbGeneralDeclarationTimestamp().getTimestamp());
        assertEquals(updateTimes.getString("universeUpdateTime"), coreData.getDbUniverseDataTimestamp().getTimestamp());
        assertEquals(updateTimes.getString("userdataUpdateTime"), coreData.getDbUsersDefaultDataTimestamp().getTimestamp());

        // The silent sign-in stored the new DRM token with the login details.
        waitFor(() -> AppController.getDbLoginDetailsManager().fetchUserDetails().getDorsafenToken() != null);
        SilentLoginDetails details = AppController.getDbLoginDetailsManager().fetchUserDetails();
        assertEquals(ACCOUNT, details.getAccountNumber());
        assertEquals(tokenSession, details.getSessionToken());
        assertEquals(UserLoginData.getUser().getDorsafenToken(), details.getDorsafenToken());
    }

    @Test
    public void firstStartSignsInAnonymouslyShowsTheAdvertisementThenOffersThePhoneLogin() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        bindable(app, LaunchAndLoginService.class);
        bindable(app, MetaDataService.class);

        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();

        // Nothing stored: a guest sign-on, then the advertisement the general declaration offers.
        waitFor(() -> advertisement(splash) != null && advertisement(splash).getView() != null);
        assertFalse(AppController.getIsLoggedIn());
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("signonService/signonByUser")));
        assertFalse(backend.requests().stream().anyMatch(r -> r.contains("/silentLogin/")));

        // Closing it offers the phone login; closing that enters the app as a guest.
        advertisement(splash).getView().findViewById(R.id.ib_close).performClick();
        waitFor(() -> splash.getFragmentManager().findFragmentByTag("LoginFragment") != null);
        splash.getFragmentManager().findFragmentByTag("LoginFragment").getView().findViewById(R.id.close_dialog_btn).performClick();
        waitFor(() -> startedMain(splash));
        splashController.pause().stop().destroy();

        assertFalse(AppController.getIsLoggedIn());
        assertNull(AppController.getDbLoginDetailsManager().fetchUserDetails().getAccountNumber());
    }

    private static Fragment advertisement(SplashActivity splash) {
        return splash.getSupportFragmentManager().findFragmentByTag(AdvertiseDialogFragment.class.getName());
    }

    private static boolean startedMain(SplashActivity splash) {
        Intent next = shadowOf(splash).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Robolectric runs no service by itself: the real service answers the activity's binding. */
    private static void bindable(Application app, Class<? extends Service> serviceClass) {
        Service service = Robolectric.setupService(serviceClass);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** The services work on their own threads and answer through the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String earlierPhoneSignIn() throws Exception {
        String tokenSession = request("POST", "api/android/1.0/ottLoginInit/", "phone=" + PHONE + "&userPid=" + PIN + "&udid=device-1")
                .getJSONObject("data").getString("tokenSession");
        request("POST", "api/android/1.0/userLoginAccount/", "token=" + SMS_TOKEN + "&tokenSession=" + URLEncoder.encode(tokenSession, "UTF-8"));
        return tokenSession;
    }

    private JSONObject request(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
