/*
 * Models one favourite item and moves it between three forms: an OkHttp JSON request body built
 * through Gson, an org.json object built by hand, and a JSON string parsed back into the fields.
 * The nested Metadata describes the favourited item and has its own createJsonObject and
 * parcleJsonObject, which the outer pair call for the metadata key. The Gson form and the
 * hand-built form differ: Gson writes every non-null field under its Java name, while
 * createJsonObject writes a fixed set of keys. Both parse methods log the stack trace and return
 * false on failure, and they keep any fields assigned before the failing key.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteBody {
    private String id;
    private String promotionPoster;
    private String account;
    private String userId;
    private String deviceId;
    private String name;
    private String creationDate;
    private String modifiedDate;
    private ArrayList<String> tags;
    private Metadata metadata;


    /**
     * id, promotionPoster, userId and both dates stay null until they are set or parsed.
     */
    public FavouriteBody(String account, String deviceId, String name, Metadata metadata, ArrayList<String> tags) {
        this.account = account;
        this.deviceId = deviceId;
        this.name = name;
        this.metadata = metadata;
        this.tags = tags;
    }

    /**
     * FavouritesResponse uses this to create an empty instance, which parcleJsonObject then fills.
     */
    public FavouriteBody() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPromotionPoster() {
        return promotionPoster;
    }

    public void setPromotionPoster(String promotionPoster) {
        this.promotionPoster = promotionPoster;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    // Ignores the value; modifiedDate is only filled in by parcleJsonObject.
    public void setModifiedDate(String modifiedDate) {
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Serializes this object with Gson, reparses that text as a JSONObject and wraps its text in
     * an OkHttp body typed as UTF-8 JSON. Gson leaves out null fields by default, so a body from
     * the five-argument constructor has no id, userId or date keys. Metadata's isbtv and channelid
     * appear whenever they are set. Returns null only if the Gson output fails to parse as a JSON
     * object.
     */
    public RequestBody getRequestBodyFromFavoriteBody() {
        Gson gson = new Gson();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(this));
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static, so it is created without a FavouriteBody. The five-argument constructor leaves
     * isbtv, channelid and parentNodeId null, and the seven-argument one also sets isbtv and
     * channelid.
     */
    public static class Metadata {

        private String id;
        private String parentNodeId;
        private String isasset;
        private String platformid;
        private String clientid;
        private String universeID;
        private String isbtv;
        private String channelid;

        public Metadata(String id, String isasset, String platformid, String clientid, String universeID) {
            this.id = id;
            this.isasset = isasset;
            this.platformid = platformid;
            this.clientid = clientid;
            this.universeID = universeID;
        }

        public Metadata(String id, String isasset, String platformid, String clientid, String universeID, String isbtv, String channelid) {
            this.id = id;
            this.isasset = isasset;
            this.platformid = platformid;
            this.clientid = clientid;
            this.universeID = universeID;
            this.isbtv = isbtv;
            this.channelid = channelid;
        }

        public Metadata() {
        }

        public String getClientid() {
            return clientid;
        }

        public void setClientid(String clientid) {
            this.clientid = clientid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsasset() {
            return isasset;
        }

        public void setIsasset(String isasset) {
            this.isasset = isasset;
        }

        public String getPlatformid() {
            return platformid;
        }

        public void setPlatformid(String platformid) {
            this.platformid = platformid;
        }

        public String getUniverseID() {
            return universeID;
        }

        public void setUniverseID(String universeID) {
            this.universeID = universeID;
        }

        public String getIsbtv() {
            return isbtv;
        }

        public void setIsbtv(String isbtv) {
            this.isbtv = isbtv;
        }

        public String getParentNodeId() {
            return parentNodeId;
        }

        public void setParentNodeId(String parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        /**
         * Writes the five core keys, and parentNodeId only when it is set. It never writes isbtv
         * or channelid, so those two do not survive a round trip through createJsonObject and then
         * parcleJsonObject. With org.json, put with a null value leaves that key out.
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("clientid", clientid);
                jsonObject.put("isasset", isasset);
                jsonObject.put("platformid", platformid);
                jsonObject.put("universeID", universeID);
                if (parentNodeId != null) {
                    jsonObject.put("parentNodeId", parentNodeId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * The five core keys are required. getString throws for a missing key, the method then
         * returns false, and fields assigned before that key keep their new values. parentNodeId,
         * isbtv and channelid are read only if present, and otherwise keep their previous values.
         */
        public boolean parcleJsonObject(String jsonStr) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
                this.id = jsonObject.getString("id");
                this.clientid = jsonObject.getString("clientid");
                this.isasset = jsonObject.getString("isasset");
                this.platformid = jsonObject.getString("platformid");
                this.universeID = jsonObject.getString("universeID");
                if (jsonObject.has("parentNodeId")) {
                    this.parentNodeId = jsonObject.getString("parentNodeId");
                }
                if (jsonObject.has("isbtv")) {
                    this.isbtv = jsonObject.getString("isbtv");
                }
                if (jsonObject.has("channelid")) {
                    this.channelid = jsonObject.getString("channelid");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * Builds the fixed set of keys that parcleJsonObject reads back. metadata must be non-null,
     * because only JSONException is caught here and calling createJsonObject on a null metadata
     * throws out of this method.
     */
    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", id);
            // A missing poster is written as an empty string rather than left out, which matches
            // the default parcleJsonObject gives it.
            jsonObject.put("promotionPoster", promotionPoster == null ? "" : promotionPoster);
            jsonObject.put("account", account);
            jsonObject.put("userId", userId);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("name", name);
            // For an object built by a constructor this is null, and so the key is left out.
            jsonObject.put("modifiedDate", modifiedDate);
            jsonObject.put("creationDate", creationDate);
            jsonObject.put("tags", new JSONArray(tags));
            jsonObject.put("metadata", metadata.createJsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * id, account, deviceId, name, modifiedDate, creationDate and metadata are required.
     * promotionPoster and userId default to an empty string, and tags default to an empty list. A
     * missing required key makes the method return false, with earlier fields already overwritten.
     */
    public boolean parcleJsonObject(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            this.id = jsonObject.getString("id");
            this.promotionPoster = jsonObject.has("promotionPoster") ? jsonObject.getString("promotionPoster") : "";
            this.account = jsonObject.getString("account");
            this.userId = jsonObject.has("userId") ? jsonObject.getString("userId") : "";
            this.deviceId = jsonObject.getString("deviceId");
            this.name = jsonObject.getString("name");
            this.modifiedDate = jsonObject.getString("modifiedDate");
            this.creationDate = jsonObject.getString("creationDate");
            JSONArray tagsJsonArray;
            if (jsonObject.has("tags")) {
                tagsJsonArray = jsonObject.getJSONArray("tags");
            } else {
                tagsJsonArray = new JSONArray();
            }
            this.tags = new ArrayList<>();
            // Each element is stored through toString, so a numeric tag 5 becomes "5" and a nested
            // object becomes its JSON text.
            for (int i = 0, l = tagsJsonArray.length(); i < l; i++) {
                try {
                    String tag = tagsJsonArray.get(i).toString();
                    tags.add(tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Metadata metadata = new Metadata();
            // The boolean result of Metadata's parse is ignored. Metadata that lacks, for example,
            // universeID still lets this method return true, with that field left null.
            metadata.parcleJsonObject(jsonObject.getJSONObject("metadata").toString());
            this.setMetadata(metadata);
            // parseBoolean ignores case and returns false for null. So isbtv "TRUE" with channelid
            // "12" changes id to "12", and an absent isbtv keeps the parsed id. An isbtv of true
            // with no channelid sets id to null.
            try {
                // Broadcast TV favourites are identified by their channel id
                if (Boolean.parseBoolean(metadata.isbtv)) {
                    this.id = metadata.channelid;
                }
            } catch (Exception e) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * metadata is printed with Object's default toString, because Metadata defines none, so it
     * shows a class name and hash rather than its fields.
     */
    @Override
    public String toString() {
        return "FavouriteBody{" +
                "id='" + id + '\'' +
                ", promotionPoster='" + promotionPoster + '\'' +
                ", account='" + account + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", modifiedDate='" + modifiedDate + '\'' +
                ", tags=" + tags +
                ", metadata=" + metadata +
                ", creationDate='" + creationDate + '\'' +
                '}';
    }
}
