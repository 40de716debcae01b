package il.net.sysazo.sharedvod.networking.models.core_data_db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row caching the raw JSON body; DbCoreDataManager keeps one row, named "DbUsersDefaultDataJson".
 */
public class DbUsersDefaultDataJson extends RealmObject {

    @PrimaryKey
    private String name;

    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
