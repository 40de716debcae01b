/*
 * Models one node in a hierarchy: it refers to its parent, ancestors and children by ID string,
 * and it can hold nested sub-folder nodes, editorials and a rating. Gson annotations map the
 * fields from incoming JSON. createJsonObject and parcleJsonObject convert the node to and from
 * org.json using matching keys, and nested Node, Editorial, Rating and ShortDescription objects
 * each serialize themselves. Per-language short descriptions are derived on demand from the
 * RecommendationQuery text. A sort code is derived from two flags that only parcleJsonObject sets.
 */
package il.velriza.tricom.networking.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node extends BaseObject {


    public boolean isFakeMoreNode() {
        return isFakeMoreNode;
    }

    public void setFakeMoreNode(boolean fakeMoreNode) {
        isFakeMoreNode = fakeMoreNode;
    }

    /**
     * Maps the two sort flags to a code. Descending alone gives 6 and title sort alone gives 5.
     * Both set or both clear falls through to 7, so isDescending=true with isTitleSort=true
     * returns 7.
     */
    public int getSort(){
        if(isDescending && !isTitleSort){
            return 6;
        }else if(isTitleSort && !isDescending){
            return 5;
        }
        return 7;
    }

    public String getChanelBarkerRef() {
        return chanelBarkerRef;
    }

    public void setChanelBarkerRef(String chanelBarkerRef) {
        this.chanelBarkerRef = chanelBarkerRef;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    /**
     * Creates the list on first read, so callers always get a non-null list, and items they add go
     * into the stored list itself.
     */
    public ArrayList<Node> getOriginalNodes() {
        if (originalNodes == null)
            originalNodes = new ArrayList<Node>();
        return originalNodes;
    }

    public void setOriginalNodes(ArrayList<Node> originalNodes) {
        this.originalNodes = originalNodes;
    }

    /**
     * Stores an empty string in place of null, so later reads and isVirtualLink see the same
     * value.
     */
    public String getVirtualLink() {
        if (virtualLink == null)
            virtualLink = "";
        return virtualLink;
    }


    /**
     * Null, empty and "0" all count as no link; any other value, such as "12", counts as a virtual
     * link.
     */
    public boolean isVirtualLink() {
        return !(virtualLink == null || virtualLink.equals("0") || virtualLink.equals(""));
    }

    public void setVirtualLink(String virtualLink) {
        this.virtualLink = virtualLink;
    }

    /**
     * Rebuilds shortDescription from the RecommendationQuery text on every call, replacing the
     * cached field, then picks the brief for the given language code. A null query is parsed as
     * empty text. If the text is not a JSON object, or the chosen key is absent, the JSONException
     * is caught and an empty string is returned.
     */
    public String getShortDescription(String lang) {
        try {
            shortDescription = new ShortDescription(new JSONObject(RecommendationQuery != null ? RecommendationQuery : ""));
            // For example, "ru" reads the RUS_Brief key, while an unlisted code such as "fr" takes
            // the default branch and returns an empty string.
            switch (lang) {

                case "he":
                    return shortDescription.getHEB_Brief();

                case "en":
                    return shortDescription.getENG_Brief();

                case "es":
                    return shortDescription.getSPA_Brief();

                case "ru":
                    return shortDescription.getRUS_Brief();

                default:
                    return "";
            }
        } catch (JSONException e) {
            return "";
        }

    }

    public void setShortDescription(ShortDescription shortDescription) {
        this.shortDescription = shortDescription;
    }

    public ArrayList<Editorial> getEditorials() {
        return editorials;
    }

    public void setEditorials(ArrayList<Editorial> editorials) {
        this.editorials = editorials;
    }

    public ArrayList<BaseObject> getSubFolders() {
        return subFolders;
    }

    public void setSubFolders(ArrayList<BaseObject> subFolders) {
        this.subFolders = subFolders;
    }

    public String getNodeLayoutInfo() {
        return NodeLayoutInfo;
    }

    public void setNodeLayoutInfo(String nodeLayoutInfo) {
        this.NodeLayoutInfo = nodeLayoutInfo;
    }

    public String getTitle() {
        return Title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeOrder() {
        return nodeOrder;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<String> getChildren() {
        return children;
    }

    public void setChildren(List<String> children) {
        this.children = children;
    }

    public List<String> getAncestors() {
        return ancestors;
    }

    public void setAncestors(List<String> ancestors) {
        this.ancestors = ancestors;
    }

    /**
     * Trims surrounding whitespace and writes the trimmed value back to the field, so the stored
     * value changes on first read. contextId must be non-null when this is called.
     */
    public String getContextId() {
        contextId = contextId.trim();
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String[] getPromoImages() {
        return PromoImages;
    }

    public void setPromoImages(String[] promoImages) {
        PromoImages = promoImages;
    }

    /**
     * Creates the sub-folder list on first use; the same node can be added more than once.
     */
    public void addSubFolder(Node node) {
        if (subFolders == null) {
            subFolders = new ArrayList<>();
        }
        subFolders.add(node);
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    @SerializedName("NodeLayoutInfo")
    @Expose
    private String NodeLayoutInfo;

    @SerializedName("env")
    @Expose
    private String env;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("parent")
    @Expose
    private String parent;

    @SerializedName("locale")
    @Expose
    private String locale;

    @SerializedName("ancestors")
    @Expose
    private List<String> ancestors;

    @SerializedName("Title")
    @Expose
    private String Title;

    @SerializedName("children")
    @Expose
    private List<String> children;

    @SerializedName("nodeOrder")
    @Expose
    private String nodeOrder;

    @SerializedName("PromoImages")
    @Expose
    private String[] PromoImages;

    /**
     * Holds raw JSON text rather than an object; getShortDescription parses it on every call.
     */
    @SerializedName("RecommendationQuery")
    @Expose
    private String RecommendationQuery;

    /**
     * Filled by addSubFolder or parcleJsonObject; createJsonObject writes it only when it is
     * non-empty.
     */
    private ArrayList<BaseObject> subFolders;

    private ArrayList<Editorial> editorials;

    /**
     * The JSON key ends with a colon, and createJsonObject and parcleJsonObject use the same key,
     * so values survive a round trip.
     */
    @SerializedName("ContextID:")
    @Expose
    private String contextId;

    @SerializedName("BarkerChannelRef")
    @Expose
    private String chanelBarkerRef;

    @SerializedName("virtualLink:")
    @Expose
    private String virtualLink;

    /**
     * Has no Gson mapping and is carried only through createJsonObject and parcleJsonObject under
     * "originalId".
     */
    private String originalId;

    /**
     * Neither written by createJsonObject nor read by parcleJsonObject, so it does not survive a
     * round trip.
     */
    private ArrayList<Node> originalNodes;

    private ShortDescription shortDescription;

    private Rating rating;

    /**
     * Set only through setFakeMoreNode and not written by createJsonObject.
     */
    private boolean isFakeMoreNode;

    /**
     * These two flags are set only by parcleJsonObject, from "isTitleSort:" and "isDesc:", and
     * getSort derives its code from the pair.
     */
    private boolean isTitleSort;
    private boolean isDescending;
    private String displayType;

    /**
     * Wraps a JSON object of per-language briefs. Each getter throws JSONException when its key is
     * missing, and getShortDescription turns that into an empty string.
     */
    public class ShortDescription {

        JSONObject RecommendationQuery;

        public ShortDescription() {
            RecommendationQuery = new JSONObject();
        }

        public ShortDescription(JSONObject jsonObject) {
            this.RecommendationQuery = jsonObject;
        }

        public String getHEB_Brief() throws JSONException {
            return this.RecommendationQuery.getString("HEB_Brief");
        }

        public String getENG_Brief() throws JSONException {
            return this.RecommendationQuery.getString("ENG_Brief");
        }

        public String getRUS_Brief() throws JSONException {
            return this.RecommendationQuery.getString("RUS_Brief");
        }


        public String getSPA_Brief() throws JSONException {
            return this.RecommendationQuery.getString("SPA_Brief:");
        }

        /**
         * Returns the wrapped object itself and not a copy, so changes the caller makes to it show
         * up here.
         */
        public JSONObject createJsonObject() {
            if (this.RecommendationQuery != null) {
                return this.RecommendationQuery;
            }
            return new JSONObject();
        }

        /**
         * If parsing fails, the previous object is kept and false is returned.
         */
        public boolean parcleJsonObject(String jsonStr) {
            try {
                this.RecommendationQuery = new JSONObject(jsonStr);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }


    }

    /**
     * Holds a rating code, title and precedence number, serialized under the keys "code",
     * "precedence" and "Title".
     */
    public class Rating {
        private String code;
        private int precedence;
        private String title;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getPrecedence() {
            return precedence;
        }

        public void setPrecedence(int precedence) {
            this.precedence = precedence;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public JSONObject createJsonObject() {
            JSONObject result = new JSONObject();
            try {
                result.put("code", code);
                result.put("precedence", precedence);
                result.put("Title", title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Missing keys reset fields to "" or 0 instead of keeping old values. If the text does not
         * parse, no field changes. If a later value has the wrong type, fields already assigned
         * keep their new values.
         */
        public boolean parcleJsonObject(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                this.code = jsonObject.has("code") ? jsonObject.getString("code") : "";
                this.precedence = jsonObject.has("precedence") ? jsonObject.getInt("precedence") : 0;
                this.title = jsonObject.has("Title") ? jsonObject.getString("Title") : "";
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    @Override
    public String toString() {
        return "Node{" +
                "NodeLayoutInfo='" + NodeLayoutInfo + '\'' +
                ", env='" + env + '\'' +
                ", id='" + id + '\'' +
                ", parent='" + parent + '\'' +
                ", locale='" + locale + '\'' +
                ", ancestors=" + ancestors +
                ", Title='" + Title + '\'' +
                ", children=" + children +
                ", nodeOrder='" + nodeOrder + '\'' +
                ", PromoImages=" + Arrays.toString(PromoImages) +
                ", RecommendationQuery='" + RecommendationQuery + '\'' +
                ", subFolders=" + subFolders +
                ", editorials=" + editorials +
                ", contextId='" + contextId + '\'' +
                ", chanelBarkerRef='" + chanelBarkerRef + '\'' +
                ", virtualLink='" + virtualLink + '\'' +
                ", originalId='" + originalId + '\'' +
                ", originalNodes=" + originalNodes +
                ", shortDescription=" + shortDescription +
                ", rating=" + rating +
                ", isFakeMoreNode=" + isFakeMoreNode +
                ", isTitleSort=" + isTitleSort +
                ", isDescending=" + isDescending +
                ", displayType='" + displayType + '\'' +
                '}';
    }

    /**
     * Writes each serialized field under the same key parcleJsonObject reads it from, so a node
     * can be saved and rebuilt.
     */
    @Override
    public JSONObject createJsonObject() {

        JSONObject result = new JSONObject();
        try {

            // Missing base-class values become empty strings. modifiedDate is written with
            // Date.toString, whose day, month, time, zone and year layout matches the pattern in
            // parseToDate.
            result.put("universeId", getUniverseId() != null ? getUniverseId() : "");
            result.put("modifiedDate", getModifiedDate() != null ? getModifiedDate().toString() : "");

            result.put("NodeLayoutInfo", NodeLayoutInfo);
            result.put("env:", env);

            result.put("id", id);
            result.put("parent", parent);
            result.put("locale", locale);

            result.put("ancestors", new JSONArray(ancestors));
            result.put("Title", Title);
            result.put("children", new JSONArray(children));
            result.put("nodeOrder", nodeOrder);
            // A null image array is written as an empty JSON array, not left out.
            result.put("PromoImages", new JSONArray(Arrays.asList(PromoImages == null ? new String[0] : PromoImages)));
            result.put("RecommendationQuery", RecommendationQuery);
            result.put("ContextID:", contextId);
            result.put("BarkerChannelRef", chanelBarkerRef);
            result.put("virtualLink:", virtualLink);
            result.put("originalId", originalId);

            result.put("DisplayType:", displayType);

            // Writes an empty object when shortDescription is null, so the key is always present.
            result.put("shortDescription", shortDescription != null ? shortDescription.createJsonObject() : new JSONObject());
            // Booleans are written as the strings "1" and "0", which the equals("1") checks in
            // parcleJsonObject read back.
            result.put("isDesc:", isDescending ? "1" : "0");
            result.put("isTitleSort:", isTitleSort ? "1" : "0");

            // Sub-folders and editorials are left out entirely when null or empty; parsing that
            // output yields empty lists.
            if (subFolders != null && subFolders.size() > 0) {
                JSONArray subfoldersJson = new JSONArray();
                for (BaseObject subfolder : subFolders) {
                    // Each entry serializes itself, so nested Node sub-folders recurse to any
                    // depth.
                    subfoldersJson.put(subfolder.createJsonObject());
                }
                result.put("subFolders", subfoldersJson);
            }

            if (editorials != null && editorials.size() > 0) {
                JSONArray editorialsJson = new JSONArray();
                for (Editorial editorial : editorials) {
                    editorialsJson.put(editorial.createJsonObject());
                }
                result.put("editorials", editorialsJson);
            }

            result.put("Rating", rating != null ? rating.createJsonObject() : new JSONObject());


        } catch (JSONException e) {
            // A JSONException stops the build partway, so the returned object may hold only the
            // keys written before the failure.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fills this node from JSON text and sets any absent string key to "". Returns true only when
     * no JSONException escapes the outer block. A failure partway leaves the fields assigned
     * before it in place.
     */
    @Override
    public boolean parcleJsonObject(String jsonStr) {
        boolean result = false;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            // Base-class fields are set only when their keys are present, so absent keys keep
            // their previous values.
            if (jsonObject.has("universeId")) {
                setUniverseId(jsonObject.getString("universeId"));
            }
            if (jsonObject.has("modifiedDate")) {
                // Empty or unparseable date text becomes the current time inside parseToDate
                // instead of failing the parse.
                setModifiedDate(parseToDate(jsonObject.getString("modifiedDate")));
            }
            this.NodeLayoutInfo = jsonObject.has("NodeLayoutInfo") ? jsonObject.getString("NodeLayoutInfo") : "";
            this.env = jsonObject.has("env:") ? jsonObject.getString("env:") : "";
            this.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
            this.parent = jsonObject.has("parent") ? jsonObject.getString("parent") : "";
            this.locale = jsonObject.has("locale") ? jsonObject.getString("locale") : "";

            this.Title = jsonObject.has("Title") ? jsonObject.getString("Title") : "";
            this.nodeOrder = jsonObject.has("nodeOrder") ? jsonObject.getString("nodeOrder") : "";
            this.RecommendationQuery = jsonObject.has("RecommendationQuery") ? jsonObject.getString("RecommendationQuery") : "";
            this.contextId = jsonObject.has("ContextID:") ? jsonObject.getString("ContextID:") : "";
            this.chanelBarkerRef = jsonObject.has("BarkerChannelRef") ? jsonObject.getString("BarkerChannelRef") : "";
            this.virtualLink = jsonObject.has("virtualLink:") ? jsonObject.getString("virtualLink:") : "";
            this.originalId = jsonObject.has("originalId") ? jsonObject.getString("originalId") : "";

            this.displayType = jsonObject.has("DisplayType:") ? jsonObject.getString("DisplayType:") : "";

            // A new ShortDescription is always created, so the field is non-null after parsing
            // even when the key is absent; the result of its own parse is ignored.
            this.shortDescription = new ShortDescription();
            if (jsonObject.has("shortDescription")) {
                shortDescription.parcleJsonObject(jsonObject.getJSONObject("shortDescription").toString());
            }

            // Each sort flag keeps its previous value when its key is missing; any value other
            // than "1" clears it.
            if(jsonObject.has("isTitleSort:")){
                this.isTitleSort = jsonObject.getString("isTitleSort:").equals("1") ? true : false;
            }

            if(jsonObject.has("isDesc:")){
                this.isDescending = jsonObject.getString("isDesc:").equals("1") ? true : false;
            }

            this.ancestors = new ArrayList<>();
            JSONArray ancestorsJson = null;
            if (jsonObject.has("ancestors")) {
                ancestorsJson = jsonObject.getJSONArray("ancestors");
                int len = ancestorsJson.length();
                for (int i = 0; i < len; i++) {
                    // A bad ancestor entry is logged and skipped. A bad child entry below has no
                    // inner catch, so it ends the whole parse.
                    try {
                        String ancestor = ancestorsJson.getString(i);
                        ancestors.add(ancestor);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            this.children = new ArrayList<>();
            if (jsonObject.has("children")) {
                JSONArray tempChildrenJson = jsonObject.getJSONArray("children");
                if (tempChildrenJson != null) {
                    for (int i = 0; i < tempChildrenJson.length(); i++) {
                        children.add(tempChildrenJson.getString(i));
                    }
                }
            }

            JSONArray promoImageJson = jsonObject.has("PromoImages") ? jsonObject.getJSONArray("PromoImages") : new JSONArray();

            ArrayList<String> tempPromoImage = new ArrayList<>();

            int len = promoImageJson.length();
            for (int i = 0; i < len; i++) {
                try {
                    Object obj = promoImageJson.get(i);
                    // Each element is turned into text with toString, so a numeric entry is stored
                    // as its decimal text.
                    tempPromoImage.add(obj.toString());
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }
            this.PromoImages = new String[tempPromoImage.size()];
            // The presized array is passed to toArray, which fills it and returns it when the
            // sizes match.
            PromoImages = tempPromoImage.toArray(this.PromoImages);

            JSONArray subFoldersJson = jsonObject.has("subFolders") ? jsonObject.getJSONArray("subFolders") : new JSONArray();
            // Parsed sub-folders are appended to any existing list, so parsing twice into one node
            // adds the entries again. Each entry is rebuilt as a Node, whatever BaseObject type
            // wrote it.
            if (this.subFolders == null) {
                this.subFolders = new ArrayList<>();
            }
            if (subFoldersJson != null) {
                for (int i = 0; i < subFoldersJson.length(); i++) {
                    Node node = new Node();
                    JSONObject nodeJson = subFoldersJson.getJSONObject(i);
                    // The child's own parse result is ignored, so a child that fails partway is
                    // still added with whatever it read.
                    node.parcleJsonObject(nodeJson.toString());
                    subFolders.add(node);
                }
            }

            JSONArray editoriaslJson = jsonObject.has("editorials") ? jsonObject.getJSONArray("editorials") : new JSONArray();
            // Editorials are appended to any existing list, as sub-folders are.
            if (editorials == null) {
                editorials = new ArrayList<>();
            }
            if (editoriaslJson != null) {
                for (int i = 0; i < editoriaslJson.length(); i++) {
                    Editorial editorial = new Editorial();
                    JSONObject nodeJson = editoriaslJson.getJSONObject(i);
                    editorial.parcleJsonObject(nodeJson.toString());
                    editorials.add(editorial);
                }
            }

            try {
                // Rating is always replaced with a new instance. Any exception while reading it is
                // swallowed, so a bad rating cannot fail the node.
                rating = new Rating();
                if (jsonObject.has("Rating")) {
                    rating.parcleJsonObject(jsonObject.getJSONObject("Rating").toString());
                }
            } catch (Exception e) {
            }
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses the English layout that Date.toString produces. Null, empty or unparseable text
     * returns the current time, so the result is never null.
     */
    public Date parseToDate(String dateStr) {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        Date date = new Date();
        try {
            if (dateStr != null && !dateStr.isEmpty()) {
                date = dateFormat.parse(dateStr);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return date;
    }
}
