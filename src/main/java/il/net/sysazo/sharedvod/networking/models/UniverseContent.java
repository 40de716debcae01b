/*
 * Holds the content of one universe and converts it to and from JSON: its three identifiers, a
 * promotions node, the root category nodes, its channels and a version code. createJsonObject and
 * parcelJsonObject share the same keys and pass nested parts to the JSON methods of Node and
 * Channels. getChannels also refreshes the channels' light-play flag from the logged-in user on
 * every read. tempChannels appears only in toString and is neither written nor read as JSON.
 */
package il.net.sysazo.sharedvod.networking.models;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Node;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniverseContent {

    private String universeId;
    private String universeRootID;
    private String universeName;

    private Node promotions;
    private ArrayList<Node> rootCategories;
    private Channels channels;
    private Channels tempChannels;
    private long versionCode;

    public UniverseContent() {
    }

    public UniverseContent(String universeId, String universeName, String universeRootID) {
        this.universeId = universeId;
        this.universeName = universeName;
        this.universeRootID = universeRootID;
    }

    public String getUniverseId() {
        return universeId;
    }

    public void setUniverseId(String universeId) {
        this.universeId = universeId;
    }

    public String getUniverseRootID() {
        return universeRootID;
    }

    public void setUniverseRootID(String universeRootID) {
        this.universeRootID = universeRootID;
    }

    public String getUniverseName() {
        return universeName;
    }

    public void setUniverseName(String universeName) {
        this.universeName = universeName;
    }

    public Node getPromotions() {
        return promotions;
    }

    public void setPromotions(Node promotions) {
        this.promotions = promotions;
    }

    public ArrayList<Node> getRootCategories() {
        return rootCategories;
    }

    public void setRootCategories(ArrayList<Node> rootCategories) {
        this.rootCategories = rootCategories;
    }

    /**
     * Each call copies the current user's isLeanVersion into the channels before returning them,
     * so the flag follows the user even for channels parsed earlier.
     */
    public Channels getChannels() {
        if (channels != null) {
            channels.setIsLightPlayChannel(UserLoginData.getUser().isLeanVersion());
        }
        return channels;
    }

    public void setChannels(Channels channels) {
        this.channels = channels;
    }

    public Channels getTempChannels() {
        return tempChannels;
    }

    public void setTempChannels(Channels tempChannels) {
        this.tempChannels = tempChannels;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public long getVersionCode() {
        return versionCode;
    }

    /**
     * Always writes rootCategories and channels. A null category list becomes an empty array and
     * is also replaced by an empty list in the field. Null channels are written as a new Channels'
     * JSON. promotions is written only when set.
     */
    public JSONObject createJsonObject() {
        JSONObject jObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jObject.put("universeId", universeId);
            jObject.put("universeRootID", universeRootID);
            jObject.put("universeName", universeName);
            jObject.put("versionCode", versionCode);

            if (promotions != null) {
                jObject.put("promotions", promotions != null ? promotions.createJsonObject() : new Node());
            }

            if (rootCategories != null) {
                for (Node node : rootCategories) {
                    jsonArray.put(node.createJsonObject());
                }
            } else {
                rootCategories = new ArrayList<>();
            }

            jObject.put("rootCategories", jsonArray);
            jObject.put("channels", channels != null ? channels.createJsonObject() : new Channels().createJsonObject());

        } catch (JSONException e) {
        }

        // Any JSONException is swallowed without logging, so the caller gets only the keys written
        // before it.
        return jObject;
    }

    /**
     * universeId, universeRootID, universeName and rootCategories are required. If one is missing,
     * a getter throws and the method returns false, keeping the fields already assigned. Only
     * versionCode falls back to 0 when absent.
     */
    public boolean parcelJsonObject(String jsonObject) {
        try {
            JSONObject jObject = new JSONObject(jsonObject);
            JSONArray jsonArray = new JSONArray();

            universeId = jObject.getString("universeId");
            universeRootID = jObject.getString("universeRootID");
            universeName = jObject.getString("universeName");
            versionCode = jObject.has("versionCode") ? jObject.getLong("versionCode") : 0;

            // promotions is always replaced with a new Node, even without the key, so earlier
            // promotions never survive a parse.
            promotions = new Node();
            if (jObject.has("promotions")) {
                promotions.parcleJsonObject(jObject.getJSONObject("promotions").toString());
            }

            jsonArray = jObject.getJSONArray("rootCategories");
            // Categories are appended to any existing list, so parsing into a used instance keeps
            // the old nodes ahead of the new ones.
            if (rootCategories == null) {
                rootCategories = new ArrayList<>();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Node node = new Node();
                node.parcleJsonObject(jsonArray.getJSONObject(i).toString());
                rootCategories.add(node);
            }

            // Unlike promotions, existing channels are reused and parsed into. Without a channels
            // key they stay as they were, or become an empty Channels when none existed.
            if (channels == null) {
                channels = new Channels();
            }
            if (jObject.has("channels")) {
                channels.parcleJsonObject(jObject.getJSONObject("channels").toString());
            }

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "UniverseContent{" +
                "universeId='" + universeId + '\'' +
                ", universeRootID='" + universeRootID + '\'' +
                ", universeName='" + universeName + '\'' +
                ", promotions=" + promotions +
                ", rootCategories=" + rootCategories +
                ", channels=" + channels +
                ", tempChannels=" + tempChannels +
                ", versionCode=" + versionCode +
                '}';
    }
}
