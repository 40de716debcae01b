/*
 * Realm model for the single stored root content row: a primary key, which
 * DBUniverseContentManager always sets and queries as 1, and the raw JSON text.
 */
package il.net.sysazo.sharedvod.managers.db_root_content_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RootContent extends RealmObject {

    @PrimaryKey
    private long id;
    private String rootContent;


    public RootContent() {
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRootContent() {
        return rootContent;
    }

    public void setRootContent(String rootContent) {
        this.rootContent = rootContent;
    }
}
