/*
 * Holds one bottom navigation bar entry: string and integer ids for its off and on images, a
 * title, a view id, a display order and a selection flag. Entries sort by display order through
 * compareTo. They round-trip through JSON with createJsonObject and parseJsonObject, which use the
 * same key names as the fields, so a written object can be read back into a fresh instance.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomNavigationBarObject implements Comparable<BottomNavigationBarObject> {

    private int id;

    private String title;

    private String image_off_id;

    private String image_on_id;

    /**
     * The int image ids are separate from the string ones and are only filled by their setters or
     * by parsing; the six-argument constructor leaves them at 0.
     */
    private int image_off_id_int;

    private int image_on_id_int;

    private String view_id;

    private String display_order;

    private boolean isSelected;

    /**
     * Leaves every field at its default (null strings, 0 ints, false) for parseJsonObject or the
     * setters to fill.
     */
    public BottomNavigationBarObject() {
    }

    public BottomNavigationBarObject(int id, String title, String image_off_id, String image_on_id, String view_id, String display_order) {

        this.id = id;
        this.title = title;
        this.image_off_id = image_off_id;
        this.image_on_id = image_on_id;
        this.view_id = view_id;
        this.display_order = display_order;
    }

    public int getId() {

        return id;
    }

    public void setId(int id) {

        this.id = id;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getImage_off_id() {

        return image_off_id;
    }

    public void setImage_off_id(String image_off_id) {

        this.image_off_id = image_off_id;
    }

    public String getImage_on_id() {

        return image_on_id;
    }

    public void setImage_on_id(String image_on_id) {

        this.image_on_id = image_on_id;
    }

    public String getView_id() {

        return view_id;
    }

    public void setView_id(String view_id) {

        this.view_id = view_id;
    }

    public int getImage_on_id_int() {

        return image_on_id_int;
    }

    public void setImage_on_id_int(int image_on_id_int) {

        this.image_on_id_int = image_on_id_int;
    }

    public int getImage_off_id_int() {

        return image_off_id_int;
    }

    public void setImage_off_id_int(int image_off_id_int) {

        this.image_off_id_int = image_off_id_int;
    }

    public String getDisplay_order() {

        return display_order;
    }

    public void setDisplay_order(String display_order) {

        this.display_order = display_order;
    }

    public boolean isSelected() {

        return isSelected;
    }

    public void setSelected(boolean selected) {

        isSelected = selected;
    }

    /**
     * display_order is compared numerically when both values are integers, otherwise as strings. A
     * null display_order on either side throws NullPointerException.
     */
    @Override
    public int compareTo(BottomNavigationBarObject o) {

        try {
            // When both orders parse as longs the comparison is numeric, so "9" sorts before "10";
            // if one is "9b", both fall back to string order, where "10" sorts before "9b" because
            // '1' precedes '9'.
            return Long.valueOf(display_order).compareTo(Long.valueOf(o.display_order));
        } catch (NumberFormatException e) {
            return display_order.compareTo(o.display_order);
        }
    }

    public JSONObject createJsonObject() {

        JSONObject object = new JSONObject();

        try {

            // A JSONException stops the remaining puts, yet the partly filled object is still
            // returned. A null string field is left out, since org.json removes a key put with a
            // null value.
            object.put("id", id);
            object.put("title", title);
            object.put("image_off_id", image_off_id);
            object.put("image_on_id", image_on_id);
            object.put("image_off_id_int", image_off_id_int);
            object.put("image_on_id_int", image_on_id_int);
            object.put("view_id", view_id);
            object.put("isSelected", isSelected);
            object.put("display_order", display_order);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Only keys present in the JSON overwrite fields; absent ones keep their current values, so
     * parsing into an existing object merges rather than resets. Returns false for malformed JSON
     * or a value of the wrong type, but fields assigned before that key stay changed.
     */
    public boolean parseJsonObject(String jsonString) {

        try {

            JSONObject object = new JSONObject(jsonString);

            if (object.has("id"))
                id = object.getInt("id");

            if (object.has("title"))
                title = object.getString("title");

            if (object.has("image_off_id"))
                image_off_id = object.getString("image_off_id");

            if (object.has("image_on_id"))
                image_on_id = object.getString("image_on_id");

            if (object.has("image_off_id_int"))
                image_off_id_int = object.getInt("image_off_id_int");

            if (object.has("image_on_id_int"))
                image_on_id_int = object.getInt("image_on_id_int");

            if (object.has("view_id"))
                view_id = object.getString("view_id");

            if (object.has("isSelected"))
                isSelected = object.getBoolean("isSelected");

            if (object.has("display_order"))
                display_order = object.getString("display_order");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
