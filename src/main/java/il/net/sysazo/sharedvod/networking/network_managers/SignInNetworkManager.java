/*
 * Runs the sign-in and account requests: device initialization, anonymous sign-on, token and
 * media-player-name updates, context lookup, acquired content, bookmarks, favourites and logout.
 * Each method executes its Retrofit call synchronously and passes the body string through
 * BodyToObjectConverter. The shared static signInApi is set by init() and is replaced by
 * anonymousSignIn in content-version mode, so init() must run before the other calls. In
 * Download2Go dev mode, five methods build a fresh SignInApi on a fixed separate host. That
 * instance is held in a local variable that hides the field, so the shared instance is not
 * touched.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AnonymousLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.FavouritesResponse;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.UpdateMpResponse;
import il.velriza.tricom.networking.Pojo.UpdateTokenWithMediaPlayerResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.SignInApi;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SignInNetworkManager {
    /**
     * Shared instance for every request outside the dev-mode branches. It stays null until init()
     * runs.
     */
    private static SignInApi signInApi;

    /**
     * Builds signInApi on DORSAFEN_BASE_URL. Calling it again replaces the instance for every
     * later request in this class.
     */
    public static void init() {
        signInApi = NetworkService.getSignInApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }

    /**
     * The full URL is built from the host base dev URL, not from DORSAFEN_BASE_URL.
     */
    public static String dorsafenLogOut(String dorsafenToken, String secretId, String account) throws IOException {
        Call<ResponseBody> call = signInApi.dorsafenLogout(ApplicationUrls.getHostBaseDevUrl() + "api/android/1.0/dorsafenLogout/", dorsafenToken, secretId, account);
        Response<ResponseBody> response = call.execute();
        // The reply is read through getStringFromResponse and returned unparsed.
        return BodyToObjectConverter.getStringFromResponse(response);
    }

    /**
     * Reads the current context for a token from a relative gateway path, resolved against
     * signInApi's base URL.
     */
    public static ContextResponseInfo getCurrentContext(String dorsafenToken) throws IOException {
        Call<ResponseBody> call = signInApi.GetCurrentContext("hue-gateway/gateway/http/js/contextService/getCurrentContext", dorsafenToken);
        Response<ResponseBody> response = call.execute();
        String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
        final ContextResponseInfo contextResponseInfo = BodyToObjectConverter.getContextResponseFromBody(xmlResponse);
        return contextResponseInfo;
    }

    /**
     * Lists the account's acquired content of every item type ("ALL") for a media player, and
     * sends the current time in milliseconds as a string.
     */
    public static AccountUidResponse getByAccountUid(String dorsafenToken, String accountNumber, String mpid) throws IOException {
        final long currentTimeMillis = System.currentTimeMillis();
        String locale;
        // This compares two fixed literals that are never equal, so locale is always "en_GB".
        if ("play".equals("tricom")) {
            locale = "es_ES";
        } else {
            locale = "en_GB";
        }

        // Dev mode sends the identical request through a fresh instance on the fixed dev host,
        // while the else branch uses the shared field.
        if (AppController.isIsDownload2GoDev()) {
            SignInApi signInApi = NetworkService.getNewSignInApi("http://203.0.113.1/");
            Call<ResponseBody> call = signInApi.GetByAccountUid("adaptor/hue-gateway/gateway/http/js/acquiredContentListService/getByAccountUIDAndItemTypeWithDate", locale, String.valueOf(currentTimeMillis), accountNumber, "ALL", mpid, dorsafenToken);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final AccountUidResponse accountUidResponse = BodyToObjectConverter.getAccountUidResponseFromBody(xmlResponse);
            return accountUidResponse;
        } else {
            Call<ResponseBody> call = signInApi.GetByAccountUid("adaptor/hue-gateway/gateway/http/js/acquiredContentListService/getByAccountUIDAndItemTypeWithDate", locale, String.valueOf(currentTimeMillis), accountNumber, "ALL", mpid, dorsafenToken);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final AccountUidResponse accountUidResponse = BodyToObjectConverter.getAccountUidResponseFromBody(xmlResponse);
            return accountUidResponse;
        }
    }

    /**
     * Registers the device with its media player id, model and app version, posted as a body built
     * by BodyToObjectConverter.
     */
    public static InitializeDeviceResponse initializeDevice(String mpid, String defaultModel, String appVersion) throws IOException {
        RequestBody body = BodyToObjectConverter.getRequestBodyFromParams(mpid, defaultModel, appVersion);


        if (AppController.isIsDownload2GoDev()) {
            SignInApi signInApi = NetworkService.getNewSignInApi("http://203.0.113.1/");
            Call<ResponseBody> call = signInApi.InitializeDevice("client/initializeDevice", body);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final InitializeDeviceResponse initializeDeviceResponse = BodyToObjectConverter.getInitializeDeviceFromBody(xmlResponse);
            // The request path and parameters, including the body's toString(), are stored on the
            // parsed response. A null parse result throws a NullPointerException here.
            initializeDeviceResponse.setUrl("client/initializeDevice");
            initializeDeviceResponse.setParams(new String[]{mpid, defaultModel, appVersion, body.toString()});

            return initializeDeviceResponse;
        } else {
            Call<ResponseBody> call = signInApi.InitializeDevice("client/initializeDevice", body);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final InitializeDeviceResponse initializeDeviceResponse = BodyToObjectConverter.getInitializeDeviceFromBody(xmlResponse);
            initializeDeviceResponse.setUrl("client/initializeDevice");
            initializeDeviceResponse.setParams(new String[]{mpid, defaultModel, appVersion, body.toString()});

            return initializeDeviceResponse;
        }

    }


    /**
     * Links a token to a media player and returns the parsed result.
     */
    public static UpdateTokenWithMediaPlayerResponse updateToken(String token, String mpId) throws IOException {
        if (AppController.isIsDownload2GoDev()) {
            final SignInApi signInApi = NetworkService.getNewSignInApi("http://203.0.113.1/");
            Call<ResponseBody> call = signInApi.updateTokenWithMediaPlayer("hue-gateway/gateway/http/js/signonService/updateTokenWithMediaPlayer", token, mpId);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final UpdateTokenWithMediaPlayerResponse updateTokenWithMediaPlayerResponse = BodyToObjectConverter.getUpdateTokenFromBody(xmlResponse);
            // Only in dev mode is the returned token also stored as the Download2Go interactor's
            // TEMP_TOKEN. A null parse result throws here.
            AppController.getDownload2GoManager().getDownload2GoInteractor().setTEMP_TOKEN(updateTokenWithMediaPlayerResponse.getToken());
            return updateTokenWithMediaPlayerResponse;
        } else {
            Call<ResponseBody> call = signInApi.updateTokenWithMediaPlayer("hue-gateway/gateway/http/js/signonService/updateTokenWithMediaPlayer", token, mpId);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final UpdateTokenWithMediaPlayerResponse updateTokenWithMediaPlayerResponse = BodyToObjectConverter.getUpdateTokenFromBody(xmlResponse);
            return updateTokenWithMediaPlayerResponse;
        }
    }


    /**
     * Renames the media player for a token. Both branches parse the reply the same way and differ
     * only in which instance sends the call.
     */
    public static UpdateMpResponse updateMpName(String token, String modelName, String mpId) throws IOException {
        if (AppController.isIsDownload2GoDev()) {
            final SignInApi signInApi = NetworkService.getNewSignInApi("http://203.0.113.1/");
            Call<ResponseBody> call = signInApi.updateMpName("hue-gateway/gateway/http/js/deviceService/updateMpName", token, modelName, mpId);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final UpdateMpResponse updateTokenWithMediaPlayerResponse = BodyToObjectConverter.getUpdateMpResponseFromBody(xmlResponse);
            return updateTokenWithMediaPlayerResponse;
        } else {
            Call<ResponseBody> call = signInApi.updateMpName("hue-gateway/gateway/http/js/deviceService/updateMpName", token, modelName, mpId);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final UpdateMpResponse updateTokenWithMediaPlayerResponse = BodyToObjectConverter.getUpdateMpResponseFromBody(xmlResponse);
            return updateTokenWithMediaPlayerResponse;
        }
    }


    /**
     * In content-version mode, the shared signInApi field is rebuilt on DORSAFEN_BASE_URL before the
     * request. The new instance stays in use for every later call in this class.
     */
    public static AnonymousLoginData anonymousSignIn(String mpid, String token) throws IOException {
        // This assigns the field itself, not a local, so it replaces whatever init() set.
        if (AppController.getIsContentVersion()) {
            signInApi = NetworkService.getNewSignInApi(ApplicationUrls.DORSAFEN_BASE_URL);

        }
        // Dev mode ignores mpid and token and signs on with fixed credentials through a fresh
        // instance. The field rebuilt above is not used for this call.
        if (AppController.isIsDownload2GoDev()) {
            final SignInApi signInApi = NetworkService.getNewSignInApi("http://203.0.113.1/");
            Call<ResponseBody> call = signInApi.anonymousLogin("hue-gateway/gateway/http/js/signonService/signonByUser", "<TEST_USER_ID>", "<TEST_USER_SECRET>");
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final AnonymousLoginData anonymousLoginData = BodyToObjectConverter.getAnonymousLoginData(xmlResponse);
            return anonymousLoginData;
        } else {
            Call<ResponseBody> call = signInApi.anonymousLogin("hue-gateway/gateway/http/js/signonService/signonByUser", mpid, token);
            Response<ResponseBody> response = call.execute();
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            final AnonymousLoginData anonymousLoginData = BodyToObjectConverter.getAnonymousLoginData(xmlResponse);
            return anonymousLoginData;


        }
    }

    /**
     * Fetches bookmarks. The call takes the account number before the token, the reverse of this
     * method's parameter order.
     */
    public static BookmarksResponse getBookmarks(String dorsafenToken, String accountNumber) throws IOException {
        Call<ResponseBody> call = signInApi.getBookmarks(accountNumber, dorsafenToken);
        Response<ResponseBody> response = call.execute();
        String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
        final BookmarksResponse bookmarksResponse = BodyToObjectConverter.getBookmarksFromBody(xmlResponse);
        return bookmarksResponse;
    }

    /**
     * Fetches favourites with the same argument order as getBookmarks and parses the reply into a
     * FavouritesResponse.
     */
    public static FavouritesResponse getFavorites(String dorsafenToken, String accountNumber) throws IOException {
        Call<ResponseBody> call = signInApi.getFavourites(accountNumber, dorsafenToken);
        Response<ResponseBody> response = call.execute();
        String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
        final FavouritesResponse favouritesResponse = BodyToObjectConverter.getFavoriteFromBody(xmlResponse);
        return favouritesResponse;
    }

}
