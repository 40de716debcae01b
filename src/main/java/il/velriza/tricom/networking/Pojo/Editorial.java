/*
 * Models one editorial item and converts it to and from JSON text and Android Parcels.
 * parcleJsonObject reads a JSON string into the fields and builds the nested Technical, Product,
 * Price, VodItem, Media, AVPlaylistName and Rating objects by handing each sub-object's text to
 * that class's own parcleJsonObject. createJsonObject walks the same tree back into a JSONObject,
 * using the same keys, so its output can be parsed again. The Parcel path carries only title,
 * synopsis, duration, id, year, countries and promo images, in one fixed order shared by
 * writeToParcel and the Parcel constructor. chosenTechnicalIndex selects which Technical
 * getChosenTechnical and getRentalWindow read.
 */
package il.velriza.tricom.networking.Pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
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

public class Editorial extends BaseObject implements Parcelable {

    /**
     * Reads the six strings and then the promo images array in the order that writeToParcel
     * writes them.
     */
    protected Editorial(Parcel in) {
        Title = in.readString();
        Synopsis = in.readString();
        duration = in.readString();
        id = in.readString();
        Year = in.readString();
        Countries = in.readString();
        PromoImages = in.createStringArray();
    }

    /**
     * Android rebuilds Parcelable objects through this public static CREATOR; newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<Editorial> CREATOR = new Creator<Editorial>() {
        @Override
        public Editorial createFromParcel(Parcel in) {
            return new Editorial(in);
        }

        @Override
        public Editorial[] newArray(int size) {
            return new Editorial[size];
        }
    };

    public boolean isFakeMoreEditorial() {
        return isFakeMoreEditorial;
    }

    public void setFakeMoreEditorial(boolean fakeMoreEditorial) {
        isFakeMoreEditorial = fakeMoreEditorial;
    }

    /**
     * Returns true only when there are at least MAX_TECHNICALS (2) technicals: one technical gives
     * false, while two or three give true. A null list gives false.
     */
    public boolean shouldShowViewingOptions() {
        if (getTechnicals() != null) {

            return getTechnicals().size() >= MAX_TECHNICALS;
        }
        return false;
    }

    /**
     * One playable variant of the editorial: its media, the products offered for it and a download
     * flag. It is a non-static inner class, so each instance belongs to an enclosing Editorial,
     * and Editorial.parcleJsonObject creates them through that instance.
     */
    public class Technical {
        String id;
        Media media;
        List<Product> products;
        String Title;
        /**
         * Defaults to false when the key is absent. Editorial.isDownloadable reads this field
         * directly.
         */
        boolean IsDownload2GoAuth;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public List<Product> getProducts() {
            return products;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        /**
         * Writes the same keys that parcleJsonObject reads. A null product list is written as an
         * empty array. On a JSONException the trace is printed and the object filled so far is
         * returned.
         */
        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("media", this.media.createJsonObject());
                json.put("id", this.id);
                json.put("Title", this.Title);
                JSONArray jsonArray = new JSONArray();
                if (this.products != null) {
                    for (Product product : this.products) {
                        jsonArray.put(product.createJsonObject());
                    }
                }
                json.put("products", jsonArray);
                json.put("IsDownload2GoAuth", this.IsDownload2GoAuth);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * media, id, Title and products are required: getJSONObject, getString and getJSONArray
         * throw JSONException when a key is missing, and the method then returns false. Fields set
         * before the failure keep their new values. Products are appended to any list already
         * present, so parsing twice into the same Technical doubles the entries. Failures inside a
         * Product parse are ignored, so that product is still added and the result stays true.
         */
        public boolean parcleJsonObject(String jsonObjectString) {

            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);

                // The nested media is handed on as text through toString, because each
                // parcleJsonObject takes a string, not a JSONObject.
                this.media = new Media();
                this.media.parcleJsonObject(jsonObject.getJSONObject("media").toString());

                this.id = jsonObject.getString("id");
                this.Title = jsonObject.getString("Title");

                JSONArray jsonArrayFormats = (jsonObject.getJSONArray("products"));

                if (this.products == null) {
                    this.products = new ArrayList<>();
                }
                for (int i = 0; i < jsonArrayFormats.length(); i++) {

                    Product toAdd = new Product();
                    toAdd.parcleJsonObject(jsonArrayFormats.get(i).toString());
                    this.products.add(toAdd);

                }

                // IsDownload2GoAuth may be missing from the response
                if (jsonObject.has("IsDownload2GoAuth")) {
                    this.IsDownload2GoAuth = jsonObject.getBoolean("IsDownload2GoAuth");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

    /**
     * One purchase option for a technical: a price, a type, a rental duration for type "single",
     * the vod items it grants and a download flag.
     */
    public class Product {
        String id;
        String title;
        Price price;
        List<VodItem> voditems;
        String rentalDuration;
        String type;
        boolean AllowDownload2Go;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Price getPrice() {
            return price;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        public List<VodItem> getVodItems() {
            return voditems;
        }

        public void setVodItems(List<VodItem> vodItems) {
            this.voditems = vodItems;
        }

        public String getRentalDuration() {
            return rentalDuration;
        }

        public void setRentalDuration(String rentalDuration) {
            this.rentalDuration = rentalDuration;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("id", this.id);
                json.put("title", this.title);
                // Must be non-null before this is called, because the price is written through its
                // own createJsonObject.
                json.put("price", this.price.createJsonObject());
                json.put("type", this.type);
                json.put("rentalDuration", this.rentalDuration);

                JSONArray jsonArray = new JSONArray();
                if (this.voditems != null) {
                    for (VodItem vodItem : this.voditems) {
                        jsonArray.put(vodItem.createJsonObject());
                    }
                }
                json.put("voditems", jsonArray);

                json.put("AllowDownload2Go", this.AllowDownload2Go);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * id, title and price are required; type, rentalDuration, voditems and AllowDownload2Go
         * are optional. Any JSONException leaves the fields set so far in place and returns false.
         */
        public boolean parcleJsonObject(String jsonObjectString) {

            try {
                // The text is parsed as given first. Only if that fails is every backslash
                // removed before parsing again.
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonObjectString);
                } catch (JSONException e) {
                    // Text such as {\"id\":\"1\"} fails the first parse, and stripping the
                    // backslashes gives {"id":"1"}. Backslashes inside string values are stripped
                    // as well. If this second parse also fails, the exception reaches the outer
                    // catch and the method returns false.
                    jsonObjectString = jsonObjectString.replace("\\", "");
                    jsonObject = new JSONObject(jsonObjectString);
                }


                this.id = jsonObject.getString("id");
                this.title = jsonObject.getString("title");

                this.price = new Price();
                this.price.parcleJsonObject(jsonObject.getJSONObject("price").toString());

                // optString returns "" for a missing key, so the equals call below has a non-null
                // receiver.
                this.type = jsonObject.optString("type");

                // rentalDuration is read only for type "single"; for other types it keeps its
                // previous value. getRentalWindow selects products by the same "single" type.
                if (type.equals("single")) {
                    this.rentalDuration = jsonObject.optString("rentalDuration");
                }

                // When the key is absent, voditems stays as it was, possibly null; otherwise the
                // parsed items are appended to the existing list.
                if (jsonObject.has("voditems")) {
                    JSONArray jsonArrayvoditems = (jsonObject.getJSONArray("voditems"));

                    if (this.voditems == null) {
                        this.voditems = new ArrayList<>();
                    }
                    for (int i = 0; i < jsonArrayvoditems.length(); i++) {

                        VodItem toAdd = new VodItem();
                        toAdd.parcleJsonObject(jsonArrayvoditems.get(i).toString());
                        this.voditems.add(toAdd);

                    }
                }

                if (jsonObject.has("AllowDownload2Go")) {
                    this.AllowDownload2Go = jsonObject.getBoolean("AllowDownload2Go");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }
    }

    /**
     * Holds the price exactly as the string in the "value" key. No number parsing is done.
     */
    public class Price {

        String value;


        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }


        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("value", this.value);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public boolean parcleJsonObject(String jsonObjectString) {

            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);

                this.value = jsonObject.getString("value");

            } catch (JSONException e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }
    }

    /**
     * Holds the node references of one vod item as a plain string array.
     */
    public class VodItem {
        private String[] nodeRefs;

        public String[] getNodeRefs() {
            return nodeRefs;
        }

        public void setNodeRefs(String[] nodeRefs) {
            this.nodeRefs = nodeRefs;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();

            try {
                // The array is wrapped as a List so that JSONArray stores each reference as its
                // own element.
                json.put("nodeRefs", new JSONArray(Arrays.asList(this.nodeRefs)));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public boolean parcleJsonObject(String jsonObjectString) {

            try {

                JSONObject jsonObject = new JSONObject(jsonObjectString);

                JSONArray jsonArray;
                // A missing "nodeRefs" key yields an empty array rather than null.
                if (jsonObject.has("nodeRefs")) {
                    jsonArray = jsonObject.getJSONArray("nodeRefs");
                } else {
                    jsonArray = new JSONArray();
                }
                List<String> list = new ArrayList<String>();
                for (int i = 0, l = jsonArray.length(); i < l; i++) {
                    // An element that getString rejects is skipped after its trace is printed, and
                    // the loop goes on with the rest.
                    try {
                        list.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // toArray fills the presized array in list order, so the element order of the JSON
                // is kept.
                String[] stringArray = new String[list.size()];
                stringArray = list.toArray(stringArray);
                this.nodeRefs = stringArray;

            } catch (JSONException e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }
    }

    /**
     * Wraps the single AVPlaylistName entry of a technical's media.
     */
    public class Media {
        AVPlaylistName AV_PlaylistName;

        public AVPlaylistName getAV_PlaylistName() {
            return AV_PlaylistName;
        }

        public void setAV_PlaylistName(AVPlaylistName AV_PlaylistName) {
            this.AV_PlaylistName = AV_PlaylistName;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();

            try {
                // A null playlist is written as {}. Parsing that back creates an AVPlaylistName
                // whose six fields stay null, because AVPlaylistName.parcleJsonObject skips "{}".
                json.put("AV_PlaylistName", this.AV_PlaylistName != null ? this.AV_PlaylistName.createJsonObject() : new JSONObject());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Null or empty text returns true and leaves AV_PlaylistName unchanged. Because the catch
         * covers Exception, a missing "AV_PlaylistName" key also returns false. The nested parse
         * result is ignored.
         */
        public boolean parcleJsonObject(String jsonObjectString) {

            try {
                if (jsonObjectString != null && !jsonObjectString.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(jsonObjectString);
                    jsonObject = (jsonObject.getJSONObject("AV_PlaylistName"));

                    this.AV_PlaylistName = new AVPlaylistName();
                    this.AV_PlaylistName.parcleJsonObject(jsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }
    }

    /**
     * Exposes its six string fields only through getters, so they are filled only by
     * parcleJsonObject.
     */
    public class AVPlaylistName {
        String drmId;
        String format;
        String frameDuration;
        String drmInstanceName;
        String fileName;
        String id;

        public String getDrmId() {
            return drmId;
        }

        public String getFormat() {
            return format;
        }

        public String getFrameDuration() {
            return frameDuration;
        }

        public String getDrmInstanceName() {
            return drmInstanceName;
        }

        public String getFileName() {
            return fileName;
        }

        public String getId() {
            return id;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("drmId", this.drmId);
                json.put("format", this.format);
                json.put("frameDuration", this.frameDuration);
                json.put("drmInstanceName", this.drmInstanceName);
                json.put("fileName", this.fileName);
                json.put("id", this.id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public boolean parcleJsonObject(String jsonObjectString) {

            try {
                // Null, empty or "{}" text is treated as no data: the method returns true and
                // leaves every field null.
                if (jsonObjectString != null && !jsonObjectString.isEmpty() && !jsonObjectString.equals("{}")) {
                    JSONObject jsonObject = new JSONObject(jsonObjectString);

                    // All six keys are required. The first missing key throws, so the fields read
                    // before it stay set and the method returns false.
                    this.drmId = jsonObject.getString("drmId");
                    this.format = jsonObject.getString("format");
                    this.frameDuration = jsonObject.getString("frameDuration");
                    this.drmInstanceName = jsonObject.getString("drmInstanceName");
                    this.fileName = jsonObject.getString("fileName");
                    this.id = jsonObject.getString("id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }
    }

    /**
     * Missing keys default to "" for code and Title and to 0 for precedence, so parcleJsonObject
     * fails only on malformed text or a value of the wrong type.
     */
    public class Rating {
        private String code;
        private int precedence;
        private String Title;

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
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public JSONObject createJsonObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("code", this.code);
                json.put("precedence", this.precedence);
                json.put("Title", this.Title);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public boolean parcleJsonObject(String jsonObjectString) {

            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);

                this.code = jsonObject.has("code") ? jsonObject.getString("code") : "";
                this.precedence = jsonObject.has("precedence") ? jsonObject.getInt("precedence") : 0;
                this.Title = jsonObject.has("Title") ? jsonObject.getString("Title") : "";

            } catch (JSONException e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }
    }

    /**
     * Kept only in memory: it is neither written to JSON nor parcelled, but toString prints it.
     */
    InputStream inputStream;
    /**
     * The number of technicals at which shouldShowViewingOptions turns true.
     */
    public static final int MAX_TECHNICALS = 2;

    private String Title, Synopsis, duration, id, Year;

    private String parentName, seasonName;
    private String Countries;
    private String[] PromoImages;
    private String Scoring;
    private String parent_id;
    private String parentContextId;
    private Rating Rating;
    private String nodeId;

    private List<Technical> technicals;
    private String contextId;
    private Node node;
    private String parentNodeImagePath;
    /**
     * Index into technicals used by getChosenTechnical. It defaults to 0, the first technical, and
     * the setter does no range check, so callers must keep it within the list.
     */
    private int chosenTechnicalIndex = 0;
    private String rentalWindow;
    /**
     * A flag held only in memory: it is not written to JSON or to the Parcel.
     */
    private boolean isFakeMoreEditorial;


    public Editorial() {
    }

    /**
     * Fluent builder: each setter stores one value and returns the builder, and build passes all
     * eight values to the eight-argument constructor in its parameter order.
     */
    public static class VideoBuilder {

        private String id;
        private String category;
        private String title;
        private String desc;
        private String videoUrl;
        private String bgImageUrl;
        private String cardImageUrl;
        private String studio;

        public VideoBuilder id(String id) {
            this.id = id;
            return this;
        }

        public VideoBuilder category(String category) {
            this.category = category;
            return this;
        }

        public VideoBuilder title(String title) {
            this.title = title;
            return this;
        }

        public VideoBuilder description(String desc) {
            this.desc = desc;
            return this;
        }

        public VideoBuilder videoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public VideoBuilder bgImageUrl(String bgImageUrl) {
            this.bgImageUrl = bgImageUrl;
            return this;
        }

        public VideoBuilder cardImageUrl(String cardImageUrl) {
            this.cardImageUrl = cardImageUrl;
            return this;
        }

        public VideoBuilder studio(String studio) {
            this.studio = studio;
            return this;
        }

        public Editorial build() {
            return new Editorial(id, category, title, desc, videoUrl, bgImageUrl, cardImageUrl, studio);
        }
    }

    public Editorial(String id, String category, String title, String desc, String videoUrl, String bgImageUrl, String cardImageUrl, String studio) {
    }

    public void setNodeId(String gUID) {
        nodeId = gUID;

    }

    public String getCountries() {
        return Countries;
    }

    public void setCountries(String countries) {
        this.Countries = countries;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        this.Year = year;
    }

    public Rating getRating() {
        return Rating;
    }

    public void setRating(Rating rating) {
        this.Rating = rating;
    }

    /**
     * Scans the chosen technical's products and returns the rentalDuration of the first with type
     * "single". For products [bundle, single with "48"], it returns "48"; with no single product
     * it returns "". It needs technicals to be non-null and chosenTechnicalIndex to be in range.
     */
    public String getRentalWindow() {
        for (Product format : getChosenTechnical().getProducts()) {
            if (format.getType().equals("single")) {
                return format.getRentalDuration();
            }
        }
        return "";
    }

    /**
     * Precondition: technicals is non-null and chosenTechnicalIndex is a valid index into it.
     */
    public Technical getChosenTechnical() {
        return getTechnicals().get(chosenTechnicalIndex);
    }

    public void setChosenTechnicalIndex(int chosenTechnicalIndex) {
        this.chosenTechnicalIndex = chosenTechnicalIndex;
    }

    public void setInputStream(InputStream stream) {
        inputStream = stream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order must match the reads in the Parcel constructor exactly. A new parcelled
     * field has to be added at the same position in both places, or every later value is read into
     * the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Synopsis);
        dest.writeString(duration);
        dest.writeString(id);
        dest.writeString(Year);
        dest.writeString(Countries);
        dest.writeStringArray(PromoImages);
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getParentContextId() {
        return parentContextId;
    }

    public void setParentContextId(String parentContextId) {
        this.parentContextId = parentContextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getContextId() {
        return contextId;
    }

    public void setNode(Node node) {
        this.node = node;
    }


    public Node getNode() {
        return node;
    }

    public List<Technical> getTechnicals() {
        return technicals;
    }

    public void setTechnicals(List<Technical> technicals) {
        this.technicals = technicals;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSynopsis() {
        return Synopsis;
    }

    public void setSynopsis(String synopsis) {
        Synopsis = synopsis;
    }

    /**
     * Stores into Synopsis, the same field setSynopsis writes.
     */
    public void setDefinition(String definition) {
        this.Synopsis = definition;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String[] getPromoImages() {
        return PromoImages;
    }

    public void setPromoImages(String[] PromoImages) {
        this.PromoImages = PromoImages;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Replaces a null Scoring with "" and stores it, so later reads and createJsonObject see "" as
     * well.
     */
    public String getScoring() {
        if (Scoring == null) {
            Scoring = "";
        }

        return Scoring;
    }

    public void setScoring(String scoring) {
        this.Scoring = scoring;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    /**
     * Returns true as soon as any technical has IsDownload2GoAuth set. A null or empty list, or
     * all flags false, gives false.
     */
    public boolean isDownloadable() {
        if (technicals != null) {
            for (Technical technical : technicals) {
                boolean result = technical.IsDownload2GoAuth;
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getParentNodeImagePath() {
        return parentNodeImagePath;
    }

    public void setParentNodeImagePath(String parentNodeImagePath) {
        this.parentNodeImagePath = parentNodeImagePath;
    }

    /**
     * universeId and modifiedDate come from BaseObject and are written as "" when null.
     * modifiedDate uses Date.toString, whose layout is the same as the pattern parseToDate reads,
     * so the value survives a round trip. Null PromoImages leave that key out, which parses back
     * as an empty array. A null Rating is written as {}, which parses back as a Rating with "" and
     * 0.
     */
    @Override
    public JSONObject createJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("universeId", getUniverseId() != null ? getUniverseId() : "");
            json.put("modifiedDate", getModifiedDate() != null ? getModifiedDate().toString() : "");
            json.put("Title", this.Title);
            json.put("Synopsis", this.Synopsis);
            json.put("duration", this.duration);
            json.put("id", this.id);
            json.put("Countries", this.Countries);
            json.put("Year", this.Year);
            json.put("parent_id", this.parent_id);

            if (this.PromoImages != null) {
                json.put("PromoImages", new JSONArray(Arrays.asList(this.PromoImages)));

            }
            json.put("Scoring", this.Scoring != null ? this.Scoring : "");

            JSONArray jsonTechnicals = new JSONArray();
            if (this.technicals != null && this.technicals.size() > 0) {
                for (Technical technical : this.technicals) {
                    jsonTechnicals.put(technical.createJsonObject());
                }
            }

            json.put("technicals", jsonTechnicals);
            json.put("Rating", this.Rating != null ? this.Rating.createJsonObject() : new JSONObject());

            if (this.parentContextId != null) {
                json.put("parentContextId", parentContextId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * id and Title are required; the other string keys default to "" when absent. Technicals are
     * appended to any list already present, so parsing twice into one object doubles them. Nested
     * parse results are ignored, so a malformed technical is still added. Rating is always
     * replaced by a new object, even when the key is absent.
     */
    @Override
    public boolean parcleJsonObject(String jsonObjectString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            if (jsonObject.has("universeId")) {
                setUniverseId((jsonObject.getString("universeId")));
            }
            if (jsonObject.has("modifiedDate")) {
                // When the date text can't be parsed, parseToDate returns the current time, so
                // modifiedDate is never left null by this branch.
                setModifiedDate(parseToDate(jsonObject.getString("modifiedDate")));
            }

            this.id = jsonObject.getString("id");
            this.Title = jsonObject.getString("Title");
            this.Synopsis = jsonObject.has("Synopsis") ? jsonObject.getString("Synopsis") : "";
            this.duration = jsonObject.has("duration") ? jsonObject.getString("duration") : "";
            this.Countries = jsonObject.has("Countries") ? jsonObject.getString("Countries") : "";
            this.Year = jsonObject.has("Year") ? jsonObject.getString("Year") : "";
            this.parent_id = jsonObject.has("parent_id") ? jsonObject.getString("parent_id") : "";
            this.Scoring = jsonObject.has("Scoring") ? jsonObject.getString("Scoring") : "";

            JSONArray jsonArrayPromoImages;
            if (jsonObject.has("PromoImages")) {
                jsonArrayPromoImages = jsonObject.getJSONArray("PromoImages");
            } else {
                jsonArrayPromoImages = new JSONArray();
            }

            List<String> listPromoImages = new ArrayList<String>();
            for (int i = 0, l = jsonArrayPromoImages.length(); i < l; i++) {
                try {
                    listPromoImages.add(jsonArrayPromoImages.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String[] stringArrayPromoImages = new String[listPromoImages.size()];
            stringArrayPromoImages = listPromoImages.toArray(stringArrayPromoImages);
            this.PromoImages = stringArrayPromoImages;


            JSONArray jsonTechnicals;
            if (jsonObject.has("technicals")) {
                jsonTechnicals = (jsonObject.getJSONArray("technicals"));
            } else {
                jsonTechnicals = new JSONArray();
            }

            if (this.technicals == null) {
                this.technicals = new ArrayList<>();
            }
            for (int i = 0; i < jsonTechnicals.length(); i++) {

                Technical toAdd = new Technical();
                toAdd.parcleJsonObject(jsonTechnicals.get(i).toString());

                this.technicals.add(toAdd);

            }

            this.Rating = new Rating();
            if (jsonObject.has("Rating")) {
                this.Rating.parcleJsonObject(jsonObject.getJSONObject("Rating").toString());
            }

            if (jsonObject.has("parentContextId")) {
                this.parentContextId = jsonObject.getString("parentContextId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the current time when the text is null or empty or doesn't match the pattern.
     * Locale.ENGLISH lets the day and month names parse whatever the device locale is.
     */
    public Date parseToDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        Date parsedDate = new Date();
        try {
            if (date != null && !date.isEmpty()) {
                parsedDate = simpleDateFormat.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    /**
     * Lists most fields, including inputStream through its own toString. PromoImages is shown
     * through Arrays.toString, which prints the elements instead of the array reference.
     */
    @Override
    public String toString() {
        return "Editorial{" +
                "Title='" + Title + '\'' +
                ", Synopsis='" + Synopsis + '\'' +
                ", duration='" + duration + '\'' +
                ", id='" + id + '\'' +
                ", Countries='" + Countries + '\'' +
                ", Year='" + Year + '\'' +
                ", Scoring='" + Scoring + '\'' +
                ", technicals=" + technicals +
                ", PromoImages=" + Arrays.toString(PromoImages) +
                ", parent_id='" + parent_id + '\'' +
                ", parentName='" + parentName + '\'' +
                ", seasonName='" + seasonName + '\'' +
                ", Rating=" + Rating +
                ", nodeId='" + nodeId + '\'' +
                ", parentNodeImagePath='" + parentNodeImagePath + '\'' +
                ", parentContextId='" + parentContextId + '\'' +
                ", chosenTechnicalIndex=" + chosenTechnicalIndex +
                ", rentalWindow='" + rentalWindow + '\'' +
                ", isFakeMoreEditorial=" + isFakeMoreEditorial +
                ", inputStream=" + inputStream +
                '}';
    }
}
