/*
 * Holds a mixed list of content objects, each a Node or an Editorial, plus a record count.
 * createJsonObject writes the entries under "baseObjects", and parcleJsonObject reads that array
 * back, choosing the subclass for each entry from which keys it has.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseObjectsList {

    private ArrayList<BaseObject> baseObjects;
    private int totalRecords;

    public BaseObjectsList() {
        this.totalRecords = 0;
        baseObjects = new ArrayList<>();
    }


    public ArrayList<BaseObject> getBaseObjects() {
        return baseObjects;
    }

    public void setBaseObjects(ArrayList<BaseObject> baseObjects) {
        this.baseObjects = baseObjects;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (BaseObject baseObject : baseObjects) {

                // Any entry that is not a Node is cast to Editorial, so the list is expected to
                // hold only these two types.
                if (baseObject instanceof Node) {
                    Node node = (Node) baseObject;
                    jsonArray.put(node.createJsonObject());
                } else {
                    Editorial editorial = (Editorial) baseObject;
                    jsonArray.put(editorial.createJsonObject());
                }

            }
            // totalRecords is not written, so it is not part of this JSON form.
            jsonObject.put("baseObjects", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public boolean parcleJsonObject(String json) {
        JSONObject jsonObject = null;

        try {

            // New entries are appended to the current list rather than replacing it, so parsing
            // twice into the same object doubles the contents.
            if (baseObjects == null)
                baseObjects = new ArrayList<>();

            jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("baseObjects");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = new JSONObject(jsonArray.get(i).toString());

                // An entry with any of NodeLayoutInfo, virtualLink or children becomes a Node;
                // every other entry becomes an Editorial, and their own parse results are not
                // checked.
                if (jsonObject1.has("NodeLayoutInfo") || jsonObject1.has("virtualLink") || jsonObject1.has("children")) {
                    Node node = new Node();
                    node.parcleJsonObject(jsonObject1.toString());
                    this.baseObjects.add(node);
                } else {

                    Editorial editorial = new Editorial();
                    editorial.parcleJsonObject(jsonObject1.toString());
                    this.baseObjects.add(editorial);
                }

            }


            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "BaseObjectsList{" +
                "baseObjects=" + baseObjects +
                ", totalRecords=" + totalRecords +
                '}';
    }
}
