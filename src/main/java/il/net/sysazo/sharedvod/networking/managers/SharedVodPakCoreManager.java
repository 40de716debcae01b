/*
 * Bridges DRM notifications from the PakCore agent to a playing-manager callback. The constructor
 * registers two notification listeners. Each notification is posted to an Android Handler as a
 * Message whose what code says which listener fired and whose Bundle carries the current session
 * URL under "url". On a session change, the handler finds the DRM session whose private data
 * equals that URL, stores it, and passes its status and entitlement state to the
 * PlayingManagerListener. State-change messages read the agent state but take no further action.
 * getEntitlementPayloadForServer reads from whichever session was stored last.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import il.net.sysazo.sharedvod.AppController;

import java.util.List;

import dorsafen.cpak.api.IPakCoreNotifListener;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;

public class SharedVodPakCoreManager {

    private static final String TAG = SharedVodPakCoreManager.class.getSimpleName();

    /**
     * Used as Message.what values so handleMessage can tell the two listeners apart.
     */
    private static final int MESSAGE_SESSIONS_CHANGED = 1;
    private static final int MESSAGE_STATE_CHANGED = 2;
    /**
     * Created only when a PakCore instance exists; while it is null, sendChangedMessage drops
     * every notification. The no-argument Handler constructor binds to the Looper of the thread
     * that builds this manager, so messages are handled on that thread.
     */
    private IncomingHandler bHandler;
    /**
     * Last session found by handleSessionChanged, or null if the last lookup found none;
     * getEntitlementPayloadForServer reads it.
     */
    private PakCoreDrmSession DrmSession = null;

    /**
     * Dorsafen State Changed Listener
     */
    private IPakCoreNotifListener mPakStateChangedListener = new IPakCoreNotifListener() {
        @Override
        public void onNotification() {
            // Posting a message instead of handling the notification here moves the work onto the
            // handler's thread.
            sendChangedMessage(MESSAGE_STATE_CHANGED);
        }
    };

    /**
     * Dorsafen Session Changed Listener
     */
    private IPakCoreNotifListener mPakSessionsChangedListener = new IPakCoreNotifListener() {
        @Override
        public void onNotification() {
            sendChangedMessage(MESSAGE_SESSIONS_CHANGED);
        }
    };

    /**
     * Read when a notification is posted and copied into that message, so changing it later does
     * not affect messages already queued.
     */
    private String currentSessionUrl;
    private PlayingManagerListener playingManagerListener;

    /**
     * Receives the session status and entitlement state after each session change that finds both
     * a session and an entitlement.
     */
    public interface PlayingManagerListener {
        void handleSessionChanged(PakCoreDrmSession.EDRMSessionStatus status, PakCoreDrmEntitlement.EEntitlementState mEntitlementState);
    }

    private interface D2GoManagerListener {
    }

    /**
     * If PakCore has no instance, this returns before the handler is created, so the manager never
     * reacts to notifications. The listeners are registered before bHandler is assigned, so a
     * notification that arrives in between is dropped by the null check in sendChangedMessage.
     */
    public SharedVodPakCoreManager() {
        if (PakCore.getInstance() == null)
        {
            return;
        }

        PakCoreDrmAgent drmAgent = PakCore.getInstance().getDrmAgent();
        if (drmAgent != null) {
            drmAgent.addPakStateChangedListener(mPakStateChangedListener);
            drmAgent.addSessionsChangedListener(mPakSessionsChangedListener);
        }

        bHandler = new IncomingHandler();
    }

    /**
     * Message.obtain takes a pooled message already targeted at bHandler; the Bundle holds a
     * snapshot of the session URL as it is at send time.
     */
    private void sendChangedMessage(int messageToSend) {
        if(bHandler != null) {
            Message msg = Message.obtain(bHandler, messageToSend);
            Bundle bundle = new Bundle();
            bundle.putString("url", getCurrentSessionUrl());
            msg.setData(bundle);
            bHandler.sendMessage(msg);
        }
    }

    public class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int messageId = msg.what;
            String sessionToWatch = msg.getData().getString("url");

            switch (messageId) {
                case MESSAGE_SESSIONS_CHANGED:
                    // handle changes in sessions
                    handleSessionChanged(sessionToWatch);
                    break;
                case MESSAGE_STATE_CHANGED:
                    // handle state changes
                    handleStateChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the agent's current state; neither listed case nor any other state triggers an action.
     */
    private void handleStateChanged() {
        PakCoreDrmAgent.EPakState state = (PakCoreDrmAgent.EPakState) PakCore.getInstance().getDrmAgent().getState();
        switch (state){
            case READY:
                break;
            case ERROR_CONNECTION_REQUIRED:
                break;
        }
    }

    /**
     * DrmSession is overwritten before the null check, so a failed lookup clears the stored
     * session and getEntitlementPayloadForServer then returns "". The listener must be set before
     * a notification finds a session that has an entitlement, because it is called without a null
     * check.
     */
    private void handleSessionChanged(String sessionToWatch) {
        // get pak core session
        PakCoreDrmSession session = getPakCoreDrmSession(sessionToWatch);
        DrmSession = session;

        // if we can't find any - leave
        if (session == null) {
            return;
        }

        // get entitlement
        PakCoreDrmEntitlement entitlement = session.getRelatedDrmEntitlement();

        // if we cant find any - leave
        if(entitlement == null) {
            return;
        }

        // get entitlement status and state
        PakCoreDrmSession.EDRMSessionStatus status = session.getStatus();
        // The state is cast to the entitlement enum before it is passed to the listener.
        PakCoreDrmEntitlement.EEntitlementState state = (PakCoreDrmEntitlement.EEntitlementState) entitlement.getState();

        // send to handle
        playingManagerListener.handleSessionChanged(status, state);
    }

    /**
     * Linear scan that returns the first non-null session whose private data is non-empty and
     * equal to url. Both branches apply the same test. A null url never matches, because
     * equals(null) is false. Example: for sessions with private data "", "a" and "b" and url "b",
     * the first is skipped as empty, the second does not match, and the third is returned.
     */
    public PakCoreDrmSession getPakCoreDrmSession(String url) {
        PakCoreDrmSession result = null;

        // get session list
        PakCoreDrmAgent drmAgent = PakCore.getInstance().getDrmAgent();
        List<PakCoreDrmSession> sessionList = drmAgent.getDrmSessions();

        // loop through them to find the correct one
        for(int index = 0; index < sessionList.size(); index++){
            PakCoreDrmSession session = sessionList.get(index);
            if (session != null) {
                String privateData = session.getPrivateData();

                if(AppController.isRelease()) {
                    if (!privateData.isEmpty() && privateData.equals(url)) {
                        result = session;
                        break;
                    }
                }else{
                    if (!privateData.isEmpty() && privateData.equals(url)) {
                        result = session;
                        break;
                    }
                }

            }
        }

        // returns null if not found
        return result;
    }

    /**
     * Returns "" when no session is stored or the stored session has no entitlement; otherwise the
     * entitlement is fetched a second time to read its payload.
     */
    public String getEntitlementPayloadForServer() {
        String response = "";
        if(DrmSession != null && DrmSession.getRelatedDrmEntitlement() != null) {
            response = DrmSession.getRelatedDrmEntitlement().getEntitlementPayloadForServer();
        }
        return response;
    }

    public void setPlayingManagerListener(PlayingManagerListener listener){
        playingManagerListener = listener;
    }

    /**
     * Must be set before notifications arrive for lookups to match, since the value is captured
     * when each message is posted.
     */
    public void setCurrentSessionUrl(String url) {
        currentSessionUrl = url;
    }

    private String getCurrentSessionUrl() {
        return currentSessionUrl;
    }

}
