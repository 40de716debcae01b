/*
 * Holds the user's playback bookmarks, each a content id, a position and creation and modified
 * dates. The JSON form is a bare array of bookmark objects: createJsonObject writes it and
 * parcelJsonObject reads it back, keeping only items that parse. The three-argument constructor
 * builds a list holding one bookmark.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksResponse {

    private ArrayList<Bookmark> bookmarks;

    public BookmarksResponse() {
        this.bookmarks = new ArrayList<>();
    }

    public BookmarksResponse(String contentId, int position, String creationDate) {
        this.bookmarks = new ArrayList<>();
        Bookmark bookmark = new Bookmark(contentId, position, creationDate);
        this.bookmarks.add(bookmark);
    }

    public ArrayList<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Recreates the list if setBookmarks left it null.
     */
    public void addBookmark(Bookmark bookmark) {

        if (bookmarks == null)
            bookmarks = new ArrayList<>();


        this.bookmarks.add(bookmark);
    }


    public JSONArray createJsonObject() {
        JSONArray rtnJsonObject = new JSONArray();
        try {
            // A null or empty list yields an empty array, never null.
            if (bookmarks != null && !bookmarks.isEmpty()) {

                for (Bookmark bookmark : bookmarks) {
                    rtnJsonObject.put(bookmark.createJsonObject());
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return rtnJsonObject;
    }

    public boolean parcelJsonObject(String result) {
        try {

            // Expects the text of an array, not of an object; an object or invalid text returns
            // false with the list unchanged.
            JSONArray jsonArray = new JSONArray(result);

            if (this.bookmarks == null)
                this.bookmarks = new ArrayList<>();


            // Parsed bookmarks are appended to any already held. Objects whose own parse fails are
            // skipped, but an element that is not an object ends the parse with false after the
            // earlier items were added.
            for (int i = 0; i < jsonArray.length(); i++) {
                Bookmark b = new Bookmark();
                if (b.parcelJsonObject(jsonArray.getJSONObject(i).toString()))
                    this.bookmarks.add(b);
            }

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;

    }


    public static class Bookmark {

        private String contentId;
        private int position;
        private String creationDate;
        private String modifiedDate;

        public Bookmark() {

        }

        public Bookmark(String contentId, int position, String creationDate) {
            this.contentId = contentId;
            this.position = position;
            this.creationDate = creationDate;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModifiedDate() {
            return modifiedDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public void setModifiedDate(String modifiedDate) {
            this.modifiedDate = modifiedDate;
        }

        public JSONObject createJsonObject() {
            JSONObject rtnObject = new JSONObject();
            try {

                rtnObject.put("contentId", contentId);
                // In org.json, putting a null value drops the key, so a null date is missing from
                // the output and parsing restores it as an empty string.
                rtnObject.put("position", position);
                rtnObject.put("creationDate", creationDate);
                rtnObject.put("modifiedDate", modifiedDate);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return rtnObject;
        }

        public boolean parcelJsonObject(String result) {
            try {

                JSONObject jsonObject = new JSONObject(result);
                // contentId and position are required and throw if absent, failing this bookmark;
                // the dates are optional and become empty strings when missing.
                this.contentId = jsonObject.getString("contentId");
                this.position = jsonObject.getInt("position");
                this.creationDate = jsonObject.optString("creationDate");
                this.modifiedDate = jsonObject.optString("modifiedDate");

                return true;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;


        }


    }
}
