/*
 * Holds a page of favourites and converts it to and from org.json text by handing each entry to
 * FavouriteBody's own createJsonObject and parcleJsonObject. Only the favouritesLists key is
 * written or read. totalRecords is set and read solely through its accessors.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouritesResponse {
    private ArrayList<FavouriteBody> favouritesLists;

    private int totalRecords;

    public ArrayList<FavouriteBody> getFavouritesLists() {
        return favouritesLists;
    }

    public void setFavouritesLists(ArrayList<FavouriteBody> favouritesLists) {
        this.favouritesLists = favouritesLists;
    }


    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * favouritesLists must be non-null, because only JSONException is caught and iterating a null
     * list throws.
     */
    public JSONObject createJsonObject(){
        JSONObject jsonObject = new JSONObject();
        try {

            JSONArray favouritesLists = new JSONArray();
            for (FavouriteBody favouriteBody: this.favouritesLists) {
                favouritesLists.put(favouriteBody.createJsonObject());
            }
            jsonObject.put("favouritesLists", favouritesLists);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jsonObject;
    }

    public boolean parcleJsonObject(String jsonStr){
        JSONObject jsonObject = null;
        try {
            // The list is replaced before parsing starts, so a failed parse leaves an empty or
            // partly filled list instead of the previous one.
            this.favouritesLists = new ArrayList<>();
            jsonObject = new JSONObject(jsonStr);
            // A missing favouritesLists key throws here, and the method returns false with the
            // list empty.
            JSONArray favouritesListsJsonArray = jsonObject.getJSONArray("favouritesLists");
            for (int i = 0; i < favouritesListsJsonArray.length(); i++){
                FavouriteBody favouriteBody = new FavouriteBody();
                // The entry's boolean result is ignored, so an element that lacks, for example,
                // creationDate is still added with only the fields read before the failure.
                favouriteBody.parcleJsonObject(favouritesListsJsonArray.get(i).toString());
                this.favouritesLists.add(favouriteBody);
            }
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
