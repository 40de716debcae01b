/*
 * Background watcher that runs a thread checking whether the app's notifications are enabled, and
 * on the first change brings MainActivity back to the front with CLEAR_TOP and SINGLE_TOP. The
 * constructor records the current state. start creates a thread only when none is recorded, while
 * stop only interrupts it. The field is cleared by run's finally block when the thread ends, which
 * is what lets start work again.
 */
package il.net.sysazo.sharedvod.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import il.net.sysazo.sharedvod.ui.activities.MainActivity;

public class NotificationSettingsStateChangeThread implements Runnable {

    private Thread notificationSettingsStateChangeThread;
    private boolean hasChanged;
    private Activity activity;

    public NotificationSettingsStateChangeThread(Activity activity) {
        this.activity = activity;
        hasChanged = NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    public void start() {
        if (notificationSettingsStateChangeThread == null) {
            notificationSettingsStateChangeThread = new Thread(this);
            notificationSettingsStateChangeThread.start();
        }
    }

    public void stop() {
        Thread thread = notificationSettingsStateChangeThread;
        if (thread != null) {
            thread.interrupt();
        }
    }



    @Override
    public void run() {
        try {
            while (!Thread.interrupted())
                doSomething();
        } finally {
            notificationSettingsStateChangeThread = null;
        }
    }

   private void doSomething(){
       // hasChanged holds the last enabled state seen. Calling stop here interrupts this same
       // thread, so the loop ends after this pass.
       if (hasChanged != NotificationManagerCompat.from(activity).areNotificationsEnabled()){
               hasChanged = NotificationManagerCompat.from(activity).areNotificationsEnabled();
               stop();
               Intent intent = new Intent (activity, MainActivity.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
               activity.startActivity(intent);
       }
   }
}
