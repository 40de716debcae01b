/*
 * Stand-in for Firebase Cloud Messaging's service base class: nothing delivers pushes on this machine, so a
 * push reaches the app's service only through onMessageReceived, as the messaging SDK would hand it over.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
