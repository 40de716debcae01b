/*
 * Stores six single-row Realm records, a JSON string and a timestamp string each for users default
 * data, general declaration and universe data. Each row is identified by a fixed value in the
 * "name" field. Getters look up that value and return the first managed match, or null. Setters
 * first call the matching getter, then in one transaction create the row if it is absent and
 * overwrite its string. A failure inside a setter cancels any open transaction and is logged, not
 * rethrown, so the caller cannot tell that the write failed. Every method uses the Realm passed to
 * the constructor, so all calls must run on the thread that owns it, and releaseDbCoreDataManager
 * must come last.
 */
package il.net.sysazo.sharedvod.managers;

import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbGeneralDeclarationJson;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbGeneralDeclarationTimestamp;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbUniverseDataJson;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbUniverseDataTimestamp;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbUsersDefaultDataJson;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbUsersDefaultDataTimestamp;

import io.realm.Realm;

public class DbCoreDataManager {
    private static final String TAG = "DbCoreDataManager";
    /**
     * The manager is handed this Realm instead of opening it, yet releaseDbCoreDataManager closes
     * it, so closing belongs to this class.
     */
    private Realm realm;
    /**
     * Queries filter on this field, while createObject passes the key value as the primary key.
     * Both must name the same field, or a created row would not be found by the next lookup.
     */
    private final String PRIMARY_KEY_NAME = "name";
    /**
     * Each key value equals its class's simple name, and since it is the primary key, each class
     * holds at most one row with it.
     */
    private final String DB_USERS_DEFAULT_DATA_JSON_PRIMARY_KEY_VALUE = "DbUsersDefaultDataJson";
    private final String DB_USERS_DEFAULT_DATA_TIMESTAMP_PRIMARY_KEY_VALUE = "DbUsersDefaultDataTimestamp";
    private final String DB_GENERAL_DECLARATION_JSON_PRIMARY_KEY_VALUE = "DbGeneralDeclarationJson";
    private final String DB_GENERAL_DECLARATION_TIMESTAMP_PRIMARY_KEY_VALUE = "DbGeneralDeclarationTimestamp";
    private final String DB_UNIVERSE_DATA_JSON_PRIMARY_KEY_VALUE = "DbUniverseDataJson";
    private final String DB_UNIVERSE_DATA_TIMESTAMP_PRIMARY_KEY_VALUE = "DbUniverseDataTimestamp";

    public DbCoreDataManager(Realm realm) {
        this.realm = realm;
    }

    public DbUsersDefaultDataJson getDbUsersDefaultDataJson() {
        AppLogger.d(TAG, "getDbUsersDefaultDataJson: START");
        // findFirst returns null when no row exists. Otherwise it returns a live managed object
        // that reflects later writes and becomes unusable once the Realm is closed.
        DbUsersDefaultDataJson dbUsersDefaultDataJson = realm.where(DbUsersDefaultDataJson.class).equalTo(PRIMARY_KEY_NAME, DB_USERS_DEFAULT_DATA_JSON_PRIMARY_KEY_VALUE).findFirst();
        AppLogger.d(TAG, "getDbUsersDefaultDataJson: " + (dbUsersDefaultDataJson != null ? dbUsersDefaultDataJson.getJson() : "null") + " END" + '\n');
        return dbUsersDefaultDataJson;
    }

    public void setDbUsersDefaultDataJson(String json) {
        AppLogger.d(TAG, "setDbUsersDefaultDataJson: START");
        // The lookup happens before the transaction, and the managed object it returns can still
        // be modified inside the transaction that follows.
        DbUsersDefaultDataJson dbUsersDefaultDataJson = getDbUsersDefaultDataJson();
        try {
            realm.beginTransaction();
            // The row is created only when the lookup found none, because createObject with a
            // primary key value that already exists throws.
            dbUsersDefaultDataJson = dbUsersDefaultDataJson == null ? realm.createObject(DbUsersDefaultDataJson.class, DB_USERS_DEFAULT_DATA_JSON_PRIMARY_KEY_VALUE) : dbUsersDefaultDataJson;
            dbUsersDefaultDataJson.setJson(json);
            realm.commitTransaction();
            AppLogger.d(TAG, "setDbUsersDefaultDataJson: END" + '\n');
        } catch (Exception e) {
            // The exception may come from beginTransaction itself or after the commit, so the
            // transaction is cancelled only if one is still open. Cancelling drops the partly
            // applied change.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            AppLogger.e(TAG, "setDbUsersDefaultDataJson: END -> " + "FAILURE" + e.getMessage() + '\n');
        }
    }

    /**
     * The timestamp is stored as a string, so any comparison with a fresh value is up to the
     * caller.
     */
    public DbUsersDefaultDataTimestamp getDbUsersDefaultDataTimestamp() {
        AppLogger.d(TAG, "getDbUsersDefaultDataTimestamp: START");
        DbUsersDefaultDataTimestamp dbUsersDefaultDataTimestamp = realm.where(DbUsersDefaultDataTimestamp.class).equalTo(PRIMARY_KEY_NAME, DB_USERS_DEFAULT_DATA_TIMESTAMP_PRIMARY_KEY_VALUE).findFirst();
        AppLogger.d(TAG, "getDbUsersDefaultDataTimestamp:" + (dbUsersDefaultDataTimestamp != null ? dbUsersDefaultDataTimestamp.getTimestamp() : "null") + " END");
        return dbUsersDefaultDataTimestamp;
    }

    /**
     * The same lookup, then create-or-reuse, then write sequence is used here, keyed by the users
     * default timestamp key.
     */
    public void setDbUsersDefaultDataTimestamp(String timestamp) {
        AppLogger.d(TAG, "setDbUsersDefaultDataTimestamp: START");
        DbUsersDefaultDataTimestamp dbUsersDefaultDataTimestamp = getDbUsersDefaultDataTimestamp();
        try {
            realm.beginTransaction();
            dbUsersDefaultDataTimestamp = dbUsersDefaultDataTimestamp == null ? realm.createObject(DbUsersDefaultDataTimestamp.class, DB_USERS_DEFAULT_DATA_TIMESTAMP_PRIMARY_KEY_VALUE) : dbUsersDefaultDataTimestamp;
            dbUsersDefaultDataTimestamp.setTimestamp(timestamp);
            realm.commitTransaction();
            AppLogger.d(TAG, "setDbUsersDefaultDataTimestamp: END" + '\n');
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            AppLogger.e(TAG, "setDbUsersDefaultDataTimestamp: END -> " + "FAILURE" + ": " + e.getMessage() + '\n');
        }
    }

    /**
     * Reads the general declaration JSON row and logs the whole JSON string, or "null" when the
     * row is missing.
     */
    public DbGeneralDeclarationJson getDbGeneralDeclarationJson() {
        AppLogger.d(TAG, "getDbGeneralDeclarationJson: START");
        DbGeneralDeclarationJson dbGeneralDeclarationJson = realm.where(DbGeneralDeclarationJson.class).equalTo(PRIMARY_KEY_NAME, DB_GENERAL_DECLARATION_JSON_PRIMARY_KEY_VALUE).findFirst();
        AppLogger.d(TAG, "getDbGeneralDeclarationJson: " + (dbGeneralDeclarationJson != null ? dbGeneralDeclarationJson.getJson() : "null") + " END" + '\n');
        return dbGeneralDeclarationJson;
    }

    /**
     * The first call creates the row and later calls overwrite its JSON in place, so at most one
     * general declaration JSON row exists.
     */
    public void setDbGeneralDeclarationJson(String json) {
        AppLogger.d(TAG, "setDbGeneralDeclarationJson: START");
        DbGeneralDeclarationJson dbGeneralDeclarationJson = getDbGeneralDeclarationJson();
        try {
            realm.beginTransaction();
            dbGeneralDeclarationJson = dbGeneralDeclarationJson == null ? realm.createObject(DbGeneralDeclarationJson.class, DB_GENERAL_DECLARATION_JSON_PRIMARY_KEY_VALUE) : dbGeneralDeclarationJson;
            dbGeneralDeclarationJson.setJson(json);
            realm.commitTransaction();
            AppLogger.d(TAG, "setDbGeneralDeclarationJson: END" + '\n');
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            AppLogger.e(TAG, "setDbGeneralDeclarationJson: END -> " + "FAILURE" + ": " + e.getMessage() + '\n');
        }
    }

    /**
     * Returns null until setDbGeneralDeclarationTimestamp has committed at least once.
     */
    public DbGeneralDeclarationTimestamp getDbGeneralDeclarationTimestamp() {
        AppLogger.d(TAG, "getDbGeneralDeclarationTimestamp: START");
        DbGeneralDeclarationTimestamp dbGeneralDeclarationTimestamp = realm.where(DbGeneralDeclarationTimestamp.class).equalTo(PRIMARY_KEY_NAME, DB_GENERAL_DECLARATION_TIMESTAMP_PRIMARY_KEY_VALUE).findFirst();
        AppLogger.d(TAG, "getDbGeneralDeclarationTimestamp:" + (dbGeneralDeclarationTimestamp != null ? dbGeneralDeclarationTimestamp.getTimestamp() : "null") + " END");
        return dbGeneralDeclarationTimestamp;
    }

    /**
     * A failed write leaves the previously stored timestamp unchanged, because the transaction is
     * cancelled.
     */
    public void setDbGeneralDeclarationTimestamp(String timestamp) {
        AppLogger.d(TAG, "setDbGeneralDeclarationTimestamp: ");
        DbGeneralDeclarationTimestamp dbGeneralDeclarationTimestamp = getDbGeneralDeclarationTimestamp();
        try {
            realm.beginTransaction();
            dbGeneralDeclarationTimestamp = dbGeneralDeclarationTimestamp == null ? realm.createObject(DbGeneralDeclarationTimestamp.class, DB_GENERAL_DECLARATION_TIMESTAMP_PRIMARY_KEY_VALUE) : dbGeneralDeclarationTimestamp;
            dbGeneralDeclarationTimestamp.setTimestamp(timestamp);
            realm.commitTransaction();
            AppLogger.d(TAG, "setDbGeneralDeclarationTimestamp: END" + '\n');
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            AppLogger.e(TAG, "setDbGeneralDeclarationTimestamp: END -> " + "FAILURE" + ": " + e.getMessage() + '\n');
        }
    }

    /**
     * Reads the universe data JSON row by its fixed key. The returned object stays managed by this
     * Realm.
     */
    public DbUniverseDataJson getDbUniverseDataJson() {
        AppLogger.d(TAG, "getDbUniverseDataJson: START");
        DbUniverseDataJson dbUniverseDataJson = realm.where(DbUniverseDataJson.class).equalTo(PRIMARY_KEY_NAME, DB_UNIVERSE_DATA_JSON_PRIMARY_KEY_VALUE).findFirst();
        AppLogger.d(TAG, "getDbUniverseDataJson: " + (dbUniverseDataJson != null ? dbUniverseDataJson.getJson() : "null") + " END" + '\n');
        return dbUniverseDataJson;
    }

    /**
     * When json is null, it is passed to setJson unchanged.
     */
    public void setDbUniverseDataJson(String json) {
        AppLogger.d(TAG, "setDbUniverseDataJson: START");
        DbUniverseDataJson dbUniverseDataJson = getDbUniverseDataJson();
        try {
            realm.beginTransaction();
            dbUniverseDataJson = dbUniverseDataJson == null ? realm.createObject(DbUniverseDataJson.class, DB_UNIVERSE_DATA_JSON_PRIMARY_KEY_VALUE) : dbUniverseDataJson;
            dbUniverseDataJson.setJson(json);
            realm.commitTransaction();
            AppLogger.d(TAG, "setDbUniverseDataJson: END" + '\n');
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            AppLogger.e(TAG, "setDbUniverseDataJson: END -> " + "FAILURE" + ": " + e.getMessage() + '\n');
        }
    }

    /**
     * Like the other getters, this runs a query on the calling thread each time it is called, with
     * no caching.
     */
    public DbUniverseDataTimestamp getDbUniverseDataTimestamp() {
        AppLogger.d(TAG, "getDbUniverseDataTimestamp: START");
        DbUniverseDataTimestamp dbUniverseDataTimestamp = realm.where(DbUniverseDataTimestamp.class).equalTo(PRIMARY_KEY_NAME, DB_UNIVERSE_DATA_TIMESTAMP_PRIMARY_KEY_VALUE).findFirst();
        AppLogger.d(TAG, "getDbUniverseDataTimestamp:" + (dbUniverseDataTimestamp != null ? dbUniverseDataTimestamp.getTimestamp() : "null") + " END");
        return dbUniverseDataTimestamp;
    }

    /**
     * Writes the universe timestamp through the managed row and then passes that row to
     * insertOrUpdate, all inside one transaction.
     */
    public void setDbUniverseDataTimestamp(String timestamp) {
        AppLogger.d(TAG, "setDbUniverseDataTimestamp: START");
        DbUniverseDataTimestamp dbUniverseDataTimestamp = getDbUniverseDataTimestamp();
        try {
            realm.beginTransaction();
            dbUniverseDataTimestamp = dbUniverseDataTimestamp == null ? realm.createObject(DbUniverseDataTimestamp.class, DB_UNIVERSE_DATA_TIMESTAMP_PRIMARY_KEY_VALUE) : dbUniverseDataTimestamp;
            dbUniverseDataTimestamp.setTimestamp(timestamp);
            realm.insertOrUpdate(dbUniverseDataTimestamp);
            realm.commitTransaction();
            AppLogger.d(TAG, "setDbUniverseDataTimestamp: END" + '\n');
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            AppLogger.e(TAG, "setDbUniverseDataTimestamp: END -> " + "FAILURE" + ": " + e.getMessage() + '\n');
        }
    }

    /**
     * Closes the Realm and clears the field. A second call finds the field null and only logs.
     * After release, objects returned by earlier getters can no longer be read.
     */
    public void releaseDbCoreDataManager() {
        AppLogger.d(TAG, "releaseDbCoreDataManager: START");
        if (realm != null) {
            realm.close();
            realm = null;
        }
        AppLogger.d(TAG, "releaseDbCoreDataManager: END" + ('\n'));
    }
}
