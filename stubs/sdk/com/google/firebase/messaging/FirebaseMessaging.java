/*
 * Stand-in for the Firebase Cloud Messaging SDK: hands out this installation's registration
 * token, made once per process and kept in memory; no network.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A completed task holding the registration token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
