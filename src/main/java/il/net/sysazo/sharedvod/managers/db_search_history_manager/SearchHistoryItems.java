/*
 * Realm model for the stored search history: a primary key, which DBSearchHistoryManager always
 * sets and queries as 1, and the JSON text of the last search response, which may be null.
 */
package il.net.sysazo.sharedvod.managers.db_search_history_manager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchHistoryItems extends RealmObject {

    @PrimaryKey
    private long id;

    private String searchHistory;

    public SearchHistoryItems() {
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(String searchHistory) {
        this.searchHistory = searchHistory;
    }
}
