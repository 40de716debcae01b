/*
 * Stand-in for the device's DRM agent (dorsafen.cpak.api): the agent's database - the device
 * identity and the licences kept for offline play (by PRM syntax), with the content each played
 * stream was entitled for (private data to PRM syntax). One database per application files
 * directory, kept in memory for the life of the process.
 */
package dorsafen.cpak.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class PakCoreDatabase {

    private static final Map<String, PakCoreDatabase> DATABASES = new HashMap<>();

    final String deviceId = UUID.randomUUID().toString();
    /** Licences by PRM syntax; each entry is {dcm, dmm}. */
    final Map<String, String[]> licences = new LinkedHashMap<>();
    /** The PRM syntax of the content last entitled for each stream (session private data). */
    final Map<String, String> prmByPrivateData = new HashMap<>();

    private PakCoreDatabase() {
    }

    static synchronized PakCoreDatabase open(String path) {
        PakCoreDatabase database = DATABASES.get(path);
        if (database == null) {
            database = new PakCoreDatabase();
            DATABASES.put(path, database);
        }
        return database;
    }

    static synchronized void erase(String path) {
        DATABASES.remove(path);
    }
}
