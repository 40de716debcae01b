package il.net.sysazo.sharedvod.managers.db_search_history_manager;

import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Stores the search history as one JSON string in Realm. Every read and write uses the fixed id 1.
 */
public class DBSearchHistoryManager {


    public void insertSearchHistory(JSONObject result){
        if(searchHistoryExist()){
            deleteSearchHistory();
        }
        // Runs asynchronously, so reads made right after this call may not see the new history
        // yet.
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            SearchHistoryItems searchHistoryItems = new SearchHistoryItems();
            searchHistoryItems.setId(1);
            searchHistoryItems.setSearchHistory(result.toString());
            realm.insert(searchHistoryItems);
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        });
    }

    public void deleteSearchHistory(){
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            SearchHistoryItems searchHistoryItems = realm.where(SearchHistoryItems.class).equalTo("id", 1).findFirst();
            // Only a row whose history string is non-null is deleted, which matches the test in
            // searchHistoryExist.
            if (searchHistoryItems != null && searchHistoryItems.getSearchHistory() != null) {
                searchHistoryItems.deleteFromRealm();
            }
        });
    }

    /**
     * True only when row 1 exists and its history string is non-null.
     */
    public boolean searchHistoryExist(){
        Realm realm = Realm.getDefaultInstance();
        SearchHistoryItems result = realm.where(SearchHistoryItems.class).equalTo("id", 1).findFirst();
        if(result != null && result.getSearchHistory() != null) {
            return true;
        }
        return false;
    }

    /**
     * Never returns null. When nothing is stored, it returns a new unmanaged item whose history is
     * null.
     */
    public SearchHistoryItems fetchSearchHistory(){
        Realm realm = Realm.getDefaultInstance();
        SearchHistoryItems searchHistoryItems = realm.where(SearchHistoryItems.class).equalTo("id", 1).findFirst();
        if(searchHistoryItems != null){
            return searchHistoryItems;
        }
        return new SearchHistoryItems();
    }

    public ArrayList<SearchItem> getSearchHistory(){
        SearchHistoryItems searchHistoryItems = fetchSearchHistory();
        SearchResponse searchResponse = new SearchResponse();
        // With nothing stored, parsing is skipped, and the result is whatever a fresh
        // SearchResponse holds.
        if(searchHistoryItems.getSearchHistory() != null){
            searchResponse.parcelJsonObject(searchHistoryItems.getSearchHistory());
        }
        return searchResponse.getSearchResults();
    }
}
