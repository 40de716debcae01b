/*
 * Stand-in for the Firebase Crashlytics SDK: keeps whether crash collection is enabled; nothing
 * is collected or sent.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseCrashlytics", "Crash collection " + (enabled ? "enabled" : "disabled") + " (local stand-in, nothing is sent)");
    }
}
