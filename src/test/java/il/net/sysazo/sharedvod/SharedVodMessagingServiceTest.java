/*
 * Drives push notifications end to end in Robolectric. The messaging service receives data-only
 * messages, AppTestSupport.push posts notifications, and taps on those notifications are traced
 * into SplashActivity and MainActivity. The first test covers a cold start opened by a tap, then a
 * tap while MainActivity already runs, where the splash forwards its intent through newIntent. The
 * second covers a tap that arrives while the splash is still starting. Both start a fresh backend,
 * wait on screen changes with waitFor, and stop the backend at the end.
 */
package il.net.sysazo.sharedvod;

import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A push reaches the messaging service and is posted through NotificationHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedVodMessagingServiceTest {

    @Test
    public void pushesTappedWithTheAppClosedAndThenOpenEachOpenTheirOwnContent() throws Exception {
        AppTestSupport app = AppTestSupport.startBackend();
        // The app is in the background and its main screen is gone.
        AppController.activityPaused();
        Application context = ApplicationProvider.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // setupService creates the service and runs its create step, so onMessageReceived runs on
        // a started instance. The message's data holds only a deeplink entry and no text.
        SharedVodMessagingService service = Robolectric.setupService(SharedVodMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("deeplink", "deeplink/universeId:61?eventId:E_RIVER?isEditorial:1"), null));
        // a push without any text is not shown
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        // push posts a notification with the given text and deeplink and returns it. universeId 63
        // with N_HARBOR is the series whose name is checked later; 61 with E_RIVER is the movie.
        Notification series = AppTestSupport.push("The Harbor is back", "deeplink/universeId:63?eventId:N_HARBOR?isEditorial:0");
        Notification movie = AppTestSupport.push("River Run is here", "deeplink/universeId:61?eventId:E_RIVER?isEditorial:1");
        // Only the two pushes with text are posted, so the count is 2 and the earlier text-less
        // message added nothing.
        assertEquals(2, shadowOf(notificationManager).getAllNotifications().size());
        assertEquals(AppController.NOTIFICATION_CHANNEL_ID, movie.getChannelId());

        // The series push is tapped with the app closed: the start opens the series.
        app.rememberPhoneUser();
        AppTestSupport.mainOnTop();
        // startMain gets the intent the tap produced, so MainActivity starts with the series
        // deeplink as its launch intent.
        ActivityController<MainActivity> controller = app.startMain(splashIntent(series));
        MainActivity main = controller.get();
        // The order of the checks matters: reading the name field before getView is non-null would
        // throw, so the fragment type and view are tested first.
        waitFor(() -> shown(main) instanceof SeriesFragment && shown(main).getView() != null
                && "The Harbor".contentEquals(((TextView) shown(main).getView().findViewById(R.id.series_name)).getText()));

        // The movie push is tapped with the app open: the splash hands it to the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent(movie)).create().get();
        // With the main screen already running, the splash finishes at once and only starts
        // MainActivity.
        assertTrue(splash.isFinishing() && AppTestSupport.startedMain(splash));
        // The intent the splash started is handed to the existing MainActivity through newIntent
        // instead of building a second activity, so the same main instance must switch to the
        // movie.
        controller.newIntent(shadowOf(splash).getNextStartedActivity());
        waitFor(() -> AppTestSupport.showsMovie(main, "E_RIVER"));
        controller.pause().stop().destroy();
        app.stop();
    }

    @Test
    public void pushTappedWhileTheAppStartsOpensItsContent() throws Exception {
        AppTestSupport app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        AppTestSupport.mainOnTop();
        // startSplash returns the controller while the splash's start is still running, and
        // newIntent delivers the tap to that same instance.
        ActivityController<SplashActivity> starting = AppTestSupport.startSplash();
        // The push is tapped while the splash still shows: the running splash gets its link.
        starting.newIntent(splashIntent(AppTestSupport.push("River Run is here", "deeplink/universeId:61?eventId:E_RIVER?isEditorial:1")));
        // splashUntilMain returns the intent the splash finally starts. setup runs MainActivity
        // through create, start and resume with it, so the link has to survive the hand-off.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, app.splashUntilMain(starting)).setup();
        waitFor(() -> AppTestSupport.showsMovie(controller.get(), "E_RIVER"));
        controller.pause().stop().destroy();
        app.stop();
    }

    /** The user taps the notification, which starts the splash. */
    private static Intent splashIntent(Notification notification) throws Exception {
        Intent started = AppTestSupport.tap(notification);
        // Checking the component makes a tap that opened any other screen fail here rather than
        // later in the flow.
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Fragment shown(MainActivity main) {
        // Null until the first fragment is committed into the main frame, which is why callers
        // wait rather than assert at once.
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }
}
