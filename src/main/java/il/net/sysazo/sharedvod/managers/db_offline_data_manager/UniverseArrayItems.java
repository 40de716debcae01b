/*
 * Realm row holding the universe list as JSON text. DBOfflineDataManager stores it under id 1,
 * replacing earlier copies, and parseUniverseArrayJsonObject turns it back into Universe objects
 * for getBottomBarList.
 */
package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UniverseArrayItems extends RealmObject {
    @PrimaryKey
    private long id;
    private String universeArray;

    public UniverseArrayItems() {
    }

    public UniverseArrayItems(long id, String universeArray) {
        this.id = id;
        this.universeArray = universeArray;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUniverseArray() {
        return universeArray;
    }

    public void setUniverseArray(String universeArray) {
        this.universeArray = universeArray;
    }
}
