/*
 * Program keeps its own JSON form with org.json: parcleJsonObject fills the fields from a string,
 * and createJsonObject writes the same keys back, so a written object parses again into the same
 * values. The nested Period, Rating and Genre classes each have a matching package-private pair of
 * methods that the outer two call, and their exceptions reach the outer try blocks. Callers set
 * the screen fields (channel, layoutInfo, expandedView, moreInfo) after parsing, and
 * parcleJsonObject leaves them as they were.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One EPG program from the metadata server. Times are Unix seconds. The channel, layout and the
 * expanded / more-info flags are screen state and are not written to JSON.
 */
public class Program {

    /**
     * Text fields start as "", so a Program that was never parsed returns empty strings, not null,
     * from its getters.
     */
    private String id = "";
    private String title = "";
    private String synopsis = "";
    private String zapNumber = "";
    private String contentType = "";
    private String rentalWindow = "";
    private boolean isCatchUp;
    /**
     * The list and nested objects are also created up front, so createJsonObject and
     * isCurrentProgramDidEnd work on a fresh instance without a null check.
     */
    private ArrayList<String> promoImages = new ArrayList<>();
    private Rating rating = new Rating();
    private Genre genre = new Genre();
    private Period period = new Period();

    private Channel channel;
    private int layoutInfo;
    private boolean expandedView;
    private boolean moreInfo;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getZapNumber() {
        return zapNumber;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Seconds a catch-up bookmark stays valid after its creation, or "" when not set.
     */
    public String getRentalWindow() {
        return rentalWindow;
    }

    public boolean isIsCatchUp() {
        return isCatchUp;
    }

    public ArrayList<String> getPromoImages() {
        return promoImages;
    }

    public Rating getRating() {
        return rating;
    }

    public Genre getGenre() {
        return genre;
    }

    public Period getPeriod() {
        return period;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public int getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(int layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public boolean isExpandedView() {
        return expandedView;
    }

    public void setExpandedView(boolean expandedView) {
        this.expandedView = expandedView;
    }

    public boolean isMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(boolean moreInfo) {
        this.moreInfo = moreInfo;
    }

    /**
     * True once the program's end time has passed.
     */
    public boolean isCurrentProgramDidEnd() {
        // end is in seconds, so the millisecond clock is divided by 1000 and truncated. With end
        // 1000, a clock of 1000999 ms gives 1000 < 1000, which is false, so the program counts as
        // ended only from 1001000 ms. An unparsed Period has end 0 and always counts as ended.
        return period.getEnd() < System.currentTimeMillis() / 1000;
    }

    public JSONObject createJsonObject() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the returned object then lacks the key that failed
        // and every key after it, and the caller gets no error.
        try {
            jsonObject.put("id", id);
            jsonObject.put("Title", title);
            jsonObject.put("Synopsis", synopsis);
            jsonObject.put("ZapNumber", zapNumber);
            jsonObject.put("contentType", contentType);
            jsonObject.put("RentalWindow", rentalWindow);
            jsonObject.put("catchUp", isCatchUp);
            // The array is built from the list's current strings.
            jsonObject.put("PromoImages", new JSONArray(promoImages));
            jsonObject.put("Rating", rating.createJsonObject());
            jsonObject.put("Genre", genre.createJsonObject());
            jsonObject.put("period", period.createJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * "id" and "period" are required; every other key is optional and keeps its default when
     * absent. A missing required key returns false with the fields read so far set.
     */
    public boolean parcleJsonObject(String json) {
        // Text that isn't a JSON object throws here, returning false with no field changed.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws for a missing id, so in that case the call returns false before any
            // other field is touched.
            id = jsonObject.getString("id");
            title = jsonObject.optString("Title");
            synopsis = jsonObject.optString("Synopsis");
            zapNumber = jsonObject.optString("ZapNumber");
            contentType = jsonObject.optString("contentType");
            rentalWindow = jsonObject.optString("RentalWindow");
            isCatchUp = jsonObject.optBoolean("catchUp");
            // A new list replaces the old one, so parsing twice doesn't stack images, and a
            // missing PromoImages key leaves the list empty.
            promoImages = new ArrayList<>();
            JSONArray images = jsonObject.optJSONArray("PromoImages");
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    promoImages.add(images.getString(i));
                }
            }
            // Rating and Genre are reset before the has() check, so JSON without them clears
            // values from an earlier parse instead of keeping them.
            rating = new Rating();
            if (jsonObject.has("Rating")) {
                // getJSONObject throws when Rating is present but not an object, making the whole
                // parse return false.
                rating.parcleJsonObject(jsonObject.getJSONObject("Rating"));
            }
            genre = new Genre();
            if (jsonObject.has("Genre")) {
                genre.parcleJsonObject(jsonObject.getJSONObject("Genre"));
            }
            // period is reset before it is read. When the period key is missing, the call returns
            // false with start and end at 0, and isCurrentProgramDidEnd then reports the program
            // as ended.
            period = new Period();
            period.parcleJsonObject(jsonObject.getJSONObject("period"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "Program{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", zapNumber='" + zapNumber + '\'' +
                ", period=" + period +
                '}';
    }

    /**
     * {"start":..,"end":..,"duration":..} in seconds.
     */
    public static class Period {
        private long start;
        private long end;
        private long duration;

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * Its JSONException is declared, not caught, so it reaches the try block in
         * Program.createJsonObject.
         */
        JSONObject createJsonObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start", start);
            jsonObject.put("end", end);
            jsonObject.put("duration", duration);
            return jsonObject;
        }

        /**
         * A missing duration is taken as end - start.
         */
        void parcleJsonObject(JSONObject jsonObject) throws JSONException {
            start = jsonObject.getLong("start");
            end = jsonObject.getLong("end");
            // Example: start 1000 and end 4600 with no duration key give a duration of 3600. start
            // and end have no default and throw when missing.
            duration = jsonObject.optLong("duration", end - start);
        }

        @Override
        public String toString() {
            return "Period{start=" + start + ", end=" + end + ", duration=" + duration + '}';
        }
    }

    /**
     * {"code":..,"precedence":..,"Title":..}, as in the other metadata items.
     */
    public static class Rating {
        private String code = "";
        private int precedence;
        private String title = "";

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        JSONObject createJsonObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("precedence", precedence);
            jsonObject.put("Title", title);
            return jsonObject;
        }

        /**
         * Every key is optional: a missing code or Title becomes "" and a missing precedence
         * becomes 0. precedence has no getter and only travels back out through createJsonObject.
         */
        void parcleJsonObject(JSONObject jsonObject) {
            code = jsonObject.optString("code");
            precedence = jsonObject.optInt("precedence");
            title = jsonObject.optString("Title");
        }
    }

    /**
     * {"lang":[{"langid":..,"Title":..}]}: the genre name per language.
     */
    public static class Genre {
        private ArrayList<Lang> lang = new ArrayList<>();

        public ArrayList<Lang> getLang() {
            return lang;
        }

        JSONObject createJsonObject() throws JSONException {
            JSONArray jsonArray = new JSONArray();
            // Writes one object per Lang in list order, matching what parcleJsonObject reads.
            for (Lang l : lang) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("langid", l.langid);
                jsonObject.put("Title", l.title);
                jsonArray.put(jsonObject);
            }
            return new JSONObject().put("lang", jsonArray);
        }

        void parcleJsonObject(JSONObject jsonObject) throws JSONException {
            // The list is rebuilt each time. A missing lang array leaves it empty, while an
            // element that isn't an object makes getJSONObject throw and fails the whole Program
            // parse.
            lang = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("lang");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    Lang l = new Lang();
                    // A missing langid becomes 0 and a missing Title becomes "".
                    l.langid = item.optInt("langid");
                    l.title = item.optString("Title");
                    lang.add(l);
                }
            }
        }
    }

    /**
     * Has no setters or constructor arguments; Genre fills and reads its private fields directly,
     * which Java allows between classes nested in the same outer class.
     */
    public static class Lang {
        private int langid;
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
