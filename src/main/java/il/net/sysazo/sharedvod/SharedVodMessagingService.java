package il.net.sysazo.sharedvod;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages (Firebase Cloud Messaging) and posts them through NotificationHandler.
 * The text is the notification's body, or the "message" data field of a data-only push; the
 * "deeplink" data field is opened when the notification is tapped. Pushes arrive here while the
 * app is in the foreground (and data-only ones in the background too), so the sound is played
 * only while an activity of the app is visible.
 */
public class SharedVodMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String message = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : data.get("message");
        if (message == null || message.isEmpty()) {
            return;
        }
        String deepLink = data.get("deeplink");

        Context appContext = getApplicationContext();
        boolean appVisible = AppController.isActivityVisible();
        Context activityContext = appVisible ? AppController.checkWhichActivityContextNeed(appContext) : appContext;
        try {
            new NotificationHandler().sendNotification(getSmallIcon(), message, deepLink, appVisible, activityContext, appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getSmallIcon() {
        switch (AppController.getFlavoreName()) {
            case "play":
                return R.drawable.play_logo_notificaitons;
            case "next":
                return R.drawable.next_logo_notifications;
            default:
                return R.mipmap.ic_launcher;
        }
    }
}
