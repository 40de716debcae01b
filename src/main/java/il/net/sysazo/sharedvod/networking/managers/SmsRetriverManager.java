/*
 * Starts Google Play Services SMS retrieval for the given context, but only when Play Services
 * reports it is available; the success and failure callbacks are registered and do nothing.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class SmsRetriverManager {

    /**
     * Both fields stay null when Play Services is unavailable.
     */
    SmsRetrieverClient client;
    Task<Void> task;

    public SmsRetriverManager(Context context, Context appContext) {

        // The availability check uses the application context and returns 0 only on success; any
        // other code leaves the manager inactive.
        int errorCodeOrZero = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
        if (errorCodeOrZero != 0) {
            return;
        }

        // get client and start listening
        this.client = SmsRetriever.getClient(context);
        // startSmsRetriever begins listening and returns the task; the callbacks are attached
        // afterwards to that task.
        this.task = this.client.startSmsRetriever();

        // on success do
        this.task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        // on failure do
        this.task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
