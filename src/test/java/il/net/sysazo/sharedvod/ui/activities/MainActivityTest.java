package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import il.net.beldelix.ApplicationUrls;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.backend.StandInBackend;
import il.net.sysazo.sharedvod.managers.db_login_manager.SilentLoginDetails;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;

import io.realm.Realm;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs, each from the app's start: SplashActivity against the backend stand-in
 * opens MainActivity, which is then driven through its own views and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PHONE = "0521111111";
    private static final String PIN = "012345678";
    private static final String ACCOUNT = "200000001";

    private StandInBackend backend;
    private String baseUrl;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
        baseUrl = backend.start();
        ApplicationUrls.setServerUrl(baseUrl);
    }

    @After
    public void stopBackend() {
        ApplicationUrls.setServerUrl(null);
        backend.stop();
    }

    // ---- job 7: bottom bar universes and navigation drawer ----

    @Test
    public void bottomBarSwitchesUniverseAndDrawerListsSignedInLinks() throws Exception {
        start();

        // A signed-in user sees the links for users ("1") and for everyone ("3"), in their order.
        assertEquals(List.of("תנאי שימוש", "שירות ותמיכה", "התנתקות"), drawerTitles());

        clickBottomBarItem("63");
        assertEquals("63", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertEquals(View.VISIBLE, main.findViewById(R.id.next_tv_activity_frame_layout).getVisibility());
    }

    // ---- job 4: terms of service ----

    @Test
    public void drawerTermsShowsTheTermsDialog() throws Exception {
        start();
        clickDrawerItem("תנאי שימוש");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LegalConditionsFragment
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("/GetGeneralContent/")));
    }

    // ---- job 5: logout ----

    @Test
    public void drawerLogoutConfirmedSignsOutOnTheBackend() throws Exception {
        start();
        clickDrawerItem("התנתקות");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof LogoutPopup);
        popup.findViewById(R.id.btnYes).performClick();

        waitFor(() -> !AppController.getIsLoggedIn());
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("POST /api/android/1.0/logout/")));
        waitFor(() -> drawerTitles().contains("כניסה"));
        assertFalse(drawerTitles().contains("התנתקות"));
    }

    // ---- job 6: silent re-login after the app returns from the background ----

    @Test
    public void returnFromBackgroundSignsInSilentlyAgain() throws Exception {
        start();
        long before = count("/silentLogin/");

        controller.pause().stop();
        controller.restart().start().resume();

        waitFor(() -> count("/silentLogin/") > before);
        assertTrue(AppController.getIsLoggedIn());
    }

    // ---- job 2: offline start and its recovery ----

    @Test
    public void offlineStartShowsNoDataAndRecoversWhenTheNetworkReturns() throws Exception {
        start(); // an earlier run cached the core data
        controller.pause().stop().destroy();

        backend.setReachable(false);
        Intent offline = splashUntilMain();
        assertTrue(offline.getBooleanExtra("show_no_connection", false));
        controller = Robolectric.buildActivity(MainActivity.class, offline).setup();
        main = controller.get();
        assertTrue(AppController.isOfflineMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.next_tv_activity_offline_message_tv).getVisibility());

        backend.setReachable(true);
        main.onPhoneStateChanged(-1);
        main.onPhoneStateChanged(android.net.ConnectivityManager.TYPE_WIFI);

        waitFor(() -> !AppController.isOfflineMode());
        waitFor(() -> main.findViewById(R.id.next_tv_activity_frame_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.next_tv_activity_offline_message_tv).getVisibility());
    }

    // ---- job 12: parental control ----

    @Test
    public void parentalControlTurnedOnLocksSearchAndIsLogged() throws Exception {
        start();
        clickDrawerItem("בקרת הורים");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Utils.ParentalControlDialog);
        dialog.findViewById(R.id.parental_control_dialog_approve_button).performClick();

        assertEquals(Utils.ParentalControlDialog.ParentalControlState.ACTIVE,
                AppController.getLaunchManager().getParentalControlState());
        waitFor(() -> backend.logs().stream().anyMatch(l -> "414".equals(l.get("eventID"))));

        // While it is on, search opens no search screen.
        main.findViewById(R.id.next_tv_activity_search_image_view).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchFragment"));
        assertNotNull(ShadowToast.getLatestToast());
    }

    // ---- job 10: search button ----

    @Test
    public void searchButtonOpensSearch() throws Exception {
        start();
        main.findViewById(R.id.next_tv_activity_search_image_view).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SearchFragment"));
    }

    // ---- job 11: a deep link (push) opens content ----

    @Test
    public void deepLinkIntentOpensTheMovie() throws Exception {
        start();
        Bundle bundle = new Bundle();
        bundle.putString("DEEP_LINK", "deeplink/universeId:61?eventId:E_RIVER?isEditorial:1");
        controller.newIntent(new Intent().putExtra("DEEP_LINK_BUNDLE", bundle));

        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof MovieFragment);
        assertEquals("61", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertNull(AppController.getDeepLinkManager().getDeepLink());
    }

    // ---- back press at the root ----

    @Test
    public void backAtTheRootClosesTheDrawerThenWarnsBeforeExit() throws Exception {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(AppController.isRTL() ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT, false);

        main.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(AppController.isRTL() ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT));
        assertEquals(0, ShadowToast.shownToastCount());

        main.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    // ---- job 20: picture in picture ----

    @Test
    public void leavingPictureInPictureWithNothingPlayingGoesBack() throws Exception {
        start();
        assertFalse(AppController.getPlayingManager().isCurrentlyPlaying());
        main.onPictureInPictureModeChanged(false, new Configuration(main.getResources().getConfiguration()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    // ---- the notification permission prompt ----

    @Test
    public void notificationPermissionIsAskedOnlyUntilGranted() throws Exception {
        start();
        assertEquals(9990, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Object asked = shadowOf(main).getLastRequestedPermission();
        controller.pause().stop().restart().start().resume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    // ---- the start ----

    /** Starts the app through SplashActivity, with the details an earlier phone sign-in left on the device. */
    private void start() throws Exception {
        String tokenSession = earlierPhoneSignIn();
        Application app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("dorsafen_logout", Context.MODE_PRIVATE).edit().putBoolean("execute_dorsafen_logout", true).commit();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insert(new SilentLoginDetails(1, tokenSession, null, PIN, PHONE, ACCOUNT));
        realm.commitTransaction();
        Intent next = splashUntilMain();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        idle();
    }

    private Intent splashUntilMain() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        bindable(app, LaunchAndLoginService.class);
        bindable(app, MetaDataService.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(splash).peekNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Robolectric runs no service by itself: the real service answers the activity's binding. */
    private static void bindable(Application app, Class<? extends Service> serviceClass) {
        Service service = Robolectric.setupService(serviceClass);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, serviceClass), service.onBind(intent));
    }

    private String earlierPhoneSignIn() throws Exception {
        String tokenSession = post("api/android/1.0/ottLoginInit/", "phone=" + PHONE + "&userPid=" + PIN + "&udid=device-1")
                .getJSONObject("data").getString("tokenSession");
        post("api/android/1.0/userLoginAccount/", "token=4242&tokenSession=" + URLEncoder.encode(tokenSession, "UTF-8"));
        return tokenSession;
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // ---- the screen ----

    private List<String> drawerTitles() {
        RecyclerView list = main.findViewById(R.id.navigation_drawer_recycler_view);
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.navigation_drawer_item_title_tv)).getText().toString());
        }
        return titles;
    }

    private void clickDrawerItem(String title) {
        RecyclerView list = main.findViewById(R.id.navigation_drawer_recycler_view);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.navigation_drawer_item_title_tv)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title + " in " + drawerTitles());
    }

    private void clickBottomBarItem(String universeId) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        layout(bar);
        il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter adapter =
                (il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter) bar.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (universeId.equals(String.valueOf(adapter.getList().get(i).getId()))) {
                bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.optionBarItemContainer).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no bottom bar item " + universeId);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private long count(String path) {
        return backend.requests().stream().filter(r -> r.contains(path)).count();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The services work on their own threads and answer through the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
