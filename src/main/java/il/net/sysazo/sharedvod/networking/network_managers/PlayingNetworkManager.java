/*
 * Runs the playback requests for VOD and linear content: fetching the stream allocation, asking
 * for DRM entitlements, opening, keeping alive and closing sessions, and reporting orders,
 * bookmarks and CDR records. Every method builds a request, executes it synchronously on the
 * calling thread through Retrofit, and either returns the raw body string or hands it to
 * BodyToObjectConverter for parsing. Most requests go through the shared static playingApi, so
 * init() must run before them. The two log-order calls instead build a one-time service on the
 * host base dev URL. Each request method reads the user's dorsafen token from UserLoginData and
 * sends it with the request.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import android.os.Build;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AddBookmarkRequest;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.CreateSessionBody;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.EntitlementsRequest;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.PlayingApi;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PlayingNetworkManager {
    /**
     * Shared Retrofit interface for the playback endpoints. It stays null until init() runs, so
     * any request method that uses it before then fails with a NullPointerException.
     */
    public static PlayingApi playingApi;

    /**
     * Rebuilds playingApi against DORSAFEN_BASE_URL. Later calls replace the shared instance for
     * every caller.
     */
    public static void init() {
        playingApi = NetworkService.getPlayingApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }

    /**
     * Fetches the VOD stream allocation for a content id. The tricom flavor calls a relative
     * abr_vod path and parses with the plain converter. Every other flavor builds an absolute CDN
     * playlist URL and parses with the CDN variant. A null parse result is replaced by an empty
     * AllocationResponse, so callers get an object back instead of null.
     */
    public static AllocationResponse getXML(String id) throws IOException {
        AllocationResponse obj;
        if (!AppController.getFlavoreName().equals("tricom")) {
            // The play flavor has its own base, and any other non-tricom flavor keeps this one.
            // For id "abc" the URL becomes the chosen base followed by "abc/10.m3u8".
            String urlBase = "https://host2.example/shls/";
            if (AppController.getFlavoreName().equals("play")) {
                urlBase = "https://host1.example/shls/";
            }
            String url = urlBase + id + "/10.m3u8";
            // A full URL is passed here instead of a relative path, together with the fixed
            // arguments "3" and "APPCDNDRMVOD" and the token.
            Call<ResponseBody> call = playingApi.getCDNVodXml(url, "3", "APPCDNDRMVOD", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = call.execute();
            // Reads the whole body as a string. Without a body an IOException is thrown, so no
            // parsed object comes back.
            String xmlResponse = BodyToObjectConverter.getStringFromResponse(response);
            obj = BodyToObjectConverter.getAllocationResponseFromBodyForCdn(xmlResponse);
        } else {
            // For id "abc" the relative path is "abr_vod/abc/APPDRMVOD", resolved against the base
            // URL given to init().
            Call<ResponseBody> call = playingApi.getXml("abr_vod/" + id + "/APPDRMVOD", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = call.execute();
            // This branch reads the body directly rather than through getStringFromResponse, so a
            // missing body throws a NullPointerException here instead of an IOException.
            String xmlResponse = response.body().string();
            obj = BodyToObjectConverter.getAllocationResponseFromBody(xmlResponse);
        }

        if (obj == null)
            return new AllocationResponse(); //TODO if dorsafen does not return this object
        else return obj;
    }

    /**
     * Requests DRM entitlements for a content id. The nested request carries the token as
     * application data, the content id, the device's opaque data and the DRM name "SWPRM". Gson
     * serialises it into a JSON body. A null parse result becomes an empty EntitlementsResponse,
     * so callers always receive an object.
     */
    public static EntitlementsResponse getEntitlements(final String id, final String opaque) throws IOException {
        final EntitlementsRequest.GetEntitlementsRequest getEntitlementsRequest = new EntitlementsRequest.GetEntitlementsRequest();
        getEntitlementsRequest.setApplicationData(UserLoginData.getUser().getDorsafenToken());
        getEntitlementsRequest.getContentSpecification().setContentId(id);
        getEntitlementsRequest.getDeviceSpecification().setOpaqueData(opaque);
        getEntitlementsRequest.getDrmSpecification().setName("SWPRM");
        final EntitlementsRequest entitlementsRequest = new EntitlementsRequest();
        entitlementsRequest.setGetEntitlementsRequest(getEntitlementsRequest);


        RequestBody body = null;
        try {
            // The Gson output is parsed into a JSONObject and written back out. If parsing throws,
            // the trace is printed and body stays null when it is passed to the call below.
            final JSONObject json = new JSONObject(new Gson().toJson(entitlementsRequest));
            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8")  //<-- set a MediaType here
                    , json.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full URL is built from DORSAFEN_BASE_URL plus the path, not from a relative path.
        Call<ResponseBody> call = playingApi.getEntitlements(ApplicationUrls.DORSAFEN_BASE_URL + "client/getEntitlements", body);
        Response<ResponseBody> response = call.execute();
        String xmlResponse = response.body().string();
        final EntitlementsResponse entitlementsResponse = BodyToObjectConverter.getEntitlementsResponseFromBody(xmlResponse);


        if (entitlementsResponse == null)
            return new EntitlementsResponse(); //TODO if dorsafen does not return this object
        else return entitlementsResponse;
    }

    /**
     * Opens a playback session for a node reference id and content type by posting a JSON
     * CreateSessionBody to the relative "srm/sessions" path. The parsed result is returned as is,
     * so a null from the converter reaches the caller, unlike in getXML and getEntitlements.
     */
    public static CreateSessionResponse createSession(String nodeRefrenceId, String contentType) throws IOException {
        RequestBody body = null;
        CreateSessionBody createSessionBody = new CreateSessionBody();
        createSessionBody.getContent().setContentID(nodeRefrenceId);
        createSessionBody.getContent().setContentType(contentType);
        try {
            final JSONObject json = new JSONObject(new Gson().toJson(createSessionBody));
            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8")  //<-- set a MediaType here
                    , json.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = playingApi.CreateSession("srm/sessions", UserLoginData.getUser().getDorsafenToken(),
                body);
        Response<ResponseBody> response = call.execute();
        final CreateSessionResponse createSessionResponse = BodyToObjectConverter.getCreateSessionResponseFromBody(response.body().string());
        return createSessionResponse;
    }

    /**
     * Reports a VOD order to the logOrder endpoint and returns the raw reply. The asset id and
     * title come from the editorial, and the products, price and fallback node come from its
     * chosen technical. The secret id comes from the user's device initialization.
     */
    public static String sendLogOrder(Editorial editorial, String userCid, String sessionId, String chosenNode, String accountUIDid) throws IOException {
        String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        String userSecretId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String assetCid = editorial.getId();
        String assetName = editorial.getTitle();
        // A null, empty or "0" node falls back to the first node ref of the first VOD item of the
        // first product.
        if (chosenNode == null || chosenNode.isEmpty() || chosenNode.equals("0")) {
            chosenNode = editorial.getChosenTechnical().getProducts().get(0).getVodItems().get(0).getNodeRefs()[0];
        }
        // Product ids are joined with "-". Ids 11, 22 and 33 give "11-22-33", a single id gives
        // just that id, and an empty list gives an empty string.
        StringBuilder productCuds = new StringBuilder();
        for (int i = 0; i < editorial.getChosenTechnical().getProducts().size(); i++) {
            productCuds.append(editorial.getChosenTechnical().getProducts().get(i).getId());
            if (i < editorial.getChosenTechnical().getProducts().size() - 1) {
                productCuds.append("-");
            }
        }
        String nameOfDevice = Utils.getDeviceName();
        // The price always comes from the first product, so an empty product list throws
        // IndexOutOfBoundsException here even when a node was supplied.
        String price = editorial.getChosenTechnical().getProducts().get(0).getPrice().getValue();
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String endPoint = "api/android/1.0/logOrder/";
        // A fresh one-time service sends this call instead of playingApi. The arguments are
        // positional, with the fixed "1" between the account id and the secret id.
        Call<ResponseBody> call = NetworkService.getOneTimeRequestDorsafenNetworkService(ApplicationUrls.getHostBaseDevUrl()).SendLogOrder(endPoint, dorsafenToken, userCid, accountUIDid, "1", userSecretId,
                assetCid, assetName, chosenNode, productCuds.toString(), nameOfDevice, sessionId, price);

        Response<ResponseBody> response = call.execute();
        return response.body().string();

    }

    /**
     * Keeps a VOD session alive by sending the session id both as a call argument and as a
     * text/plain body, and returns the raw reply.
     */
    public static String sendKeepAlive(String sessionId) throws IOException {
        RequestBody body = null;
        // Any exception while building the body is printed and leaves body null.
        try {
            body = RequestBody.create(
                    MediaType.parse("text/plain; charset=utf-8"),  //<-- set a MediaType here
                    sessionId
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = playingApi.SessionKeepAlive(sessionId, UserLoginData.getUser().getDorsafenToken(), body);
        Response<ResponseBody> response = call.execute();
        return response.body().string();

    }

    /**
     * Tears down a VOD session through SessionTearDown. closeLinearSession makes the same call.
     */
    public static String closeSession(String sessionId) throws IOException {
        Call<ResponseBody> call = playingApi.SessionTearDown(sessionId, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> response = call.execute();
        return response.body().string();

    }

    /**
     * Posts the bookmark as JSON and returns the raw reply. The account for the call is taken from
     * the request object itself and passed alongside the session id and token.
     */
    public static String addBookmark(String sessionId, AddBookmarkRequest addBookmarkRequest) throws IOException {
        RequestBody body = null;
        try {
            final JSONObject json = new JSONObject(new Gson().toJson(addBookmarkRequest));
            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8")  //<-- set a MediaType here
                    , json.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = playingApi.addBookmark(addBookmarkRequest.getAccount(), sessionId, UserLoginData.getUser().getDorsafenToken(), body);
        Response<ResponseBody> response = call.execute();
        return response.body().string();

    }


    /**
     * Linear request
     */
    public static AllocationResponse getLinearXML(String id, String start, String end, boolean isCuplay) throws IOException {
        // Fetches the live stream allocation for a channel id, using start and end bounds only in
        // the CDN branch. A null parse result falls back to an empty AllocationResponse, as in
        // getXML.
        AllocationResponse obj;
        if (AppController.getFlavoreName().equals("tricom")) {
            // Every "/HLS" in the id is replaced, so "ch1/HLS" yields the path
            // "ch1/DRMLIVE/LIVE/END/AndroidDRMLIVE".
            String idNew = id.replace("/HLS", "/DRMLIVE");
            Call<ResponseBody> call = playingApi.getXml(idNew + "/LIVE/END/AndroidDRMLIVE", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = call.execute();
            String xmlResponse = response.body().string();
            obj = BodyToObjectConverter.getAllocationResponseFromBody(xmlResponse);
        } else {
            // Only the second "/"-separated segment is kept. "x/42" gives "42", and an id without
            // "/" throws ArrayIndexOutOfBoundsException.
            id = id.split("/")[1];
            String urlBase = "https://host4.example/shls/";
            if (AppController.getFlavoreName().equals("play")) {
                urlBase = "https://host3.example/shls/";
            }

            // isCuplay is checked after the flavor, so its base wins for every non-tricom flavor.
            if (isCuplay) {
                urlBase = "https://host5.example/shls/";
            }
            // For "42" the URL is the chosen base followed by "LIVE$42/index.m3u8".
            String url = urlBase + "LIVE$" + id + "/index.m3u8";
            // Empty bounds default to "LIVE" and "END", the same markers the tricom branch puts in
            // its path. Null bounds throw a NullPointerException.
            if (start.isEmpty())
                start = "LIVE";
            if (end.isEmpty())
                end = "END";
            Call<ResponseBody> call = playingApi.getCDNLiveXml(url, start, end, "PLAYDRMLIVE", UserLoginData.getUser().getDorsafenToken());
            Response<ResponseBody> response = call.execute();
            String xmlResponse = response.body().string();
            obj = BodyToObjectConverter.getAllocationResponseFromBodyForCdn(xmlResponse);
        }
        if (obj == null)
            return new AllocationResponse(); //TODO if dorsafen does not return this object
        else return obj;
    }

    /**
     * Linear request
     */
    public static EntitlementsResponse getLinearEntitlements(final String id, final String opaque) throws IOException {
        // Builds and sends the same entitlements request as getEntitlements, with the same
        // empty-object fallback for a null parse result.
        final EntitlementsRequest.GetEntitlementsRequest getEntitlementsRequest = new EntitlementsRequest.GetEntitlementsRequest();
        getEntitlementsRequest.setApplicationData(UserLoginData.getUser().getDorsafenToken());
        getEntitlementsRequest.getContentSpecification().setContentId(id);
        getEntitlementsRequest.getDeviceSpecification().setOpaqueData(opaque);
        getEntitlementsRequest.getDrmSpecification().setName("SWPRM");
        final EntitlementsRequest entitlementsRequest = new EntitlementsRequest();
        entitlementsRequest.setGetEntitlementsRequest(getEntitlementsRequest);


        RequestBody body = null;
        try {
            final JSONObject json = new JSONObject(new Gson().toJson(entitlementsRequest));
            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8")  //<-- set a MediaType here
                    , json.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = playingApi.getEntitlements(ApplicationUrls.DORSAFEN_BASE_URL + "client/getEntitlements", body);
        Response<ResponseBody> response = call.execute();
        String xmlResponse = response.body().string();
        final EntitlementsResponse entitlementsResponse = BodyToObjectConverter.getEntitlementsResponseFromBody(xmlResponse);


        if (entitlementsResponse == null)
            return new EntitlementsResponse(); //TODO if dorsafen does not return this object
        else return entitlementsResponse;
    }

    /**
     * Posts the same CreateSessionBody to the same "srm/sessions" path as createSession and
     * returns the parsed result unchecked.
     */
    public static CreateSessionResponse createLinearSession(String nodeRefrenceId, String contentType) throws IOException {
        RequestBody body = null;
        CreateSessionBody createSessionBody = new CreateSessionBody();
        createSessionBody.getContent().setContentID(nodeRefrenceId);
        createSessionBody.getContent().setContentType(contentType);
        try {
            final JSONObject json = new JSONObject(new Gson().toJson(createSessionBody));
            body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8")  //<-- set a MediaType here
                    , json.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = playingApi.CreateSession("srm/sessions", UserLoginData.getUser().getDorsafenToken(),
                body);
        Response<ResponseBody> response = call.execute();
        final CreateSessionResponse createSessionResponse = BodyToObjectConverter.getCreateSessionResponseFromBody(response.body().string());
        return createSessionResponse;
    }

    /**
     * Linear request
     */
    public static String sendLinearCdr(Channel channel, String id) throws IOException {
        // Sends a CDR record for a channel to the CDR URL and returns the raw reply. The arguments
        // are positional, so their order must match the SendCdr declaration.
        String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        String accountNumber = UserLoginData.getUser().getCurrentAccount();
        String deviceSecretId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        // deviceSecretId, userSecretId and cidString all read the same device secret id.
        String userSecretId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String productId = channel.getTechnical().getId();
        // Joins the network location, technical id, first product id and title with ":". For
        // example, "loc", "7", "p1" and "T" give "loc:7:p1:T".
        String jointStreamId = channel.getTechnical().getNetworkLocation() + ":" + channel.getTechnical().getId() + ":" + channel.getTechnical().getProducts().get(0).getId() + ":" + channel.getTechnical().getTitle();
        // eventCode repeats the technical id that is already sent as productId.
        String eventCode = channel.getTechnical().getId();
        String cidString = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String deviceMaker = Build.MANUFACTURER;
        Call<ResponseBody> call = playingApi.SendCdr(ApplicationUrls.getCDRUrl(), dorsafenToken, accountNumber, "0", "6398", deviceSecretId, userSecretId
                , "101", "0", "0", "0", "0", "0", productId, "0", jointStreamId, "0", "0", "", eventCode, cidString, "0", "0", "0", "0", "0", "1", "0", "0", deviceMaker, "0");
        Response<ResponseBody> response = call.execute();
        return response.body().string();
    }

    /**
     * linear request
     */
    public static String sendLinearLogOrder(Channel channel, String userCid, String sessionId, String chosenNode) throws IOException {
        // Reports a linear order through the same one-time logOrder service as sendLogOrder. Here
        // the account argument is the general declaration's BtvUniverseId, and the product id list
        // is sent empty.
        String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        String userSecretId = UserLoginData.getUser().getDeviceInitialization().getClientInitialiseDeviceResponse().getDevice().getSecretId();
        String assetCid = channel.getTechnical().getId();
        String assetName = channel.getChannelEditorial().getTitle();
        // Unlike sendLogOrder, only null triggers the fallback, so an empty or "0" node is sent as
        // given. The fallback is the first business product ref of the first product.
        if (chosenNode == null) {
            chosenNode = channel.getTechnical().getProducts().get(0).getBusinessProductRefs().get(0).toString();
        }
        // The device name here is the manufacturer alone, not Utils.getDeviceName() as in
        // sendLogOrder.
        String deviceName = Build.MANUFACTURER;
        String price = String.valueOf(channel.getTechnical().getProducts().get(0).getPrice().getValue());
        String endPoint = "api/android/1.0/logOrder/";
        Call<ResponseBody> call = NetworkService.getOneTimeRequestDorsafenNetworkService(ApplicationUrls.getHostBaseDevUrl()).SendLogOrder(endPoint, dorsafenToken, userCid, ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId(),
                "1", userSecretId, assetCid, assetName, chosenNode, "", deviceName, sessionId, price);
        Response<ResponseBody> response = call.execute();
        return response.body().string();
    }

    /**
     * Keeps a linear session alive with SessionKeepAliveLinear, which, unlike sendKeepAlive, sends
     * no body.
     */
    public static String sendLinearKeepAlive(String sessionId) throws IOException {
        Call<ResponseBody> call = playingApi.SessionKeepAliveLinear(sessionId, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> response = call.execute();
        return response.body().string();
    }

    /**
     * Closes a linear session with the same SessionTearDown call that closeSession uses.
     */
    public static String closeLinearSession(String sessionId) throws IOException {
        Call<ResponseBody> call = playingApi.SessionTearDown(sessionId, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> response = call.execute();
        return response.body().string();
    }
}
