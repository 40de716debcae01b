/*
 * One search result with its id, promo image, link, title, editorial flag, universe id and parent
 * id. createJsonObject writes these under capitalised keys, and parcelJsonObject reads the same
 * keys back. Keys missing on read become "" or false.
 */
package il.net.sysazo.sharedvod.networking.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {

    private String id;
    private String promoImages;
    private String virtualLink;
    private String title;
    private boolean isEditorial;
    private String universeID;
    private String parentID;

    public SearchItem() {
    }

    public SearchItem(String id, String promoImages, String virtualLink, String title, boolean isEditorial, String universeID, String parentID) {
        this.id = id;
        this.promoImages = promoImages;
        this.virtualLink = virtualLink;
        this.title = title;
        this.isEditorial = isEditorial;
        this.universeID = universeID;
        this.parentID = parentID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPromoImages() {
        return promoImages;
    }

    public void setPromoImages(String promoImages) {
        this.promoImages = promoImages;
    }

    public String getVirtualLink() {
        return virtualLink;
    }

    public void setVirtualLink(String virtualLink) {
        this.virtualLink = virtualLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEditorial() {
        return isEditorial;
    }

    public void setEditorial(boolean editorial) {
        isEditorial = editorial;
    }

    public String getUniverseID() {
        return universeID;
    }

    public void setUniverseID(String universeID) {
        this.universeID = universeID;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Any JSONException is swallowed and the object is returned as filled so far. Android's
     * org.json removes a key when put is given a null value, so null fields are omitted from the
     * output.
     */
    public JSONObject createJsonObject() {
        JSONObject response = new JSONObject();
        JSONArray l = new JSONArray();

        try {
            response.put("ID", id);
            response.put("PromoImages", promoImages);
            response.put("VirtualLink", virtualLink);
            response.put("Title", title);
            response.put("IsEditorial", isEditorial);
            response.put("UniverseID", universeID);
            response.put("ParentID", parentID);
        } catch (JSONException e) {
        }

        return response;
    }

    /**
     * Returns true only if the string parses and every present key has a usable value. Fields
     * assigned before a failure keep their new values. Example: {"ID":"7"} sets id to "7", every
     * other string to "", isEditorial to false, and returns true. Because absent keys become "", a
     * null field written by createJsonObject comes back as "".
     */
    public boolean parcelJsonObject(String responseString) {
        boolean b = false;
        try {
            JSONObject response = new JSONObject(responseString);
            id = response.has("ID") ? response.getString("ID") : "";
            promoImages = response.has("PromoImages") ? response.getString("PromoImages") : "";
            virtualLink = response.has("VirtualLink") ? response.getString("VirtualLink") : "";
            title = response.has("Title") ? response.getString("Title") : "";
            isEditorial = response.has("IsEditorial") ? response.getBoolean("IsEditorial") : false;
            universeID = response.has("UniverseID") ? response.getString("UniverseID") : "";
            parentID = response.has("ParentID") ? response.getString("ParentID") : "";
            b = true;
        } catch (JSONException e) {
        }

        return b;
    }
}
