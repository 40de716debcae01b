/*
 * Holds the metadata and state of one download and converts it to and from JSON. createJsonObject
 * writes each persisted field under a key spelled like the field, with the editorial nested as a
 * JSON string. parseJsonObject reads the same keys back and sets only the fields whose keys are
 * present. compareTo orders items by dateInMillis. As an IPakCoreLicense, the class answers that
 * interface's getters from the dcm, dmm and prmSyntax fields. isParentFolder, children and
 * markedForDeletion live only in memory, since neither JSON method touches them.
 */
package il.net.sysazo.sharedvod.networking.models;

import il.velriza.tricom.networking.Pojo.Editorial;

import java.util.ArrayList;
import java.util.Calendar;

import dorsafen.cpak.api.IPakCoreLicense;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedVodDownload implements Comparable<SharedVodDownload>, IPakCoreLicense {

    private String uuid;
    private String id;
    private String drmId;
    private String accountNumber;
    private String universeId;
    private String url;
    private String title;
    private String duration;
    private String imagePath;
    private String parentId;
    private String parentName;
    private String parentImagePath;
    private String seasonName;
    private String dcm;
    private String dmm;
    private int bookmark;
    private double scoring;
    private long downloadSize;
    private int downloadTime;
    private int bitrate;
    private int downloadState;
    private int userDownloadState;
    private long dateInMillis;


    private boolean isParentFolder;
    /**
     * Filled only through setChildren. getChildren hands back this same list, so a caller's edits
     * change this item's children, and it stays null until set.
     */
    private ArrayList<SharedVodDownload> children;
    private boolean markedForDeletion;
    private String prmSyntax;
    private Editorial editorial;
    private String downloadDate;

    /**
     * Starts true, so an item made by the no-argument constructor, or parsed from JSON without a
     * shouldSendCdr key, keeps true.
     */
    private boolean shouldSendCdr = true;

    /**
     * Both flags start false, and neither constructor sets them. They reach JSON as isAMovie and
     * readyForPlaying and come back through their setters in parseJsonObject.
     */
    private boolean isAMovie = false;
    private boolean readyForPlaying = false;

    /**
     * Leaves every field at its default: null, zero or false, except shouldSendCdr, which is true.
     * parseJsonObject or the setters can fill such an instance afterwards.
     */
    public SharedVodDownload() {
    }

    /**
     * Sets the 24 fields it receives. editorial, prmSyntax, downloadDate, the folder fields,
     * isAMovie and readyForPlaying keep their defaults and must be set separately.
     */
    public SharedVodDownload(String uuid, String id, String drmId, String accountNumber, String universeId, String url, String title, String duration, String imagePath, String parentId, String parentName, String parentImagePath, String seasonName, String dcm, String dmm, int bookmark, double scoring, long downloadSize, int downloadTime, int bitrate, int downloadState, int userDownloadState, long dateInMillis, boolean shouldSendCdr) {
        this.uuid = uuid;
        this.id = id;
        this.drmId = drmId;
        this.accountNumber = accountNumber;
        this.universeId = universeId;
        this.url = url;
        this.title = title;
        this.duration = duration;
        this.imagePath = imagePath;
        this.parentId = parentId;
        this.parentName = parentName;
        this.parentImagePath = parentImagePath;
        this.seasonName = seasonName;
        this.dcm = dcm;
        this.dmm = dmm;
        this.bookmark = bookmark;
        this.scoring = scoring;
        this.downloadSize = downloadSize;
        this.downloadTime = downloadTime;
        this.bitrate = bitrate;
        this.downloadState = downloadState;
        this.userDownloadState = userDownloadState;
        this.dateInMillis = dateInMillis;
        this.shouldSendCdr = shouldSendCdr;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getUniverseId() {
        return universeId;
    }

    public void setUniverseId(String universeId) {
        this.universeId = universeId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentImagePath() {
        return parentImagePath;
    }

    public void setParentImagePath(String parentImagePath) {
        this.parentImagePath = parentImagePath;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    /**
     * Implements the IPakCoreLicense getter by returning the stored dcm. That value comes from the
     * constructor, setDcm or the dcm JSON key.
     */
    @Override
    public String getDcm() {
        return dcm;
    }

    /**
     * Also required by IPakCoreLicense, but no constructor sets prmSyntax. Only setPrmSyntax or a
     * prmSyntax JSON key fills it.
     */
    @Override
    public String getPrmSyntax() {
        return prmSyntax;
    }

    public void setPrmSyntax(String prmSyntax) {
        this.prmSyntax = prmSyntax;
    }

    public void setDcm(String dcm) {
        this.dcm = dcm;
    }

    /**
     * IPakCoreLicense getter backed by the dmm field.
     */
    @Override
    public String getDmm() {
        return dmm;
    }

    public void setDmm(String dmm) {
        this.dmm = dmm;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public double getScoring() {
        return scoring;
    }

    public void setScoring(double scoring) {
        this.scoring = scoring;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(int downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getUserDownloadState() {
        return userDownloadState;
    }

    public void setUserDownloadState(int userDownloadState) {
        this.userDownloadState = userDownloadState;
    }

    public boolean isParentFolder() {
        return isParentFolder;
    }

    public void setParentFolder(boolean parentFolder) {
        isParentFolder = parentFolder;
    }

    /**
     * Returns the field itself rather than a copy, and null when setChildren was never called.
     */
    public ArrayList<SharedVodDownload> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<SharedVodDownload> children) {
        this.children = children;
    }

    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion) {
        this.markedForDeletion = markedForDeletion;
    }

    /**
     * Zero here has a special meaning in compareTo, which then skips the Calendar comparison.
     */
    public long getDateInMillis() {
        return dateInMillis;
    }

    public void setDateInMillis(long dateInMillis) {
        this.dateInMillis = dateInMillis;
    }

    public boolean shouldSendCdr() {
        return shouldSendCdr;
    }

    public void setShouldSendCdr(boolean shouldSendCdr) {
        this.shouldSendCdr = shouldSendCdr;
    }

    public boolean isAMovie() {
        return isAMovie;
    }

    public void setAMovie(boolean AMovie) {
        isAMovie = AMovie;
    }

    public boolean isReadyForPlaying() {
        return readyForPlaying;
    }

    public void setReadyForPlaying(boolean readyForPlaying) {
        this.readyForPlaying = readyForPlaying;
    }

    /**
     * Builds a new JSONObject on each call from the current fields. Nothing is cached, so later
     * setter calls show up only in the next result.
     */
    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uuid);
            jsonObject.put("id", id);
            jsonObject.put("drmId", drmId);
            jsonObject.put("accountNumber", accountNumber);
            jsonObject.put("universeId", universeId);
            jsonObject.put("url", url);
            jsonObject.put("title", title);
            jsonObject.put("duration", duration);
            jsonObject.put("imagePath", imagePath);
            jsonObject.put("parentId", parentId);
            jsonObject.put("parentName", parentName);
            jsonObject.put("parentImagePath", parentImagePath);
            jsonObject.put("seasonName", seasonName);
            jsonObject.put("dcm", dcm);
            jsonObject.put("dmm", dmm);
            jsonObject.put("bookmark", bookmark);
            jsonObject.put("scoring", scoring);
            jsonObject.put("downloadSize", downloadSize);
            jsonObject.put("downloadTime", downloadTime);
            jsonObject.put("bitrate", bitrate);
            jsonObject.put("downloadState", downloadState);
            jsonObject.put("userDownloadState", userDownloadState);
            jsonObject.put("dateInMillis", dateInMillis);
            jsonObject.put("shouldSendCdr", shouldSendCdr);
            // editorial is dereferenced here, so it must be set before serialising. Its JSON is
            // stored as a string, not a nested object, which is why parseJsonObject reads it with
            // getString and hands that text to Editorial's own parser.
            jsonObject.put("editorial", editorial.createJsonObject().toString());
            jsonObject.put("prmSyntax", prmSyntax);
            jsonObject.put("isAMovie", isAMovie);
            jsonObject.put("readyForPlaying", readyForPlaying);
            jsonObject.put("downloadDate", downloadDate);
        } catch (JSONException e) {
            // The exception is only printed. org.json throws one, for example, when scoring is NaN
            // or infinite. The returned object then holds just the keys put before the failing
            // one.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Parses the text and copies each known key into its field. An absent key leaves the current
     * value untouched, so calling this on a filled instance merges instead of resetting. Returns
     * false when the text is not a JSON object or a value cannot be read as the requested type.
     * Fields assigned before that failure keep their new values.
     */
    public boolean parseJsonObject(String jsonObject) {
        boolean resault = true;

        try {
            JSONObject jObject = new JSONObject(jsonObject);

            if (jObject.has("uuid")) {
                uuid = jObject.getString("uuid");
            }

            if (jObject.has("id")) {
                id = jObject.getString("id");
            }

            if (jObject.has("drmId")) {
                drmId = jObject.getString("drmId");
            }

            if (jObject.has("accountNumber")) {
                accountNumber = jObject.getString("accountNumber");
            }

            if (jObject.has("universeId")) {
                universeId = jObject.getString("universeId");
            }

            if (jObject.has("url")) {
                url = jObject.getString("url");
            }

            if (jObject.has("title")) {
                title = jObject.getString("title");
            }

            if (jObject.has("duration")) {
                duration = jObject.getString("duration");
            }

            if (jObject.has("imagePath")) {
                imagePath = jObject.getString("imagePath");
            }

            if (jObject.has("parentId")) {
                parentId = jObject.getString("parentId");
            }

            if (jObject.has("parentName")) {
                parentName = jObject.getString("parentName");
            }

            if (jObject.has("parentImagePath")) {
                parentImagePath = jObject.getString("parentImagePath");
            }

            if (jObject.has("seasonName")) {
                seasonName = jObject.getString("seasonName");
            }

            if (jObject.has("dcm")) {
                dcm = jObject.getString("dcm");
            }

            if (jObject.has("dmm")) {
                dmm = jObject.getString("dmm");
            }

            if (jObject.has("bookmark")) {
                bookmark = jObject.getInt("bookmark");
            }

            if (jObject.has("scoring")) {
                scoring = jObject.getDouble("scoring");
            }

            if (jObject.has("downloadSize")) {
                downloadSize = jObject.getLong("downloadSize");
            }

            if (jObject.has("downloadTime")) {
                downloadTime = jObject.getInt("downloadTime");
            }

            if (jObject.has("bitrate")) {
                bitrate = jObject.getInt("bitrate");
            }

            if (jObject.has("downloadState")) {
                downloadState = jObject.getInt("downloadState");
            }

            if (jObject.has("userDownloadState")) {
                userDownloadState = jObject.getInt("userDownloadState");
            }

            if (jObject.has("dateInMillis")) {
                dateInMillis = jObject.getLong("dateInMillis");
            }

            if (jObject.has("shouldSendCdr")) {
                shouldSendCdr = jObject.getBoolean("shouldSendCdr");
            }

            if (jObject.has("editorial")) {
                // A fresh Editorial is built from the nested string and replaces any earlier one.
                // When the key is absent, the previous editorial stays.
                Editorial editorial = new Editorial();
                editorial.parcleJsonObject(jObject.getString("editorial"));

                setEditorial(editorial);
            }

            if (jObject.has("prmSyntax")){
                prmSyntax = jObject.getString("prmSyntax");
            }

            if (jObject.has("isAMovie"))
            {
                setAMovie(jObject.getBoolean("isAMovie"));
            }

            if (jObject.has("readyForPlaying"))
            {
                setReadyForPlaying(jObject.getBoolean("readyForPlaying"));
            }

            if (jObject.has("downloadDate"))
            {
                setDownloadDate(jObject.getString("downloadDate"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resault = false;
        }
        return resault;
    }

    @Override
    public int compareTo(SharedVodDownload another) {
        // A zero date sorts before every item with a set date and equal to other zero dates.
        if (this.getDateInMillis() == 0 || another.getDateInMillis() == 0) return Long.compare(this.getDateInMillis(), another.getDateInMillis());
        // Both dates are non-zero here. Comparing the two Calendars compares the instants they
        // hold, so the result equals Long.compare on the raw millis. For example, 1000 against
        // 2000 gives -1, so ascending sorts put older downloads first.
        Calendar downloadDate = Calendar.getInstance();
        downloadDate.setTimeInMillis(this.getDateInMillis());
        Calendar otherDownloadDate = Calendar.getInstance();
        otherDownloadDate.setTimeInMillis(another.getDateInMillis());
        return downloadDate.compareTo(otherDownloadDate);
    }

    public void setEditorial(Editorial editorial) {
        this.editorial = editorial;
    }

    public Editorial getEditorial() {
        return editorial;
    }

    /**
     * downloadDate is a free-form string kept apart from dateInMillis. compareTo never reads it,
     * so changing it does not affect ordering.
     */
    public void setDownloadDate(String date) {
        this.downloadDate = date;
    }

    public String getDownloadDate() {
        return downloadDate;
    }
}
