/*
 * Parses a search reply into an optional error and a list of SearchItem objects, and can serialise
 * the list back. Parsing reads the error from the top-level "err" object through HotError and the
 * items from the array at data.l, passing each element to SearchItem.parcelJsonObject.
 * createJSONObject writes only data.l, so the error is not part of the serialised form.
 */
package il.net.sysazo.sharedvod.networking.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResponse {

    /**
     * Replaced on every successful top-level parse; holds blank fields when the reply has no
     * usable error.
     */
    private HotError hotError;
    private ArrayList<SearchItem> searchResults;

    public HotError getHotError() {
        return hotError;
    }

    public void setHotError(HotError hotError) {
        this.hotError = hotError;
    }

    public ArrayList<SearchItem> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(ArrayList<SearchItem> searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * Starts with an empty list so getSearchResults is non-null before any parse.
     */
    public SearchResponse() {
        searchResults = new ArrayList<>();
    }

    /**
     * If responseString is not valid JSON, this returns false before touching either field. Once
     * parsing starts, both fields are reset. A missing "data" or "l" returns true with an empty
     * list.
     */
    public boolean parcelJsonObject(String responseString) {
        boolean b = false;

        try {
            JSONObject response = new JSONObject(responseString);
            hotError = new HotError();
            searchResults = new ArrayList<>();

            // A failed or absent error parse can leave partial fields, e.g. id and content set
            // before a missing "status" throws, so a fresh blank HotError replaces it.
            if (hotError.parcleJsonObject(responseString) == false) {
                hotError = new HotError();
            }

            if (response.has("data") == false) {
                return true;
            }

            JSONObject data = response.getJSONObject("data");

            if (data.has("l") == false) {
                return true;
            }

            JSONArray l = data.getJSONArray("l");

            for (int i = 0; i < l.length(); i++) {
                SearchItem searchItem = new SearchItem();
                // The item's own parse result is ignored, so an item with bad values is still
                // added. An element that is not an object throws here, and the method then returns
                // false with the items added so far kept.
                searchItem.parcelJsonObject(l.getJSONObject(i).toString());
                searchResults.add(searchItem);
            }

            b = true;
        } catch (JSONException e) {
        }

        return b;
    }

    /**
     * Builds {"data":{"l":[...]}} from the current items; on JSONException it returns an empty
     * object instead of a partial one.
     */
    public JSONObject createJSONObject() {
        JSONObject response = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray l = new JSONArray();

        try {
            for (SearchItem searchItem : searchResults) {
                l.put(searchItem.createJsonObject());
            }

            data.put("l", l);
            response.put("data", data);
        } catch (JSONException e) {
            response = new JSONObject();
        }

        return response;
    }

    /**
     * Inner class, so each instance is tied to a SearchResponse; it is created from within that
     * class's methods.
     */
    public class HotError {
        public int id;
        public int status;
        public String message;
        public String data;
        public String content;
        public String reason;
        public String hide;

        public HotError() {
        }

        public HotError(int id, int status, String message, String data, String content, String reason, String hide) {
            this.id = id;
            this.status = status;
            this.message = message;
            this.data = data;
            this.content = content;
            this.reason = reason;
            this.hide = hide;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getHide() {
            return hide;
        }

        public void setHide(String hide) {
            this.hide = hide;
        }

        /**
         * Needs "err" with id, content and reason, plus top-level status and message; if any is
         * missing or mistyped, the fields set so far stay and the method returns false. Without
         * "err" it returns false and changes nothing. data and hide are never read here.
         */
        public boolean parcleJsonObject(String response) {
            boolean b = false;

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("err")) {
                    JSONObject err = jsonObject.getJSONObject("err");

                    id = err.getInt("id");
                    content = err.getString("content");
                    reason = err.getString("reason");

                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("message");
                    b = true;
                }
            } catch (JSONException e) {
            }

            return b;
        }
    }
}
