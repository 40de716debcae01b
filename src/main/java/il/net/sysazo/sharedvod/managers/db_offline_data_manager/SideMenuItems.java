/*
 * Realm row holding the side-menu payload as JSON text under id 1, read back by
 * parseSideMenuArrayJsonObject; getSideMenuList returns null when this text is null or empty.
 */
package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SideMenuItems extends RealmObject {
    @PrimaryKey
    private long id;
    private String sideMenuItems;

    public SideMenuItems() {
    }

    public SideMenuItems(long id, String sideMenuItems) {
        this.id = id;
        this.sideMenuItems = sideMenuItems;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSideMenuItems() {
        return sideMenuItems;
    }

    public void setSideMenuItems(String sideMenuItems) {
        this.sideMenuItems = sideMenuItems;
    }
}
