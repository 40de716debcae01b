/*
 * Collects the fixed addresses and relative path pieces that request URLs are built from by plain
 * string concatenation, so each piece's leading or trailing slash decides whether a join is
 * correct: most base addresses end in a slash and most paths do not start with one. Six fields are
 * public and non-final: DORSAFEN_BASE_URL, SEARCH_BASE_URL, CDR, D2GO_LAB, D2GO_NEXT_XML and
 * HOST_BASE_DEV_URL. Three of them have setters and the other three can only be assigned directly.
 * A URL already built keeps the old value. Apart from serverUrl none is volatile, so without other
 * synchronization a write on one thread is not guaranteed to be visible on another.
 */
package il.net.beldelix;

public class ApplicationUrls {

    public static final String BASE_URL = "https://s000000000.t.eloqua.com";
    /**
     * This is not final and is replaced through setDorsafenBaseUrl. It ends with a slash, so DORSAFEN_*
     * paths are appended without one of their own.
     */
    public static String DORSAFEN_BASE_URL = "http://ott.operator.example/";
    public static String SEARCH_BASE_URL = "http://172.20.22.82/Vodka/VODMLSTBWs/StbWs.asmx/";
    public static final String CLIENT_VERSION = "3";

    public static final String IS_ISRAELI_IP = "wsdwsd123/check_if_il";
    public static final String DORSAFEN_LOGIN_URL = "hue-gateway/gateway/http/js/signonService/signonByUser";
    public static final String SRM_SESSIONS_URL = "srm/sessions";
    /**
     * Unlike the other gateway paths, this one begins with an extra adaptor/ segment, so when
     * joined to the same base it points one level deeper.
     */
    public static final String DORSAFEN_GET_BY_ACCOUNT_UID = "adaptor/hue-gateway/gateway/http/js/acquiredContentListService/getByAccountUIDAndItemTypeWithDate";
    public static final String DORSAFEN_UPDATE_MP_NAME = "hue-gateway/gateway/http/js/deviceService/updateMpName";
    /**
     * Non-final and replaced through setCdrUrl; getCDRUrl returns whatever was last set.
     */
    public static String CDR = "OTTAppService/api/OTT/JSonReserveExWMaster";
    public static final String CHECK_DORSAFEN_METADATA_VERSION = "metadata/delivery/GLOBAL/vod/version";
    public static final String DORSAFEN_LOGOUT = "dorsafenLogout/";
    public static final String DORSAFEN_GET_CONTEXT_SERVICE = "hue-gateway/gateway/http/js/contextService/getCurrentContext";
    public static final String UPDATE_TOKEN_WITH_MEDIA_PLAYER = "hue-gateway/gateway/http/js/signonService/updateTokenWithMediaPlayer";
    public static final String SEARCH = "JSonGoogleSearchSolr/";
    public static final String VOD_DEVICE = "APPCDNDRMVOD";
    public static final String CDN_D2G_DEVICE = "APPDRMVODCDNDW";
    /**
     * Starts with a slash, unlike VOD_DEVICE and CDN_D2G_DEVICE, so it is appended directly after
     * a segment that has no trailing slash.
     */
    public static final String APPDRMVOD = "/APPDRMVOD";
    public static final String DORSAFEN_ABR_VOD = "abr_vod/";
    /**
     * The three m3u8 endings start with a slash and are meant to follow an identifier; a base that
     * ends in a slash plus one of these gives a double slash.
     */
    public static final String CDN_VOD = "/10.m3u8";
    public static final String CDN_D2G = "/5.m3u8";
    public static final String CDN_LINEAR = "/index.m3u8";
    public static final String DORSAFEN_LINEAR = "/LIVE/END/AndroidDRMLIVE";
    public static final String CDN_BASE_URL_D2GO = "https://vod-d2g.cdnprovider.example/shls/";
    public static String D2GO_LAB = "http://203.0.113.10/";
    public static String D2GO_NEXT_XML = "https://vod-tv.cdn.provider.example/shls/";
    public static final String PLAY_CDN_BASE_URL_D2GO = "https://vod-second-d2g.cdnprovider.example/shls/";
    public static final String CDN_BASE_URL = "https://live-tv.cdn.provider.example/shls/";
    public static final String CDN_BASE_URL_VOD = "https://vod-tv.cdnprovider.example/shls/";
    public static final String PLAY_CDN_BASE_URL_VOD = "https://vod-second-tv.cdnprovider.example/shls/";
    public static final String CDN_BASE_URL_CATCHUP_PLAY = "https://catchup-tv.cdnprovider.example/shls/";
    public static final String CDN_BASE_URL_LINEAR_PLAY = "https://live-second.cdnprovider.example/shls/";
    public static final String CDN_BASE_URL_LINEAR = "https://live-tv.cdnprovider.example/shls/";
    public static final String CDN_LINEAR_START = "LIVE";
    public static final String CDN_LINEAR_END = "END";
    public static final String CDN_LINEAR_LIVE = "LIVE$";
    public static String HOST_BASE_DEV_URL = "https://prodmha.ott.operator.example/";
    public static final String DATA_BASE_URL = "https://data.provider.example/";
    public static final String GET_MD_UPDATE_TIME = "getLastMDUpdateTime/";
    public static final String CLEAR_SESSION = "ottClearSession/";
    public static final String SESSION_STATE = "SessionOpen/";
    public static final String DATA_LOGIN = "ottLoginData/";
    /**
     * CLIENT_DATA and BOOKMARK hold the same path, but they are separate constants, so either can
     * be changed without affecting the other.
     */
    public static final String CLIENT_DATA = "useractivityvault/v1/clientdata/account/";
    public static final String BOOKMARK = "useractivityvault/v1/clientdata/account/";
    public static final String CLIENT = "client/";
    /**
     * LOG_ORDER is VERSION followed by logOrder/, written out in full rather than built from
     * VERSION, so changing VERSION leaves LOG_ORDER as it is.
     */
    public static final String VERSION = "api/android/1.0/";
    public static final String LOG_ORDER = "api/android/1.0/logOrder/";
    public static final String ELIGIBILITY_CHECK_AND_ACTION = "EligibilityCheckAndAction/";
    public static final String USER_LOGIN_ACCOUNT = "userLoginAccount/";
    /**
     * Starts with a slash, so it is meant to follow a segment that lacks a trailing one.
     */
    public static final String FAVOURITES_LISTS = "/favouriteslists";
    /**
     * Unlike its neighbours in this block, it has no trailing slash; GET_ENTITLEMENTS is the same.
     */
    public static final String INITIALIZE_DEVICE = "initializeDevice";
    public static final String LOGOUT = "logout/";
    public static final String GENERAL_DECLARATION = "generaldeclaration/";
    public static final String PREFIX_URL = "/e/f2";
    public static final String GET_UNIVERSE_DATA = "GetUniverseData/";
    public static final String GET_DEFAULT_USERS_DATA = "GetDefaultUsersData/";
    public static final String ERROR_MANAGER_Loger = "loger/";
    public static final String ERROR_MANAGER_Get_error_text = "getErrorText/";
    public static final String GET_GENERAL_CONTENT = "GetGeneralContent/";
    public static final String USER_LOGIN_INFO = "userLoginInfo/";
    public static final String INFO_BALANCE_STATUS = "userLoginInfoBalanceStatus/";
    public static final String INIT_LOGIN = "ottLoginInit/";
    public static final String GET_ENTITLEMENTS = "getEntitlements";
    public static final String SITES_CRM = "userLoginInfoSitesCrm/";
    public static final String SILENT_LOGIN = "silentLogin/";
    public static final String GET_MEDIA_PLAYER_ID = "GetMediaPlayerId/";
    public static final String SET_SETTINGS = "setSettings/";
    public static final String AGE_RESTRICTION_CHECK = "ageRestrictionCheck/";
    public static final String AGE_RESTRICTION_VALIDATE = "ageRestrictionValidate/";
    public static final String SET_ACCOUNT = "setAccount/";
    /**
     * Ends in a question mark, so query parameters are appended directly, e.g. VIEW_SESSION +
     * "a=1" gives viewSession/?a=1.
     */
    public static final String VIEW_SESSION = "viewSession/?";

    /**
     * One local server that takes every request the app sends: when set, NetworkService swaps the
     * scheme, host and port of each request for these and keeps the path and query. Null (the
     * default) keeps the production addresses. Read from the system property "sharedvod.server"
     * at start, or set through setServerUrl, e.g. "http://127.0.0.1:8080/".
     */
    private static volatile String serverUrl = System.getProperty("sharedvod.server");

    /**
     * Returns null when neither the system property nor setServerUrl supplied a value; because the
     * field is volatile, a value set on one thread is seen by the next read on any thread.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Stores the value as given, with no check for null or for a trailing slash; every later join
     * with a DORSAFEN_* path uses it.
     */
    public static void setDorsafenBaseUrl(String dorsafenBaseUrl1) {
        DORSAFEN_BASE_URL = dorsafenBaseUrl1;
    }

    public static String getHostBaseDevUrl() {
        return HOST_BASE_DEV_URL;
    }

    public static void setHostBaseDevUrl(String hostBaseDevUrl) {
        ApplicationUrls.HOST_BASE_DEV_URL = hostBaseDevUrl;
    }

    public static void setCdrUrl(String url) {
        CDR = url;
    }

    public static String getCDRUrl() {
        return CDR;
    }
}
