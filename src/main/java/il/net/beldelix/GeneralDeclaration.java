/*
 * Turns the server's general-declaration JSON reply into one shared object reached through
 * getInstance(). parcelGDJSONObject reads the top-level err, status and message, then hands the
 * data object to Data. Data fills typed fields and lists of languages, light packages, side-menu
 * entries and method details, and keeps translations, GD parameters and methods as nested maps
 * built by toMap and toList. GdParameters reads its map through the singleton's current Data, so
 * that map must already be stored there before the constructor runs. Menu building and GD
 * parameters branch on flavorName, so setFlavorName must be called before parsing, or equals on a
 * null name throws.
 */
package il.net.beldelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outer holder whose non-static inner classes read its flavorName and write its
 * translationsObject, gdParametersObject and advertiseOffers while a Data instance parses.
 */
public class GeneralDeclaration {

    /**
     * Only getInstance assigns this, on its first call, so the same instance is returned from then
     * on and nothing here clears it.
     */
    private static GeneralDeclaration generalDeclaration;
    private String err;
    private int status;
    private Data data;
    private String message;
    /**
     * Compared with equals in initSideMenuList and the GdParameters constructor, so it must be set
     * before either runs or they throw NullPointerException.
     */
    private String flavorName;
    /**
     * Raw translationsArr object from the last reply that had one, stored by Data next to its map
     * form.
     */
    private JSONObject translationsObject;
    /**
     * Raw GDparametersArr object, set by Data only after GdParameters has been built from the same
     * data.
     */
    private JSONObject gdParametersObject;
    /**
     * Two-element list from initAdvertiseOffer, or null until a reply with advertising_offer has
     * been parsed.
     */
    private List<Map<String, String>> advertiseOffers;

    public static GeneralDeclaration getInstance() {
        if (generalDeclaration == null) {
            generalDeclaration = new GeneralDeclaration();
        }

        return generalDeclaration;
    }

    // parcle general declaration json object to java object
    public boolean parcelGDJSONObject(String response) {
        // Parses a whole reply string; text that is not a JSON object makes this return false.
        // err, status and message are required: a missing or unreadable one is caught as a
        // JSONException and returns false, and any of the three assigned before the failure stay
        // set. JSONExceptions raised while Data parses are caught inside Data, so they do not turn
        // this result to false.
        try {
            JSONObject jObject = new JSONObject(response);

            this.err = jObject.getString("err");
            this.status = jObject.getInt("status");
            this.message = jObject.getString("message");

            // Without a data key the previous Data is kept, so getData can still return content
            // from an earlier reply or from initDataWithTranslations.
            if (jObject.has("data")) {
                JSONObject dataObject = jObject.getJSONObject("data");

                // this.data must point at the new Data before it parses. When this is the
                // singleton, the GdParameters constructor reached from parcleJSONObject reads its
                // map through getInstance().getData(), which has to be this new object.
                this.data = new Data();
                this.data.parcleJSONObject(dataObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFlavorName(String flavorName) {
        this.flavorName = flavorName;
    }

    public JSONObject getTranslationsObject() {
        return translationsObject;
    }

    public void setTranslationsObject(JSONObject translationsObject) {
        this.translationsObject = translationsObject;
    }

    /**
     * Seeds a fresh Data that holds only a translations map, and only while no Data exists. Once a
     * reply has been parsed the call does nothing, so it never overwrites parsed translations. If
     * the conversion throws, the new Data stays in place with translationsArr unset.
     */
    public void initDataWithTranslations(JSONObject translationsObject) {

        //translations initialization
        if (this.data == null) {
            this.data = new Data();

            try {
                // jsonToMap returns an empty map for JSONObject.NULL, so a NULL payload still
                // leaves a non-null translations map.
                this.data.setTranslationsArr(jsonToMap(translationsObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getGdParametersObject() {
        return gdParametersObject;
    }

    public void setGdParametersObject(JSONObject gdParametersObject) {
        this.gdParametersObject = gdParametersObject;
    }

    /**
     * Stores a GD parameters map on existing Data and, through setGdParametersArr, builds
     * GdParameters from it. With no Data yet the call does nothing, so initDataWithTranslations or
     * a parsed reply has to come first.
     */
    public void initDataWithGDParameters(JSONObject gdParametersObject) {

        if (this.data != null) {
            try {
                // setGdParametersArr builds GdParameters, whose constructor reads the map through
                // getInstance().getData(); it only sees the map just stored when this object is
                // the singleton.
                this.data.setGdParametersArr(jsonToMap(gdParametersObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Map<String, String>> getAdvertiseOffers() {
        return advertiseOffers;
    }

    /**
     * Always returns exactly two maps, for keys "1" and "2" of advertising_offer, so index 0 is
     * offer 1 and index 1 is offer 2. A missing key leaves its map empty instead of dropping it,
     * keeping the positions fixed. Each present offer gets url_type, url, url_external and image,
     * with optString giving an empty string for any absent field.
     */
    private List<Map<String, String>> initAdvertiseOffer(JSONObject dataObject) throws JSONException {
        Map<String, String> advertiseOffers1 = new HashMap();
        Map<String, String> advertiseOffers2 = new HashMap();

        if (dataObject.optJSONObject("advertising_offer").has("1")) {
            advertiseOffers1.put("url_type", dataObject.optJSONObject("advertising_offer").optJSONObject("1").optString("url_type"));
            advertiseOffers1.put("url", dataObject.optJSONObject("advertising_offer").optJSONObject("1").optString("url"));
            advertiseOffers1.put("url_external", dataObject.optJSONObject("advertising_offer").optJSONObject("1").optString("url_external"));
            advertiseOffers1.put("image", dataObject.optJSONObject("advertising_offer").optJSONObject("1").optString("image"));
        }

        if (dataObject.optJSONObject("advertising_offer").has("2")) {
            advertiseOffers2.put("url_type", dataObject.optJSONObject("advertising_offer").optJSONObject("2").optString("url_type"));
            advertiseOffers2.put("url", dataObject.optJSONObject("advertising_offer").optJSONObject("2").optString("url"));
            advertiseOffers2.put("url_external", dataObject.optJSONObject("advertising_offer").optJSONObject("2").optString("url_external"));
            advertiseOffers2.put("image", dataObject.optJSONObject("advertising_offer").optJSONObject("2").optString("image"));
        }

        List<Map<String, String>> advertiseOfferList = new ArrayList<>();

        advertiseOfferList.add(advertiseOffers1);
        advertiseOfferList.add(advertiseOffers2);

        return advertiseOfferList;
    }

    /**
     * Converts a JSON object into nested Java maps and lists. JSONObject.NULL is compared by
     * reference and yields an empty HashMap, so that case returns an empty map rather than null.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Rebuilds the object as a HashMap, recursing so that nested objects become maps and arrays
     * become lists via toList. Strings, numbers, booleans and JSONObject.NULL are kept as the
     * parser returned them, which is what the (int) casts in GdParameters depend on. Key order is
     * not kept, since HashMap has none.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Mirrors toMap for arrays and keeps element order by index. For example, [1, {"a": [2]}]
     * becomes a list holding 1 and a map from a to a list holding 2.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Parsed content of the reply's data object. As a non-static inner class it reads and writes
     * fields of the enclosing GeneralDeclaration, such as flavorName and advertiseOffers, while it
     * parses.
     */
    public class Data {

        private int server_time;
        private String media_server;
        private int[] throw_errorArr;
        private int[] throw_to_menu_errorArr;
        /**
         * Created together with the Data object and only appended to during parsing, so a second
         * parse on the same Data would add packages after the earlier ones; parcelGDJSONObject
         * makes a new Data for each reply.
         */
        private ArrayList<LinearPackage> linearPackages = new ArrayList<>();
        private int[] throw_to_registrationArr;
        private int[] throw_to_silentArr;
        private int translations_last_update;
        private String time_zone;
        private String guide_url;
        private String language;
        private ArrayList<Language> languagesArr;
        private ArrayList<Cached> cachedArr;
        /**
         * Translations as nested maps from jsonToMap; initSideMenuList looks up the
         * download-settings title here.
         */
        private Map<String, Object> translationsArr;
        /**
         * Source map for GdParameters, which reads it back through the singleton rather than from
         * this field directly.
         */
        private Map<String, Object> gdParametersArr;
        private Map<String, Object> methodsArr;
        private ArrayList<MethodDetails> methodsDetailsList;
        private ArrayList<SideMenuObject> menuObjects;
        /**
         * Built from gdParametersArr whenever that map is set by parsing or by setGdParametersArr;
         * null until then.
         */
        private GdParameters gdParameters;

        /**
         * Raw lightPackage array, kept after its entries are copied into linearPackages.
         */
        private JSONArray jsonPackagesArray;
        private String restore_password_url;
        private int max_device_connected_num;
        /**
         * Side-menu entries as a JSONArray rebuilt from the menuArr object; initSideMenuList reads
         * it by index.
         */
        private JSONArray menuArr;
        /**
         * Parsed from a decimal string, so it is held as a long rather than an int.
         */
        private long staticGlobalUdateTime;

        public GdParameters getGdParameters() {
            return gdParameters;
        }

        public ArrayList<Language> getLanguagesArr() {
            return languagesArr;
        }

        public void setLanguagesArr(ArrayList<Language> languagesArr) {
            this.languagesArr = languagesArr;
        }

        public ArrayList<Cached> getCachedArr() {
            return cachedArr;
        }

        public void setCachedArr(ArrayList<Cached> cachedArr) {
            this.cachedArr = cachedArr;
        }

        public int getServerTime() {
            return server_time;
        }

        public void setServerTime(int serverTime) {
            this.server_time = serverTime;
        }

        public String getMediaServer() {
            return media_server;
        }

        public void setMediaServer(String mediaServer) {
            this.media_server = mediaServer;
        }

        public int[] getThrowErrorArr() {
            return throw_errorArr;
        }

        public void setThrowErrorArr(int[] throwErrorArr) {
            this.throw_errorArr = throwErrorArr;
        }

        public int[] getThrowToMenuErrorArr() {
            return throw_to_menu_errorArr;
        }

        public void setThrowToMenuErrorArr(int[] throwToMenuErrorArr) {
            this.throw_to_menu_errorArr = throwToMenuErrorArr;
        }

        public ArrayList<LinearPackage> getLinearPackages() {
            return linearPackages;
        }

        public int[] getThrowToRegistrationArr() {
            return throw_to_registrationArr;
        }

        public void setThrowToRegistrationArr(int[] throwToRegistrationArr) {
            this.throw_to_registrationArr = throwToRegistrationArr;
        }

        public int[] getThrowToSilentArr() {
            return throw_to_silentArr;
        }

        public void setThrowToSilentArr(int[] throwToSilentArr) {
            this.throw_to_silentArr = throwToSilentArr;
        }

        public int getTranslationsLastUpdate() {
            return translations_last_update;
        }

        public void setTranslationsLastUpdate(int translationsLastUpdate) {
            this.translations_last_update = translationsLastUpdate;
        }

        public String getTimeZone() {
            return time_zone;
        }

        public void setTimeZone(String timeZone) {
            this.time_zone = timeZone;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getRestorePasswordUrl() {
            return restore_password_url;
        }

        public void setRestorePasswordUrl(String restorePasswordUrl) {
            this.restore_password_url = restorePasswordUrl;
        }

        public int getMaxDeviceConnectedNum() {
            return max_device_connected_num;
        }

        public void setMaxDeviceConnectedNum(int maxDeviceConnectedNum) {
            this.max_device_connected_num = maxDeviceConnectedNum;
        }

        public String getGuideUrl() {
            return guide_url;
        }

        public void setGuideUrl(String url) {
            this.guide_url = url;
        }

        public Map<String, Object> getTranslationsArr() {
            return translationsArr;
        }

        public void setTranslationsArr(Map<String, Object> translationsArr) {
            this.translationsArr = translationsArr;
        }

        public Map<String, Object> getGdParametersArr() {
            return gdParametersArr;
        }

        /**
         * The map must be stored before GdParameters is built, because the constructor reads
         * gdParametersArr back through getInstance().getData().
         */
        public void setGdParametersArr(Map<String, Object> gdParametersArr) {
            this.gdParametersArr = gdParametersArr;

            try {
                // If the constructor throws a JSONException, the assignment does not happen and
                // gdParameters keeps its previous value, which is null on fresh Data. Runtime
                // exceptions from missing keys or wrong types are not caught here and reach the
                // caller.
                this.gdParameters = new GdParameters();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public Map<String, Object> getMethodsArr() {
            return methodsArr;
        }

        public JSONArray getMenuArr() {
            return menuArr;
        }

        public void setMenuArr(JSONArray menuArr) {
            this.menuArr = menuArr;
        }

        public void setMethodsArr(Map<String, Object> methodsArr) {
            this.methodsArr = methodsArr;
        }

        public ArrayList<MethodDetails> getMethodsDetailsList() {
            return methodsDetailsList;
        }

        public void setMethodsDetailsList(ArrayList<MethodDetails> methodsDetailsList) {
            this.methodsDetailsList = methodsDetailsList;
        }

        public ArrayList<SideMenuObject> getMenuObjects() {
            return menuObjects;
        }

        public void setMenuObjects(ArrayList<SideMenuObject> menuObjects) {
            this.menuObjects = menuObjects;
        }

        /**
         * Copies each known key of the data object into this instance; absent keys leave their
         * fields at defaults. All steps share one try, so the first JSONException that is not
         * caught locally skips every later key, while values already assigned stay set. Runtime
         * exceptions such as NumberFormatException are not caught and leave the method. Some steps
         * write to the enclosing object: translationsObject, advertiseOffers and
         * gdParametersObject.
         */
        public void parcleJSONObject(JSONObject dataObject) {
            try {
                if (dataObject.has("server_time")) {
                    this.server_time = dataObject.getInt("server_time");
                }

                if (dataObject.has("max_device_connected_num")) {
                    this.max_device_connected_num = dataObject.getInt("max_device_connected_num");
                }

                if (dataObject.has("translations_last_update")) {
                    this.translations_last_update = dataObject.getInt("translations_last_update");
                }

                if (dataObject.has("lightPackage")) {

                    // A failure on any entry, such as a missing tierID, active or CUST, ends the
                    // loop silently; packages added before it stay in the list.
                    jsonPackagesArray = dataObject.getJSONArray("lightPackage");
                    try {
                        for (int x = 0; x < jsonPackagesArray.length(); x++) {
                            JSONObject packObj = jsonPackagesArray.getJSONObject(x);
                            LinearPackage linearPackage = new LinearPackage();
                            linearPackage.tierId = packObj.getString("tierID");
                            // Only an active value of exactly 1 counts as active; 0, 2 or any
                            // other integer gives false.
                            linearPackage.isActive = packObj.getInt("active") == 1;
                            linearPackage.cust = packObj.getString("CUST");
                            linearPackages.add(linearPackage);
                        }
                    } catch (Exception ignored) {
                    }
                }

                if (dataObject.has("media_server")) {
                    this.media_server = dataObject.getString("media_server");
                }

                if (dataObject.has("language")) {
                    this.language = dataObject.getString("language");
                }

                if (dataObject.has("time_zone")) {
                    this.time_zone = dataObject.getString("time_zone");
                }

                if (dataObject.has("guide_url")) {
                    this.guide_url = dataObject.getString("guide_url");
                }

                if (dataObject.has("restore_password_url")) {
                    this.restore_password_url = dataObject.getString("restore_password_url");
                }

                if (dataObject.has("languagesArr")) {
                    //language user
                    this.languagesArr = new ArrayList<>();
                    // Each element must be an object. A non-object element throws, and through the
                    // outer catch it stops the rest of the parse, with languagesArr holding the
                    // languages read so far.
                    JSONArray languagesArray = dataObject.getJSONArray("languagesArr");
                    for (int z = 0; z < languagesArray.length(); z++) {
                        Language language = new Language();
                        JSONObject jObject = languagesArray.getJSONObject(z);
                        language.parcelJSONObject(jObject);
                        this.languagesArr.add(language);
                    }
                }

                //cached arr
                if (dataObject.has("cachedArr")) {

                }

                //error arrs
                if (dataObject.has("throw_errorArr")) {

                }

                if (dataObject.has("throw_to_menu_errorArr")) {

                }

                if (dataObject.has("throw_to_registrationArr")) {
                    // The array is sized before filling. [3, 7] gives {3, 7}, while [3, "x"]
                    // throws at the second element and leaves {3, 0} assigned, with the later keys
                    // skipped by the outer catch.
                    JSONArray jsonArr = dataObject.getJSONArray("throw_to_registrationArr");
                    if (jsonArr != null) {
                        this.throw_to_registrationArr = new int[jsonArr.length()];
                        for (int i = 0; i < jsonArr.length(); i++) {
                            int num = jsonArr.getInt(i);
                            this.throw_to_registrationArr[i] = num;
                        }
                    }
                }

                if (dataObject.has("throw_to_silentArr")) {

                }

                //translations
                if (dataObject.has("translationsArr")) {
                    // Both forms are kept: the map on this Data for lookups, and the raw object on
                    // the enclosing instance.
                    this.translationsArr = jsonToMap(dataObject.getJSONObject("translationsArr"));
                    setTranslationsObject(dataObject.getJSONObject("translationsArr"));
                }

                //menu arr
                if (dataObject.has("menuArr")) {
                    // The server sends the menu as an object keyed by entry. Its values are
                    // collected into an array in the order the keys iterator yields them, and the
                    // empty catch skips any value that is not an object.
                    this.menuArr = new JSONArray();

                    JSONObject menuJsonObject = dataObject.getJSONObject("menuArr");
                    Iterator<String> iterator = menuJsonObject.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            JSONObject sideMenuItemObj = menuJsonObject.getJSONObject(key);
                            this.menuArr.put(sideMenuItemObj);
                        } catch (JSONException e) {
                            // Something went wrong!
                        }
                    }

                    if (this.menuArr != null) {
                        // initSideMenuList also reads translationsArr, so it picks up translations
                        // from this same reply only because translationsArr is handled above,
                        // before menuArr.
                        this.menuObjects = initSideMenuList();
                    }
                }

                //advertiseOffers
                if (dataObject.has("advertising_offer")) {
                    // advertising_offer must hold an object, because initAdvertiseOffer calls has
                    // on the result of optJSONObject.
                    advertiseOffers = initAdvertiseOffer(dataObject);
                }

                if (dataObject.has("GDparametersArr")) {

                    //GD parameters
                    this.gdParametersArr = jsonToMap(dataObject.getJSONObject("GDparametersArr"));
                    // The map has to be stored first (the line above) because the constructor
                    // reads it back through the singleton's Data. If this Data is not the
                    // singleton's current Data, the constructor reads a different map.
                    this.gdParameters = new GdParameters();
                    // Stored only after GdParameters is built, so a constructor JSONException
                    // leaves gdParametersObject at its previous value.
                    setGdParametersObject(dataObject.getJSONObject("GDparametersArr"));
                }

                //methodsArr
                if (dataObject.has("methodsArr")) {
                    // methodsArr is kept both as a nested map and as a list of MethodDetails, one
                    // per entry whose value is an object; non-object entries are skipped by the
                    // empty catch.
                    this.methodsArr = jsonToMap(dataObject.getJSONObject("methodsArr"));

                    JSONObject methodJsonObject = dataObject.getJSONObject("methodsArr");
                    this.methodsDetailsList = new ArrayList<>();
                    Iterator<String> iterator = methodJsonObject.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            JSONObject innerMethodDetailsObject = methodJsonObject.getJSONObject(key);
                            MethodDetails methodDetails = new MethodDetails();
                            if (innerMethodDetailsObject != null) {
                                // Each entry is turned into JSON text and parsed again by
                                // MethodDetails, which reads id, MethodID and MethodName. The
                                // object is added whatever that parse returns, so an entry without
                                // those keys gives a MethodDetails with null fields.
                                methodDetails.parcleJSONObject(innerMethodDetailsObject.toString());
                                this.methodsDetailsList.add(methodDetails);
                            }
                        } catch (JSONException e) {
                            // Something went wrong!
                        }
                    }
                }

                //staticGlobalUdateTime
                if (dataObject.has("staticGlobalUdateTime")) {
                    // The value is read as a string and parsed as a base-10 long, so "12345" gives
                    // 12345L. Text that is not a whole number throws NumberFormatException, which
                    // the JSONException catch below does not handle.
                    this.staticGlobalUdateTime = Long.parseLong(dataObject.getString("staticGlobalUdateTime"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds one SideMenuObject for each menuArr element, then appends fixed entries: a
         * ParentalControl entry for the play flavor, and a DownloadSettings entry for every
         * flavor. menuArr must be non-null and flavorName set, or this throws
         * NullPointerException.
         */
        public ArrayList<SideMenuObject> initSideMenuList() {
            ArrayList<SideMenuObject> arrayList = new ArrayList<>();
            SideMenuObject sideMenuObject;
            for (int i = 0; i < menuArr.length(); i++) {
                sideMenuObject = new SideMenuObject();

                try {
                    // A JSONException is printed and the SideMenuObject is still added in whatever
                    // state it reached, so the list keeps one item per menuArr element ahead of
                    // the fixed entries.
                    sideMenuObject.jsonToSideMenuObject(menuArr.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrayList.add(sideMenuObject);
            }
            if (flavorName.equals("play"))
                arrayList.add(new SideMenuObject("בקרת הורים", "90", "7", "", "", "ParentalControl", "1", "7", "0"));

            // The title stays empty unless the translation exists and is not blank, so a value of
            // "   " still gives an empty title.
            String titleTranslation = "";

            if (translationsArr != null
                    && translationsArr.containsKey("Play_sideMenu_downloadSettings")
                    && translationsArr.get("Play_sideMenu_downloadSettings") != null
                    && !translationsArr.get("Play_sideMenu_downloadSettings").toString().isBlank()) {

                titleTranslation = translationsArr.get("Play_sideMenu_downloadSettings").toString();
            }
            arrayList.add(new SideMenuObject(titleTranslation, "0", "0", "", "", "DownloadSettings", "1", "7", "0"));

            return arrayList;
        }

        public long getStaticGlobalUdateTime() {
            return staticGlobalUdateTime;
        }

        public void setStaticGlobalUdateTime(long staticGlobalUdateTime) {
            this.staticGlobalUdateTime = staticGlobalUdateTime;
        }
    }

    /**
     * Typed view of the GD parameters map, filled once by the constructor. Integer and boolean
     * values are unboxed with casts and are therefore required, while a missing string value
     * simply becomes null.
     */
    public class GdParameters {
        int FirstScreenLayout;
        int layoutMovieGrid;
        int folderScreenLayoutGrid;
        int layoutNotMovieNotChapter;
        int layoutSeason;
        int layoutChapterFromSeasons;
        int layoutChapterFromSeason;
        int max_device_connected_num;
        String tvguide_oster_url;
        int loginFailTimes;
        String PlayP1;
        String PlayP2;
        String PlayP3;
        String PlayPromotionSmall;
        String PlayPromotionLarge;
        String PlayPromotionPC;
        String domain;
        String nodeId;
        String unixTime;
        String cdrUrl;
        String mediaServer;
        String metadataIdString;
        MetadataIds metadataIds;
        String facebookURL;
        String youTubeURL;
        int openSessionTimerAtMin;
        String dorsafenURL;
        String unixTimeHoursChannel;
        String clientID;
        String btv_cur_start_event;
        String epg_poster_url;
        int btvUniverseId;
        String adsPackageName;
        String advertiseUrl;
        String advertiseImagePath;
        double dorsafenTimeoutInterval;
        int daylight_savings_offset;
        int linupHoursInterval;
        /**
         * Final, so it must be assigned on every path through the constructor that completes
         * normally.
         */
        private final int metadataRetrievalInterval;
        /**
         * The default of 15 survives only for the tricom flavor, where the constructor does not
         * read MinDownloadPercentageValForPlaying.
         */
        int minDownloadPercentageValForPlaying = 15;
        /**
         * Stays 0 unless the flavor is play and splashAD_delay_sec is present.
         */
        int advertiseDelayInSec = 0; // in seconds
        int channelList;
        int programList;
        int current_program;
        /**
         * Stays false for tricom. For other flavors it is read from shouldClearCache.
         */
        boolean shouldClearCache = false;
        /**
         * Read only for the next flavor. It stays false for every other flavor.
         */
        boolean shouldShowLinear = false;
        private final boolean shouldSendUserMac;
        private final int newLinearFetcher_SilentLoginInterval;
        private String titleSort;
        private String descendingSort;
        private String defaultSort;
        private String sortKey;
        private String zapNumber;

        public String getTitleSort() {
            return titleSort;
        }

        public void setTitleSort(String title_sort) {
            titleSort = title_sort;
        }

        public String getDescendingSort() {
            return descendingSort;
        }

        public void setDescendingSort(String descending_sort) {
            descendingSort = descending_sort;
        }

        public String getDefaultSort() {
            return defaultSort;
        }

        public void setDefaultSort(String default_sort) {
            defaultSort = default_sort;
        }

        public String getSortKey() {
            return sortKey;
        }

        public void setSortKey(String sort_key) {
            sortKey = sort_key;
        }

        public boolean getShouldShowLinear() {
            return shouldShowLinear;
        }

        public boolean getShouldSendUserMac() {
            return shouldSendUserMac;
        }

        public void setShouldShowLinear(boolean shouldShowLinear) {
            this.shouldShowLinear = shouldShowLinear;
        }

        public int getNewLinearFetcher_SilentLoginInterval() {
            return newLinearFetcher_SilentLoginInterval;
        }

        /**
         * Reads the map from getInstance().getData(), not from the Data that created this object,
         * so the singleton's Data must already hold the GD parameters map. Keys are read in order.
         * A missing int or boolean key throws NullPointerException on unboxing, a value of another
         * type throws ClassCastException, and a missing string key gives null.
         */
        public GdParameters() throws JSONException {

            Map<String, Object> gdParametersArray = getInstance().getData().getGdParametersArr();
            this.FirstScreenLayout = (int) gdParametersArray.get("screentypegroup_firstscreenlayout");
            this.layoutMovieGrid = (int) gdParametersArray.get("screentypegroup_assetscreenlayoutmoviegrid");
            this.folderScreenLayoutGrid = (int) gdParametersArray.get("screentypegroup_folderscreenlayoutgrid");
            this.layoutNotMovieNotChapter = (int) gdParametersArray.get("screentypegroup_assetscreenlayout_notmovieand_not_chapter");
            this.layoutSeason = (int) gdParametersArray.get("screentypegroup_folderscreenlayoutseason");
            this.layoutChapterFromSeasons = (int) gdParametersArray.get("screentypegroup_assetscreenlayoutchapterfromseasons");
            this.layoutChapterFromSeason = (int) gdParametersArray.get("screentypegroup_assetscreenlayoutchapterfromseason");
            this.max_device_connected_num = (int) gdParametersArray.get("max_device_connected_num");
            this.tvguide_oster_url = (String) gdParametersArray.get("tvguide_poster_url");
            this.loginFailTimes = (int) gdParametersArray.get("loginFailTimes");
            this.PlayP1 = (String) gdParametersArray.get("PlayP1");
            this.PlayP2 = (String) gdParametersArray.get("PlayP2");
            this.PlayP3 = (String) gdParametersArray.get("PlayP3");
            this.PlayPromotionSmall = (String) gdParametersArray.get("PlayPromotionSmall");
            this.PlayPromotionLarge = (String) gdParametersArray.get("PlayPromotionLarge");
            this.PlayPromotionPC = (String) gdParametersArray.get("PlayPromotionPC");
            this.domain = (String) gdParametersArray.get("domain");
            this.nodeId = (String) gdParametersArray.get("nodeid");
            this.unixTime = (String) gdParametersArray.get("unixtime");
            this.cdrUrl = (String) gdParametersArray.get("cdrurl");
            this.mediaServer = (String) gdParametersArray.get("media_server");
            this.metadataIdString = (String) gdParametersArray.get("metadataid");
            // Backslashes are stripped before parseMetadataId parses the text as JSON; a missing
            // metadataid throws NullPointerException here.
            this.metadataIdString = this.metadataIdString.replace("\\", "");

            //метод отпарсивает metadataid
            parseMetadataId();

            this.facebookURL = (String) gdParametersArray.get("FacebookURL");
            this.youTubeURL = (String) gdParametersArray.get("YouTubeURL");
            this.openSessionTimerAtMin = (int) gdParametersArray.get("openSessionTimerAtMin");
            this.dorsafenURL = (String) gdParametersArray.get("nagradomain");
            this.unixTimeHoursChannel = (String) gdParametersArray.get("UnixTimeHoursChannel");
            this.clientID = (String) gdParametersArray.get("clientid");
            // The value is read as a Number, so both a Double and a whole number such as 30, which
            // the parser stores as an Integer, are accepted.
            this.dorsafenTimeoutInterval = ((Number) gdParametersArray.get("keepAliveInterval")).doubleValue();
            // A plain cast, so a whole number is required here; a value such as 30.5 throws
            // ClassCastException instead of being widened like keepAliveInterval.
            this.metadataRetrievalInterval = (int) gdParametersArray.get("metadataRetrievalInterval");
            this.newLinearFetcher_SilentLoginInterval = (int) gdParametersArray.get("NewLinearFetcher_SilentLoginInterval");

            // Sort settings are optional: each is read only if its key exists and otherwise stays
            // null.
            if (gdParametersArray.containsKey("isTitleSort")) {
                titleSort = (String) gdParametersArray.get("isTitleSort");
            }
            if (gdParametersArray.containsKey("isDesc")) {
                descendingSort = (String) gdParametersArray.get("isDesc");
            }
            if (gdParametersArray.containsKey("defaultsort")) {
                defaultSort = (String) gdParametersArray.get("defaultsort");
            }
            if (gdParametersArray.containsKey("sortKey")) {
                sortKey = (String) gdParametersArray.get("sortKey");
            }

            // For every flavor except tricom the lineup interval is fixed at 4 instead of being
            // read from the map; tricom keeps 0.
            if (!GeneralDeclaration.this.flavorName.equals("tricom"))
                linupHoursInterval = 4;
            if (GeneralDeclaration.this.flavorName.equals("next") || GeneralDeclaration.this.flavorName.equals("play")) {
                // Read only for next and play; other flavors leave adsPackageName null.
                this.adsPackageName = (String) gdParametersArray.get("ads_package");
            }
            if (GeneralDeclaration.this.flavorName.equals("next")) {
                this.shouldShowLinear = (boolean) gdParametersArray.get("ShouldShowLinear");
            }
            // Required for every flavor, so a missing key throws NullPointerException on unboxing.
            this.shouldSendUserMac = (boolean) gdParametersArray.get("shouldSendUserMac");
            this.channelList = (int) gdParametersArray.get("channel_list");
            this.programList = (int) gdParametersArray.get("program_Grid");
            this.current_program = (int) gdParametersArray.get("event_List");
            this.zapNumber = (String) gdParametersArray.get("zapnumber");
            this.btv_cur_start_event = (String) gdParametersArray.get("BTV_cur_start_event");
            this.btvUniverseId = (int) gdParametersArray.get("BTV_universe");
            this.epg_poster_url = (String) gdParametersArray.get("EPG_Poster_URL");
            this.daylight_savings_offset = (int) gdParametersArray.get("daylight_savings_offset");
            if (GeneralDeclaration.this.flavorName.equals("play")) {
                // The null check turns a missing key into 0, so only a present value is unboxed.
                this.advertiseDelayInSec = gdParametersArray.get("splashAD_delay_sec") != null ? (int) gdParametersArray.get("splashAD_delay_sec") : 0;
            }
            // These keys are required for all flavors except tricom. The stroke colour gets a
            // leading "#", so 00AA00 becomes #00AA00, and a missing colour gives "#null" rather
            // than an exception.
            if (!GeneralDeclaration.this.flavorName.equals("tricom")) {
                this.shouldClearCache = (boolean) gdParametersArray.get("shouldClearCache");
                this.minDownloadPercentageValForPlaying = (int) gdParametersArray.get("MinDownloadPercentageValForPlaying");
                this.downloadProgressRotationDelayMilisec = (int) gdParametersArray.get(Constants.DownloadProgressRotationDelayMilsec);
                this.downloadProgressRotationSpeedMilsec = (int) gdParametersArray.get(Constants.DownloadProgressRotationSpeedMilsec);
                this.finishedDownloadStrokeColor = "#" + (String) gdParametersArray.get(Constants.FinishedDownloadStrokeColor);
            }
        }

        public int getAdvertiseDelayInSec() {
            return advertiseDelayInSec;
        }

        /**
         * Declared after the constructor but set inside it, only for non-tricom flavors; tricom
         * leaves them at 0 and null.
         */
        private int downloadProgressRotationDelayMilisec;
        private int downloadProgressRotationSpeedMilsec;
        private String finishedDownloadStrokeColor;

        public int getDownloadProgressRotationDelayMilisec() {
            return downloadProgressRotationDelayMilisec;
        }

        public int getDownloadProgressRotationSpeedMilsec() {
            return downloadProgressRotationSpeedMilsec;
        }

        public String getFinishedDownloadStrokeColor() {
            return finishedDownloadStrokeColor;
        }

        /**
         * metadataIdString must be a JSON object whose metadataid value holds an array of objects.
         * promotion is checked on its own, while node, editorials, vl and btv form an else-if
         * chain, so an object with both node and btv sets only node. A later object with the same
         * key replaces the earlier array.
         */
        private void parseMetadataId() throws JSONException {
            JSONObject jObj = new JSONObject(metadataIdString);
            String jObj2 = jObj.getString("metadataid");
            JSONArray jArray = new JSONArray(jObj2);
            ArrayList<JSONObject> objects = new ArrayList();
            for (int i = 0; i < jArray.length(); i++) {
                objects.add(jArray.getJSONObject(i));
            }
            metadataIds = new MetadataIds();
            for (int l = 0; l < objects.size(); l++) {
                if (objects.get(l).has("promotion")) {
                    // The list text loses its brackets and quotes and is split on commas, so
                    // ["12","34"] becomes 12,34 and then {"12", "34"}. Spaces are kept, and an
                    // empty [] gives one empty string.
                    String ids = objects.get(l).getString("promotion");
                    ids = ids.replace("[", "");
                    ids = ids.replace("]", "");
                    ids = ids.replace("\"", "");
                    String[] result = ids.split(",");
                    metadataIds.setPromotion(result);
                }
                if (objects.get(l).has("node")) {

                    String ids = objects.get(l).getString("node");
                    ids = ids.replace("[", "");
                    ids = ids.replace("]", "");
                    ids = ids.replace("\"", "");
                    String[] result = ids.split(",");
                    metadataIds.setNode(result);
                } else if (objects.get(l).has("editorials")) {
                    String ids = objects.get(l).getString("editorials");
                    ids = ids.replace("[", "");
                    ids = ids.replace("]", "");
                    ids = ids.replace("\"", "");
                    String[] result = ids.split(",");
                    metadataIds.setEditorials(result);
                } else if (objects.get(l).has("vl")) {
                    String ids = objects.get(l).getString("vl");
                    ids = ids.replace("[", "");
                    ids = ids.replace("]", "");
                    ids = ids.replace("\"", "");
                    String[] result = ids.split(",");
                    metadataIds.setVirtualLink(result);
                } else if (objects.get(l).has("btv")) {
                    String ids = objects.get(l).getString("btv");
                    ids = ids.replace("[", "");
                    ids = ids.replace("]", "");
                    ids = ids.replace("\"", "");
                    String[] result = ids.split(",");
                    metadataIds.setBtv(result);
                }
            }
        }

        public int getFirstScreenLayout() {
            return FirstScreenLayout;
        }

        public int getLayoutMovieGrid() {
            return layoutMovieGrid;
        }

        public int getFolderScreenLayoutGrid() {
            return folderScreenLayoutGrid;
        }

        public int getLayoutNotMovieNotChapter() {
            return layoutNotMovieNotChapter;
        }

        public int getLayoutSeason() {
            return layoutSeason;
        }

        public int getLayoutChapterFromSeasons() {
            return layoutChapterFromSeasons;
        }

        public int getLayoutChapterFromSeason() {
            return layoutChapterFromSeason;
        }

        public int getMax_device_connected_num() {
            return max_device_connected_num;
        }

        public String getTvguide_oster_url() {
            return tvguide_oster_url;
        }

        public int getLoginFailTimes() {
            return loginFailTimes;
        }

        public String getPlayP1() {
            return PlayP1;
        }

        public String getPlayP2() {
            return PlayP2;
        }

        public String getPlayP3() {
            return PlayP3;
        }

        public String getPlayPromotionSmall() {
            return PlayPromotionSmall;
        }

        public String getPlayPromotionLarge() {
            return PlayPromotionLarge;
        }

        public String getPlayPromotionPC() {
            return PlayPromotionPC;
        }

        public String getDomain() {
            return domain;
        }

        public String getNodeId() {
            return nodeId;
        }

        public String getZapNumber() {
            return zapNumber;
        }

        public void setZapNumber(String zapNumber) {
            this.zapNumber = zapNumber;
        }

        public String getUnixTime() {
            return unixTime;
        }

        public String getCdrUrl() {
            return cdrUrl;
        }

        public String getMediaServer() {
            return mediaServer;
        }

        public String getMetadataIdString() {
            return metadataIdString;
        }

        public MetadataIds getMetadataIds() {
            return metadataIds;
        }

        public String getFacebookURL() {
            return facebookURL;
        }

        public void setFacebookURL(String facebookURL) {
            this.facebookURL = facebookURL;
        }

        public String getYouTubeURL() {
            return youTubeURL;
        }

        public void setYouTubeURL(String youTubeURL) {
            this.youTubeURL = youTubeURL;
        }

        public int getOpenSessionTimerAtMin() {
            return openSessionTimerAtMin;
        }

        public void setOpenSessionTimerAtMin(int openSessionTimerAtMin) {
            this.openSessionTimerAtMin = openSessionTimerAtMin;
        }

        public String getDorsafenURL() {
            return dorsafenURL;
        }

        public void setDorsafenURL(String dorsafenURL) {
            this.dorsafenURL = dorsafenURL;
        }

        public int getChannelList() {
            return channelList;
        }

        public void setChannelList(int channelList) {
            this.channelList = channelList;
        }

        public int getProgramList() {
            return programList;
        }

        public void setProgramList(int programList) {
            this.programList = programList;
        }

        public int getCurrent_program() {
            return current_program;
        }

        public void setCurrent_program(int current_program) {
            this.current_program = current_program;
        }

        public String getUnixTimeHoursChannel() {
            return unixTimeHoursChannel;
        }

        public void setUnixTimeHoursChannel(String unixTimeHoursChannel) {
            this.unixTimeHoursChannel = unixTimeHoursChannel;
        }

        public String getClientID() {
            return clientID;
        }

        public void setClientID(String clientID) {
            this.clientID = clientID;
        }

        public String getBtv_cur_start_event() {
            return btv_cur_start_event;
        }

        public void setBtv_cur_start_event(String btv_cur_start_event) {
            this.btv_cur_start_event = btv_cur_start_event;
        }

        /**
         * Returns the stored int as text, so 7 becomes "7".
         */
        public String getBtvUniverseId() {
            return String.valueOf(btvUniverseId);
        }

        public void setBtvUniverseId(int btvUniverseId) {
            this.btvUniverseId = btvUniverseId;
        }

        public String getEpg_poster_url() {
            return epg_poster_url;
        }

        public void setEpg_poster_url(String epg_poster_url) {
            this.epg_poster_url = epg_poster_url;
        }

        public int getDaylight_savings_offset() {
            return daylight_savings_offset;
        }

        public void setDaylight_savings_offset(int daylight_savings_offset) {
            this.daylight_savings_offset = daylight_savings_offset;
        }

        public boolean isShouldClearCache() {
            return shouldClearCache;
        }

        public void setShouldClearCache(boolean shouldClearCache) {
            this.shouldClearCache = shouldClearCache;
        }

        /**
         * Widens the stored int, so 30 is returned as 30.0.
         */
        public double getMetadataRetrievalInterval() {
            return metadataRetrievalInterval;
        }

        public double getDorsafenTimeoutInterval() {
            return dorsafenTimeoutInterval;
        }

        public String getAdsPackageName() {
            return adsPackageName;
        }

        public void setAdsPackageName(String adsPackageName) {
            this.adsPackageName = adsPackageName;
        }

        public int getLinupHoursInterval() {
            return linupHoursInterval;
        }

        public void setLinupHoursInterval(int linupHoursInterval) {
            this.linupHoursInterval = linupHoursInterval;
        }

        public int getMinDownloadPercentageValForPlaying() {
            return minDownloadPercentageValForPlaying;
        }

        public void setMinDownloadPercentageValForPlaying(int minDownloadPercentageValForPlaying) {
            this.minDownloadPercentageValForPlaying = minDownloadPercentageValForPlaying;
        }

        /**
         * Holds the ID lists that parseMetadataId extracts; each array stays null when no
         * metadataid object carried its key.
         */
        public class MetadataIds {
            private String[] promotion;
            private String[] editorials;
            private String[] virtualLink;
            private String[] node;
            private String[] btv;

            public void setVirtualLink(String[] virtualLink) {
                this.virtualLink = virtualLink;
            }

            public String[] getPromotion() {
                return promotion;
            }

            public void setPromotion(String[] promotion) {
                this.promotion = promotion;
            }

            public String[] getEditorials() {
                return editorials;
            }

            public void setEditorials(String[] editorials) {
                this.editorials = editorials;
            }

            public String[] getNode() {
                return node;
            }

            public void setNode(String[] node) {
                this.node = node;
            }

            public String[] getVirtualLink() {
                return virtualLink;
            }

            public String[] getBtv() {
                return btv;
            }

            public void setBtv(String[] btv) {
                this.btv = btv;
            }
        }
    }

    /**
     * One light-package entry. There are no setters: Data writes the private fields directly while
     * parsing, which Java allows between classes nested in the same top-level class.
     */
    public class LinearPackage {
        private String tierId;
        private String cust;
        private boolean isActive = false;

        public String getTierId() {
            return tierId;
        }

        public boolean isActive() {
            return isActive;
        }

        public String getCust() {
            return cust;
        }
    }

    /**
     * Plain holder of a menu id, title and list of ItemsArr entries, set only through its setters.
     */
    public class DynamicMenuArr {
        private String id;
        private String title;
        private ArrayList<ItemsArr> itemsArr;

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

        public ArrayList<ItemsArr> getItemsArr() {
            return itemsArr;
        }

        public void setItemsArr(ArrayList<ItemsArr> itemsArr) {
            this.itemsArr = itemsArr;
        }
    }

    /**
     * Plain holder for one menu item's title, application path and order number.
     */
    public class ItemsArr {
        private String title;
        private String application_path;
        private int order_num;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getApplicationPath() {
            return application_path;
        }

        public void setApplicationPath(String applicationPath) {
            this.application_path = applicationPath;
        }

        public int getOrderNum() {
            return order_num;
        }

        public void setOrderNum(int orderNum) {
            this.order_num = orderNum;
        }
    }

    /**
     * One entry of languagesArr, filled by parcelJSONObject from whichever keys are present.
     */
    public class Language {

        private String active;
        private String id;
        private String title;
        private String description;
        private String direction;

        public String getActive() {
            return active;
        }

        public void setActive(String active) {
            this.active = active;
        }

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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        /**
         * Each key is optional and copied as a string. One catch covers the whole block, so a
         * failure on one key leaves the keys after it unset.
         */
        public void parcelJSONObject(JSONObject jsonObject) {

            try {

                // Does the language object have the active key inside?
                if (jsonObject.has("active"))
                    this.active = jsonObject.getString("active");

                // Does the field exist in the language object?
                if (jsonObject.has("id"))
                    this.id = jsonObject.getString("id");

                // Does the field exist in the language object?
                if (jsonObject.has("title"))
                    this.title = jsonObject.getString("title");

                // Does the field exist in the language object?
                if (jsonObject.has("description"))
                    this.description = jsonObject.getString("description");

                // Does the direction key exist in the language object?
                if (jsonObject.has("direction"))
                    this.direction = jsonObject.getString("direction");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class Cached {


    }


    /**
     * One entry of methodsArr; Data fills it by passing the entry's JSON text to parcleJSONObject.
     */
    public class MethodDetails {

        private String id;
        private String methodName;
        private String methodId;

        public MethodDetails() {

        }

        public MethodDetails(String id, String methodName, String methodId) {
            this.id = id;
            this.methodName = methodName;
            this.methodId = methodId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public String getMethodId() {
            return methodId;
        }

        public void setMethodId(String methodId) {
            this.methodId = methodId;
        }

        /**
         * Parses JSON text and copies id, MethodID and MethodName when present. Returns false only
         * when the text is not a valid object or a present value cannot be read as a string, and
         * fields set before such a failure are kept.
         */
        public boolean parcleJSONObject(String response) {
            try {
                JSONObject jObject = new JSONObject(response);

                // Does the field exist in the method object?
                if (jObject.has("id"))
                    this.id = jObject.getString("id");

                if (jObject.has("MethodID"))
                    this.methodId = jObject.getString("MethodID");

                if (jObject.has("MethodName"))
                    this.methodName = jObject.getString("MethodName");


            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }
}
