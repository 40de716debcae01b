/*
 * Runs playback-related network requests off the main thread for bound clients and reports their
 * results by local broadcast: stream URL lookups, entitlement checks, session create, keep-alive
 * and close, play logging, bookmarks and channel CDRs. A client binds, receives a LocalBinder and
 * calls one of its IFetchPlayingDataService methods; the binder packs the arguments into a JSON
 * string and buildMessageWithAction posts it, tagged with an action name, to a Handler on a
 * dedicated HandlerThread. That handler parses the JSON, calls the PlayingManager taken from
 * AppController and, for some actions, sends an ACTION_BROADCAST_PLAYING intent holding the action
 * name and its result. Because one Looper serves every request, they run one at a time in the
 * order they were posted. The bind and unbind callbacks move the service out of and into
 * foreground mode, and ServicesManager holds the live instance from onCreate until onDestroy.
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

import com.google.gson.Gson;

import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownloadList;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayingService extends Service {
    /**
     * Local broadcast action for every result intent; EXTRA_ACTION_EXECUTED_PLAYING inside it
     * names which request finished, so one receiver can tell the results apart.
     */
    public static final String ACTION_BROADCAST_PLAYING = "com.example.administrator.fetchdatatest.broadcast_playing";
    public static final String EXTRA_ACTION_EXECUTED_PLAYING = "com.example.administrator.fetchdatatest.action_to_execute_playing";

    /**
     * Each action name below serves two purposes: it is the ACTION value in a queued message's
     * Bundle, and it is the extra key under which that action's result is put in the broadcast
     * intent.
     */
    public static final String GET_XML = "get_xml";
    public static final String GET_ENTITLEMENTS = "getEntitlements";
    public static final String CREATE_SESSION = "createSession";
    public static final String SEND_LOG_ORDER = "sendLogOrder";
    public static final String SEND_KEEP_ALIVE = "sendKeepAlive";
    public static final String CLOSE_SESSION = "closeSession";
    public static final String SEND_BOOKMARKS = "send_bookmarks";
    public static final String SEND_CDR = "sendCdr";
    public static final String SEND_BOOKMARKS_CATCHUP = "send_bookmarks_catchup";
    public static final String SEND_LINEAR_CDR = "sendLinearCdr";
    /**
     * Extra key, not an action: it echoes the catch-up flag of a linear entitlements request back
     * to the receiver.
     */
    public static final String GET_LINEAR_ENTITLEMENTS_CATCHUP = "isCatchup_Entitlements";
    public static final String CREATE_LINEAR_SESSION = "createLinearSession";
    public static final String SEND_BOOKMARK_UPDATES = "send_bookmark_updates";
    public static final String SEND_LINEAR_LOG_ORDER = "sendLinearLogOrder";
    public static final String SEND_LINEAR_KEEP_ALIVE = "sendLinearKeepAlive";
    public static final String CLOSE_LINEAR_SESSION = "closeLinearSession";
    /**
     * Extra key, not an action: it echoes the catch-up flag of a linear XML request alongside the
     * returned URL.
     */
    public static final String GET_LINEAR_XML_CATCHUP = "isCatchup";
    public static final String GET_LINEAR_XML = "get_linear_xml";
    public static final String GET_LINEAR_ENTITLEMENTS = "getLinearEntitlements";


    private static final String PACKAGE_NAME = "com.example.administrator.fetchdatatest";
    private static final String TAG = PlayingService.class.getSimpleName();
    /**
     * Boolean extra checked in onStartCommand; when it is true the start request stops the service
     * instead of keeping it running.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";
    private final IBinder mBinder = new LocalBinder();
    /**
     * Handler bound to the background HandlerThread Looper; every binder call ends up here, so
     * PlayingManager network calls never run on the main thread.
     */
    private Handler mServiceHandler;

    /**
     * Bundle keys for a queued message: ACTION holds the action name and ARGUMENTS holds the JSON
     * arguments as a string.
     */
    private static String ACTION = "action";
    private static String ARGUMENTS = "args";
    private static final int NOTIFICATION_ID = 12345678;
    private PlayingManager playingManager;
    private NotificationManager mNotificationManager;

    /**
     * Set when the configuration changes and cleared on bind or rebind; onUnbind reads it so that
     * an unbind caused by a configuration change does not start foreground mode.
     */
    private boolean mChangingConfiguration = false;

    @Override
    public void onCreate() {
        // Registers this instance so other code can reach it through ServicesManager; onDestroy
        // clears it again.
        ServicesManager.setPlayingService(this);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Dispatches one request per message. Each case reads ARGUMENTS with the same keys the
        // matching LocalBinder method wrote; if parsing throws, the values already read stay and
        // the rest keep their defaults ("" or 0 or a fresh model object), and the PlayingManager
        // call still runs with them.
        mServiceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A message without an ACTION value gets "420", which equals none of the case
                // labels, so the switch does nothing for it.
                String action = null;
                if (msg.getData().getString(ACTION) != null) {
                    action = msg.getData().getString(ACTION);
                } else {
                    action = "420";
                }
                switch (action) {
                    case GET_LINEAR_XML:
                        String args_linear_get_xml = msg.getData().getString(ARGUMENTS);
                        String drmId_linear_get_xml = "";
                        String startTime_linear_get_xml = "";
                        String endTime_linear_get_xml = "";

                        boolean isCatchUp_linear_xml = false;


                        try {
                            JSONObject json = new JSONObject(args_linear_get_xml);
                            drmId_linear_get_xml = json.getString("drmID");
                            // A missing "isCatchup" key counts as false. Start and end times are
                            // read only for catch-up, so a live request such as
                            // {"drmID":"d1","isCatchup":false} reaches getLinearXML as ("d1", "",
                            // "", false).
                            isCatchUp_linear_xml = json.has("isCatchup")?json.getBoolean("isCatchup"):false;
                            if(isCatchUp_linear_xml){
                                startTime_linear_get_xml = json.getString("startTime");
                                endTime_linear_get_xml = json.getString("endTime");


                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The argument order here is drmId, startTime, endTime, isCatchup, which
                        // differs from the binder signature where the flag comes second.
                        AllocationResponse result = playingManager.getLinearXML(drmId_linear_get_xml,startTime_linear_get_xml,endTime_linear_get_xml,isCatchUp_linear_xml);
                        Intent intentLinearResult = new Intent(ACTION_BROADCAST_PLAYING);
                        intentLinearResult.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, GET_LINEAR_XML);
                        // Only the URL from the AllocationResponse goes in the broadcast, together
                        // with the catch-up flag so the receiver knows which kind of stream it
                        // received.
                        intentLinearResult.putExtra(GET_LINEAR_XML, result.getUrl());
                        intentLinearResult.putExtra(GET_LINEAR_XML_CATCHUP,isCatchUp_linear_xml);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentLinearResult);
                        break;

                    case GET_XML:
                        String args2 = msg.getData().getString(ARGUMENTS);
                        String drmId = "";
                        try {
                            JSONObject json2 = new JSONObject(args2);
                            drmId = json2.getString("drmID");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If "drmID" could not be read, the request goes out with the empty-string
                        // default.
                        AllocationResponse result2 = playingManager.getXML(drmId);
                        Intent intent2 = new Intent(ACTION_BROADCAST_PLAYING);
                        intent2.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, GET_XML);
                        intent2.putExtra(GET_XML, result2.getUrl());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                        break;

                    case GET_ENTITLEMENTS:

                        String args1 = msg.getData().getString(ARGUMENTS);
                        String contentID = "";
                        String opaqueData = "";
                        try {
                            JSONObject json1 = new JSONObject(args1);
                            contentID = json1.getString("contentID");
                            opaqueData = json1.getString("opaqueData");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EntitlementsResponse entitlementsResponse = playingManager.getEntitlements(contentID, opaqueData);
                        // The whole EntitlementsResponse is serialized to a JSON string with Gson
                        // so it fits in the intent as a single String extra; the receiver has to
                        // deserialize it again.
                        Gson gson1 = new Gson();
                        String response_entitlement = gson1.toJson(entitlementsResponse);
                        Intent intent1 = new Intent(ACTION_BROADCAST_PLAYING);
                        intent1.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, GET_ENTITLEMENTS);
                        intent1.putExtra(GET_ENTITLEMENTS, response_entitlement);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                        break;


                    case CREATE_SESSION:

                        String args_createSession = msg.getData().getString(ARGUMENTS);
                        // Reuses the contentID variable declared in the GET_ENTITLEMENTS case,
                        // since every case shares the one switch scope; it is reset so no earlier
                        // value carries over.
                        contentID = "";
                        String content_type = "";
                        try {
                            JSONObject jsonObj_createSession = new JSONObject(args_createSession);
                            contentID = jsonObj_createSession.getString("contentID");
                            content_type = jsonObj_createSession.getString("contentType");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CreateSessionResponse success_createSession = playingManager.createSession(contentID, content_type);

                        // Reported success requires both a success response and a non-null session
                        // id; an error response or a response without an id gives false.
                        boolean is_success_createSession = ((success_createSession.getSuccessResponse() != null) && (success_createSession.getSuccessResponse().getSessionId() != null));

                        Intent intent_createSession = new Intent(ACTION_BROADCAST_PLAYING);
                        intent_createSession.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, CREATE_SESSION);
                        intent_createSession.putExtra(CREATE_SESSION, is_success_createSession);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent_createSession);
                        break;

                    case SEND_LOG_ORDER:

                        String args_sendLogOrder = msg.getData().getString(ARGUMENTS);
                        Editorial editorial_sendLogOrder = new Editorial();
                        try {
                            JSONObject json_sendLogOrder = new JSONObject(args_sendLogOrder);

                            JSONObject editorial_json = json_sendLogOrder.getJSONObject("editorial");
                            // The editorial arrives as a nested JSON object and is rebuilt into a
                            // fresh Editorial; the binder wrote it with
                            // Editorial.createJsonObject.
                            editorial_sendLogOrder.parcleJsonObject(editorial_json.toString());
                            String accountNum_sendLogOrder = json_sendLogOrder.getString("accountNumber");
                            String sessionId_sendLogOrder = json_sendLogOrder.getString("sessionId");
                            // parentNodeId is optional and defaults to "". Putting a null value
                            // into an org.json JSONObject removes the key, so a null parentNodeId
                            // from the binder also lands here as "".
                            String parentNodeId_sendLogOrder = json_sendLogOrder.has("parentNodeId") ? json_sendLogOrder.getString("parentNodeId") : "";
                            String universId_sendLogOrder = json_sendLogOrder.getString("universId");
                            // sendLogOrder runs only if every required key parsed, because it sits
                            // inside the try block.
                            playingManager.sendLogOrder(editorial_sendLogOrder, accountNum_sendLogOrder, sessionId_sendLogOrder, parentNodeId_sendLogOrder, universId_sendLogOrder);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent_sendLogOrder = new Intent(ACTION_BROADCAST_PLAYING);
                        intent_sendLogOrder.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, SEND_LOG_ORDER);
                        // The broadcast carries true whether or not the parse and the sendLogOrder
                        // call above completed.
                        intent_sendLogOrder.putExtra(SEND_LOG_ORDER, true);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent_sendLogOrder);
                        break;
                    case SEND_KEEP_ALIVE:
                        String args_sendKeepAlive = msg.getData().getString(ARGUMENTS);
                        String sessionId_sendKeepAlive = "";

                        try {
                            JSONObject jsonObj = new JSONObject(args_sendKeepAlive);
                            sessionId_sendKeepAlive = jsonObj.getString("sessionId");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Keep-alive returns nothing to the client; no broadcast is sent for it.
                        playingManager.sendKeepAlive(sessionId_sendKeepAlive);
                        break;
                    case CLOSE_SESSION:

                        String args_closeSession = msg.getData().getString(ARGUMENTS);
                        String sessionId_closeSession = "";
                        try {
                            JSONObject json_closeSession = new JSONObject(args_closeSession);
                            sessionId_closeSession = json_closeSession.getString("sessionId");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String closeSession = playingManager.closeSession(sessionId_closeSession);
                        Intent intent_closeSession = new Intent(ACTION_BROADCAST_PLAYING);
                        intent_closeSession.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, CLOSE_SESSION);
                        // PlayingManager.closeSession signals success with an empty string: an
                        // empty result is reported as true and any other text as false.
                        if (closeSession.isEmpty()) {
                            intent_closeSession.putExtra(CLOSE_SESSION, true);
                        } else {
                            intent_closeSession.putExtra(CLOSE_SESSION, false);
                        }
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent_closeSession);

                        break;
                    case SEND_BOOKMARKS:

                        String args_sendBookMarks = msg.getData().getString(ARGUMENTS);
                        Editorial editorial_sendBookMarks = new Editorial();
                        String contentType_sendBookMarks = "";
                        int position = 0;
                        try {
                            JSONObject json_sendBookMarks = new JSONObject(args_sendBookMarks);

                            JSONObject editorial_json = json_sendBookMarks.getJSONObject("editorial");
                            editorial_sendBookMarks.parcleJsonObject(editorial_json.toString());
                            contentType_sendBookMarks = json_sendBookMarks.getString("contentType");
                            // position is taken as an int; on a parse failure the bookmark is sent
                            // with position 0 and whatever fields had already been read.
                            position = json_sendBookMarks.getInt("position");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playingManager.sendBookMarks(editorial_sendBookMarks, contentType_sendBookMarks, position);
                        break;

                    case SEND_BOOKMARKS_CATCHUP:
                        String args_sendBookMarks_catchup = msg.getData().getString(ARGUMENTS);
                        Program program = new Program();
                        String contentType_sendBookMarks_catchup = "";
                        int position_catchup = 0;
                        try {
                            JSONObject json_sendBookMarks = new JSONObject(args_sendBookMarks_catchup);

                            JSONObject program_json = json_sendBookMarks.getJSONObject("program");
                            // Catch-up bookmarks carry a Program in place of an Editorial but
                            // otherwise follow the same argument layout as SEND_BOOKMARKS.
                            program.parcleJsonObject(program_json.toString());
                            contentType_sendBookMarks_catchup = json_sendBookMarks.getString("contentType");
                            position_catchup = json_sendBookMarks.getInt("position");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playingManager.sendCatchupBookmarks(program, contentType_sendBookMarks_catchup, position_catchup);
                        break;

                    case SEND_CDR:
                        break;
                    case SEND_LINEAR_CDR:
                        String args_sendLinearCdr = msg.getData().getString(ARGUMENTS);
                        Channel channel_sendLinearCdr = new Channel();
                        String contentType_sendLinearCdr = "";

                        try {
                            JSONObject json = new JSONObject(args_sendLinearCdr);

                            JSONObject json_channel = json.getJSONObject("channel");
                            // The channel JSON is rebuilt into a new Channel before being passed
                            // on; no result is broadcast for this action.
                            channel_sendLinearCdr.parcleJsonObject(json_channel.toString());
                            contentType_sendLinearCdr = json.getString("contentType");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playingManager.sendLinearCdr(channel_sendLinearCdr, contentType_sendLinearCdr);
                        break;

                    case CREATE_LINEAR_SESSION:

                        String args_createLinearCdr = msg.getData().getString(ARGUMENTS);
                        String contentID_createLinearSession = "";
                        String contentType_createLinearSession = "";

                        try {
                            JSONObject json = new JSONObject(args_createLinearCdr);

                            contentID_createLinearSession = json.getString("contentID");
                            contentType_createLinearSession = json.getString("contentType");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CreateSessionResponse result_createLinearSession = playingManager.createLinearSession(contentID_createLinearSession, contentType_createLinearSession);
                        // Same success rule as CREATE_SESSION: both the success response and its
                        // session id must be non-null.
                        boolean result_success = ((result_createLinearSession.getSuccessResponse() != null) && (result_createLinearSession.getSuccessResponse().getSessionId() != null));

                        Intent intent_createLinearSession = new Intent(ACTION_BROADCAST_PLAYING);
                        intent_createLinearSession.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, CREATE_LINEAR_SESSION);
                        intent_createLinearSession.putExtra(CREATE_LINEAR_SESSION, result_success);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent_createLinearSession);
                        break;

                    case GET_LINEAR_ENTITLEMENTS:

                        String args_getLinearEntitlement = msg.getData().getString(ARGUMENTS);
                        String contentID_entitlement = "";
                        String opaqueData_entitlement = "";
                        boolean isCatchUp_entitlements = false;


                        try {
                            JSONObject json = new JSONObject(args_getLinearEntitlement);
                            contentID_entitlement = json.getString("contentID");
                            opaqueData_entitlement = json.getString("opaqueData");
                            // Unlike GET_LINEAR_XML, "isCatchup" is required here; if it is absent
                            // getBoolean throws, the flag stays false, but contentID and
                            // opaqueData, read first, are kept.
                            isCatchUp_entitlements = json.getBoolean("isCatchup");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The catch-up flag is not passed to PlayingManager; it is only echoed
                        // back in the broadcast below.
                        EntitlementsResponse linear_entitlement = playingManager.getLinearEntitlements(contentID_entitlement, opaqueData_entitlement);

                        Gson gsonLinear = new Gson();
                        String response_linear_enttlements = gsonLinear.toJson(linear_entitlement);
                        Intent intent_linearEntitlements = new Intent(ACTION_BROADCAST_PLAYING);
                        intent_linearEntitlements.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, GET_LINEAR_ENTITLEMENTS);
                        intent_linearEntitlements.putExtra(GET_LINEAR_ENTITLEMENTS, response_linear_enttlements);
                        intent_linearEntitlements.putExtra(GET_LINEAR_ENTITLEMENTS_CATCHUP,isCatchUp_entitlements);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent_linearEntitlements);
                        break;
                    case SEND_BOOKMARK_UPDATES:

                        String args_sendBookmarkUpdates = msg.getData().getString(ARGUMENTS);
                        SharedVodDownloadList sharedVodDownloadList = new SharedVodDownloadList();

                        try {
                            JSONObject json = new JSONObject(args_sendBookmarkUpdates);
                            JSONObject array_object = json.getJSONObject("downloadsList");
                            // The downloads list is stored as a nested object under
                            // "downloadsList" and rebuilt with
                            // SharedVodDownloadList.parseJsonObject before being handed to the
                            // manager.
                            sharedVodDownloadList.parseJsonObject(array_object.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playingManager.sendBookmarksUpdates(sharedVodDownloadList);
                        break;

                    case SEND_LINEAR_LOG_ORDER:

                        break;
                    case SEND_LINEAR_KEEP_ALIVE:
                        String args_linearKeepAlive = msg.getData().getString(ARGUMENTS);
                        String sessionID_linear = "";
                        try {
                            JSONObject json = new JSONObject(args_linearKeepAlive);
                            sessionID_linear = json.getString("sessionId");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Like the VOD keep-alive, this sends no broadcast.
                        playingManager.sendLinearKeepAlive(sessionID_linear);
                        break;

                    case CLOSE_LINEAR_SESSION:

                        String args_linearCloseSession = msg.getData().getString(ARGUMENTS);
                        String sessionID_linearCloseSession = "";
                        try {
                            JSONObject json = new JSONObject(args_linearCloseSession);
                            sessionID_linearCloseSession = json.getString("sessionId");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String closeLinearResult = playingManager.closeLinearSession(sessionID_linearCloseSession);
                        Intent intentCloseLinearSession = new Intent(ACTION_BROADCAST_PLAYING);
                        intentCloseLinearSession.putExtra(EXTRA_ACTION_EXECUTED_PLAYING, CLOSE_LINEAR_SESSION);
                        // Same empty-string success rule as CLOSE_SESSION. On success the
                        // session-created flag on AppController's PlayingManager is also cleared,
                        // which the VOD close path does not do.
                        if(closeLinearResult.isEmpty()){
                            intentCloseLinearSession.putExtra(CLOSE_LINEAR_SESSION, true);
                            AppController.getPlayingManager().setSessionCreated(false);
                        }else{
                            intentCloseLinearSession.putExtra(CLOSE_LINEAR_SESSION, false);
                        }

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentCloseLinearSession);

                        break;

                }
            }
        };
        // Assigned after the handler is built. Clients can only post messages through the binder,
        // and onBind runs after onCreate returns, so the field is set before any message is
        // handled.
        this.playingManager = AppController.getPlayingManager();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops the service only when the start intent carries the notification flag; any other
        // start leaves it running. START_NOT_STICKY means the system does not recreate the service
        // after killing it.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);
        if (startedFromNotification)
            stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tells onUnbind that the coming unbind comes from a configuration change and not from the
        // client leaving.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is bound again, so the foreground notification from an earlier unbind is
        // removed along with foreground mode.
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
        // Only an unbind that is not caused by a configuration change moves the service to the
        // foreground, keeping it alive with a notification while no client is bound.
        if (!mChangingConfiguration) {
            startForeground(NOTIFICATION_ID, getNotification());
        }
        // Returning true makes the system call onRebind, not onBind, when a client binds again, so
        // that path also leaves foreground mode.
        return true;
    }

    @Override
    public void onDestroy() {
        ServicesManager.setPlayingService(null);
        // Drops any queued requests that have not run yet; a request already running on the
        // handler thread is not interrupted.
        mServiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Queues one request for the handler thread. A null args becomes an empty JSON object, so
     * ARGUMENTS always holds parseable JSON ("{}" in that case) and the handler's parse does not
     * fail on a null string.
     */
    private void buildMessageWithAction(String action, JSONObject args) {
        Bundle data = new Bundle();
        data.putString(ACTION, action);
        if (args == null) {
            args = new JSONObject();
        }
        data.putString(ARGUMENTS, args.toString());

        Message message = new Message();
        message.setData(data);
        // sendMessage returns at once; the result, if the action has one, arrives later as a local
        // broadcast.
        mServiceHandler.sendMessage(message);
    }

    /**
     * Looks for this class among the running services listed by ActivityManager and returns
     * whether the matching entry is in foreground mode; it returns false when no entry matches.
     */
    public boolean serviceIsRunningInForeground(Context context) {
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

    private void parcelArgumentsJSON(JSONObject arguments) {
        try {
            if (arguments.has("test")) {
                arguments.getString("test");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Builds the notification used by startForeground in onUnbind. Tapping it opens MainActivity;
     * the title and text come from Utils and the channel id is "shared_vod_app".
     */
    private android.app.Notification getNotification() {

        final CharSequence text = Utils.getNotificationText();
        final Intent intent = new Intent(this, MainActivity.class);

        // Request code 0 with the flags chosen by Utils.getPendingIntentsFlags; the resulting
        // PendingIntent launches MainActivity.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, Utils.getPendingIntentsFlags(0));

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "shared_vod_app")
                .setContentIntent(resultPendingIntent)
                .setContentText(text)
                .setContentTitle(Utils.getNotificationTitle())
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());


        return builder.build();
    }


    /**
     * Client-facing API returned from onBind. Each method only packs its arguments into JSON under
     * the keys the handler reads and queues the request, so the calls return immediately and do no
     * network work on the caller's thread.
     */
    public class LocalBinder extends Binder implements IFetchPlayingDataService {
        public PlayingService getService() {
            // Return this instance of PlayingService so clients can call public methods
            return PlayingService.this;
        }

        @Override
        public void getXML(String drmId) {
            JSONObject parameters = new JSONObject();
            try {
                // The key "drmID" must match the key read in the GET_XML case of the handler.
                parameters.put("drmID", drmId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_XML, parameters);
        }

        @Override
        public void getEntitlements(String contentID, String opaqueData) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("contentID", contentID);
                parameters.put("opaqueData", opaqueData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_ENTITLEMENTS, parameters);

        }

        @Override
        public void createSession(String contentID, String content_type) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("contentID", contentID);
                parameters.put("contentType", content_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CREATE_SESSION, parameters);


        }

        @Override
        public void sendLogOrder(Editorial editorial, String accountNumber, String sessionId, String parentNodeId, String universId) {
            JSONObject parameters = new JSONObject();
            try {
                // The editorial is embedded as a nested JSON object and rebuilt on the handler
                // side with parcleJsonObject.
                parameters.put("editorial", editorial.createJsonObject());
                parameters.put("accountNumber", accountNumber);
                parameters.put("sessionId", sessionId);
                // If parentNodeId is null, org.json drops the key, and the handler then falls back
                // to an empty string.
                parameters.put("parentNodeId", parentNodeId);
                parameters.put("universId", universId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LOG_ORDER, parameters);

        }

        @Override
        public void sendKeepAlive(String sessionId) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("sessionId", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_KEEP_ALIVE, parameters);


        }

        @Override
        public void closeSession(String sessionId) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("sessionId", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CLOSE_SESSION, parameters);


        }

        @Override
        public void sendBookmarks(Editorial editorial, String contentType, int position) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("editorial", editorial.createJsonObject());
                parameters.put("contentType", contentType);
                // position is stored as a JSON number and read back with getInt in the
                // SEND_BOOKMARKS case.
                parameters.put("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_BOOKMARKS, parameters);
        }

        @Override
        public void sendCatchupBookmarks(Program program, String contentType, int position) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("program", program.createJsonObject());
                parameters.put("contentType", contentType);
                parameters.put("position", position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_BOOKMARKS_CATCHUP, parameters);
        }

        @Override
        public void sendBookmarksUpdates(SharedVodDownloadList downloadsList) {
            JSONObject parameters = new JSONObject();
            try {

                // The handler reads this back with getJSONObject, so createJsonObject has to
                // produce a JSON object here.
                parameters.put("downloadsList", downloadsList.createJsonObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_BOOKMARK_UPDATES, parameters);
        }

        @Override
        public void sendCdr(Channel channel, String contentType) {
        }

        @Override
        public void getLinearXML(String drmId, boolean isCatchup, String startTime, String endTime) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("drmID", drmId);
                // The catch-up flag travels with the times; the handler reads startTime and
                // endTime only when it is true, so live requests can pass any times.
                parameters.put("isCatchup", isCatchup);
                parameters.put("startTime",startTime);
                parameters.put("endTime",endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_LINEAR_XML, parameters);
        }

        @Override
        public void getLinearEntitlements(String contentID, String opaqueData, boolean isCatchUp) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("contentID", contentID);
                parameters.put("opaqueData", opaqueData);
                // The flag is echoed back in the broadcast under GET_LINEAR_ENTITLEMENTS_CATCHUP;
                // it does not change the entitlement request itself.
                parameters.put("isCatchup", isCatchUp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_LINEAR_ENTITLEMENTS, parameters);
        }

        @Override
        public void createLinearSession(String contentID, String content_type) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("contentID", contentID);
                parameters.put("contentType", content_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result arrives as a boolean broadcast under CREATE_LINEAR_SESSION, following the
            // same success rule as the VOD session.
            buildMessageWithAction(CREATE_LINEAR_SESSION, parameters);
        }

        @Override
        public void sendLinearCdr(Channel channel, String contentType) {
            JSONObject parameters = new JSONObject();
            try {
                // Same layout as the channel JSON that the SEND_LINEAR_CDR case rebuilds into a
                // Channel.
                parameters.put("channel", channel.createJsonObject());
                parameters.put("contentType", contentType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LINEAR_CDR, parameters);
        }

        @Override
        public void sendLinearLogOrder(Channel channel, String accountNumber, String sessionId, String parentId) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("channel", channel.createJsonObject());
                parameters.put("accountNumber",accountNumber);
                parameters.put("sessionId", sessionId);
                parameters.put("parentId", parentId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LINEAR_LOG_ORDER, parameters);
        }

        @Override
        public void sendLinearKeepAlive(String sessionID) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("sessionId",sessionID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(SEND_LINEAR_KEEP_ALIVE, parameters);

        }

        @Override
        public void closeLinearSession(String sessionId) {
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("sessionId",sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On success the handler also clears the session-created flag, so a new linear session
            // can then be created.
            buildMessageWithAction(CLOSE_LINEAR_SESSION, parameters);


        }
    }

    /**
     * Operations a bound client can request through LocalBinder; each one returns void, and
     * clients that need a result listen for the ACTION_BROADCAST_PLAYING local broadcast and pick
     * out the extra keyed by the matching action constant.
     */
    public interface IFetchPlayingDataService {

        void getXML(String drmId);

        void getEntitlements(String contentID, String opaqueData);

        void createSession(String contentID, String contentType);

        void sendLogOrder(Editorial editorial, String accountNumber, String sessionId, String parentNodeId, String universId);

        void sendKeepAlive(String sessionId);

        void closeSession(String sessionId);

        void sendBookmarks(Editorial editorial, String contentType, int positionInSeconds);

        void sendBookmarksUpdates(SharedVodDownloadList sharedVodDownloadList);

        void sendCatchupBookmarks(Program program, String contentType, int positionInSeconds);

        void sendCdr(Channel channel, String contentType);

        /**
         * The order here is drmId, catch-up flag, start, end; the PlayingManager call made on the
         * handler side uses a different order.
         */
        void getLinearXML(String uniqueId, boolean isCatchup, String startTime, String endTime);

        void getLinearEntitlements(String contentID, String opaqueData, boolean isCatchUp);

        void createLinearSession(String contentID, String contentType);

        void sendLinearCdr(Channel channel, String contentType);

        void sendLinearLogOrder(Channel channel, String accountNumber, String sessionId, String parentId);

        void sendLinearKeepAlive(String sessionId);

        /**
         * Success is reported as true in the CLOSE_LINEAR_SESSION boolean extra of the broadcast.
         */
        void closeLinearSession(String sessionId);


    }
}
