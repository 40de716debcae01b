/*
 * Runs app-launch and login actions on a background thread and reports each outcome to the app
 * through local broadcasts. Clients bind, receive the LocalBinder and call its IFetchDataService
 * methods; each call packs its arguments into a JSON string, and buildMessageWithAction posts the
 * action name and that string to mServiceHandler. The handler runs on its own HandlerThread, so
 * actions execute one at a time in posting order; it switches on the action, calls LaunchManager
 * or LoginManager synchronously, and broadcasts an ACTION_BROADCAST Intent with the action name
 * under EXTRA_ACTION_EXECUTED and the boolean result under a key equal to that action name.
 * onCreate registers the instance with ServicesManager and fetches the managers from
 * AppController; onDestroy unregisters it and drops queued messages.
 */
package il.net.sysazo.sharedvod.networking.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.BuildConfig;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.networking.managers.LaunchManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchAndLoginService extends Service {
    private static final String TAG = LaunchAndLoginService.class.getSimpleName();

    /**
     * Extra present in every result broadcast; its value is the action constant that ran, which
     * lets receivers of the one shared ACTION_BROADCAST tell results apart.
     */
    public static final String EXTRA_ACTION_EXECUTED = "com.example.administrator.fetchdatatest.action_to_execute";

    /**
     * Action of every result Intent; because delivery goes through LocalBroadcastManager, only
     * receivers registered in this app process get it.
     */
    public static final String ACTION_BROADCAST = "com.example.administrator.fetchdatatest.broadcast";
    /**
     * Read only in onStartCommand: a start Intent carrying this extra as true makes the service
     * request its own stop.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "com.example.administrator.fetchdatatest.started_from_notification";

    /**
     * Bundle keys written by buildMessageWithAction and read back in handleMessage; the arguments
     * travel as a JSON string rather than as typed Bundle values.
     */
    private static String ACTION = "action";
    private static String ARGUMENTS = "args";

    /**
     * Each action name serves twice, as the message selector and as the extra key of its boolean
     * result; DISMISS_PROGRESS_BAR is only ever sent by the service, no binder method requests it.
     */
    public static final String DISMISS_PROGRESS_BAR = "dismiss_progress_bar";
    public static final String LAUNCH_APP = "launch_app";
    public static final String LOGOUT = "logout";
    public static final String GET_TERMS_OF_SERVICE = "get_terms_of_service";
    public static final String LAUNCH_LOGIN = "launch_login";
    public static final String CONTINUE_LOGIN_WITH_SMS_TOKEN = "continue_login_with_sms_token";
    public static final String CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT = "continue_login_sequence_with_chosen_account";
    public static final String EXECUTE_ANONYMOUS_LOGIN = "executeAnonymousLogin";
    public static final String SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER = "startSilentLoginSessionOpenFromSessionManager";
    public static final String SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER = "startSilentLoginSessionClosedFromSessionManager";
    public static final String START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN = "startSilentLoginOrAnonymousSignIn";
    public static final String SEND_OFFLINE_LOGGER_PENDING_ITEMS = "send_offline_logger_pending_items";

    private static final String PACKAGE_NAME = "com.example.administrator.fetchdatatest";

    private NotificationManager mNotificationManager;
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * A single binder is handed to every client from onBind; its methods run on the caller's
     * thread and only enqueue work.
     */
    private final IBinder mBinder = new LocalBinder();
    private boolean mChangingConfiguration = false;
    /**
     * Bound to the HandlerThread's Looper in onCreate, so every action runs serially off the main
     * thread and blocking manager calls do not hold up the UI.
     */
    private Handler mServiceHandler;
    private LaunchManager launchManager;
    private LoginManager loginManager;

    @Override
    public void onCreate() {
        // Publishes this instance to ServicesManager for the service's lifetime; onDestroy sets it
        // back to null.
        ServicesManager.setLaunchAndLoginService(this);
        // The thread must be started before getLooper is called, because getLooper only returns a
        // Looper for a started thread.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        mServiceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                /*invokes the relevant method and builds a broadcast with the results that reflect back to the caller,
                all heavy work is in the function being invoked*/
                String action;
                // A message with no action gets the placeholder "420", which matches no case
                // label, so the switch does nothing for it.
                if (msg.getData().getString(ACTION) != null) {
                    action = msg.getData().getString(ACTION);
                } else {
                    action = "420";
                }

                // Most cases make one manager call and broadcast its boolean result; when an
                // exception is caught it is only printed and no broadcast goes out, so a waiting
                // receiver hears nothing for that request.
                switch (action) {
                    case SEND_OFFLINE_LOGGER_PENDING_ITEMS:
                        /*
                        delete each logger item once it has been sent
                        */
                        try {
                            // A logger item is deleted only when LoginManager reports it sent
                            // through the callback, matched by its dateAdded value; this case
                            // sends no result broadcast.
                            DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();

                            loginManager.sendOfflineLoggerPendingItems(new LoginManager.OnLoggerItemSent() {
                                @Override
                                public void onItemSent(long dateAdded) {
                                    dbOfflineDataManager.deleteOfflineLoggerItem(dateAdded);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case LAUNCH_APP:
                        try {
                            String arguments = msg.getData().getString(ARGUMENTS);
                            // arguments is never null here, because buildMessageWithAction
                            // substitutes an empty JSON object; getBoolean still throws if
                            // shouldFetchAppData is absent, and that is caught below.
                            JSONObject argumentsJsonObj = new JSONObject(arguments);

                            // When getIsIsraeliIp is false no launch is attempted, and the only
                            // broadcast tells the UI to dismiss its progress bar.
                            if (AppController.getIsIsraeliIp()) {
                                boolean launchAppResult = launchManager.launchApp(argumentsJsonObj.getBoolean("shouldFetchAppData"));

                                Intent launchAppIntent = new Intent(ACTION_BROADCAST);
                                launchAppIntent.putExtra(EXTRA_ACTION_EXECUTED, LAUNCH_APP);
                                launchAppIntent.putExtra(LAUNCH_APP, launchAppResult);

                                // Example: launchApp returns false, offline mode is switched on,
                                // and the check below then adds GO_OFFLINE; if offline mode was
                                // already on from elsewhere, GO_OFFLINE is added even when the
                                // launch succeeded.
                                if (!launchAppResult) {
                                    /*
                                    launchApp() failed, switch to offline mode
                                    */
                                    AppController.setOfflineMode(true);
                                }

                                if (AppController.isOfflineMode()){
                                    launchAppIntent.putExtra("GO_OFFLINE", true);
                                }

                                /*initialize universe only when logged in*/
                                if (launchAppResult && BuildConfig.FLAVOR_app.equals("play") && AppController.getLoginManager().isLoggedIn()) {
                                    // Besides the login check, universe setup also needs a
                                    // successful launch and the play flavor; it receives a weak
                                    // reference to the application context, not the service.
                                    WeakReference<Context> contextWeakReference = new WeakReference<Context>(getApplicationContext());

                                    launchManager.initPrimaryUniverseId(contextWeakReference);
                                }

                                // The launch result is broadcast only after the offline flag and
                                // the universe step have been handled.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(launchAppIntent);
                            } else {
                                /*in case of israeli ip false dismiss progress bar*/
                                Intent dismissProgressBarIntent = new Intent(ACTION_BROADCAST);
                                // Sent under EXTRA_ACTION_EXECUTED like a normal result, so
                                // receivers handle it through the same dispatch as other actions.
                                dismissProgressBarIntent.putExtra(EXTRA_ACTION_EXECUTED, DISMISS_PROGRESS_BAR);
                                dismissProgressBarIntent.putExtra(DISMISS_PROGRESS_BAR, true);

                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dismissProgressBarIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case LAUNCH_LOGIN:
                    {
                        // accountNumber and pin come from the JSON built in
                        // LocalBinder.launchLogin; a missing key makes getString throw
                        // JSONException, and then no LAUNCH_LOGIN broadcast is sent.
                        String arguments = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject argumentsJsonObj = new JSONObject(arguments);

                            boolean launchLoginResult = loginManager.startLaunchLogin(argumentsJsonObj.getString("accountNumber"), argumentsJsonObj.getString("pin"));

                            Intent launchLoginIntent = new Intent(ACTION_BROADCAST);
                            launchLoginIntent.putExtra(EXTRA_ACTION_EXECUTED, LAUNCH_LOGIN);
                            launchLoginIntent.putExtra(LAUNCH_LOGIN, launchLoginResult);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(launchLoginIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case CONTINUE_LOGIN_WITH_SMS_TOKEN:
                    {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        try {
                            JSONObject argumentsJsonObj = new JSONObject(arguments);

                            // Despite the variable name, this holds the SMS-token step's result,
                            // and it is broadcast under CONTINUE_LOGIN_WITH_SMS_TOKEN.
                            boolean continueLoginSequenceWithChosenAccountResult = loginManager.continueLoginWithSmsToken(argumentsJsonObj.getString("smsToken"));

                            Intent continueLoginWithSmsTokenIntent = new Intent(ACTION_BROADCAST);
                            continueLoginWithSmsTokenIntent.putExtra(EXTRA_ACTION_EXECUTED, CONTINUE_LOGIN_WITH_SMS_TOKEN);
                            continueLoginWithSmsTokenIntent.putExtra(CONTINUE_LOGIN_WITH_SMS_TOKEN, continueLoginSequenceWithChosenAccountResult);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(continueLoginWithSmsTokenIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                    case CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT:
                        try {
                            // Its message carries an empty JSON object as arguments, which this
                            // case does not read.
                            boolean chooseChildResult = loginManager.continueLoginSequenceWithChosenAccount();

                            Intent chooseChildResultIntent = new Intent(ACTION_BROADCAST);
                            chooseChildResultIntent.putExtra(EXTRA_ACTION_EXECUTED, CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT);
                            chooseChildResultIntent.putExtra(CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT, chooseChildResult);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(chooseChildResultIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case LOGOUT:
                        try {
                            // Result is broadcast under LOGOUT whether it is true or false; only
                            // an exception stops the broadcast.
                            boolean logoutResult = loginManager.logout();

                            Intent logoutIntent = new Intent(ACTION_BROADCAST);
                            logoutIntent.putExtra(EXTRA_ACTION_EXECUTED, LOGOUT);
                            logoutIntent.putExtra(LOGOUT, logoutResult);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(logoutIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER:
                        try {
                            // Both silent-login variants go through loginManager's interactor;
                            // they differ only in which interactor method runs and which key
                            // carries the result.
                            boolean silentLoginSessionResult = loginManager.getLoginInteractor().startSilentLoginSessionOpenFromSessionManager();

                            Intent silentLoginSessionResultIntent = new Intent(ACTION_BROADCAST);
                            silentLoginSessionResultIntent.putExtra(EXTRA_ACTION_EXECUTED, SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER);
                            silentLoginSessionResultIntent.putExtra(SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER, silentLoginSessionResult);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(silentLoginSessionResultIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER:
                        try {
                            boolean silentLoginSessionResult = loginManager.getLoginInteractor().startSilentLoginSessionClosedFromSessionManager();

                            Intent silentLoginSessionResultIntent = new Intent(ACTION_BROADCAST);
                            silentLoginSessionResultIntent.putExtra(EXTRA_ACTION_EXECUTED, SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER);
                            silentLoginSessionResultIntent.putExtra(SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER, silentLoginSessionResult);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(silentLoginSessionResultIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case EXECUTE_ANONYMOUS_LOGIN:
                        try {
                            // No arguments are read; the returned boolean goes straight into the
                            // broadcast under EXECUTE_ANONYMOUS_LOGIN.
                            boolean anonymousResponse = loginManager.executeAnonymousLogin();

                            Intent executeAnonymousLoginIntent = new Intent(ACTION_BROADCAST);
                            executeAnonymousLoginIntent.putExtra(EXTRA_ACTION_EXECUTED, EXECUTE_ANONYMOUS_LOGIN);
                            executeAnonymousLoginIntent.putExtra(EXECUTE_ANONYMOUS_LOGIN, anonymousResponse);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(executeAnonymousLoginIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case GET_TERMS_OF_SERVICE:
                        try {
                            // Only the success flag is broadcast under GET_TERMS_OF_SERVICE, not
                            // any terms content.
                            boolean getTermsOfServiceResult = loginManager.getTermsOfService();

                            Intent termsOfServiceResult = new Intent(ACTION_BROADCAST);
                            termsOfServiceResult.putExtra(EXTRA_ACTION_EXECUTED, GET_TERMS_OF_SERVICE);
                            termsOfServiceResult.putExtra(GET_TERMS_OF_SERVICE, getTermsOfServiceResult);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(termsOfServiceResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN:
                        try {
                            String arguments = msg.getData().getString(ARGUMENTS);
                            JSONObject argumentsJsonObj = new JSONObject(arguments);

                            // shouldFetchAppData is read twice from the same JSON: once for the
                            // login call and once to echo it into the broadcast, so the receiver
                            // knows which variant it requested.
                            boolean startSilentLoginOrAnonymousSignInResult = loginManager.startSilentLoginOrAnonymousSignIn(getApplicationContext(), argumentsJsonObj.getBoolean("shouldFetchAppData"));

                            Intent startSilentLoginOrAnonymousSignInIntent = new Intent(ACTION_BROADCAST);
                            startSilentLoginOrAnonymousSignInIntent.putExtra(EXTRA_ACTION_EXECUTED, START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN);
                            startSilentLoginOrAnonymousSignInIntent.putExtra(START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN, startSilentLoginOrAnonymousSignInResult);
                            startSilentLoginOrAnonymousSignInIntent.putExtra("shouldFetchAppData", argumentsJsonObj.getBoolean("shouldFetchAppData"));

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(startSilentLoginOrAnonymousSignInIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        launchManager = AppController.getLaunchManager();
        loginManager = AppController.getLoginManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start marked from the notification requests a stop; a client that is still bound keeps
        // the service alive until it unbinds.
        if (intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false)) {
            stopSelf();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service for
        // this start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Set on any configuration change and cleared again by onBind and onRebind.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A binding client takes the service out of the foreground, and the true argument also
        // removes its notification.
        stopForeground(true);

        mChangingConfiguration = false;

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        stopForeground(true);

        mChangingConfiguration = false;

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again after all clients have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        ServicesManager.setLaunchAndLoginService(null);
        // Clears every pending message and callback, so queued actions do not run after
        // destruction.
        mServiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns at once; the result arrives later as a broadcast, and since all messages go to one
     * queue, actions run in the order the binder calls were made.
     */
    private void buildMessageWithAction(String action, JSONObject arguments) {
        Bundle bundle = new Bundle();

        bundle.putString(ACTION, action);
        // A null argument object becomes an empty JSON object, so the handler can always parse
        // ARGUMENTS without a null check.
        bundle.putString(ARGUMENTS, arguments == null ? new JSONObject().toString() : arguments.toString());

        Message msg = new Message();
        msg.setData(bundle);

        mServiceHandler.sendMessage(msg);
    }


    /**
     * Returns true if this is a foreground service.
     *
     * @param context The {@link Context}.
     */
    @SuppressWarnings("deprecation")
    public boolean serviceIsRunningInForeground(Context context) {
        // Scans the running services for this class's name and reports whether any match is in the
        // foreground; on newer Android versions getRunningServices lists only the caller's own
        // services, and this service is one of them.
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    private void parcelArgumentsJSON(JSONObject json) {
        try {
            if (json.has("test")) {
                String test = json.getString("test");
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Builds a dismissible high-priority notification on channel "shared_vod_app" whose tap opens
     * MainActivity; on Android 8 and later it shows only if that channel exists.
     */
    private Notification getNotification() {
        CharSequence text = Utils.getNotificationText();

        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), Utils.getPendingIntentsFlags(0));

        return new NotificationCompat.Builder(this, "shared_vod_app")
                .setContentIntent(activityPendingIntent)
                .setContentText(text)
                .setContentTitle(Utils.getNotificationTitle())
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(text)
                .setWhen(System.currentTimeMillis()).build();
    }

    /**
     * Calls a client makes through the binder; each one only enqueues work and returns void, and
     * every action except sendOfflineLoggerPendingItems reports its result as a local broadcast.
     */
    public interface IFetchDataService {
        void launchApp(boolean shouldFetchAppData);

        void startSilentLoginOrAnonymousSignIn(boolean shouldFetchAppData);

        void launchLogin(String accountNumber, String pin);

        void continueLoginSequenceForSmsToken(String smsToken);

        void continueLoginSequenceWithChosenAccount();

        void executeAnonymousLogin();

        void logout();

        void startSilentLoginSessionOpenFromSessionManager();

        void startSilentLoginSessionClosedFromSessionManager();

        void getTermsOfService();

        void sendOfflineLoggerPendingItems();
    }

    /**
     * Works only inside the same process, since getService hands back the service object itself.
     */
    public class LocalBinder extends Binder implements IFetchDataService {
        public LaunchAndLoginService getService() {
            return LaunchAndLoginService.this;
        }

        @Override
        public void launchApp(boolean shouldFetchAppData) {
            // If put throws, the message still goes out, but without shouldFetchAppData, so
            // getBoolean fails in the handler and no LAUNCH_APP broadcast follows.
            JSONObject arguments = new JSONObject();

            try {
                arguments.put("shouldFetchAppData", shouldFetchAppData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            buildMessageWithAction(LAUNCH_APP, arguments);
        }

        @Override
        public void startSilentLoginOrAnonymousSignIn(boolean shouldFetchAppData) {
            // START and END bracket only the enqueueing; the sign-in itself runs later on the
            // handler thread.
            AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: shouldFetchAppData " + shouldFetchAppData + " START");

            JSONObject arguments = new JSONObject();

            try {
                arguments.put("shouldFetchAppData", shouldFetchAppData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            buildMessageWithAction(START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN, arguments);

            AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: END");
        }

        @Override
        public void launchLogin(String accountNumber, String pin) {
            JSONObject arguments = new JSONObject();

            try {
                arguments.put("accountNumber", accountNumber);
                // A null accountNumber or pin removes that key instead of storing null, so the
                // handler's getString fails and no LAUNCH_LOGIN result is broadcast.
                arguments.put("pin", pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            buildMessageWithAction(LAUNCH_LOGIN, arguments);
        }

        @Override
        public void continueLoginSequenceForSmsToken(String smsToken) {
            JSONObject arguments = new JSONObject();

            try {
                // A null smsToken likewise drops the key, and the handler's getString then throws
                // before any broadcast.
                arguments.put("smsToken", smsToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            buildMessageWithAction(CONTINUE_LOGIN_WITH_SMS_TOKEN, arguments);
        }

        @Override
        public void continueLoginSequenceWithChosenAccount() {
            // Sends no arguments; the handler receives an empty JSON object.
            buildMessageWithAction(CONTINUE_LOGIN_SEQUENCE_WITH_CHOSEN_ACCOUNT, null);
        }

        @Override
        public void executeAnonymousLogin() {
            buildMessageWithAction(EXECUTE_ANONYMOUS_LOGIN, null);
        }

        @Override
        public void logout() {
            buildMessageWithAction(LOGOUT, null);
        }

        @Override
        public void startSilentLoginSessionOpenFromSessionManager() {
            buildMessageWithAction(SILENT_LOGIN_SESSION_OPEN_FROM_SESSION_MANAGER, null);
        }

        @Override
        public void startSilentLoginSessionClosedFromSessionManager() {
            buildMessageWithAction(SILENT_LOGIN_SESSION_CLOSED_FROM_SESSION_MANAGER, null);
        }

        @Override
        public void getTermsOfService() {
            buildMessageWithAction(GET_TERMS_OF_SERVICE, null);
        }

        @Override
        public void sendOfflineLoggerPendingItems() {
            // The only action whose handler sends no result broadcast; finished items are deleted
            // one by one instead.
            buildMessageWithAction(SEND_OFFLINE_LOGGER_PENDING_ITEMS, null);
        }
    }
}
