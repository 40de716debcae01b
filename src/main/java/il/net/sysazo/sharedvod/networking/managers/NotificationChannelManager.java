package il.net.sysazo.sharedvod.networking.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

/**
 * Creates the notification channel that the push notifications are posted on
 * (AppController.NOTIFICATION_CHANNEL_ID). Channels exist from API 26; creating an existing one
 * again only updates its name.
 */
public class NotificationChannelManager {

    public static void initAppNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppController.NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
