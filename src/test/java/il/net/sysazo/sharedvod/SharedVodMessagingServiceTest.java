package il.net.sysazo.sharedvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push reaches the messaging service and is posted through NotificationHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedVodMessagingServiceTest {

    @Test
    public void dataPushIsPostedAndItsTapOpensTheDeepLinkThroughTheSplash() {
        // The app is in the background and its main screen is gone.
        AppController.activityPaused();
        MainActivity.killInstance();
        Application app = ApplicationProvider.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        SharedVodMessagingService service = Robolectric.setupService(SharedVodMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("deeplink", "sharedvod://node/N_MOVIES"), null));
        // a push without any text is not shown
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        Map<String, String> data = new HashMap<>();
        data.put("message", "New films this week");
        data.put("deeplink", "sharedvod://node/N_MOVIES");
        service.onMessageReceived(new RemoteMessage(data, null));

        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("New films this week", shadowOf(notification).getContentText());
        assertEquals(AppController.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("sharedvod://node/N_MOVIES", tap.getBundleExtra("DEEP_LINK_BUNDLE").getString("DEEP_LINK"));
    }
}
