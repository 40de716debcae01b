package il.net.sysazo.sharedvod.networking.models.core_data_db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row caching the server's last update time of the matching JSON; DbCoreDataManager keeps
 * one row, named "DbGeneralDeclarationTimestamp".
 */
public class DbGeneralDeclarationTimestamp extends RealmObject {

    @PrimaryKey
    private String name;

    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
