package il.net.sysazo.sharedvod.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.SharedVodMessagingService;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    // ---- job 7: bottom bar universes and navigation drawer ----

    @Test
    public void bottomBarSwitchesUniverseAndDrawerListsSignedInLinks() throws Exception {
        start();

        // A signed-in user sees the links for users ("1") and for everyone ("3"), in their order.
        assertEquals(List.of("הגדרות הורדה", "תנאי שימוש", "שירות ותמיכה", "התנתקות", "בקרת הורים"), drawerTitles());

        AppTestSupport.clickBottomBarItem(main, "63");
        assertEquals("63", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertSame(AppController.getUniversalsStackManager().getUniverseLastStackItem("63", false).getFragment(),
                main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout));
    }

    // ---- job 4: terms of service ----

    @Test
    public void drawerTermsShowsTheTermsDialog() throws Exception {
        start();
        clickDrawerItem("תנאי שימוש");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LegalConditionsFragment
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.backend.requests().stream().anyMatch(r -> r.contains("/GetGeneralContent/")));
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
        waitFor(() -> count("POST /api/android/1.0/logout/") == 1);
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

        app.backend.setReachable(false);
        Intent offline = app.splashUntilMain();
        assertTrue(offline.getBooleanExtra("show_no_connection", false));
        controller = Robolectric.buildActivity(MainActivity.class, offline).setup();
        main = controller.get();
        assertTrue(AppController.isOfflineMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.next_tv_activity_offline_message_tv).getVisibility());

        app.backend.setReachable(true);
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
        waitFor(() -> app.backend.logs().stream().anyMatch(l -> "414".equals(l.get("eventID"))));

        // While it is on, search opens no search screen but says it is locked.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.next_tv_activity_search_image_view).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchFragment"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    // ---- job 11: a push with a deep link opens the content ----

    @Test
    public void tappedPushOpensItsMovieOnTheMainScreen() throws Exception {
        start();
        Map<String, String> data = new HashMap<>();
        data.put("message", "River Run is here");
        data.put("deeplink", "deeplink/universeId:61?eventId:E_RIVER?isEditorial:1");
        Robolectric.setupService(SharedVodMessagingService.class).onMessageReceived(new RemoteMessage(data, null));

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(tap);

        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout) instanceof MovieFragment);
        assertEquals("61", AppController.getUniversalsStackManager().getUNIVERSE_ID());
        assertNull(AppController.getDeepLinkManager().getDeepLink());
    }

    // ---- back press at the root ----

    @Test
    public void backAtTheRootWarnsBeforeExit() throws Exception {
        start();
        main.onBackPressed();
        idle();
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
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(main), "isInPictureInPictureMode", false);
        main.onPictureInPictureModeChanged(false, new Configuration(main.getResources().getConfiguration()));
        main.onBackPressed();
        waitFor(() -> !playing.isCurrentlyPlaying());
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
        app.rememberPhoneUser();
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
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

    private long count(String path) {
        return app.count(path);
    }
}
