/*
 * Converts a list of UniverseContent to and from JSON text for the cache. createJsonObject asks
 * each entry for its own JSON and collects the results in one array. parcelJsonObject builds fresh
 * entries from that array and swaps them in as a whole.
 */
package il.net.sysazo.sharedvod.networking.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the whole universe content list for the root content cache, as {"universes":[...]}.
 */
public class UniversalsDataWerraper {

    /**
     * May be null if the second constructor gets null. The getter then returns null, while
     * createJsonObject still writes an empty array.
     */
    private ArrayList<UniverseContent> universeDataArrayList;

    public UniversalsDataWerraper() {
        this.universeDataArrayList = new ArrayList<>();
    }

    public UniversalsDataWerraper(ArrayList<UniverseContent> universeDataArrayList) {
        this.universeDataArrayList = universeDataArrayList;
    }

    public ArrayList<UniverseContent> getUniverseDataArrayList() {
        return universeDataArrayList;
    }

    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (universeDataArrayList != null) {
                for (UniverseContent universeContent : universeDataArrayList) {
                    jsonArray.put(universeContent.createJsonObject());
                }
            }
            // A null or empty list still writes {"universes":[]}. parcelJsonObject reads that back
            // as an empty list and returns true.
            jsonObject.put("universes", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Replaces the list. Null, unparseable text or a missing "universes" key returns false; an
     * entry that fails to parse is still added with what it read.
     */
    public boolean parcelJsonObject(String json) {
        if (json == null)
            return false;
        try {
            // getJSONArray throws when the key is missing or does not hold an array, which sends
            // control to the catch and returns false.
            JSONArray jsonArray = new JSONObject(json).getJSONArray("universes");
            ArrayList<UniverseContent> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                UniverseContent universeContent = new UniverseContent();
                // Each element goes back to text because UniverseContent parses from a String.
                universeContent.parcelJsonObject(jsonArray.getJSONObject(i).toString());
                list.add(universeContent);
            }
            // Assigned only after the whole array is read. If an element is not an object,
            // getJSONObject throws partway and the old list stays in place.
            universeDataArrayList = list;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
