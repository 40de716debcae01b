/*
 * Holds one empty instance of each error shape, reached through the getters. Each Dorsafen shape
 * parses a raw JSON string with org.json and returns true only when all the keys it needs are
 * present. A caller can therefore try the shapes in turn on the same body and use the first that
 * reports true. A failed parse can leave an earlier key already set, so read a shape's getters
 * only after it has returned true.
 */
package il.velriza.tricom.networking.Pojo;

import il.net.sysazo.sharedvod.networking.models.SearchResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error shapes ErrorManager recognises in a failed answer: the host API's error block (the
 * same one SearchResponse reads) and three DRM gateway shapes.
 */
public class Error {

    /**
     * HotError is an inner, non-static class of SearchResponse, so a SearchResponse instance is
     * created only to construct it.
     */
    private SearchResponse.HotError hotError = new SearchResponse().new HotError();
    private DorsafenError1 dorsafenError1 = new DorsafenError1();
    private DorsafenError2 dorsafenError2 = new DorsafenError2();
    private DorsafenError3 dorsafenError3 = new DorsafenError3();

    public SearchResponse.HotError getHotError() {
        return hotError;
    }

    public DorsafenError1 getDorsafenError1() {
        return dorsafenError1;
    }

    public DorsafenError2 getDorsafenError2() {
        return dorsafenError2;
    }

    public DorsafenError3 getDorsafenError3() {
        return dorsafenError3;
    }

    /**
     * {"errorCode":"E-84113","errorMessage":"..."}; both keys are required.
     */
    public static class DorsafenError1 {
        private String errorCode;
        private String errorMessage;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Invalid JSON or a missing key throws JSONException, which becomes false; for example
         * {"errorCode":"E-1"} alone sets errorCode and then fails on errorMessage.
         */
        public boolean parcleJsonObject(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                errorCode = jsonObject.getString("errorCode");
                errorMessage = jsonObject.getString("errorMessage");
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * {"localeMessage":"..."}.
     */
    public static class DorsafenError2 {
        private String localeMessage;

        public String getLocaleMessage() {
            return localeMessage;
        }

        /**
         * Returns false on invalid JSON or a missing localeMessage, keeping the previous value.
         */
        public boolean parcleJsonObject(String json) {
            try {
                localeMessage = new JSONObject(json).getString("localeMessage");
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * {"code":"...","message":"..."}; both keys are required.
     */
    public static class DorsafenError3 {
        private String code;
        /**
         * Filled from the answer's "message" key.
         */
        private String massage;

        public String getCode() {
            return code;
        }

        public String getMassage() {
            return massage;
        }

        public boolean parcleJsonObject(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                code = jsonObject.getString("code");
                massage = jsonObject.getString("message");
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }
}
