/*
 * Stand-in for the Firebase Crashlytics SDK: logs whether crash collection is enabled; nothing
 * is collected or sent.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i("FirebaseCrashlytics", "Crash collection " + (enabled ? "enabled" : "disabled") + " (local stand-in, nothing is sent)");
    }
}
