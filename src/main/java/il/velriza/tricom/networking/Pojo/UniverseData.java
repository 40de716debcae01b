/*
 * Holds the parsed reply of a universe lookup: a status code with an error text and a message, and
 * a Data payload. The payload carries the platform settings (PlatformId) and a list of Universe
 * entries. Each Universe holds ScreenType entries, and each ScreenType holds Metadata entries.
 * Metadata keeps request head and body templates and rewrites them into ready request strings by
 * stripping whitespace and backslashes and replacing tokens obtained from the GeneralDeclaration
 * singleton's GdParameters. Universe and Metadata can each write themselves to a JSONObject and
 * later fill themselves back from its string form.
 */
package il.velriza.tricom.networking.Pojo;

import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data, PlatformId and ScreenType are non-static inner classes, so creating one needs an enclosing
 * UniverseData instance. Universe and Metadata are static and can be created on their own.
 */
public class UniverseData
{
    private String err;
    /**
     * Read by isSuccess, where only the value 1 counts as success.
     */
    private int status;
    private String message;
    private Data data;

    public UniverseData()
    {
    }

    public String getErr()
    {
        return err;
    }

    public void setErr(String err)
    {
        this.err = err;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Any status other than 1 gives false, including the default 0 of a fresh instance. For
     * example, status 2 or -1 both give false.
     */
    public boolean isSuccess()
    {
        if (status == 1)
            return true;

        return false;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Data getData()
    {
        return data;
    }

    public void setData(Data data)
    {
        this.data = data;
    }


    @Override
    public String toString()
    {
        return "UniverseData{" +
                "err='" + err + '\'' +
                ", status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Payload of the reply. The platform settings, the universe list and the update time are
     * stored as given, with no checks or copies.
     */
    public class Data
    {
        /**
         * Backs both getPlatformId/setPlatformId and getPlatform_id/setPlatform_id, so either pair
         * reads and writes the same value.
         */
        private PlatformId platform_id;
        private ArrayList<Universe> universeArr;
        /**
         * Stored and returned unchanged; nothing here sets a unit for it or compares it.
         */
        private long universeUpdateTime;

        public Data()
        {

        }

        public PlatformId getPlatformId()
        {
            return platform_id;
        }

        public void setPlatformId(PlatformId platformId)
        {
            this.platform_id = platformId;
        }

        public ArrayList<Universe> getUniverseArr()
        {
            return universeArr;
        }

        public void setUniverseArr(ArrayList<Universe> universeArr)
        {
            this.universeArr = universeArr;
        }

        /**
         * Second accessor for platform_id, identical in effect to getPlatformId.
         */
        public PlatformId getPlatform_id() {
            return platform_id;
        }

        public void setPlatform_id(PlatformId platform_id) {
            this.platform_id = platform_id;
        }

        public long getUniverseUpdateTime()
        {
            return universeUpdateTime;
        }

        public void setUniverseUpdateTime(long universeUpdateTime)
        {
            this.universeUpdateTime = universeUpdateTime;
        }
    }



    /**
     * Platform-level settings. Every field is a String, including the silent-login timer, so any
     * numeric use needs parsing by the caller.
     */
    public class PlatformId
    {
        private String id;
        private String editor_note;
        private String platformID;
        private String platform_name;
        private String primary_universe;
        /**
         * Kept as the raw String it was set with; no conversion or range check happens here.
         */
        private String OpenSessionSilentLoginTimer;



        public PlatformId()
        {

        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getEditorNote()
        {
            return editor_note;
        }

        public void setEditorNote(String editor_note)
        {
            this.editor_note = editor_note;
        }

        public String getPlatformID()
        {
            return platformID;
        }

        public void setPlatformID(String platformID)
        {
            this.platformID = platformID;
        }

        public String getPlatformName()
        {
            return platform_name;
        }

        public void setPlatformName(String platform_name)
        {
            this.platform_name = platform_name;
        }

        public String getPrimaryUniverse()
        {
            return primary_universe;
        }

        public void setPrimaryUniverse(String primary_universe)
        {
            this.primary_universe = primary_universe;
        }

        public String getOpenSessionSilentLoginTimer() {
            return OpenSessionSilentLoginTimer;
        }

        public void setOpenSessionSilentLoginTimer(String openSessionSilentLoginTimer) {
            OpenSessionSilentLoginTimer = openSessionSilentLoginTimer;
        }
    }


    /**
     * One universe entry. The color pair is not part of the server fields. It is either copied,
     * restored from JSON, or derived from EditorNote by setColorsByEditorNote.
     */
    public static class Universe
    {
        private String id;
        private String EditorNote;
        private String universeID;
        private String UniverseMarketingname;
        private String image_off;
        private String image_new_off;
        private String image_on;
        private String image_new_on;
        private String display_order;
        private String deeplink;
        private String rootID;
        private String platform_id;
        private String IsSideMenu;
        /**
         * Not written by createJsonObject nor read by parseJsonObject, so a Universe rebuilt from
         * JSON keeps whatever list it had before, null for a new instance.
         */
        private ArrayList<ScreenType> ScreenTypes;

        /**
         * Hex color strings set by setColorsByEditorNote or by parseJsonObject; both are written
         * by createJsonObject.
         */
        private String startColor;
        private String endColor;

        public Universe() {
        }

        /**
         * Copies every field from another Universe. The strings are immutable, but the ScreenTypes
         * list is assigned by reference, so both objects share one list and a change to it shows
         * in both.
         */
        public Universe(Universe universeSaved) {
            this.id = universeSaved.id;
            EditorNote = universeSaved.EditorNote;
            this.universeID = universeSaved.universeID;
            UniverseMarketingname = universeSaved.UniverseMarketingname;
            this.image_off = universeSaved.image_off;
            this.image_new_off = universeSaved.image_new_off;
            this.image_on = universeSaved.image_on;
            this.image_new_on = universeSaved.image_new_on;
            this.display_order = universeSaved.display_order;
            this.deeplink = universeSaved.deeplink;
            this.rootID = universeSaved.rootID;
            this.platform_id = universeSaved.platform_id;
            IsSideMenu = universeSaved.IsSideMenu;
            ScreenTypes = universeSaved.ScreenTypes;

            // Colors go through the setters rather than direct assignment; the setters only
            // assign, so the result is the same either way.
            setStartColor(universeSaved.startColor);
            setEndColor(universeSaved.endColor);
        }

        /**
         * Picks a gradient from the first matching word in the lower-cased EditorNote, checked in
         * this order: series, movie, young, then a fallback of one solid color. EditorNote must be
         * non-null, or toLowerCase throws NullPointerException.
         */
        public void setColorsByEditorNote() {
            // Because series is tested first, a note such as "Movie Series" gets the series
            // colors, not the movie ones.
            if (this.EditorNote.toLowerCase().contains("series")) {
                setStartColor("#FF4AD4");
                setEndColor("#FF0000");
            }else if (this.EditorNote.toLowerCase().contains("movie")) {
                setStartColor("#78C0FE");
                setEndColor("#8368F3");
            } else if (this.EditorNote.toLowerCase().contains("young")) {
                setStartColor("#41C39D");
                setEndColor("#2EB265");
            } else {
                setStartColor("#e90000");
                setEndColor("#e90000");
            }
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getEditorNote()
        {
            return EditorNote;
        }

        public void setEditorNote(String editorNote)
        {
            EditorNote = editorNote;
        }

        public String getUniverseID()
        {
            return universeID;
        }

        public void setUniverseID(String universeID)
        {
            this.universeID = universeID;
        }

        public String getUniverseMarketingname()
        {
            return UniverseMarketingname;
        }

        public void setUniverseMarketingname(String universeMarketingname)
        {
            UniverseMarketingname = universeMarketingname;
        }

        /**
         * Returns the newer off-state image when one is set, otherwise the older one.
         */
        public String getImageOff()
        {
            // A null, empty or whitespace-only image_new_off falls back to image_off. For example,
            // "  " counts as blank and returns image_off, while "a.png" returns "a.png".
            if (image_new_off == null || image_new_off.isBlank())
                return image_off;
            else
                return image_new_off;
        }

        public void setImageOff(String image_off)
        {
            this.image_off = image_off;
        }

        public String getImage_new_off() {
            return image_new_off;
        }

        public void setImage_new_off(String image_new_off) {
            this.image_new_off = image_new_off;
        }

        /**
         * Same choice as getImageOff for the on-state images: image_new_on wins unless it is null
         * or blank.
         */
        public String getImageOn()
        {
            if (image_new_on == null || image_new_on.isBlank())
                return image_on;
            else
                return image_new_on;
        }

        public void setImageOn(String image_on)
        {
            this.image_on = image_on;
        }

        public String getImage_new_on() {
            return image_new_on;
        }

        public void setImage_new_on(String image_new_on) {
            this.image_new_on = image_new_on;
        }

        public String getDisplayOrder()
        {
            return display_order;
        }

        public void setDisplayOrder(String display_order)
        {
            this.display_order = display_order;
        }

        public String getDeeplink()
        {
            return deeplink;
        }

        public void setDeeplink(String deeplink)
        {
            this.deeplink = deeplink;
        }

        public String getRootID()
        {
            return rootID;
        }

        public void setRootID(String rootID)
        {
            this.rootID = rootID;
        }

        public String getPlatformId()
        {
            return platform_id;
        }

        public void setPlatformId(String platformId)
        {
            this.platform_id = platformId;
        }

        public String getIsSideMenu()
        {
            return IsSideMenu;
        }

        public void setIsSideMenu(String isSideMenu)
        {
            IsSideMenu = isSideMenu;
        }

        public ArrayList<ScreenType> getScreenTypes()
        {
            return ScreenTypes;
        }

        public void setScreenTypes(ArrayList<ScreenType> screenTypes)
        {
            ScreenTypes = screenTypes;
        }

        /**
         * Writes the raw fields, not the choices made by getImageOff/getImageOn, so both old and
         * new image values survive a round trip. ScreenTypes is left out.
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                // With org.json, putting a null value removes the key, so null fields simply do
                // not appear in the output object.
                jsonObject.put("id", id);
                jsonObject.put("EditorNote", EditorNote);
                jsonObject.put("universeID", universeID);
                jsonObject.put("UniverseMarketingname", UniverseMarketingname);
                jsonObject.put("image_off", image_off);
                jsonObject.put("image_new_off", image_new_off);
                jsonObject.put("image_on", image_on);
                jsonObject.put("image_new_on", image_new_on);
                jsonObject.put("display_order", display_order);
                jsonObject.put("deeplink", deeplink);
                jsonObject.put("rootID", rootID);
                jsonObject.put("platform_id", platform_id);
                jsonObject.put("IsSideMenu", IsSideMenu);
                jsonObject.put("startColor", startColor);
                jsonObject.put("endColor", endColor);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Fills this object from a JSON string such as the one createJsonObject produces. Returns
         * false on malformed JSON or a failed read, true otherwise.
         */
        public boolean parseJsonObject(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Each key is optional. A missing key leaves the current field value untouched, so
                // parsing into an existing Universe merges rather than replaces.
                if (jsonObject.has("id"))
                    this.id = jsonObject.getString("id");
                if (jsonObject.has("EditorNote"))
                    EditorNote = jsonObject.getString("EditorNote");
                if (jsonObject.has("universeID"))
                    this.universeID = jsonObject.getString("universeID");
                if (jsonObject.has("UniverseMarketingname"))
                    UniverseMarketingname = jsonObject.getString("UniverseMarketingname");
                if (jsonObject.has("image_off"))
                    this.image_off = jsonObject.getString("image_off");
                if (jsonObject.has("image_new_off"))
                    this.image_new_off = jsonObject.getString("image_new_off");
                if (jsonObject.has("image_on"))
                    this.image_on = jsonObject.getString("image_on");
                if (jsonObject.has("image_new_on"))
                    this.image_new_on = jsonObject.getString("image_new_on");
                if (jsonObject.has("display_order"))
                    this.display_order = jsonObject.getString("display_order");
                if (jsonObject.has("deeplink"))
                    this.deeplink = jsonObject.getString("deeplink");
                if (jsonObject.has("rootID"))
                    this.rootID = jsonObject.getString("rootID");
                if (jsonObject.has("platform_id"))
                    this.platform_id = jsonObject.getString("platform_id");
                if (jsonObject.has("IsSideMenu"))
                    IsSideMenu = jsonObject.getString("IsSideMenu");
                if (jsonObject.has("startColor"))
                    startColor = jsonObject.getString("startColor");
                if (jsonObject.has("endColor"))
                    endColor = jsonObject.getString("endColor");
            } catch (JSONException ex) {
                // Fields assigned before the failing key keep their new values; the update is
                // partial, not rolled back.
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        public void setStartColor(String startColor) {
            this.startColor = startColor;
        }

        public void setEndColor(String endColor) {
            this.endColor = endColor;
        }

        public String getStartColor() {
            return startColor;
        }

        public String getEndColor() {
            return endColor;
        }

        @Override
        public String toString()
        {
            return "Universe{" +
                    "id='" + id + '\'' +
                    ", EditorNote='" + EditorNote + '\'' +
                    ", universeID='" + universeID + '\'' +
                    ", UniverseMarketingname='" + UniverseMarketingname + '\'' +
                    ", image_off='" + image_off + '\'' +
                    ", image_on='" + image_on + '\'' +
                    ", display_order='" + display_order + '\'' +
                    ", deeplink='" + deeplink + '\'' +
                    ", rootID='" + rootID + '\'' +
                    ", platform_id='" + platform_id + '\'' +
                    ", IsSideMenu='" + IsSideMenu + '\'' +
                    ", ScreenTypes=" + ScreenTypes +
                    ", startColor='" + startColor + '\'' +
                    ", endColor='" + endColor + '\'' +
                    '}';
        }
    }


    /**
     * Groups the Metadata entries of one screen type. Besides the getter, metadata is a public
     * field and can be assigned directly.
     */
    public class ScreenType
    {
        private String id;
        private String editor_note;
        private String ScreenTypeID;
        private String ScreenTypeMarketingname;
        private String contextID;
        private String Universename;
        private String ScreenTypeCategory;
        public ArrayList<Metadata> metadata;
        /**
         * Defaults to false and is package-private; in this class it only appears in toString.
         */
        boolean isVirtualLinkedRemoved = false;

        public ScreenType()
        {

        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getEditorNote()
        {
            return editor_note;
        }

        public void setEditorNote(String editor_note)
        {
            this.editor_note = editor_note;
        }

        public String getScreenTypeID()
        {
            return ScreenTypeID;
        }

        public void setScreenTypeID(String screenTypeID)
        {
            ScreenTypeID = screenTypeID;
        }

        public String getScreenTypeMarketingname()
        {
            return ScreenTypeMarketingname;
        }

        public void setScreenTypeMarketingname(String screenTypeMarketingname)
        {
            ScreenTypeMarketingname = screenTypeMarketingname;
        }

        public String getContextID()
        {
            return contextID;
        }

        public void setContextID(String contextID)
        {
            this.contextID = contextID;
        }

        public String getUniversename()
        {
            return Universename;
        }

        public void setUniversename(String universename)
        {
            Universename = universename;
        }

        public String getScreenTypeCategory()
        {
            return ScreenTypeCategory;
        }

        public void setScreenTypeCategory(String screenTypeCategory)
        {
            ScreenTypeCategory = screenTypeCategory;
        }

        public ArrayList<Metadata> getMetadata()
        {
            return metadata;
        }

        public void setMetadata(ArrayList<Metadata> metadata)
        {
            this.metadata = metadata;
        }

        @Override
        public String toString()
        {
            return "ScreenType{" +
                    "id='" + id + '\'' +
                    ", editor_note='" + editor_note + '\'' +
                    ", ScreenTypeID='" + ScreenTypeID + '\'' +
                    ", ScreenTypeMarketingname='" + ScreenTypeMarketingname + '\'' +
                    ", contextID='" + contextID + '\'' +
                    ", Universename='" + Universename + '\'' +
                    ", ScreenTypeCategory='" + ScreenTypeCategory + '\'' +
                    ", metadata=" + metadata +
                    ", isVirtualLinkedRemoved=" + isVirtualLinkedRemoved +
                    '}';
        }
    }

    /**
     * Holds the request head and body templates for one data query, plus its Node and Editorial
     * lists. The getfixed and getFixed methods turn the body template into a ready request string
     * for a given channel, root, time or channel list.
     */
    public static class Metadata
    {
        private String id;
        private String universId;
        private String editor_note;
        private String metadataID;
        private String metadataMarketingname;
        private String MetaDataRequestHead;
        private String MetaDataRequestBody;
        private String metadatarequesscreenType;
        /**
         * Package-private and null until set, filled by addNode, or replaced by parcleJsonObject.
         */
        ArrayList<Node> nodes;
        ArrayList<Editorial> editorials;


        public Metadata()
        {
        }

        public String getUniversId() {
            return universId;
        }

        public void setUniversId(String universId) {
            this.universId = universId;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getEditorNote()
        {
            return editor_note;
        }

        public void setEditorNote(String editor_note)
        {
            this.editor_note = editor_note;
        }

        public String getMetadataID()
        {
            return metadataID;
        }

        /**
         * Strips every backslash and then every double quote, so an input of \"42\" is stored as
         * 42. A null argument throws NullPointerException at the first replace.
         */
        public void setMetadataID(String metadataID)
        {
            this.metadataID = metadataID;

            this.metadataID = this.metadataID.replace("\\", "");
            this.metadataID = this.metadataID.replace("\"", "");
        }

        public String getMetadataMarketingname()
        {
            return metadataMarketingname;
        }

        public void setMetadataMarketingname(String metadataMarketingname)
        {
            this.metadataMarketingname = metadataMarketingname;
        }

        public String getMetaDataRequestHead()
        {
            return MetaDataRequestHead;
        }

        public void setMetaDataRequestHead(String metaDataRequestHead)
        {
            MetaDataRequestHead = metaDataRequestHead;
        }

        public String getMetaDataRequestBody()
        {
            return MetaDataRequestBody;
        }

        public void setMetaDataRequestBody(String metaDataRequestBody)
        {
            MetaDataRequestBody = metaDataRequestBody;
        }

        public String getMetadatarequesscreenType()
        {
            return metadatarequesscreenType;
        }

        public void setMetadatarequesscreenType(String metadatarequesscreenType)
        {
            this.metadatarequesscreenType = metadatarequesscreenType;
        }

        public ArrayList<Node> getNodes()
        {
            return nodes;
        }

        public void setNodes(ArrayList<Node> nodes)
        {
            this.nodes = nodes;
        }

        public ArrayList<Editorial> getEditorials()
        {
            return editorials;
        }

        public void setEditorials(ArrayList<Editorial> editorials)
        {
            this.editorials = editorials;
        }


        /**
         * Creates the list on first use, so nodes stays null until a node is added or a list is
         * set.
         */
        public void addNode(Node node)
        {
            if (nodes == null)
            {
                nodes = new ArrayList<Node>();
            }

            nodes.add(node);
        }

        /**
         * Treats a null head as an empty string, so the result is never null.
         */
        public String getfixedMetadataHead() {
            String tempStr = "";
            if (this.MetaDataRequestHead != null)
                tempStr = this.MetaDataRequestHead;

            // Removes all spaces and tabs, including any inside JSON string values. For example,
            // "Content-Type: json" becomes "Content-Type:json".
            tempStr = tempStr.replace(" ", "");
            tempStr = tempStr.replace("\t", "");

            return tempStr;
        }

        /**
         * Normalized form of the body template that most builders below start from. A null body
         * gives "".
         */
        public String getfixedMetadataBody()
        {
            String tempStr = "";
            if (this.MetaDataRequestBody != null)
                tempStr = this.MetaDataRequestBody;

            // Spaces are removed everywhere, including inside quoted values, so template values
            // must not depend on spaces.
            tempStr = tempStr.replace(" ", "");
            tempStr = tempStr.replace("\t", "");
            // Removes escaping backslashes, so a stored body of {\"a\" : 1} becomes {"a":1}.
            tempStr = tempStr.replace("\\", "");
            // Only CR LF pairs are removed; a lone line feed or carriage return stays in the
            // result.
            tempStr = tempStr.replace("\r\n", "");
            return tempStr;
        }

        /**
         * Works on MetaDataRequestBody directly instead of getfixedMetadataBody. There is no null
         * fallback, and CR LF pairs are kept.
         */
        public String getFixedMetadataBodyForChannels(String serviceID){
            // serviceID is inserted after the stripping, so spaces or backslashes inside serviceID
            // itself reach the result unchanged.
            return MetaDataRequestBody.replace(" ", "").replace("\t", "").replace("\\", "").replace("++CID++", serviceID);

        }

        /**
         * The STBPROD to STBTEST swap runs after serviceID is inserted, so it also applies to any
         * STBPROD text inside serviceID.
         */
        public String getFixedMetadataForTestChannel(String serviceID){
            return  getFixedMetadataBodyForChannels(serviceID).replace("STBPROD", "STBTEST");
        }

        /**
         * Builds a body for one root. The node-id token is replaced with the quoted,
         * backslash-free rootId, and the unix-time token with the current time in seconds. When
         * sortFirstChannel is given and a sort key is configured, the sort key is replaced too.
         */
        public String getfixedMetadataBodyForRootId(String rootId, String sortFirstChannel)
        {
            // The token strings come from the GeneralDeclaration singleton, so its data must
            // already be loaded before this is called.
            GeneralDeclaration generalDeclaration = GeneralDeclaration.getInstance();
            GeneralDeclaration.GdParameters generalDeclarationParams = generalDeclaration.getData().getGdParameters();
            // Stripping runs before the token replacements, so the tokens are matched against the
            // whitespace-free, backslash-free body. The inserted values are not stripped of
            // spaces.
            String fixedMetadata = getfixedMetadataBody();
            // Removing all "\" characters from the nodeID
            rootId = rootId.replace("\\", "");

            // Replace the node id with the node id of the selected show
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getNodeId(), "\"" + rootId + "\"");

            // Replace the unix time with the current unix time
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000L));

            // A null sortFirstChannel skips the sort replacement, leaving the sort token as it is
            // in the body.
            if (sortFirstChannel != null){
                sortFirstChannel = sortFirstChannel.replace("\\", "");
                String sortKey = generalDeclarationParams.getSortKey();
                // String.replace throws on a null target, so the sort key is checked before it is
                // used.
                if (sortKey != null)
                    fixedMetadata = fixedMetadata.replace(sortKey, sortFirstChannel);
            }

            return fixedMetadata;
        }

        /**
         * Replaces the zap-number token with the quoted zapNumber, and the unix-time token with
         * the string from GeneralUtils.addHoursToUnixTime with zero hours added to the current
         * milliseconds.
         */
        public String getfixedMetadataBodyForChannelPrograms(String zapNumber) {
            GeneralDeclaration generalDeclaration = GeneralDeclaration.getInstance();
            GeneralDeclaration.GdParameters generalDeclarationParams = generalDeclaration.getData().getGdParameters();
            String fixedMetadata = getfixedMetadataBody();

            // Replace the zapNumber with the zapNumber of the selected channel
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getZapNumber(), "\"" + zapNumber + "\"");

            // Replace the unix time with the current unix time
            String strUnixTime = GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), 0);
            // The time here comes from GeneralUtils, unlike the grid and EPG builders, which
            // insert currentTimeMillis divided by 1000 directly.
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getUnixTime(), strUnixTime);
            return fixedMetadata;
        }

        /**
         * Like getfixedMetadataBodyForChannelPrograms, but it also fills the token for the current
         * event start. startTime is inserted as given, with no unit conversion.
         */
        public String getfixedMetadataBodyForChannelProgramsGrid(String zapNumber, long startTime) {
            GeneralDeclaration generalDeclaration = GeneralDeclaration.getInstance();
            GeneralDeclaration.GdParameters generalDeclarationParams = generalDeclaration.getData().getGdParameters();
            String fixedMetadata = getfixedMetadataBody();

            // Replace the zapNumber with the zapNumber of the selected channel
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getZapNumber(), "\"" + zapNumber + "\"");

            // Replace the unix time with the current unix time
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000L));

            // A start time of 0 means the current time
            String strUnixTime;
            // Zero is the sentinel for now. Any other value, for example 1234, is written verbatim
            // as "1234".
            if (startTime == 0) {
                strUnixTime = GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), 0);
            } else {
                strUnixTime = String.valueOf(startTime);
            }
            // Runs after the unix-time replacement, so it only changes text still matching the
            // start-event token after that step.
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getBtv_cur_start_event(), strUnixTime);
            return fixedMetadata;

        }

        /**
         * Builder for the EPG grid. The unix-time token gets the current time in seconds, the
         * start-event token gets currentTime, and the channel-hours token gets unixTimeChannel,
         * the last two written verbatim as decimal text.
         */
        public String getfixedMetadataBodyForChannelProgramsEPG(String zapNumber, long currentTime, long unixTimeChannel) {
            GeneralDeclaration generalDeclaration = GeneralDeclaration.getInstance();
            GeneralDeclaration.GdParameters generalDeclarationParams = generalDeclaration.getData().getGdParameters();
            String fixedMetadata = getfixedMetadataBody();

            // Replace the zapNumber with the zapNumber of the selected channel
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getZapNumber(), "\"" + zapNumber + "\"");

            // Replace the unix time with the current unix time
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000L));

            // Unlike the grid builder, zero is not special here; a currentTime of 0 is written as
            // "0".
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getBtv_cur_start_event(), String.valueOf(currentTime));

            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getUnixTimeHoursChannel(), String.valueOf(unixTimeChannel));

            return fixedMetadata;
        }

        /**
         * Builds a catch-up query over the last seven days directly from the raw body, without
         * getfixedMetadataBody, so whitespace and backslashes are kept.
         * channel.getChannelEditorial() must be non-null.
         */
        public String getChannelProgramsForCatchup(Channel channel) {
            // serviceRef is renamed to ZapNumber before CHANNELS is replaced, so a channel value
            // that happens to contain serviceRef is not renamed.
            String fixedMetadata = MetaDataRequestBody.replace("serviceRef", "ZapNumber")
                    .replace("CHANNELS", "\"" + channel.getChannelEditorial().getTvChannel() + "\"");
            // Current time in whole seconds. For example, 5,000,999 ms gives 5000.
            long timeNow = new Date().getTime() / 1000;

            // One week back
            long timeEarly = timeNow - (60 * 60 * 24 * 7);

            // The window start is seven days of seconds (604800) before now. With timeNow 1000000,
            // [GTE] becomes 395200 and [LTE] becomes 1000000.
            fixedMetadata = fixedMetadata.replace("[GTE]", String.valueOf(timeEarly));

            fixedMetadata = fixedMetadata.replace("[LTE]", timeNow + "");

            return fixedMetadata;
        }

        /**
         * Fills the zap-number token with a list of channels instead of one quoted value, and the
         * unix-time token with the GeneralUtils time string for now.
         */
        public String getfixedMetadataBodyForChannelCurrentProgram(String[] tvChannelsForMetaData) {
            GeneralDeclaration generalDeclaration = GeneralDeclaration.getInstance();
            GeneralDeclaration.GdParameters generalDeclarationParams = generalDeclaration.getData().getGdParameters();
            String fixedMetadata = getfixedMetadataBody();

            // Comma separated list without the surrounding brackets
            String resultArray = Arrays.toString(tvChannelsForMetaData);
            // Arrays.toString gives "[11, 12]" for {"11","12"}, and the substring drops the
            // brackets to leave "11, 12". An empty array gives "".
            resultArray = resultArray.substring(1, resultArray.length() - 1);

            // The elements are inserted unquoted with a comma and space between them, because this
            // text is inserted after the body was stripped of spaces.
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getZapNumber(), resultArray);
            String strUnixTime = GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), 0);
            fixedMetadata = fixedMetadata.replace(generalDeclarationParams.getUnixTime(), strUnixTime);

            return fixedMetadata;
        }

        /**
         * Serializes all fields and both child lists. A null list is written as an empty array, so
         * parcleJsonObject can always find the nodes and editorials keys.
         */
        public JSONObject createJsonObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("universId", universId);
                jsonObject.put("editor_note", editor_note);
                jsonObject.put("metadataID", metadataID);
                jsonObject.put("metadataMarketingname", metadataMarketingname);
                jsonObject.put("MetaDataRequestHead", MetaDataRequestHead);
                jsonObject.put("MetaDataRequestBody", MetaDataRequestBody);
                jsonObject.put("metadatarequesscreenType", metadatarequesscreenType);

                // Each Node and Editorial serializes itself through its own createJsonObject, and
                // the result is nested as an array element.
                JSONArray nodesArr = new JSONArray();
                if (nodes != null) {
                    for (Node node : nodes) {
                        JSONObject nodeObj = node.createJsonObject();
                        nodesArr.put(nodeObj);
                    }
                }

                JSONArray editorials_arr = new JSONArray();
                if (editorials != null) {
                    for (Editorial editorial : editorials) {
                        JSONObject editorial_obj = editorial.createJsonObject();
                        editorials_arr.put(editorial_obj);
                    }
                }
                // The arrays are added last, so if an earlier put throws, the returned object has
                // neither array.
                jsonObject.put("nodes", nodesArr);
                jsonObject.put("editorials", editorials_arr);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return jsonObject;

        }

        /**
         * Rebuilds this Metadata from a JSON string. All string fields except universId are
         * required, as are both arrays; if any is missing, parsing stops with false.
         */
        public boolean parcleJsonObject(String jsonStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                // Because createJsonObject omits null fields, a Metadata saved with any null
                // required field other than universId fails to reload here.
                id = jsonObject.getString("id");
                // universId is the only optional key; when absent, the current value is kept.
                if (jsonObject.has("universId"))
                    universId = jsonObject.getString("universId");
                editor_note = jsonObject.getString("editor_note");
                metadataID = jsonObject.getString("metadataID");
                metadataMarketingname = jsonObject.getString("metadataMarketingname");
                MetaDataRequestHead = jsonObject.getString("MetaDataRequestHead");
                MetaDataRequestBody = jsonObject.getString("MetaDataRequestBody");
                metadatarequesscreenType = jsonObject.getString("metadatarequesscreenType");

                // Both arrays are read before the lists are reset, so a missing array leaves the
                // old nodes and editorials in place.
                JSONArray nodes_arr = jsonObject.getJSONArray("nodes");
                JSONArray editorial_arr = jsonObject.getJSONArray("editorials");


                // New lists replace the old ones instead of appending, so repeated parsing does
                // not duplicate entries.
                nodes = new ArrayList<>();
                editorials = new ArrayList<>();


                // Each element is turned back into a string and handed to a fresh Node's own
                // parcleJsonObject, then appended in array order. Editorials are handled the same
                // way below.
                for (int i = 0; i < nodes_arr.length(); i++) {
                    Node node = new Node();
                    String nodeStr = nodes_arr.getJSONObject(i).toString();
                    node.parcleJsonObject(nodeStr);
                    nodes.add(node);
                }

                for (int i = 0; i < editorial_arr.length(); i++) {
                    Editorial editorial = new Editorial();
                    String editorialStr = editorial_arr.getJSONObject(i).toString();
                    editorial.parcleJsonObject(editorialStr);
                    editorials.add(editorial);

                }
            } catch (JSONException ex) {
                // Scalar fields assigned before the failure keep their new values, so a false
                // result can leave the object partly updated.
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        public String toString()
        {
            // Prints the raw head and body templates, not the stripped forms, together with the
            // nested node and editorial lists.
            return "Metadata{" +
                    "id='" + id + '\'' +
                    ", universId='" + universId + '\'' +
                    ", editor_note='" + editor_note + '\'' +
                    ", metadataID='" + metadataID + '\'' +
                    ", metadataMarketingname='" + metadataMarketingname + '\'' +
                    ", MetaDataRequestHead='" + MetaDataRequestHead + '\'' +
                    ", MetaDataRequestBody='" + MetaDataRequestBody + '\'' +
                    ", metadatarequesscreenType='" + metadatarequesscreenType + '\'' +
                    ", nodes=" + nodes +
                    ", editorials=" + editorials +
                    '}';
        }
    }

}
