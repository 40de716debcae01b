/*
 * Runs metadata and favorites requests on a background looper thread and reports each result to
 * the app through a local broadcast. A bound client calls a LocalBinder method, which packs its
 * arguments into a JSONObject and hands the action name and that JSON text to
 * buildMessageWithAction as a Message for mServiceHandler. The handler parses the JSON back into
 * model objects and calls MetaDataManager or FavoritesManager synchronously on the worker thread.
 * It then serializes the result to a JSON string or boolean and broadcasts it with
 * ACTION_BROADCAST_META_DATA, tagged with the action that ran. The binder returns nothing, so a
 * caller must register a LocalBroadcastManager receiver before calling and match the
 * executed-action extra to pick out its own result.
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

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.MetaDataManager;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLink;
import il.net.sysazo.sharedvod.networking.network_managers.DeepLinkNetworkManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every result intent carries two extras. EXTRA_ACTION_EXECUTED_META_DATA holds the action
 * constant that ran, and the payload is stored under a key equal to that same constant. A receiver
 * therefore reads the payload with the action name it has just matched. Some channel cases add
 * CHANNEL_ID, and the promotions case adds parseType.
 */
public class MetaDataService extends Service {
    /**
     * Intent action of every result broadcast. A receiver's IntentFilter must use exactly this
     * string, or it will see none of the results.
     */
    public final static String ACTION_BROADCAST_META_DATA = "com.example.administrator.fetchdatatest.broadcast_meta_data";
    /**
     * Extra key whose value is the action constant that produced the broadcast. Receivers switch
     * on it because one filter receives the results of all actions.
     */
    public static final String EXTRA_ACTION_EXECUTED_META_DATA = "com.example.administrator.fetchdatatest.action_to_execute_meta_data";
    /**
     * Each action constant below plays three roles at once: the ACTION value in the Message
     * bundle, a case label in handleMessage, and the extra key of the result payload. Editing one
     * string changes all three, so the senders, the switch and every receiver must keep using the
     * constant rather than a copied literal.
     */
    public static final String GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID = "getNodesForMetaDataAndParentNodeId";
    public static final String GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID = "getEditorialsForMetaDataAndParentNodeId";
    public static final String GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID = "getPromotionsForMetaDataAndParentNodeId";
    public static final String GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID = "getCarouselsNodesForMetaDataAndParentNodeId";
    public static final String GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER = "getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter";
    public static final String GET_CHANNELS_FOR_METADATA_AND_PARENT_ID = "getChannelsForMetadataAndParentId";
    public static final String GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA = "getChannelProgramsForChannelAndMetaData";
    public static final String GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA = "getEpgChannelProgramsForChannelAndMetaData";
    public static final String GET_CHANNEL_PROGRAMS_FOR_CATCHUP = "getChannelProgramsForCatchup";
    public static final String GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA = "getChannelCurrentProgramForChannelAndMetaData";
    public static final String GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA = "getChannelsCurrentProgramsForMetaData";
    /**
     * The payload for this action is a boolean, the success value returned by
     * MetaDataManager.fetchAppContent.
     */
    public static final String FETCH_APP_CONTENT = "fetch_app_content";
    /**
     * The payload for this action is the boolean returned by the manager's continue step,
     * whichever handler runs it.
     */
    public static final String CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED = "continueFetchAppContentAfterPrimaryUniverseFetched";
    /**
     * The payload for this action is a boolean that tells whether the manager found a changed
     * version code.
     */
    public static final String CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED = "checkMetaDataVersionCodeAndFetchRootIfNeeded";
    /**
     * GET_FAVORITES sends a JSON string of the favorite objects. The add and delete actions below
     * each send the boolean that FavoritesManager returned.
     */
    public static final String GET_FAVORITES = "getFavorites";
    public static final String ADD_FAVORITE_NODE = "addFavoriteNode";
    public static final String ADD_FAVORITE_EDITORIAL = "addFavoriteEditorial";
    public static final String ADD_FAVORITE_CHANNEL = "addFavoriteChannel";
    public static final String DELETE_FAVORITE = "deleteFavorite";
    /**
     * The two search-result actions take plain id strings instead of a Metadata object and send
     * back a serialized BaseObjectsList.
     */
    public static final String GET_EDITORIALS_FOR_SEARCH_RESULT = "get_editorials_for_search_result";
    public static final String GET_NODES_FOR_SEARCH_RESULT = "get_nodes_for_search_result";
    /**
     * Bundle keys for the action name and for the JSON-encoded argument text. Both builder methods
     * write them and both handlers read them back under the same keys.
     */
    private static String ACTION = "action";
    private static String ARGUMENTS = "args";
    private static final String PACKAGE_NAME = "com.example.administrator.fetchdatatest";
    private static final String TAG = "MetaDataService";
    /**
     * Boolean extra checked in onStartCommand. When it is true, the service stops itself instead
     * of staying started.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * One binder instance is returned to every client. All clients therefore feed the same
     * mServiceHandler queue and share its ordering.
     */
    private final IBinder mBinder = new LocalBinder();

    private NotificationManager mNotificationManager;

    /**
     * Handler on the single HandlerThread created in onCreate. Messages are handled one at a time
     * in arrival order, so blocking manager calls stay off the main thread, but a slow request
     * delays every request queued behind it.
     */
    private Handler mServiceHandler;
    /**
     * Reassigned on each call to buildMessageWithActionDifferentHandler. It always refers to the
     * handler made by the most recent such call.
     */
    private Handler disposableServiceHandler;

    /**
     * Both managers are assigned once in onCreate and then used from the worker threads for every
     * request.
     */
    private MetaDataManager metaDataManager;
    private FavoritesManager favoritesManager;

    /**
     * Set to true in onConfigurationChanged and back to false in onBind and onRebind.
     */
    private boolean mChangingConfiguration = false;
    public MetaDataService() {
    }

    @Override
    public void onCreate() {
        // Publishes this instance so other code can reach it through ServicesManager. onDestroy
        // sets that reference back to null.
        ServicesManager.setMetaDataService(this);
        // The managers come from AppController at creation time. Every case in the handlers below
        // calls these same instances.
        metaDataManager = AppController.getMetaDataManager();
        favoritesManager = AppController.getFavoritesManager();

        // The thread is named after TAG. start() must run before getLooper(), because getLooper()
        // returns null for a thread that is not alive.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Every case follows the same steps: read the argument JSON text, rebuild model objects
        // starting from default values, call a manager synchronously, serialize the result and
        // broadcast it. A JSONException while parsing is only printed. Fields read after the
        // failure keep their defaults, such as empty strings, -1 or fresh objects, and the manager
        // call still runs with them.
        mServiceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A switch on a null String throws NullPointerException, so a missing action is
                // replaced with a value that matches no case label. Such a message is dropped and
                // no broadcast is sent.
                String action = (msg.getData().getString(ACTION) != null)? msg.getData().getString(ACTION): "420";
                switch (action){
                    // Example: the arguments
                    // {"metadata":{...},"parentNodeId":"7","contextID":"home"} yield parentNodeId
                    // "7" and contextID "home", which are passed unchanged to MetaDataManager
                    // together with the rebuilt metadata.
                    case GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        String contextID = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            // The nested metadata object is turned back into text because
                            // parcleJsonObject is given a JSON string, not a JSONObject.
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            parentNodeId = jsonObject.getString("parentNodeId");
                            // The reads run in order, so a missing parentNodeId also skips
                            // contextID, and both then stay empty.
                            contextID = jsonObject.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The manager call blocks this worker thread until it returns. Its result
                        // becomes the payload as the text of createJsonObject().
                        BaseObjectsList baseObjectsList = metaDataManager.getNodesForMetaDataAndParentNodeId(metadata, parentNodeId, contextID);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID, responseString);
                        // LocalBroadcastManager delivers only inside this app process and
                        // dispatches to receivers on the main thread. Receivers can touch UI with
                        // the payload, but they get it only after this handler has finished the
                        // request.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    case GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        String contextID = "";
                        // sorting is -1 when the key is missing or unreadable, and that -1 is
                        // passed to the manager as it is.
                        int sorting = -1;
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            parentNodeId = jsonObject.getString("parentNodeId");
                            contextID = jsonObject.getString("contextID");
                            // sorting is read last, so a failure on any earlier key also leaves it
                            // at -1.
                            sorting = jsonObject.getInt("sorting");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The call receives metadata, parentNodeId and sorting.
                        BaseObjectsList baseObjectsList = metaDataManager.getEditorialsForMetaDataAndParentNodeId(metadata, parentNodeId, sorting);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    case GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            parentNodeId = jsonObject.getString("parentNodeId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unlike the other list cases, the result here is a raw ArrayList, and
                        // this case builds the JSON envelope itself.
                        ArrayList<BaseObject> baseObjectArrayList = metaDataManager.getPromotionsForMetaDataAndParentNodeId(metadata, parentNodeId);
                        // Both strings stay empty when the manager returns null. Receivers then
                        // get an empty payload and an empty parseType.
                        String responseString = "";
                        String childType = "";
                        if (baseObjectArrayList != null) {
                            // The first element alone decides the format. If it is a Node, every
                            // element is cast to Node and listed under "nodes". Otherwise every
                            // element is cast to Editorial and listed under "editorials".
                            if (baseObjectArrayList.get(0) instanceof Node) {

                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < baseObjectArrayList.size(); i++) {
                                    jsonArray.put(((Node) baseObjectArrayList.get(i)).createJsonObject());
                                }

                                try {
                                    // total_records is the element count. For example, three
                                    // promoted nodes give total_records 3 and a three-entry
                                    // "nodes" array.
                                    jsonObject.put("total_records", baseObjectArrayList.size());
                                    jsonObject.put("nodes", jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                responseString = jsonObject.toString();
                                // childType travels in the parseType extra and tells the receiver
                                // which key, "nodes" or "editorials", holds the array.
                                childType = "Nodes";

                            } else {
                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < baseObjectArrayList.size(); i++) {
                                    jsonArray.put(((Editorial) baseObjectArrayList.get(i)).createJsonObject());
                                }

                                try {
                                    jsonObject.put("total_records", baseObjectArrayList.size());
                                    jsonObject.put("editorials", jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                responseString = jsonObject.toString();
                                // "Editorials" marks the editorial layout for the receiver in the
                                // same way.
                                childType = "Editorials";
                            }
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID, responseString);
                        // parseType is "Nodes", "Editorials" or an empty string. Receivers should
                        // check it before parsing the payload.
                        intent.putExtra("parseType", childType);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // The carousel case uses the same argument layout and flow as the plain nodes
                    // case. Only the manager method it calls is different.
                    case GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        String contextID = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            parentNodeId = jsonObject.getString("parentNodeId");
                            contextID = jsonObject.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList baseObjectsList = metaDataManager.getCarouselsNodesForMetaDataAndParentNodeId(metadata, parentNodeId, contextID);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID);
                        intent.putExtra(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // The argument keys and broadcast shape match the filtered carousel case. The
                    // difference lies only in the manager method invoked.
                    case GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentNodeId = "";
                        String contextID = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            parentNodeId = jsonObject.getString("parentNodeId");
                            contextID = jsonObject.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList baseObjectsList = metaDataManager.getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metadata, parentNodeId, contextID);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER);
                        intent.putExtra(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // This case reads the key parentId rather than parentNodeId, matching what
                    // getChannelsForMetaDataAndParentId in the binder writes.
                    case GET_CHANNELS_FOR_METADATA_AND_PARENT_ID:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String parentId = "";
                        String contextID = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            parentId = jsonObject.getString("parentId");
                            contextID = jsonObject.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList baseObjectsList = metaDataManager.getChannelsForMetaDataAndParentId(metadata, parentId, contextID);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNELS_FOR_METADATA_AND_PARENT_ID);
                        intent.putExtra(GET_CHANNELS_FOR_METADATA_AND_PARENT_ID, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // One broadcast is sent per channel rather than one for the whole request.
                    // Receivers tell them apart by the CHANNEL_ID extra.
                    case GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        Channels channels = new Channels();
                        Programs currentChannelPrograms = new Programs();
                        String contextID = "";

                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            // channels and currentPrograms arrive as two separate collections. The
                            // loop below pairs them by position.
                            channels.parcleJsonObject(jsonObject.getJSONObject("channels").toString());
                            currentChannelPrograms.parcleJsonObject(jsonObject.getJSONObject("currentPrograms").toString());
                            contextID = jsonObject.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The channel list is filtered by the logged-in user's getCust() value
                            // and fetched again at each use inside the loop. Channel i is paired
                            // with program i, so the third filtered channel gets the third current
                            // program; the program list must follow the same order and be at least
                            // as long. One catch-all wraps the loop, so an exception on any
                            // channel ends the loop and later channels get no broadcast.
                            for(int i = 0; i< channels.getChannelArrayList(UserLoginData.getUser().getCust()).size(); i++) {
                                BaseObject baseObject = metaDataManager.getChannelProgramsForChannelAndMetaData(metadata,
                                        channels.getChannelArrayList(UserLoginData.getUser().getCust()).get(i),
                                        currentChannelPrograms.getProgramArrayList().get(i));
                                String responseString = baseObject.createJsonObject().toString();
                                Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                                intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA);
                                intent.putExtra(GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, responseString);
                                // CHANNEL_ID is the channel editorial's tv channel value as text.
                                // It lets a receiver match each per-channel payload to its row.
                                intent.putExtra("CHANNEL_ID", String.valueOf(channels.getChannelArrayList(UserLoginData.getUser().getCust()).get(i).getChannelEditorial().getTvChannel()));
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                    // Each channel is requested by its tv channel value over a start/end time
                    // range instead of with a current program. One broadcast is sent per channel.
                    case GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        Channels channels = new Channels();
                        // Both times stay 0 if they cannot be read. They reach the manager in
                        // whatever units the caller used, with no conversion here.
                        long startTime = 0;
                        long endTime = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            channels.parcleJsonObject(jsonObject.getJSONObject("channels").toString());
                            startTime = jsonObject.getLong("startTime");
                            endTime = jsonObject.getLong("endTime");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // This uses the same per-user filtered loop and catch-all as the
                            // current-programs case, so a failure on one channel ends the
                            // broadcasts for the rest.
                            for(int i = 0; i< channels.getChannelArrayList(UserLoginData.getUser().getCust()).size(); i++) {
                                BaseObject baseObject = metaDataManager.getEPGChannelProgramsForChannelAndMetaData(metadata,
                                        channels.getChannelArrayList(UserLoginData.getUser().getCust()).get(i).getChannelEditorial().getTvChannel(),
                                        startTime,
                                        endTime);
                                String responseString = baseObject.createJsonObject().toString();
                                Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                                intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA);
                                intent.putExtra(GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, responseString);
                                intent.putExtra("CHANNEL_ID", String.valueOf(channels.getChannelArrayList(UserLoginData.getUser().getCust()).get(i).getChannelEditorial().getTvChannel()));
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                    case GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        Channel channel = new Channel();
                        String contextID = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            // getString on a nested object returns its JSON text, so this gives
                            // the same string as the getJSONObject(...).toString() used in the
                            // other cases.
                            channel.parcleJsonObject(jsonObject.getString("channel"));
                            contextID = jsonObject.getString("contextID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A single channel gives a single broadcast, with no CHANNEL_ID extra. The
                        // receiver relies on the action name alone.
                        BaseObject baseObject = metaDataManager.getChannelCurrentProgramForChannelAndMetaData(metadata,
                                channel,
                                contextID);
                        String responseString = baseObject.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA);
                        intent.putExtra(GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    case GET_CHANNEL_PROGRAMS_FOR_CATCHUP:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        // This case takes no contextID. Only metadata and the channel are rebuilt.
                        Channel channel = new Channel();

                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            channel.parcleJsonObject(jsonObject.getJSONObject("channel").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A null result is allowed here and produces an empty payload string
                        // instead of serialized programs.
                        Programs catchupPrograms = metaDataManager.getChannelPrograms(metadata, channel);
                        String responseString = "";
                        if (catchupPrograms != null) {
                            responseString = catchupPrograms.createJsonObject().toString();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNEL_PROGRAMS_FOR_CATCHUP);
                        intent.putExtra(GET_CHANNEL_PROGRAMS_FOR_CATCHUP, responseString);
                        // The channel id comes from the parsed request channel, not from the
                        // manager result, so it is set even when the payload is empty.
                        intent.putExtra("CHANNEL_ID", String.valueOf(channel.getChannelEditorial().getTvChannel()));
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    case GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        UniverseData.Metadata metadata = new UniverseData.Metadata();
                        String contextID = "";
                        // Stays null if any step fails before the array is assigned, for example a
                        // missing contextID or unreadable channelNumbers.
                        String[] channelsNumbers = null;

                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
                            contextID = jsonObject.getString("contextID");
                            // The binder stores the numbers as Arrays.toString text, so
                            // {"101","205"} arrives as "[101, 205]". That text is parsed back here
                            // as a JSONArray whose unquoted entries getString returns as 101 and
                            // 205.
                            JSONArray channelsNumbersJsonArray = new JSONArray(jsonObject.getString("channelNumbers"));
                            channelsNumbers = new String[channelsNumbersJsonArray.length()];
                            for(int i=0; i< channelsNumbersJsonArray.length(); i++){
                                // Each entry is wrapped in double quote characters, so 101 becomes
                                // the five-character text "101" with the quote marks included
                                // before it reaches the manager.
                                channelsNumbers[i] = "\"" + channelsNumbersJsonArray.getString(i) + "\"";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // channelsNumbers is passed as it is, and it is null when parsing failed.
                        BaseObject baseObject = metaDataManager.getAllChannelsCurrentProgramsForMetaData(metadata,
                                channelsNumbers,
                                contextID);
                        String responseString = baseObject.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA);
                        intent.putExtra(GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    case CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        String metadataVersionCode= "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            // versionCode stays an empty string if it cannot be read, and the
                            // empty string is still handed to the manager.
                            metadataVersionCode = jsonObject.getString("versionCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The manager both compares the version code and does any root fetch
                        // inside this call, and this thread waits for it to finish.
                        boolean metaDataVersionCodeChanged = metaDataManager.checkMetaDataVersionCodeAndFetchRootIfNeeded(metadataVersionCode);
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED);
                        intent.putExtra(CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED, metaDataVersionCodeChanged);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // This case takes no arguments. The "{}" built for it is never read.
                    case FETCH_APP_CONTENT:{
                        boolean fetchSuccessful = metaDataManager.fetchAppContent();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, FETCH_APP_CONTENT);
                        intent.putExtra(FETCH_APP_CONTENT, fetchSuccessful);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // Same call and broadcast as the disposable handler's case for this action,
                    // but run in turn on the shared queue.
                    case CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED:{
                        boolean fetchSuccessful = metaDataManager.continueFetchAppContentAfterPrimaryUniverseFetched();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED);
                        intent.putExtra(CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED, fetchSuccessful);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // The favorites are first refreshed through the login interactor. Any
                    // exception from that refresh is swallowed without even being printed, and the
                    // list already held by ApplicationContent is used as it stands.
                    case GET_FAVORITES:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        ArrayList<BaseObject> baseObjectArrayList = new ArrayList<>();
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e){
                        }
                        // ApplicationContent's favourites list is copied, or an empty list is used
                        // when it is null. favoritesManager therefore works on a snapshot that
                        // later additions or removals in the shared list do not change.
                        ArrayList<FavouriteBody> list = (ApplicationContent.getInstance().getFavouritesLists() != null)? new ArrayList<>(ApplicationContent.getInstance().getFavouritesLists()): new ArrayList<>();
                        baseObjectArrayList = favoritesManager.getFavorites(list);
                        // The favorites are wrapped in a BaseObjectsList so the payload uses the
                        // same JSON layout as the other list results.
                        BaseObjectsList baseObjectsList = new BaseObjectsList();
                        baseObjectsList.setBaseObjects(baseObjectArrayList);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_FAVORITES);
                        intent.putExtra(GET_FAVORITES, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // The favorite is added through favoritesManager, and the favorites are then
                    // requested again from the login interactor. A failure in that second step is
                    // printed and does not change the broadcast, which reports only the add
                    // result.
                    case ADD_FAVORITE_NODE:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        Node node = new Node();
                        String universeId = "";
                        String universeName = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            node.parcleJsonObject(jsonObject.getJSONObject("node").toString());
                            universeId = jsonObject.getString("universeId");
                            universeName = jsonObject.getString("universeName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If parsing failed, the default empty Node and empty universe strings are
                        // still passed to the manager.
                        boolean addToFavoriteSuccess = favoritesManager.addFavoriteNode(node, universeId, universeName);

                        try {
                            // Runs after the add has returned, so the fetched favorites are
                            // requested only once the add call is done.
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, ADD_FAVORITE_NODE);
                        intent.putExtra(ADD_FAVORITE_NODE, addToFavoriteSuccess);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // Same flow as adding a node, with an Editorial read from the "editorial" key.
                    case ADD_FAVORITE_EDITORIAL:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        Editorial editorial = new Editorial();
                        String universeId = "";
                        String universeName = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            editorial.parcleJsonObject(jsonObject.getJSONObject("editorial").toString());
                            universeId = jsonObject.getString("universeId");
                            universeName = jsonObject.getString("universeName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean addToFavoriteSuccess = favoritesManager.addFavoriteEditorial(editorial, universeId, universeName);
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, ADD_FAVORITE_EDITORIAL);
                        intent.putExtra(ADD_FAVORITE_EDITORIAL, addToFavoriteSuccess);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // Same flow as adding a node, with a Channel read from the "channel" key.
                    case ADD_FAVORITE_CHANNEL:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        Channel channel = new Channel();
                        String universeId = "";
                        String universeName = "";
                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            channel.parcleJsonObject(jsonObject.getJSONObject("channel").toString());
                            universeId = jsonObject.getString("universeId");
                            universeName = jsonObject.getString("universeName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean addToFavoriteSuccess = favoritesManager.addFavoriteChannel(channel, universeId, universeName);
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, ADD_FAVORITE_CHANNEL);
                        intent.putExtra(ADD_FAVORITE_CHANNEL, addToFavoriteSuccess);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // The favorite is deleted by id, the favorites are requested again, and the
                    // delete result is broadcast whatever happens in that second step.
                    case DELETE_FAVORITE:{
                        String arguments = msg.getData().getString(ARGUMENTS);
                        String favoriteId = "";

                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            // The key is favoriteID, exactly as deleteFavorite in the binder
                            // writes it. favoriteId stays empty if the key is absent.
                            favoriteId = jsonObject.getString("favoriteID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean deleteFavoriteSuccess = favoritesManager.deleteFavorite(favoriteId);
                        try {
                            AppController.getLoginManager().getLoginInteractor().getFavorites();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, DELETE_FAVORITE);
                        intent.putExtra(DELETE_FAVORITE, deleteFavoriteSuccess);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // The defaults here are null rather than empty strings, so a parse failure
                    // sends null ids to the manager.
                    case GET_EDITORIALS_FOR_SEARCH_RESULT: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        String editorialID = null;
                        String parentID = null;
                        String universeID = null;

                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            // The reads stop at the first missing key. For example, a missing
                            // parentID leaves both parentID and universeID null while editorialID
                            // keeps its value.
                            editorialID = jsonObject.getString("editorialID");
                            parentID = jsonObject.getString("parentID");
                            universeID = jsonObject.getString("universeID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList baseObjectsList = metaDataManager.getEditorialsForSearchResult(editorialID, parentID, universeID);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_EDITORIALS_FOR_SEARCH_RESULT);
                        intent.putExtra(GET_EDITORIALS_FOR_SEARCH_RESULT, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // This mirrors the editorial search case, with the id read from "nodeID".
                    case GET_NODES_FOR_SEARCH_RESULT: {
                        String arguments = msg.getData().getString(ARGUMENTS);
                        String nodeID = null;
                        String parentID = null;
                        String universeID = null;

                        try {
                            JSONObject jsonObject = new JSONObject(arguments);
                            nodeID = jsonObject.getString("nodeID");
                            parentID = jsonObject.getString("parentID");
                            universeID = jsonObject.getString("universeID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BaseObjectsList baseObjectsList = metaDataManager.getNodesForSearchResult(nodeID, parentID, universeID);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, GET_NODES_FOR_SEARCH_RESULT);
                        intent.putExtra(GET_NODES_FOR_SEARCH_RESULT, responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                    // The literal "deeplink" is both the action name and the payload key for this
                    // case. No constant holds it, so the binder's deepLink method and every
                    // receiver must use the same literal.
                    case "deeplink": {
                        // The list starts empty, so another deep link type, a null type or any
                        // exception still broadcasts an empty list rather than nothing.
                        ArrayList<BaseObject> baseObjectArrayList = new ArrayList<>();

                        try {
                            // Node and editorial deep links are resolved through the backend
                            DeepLink deepLink = AppController.getDeepLinkManager().getDeepLink();
                            if (deepLink.getDeepLinkType() != null) {
                                switch (deepLink.getDeepLinkType()) {
                                    case NODE:
                                    case EDITORIAL:
                                        baseObjectArrayList = DeepLinkNetworkManager.getData(deepLink.getEventID());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // The result is wrapped in a BaseObjectsList so receivers can parse it
                        // with the same layout as the other list payloads.
                        BaseObjectsList baseObjectsList = new BaseObjectsList();
                        baseObjectsList.setBaseObjects(baseObjectArrayList);
                        String responseString = baseObjectsList.createJsonObject().toString();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, "deeplink");
                        intent.putExtra("deeplink", responseString);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    }
                    break;
                }
            }
        };
    }

    /**
     * Creates a new HandlerThread and handler on every call, so this request runs beside whatever
     * is queued on mServiceHandler instead of waiting behind it. The handler recognises only the
     * continue-fetch action. After the manager call it clears its queue and quits its looper
     * before broadcasting, so the thread ends once that request is done.
     */
    private void buildMessageWithActionDifferentHandler(String action, JSONObject arguments) {
        HandlerThread handlerThread = new HandlerThread("CFetchDataBack");
        handlerThread.start();
        disposableServiceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The same null guard as the main handler applies, so an unknown or missing action
                // is ignored.
                String action = (msg.getData().getString(ACTION) != null)? msg.getData().getString(ACTION): "420";
                switch (action){
                    case CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED:{
                        boolean fetchSuccessful = metaDataManager.continueFetchAppContentAfterPrimaryUniverseFetched();
                        // The pending messages are cleared and the looper is quit after the
                        // manager returns. The broadcast that follows still runs, because quit
                        // stops the loop only after this handleMessage returns.
                        disposableServiceHandler.removeCallbacksAndMessages(null);
                        handlerThread.quit();
                        Intent intent = new Intent(ACTION_BROADCAST_META_DATA);
                        intent.putExtra(EXTRA_ACTION_EXECUTED_META_DATA, CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED);
                        intent.putExtra(CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED, fetchSuccessful);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    break;
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString(ACTION, action);
        // A null argument object becomes "{}", so the handler always receives text that parses as
        // JSON.
        bundle.putString(ARGUMENTS, (arguments != null)? arguments.toString(): new JSONObject().toString());

        Message message = new Message();
        message.setData(bundle);
        // The message goes to the handler just created above, not to mServiceHandler.
        disposableServiceHandler.sendMessage(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service after killing its process
        // unless new start intents are pending. A start with the notification extra set to true
        // stops the service at once, and any other start leaves it running.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);
        if (startedFromNotification) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag only records that a configuration change happened. Binding clears it again.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client has bound to this service, so it stops being a foreground service.
        stopForeground(true);
        // Cleared on every bind, as in onRebind below.
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client has bound again, so the service stops being a foreground service.
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes onRebind be called when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        // The reference is cleared first, so code that goes through ServicesManager stops reaching
        // this instance while it is being torn down.
        ServicesManager.setMetaDataService(null);

        // Remove all pending messages.
        mServiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Every LocalBinder method except continueFetchAppContentAfterPrimaryUniverseFetched ends
     * here. The arguments travel as JSON text in the Bundle rather than as objects, so
     * handleMessage has to parse them back. The call returns immediately, and the result arrives
     * later as a broadcast.
     */
    private void buildMessageWithAction(String action, JSONObject arguments){
        Bundle bundle = new Bundle();
        bundle.putString(ACTION, action);
        // Null arguments are sent as empty-object text here as well, so the handler's JSON parsing
        // never sees a null string from this path.
        bundle.putString(ARGUMENTS, (arguments != null)? arguments.toString(): new JSONObject().toString());

        Message message = new Message();
        message.setData(bundle);
        // sendMessage adds the message at the tail of the queue, so requests run in the order they
        // are sent, one after another on the single worker thread.
        mServiceHandler.sendMessage(message);
    }

    /**
     * Scans the running services that ActivityManager reports for one whose class name equals this
     * class. It returns true only if that entry is marked foreground, and false when there is no
     * match or the match is not in the foreground.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will return, so the list is not
        // cut short.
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

    private void parcelArgumentsJSON(JSONObject jsonObject){
        try {
            String test = "";
            if (jsonObject.has("test")){
                test = jsonObject.getString("test");
            }
        } catch (JSONException e){

        }

    }

    /**
     * Builds a notification that opens {@link MainActivity}.
     */
    private Notification getNotification() {
        CharSequence text = Utils.getNotificationText();
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), Utils.getPendingIntentsFlags(0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "shared_vod_app").setContentIntent(activityPendingIntent)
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
     * Binder handed to clients in the same process. getService gives direct access to the service
     * object, while the IFetchMetaDataService methods only enqueue work and return without a
     * result.
     */
    public class LocalBinder extends Binder implements IFetchMetaDataService {
        public MetaDataService getService() {
            return MetaDataService.this;
        }

        @Override
        public void fetchAppContent() {
            // No arguments are passed, so the handler receives "{}" and does not read it.
            buildMessageWithAction(FETCH_APP_CONTENT, null);
        }

        @Override
        public void continueFetchAppContentAfterPrimaryUniverseFetched() {
            // Uses the disposable handler, so this step runs without waiting for requests already
            // queued on mServiceHandler, such as a FETCH_APP_CONTENT still in progress.
            buildMessageWithActionDifferentHandler(CONTINUE_FETCH_APP_CONTENT_AFTER_PRIMERY_UNIVERSE_FETCHED, null);
        }

        @Override
        public void checkMetaDataVersionCodeAndFetchRootIfNeeded(String versionCode) {
            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put removes the key when the value is null. A null versionCode
                // therefore reaches the handler as a missing key and is then treated as an empty
                // string.
                jsonObject.put("versionCode", versionCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(CHECK_METADATA_VERSION_CODE_AND_FETCH_ROOT_IF_NEENED, jsonObject);
        }

        @Override
        public void getNodesForSearchResult(String nodeID, String parentID, String universeID) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A null id is dropped by put, and the handler sees a missing key. Its reads stop
                // there, leaving that id and every later one null.
                jsonObject.put("nodeID", nodeID);
                jsonObject.put("parentID", parentID);
                jsonObject.put("universeID", universeID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_NODES_FOR_SEARCH_RESULT, jsonObject);
        }

        @Override
        public void getEditorialsForSearchResult(String editorialID, String parentID, String universeID) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("editorialID", editorialID);
                jsonObject.put("parentID", parentID);
                jsonObject.put("universeID", universeID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_EDITORIALS_FOR_SEARCH_RESULT, jsonObject);
        }

        @Override
        public void getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The metadata is nested as a JSONObject here, and the handler reads it back with
                // getJSONObject and re-parses its text.
                jsonObject.put("metadata", metadata.createJsonObject());
                jsonObject.put("parentNodeId", parentNodeId);
                jsonObject.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_NODES_FOR_METADATA_AND_PARENT_NODE_ID, jsonObject);
        }

        @Override
        public void getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID, int sorting) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                jsonObject.put("parentNodeId", parentNodeId);
                jsonObject.put("contextID", contextID);
                // sorting is stored as an int and read back with getInt, so the value arrives
                // unchanged.
                jsonObject.put("sorting", sorting);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_EDITORIALS_FOR_METADATA_AND_PARENT_NODE_ID, jsonObject);
        }

        @Override
        public void getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                // Only metadata and parentNodeId are sent. The promotions case reads no contextID.
                jsonObject.put("parentNodeId", parentNodeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_PROMOTIONS_FOR_METADATA_AND_PARENT_NODE_ID, jsonObject);
        }

        @Override
        public void getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                jsonObject.put("parentNodeId", parentNodeId);
                jsonObject.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID, jsonObject);
        }

        @Override
        public void getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String parentNodeId, String contextID) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                jsonObject.put("parentNodeId", parentNodeId);
                jsonObject.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CAROUSELS_NODES_FOR_METADATA_AND_PARENT_NODE_ID_WITHOUT_FILTER, jsonObject);
        }

        @Override
        public void getChannelsForMetaDataAndParentId(UniverseData.Metadata metadata, String parentId, String contextID) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                // Written under parentId, which is the key the channels case reads.
                jsonObject.put("parentId", parentId);
                jsonObject.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNELS_FOR_METADATA_AND_PARENT_ID, jsonObject);
        }

        @Override
        public void getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, Programs currentPrograms, String contextID) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                // channels and currentPrograms are serialized whole. The handler pairs them by
                // index after filtering channels for the user, so currentPrograms must list one
                // program per filtered channel in the same order.
                jsonObject.put("channels", channels.createJsonObject());
                jsonObject.put("currentPrograms", currentPrograms.createJsonObject());
                jsonObject.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, jsonObject);
        }

        @Override
        public void getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, long startTime, long endTime) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                jsonObject.put("channels", channels.createJsonObject());
                // The times are stored as longs and read back with getLong, with no unit change on
                // either side.
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_EPG_CHANNEL_PROGRAMS_FOR_CHANNEL_AND_METADATA, jsonObject);
        }

        @Override
        public void getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metadata, Channel channel, String contextID) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                // The channel goes in as an object. The handler reads it with getString, which
                // yields the same JSON text.
                jsonObject.put("channel", channel.createJsonObject());
                jsonObject.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNEL_CURRENT_PROGRAM_FOR_CHANNEL_AND_METADATA, jsonObject);
        }

        @Override
        public void getChannelsCurrentProgramsForMetaData(UniverseData.Metadata metadata, String[] channelNumbers, String contextID) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                // Arrays.toString writes the numbers without quotes, for example [101, 205]. A
                // null array is written as null, which the handler cannot parse as an array, so
                // its channel list stays null.
                jsonObject.put("channelNumbers" , Arrays.toString(channelNumbers));
                jsonObject.put("contextID", contextID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNELS_CURRENT_PROGRAMS_FOR_METADATA, jsonObject);
        }

        @Override
        public void getChannelProgramsForCatchup(UniverseData.Metadata metadata, Channel channel) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("metadata", metadata.createJsonObject());
                // The channel object is read back with getJSONObject in the catch-up case.
                jsonObject.put("channel", channel.createJsonObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(GET_CHANNEL_PROGRAMS_FOR_CATCHUP, jsonObject);
        }

        @Override
        public void getFavorites() {
            // No arguments are passed, and the handler does not read the "{}" it receives.
            buildMessageWithAction(GET_FAVORITES, null);
        }

        @Override
        public void deepLink() {
            // The literal here must match the "deeplink" case label in handleMessage.
            buildMessageWithAction("deeplink", null);
        }

        @Override
        public void addFavoriteNode(Node node, String universeId, String universeName) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The node is serialized with createJsonObject and rebuilt in the handler with
                // parcleJsonObject.
                jsonObject.put("node", node.createJsonObject());
                jsonObject.put("universeId", universeId);
                jsonObject.put("universeName", universeName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(ADD_FAVORITE_NODE, jsonObject);
        }

        @Override
        public void addFavoriteEditorial(Editorial editorial, String universeId, String universeName) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Stored under "editorial", the key the add-editorial case reads.
                jsonObject.put("editorial", editorial.createJsonObject());
                jsonObject.put("universeId", universeId);
                jsonObject.put("universeName", universeName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(ADD_FAVORITE_EDITORIAL, jsonObject);
        }

        @Override
        public void addFavoriteChannel(Channel channel, String universeId, String universeName) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Stored under "channel", the key the add-channel case reads.
                jsonObject.put("channel", channel.createJsonObject());
                jsonObject.put("universeId", universeId);
                jsonObject.put("universeName", universeName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(ADD_FAVORITE_CHANNEL, jsonObject);
        }

        @Override
        public void deleteFavorite(String favoriteId) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A null favoriteId is dropped by put, and the handler then falls back to an empty
                // id.
                jsonObject.put("favoriteID", favoriteId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buildMessageWithAction(DELETE_FAVORITE, jsonObject);
        }
    }

    /**
     * The request API exposed by LocalBinder. Every method returns void, and its result comes back
     * only as a broadcast on ACTION_BROADCAST_META_DATA, keyed by the matching action constant or
     * by "deeplink".
     */
    public interface IFetchMetaDataService {
        void fetchAppContent();
        /**
         * Unlike the other methods, this one runs on its own short-lived thread rather than on the
         * shared queue.
         */
        void continueFetchAppContentAfterPrimaryUniverseFetched();
        void checkMetaDataVersionCodeAndFetchRootIfNeeded(String versionCode);
        void getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID);
        void getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID, int sorting);
        void getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId);
        void getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String parentNodeId, String contextID);
        void getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String parentNodeId, String contextID);
        void getChannelsForMetaDataAndParentId(UniverseData.Metadata metadata, String parentId, String contextID);
        /**
         * currentPrograms must match, index by index, the channels left after filtering for the
         * logged-in user.
         */
        void getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, Programs currentPrograms, String contextID);
        /**
         * Sends one broadcast per channel, each tagged with CHANNEL_ID.
         */
        void getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metadata, Channels channels, long startTime, long endTime);
        void getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metadata, Channel channel, String contextID);
        /**
         * channelNumbers is sent as Arrays.toString text, and each number comes back wrapped in
         * quote marks before the manager call.
         */
        void getChannelsCurrentProgramsForMetaData(UniverseData.Metadata metadata, String[] channelNumbers, String contextID);
        void getChannelProgramsForCatchup(UniverseData.Metadata metadata, Channel channel);
        void getFavorites();
        /**
         * Only NODE and EDITORIAL deep links produce objects. Every other case broadcasts an empty
         * list.
         */
        void deepLink();
        void addFavoriteNode(Node node, String universeId, String universeName);
        void addFavoriteEditorial(Editorial editorial, String universeId, String universeName);
        void addFavoriteChannel(Channel channel, String universeId, String universeName);
        void deleteFavorite(String favoriteId);
        void getNodesForSearchResult(String nodeID, String parentID, String universeID);
        void getEditorialsForSearchResult(String editorialID, String parentID, String universeID);
    }

}
