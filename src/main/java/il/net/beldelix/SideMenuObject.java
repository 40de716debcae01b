/*
 * Holds one side-menu entry as nine strings and converts it to and from a JSONObject.
 * jsonToSideMenuObject fills an existing object in place, and createJsonObject writes every field
 * back under the key it was read from.
 */
package il.net.beldelix;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One navigation drawer entry from the general declaration's menuArr. user_type decides who sees
 * it (1 or 3 logged in, 2 or 3 logged out), order_num its place, and application_path the action
 * or the web address it opens. The keys read are the ones createJsonObject writes.
 */
public class SideMenuObject {

    private String title;
    private String id;
    private String order_num;
    private String image_on;
    private String image_off;
    private String application_path;
    private String user_type;
    private String menuID;
    private String external;

    /**
     * Empty entry meant to be filled by jsonToSideMenuObject; until then every getter returns
     * null.
     */
    public SideMenuObject() {
    }

    public SideMenuObject(String title, String id, String order_num, String image_on, String image_off,
                          String application_path, String user_type, String menuID, String external) {
        this.title = title;
        this.id = id;
        this.order_num = order_num;
        this.image_on = image_on;
        this.image_off = image_off;
        this.application_path = application_path;
        this.user_type = user_type;
        this.menuID = menuID;
        this.external = external;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getImage_on() {
        return image_on;
    }

    public String getApplication_path() {
        return application_path;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getMenuID() {
        return menuID;
    }

    /**
     * Fields are read in order; a missing key throws, leaving the earlier fields set.
     */
    public void jsonToSideMenuObject(JSONObject jsonObject) throws JSONException {
        this.title = jsonObject.getString("title");
        this.id = jsonObject.getString("id");
        this.order_num = jsonObject.getString("order_num");
        // image_on, image_off and external are optional: optString gives an empty string when the
        // key is absent, where getString throws for the other six keys.
        this.image_on = jsonObject.optString("image_on");
        this.image_off = jsonObject.optString("image_off");
        this.application_path = jsonObject.getString("application_path");
        this.user_type = jsonObject.getString("user_type");
        this.menuID = jsonObject.getString("menuID");
        this.external = jsonObject.optString("external");
    }

    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put with a null value drops the key instead of storing JSON null, so an entry with
            // null fields is written without those keys, and reading it back with
            // jsonToSideMenuObject throws on any required one.
            jsonObject.put("title", title);
            jsonObject.put("id", id);
            jsonObject.put("order_num", order_num);
            jsonObject.put("image_on", image_on);
            jsonObject.put("image_off", image_off);
            jsonObject.put("application_path", application_path);
            jsonObject.put("user_type", user_type);
            jsonObject.put("menuID", menuID);
            jsonObject.put("external", external);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, which these fixed keys and
            // string values cannot hit, so the object is still returned in full.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
