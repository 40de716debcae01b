/*
 * Realm row holding the GD parameters payload as one JSON string; DBOfflineDataManager writes and
 * reads it under primary key 1, and getGDParametersArray parses the text back into a JSONObject.
 */
package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GDParameters extends RealmObject {
    @PrimaryKey
    private long id;
    private String gdParameters;

    public GDParameters() {
    }

    public GDParameters(long id, String gdParameters) {
        this.id = id;
        this.gdParameters = gdParameters;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGdParameters() {
        return gdParameters;
    }

    public void setGdParameters(String gdParameters) {
        this.gdParameters = gdParameters;
    }
}
