/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api), which runs natively on the device and
 * cannot be had here. PakCore is the process-wide entry point: it holds the one DRM agent, created
 * by createInstance and dropped by releaseInstance.
 */
package dorsafen.cpak.api;

import android.content.Context;

public final class PakCore {

    private static PakCore instance;

    private final String databasePath;
    private final PakCoreDrmAgent drmAgent;

    private PakCore(String databasePath) {
        this.databasePath = databasePath;
        this.drmAgent = new PakCoreDrmAgent(PakCoreDatabase.open(databasePath));
    }

    /**
     * Creates the agent for the application, keeping its database in the application's files
     * directory; returns the existing instance if there is one.
     */
    public static synchronized PakCore createInstance(Context context) {
        if (instance == null) {
            instance = new PakCore(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/pakcore.db");
        }
        return instance;
    }

    /** The agent's instance, or null before createInstance or after releaseInstance. */
    public static synchronized PakCore getInstance() {
        return instance;
    }

    /** Releases the agent: its sessions fail, and with PAK_RELEASE_ERASE_DB its database is erased. */
    public static void releaseInstance(EPakReleaseAction action) {
        PakCore released;
        synchronized (PakCore.class) {
            released = instance;
            instance = null;
        }
        if (released == null) {
            return;
        }
        released.drmAgent.release();
        if (action == EPakReleaseAction.PAK_RELEASE_ERASE_DB) {
            PakCoreDatabase.erase(released.databasePath);
        }
    }

    public PakCoreDrmAgent getDrmAgent() {
        return drmAgent;
    }
}
