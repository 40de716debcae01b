/*
 * Turns backend response text into model objects in three ways. Gson maps plain JSON onto model
 * classes; the model's own parse method (parcleJsonObject or parcelJsonObject) fills a new
 * instance and its boolean decides whether that instance is returned; org.json or an XML pull
 * parser picks apart the answers that need handling by hand. getStringFromResponse comes first,
 * giving the text the other methods take, while getRequestBodyFromParams goes the other way and
 * builds a request body.
 */
package il.net.sysazo.sharedvod.networking.helpers;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AccountsArrayInfo;
import il.velriza.tricom.networking.Pojo.AllocationResponse;
import il.velriza.tricom.networking.Pojo.AnonymousLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.CreateSessionResponse;
import il.velriza.tricom.networking.Pojo.CrmData;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.EntitlementsResponse;
import il.velriza.tricom.networking.Pojo.FavouritesResponse;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.velriza.tricom.networking.Pojo.UpdateMpResponse;
import il.velriza.tricom.networking.Pojo.UpdateTokenWithMediaPlayerResponse;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.networking.models.MDUpdateTime;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Response;

/**
 * Turns response bodies (read as text) into the models. Unless said otherwise a body that does
 * not parse gives null.
 */
public class BodyToObjectConverter {

    /**
     * One Gson instance is shared by every method here; Gson is thread-safe once built, so
     * concurrent parses may use it.
     */
    private static final Gson gson = new Gson();

    /**
     * The body of an answer as a string. Retrofit gives no body for a non-2xx status, such as an
     * expired session or a server error; that answer is reported as an IOException, as a failed
     * request is.
     */
    public static String getStringFromResponse(Response<ResponseBody> response) throws IOException {
        // For a null body the status code becomes the message, e.g. a 401 gives "HTTP 401".
        // string() reads the whole body and closes it, so each response can be passed here only
        // once.
        if (response.body() == null) throw new IOException("HTTP " + response.code());
        return response.body().string();
    }

    /**
     * Shared by most getters below: malformed JSON is logged and gives null. An empty body also
     * gives null, as Gson returns null for empty input, and a JSON object without the expected
     * keys gives a model whose fields keep their defaults.
     */
    private static <T> T fromJson(String body, Class<T> type) {
        try {
            return gson.fromJson(body, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Host API answer {"status":..,"message":..,"err":..,"data":..}; data is kept as the org.json
     * value.
     */
    public static ResponseInfo getInfoFromBody(String body) {
        if (body == null)
            return null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            // A missing status or message becomes an empty string and a missing err or data
            // becomes null, so the body {} gives a ResponseInfo of two empty strings and two nulls
            // rather than failing.
            return new ResponseInfo(jsonObject.optString("status"), jsonObject.optString("message"),
                    jsonObject.opt("err"), jsonObject.opt("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Throws JsonSyntaxException on a malformed body; LaunchNetworkManager turns it into null.
     */
    public static MDUpdateTime getMDUpdateTimeResponseFromBody(String body) {
        return gson.fromJson(body, MDUpdateTime.class);
    }

    public static UsersDefaultData getUsersDefaultDataFromBody(String body) {
        return fromJson(body, UsersDefaultData.class);
    }

    public static UniverseData getUniverseDataResponseFromBody(String body) {
        return fromJson(body, UniverseData.class);
    }

    public static CrmData getCrmDataFromBody(String body) {
        return fromJson(body, CrmData.class);
    }

    public static AccountsArrayInfo getAccountsArrayFromBody(String body) {
        return fromJson(body, AccountsArrayInfo.class);
    }

    public static ContextResponseInfo getContextResponseFromBody(String body) {
        return fromJson(body, ContextResponseInfo.class);
    }

    public static AnonymousLoginData getAnonymousLoginData(String body) {
        return fromJson(body, AnonymousLoginData.class);
    }

    public static UpdateTokenWithMediaPlayerResponse getUpdateTokenFromBody(String body) {
        return fromJson(body, UpdateTokenWithMediaPlayerResponse.class);
    }

    public static UpdateMpResponse getUpdateMpResponseFromBody(String body) {
        return fromJson(body, UpdateMpResponse.class);
    }

    public static InitializeDeviceResponse getInitializeDeviceFromBody(String body) {
        return fromJson(body, InitializeDeviceResponse.class);
    }

    public static EntitlementsResponse getEntitlementsResponseFromBody(String body) {
        return fromJson(body, EntitlementsResponse.class);
    }

    public static CreateSessionResponse getCreateSessionResponseFromBody(String body) {
        return fromJson(body, CreateSessionResponse.class);
    }

    /**
     * The JSON body of client/initializeDevice: {"clientInitialiseDeviceRequest":{"opaqueData":..,
     * "applicationData":..,"sdkVersion":..}}, where opaqueData is the DRM agent's payload and
     * applicationData the DRM token.
     */
    public static RequestBody getRequestBodyFromParams(String opaqueData, String applicationData, String sdkVersion) {
        JSONObject request = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            // put with a null value removes the key, so a null payload, token or version is left
            // out of the request instead of being sent as JSON null.
            params.put("opaqueData", opaqueData);
            params.put("applicationData", applicationData);
            params.put("sdkVersion", sdkVersion);
            request.put("clientInitialiseDeviceRequest", params);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, which these fixed keys and
            // string values cannot hit.
            e.printStackTrace();
        }
        // The media type tells the server to read the text as UTF-8 JSON.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString());
    }

    public static AccountUidResponse getAccountUidResponseFromBody(String body) {
        AccountUidResponse response = new AccountUidResponse();
        // The model parses itself into this new instance; when parcleJsonObject reports failure
        // the instance is dropped and null returned, so a partly filled object is never handed
        // out. The getters below follow the same pattern.
        return response.parcleJsonObject(body) ? response : null;
    }

    /**
     * The bookmarks answer is a bare JSON array.
     */
    public static BookmarksResponse getBookmarksFromBody(String body) {
        BookmarksResponse response = new BookmarksResponse();
        return response.parcelJsonObject(body) ? response : null;
    }

    public static FavouritesResponse getFavoriteFromBody(String body) {
        FavouritesResponse response = new FavouritesResponse();
        return response.parcleJsonObject(body) ? response : null;
    }

    public static SearchResponse getSearchResultFromBody(String body) {
        SearchResponse response = new SearchResponse();
        return response.parcelJsonObject(body) ? response : null;
    }

    public static Nodes getNodesFromBody(String body) {
        // A new instance on each call, so nothing read by an earlier call mixes into this result.
        Nodes nodes = new Nodes();
        return nodes.parcleJsonObject(body) ? nodes : null;
    }

    public static Editorials getEditorialsFromBody(String body) {
        Editorials editorials = new Editorials();
        return editorials.parcleJsonObject(body) ? editorials : null;
    }

    public static Channels getChannelsFromBody(String body) {
        Channels channels = new Channels();
        return channels.parcleJsonObject(body) ? channels : null;
    }

    public static Programs getProgramsFromBody(String body) {
        Programs programs = new Programs();
        return programs.parcleJsonObject(body) ? programs : null;
    }

    /**
     * Promotions answer {"promotions":[..]} mixing nodes and editorials; each item is typed the way
     * BaseObjectsList types them. Never null: a bad body gives an empty list.
     */
    public static ArrayList<BaseObject> getBaseObjectListFromBody(String body) {
        // Created before the try so that its list can still be returned when the body or its
        // promotions array fails to parse.
        BaseObjectsList baseObjectsList = new BaseObjectsList();
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject list = new JSONObject();
            // The array is re-keyed into the shape handed to BaseObjectsList: {"promotions":[a,b]}
            // becomes {"baseObjects":[a,b]}.
            list.put("baseObjects", jsonObject.getJSONArray("promotions"));
            baseObjectsList.parcleJsonObject(list.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseObjectsList.getBaseObjects();
    }

    /**
     * Allocation answer (XML): the text of its first &lt;url&gt; element. Null when there is none.
     */
    public static AllocationResponse getAllocationResponseFromBody(String body) {
        if (body == null)
            return null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            int event = parser.getEventType();
            // Walks the events one by one and stops at the first url start tag, at any depth and
            // in any letter case (<URL> matches too); later url elements are never read.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "url".equalsIgnoreCase(parser.getName())) {
                    // nextText requires the element to hold only text and throws
                    // XmlPullParserException otherwise, which ends in null below. Whitespace is
                    // trimmed, so <url>  </url> counts as no address.
                    String url = parser.nextText().trim();
                    return url.isEmpty() ? null : new AllocationResponse(url);
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML or a read error is logged and falls through to null, as for a document
            // without a url.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * CDN answer (JSON): {"url":..}, the playable playlist address. Null when there is none.
     */
    public static AllocationResponse getAllocationResponseFromBodyForCdn(String body) {
        if (body == null)
            return null;
        try {
            // optString gives an empty string for a missing url key, so the body {} returns null
            // rather than an empty address.
            String url = new JSONObject(body).optString("url");
            return url.isEmpty() ? null : new AllocationResponse(url);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
