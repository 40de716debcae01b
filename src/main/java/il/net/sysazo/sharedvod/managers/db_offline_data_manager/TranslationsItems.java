/*
 * Realm row holding the translations payload as JSON text. DBOfflineDataManager uses id 1, so each
 * save replaces the last, and getTranslationsArray parses the text into a JSONObject, falling back
 * to an empty one.
 */
package il.net.sysazo.sharedvod.managers.db_offline_data_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TranslationsItems extends RealmObject {
    @PrimaryKey
    private long id;
    private String translationsItems;

    public TranslationsItems() {
    }

    public TranslationsItems(long id, String translationsItems) {
        this.id = id;
        this.translationsItems = translationsItems;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTranslationsItems() {
        return translationsItems;
    }

    public void setTranslationsItems(String translationsItems) {
        this.translationsItems = translationsItems;
    }
}
