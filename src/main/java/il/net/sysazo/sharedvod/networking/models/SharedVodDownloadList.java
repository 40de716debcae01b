/*
 * Wraps a list of SharedVodDownload items and converts it to and from a JSON object holding one
 * array under the key downloadsArrayList. Each element is handled by the item's own
 * createJsonObject and parseJsonObject.
 */
package il.net.sysazo.sharedvod.networking.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedVodDownloadList {

    /**
     * Stays null until it is set or until parseJsonObject adds its first element.
     */
    private ArrayList<SharedVodDownload> downloadsArrayList;

    public SharedVodDownloadList() {

    }

    public SharedVodDownloadList(ArrayList<SharedVodDownload> downloadsArrayList) {
        this.downloadsArrayList = downloadsArrayList;
    }

    public ArrayList<SharedVodDownload> getDownloadsArrayList() {
        return downloadsArrayList;
    }

    public void setDownloadsArrayList(ArrayList<SharedVodDownload> downloadsArrayList) {
        this.downloadsArrayList = downloadsArrayList;
    }

    /**
     * A null list still yields the key, with an empty array, so the output always parses back.
     */
    public JSONObject createJsonObject() {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {

            if (downloadsArrayList != null) {
                for (SharedVodDownload download : downloadsArrayList) {
                    jsonArray.put(download.createJsonObject());
                }
            }
            jsonObject.put("downloadsArrayList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Appends parsed items to the current list instead of replacing it, so parsing twice into one
     * instance duplicates items. Each item is added even when its own parse returned false. A
     * missing or empty array leaves a null list null.
     */
    public boolean parseJsonObject(String jsonObject) {
        boolean resault = true;

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jObject = new JSONObject(jsonObject);

            if (jObject.has("downloadsArrayList")) {
                jsonArray = jObject.getJSONArray("downloadsArrayList");
            }

            if (jsonArray != null) for (int i = 0; i < jsonArray.length(); i++) {
                SharedVodDownload download = new SharedVodDownload();

                download.parseJsonObject(jsonArray.get(i).toString());

                if (downloadsArrayList == null) {
                    downloadsArrayList = new ArrayList<>();
                }
                downloadsArrayList.add(download);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resault = false;
        }
        return resault;
    }
}
