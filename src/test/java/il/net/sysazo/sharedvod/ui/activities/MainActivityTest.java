/*
 * Runs the main screen's features end to end. Each test calls start(), which remembers a phone
 * user, starts MainActivity and brings it to the top. The test then drives the screen through
 * clicks, lifecycle steps, intents and broadcasts. It checks views, dialogs, toasts, the universe
 * stack, and the requests and logs the backend records. Some tests replace the controller and
 * activity fields themselves. Teardown destroys the activity unless it is already destroyed, then
 * stops the backend. The class runs on a right-to-left Hebrew configuration, which one test
 * overrides.
 */
package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's jobs, each from the app's start: SplashActivity against the backend stand-in
 * opens MainActivity, which is then driven through its own views and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "iw-rIL-ldrtl") // a Hebrew device: the drawer opens from the right
public class MainActivityTest {

    private AppTestSupport app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startBackend() throws Exception {
        app = AppTestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        // A null controller means start() was never called. The isDestroyed check skips tests that
        // already destroyed the activity.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    // ---- job 7: bottom bar universes and navigation drawer ----

    @Test
    @Config(qualifiers = "en-rUS-ldltr") // the default left-to-right device: the drawer still opens from the right
    public void bottomBarSwitchesUniverseAndDrawerListsSignedInLinks() throws Exception {
        start();

        // A signed-in user sees the links for users ("1") and for everyone ("3"), in their order.
        assertEquals(List.of("הגדרות הורדה", "תנאי שימוש", "שירות ותמיכה", "התנתקות", "התראות ותזכורות", "בקרת הורים"), drawerTitles());

        // The bottom bar item 63 makes 63 the current universe, and the fragment of that
        // universe's last stack item must fill the main frame.
        AppTestSupport.clickBottomBarItem(main, "63");
        assertEquals("63", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertSame(AppController.getUniversalsStackManager().getUniverseLastStackItem("63", false).getFragment(),
                main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout));

        // The support link opens in the browser.
        clickDrawerItem("שירות ותמיכה");
        // The support entry starts an ACTION_VIEW intent whose data is the backend base url
        // followed by support.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.baseUrl + "support", browser.getDataString());
    }

    // ---- job 4: terms of service ----

    @Test
    public void drawerTermsShowsTheTermsDialog() throws Exception {
        start();
        clickDrawerItem("תנאי שימוש");
        // The terms dialog appears only after polling, and its text comes from a GetGeneralContent
        // request.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LegalConditionsFragment
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.backend.requests().stream().anyMatch(r -> r.contains("/GetGeneralContent/")));
    }

    // ---- job 5: logout ----

    @Test
    public void drawerLogoutConfirmedSignsOutOnTheBackend() throws Exception {
        start();
        clickDrawerItem("התנתקות");
        // The logout entry shows LogoutPopup without any posted work, so the latest dialog is read
        // straight away.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof LogoutPopup);
        popup.findViewById(R.id.btnYes).performClick();

        // Sign-out is asynchronous. The flag, exactly one logout POST and the drawer's switch to
        // the login entry are each polled.
        waitFor(() -> !AppController.getIsLoggedIn());
        waitFor(() -> count("POST /api/android/1.0/logout/") == 1);
        waitFor(() -> drawerTitles().contains("כניסה"));
        assertFalse(drawerTitles().contains("התנתקות"));
    }

    // ---- job 6: silent re-login after the app returns from the background ----

    @Test
    public void returnFromBackgroundSignsInSilentlyAgain() throws Exception {
        start();
        // The count is taken before the lifecycle steps, so only silent logins caused by the
        // return are measured.
        long before = count("/silentLogin/");

        controller.pause().stop();
        controller.restart().start().resume();

        waitFor(() -> count("/silentLogin/") > before);
        assertTrue(AppController.getIsLoggedIn());

        // The backend ends the session meanwhile: the next return signs on as a guest and offers the login.
        String tokenSession = AppController.getDbLoginDetailsManager().fetchUserDetails().getSessionToken();
        // The session token the sign-in stored is ended on the backend directly, so the app is not
        // told.
        app.request("POST", "api/android/1.0/logout/", "tokenSession=" + URLEncoder.encode(tokenSession, "UTF-8"));
        // On the next return the session no longer works and the app signs on as a guest. This
        // shows as a new signonByUser request and the login entry in the drawer.
        long guests = count("signonService/signonByUser");
        controller.pause().stop();
        controller.restart().start().resume();

        waitFor(() -> count("signonService/signonByUser") > guests && drawerTitles().contains("כניסה"));
        assertFalse(AppController.getIsLoggedIn());
        assertFalse(drawerTitles().contains("התנתקות"));
    }

    // ---- job 2: offline start and its recovery ----

    @Test
    public void offlineStartShowsNoDataAndRecoversWhenTheNetworkReturns() throws Exception {
        start(); // an earlier run cached the core data
        // The first start fills the cache. Destroying that activity leaves the next start to run
        // from the cache alone.
        controller.pause().stop().destroy();

        app.backend.setReachable(false);
        // With the backend unreachable, the splash still leads to the main screen but sets
        // show_no_connection in the intent.
        Intent offline = app.splashUntilMain();
        assertTrue(offline.getBooleanExtra("show_no_connection", false));
        // A fresh activity is built from the offline intent, and it replaces the field values
        // start() set.
        controller = Robolectric.buildActivity(MainActivity.class, offline).setup();
        main = controller.get();
        assertTrue(AppController.isOfflineMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.next_tv_activity_offline_message_tv).getVisibility());
        // The no-connection dialog appears only after posted work runs, so idle comes before its
        // check.
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorManager.NetworkConnectivityErrorDialog && ShadowDialog.getLatestDialog().isShowing());

        app.backend.setReachable(true);
        main.onPhoneStateChanged(-1);
        // The network is reported as -1 and then as Wi-Fi, which must take the app out of offline
        // mode.
        main.onPhoneStateChanged(ConnectivityManager.TYPE_WIFI);

        waitFor(() -> !AppController.isOfflineMode());
        waitFor(() -> main.findViewById(R.id.next_tv_activity_frame_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.next_tv_activity_offline_message_tv).getVisibility());
        // The main universe's rows come from the backend again, and the no-connection dialog is gone.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof UniverseGenericFragment);
        RecyclerView rows = main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout).getView().findViewById(R.id.movies_fragment_new_recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The movies carousel must again hold three items from the backend.
        assertEquals(3, AppTestSupport.carousel(rows, "סרטים").horizontal_recycler.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    // ---- job 12: parental control ----

    @Test
    public void parentalControlTurnedOnLocksSearchAndIsLogged() throws Exception {
        start();
        clickDrawerItem("בקרת הורים");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Utils.ParentalControlDialog);
        // Approving turns parental control on at once, as the state check right after shows. The
        // log entry with event id 414 arrives later and is polled.
        dialog.findViewById(R.id.parental_control_dialog_approve_button).performClick();

        assertEquals(Utils.ParentalControlDialog.ParentalControlState.ACTIVE,
                AppController.getLaunchManager().getParentalControlState());
        waitFor(() -> app.backend.logs().stream().anyMatch(l -> "414".equals(l.get("eventID"))));

        // While it is on, search opens no search screen but says it is locked.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.next_tv_activity_search_image_view).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchFragment"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // So are the drawer's entries but the parental one.
        clickDrawerItem("תנאי שימוש");
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // The terms entry opened no dialog, so the latest one is still the parental dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The next start opens the kids universe.
        controller.pause().stop().destroy();
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
        // After a restart the app opens universe 22 while parental control is on.
        assertEquals("22", AppController.getUniversalsStackManager().getUNIVERSE_ID());

        // Turned off with the dialog's question answered, the entry opens again.
        clickDrawerItem("בקרת הורים");
        Dialog off = ShadowDialog.getLatestDialog();
        // The question is split on spaces, and words 0 and 2 are parsed as numbers whose product
        // is typed in. A question such as 3 x 4 gets the answer 12.
        String[] question = ((TextView) off.findViewById(R.id.parental_control_dialog_question_tv)).getText().toString().split(" ");
        ((TextView) off.findViewById(R.id.parental_control_dialog_answer_et)).setText(String.valueOf(Integer.parseInt(question[0]) * Integer.parseInt(question[2])));
        off.findViewById(R.id.parental_control_dialog_approve_button).performClick();
        clickDrawerItem("תנאי שימוש");
        // With control off, the terms entry shows its dialog again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LegalConditionsFragment);
    }

    // ---- job 11: a link or a push opens the content ----

    @Test
    public void eachPushTappedWithTheAppOpenOpensItsOwnContent() throws Exception {
        start();

        // Two pushes while the app is open, each tapped in turn.
        Intent series = AppTestSupport.tap(AppTestSupport.push("The Harbor is back", "deeplink/universeId:63?eventId:N_HARBOR?isEditorial:0"));
        Intent movie = AppTestSupport.tap(AppTestSupport.push("River Run is here", "deeplink/universeId:61?eventId:E_RIVER?isEditorial:1"));
        // Both tapped pushes must lead to MainActivity, so they reach the running screen through
        // newIntent.
        assertEquals(MainActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), movie.getComponent().getClassName());
        // The movie link is delivered first and then the series link. Each must switch the
        // universe to the one in its link, 61 and then 63.
        controller.newIntent(movie);
        waitFor(() -> AppTestSupport.showsMovie(main, "E_RIVER"));
        assertEquals("61", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        controller.newIntent(series);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof SeriesFragment);
        assertEquals("63", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        // Once handled, the deep link is cleared from the manager.
        assertNull(AppController.getDeepLinkManager().getDeepLink());
    }

    // ---- back press at the root ----

    @Test
    public void backAtTheRootWarnsBeforeExit() throws Exception {
        start();
        main.onBackPressed();
        idle();
        // A single back press at the root shows one toast and keeps the activity open.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    // ---- job 20: picture in picture ----

    @Test
    public void leavingTheAppWhilePlayingGoesOnInPictureInPictureWithItsPauseAndPlayActions() throws Exception {
        start();
        AppTestSupport.openMovie(controller, "E_TRAILER");
        main.findViewById(R.id.play_btn).performClick();
        PlayingManager playing = AppController.getPlayingManager();
        waitFor(() -> playing.getSharedVodPlayer() != null && playing.getSharedVodPlayer().getNmpVideoView().isPlaying());

        // userLeaving stands for the user leaving while the video plays, which must enter picture
        // in picture. The mode change callback is then called by hand.
        controller.userLeaving();
        assertTrue(main.isInPictureInPictureMode());
        main.onPictureInPictureModeChanged(true, new Configuration(main.getResources().getConfiguration()));

        // The window's pause button.
        main.sendBroadcast(new Intent(main.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Pause"));
        waitFor(() -> !playing.getSharedVodPlayer().getNmpVideoView().isPlaying());
        assertFalse(main.isFinishing());
        // Its play button.
        main.sendBroadcast(new Intent(main.getPackageName() + "pip.actions.PIPACTIONS").putExtra("Action", "Play"));
        waitFor(() -> playing.getSharedVodPlayer().getNmpVideoView().isPlaying());

        // The system takes the window back to full screen (Robolectric keeps no such state itself), then
        // leaving the video ends the playing.
        ReflectionHelpers.setField(shadowOf(main), "isInPictureInPictureMode", false);
        // With the shadow's flag cleared, the change back to full screen is reported, and the back
        // press must then stop playback.
        main.onPictureInPictureModeChanged(false, new Configuration(main.getResources().getConfiguration()));
        main.onBackPressed();
        waitFor(() -> !playing.isCurrentlyPlaying());
    }

    // ---- the notification permission prompt ----

    @Test
    public void notificationPermissionIsAskedOnlyUntilGranted() throws Exception {
        start();
        // The first start asks for POST_NOTIFICATIONS with request code 9990.
        assertEquals(9990, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // After the grant, a full restart must not ask again, so the last recorded request stays
        // the same object.
        Object asked = shadowOf(main).getLastRequestedPermission();
        controller.pause().stop().restart().start().resume();
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    // ---- the start ----

    /** Starts the app through SplashActivity, with the details an earlier phone sign-in left on the device. */
    private void start() throws Exception {
        app.rememberPhoneUser();
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
    }

    // ---- the screen ----

    private List<String> drawerTitles() {
        RecyclerView list = main.findViewById(R.id.navigation_drawer_recycler_view);
        // The drawer list is laid out first so its child views exist; only items that are laid out
        // as children are read.
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.navigation_drawer_item_title_tv)).getText().toString());
        }
        return titles;
    }

    private void clickDrawerItem(String title) {
        AppTestSupport.clickDrawerItem(main, title);
    }

    private long count(String path) {
        return app.count(path);
    }
}
