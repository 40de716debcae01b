/*
 * Models a TV channel and its nested editorial, technical, product, price, rating and name
 * records, and converts each to and from org.json objects. Each nested type pairs a
 * createJsonObject that builds its JSON with a parcleJsonObject that reads a JSON string back.
 * When a required key is missing or mistyped, parcleJsonObject prints the stack trace and returns
 * false. Channel drives the round trip: it writes its own keys plus the editorial and technical
 * blocks, then parses them back with editorial first, because technical parsing reads the
 * editorial block's HLS flag through the enclosing Channel. The nested types are inner classes, so
 * each instance holds a reference to an enclosing instance. createCopy reuses the round trip to
 * build a separate copy, and setProgramArrayList picks the current program from a schedule.
 */
package il.velriza.tricom.networking.Pojo;

import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channels sort in ascending editorial channel number through compareTo, so sorting a list of them
 * orders it the way the editorial block numbers the channels.
 */
public class Channel implements Comparable<Channel> {

    /**
     * Holds the channel key. It is written and read under the JSON key "e" and reached through
     * getE and setE.
     */
    private String    channelKey;
    private String    locale;
    /**
     * Neither createJsonObject nor parcleJsonObject touches this field, so it is lost on a JSON
     * round trip and in createCopy.
     */
    private List<String> deviceType = null;
    /**
     * Written and read under the JSON key "t" and reached through getT and setT.
     */
    private String    typeCode;
    private String         provider;
    /**
     * Both blocks start as empty instances, so their getters return non-null before any parse.
     * parcleJsonObject replaces both with fresh objects.
     */
    private ChannelEditorial channelEditorial         = new ChannelEditorial();
    private Technical        technical                = new Technical();
    /**
     * Holds the schedule given to setProgramArrayList. It is not serialised, so a copy made by
     * createCopy starts with an empty list.
     */
    private ArrayList<Program> programArrayList         = new ArrayList<>();
    /**
     * After setProgramArrayList this is the head of the trimmed schedule. createJsonObject leaves
     * it out, so createCopy copies it separately.
     */
    private Program          currentProgram;

    public String getE() {
        return channelKey;
    }

    public void setE(String e) {
        this.channelKey = e;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<String> getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(List<String> deviceType) {
        this.deviceType = deviceType;
    }

    public String getT() {
        return typeCode;
    }

    public void setT(String t) {
        this.typeCode = t;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public ChannelEditorial getChannelEditorial() {
        return channelEditorial;
    }

    public void setChannelEditorial(ChannelEditorial channelEditorial) {
        this.channelEditorial = channelEditorial;
    }

    public Technical getTechnical() {
        return technical;
    }

    public void setTechnical(Technical technical) {
        this.technical = technical;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this channel.
     */
    public ArrayList<Program> getProgramArrayList() {
        return programArrayList;
    }

    /**
     * Trims ended programs from the head of the caller's list in place, sets the new head as
     * current, and keeps that same list object rather than a copy. The list must still hold a
     * program after trimming, otherwise get(0) throws IndexOutOfBoundsException. An empty list
     * throws at the very first get(0).
     */
    public void setProgramArrayList(ArrayList<Program> programArrayList) {

        // With start-over off, this check and the next can each drop an ended head. For [A ended,
        // B ended, C], A and B go and C becomes current. With start-over on, only the next check
        // runs, so A goes and B, although ended, becomes current.
        if ((!getChannelEditorial().getStartOverSupport()) && (programArrayList.get(0).isCurrentProgramDidEnd())) {
            programArrayList.remove(0);
        }
        // Skip a program that already ended
        if(programArrayList.get(0).isCurrentProgramDidEnd()){
            programArrayList.remove(0);
        }
        // The current program is chosen before the field is reassigned, so both always refer to
        // the same trimmed list.
        setCurrentProgram(programArrayList.get(0));
        this.programArrayList = programArrayList;
    }

    public Program getCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(Program currentProgram) {
        this.currentProgram = currentProgram;
    }

    /**
     * Walks from the editorial block to its PlatformID, then its ClientID, its first topic, and
     * that topic's lang-th entry, and returns that entry's title. lang is a list position, not a
     * langid. For langs [{langid 7, "A"}, {langid 9, "B"}], a lang of 1 returns "B". Any exception
     * on the way gives the fixed "Sport", for example a null platform or client, no topics, or an
     * index out of range. A Lang parsed without "Title" returns null.
     */
    public String extractFilter(int lang) {
        try {
            return getChannelEditorial().getPlatformID().getClientID()
                                        .getTopics()
                                        .get(0)
                                        .getLangs()
                                        .get(lang)
                                        .getTitle();
        } catch (Exception e) {
            return "Sport";
        }
    }

    /**
     * Writes the channel's own keys and the editorial and technical blocks. deviceType, the
     * program list and the current program are not written. A JSONException is only printed, so
     * the caller gets whatever keys were put before it.
     */
    public JSONObject createJsonObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("e", channelKey);
            jsonObject.put("locale", locale);
            jsonObject.put("t", typeCode);
            jsonObject.put("provider", provider);
            jsonObject.put("editorial", channelEditorial.createJsonObject());
            jsonObject.put("technical", technical.createJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Parses a JSON string whose keys "e", "locale", "t", "provider", "editorial" and "technical"
     * are required. A missing or mistyped key returns false. Fields are assigned as they are read,
     * so a failure partway leaves the earlier fields already overwritten. A JSONException caught
     * inside the editorial or technical parse never reaches here, so a malformed inner block
     * inside a well-formed wrapper still returns true.
     */
    public boolean parcleJsonObject(String s) {

        boolean isSuccess = true;

        try {

            JSONObject webScoketObject = new JSONObject(s);

            channelKey = webScoketObject.getString("e");
            locale = webScoketObject.getString("locale");
            typeCode = webScoketObject.getString("t");
            provider = webScoketObject.getString("provider");

            // Editorial has to be parsed before technical. Technical.parcleJsonObject reads this
            // editorial block's PlatformID through Channel.this when it decides the OTT flag.
            channelEditorial = new ChannelEditorial();
            channelEditorial.parcleJsonObject(webScoketObject.getJSONObject("editorial").toString());

            // The new Technical is created inside this channel, so its enclosing Channel is this
            // one and it sees the editorial block just parsed above.
            technical = new Technical();
            technical.parcleJsonObject(webScoketObject.getJSONObject("technical").toString());

        } catch (JSONException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    // Create copy of instance
    public Channel createCopy() {
        // Builds the copy through a JSON round trip, so only what createJsonObject writes reaches
        // it. deviceType and the program list do not. Every nested object in the copy is a new
        // instance that belongs to the copy.
        Channel channel = new Channel();
        // The parse result is ignored. If parsing stops partway, the copy keeps whichever fields
        // were set before the failure.
        channel.parcleJsonObject(createJsonObject().toString());
        //Add the runnig program
        if (currentProgram != null) {
            // The current program travels through Program's own JSON round trip, because Channel's
            // JSON has no slot for it. In the copy it is current without being in the copy's empty
            // program list.
            Program program = new Program();
            program.parcleJsonObject(currentProgram.createJsonObject().toString());
            channel.setCurrentProgram(program);
        }
        return channel;
    }

    @Override
    public int compareTo(Channel another) {
        // Compares only the editorial tvChannel, not the technical one. Channel 5 against channel
        // 12 gives -7, so channel 5 sorts first.
        return channelEditorial.getTvChannel() - another.getChannelEditorial().getTvChannel();
    }

    @Override
    public String toString() {
        // Also prints the program list and current program, which createJsonObject leaves out. The
        // editorial and technical blocks print as default object identities, since neither class
        // overrides toString.
        return "Channel{" +
               "e='" + channelKey + '\'' +
               ", locale='" + locale + '\'' +
               ", deviceType=" + deviceType +
               ", t='" + typeCode + '\'' +
               ", provider='" + provider + '\'' +
               ", channelEditorial=" + channelEditorial +
               ", technical=" + technical +
               ", programArrayList=" + programArrayList +
               ", currentProgram=" + currentProgram +
               '}';
    }

    /**
     * Editorial metadata for the channel, read from the "editorial" block. As an inner class, each
     * instance is tied to a Channel.
     */
    public class ChannelEditorial {

        private Rating rating;
        private Nls nls;
        private int    guardTime;
        private String title;
        /**
         * Only its setter fills this list. This class's JSON methods neither write nor read it.
         */
        private List<Object> productRefs         = null;
        private int    tvChannel;
        private String         companyId;
        private String         provider;
        private int            guardTimeEnd;
        /**
         * Channel.setProgramArrayList reads this flag to decide whether an ended first program is
         * removed before the second check.
         */
        private boolean        startOverSupport;
        private String         nPvrSupport;
        private String         longName;
        private boolean        active;
        /**
         * createJsonObject writes this list, but parcleJsonObject does not read it back.
         */
        private List<Object>   deviceType        = null;
        private String         shortName;
        private String         type;
        private String         id;
        private boolean        catchUpSupport;
        /**
         * Every parse that reaches the PlatformID step replaces this with a fresh PlatformID, so
         * it is non-null afterwards even when the JSON has no "PlatformID" key.
         */
        private PlatformID     platformID;

        public Rating getRating() {
            return rating;
        }

        public void setRating(Rating rating) {
            this.rating = rating;
        }

        public Nls getNls() {
            return nls;
        }

        public void setNls(Nls nls) {
            this.nls = nls;
        }

        public int getGuardTime() {
            return guardTime;
        }

        public void setGuardTime(int guardTime) {
            this.guardTime = guardTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Object> getProductRefs() {
            return productRefs;
        }

        public void setProductRefs(List<Object> productRefs) {
            this.productRefs = productRefs;
        }

        public int getTvChannel() {
            return tvChannel;
        }

        public void setTvChannel(int tvChannel) {
            this.tvChannel = tvChannel;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public int getGuardTimeEnd() {
            return guardTimeEnd;
        }

        public void setGuardTimeEnd(int guardTimeEnd) {
            this.guardTimeEnd = guardTimeEnd;
        }

        public boolean getStartOverSupport() {
            return startOverSupport;
        }

        public void setStartOverSupport(boolean startOverSupport) {
            this.startOverSupport = startOverSupport;
        }

        public String getNPvrSupport() {
            return nPvrSupport;
        }

        public void setNPvrSupport(String nPvrSupport) {
            this.nPvrSupport = nPvrSupport;
        }

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public boolean getActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public List<Object> getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(List<Object> deviceType) {
            this.deviceType = deviceType;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean getCatchUpSupport() {
            return catchUpSupport;
        }

        public void setCatchUpSupport(boolean catchUpSupport) {
            this.catchUpSupport = catchUpSupport;
        }

        public PlatformID getPlatformID() {
            return platformID;
        }

        public void setPlatformID(PlatformID platformID) {
            this.platformID = platformID;
        }

        /**
         * A null rating or nls is written as an empty object, because parcleJsonObject fetches
         * "Rating" and "nls" with getJSONObject and would fail on a round trip without them.
         */
        public JSONObject createJsonObject() {

            JSONObject objectJSON = new JSONObject();

            try {

                objectJSON.put("Rating", (rating != null) ? rating.createJsonObject() : new JSONObject());
                objectJSON.put("nls", (nls != null) ? nls.createJsonObject() : new JSONObject());
                objectJSON.put("guardTime", guardTime);
                objectJSON.put("Title", title);
                objectJSON.put("tvChannel", tvChannel);
                objectJSON.put("companyId", companyId);
                objectJSON.put("provider", provider);
                objectJSON.put("guardTimeEnd", guardTimeEnd);
                objectJSON.put("startOverSupport", startOverSupport);
                objectJSON.put("nPvrSupport", nPvrSupport);
                objectJSON.put("longName", longName);
                objectJSON.put("active", active);
                objectJSON.put("deviceType", deviceType);
                objectJSON.put("shortName", shortName);
                objectJSON.put("type", type);
                objectJSON.put("id", id);
                objectJSON.put("catchUpSupport", catchUpSupport);
                // PlatformID is written as a one-element array, which matches parcleJsonObject
                // reading it with getJSONArray.
                objectJSON.put("PlatformID", platformID.createJsonObject());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return objectJSON;
        }

        /**
         * Every key from "Rating" through "catchUpSupport" is required and read in order. The
         * first missing one returns false and leaves the later fields unchanged. Only "PlatformID"
         * is optional. Rating and Nls are created before their own parse runs, so their missing
         * keys become defaults rather than failures.
         */
        public boolean parcleJsonObject(String s) {

            boolean isSuccess = true;

            try {

                JSONObject jsonObject = new JSONObject(s);

                rating = new Rating();
                rating.parcleJsonObject(jsonObject.getJSONObject("Rating").toString());

                nls = new Nls();
                nls.parcleJsonObject(jsonObject.getJSONObject("nls").toString());

                guardTime = jsonObject.getInt("guardTime");
                title = jsonObject.getString("Title");
                tvChannel = jsonObject.getInt("tvChannel");
                companyId = jsonObject.getString("companyId");
                provider = jsonObject.getString("provider");
                guardTimeEnd = jsonObject.getInt("guardTimeEnd");
                startOverSupport = jsonObject.getBoolean("startOverSupport");
                nPvrSupport = jsonObject.getString("nPvrSupport");
                longName = jsonObject.getString("longName");
                active = jsonObject.getBoolean("active");
                shortName = jsonObject.getString("shortName");
                type = jsonObject.getString("type");
                id = jsonObject.getString("id");
                catchUpSupport = jsonObject.getBoolean("catchUpSupport");

                // Created before the has check, so platformID is never null after this step.
                // Without the key, its id, ClientID and flags keep their defaults: 0, null, false
                // and false.
                platformID = new PlatformID();

                if (jsonObject.has("PlatformID")) {
                    platformID.parcleJsonObject(jsonObject.getJSONArray("PlatformID").toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }

        /**
         * Arrives in JSON as an array whose first object holds id, ClientID, isHls and
         * IsRBDisabled. Only that first element is read.
         */
        public class PlatformID {

            private int      id;
            private ClientID clientID;
            /**
             * Read from an integer where only 1 means true. Technical uses it to mark "OV"
             * channels as OTT.
             */
            private boolean  isHls;
            private boolean  rbDisabled;   // IsRBDisabled   1 = true

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public ClientID getClientID() {
                return clientID;
            }

            public void setClientID(ClientID clientID) {
                this.clientID = clientID;
            }

            public boolean isHls() {
                return isHls;
            }

            public void setHls(boolean hls) {
                isHls = hls;
            }

            public boolean rbDisabled() {
                return rbDisabled;
            }

            public void setRbDisabled(boolean rbDisabled) {
                this.rbDisabled = rbDisabled;
            }

            /**
             * An empty array leaves every field as it was and still returns true. Each key is
             * optional, and the integer flags become true only when exactly 1, so values such as 0
             * or 2 both give false.
             */
            public boolean parcleJsonObject(String s) {

                boolean isSuccess = true;

                try {

                    JSONArray objectJSON = new JSONArray(s);

                    if (objectJSON.length() > 0) {

                        // The first element is turned back into text and reparsed into its own
                        // JSONObject. A first element that is not an object throws JSONException,
                        // and the method returns false.
                        JSONObject jsonObject = new JSONObject(objectJSON.get(0).toString());

                        if (jsonObject.has("id")) {
                            id = jsonObject.getInt("id");
                        }

                        if (jsonObject.has("ClientID")) {

                            // A fresh ClientID is made each time, because
                            // ClientID.parcleJsonObject appends to its topic list instead of
                            // replacing it.
                            clientID = new ClientID();
                            clientID.parcleJsonObject(jsonObject.getJSONArray("ClientID").toString());

                        }

                        if (jsonObject.has("isHls")) {
                            isHls = (jsonObject.getInt("isHls") == 1);
                        }

                        // Unlike "id", "ClientID" and "isHls", which keep their prior value when
                        // absent, a missing "IsRBDisabled" resets the flag to false.
                        if (jsonObject.has("IsRBDisabled")) {
                            rbDisabled = (jsonObject.getInt("IsRBDisabled") == 1);
                        } else {
                            rbDisabled = false;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }

                return isSuccess;
            }

            /**
             * Builds the one-element array that parcleJsonObject reads. It calls
             * clientID.createJsonObject, so clientID must be set.
             */
            public JSONArray createJsonObject() {

                JSONArray objectJSON = new JSONArray();

                try {

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("id", id);
                    jsonObject.put("ClientID", clientID.createJsonObject());
                    // Written as 1 or 0 to match the equals-1 test in parcleJsonObject.
                    jsonObject.put("IsRBDisabled", rbDisabled ?  1 : 0);

                    objectJSON.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return objectJSON;
            }

            /**
             * Holds the topic list that Channel.extractFilter reads. In JSON it is an array of
             * objects, each carrying a "Topic" array.
             */
            public class ClientID {

                private ArrayList<Topic> topics = new ArrayList<>();

                public ArrayList<Topic> getTopics() {
                    return topics;
                }

                public void setTopics(ArrayList<Topic> topics) {
                    this.topics = topics;
                }

                /**
                 * Appends one Topic per array element, parsing only index 0 of that element's
                 * "Topic" array. Existing topics are kept, so parsing twice into the same instance
                 * lists them twice. A missing "Topic" key or an empty "Topic" array throws
                 * JSONException, which ends the loop and returns false with the earlier topics
                 * already added.
                 */
                public boolean parcleJsonObject(String s) {
                    boolean isSuccess = true;

                    try {

                        JSONArray jsonArray = new JSONArray(s);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());

                            JSONArray topicJSONArray = jsonObject.getJSONArray("Topic");
                            Topic topic = new Topic();
                            topic.parcleJsonObject(topicJSONArray.get(0).toString());
                            topics.add(topic);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }

                    return isSuccess;
                }

                /**
                 * Wraps each topic's array as {"Topic": ...}, the shape parcleJsonObject reads.
                 * Two topics give [{"Topic":[...]},{"Topic":[...]}]. No topics give an empty
                 * array.
                 */
                public JSONArray createJsonObject() {

                    JSONArray jsonArray = new JSONArray();

                    try {

                        for (int i = 0; i < topics.size(); i++) {
                            JSONObject topic = new JSONObject();
                            topic.put("Topic", topics.get(i).createJsonObject());
                            jsonArray.put(topic);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return jsonArray;
                }

                /**
                 * Holds per-language titles, which extractFilter picks by list position.
                 */
                public class Topic {

                    private ArrayList<Lang> langs = new ArrayList<>();

                    public ArrayList<Lang> getLangs() {
                        return langs;
                    }

                    public void setLangs(ArrayList<Lang> langs) {
                        this.langs = langs;
                    }

                    /**
                     * The "lang" key is optional. When present, each element is parsed as a Lang
                     * and appended, so list positions follow the JSON order. An element that is
                     * not an object throws and returns false, with the earlier Langs already
                     * added.
                     */
                    public  boolean parcleJsonObject(String s) {

                        boolean isSuccess = true;

                        try {

                            JSONObject objectJSON = new JSONObject(s);
                            JSONArray jsonArray = new JSONArray();

                            if (objectJSON.has("lang")) {

                                jsonArray = objectJSON.getJSONArray("lang");

                                if (jsonArray != null) {

                                    if (jsonArray.length()>0) {

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            Lang lang = new Lang();
                                            lang.parcleJsonObject(jsonArray.getJSONObject(i).toString());
                                            langs.add(lang);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            isSuccess = false;
                        }

                        return isSuccess;
                    }

                    /**
                     * Returns a one-element array holding {"lang": [...]}, so a Topic round-trips
                     * as the index-0 element that ClientID.parcleJsonObject parses. An empty langs
                     * list gives [{"lang":[]}].
                     */
                    public JSONArray createJsonObject() {

                        JSONArray jsonArray = new JSONArray();
                        JSONObject langJSON = new JSONObject();

                        try {

                            JSONArray langJSONArray = new JSONArray();

                            for (int i = 0; i < langs.size(); i++) {
                                langJSONArray.put(langs.get(i).createJsonObject());
                            }

                            langJSON.put("lang", langJSONArray);

                            jsonArray.put(langJSON);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return jsonArray;
                    }

                    /**
                     * A language id paired with a title. Channel.extractFilter returns the title.
                     */
                    public class Lang {

                        private int    langid;
                        private String title;

                        public int getLangid() {
                            return langid;
                        }

                        public void setLangid(int langid) {
                            this.langid = langid;
                        }

                        public String getTitle() {
                            return title;
                        }

                        public void setTitle(String title) {
                        }

                        /**
                         * Both keys are optional. A missing key leaves its field as it was, which
                         * for a new Lang means 0 or null.
                         */
                        public boolean parcleJsonObject(String s) {

                            boolean isSuccess = true;

                            try {

                                JSONObject jsonObject = new JSONObject(s);

                                if (jsonObject.has("langid")) {
                                    langid = jsonObject.getInt("langid");
                                }

                                if (jsonObject.has("Title")) {
                                    title = jsonObject.getString("Title");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                isSuccess = false;
                            }

                            return isSuccess;
                        }

                        /**
                         * put with a null title drops the "Title" key, and parcleJsonObject then
                         * leaves the title null.
                         */
                        public JSONObject createJsonObject() {

                            JSONObject langJSON = new JSONObject();

                            try {
                                langJSON.put("langid", langid);
                                langJSON.put("Title", title);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return langJSON;
                        }
                    }
                }
            }
        }
    }

    /**
     * Technical channel data from the "technical" block, including per-package customer values. It
     * is an inner class so that parsing can read the enclosing Channel's editorial block.
     */
    public class Technical {

        private Nls            nls;
        private boolean        catchUpSupport;
        private String         title;
        private String         networkLocation;
        private String         longName;
        private String         id;
        private String         drmId;
        private String         companyId;
        /**
         * Written as a JSON array encoded into a string and parsed back from that string.
         */
        private List<String> productRefs         = null;
        private int            tvChannel;
        private List<Object> regions            = null;
        private String  nPvrSupport;
        private String  mainChannelId;
        private String  provider;
        private List<String> deviceType         = null;
        private String  profileRef;
        private String  cUSTCASPER;
        private String  cUSTNextPLUS;
        private String drmInstanceName;
        private boolean active;
        private String  shortName;
        private String  description;
        private Rating  rating;
        private String  type;
        private List<Product>          products = null;
        private boolean                startOverSupport;
        /**
         * Stored under "CUST_ChannelMedia". Any value other than empty or "false" sets it.
         */
        private boolean                isChannelRadio;
        /**
         * Only parcleJsonObject's "OV" with HLS check and the setter change this flag, and the
         * parse only ever sets it true.
         */
        private boolean                isOttChannel;
        /**
         * Maps each linear package's cust key to its string value, with "0" when the JSON lacks
         * that key. getCustHashMap returns this map itself, so callers share it.
         */
        private HashMap<String,String> custHashMap = new HashMap<>();

        public HashMap<String, String> getCustHashMap() {
            return custHashMap;
        }

        public Nls getNls() {
            return nls;
        }

        public void setNls(Nls nls) {
            this.nls = nls;
        }

        public boolean isCatchUpSupport() {
            return catchUpSupport;
        }

        public void setCatchUpSupport(boolean catchUpSupport) {
            this.catchUpSupport = catchUpSupport;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNetworkLocation() {
            return networkLocation;
        }

        public void setNetworkLocation(String networkLocation) {
            this.networkLocation = networkLocation;
        }

        public String getLongName() {
            return longName;
        }

        public void setLongName(String longName) {
            this.longName = longName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDrmId() {
            return drmId;
        }

        public void setDrmId(String drmId) {
            this.drmId = drmId;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public List<String> getProductRefs() {
            return productRefs;
        }

        public void setProductRefs(List<String> productRefs) {
            this.productRefs = productRefs;
        }

        public int getTvChannel() {
            return tvChannel;
        }

        public void setTvChannel(int tvChannel) {
            this.tvChannel = tvChannel;
        }

        public List<Object> getRegions() {
            return regions;
        }

        public void setRegions(List<Object> regions) {
            this.regions = regions;
        }

        public String getNPvrSupport() {
            return nPvrSupport;
        }

        public void setNPvrSupport(String nPvrSupport) {
            this.nPvrSupport = nPvrSupport;
        }

        public String getMainChannelId() {
            return mainChannelId;
        }

        public void setMainChannelId(String mainChannelId) {
            this.mainChannelId = mainChannelId;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public List<String> getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(List<String> deviceType) {
            this.deviceType = deviceType;
        }

        public String getProfileRef() {
            return profileRef;
        }

        public void setProfileRef(String profileRef) {
            this.profileRef = profileRef;
        }

        public String getCUSTCASPER() {
            return cUSTCASPER;
        }

        public void setCUSTCASPER(String cUSTCASPER) {
            this.cUSTCASPER = cUSTCASPER;
        }

        public String getDrmInstanceName() {
            return drmInstanceName;
        }

        public void setDrmInstanceName(String drmInstanceName) {
            this.drmInstanceName = drmInstanceName;
        }

        public boolean  isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Rating getRating() {
            return rating;
        }

        public void setRating(Rating rating) {
            this.rating = rating;
        }

        public String getCUSTNextPLUS() {
            return cUSTNextPLUS;
        }

        public void setCUSTNextPLUS(String cUSTNextPLUS) {
            this.cUSTNextPLUS = cUSTNextPLUS;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<Product> getProducts() {
            return products;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public boolean isStartOverSupport() {
            return startOverSupport;
        }

        public void setStartOverSupport(boolean startOverSupport) {
            this.startOverSupport = startOverSupport;
        }

        public boolean isChannelRadio() {
            return isChannelRadio;
        }

        public void setChannelRadio(boolean channelRadio) {
            isChannelRadio = channelRadio;
        }

        public boolean isOttChannel() {
            return isOttChannel;
        }

        public void setOttChannel(boolean ottChannel) {
            isOttChannel = ottChannel;
        }

        /**
         * Expects nls and rating to be non-null, as a completed parcleJsonObject leaves them. The
         * keys written mirror those that parcleJsonObject reads.
         */
        public JSONObject createJsonObject() {

            JSONObject objectJSON = new JSONObject();

            try {

                objectJSON.put("nls", nls.createJsonObject());
                objectJSON.put("catchUpSupport", catchUpSupport);
                objectJSON.put("Title", title);
                objectJSON.put("NetworkLocation", networkLocation);
                objectJSON.put("longName", longName);
                objectJSON.put("id", id);
                objectJSON.put("drmId", drmId);
                objectJSON.put("companyId", companyId);

                objectJSON.put("tvChannel", tvChannel);
                objectJSON.put("regions", regions);
                objectJSON.put("nPvrSupport", nPvrSupport);
                objectJSON.put("mainChannelId", mainChannelId);
                objectJSON.put("provider", provider);
                objectJSON.put("profileRef", profileRef);

                objectJSON.put("cUSTCASPER", cUSTCASPER);
                // Nested under "custHashMap" so that parcleJsonObject takes its nested branch on a
                // round trip instead of looking for package keys at the top level.
                objectJSON.put("custHashMap", new JSONObject(custHashMap));

                objectJSON.put("drmInstanceName", drmInstanceName);
                objectJSON.put("active", active);
                objectJSON.put("shortName", shortName);
                objectJSON.put("Description", description);

                objectJSON.put("Rating", rating.createJsonObject());

                objectJSON.put("type", type);
                objectJSON.put("startOverSupport", startOverSupport);
                // Only the boolean is written. On reparse, optString turns true into "true", which
                // sets the radio flag again, and false into "false", which clears it.
                objectJSON.put("CUST_ChannelMedia", isChannelRadio);

                // products and productRefs are written only when non-null, so a channel parsed
                // without them round-trips without those keys.
                if (products != null) {
                    JSONArray productsArray = new JSONArray();
                    for (Product p: products) {
                        productsArray.put(p.createJsonObject());
                    }
                    objectJSON.put("products",productsArray);
                }
                if (productRefs != null) {
                    JSONArray productRefsJson = new JSONArray();
                    for (String s: productRefs) {
                        productRefsJson.put(s);
                    }
                    // Stored as the array's string form, because parcleJsonObject reads
                    // "productRefs" with getString and then parses that text. For example,
                    // ["a","b"] is written as the string "[\"a\",\"b\"]".
                    objectJSON.put("productRefs",productRefsJson.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return objectJSON;
        }

        /**
         * Reads the required keys in order and returns false at the first missing or mistyped one,
         * with earlier fields already set. "productRefs", "custHashMap", "CUST_ChannelMedia",
         * "Description", "Rating" and "products" are optional. It must run after the enclosing
         * Channel's editorial block is parsed, because the OTT test reads that block's PlatformID.
         */
        public boolean parcleJsonObject(String s) {

            boolean isSuccess = true;

            try {

                JSONObject jsonObject = new JSONObject(s);

                nls = new Nls();
                nls.parcleJsonObject(jsonObject.getJSONObject("nls").toString());

                catchUpSupport = jsonObject.getBoolean("catchUpSupport");
                title = jsonObject.getString("Title");
                networkLocation = jsonObject.getString("NetworkLocation");

                longName = jsonObject.getString("longName");
                id = jsonObject.getString("id");
                drmId = jsonObject.getString("drmId");
                companyId =jsonObject.getString("companyId");

                // A missing key becomes "", which skips the block and leaves productRefs as it
                // was. Text that is not a JSON array is silently ignored. An element that
                // getString rejects is logged and skipped, and the other elements are kept.
                String referenceToProducts = jsonObject.has("productRefs") ? jsonObject.getString("productRefs") : "";
                if (!referenceToProducts.isEmpty()) {
                    try {
                        JSONArray array = new JSONArray(referenceToProducts);
                        // A new list is made on each successful array parse, replacing earlier
                        // references instead of appending to them.
                        productRefs = new ArrayList<>();
                        for (int i = 0, count = array.length(); i < count; i++){
                            try {
                                String string = array.getString(i);
                                productRefs.add(string);
                            } catch (JSONException e) {e.printStackTrace();}
                        }//for
                    } catch (JSONException e) {
                        // Not a JSON array: product references are left unset
                    }//catch
                }//if

                tvChannel = jsonObject.getInt("tvChannel");
                nPvrSupport = jsonObject.getString("nPvrSupport");
                mainChannelId = jsonObject.getString("mainChannelId");

                provider = jsonObject.getString("provider");
                profileRef = jsonObject.getString("profileRef");

                // Accepts two layouts: a nested "custHashMap" object, as createJsonObject writes,
                // or package keys at the top level. Either way every linear package gets an entry,
                // "0" when its key is absent. With packages whose cust keys are K1 and K2 and JSON
                // holding only K1:"5", the map becomes {K1:"5", K2:"0"}.
                if (jsonObject.has("custHashMap")) {
                    JSONObject json = jsonObject.getJSONObject("custHashMap");
                    // The map is replaced only in this branch. The top-level branch fills the
                    // existing map in place, so keys left from an earlier parse stay there.
                    custHashMap = new HashMap<>();
                    // The package list comes from the GeneralDeclaration singleton at parse time,
                    // so the keys captured depend on what it holds when this channel is parsed.
                    for (GeneralDeclaration.LinearPackage p : GeneralDeclaration.getInstance().getData().getLinearPackages()){
                        if (json.has(p.getCust())){
                            String s1 = json.getString(p.getCust());
                            custHashMap.put(p.getCust(),s1);
                        }else{
                            custHashMap.put(p.getCust(),"0");
                        }
                    }
                } else {
                    for (GeneralDeclaration.LinearPackage p : GeneralDeclaration.getInstance().getData().getLinearPackages()){
                        if (jsonObject.has(p.getCust())){
                            String s1 = jsonObject.getString(p.getCust());
                            custHashMap.put(p.getCust(),s1);
                        }else{
                            custHashMap.put(p.getCust(),"0");
                        }
                    }
                }

                drmInstanceName = jsonObject.getString("drmInstanceName");
                active = jsonObject.getBoolean("active");
                // optString yields "" for a missing key. Empty or "false" clears the radio flag,
                // and any other text, including "true" or "OV", sets it.
                String customMeduim0 = jsonObject.optString("CUST_ChannelMedia");
                if ((customMeduim0.isEmpty()) || (customMeduim0.equals("false"))) {
                    isChannelRadio = false;
                } else {
                    isChannelRadio = true;
                }
                // OTT requires both the exact text "OV" and an HLS platform on the enclosing
                // Channel's editorial block. A getPlatformID that returns null here throws
                // NullPointerException, which the JSONException handler does not catch.
                if ((customMeduim0.equals("OV")) && Channel.this.channelEditorial.getPlatformID().isHls()) {
                    setOttChannel(true);
                }
                shortName = jsonObject.getString("shortName");

                // Description falls back to "" when the key is absent.
                description = jsonObject.has("Description") ? jsonObject.getString("Description") : "";

                // Rating is always replaced, even without a "Rating" key, so createJsonObject can
                // dereference it. Without the key, its code and title stay null and its precedence
                // 0.
                rating = new Rating();

                if (jsonObject.has("Rating")) {
                    rating.parcleJsonObject(jsonObject.getJSONObject("Rating").toString());
                }

                type = jsonObject.getString("type");

                // A missing "products" key becomes an empty array, which leaves products
                // untouched.
                JSONArray productsArray = jsonObject.has("products") ? jsonObject.getJSONArray("products") : new JSONArray();

                if ((productsArray != null)) {

                    if (productsArray.length() > 0) {

                        // The list is created lazily and then appended to, so a second parse into
                        // the same Technical adds products after the ones already there.
                        if (products == null) {
                            products = new ArrayList<Product>();
                        }

                        for (int i = 0, count = productsArray.length(); i < count; i++) {
                            try {
                                // Each element is taken as a string and parsed by a new Product.
                                // An element that getString rejects is logged and skipped.
                                // Product's parse result is ignored, so a product with missing
                                // required keys is still added with partial fields.
                                String s1 = productsArray.getString(i);
                                Product p = new Product();
                                p.parcleJsonObject(s1);
                                products.add(p);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                // Read last, so JSON without "startOverSupport" returns false only after every
                // other field has been overwritten.
                startOverSupport = jsonObject.getBoolean("startOverSupport");

            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }
    }

    /**
     * A purchasable product attached to a Technical block, with purchase and validity windows and
     * a Price.
     */
    public class Product {

        private int            startPurchase;
        private int            endValidity;
        private String         title;
        private boolean        isSOCU;
        private Price          price;
        private int            startValidity;
        private int            endPurchase;
        private List<Object>   businessProductRefs = null;
        private boolean        impulsive;
        private boolean        ordering;
        private List<Object>   deviceType          = null;
        private String         provider;
        private String         type;
        private String         id;

        public int getStartPurchase() {
            return startPurchase;
        }

        public void setStartPurchase(int startPurchase) {
            this.startPurchase = startPurchase;
        }

        public int getEndValidity() {
            return endValidity;
        }

        public void setEndValidity(int endValidity) {
            this.endValidity = endValidity;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isIsSOCU() {
            return isSOCU;
        }

        public void setIsSOCU(boolean isSOCU) {
            this.isSOCU = isSOCU;
        }

        public Price getPrice() {
            return price;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        public int getStartValidity() {
            return startValidity;
        }

        public void setStartValidity(int startValidity) {
            this.startValidity = startValidity;
        }

        public int getEndPurchase() {
            return endPurchase;
        }

        public void setEndPurchase(int endPurchase) {
            this.endPurchase = endPurchase;
        }

        public List<Object> getBusinessProductRefs() {
            return businessProductRefs;
        }

        public void setBusinessProductRefs(List<Object> businessProductRefs) {
            this.businessProductRefs = businessProductRefs;
        }

        public boolean isImpulsive() {
            return impulsive;
        }

        public void setImpulsive(boolean impulsive) {
            this.impulsive = impulsive;
        }

        public boolean isOrdering() {
            return ordering;
        }

        public void setOrdering(boolean ordering) {
            this.ordering = ordering;
        }

        public List<Object> getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(List<Object> deviceType) {
            this.deviceType = deviceType;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Calls price.createJsonObject, so price must be set first. parcleJsonObject sets it right
         * after reading "title".
         */
        public JSONObject createJsonObject() {

            JSONObject objectJSON = new JSONObject();

            try {

                objectJSON.put("startPurchase", startPurchase);
                objectJSON.put("endValidity", endValidity);
                objectJSON.put("title", title);
                objectJSON.put("isSOCU", isSOCU);
                objectJSON.put("price", price.createJsonObject());
                objectJSON.put("startValidity", startValidity);
                objectJSON.put("endPurchase", endPurchase);
                objectJSON.put("businessProductRefs", businessProductRefs);
                objectJSON.put("impulsive", impulsive);
                objectJSON.put("ordering", ordering);
                objectJSON.put("deviceType", deviceType);
                objectJSON.put("provider", provider);
                objectJSON.put("type", type);
                objectJSON.put("id", id);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return objectJSON;
        }

        /**
         * Required keys are read in order, and the first missing one returns false with earlier
         * fields set. The Price is parsed into a new instance, and its own failures are printed
         * but do not change this method's result.
         */
        public boolean parcleJsonObject(String s) {

            boolean isSuccess = true;

            try {

                JSONObject jsonObject = new JSONObject(s);

                startPurchase = jsonObject.getInt("startPurchase");
                endValidity = jsonObject.getInt("endValidity");
                title = jsonObject.getString("title");

                price = new Price();
                price.parcleJsonObject(jsonObject.getJSONObject("price").toString());

                startValidity = jsonObject.getInt("startValidity");
                endPurchase = jsonObject.getInt("endPurchase");
                impulsive = jsonObject.getBoolean("impulsive");
                ordering = jsonObject.getBoolean("ordering");
                provider = jsonObject.getString("provider");
                type = jsonObject.getString("type");
                id = jsonObject.getString("id");

            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }
    }

    /**
     * A product's price: an integer value with a currency, a purchase window and a provider.
     */
    public class Price {

        private int    startPurchase;
        private String currency;
        private int    endPurchase;
        private int    value;
        private String provider;

        public int getStartPurchase() {
            return startPurchase;
        }

        public void setStartPurchase(int startPurchase) {
            this.startPurchase = startPurchase;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getEndPurchase() {
            return endPurchase;
        }

        public void setEndPurchase(int endPurchase) {
            this.endPurchase = endPurchase;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public JSONObject createJsonObject() {

            JSONObject objectJSON = new JSONObject();

            try {

                objectJSON.put("startPurchase", startPurchase);
                objectJSON.put("currency", currency);
                objectJSON.put("endPurchase", endPurchase);
                objectJSON.put("value", value);
                objectJSON.put("provider", provider);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return objectJSON;
        }

        /**
         * All five keys are required. The first missing or mistyped one returns false and leaves
         * the fields read before it already set.
         */
        public boolean parcleJsonObject(String s) {

            boolean isSuccess = true;

            try {

                JSONObject jsonObject = new JSONObject(s);

                startPurchase = jsonObject.getInt("startPurchase");
                currency = jsonObject.getString("currency");
                endPurchase = jsonObject.getInt("endPurchase");
                value = jsonObject.getInt("value");
                provider = jsonObject.getString("provider");

            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }
    }

    /**
     * Holds a single title, written and read under the capitalised "Title" key.
     */
    public class Nls {

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * A null title drops the "Title" key, and parcleJsonObject reads that back as "" rather
         * than null.
         */
        public JSONObject createJsonObject() {

            JSONObject objectJSON = new JSONObject();

            try {

                objectJSON.put("Title", title);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return objectJSON;
        }

        public boolean parcleJsonObject(String s) {

            boolean isSuccess = true;

            try {

                JSONObject jsonObject = new JSONObject(s);

                // Reads the capitalised "Title" key, which createJsonObject also writes. A
                // missing key gives "".
                title= jsonObject.has("Title") ? jsonObject.getString("Title") : "";

            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }
    }

    /**
     * A content rating made of a code, a precedence and a title. Parsing treats every key as
     * optional.
     */
    public class Rating {

        private String code;
        private int    precedence;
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

        /**
         * put drops a null code or title from the JSON, and parcleJsonObject turns those absent
         * keys into "" rather than null.
         */
        public JSONObject createJsonObject() {

            JSONObject objectJSON = new JSONObject();

            try {

                objectJSON.put("code", code);
                objectJSON.put("precedence", precedence);
                objectJSON.put("Title", title);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return objectJSON;
        }

        /**
         * Missing keys take defaults, "" for text and 0 for precedence. Only input that is not a
         * JSON object, or a value that cannot be read as the needed type, returns false.
         */
        public boolean parcleJsonObject(String s) {

            boolean isSuccess = true;

            try {

                JSONObject jsonObject = new JSONObject(s);

                code = jsonObject.has("code") ? jsonObject.getString("code") : "";
                precedence = jsonObject.has("precedence") ? jsonObject.getInt("precedence") : 0;
                title = jsonObject.has("Title") ? jsonObject.getString("Title") : "";


            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }

            return isSuccess;
        }
    }
}
