/*
 * Holds a list of Editorial items together with a total record count and converts them to and from
 * JSON, handing each item to Editorial.createJsonObject or Editorial.parcleJsonObject. The Gson
 * annotations map the same "total_records" and "editorials" keys that the hand-written JSON
 * methods use.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editorials extends BaseObjectsList {

    @SerializedName("total_records")
    @Expose
    private int total_records = 0;
    @SerializedName("editorials")
    @Expose
    private ArrayList<Editorial> editorials = new ArrayList<>();

    public int getTotal_records() {
        return total_records;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }

    public ArrayList<Editorial> getEditorials() {
        return editorials;
    }

    public void setEditorials(ArrayList<Editorial> editorials) {
        this.editorials = editorials;
    }

    public JSONObject createJsonObject() {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            json.put("total_records", this.total_records);

            for (Editorial editorial : this.editorials) {
                jsonArray.put(editorial.createJsonObject());
            }

            json.put("editorials", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Both keys are required, and a missing one returns false. Parsed editorials are appended to
     * the existing list, so repeated calls accumulate entries. Each item's own parse result is
     * ignored, so an item missing its id is still added. If entry i is not an object, entries
     * before it stay in the list.
     */
    public boolean parcleJsonObject(String jsonObjectString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonObjectString);

            this.total_records = jsonObject.getInt("total_records");

            // This empty array is replaced by the next assignment.
            JSONArray jsonArray = new JSONArray();
            jsonArray = (jsonObject.getJSONArray("editorials"));

            for (int i = 0; i < jsonArray.length(); i++) {

                Editorial editorial = new Editorial();
                editorial.parcleJsonObject(jsonArray.getJSONObject(i).toString());
                this.editorials.add(editorial);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Editorials{" +
                "total_records=" + total_records +
                ", editorials=" + editorials +
                '}';
    }
}
