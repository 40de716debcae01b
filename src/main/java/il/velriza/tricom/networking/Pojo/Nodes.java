/*
 * Holds a list of Node objects together with a total record count and a version number. It
 * converts the whole set to and from org.json, passing each entry to Node's own createJsonObject
 * or parcleJsonObject.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nodes extends BaseObjectsList {

    @SerializedName("total_records")
    @Expose
    private int total_records = 0;

    @SerializedName("version")
    @Expose
    private long version = 0;

    /**
     * Starts as an empty list so createJsonObject can iterate over it and parcleJsonObject can
     * append to it; it must stay non-null for both.
     */
    @SerializedName("nodes")
    @Expose
    private ArrayList<Node> nodes = new ArrayList<>();

    public int getTotal_records() {
        return total_records;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }

    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<Node> nodes) {
        this.nodes = nodes;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "MainFolderResponse{" +
                "total_records=" + total_records +
                ", nodes=" + nodes +
                '}';
    }


    public JSONObject createJsonObject() {

        JSONObject result = new JSONObject();
        JSONArray nodesJson = new JSONArray();
        try {
            result.put("total_records", total_records);
            result.put("version", version);

            for (Node node : nodes) {
                nodesJson.put(node.createJsonObject());
            }
            result.put("nodes", nodesJson);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * total_records falls back to 0 when absent, but "version" and "nodes" are required. If either
     * is missing, the JSONException makes this return false, with total_records possibly already
     * changed.
     */
    public boolean parcleJsonObject(String jsonStr) {
        boolean result = false;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            this.total_records = jsonObject.has("total_records") ? jsonObject.getInt("total_records") : 0;
            this.version = jsonObject.getLong("version");
            JSONArray nodesJsonArray = new JSONArray();
            nodesJsonArray = jsonObject.getJSONArray("nodes");
            // Parsed nodes are appended after any nodes already held. Each node's own parse result
            // is ignored, so a node that fails partway is still added.
            for (int i = 0; i < nodesJsonArray.length(); i++) {
                JSONObject jsonNode = nodesJsonArray.getJSONObject(i);
                Node node = new Node();
                node.parcleJsonObject(jsonNode.toString());
                this.nodes.add(node);
            }


            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }


}
