/*
 * Posts one high-priority notification whose tap opens the app, and can play the default
 * notification sound first. sendNotification runs its steps in a fixed order. It checks both
 * contexts, then builds a one-shot PendingIntent toward SplashActivity or MainActivity with any
 * deep link attached. It then sets the builder's icon, app-name title, message and auto-cancel,
 * lets the sound step add a vibrate default, and posts the result under an id made from the
 * current time. No state is kept between calls.
 */
package il.net.sysazo.sharedvod;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

class NotificationHandler {

    /**
     * The builder and PendingIntent use activityContext, while the title string, ringtone and
     * NotificationManager come from appContext. The sound step must run before sendPush, because
     * its fallback changes the builder and only settings made before build() reach the posted
     * notification.
     */
    void sendNotification(int smallIcon, String message, String deepLink, boolean shouldPlayNotificationSound, Context activityContext, Context appContext) throws Exception{
        validateParametes(activityContext, appContext);
        PendingIntent pendingIntent = getPendingIntent(activityContext, deepLink);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activityContext, "shared_vod_app");
        buildNotification(smallIcon, message, appContext, pendingIntent, notificationBuilder);
        // The application context is what reaches the parameter named activityContext here.
        playSoundIfNeeded(shouldPlayNotificationSound, appContext, notificationBuilder);
        sendPush(appContext, notificationBuilder);
    }

    private void buildNotification(int smallIcon, String message, Context appContext, PendingIntent pendingIntent, NotificationCompat.Builder notificationBuilder) {
        notificationBuilder.setSmallIcon(smallIcon)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);
    }

    private void sendPush(Context appContext, NotificationCompat.Builder notificationBuilder) {
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted with an id that is already showing replaces that one instead of
        // adding a second.
        notificationManager.notify(createID(), notificationBuilder.build());
    }

    private void playSoundIfNeeded(boolean shouldPlayNotificationSound, Context activityContext, NotificationCompat.Builder notificationBuilder) {
        if(shouldPlayNotificationSound) {
            playNotificationSound(notificationBuilder, activityContext);
        }
    }

    /**
     * When MainActivity.getInstance() returns null the intent targets SplashActivity, otherwise
     * MainActivity. CLEAR_TOP with SINGLE_TOP brings an existing instance of the target to the
     * front and finishes the activities above it, and that instance gets the intent through
     * onNewIntent instead of being recreated.
     */
    private PendingIntent getPendingIntent(Context activityContext, String deepLink) {
        Intent intent;
        if(MainActivity.getInstance() == null){
            intent = new Intent(activityContext, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }else{
            intent = new Intent(activityContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        handleDeepLinkIfNeeded(deepLink, intent);
        // The request code is taken from the current time so each notification gets its own intent,
        // and FLAG_ONE_SHOT lets the intent be sent only once.
        return PendingIntent.getActivity(activityContext, (int) System.currentTimeMillis(), intent, Utils.getPendingIntentsFlags(PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * A null or empty link adds no extra, so the target activity sees no DEEP_LINK_BUNDLE at all.
     * The link is also the intent's data, which is what SplashActivity reads.
     */
    private void handleDeepLinkIfNeeded(String deepLink, Intent intent) {
        if (deepLink != null && !deepLink.isEmpty()) {
            intent.setData(Uri.parse(deepLink));
            Bundle bundle = new Bundle();
            bundle.putString("DEEP_LINK", deepLink);
            intent.putExtra("DEEP_LINK_BUNDLE", bundle);
        }
    }

    /**
     * If either context is null this throws a bare Exception with no message, before any intent or
     * builder is made.
     */
    private void validateParametes(Context activityContext, Context appContext) throws Exception {
        if(appContext == null || activityContext == null){
            throw new Exception();
        }
    }

    /**
     * The ringtone is played directly instead of being attached to the notification, so it sounds
     * at once. Any exception while fetching or playing it switches the builder to the vibrate
     * default instead.
     */
    private void playNotificationSound(NotificationCompat.Builder notificationBuilder, Context activityContext) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(activityContext, notification);
            r.play();
        } catch (Exception e) {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
    }

    /**
     * The pattern gives day of month, hour 0-23, minute and milliseconds ('S' is milliseconds, so
     * "SS" pads to two digits but prints three when needed). The 15th at 14:07 plus 345 ms gives
     * 151407345, and plus 8 ms gives 15140708. The largest possible value is 312359999, inside int
     * range, so parseInt cannot overflow.
     */
    private int createID() {
        Date now = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("ddHHmmSS");
        return Integer.parseInt(formatter.format(now));
    }
}
