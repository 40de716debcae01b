package il.net.sysazo.sharedvod;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dorsafen.cpak.api.PakCore;
import dorsafen.nmp.sdk.NMPSDK;

import java.lang.ref.WeakReference;

/**
 * Holds the player SDK (NMPSDK) and the DRM agent (PakCore) for the process. It is created once
 * the splash has its permissions; the activity that plays is handed over with setContext.
 */
public class DorsafenSdkInstance {

    private static DorsafenSdkInstance instance;

    private Context context;
    private WeakReference<Activity> activity;

    private DorsafenSdkInstance(Context context, Activity activity) {
        setContext(context, activity);
        loadDorsafenSdk();
    }

    /**
     * Creates the instance and loads the SDK on the first call; later calls only hand over the
     * context and activity.
     */
    public static synchronized void createIfNeeded(Context context, Activity activity) {
        if (instance == null) {
            instance = new DorsafenSdkInstance(context, activity);
        } else {
            instance.setContext(context, activity);
        }
    }

    /**
     * Null until createIfNeeded ran.
     */
    public static DorsafenSdkInstance getInstance() {
        return instance;
    }

    public void setContext(Context context, Activity activity) {
        this.context = context.getApplicationContext();
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Loads the player SDK and creates the DRM agent. Also called after the agent was released
     * with its database erased (logout from the DRM), which needs a new agent.
     */
    public void loadDorsafenSdk() {
        NMPSDK.load(context);
        PakCore.createInstance(context);
    }

    /**
     * Called once the backend granted the device's initialization: the agent is created if it
     * was released, and the app's DRM manager starts following its state and sessions. The manager
     * is created on the main looper, where its Handler handles the agent's notifications.
     */
    public void initializeDrmAgent() {
        if (PakCore.getInstance() == null) {
            loadDorsafenSdk();
        }
        new Handler(Looper.getMainLooper()).post(AppController::getPakCoreManager);
    }

    /**
     * The agent's device initialization request, sent to the backend's initializeDevice.
     */
    public String getInitializationPayloadForServer() {
        if (PakCore.getInstance() == null) {
            loadDorsafenSdk();
        }
        return PakCore.getInstance().getDrmAgent().getInitializationPayloadForServer();
    }

    public String getDorsafenSDkVersion() {
        return NMPSDK.getSdkVersion();
    }
}
