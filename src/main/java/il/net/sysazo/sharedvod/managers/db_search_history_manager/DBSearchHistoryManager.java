/*
 * Keeps the latest search response as one JSON string in a single Realm row with id 1, and turns
 * it back into a list of SearchItem objects through SearchResponse. Writes and deletes run
 * asynchronously and close their Realm instance in the success or error callback. Existence checks
 * and reads are synchronous and return data detached from Realm.
 */
package il.net.sysazo.sharedvod.managers.db_search_history_manager;

import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

public class DBSearchHistoryManager {


    public void insertSearchHistory(JSONObject result){
        Realm db = Realm.getDefaultInstance();
        // Deleting any existing row inside the same transaction before inserting makes the
        // replacement atomic and avoids inserting a second row with primary key 1.
        db.executeTransactionAsync(realm -> {
            SearchHistoryItems existing = realm.where(SearchHistoryItems.class).equalTo("id", 1).findFirst();
            if (existing != null) {
                existing.deleteFromRealm();
            }
            SearchHistoryItems searchHistoryItems = new SearchHistoryItems();
            searchHistoryItems.setId(1);
            searchHistoryItems.setSearchHistory(result.toString());
            realm.insert(searchHistoryItems);
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                db.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                db.close();
            }
        });
    }

    public void deleteSearchHistory(){
        Realm db = Realm.getDefaultInstance();
        // A row whose history string is null is left in place; searchHistoryExist reports false
        // for such a row as well.
        db.executeTransactionAsync(realm -> {
            SearchHistoryItems searchHistoryItems = realm.where(SearchHistoryItems.class).equalTo("id", 1).findFirst();
            if (searchHistoryItems != null && searchHistoryItems.getSearchHistory() != null) {
                searchHistoryItems.deleteFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                db.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                db.close();
            }
        });
    }

    /**
     * Returns true only when the row exists and its history string is non-null.
     */
    public boolean searchHistoryExist(){
        Realm realm = Realm.getDefaultInstance();
        try {
            SearchHistoryItems result = realm.where(SearchHistoryItems.class).equalTo("id", 1).findFirst();
            if(result != null && result.getSearchHistory() != null) {
                return true;
            }
            return false;
        } finally {
            realm.close();
        }
    }

    /**
     * Returns a detached copy, or an empty SearchHistoryItems with null history when no row
     * exists.
     */
    public SearchHistoryItems fetchSearchHistory(){
        Realm realm = Realm.getDefaultInstance();
        try {
            SearchHistoryItems searchHistoryItems = realm.where(SearchHistoryItems.class).equalTo("id", 1).findFirst();
            if(searchHistoryItems != null){
                return realm.copyFromRealm(searchHistoryItems);
            }
            return new SearchHistoryItems();
        } finally {
            realm.close();
        }
    }

    /**
     * Skips parsing when no history is stored, so the result is whatever an unparsed
     * SearchResponse returns.
     */
    public ArrayList<SearchItem> getSearchHistory(){
        SearchHistoryItems searchHistoryItems = fetchSearchHistory();
        SearchResponse searchResponse = new SearchResponse();
        if(searchHistoryItems.getSearchHistory() != null){
            searchResponse.parcelJsonObject(searchHistoryItems.getSearchHistory());
        }
        return searchResponse.getSearchResults();
    }
}
