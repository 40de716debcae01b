/*
 * Playback requests: CreateSession POSTs to a URL given by the caller, while the keep-alive and
 * teardown calls PUT and DELETE a fixed srm/sessions path under the base URL, with the session id
 * in the path. Around these sit the reporting GETs SendCdr and SendLogOrder, CDN and XML lookups,
 * an entitlements POST and a bookmark PUT. No state is held here, so the caller must keep the
 * session id and supply the token on each call.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PlayingApi {

    @POST
    Call<ResponseBody> CreateSession(@Url String url ,@Query("token") String token, @Body RequestBody body);

    /**
     * SessionKeepAlive and SessionKeepAliveLinear reach the same path; this one sends a body built
     * by the caller.
     */
    @PUT("srm/sessions/{id}")
    Call<ResponseBody> SessionKeepAlive(@Path("id") String id,@Query("token") String token, @Body RequestBody body);

    @PUT("srm/sessions/{id}")
    Call<ResponseBody> SessionKeepAliveLinear(@Path("id") String id, @Query("token") String token);

    @DELETE("srm/sessions/{id}")
    Call<ResponseBody> SessionTearDown(@Path("id") String id,@Query("token") String token);

    /**
     * All thirty arguments after the URL are Strings that become query parameters under their
     * annotated names, so swapping two of them still compiles and silently sends wrong values. Any
     * argument passed as null is left out of the URL rather than sent empty.
     */
    @GET
    Call<ResponseBody> SendCdr(@Url String url,
                               @Query("token") String token,
                               @Query("HomeID") String HomeID,
                               @Query("net") String net,
                               @Query("Area") String Area,
                               @Query("Locale") String Locale,
                               @Query("SmartCard") String SmartCard,
                               @Query("AssetID") String AssetID,
                               @Query("Huid") String Huid,
                               @Query("packageHid") String packageHid,
                               @Query("PackageID") String PackageID,
                               @Query("RentalWindow") String RentalWindow,
                               @Query("Position") String Position,
                               @Query("Guid") String Guid,
                               @Query("paPrice") String paPrice,
                               @Query("GuidDesc") String GuidDesc,
                               @Query("OrigPrice") String OrigPrice,
                               @Query("BillPrice") String BillPrice,
                               @Query("EventID") String EventID,
                               @Query("Param1") String Param1,
                               @Query("Param2") String Param2,
                               @Query("Param3") String Param3,
                               @Query("isSvod") String isSvod,
                               @Query("isSaveAsset") String isSaveAsset,
                               @Query("isLog") String isLog,
                               @Query("isReserve") String isReserve,
                               @Query("isCdr") String isCdr,
                               @Query("MaxSuspended") String MaxSuspended,
                               @Query("mn") String mn,
                               @Query("Mppaid") String Mppaid,
                               @Query("Maid") String Maid);


    /**
     * Sends the same query fields as Download2GoHotApi.sendCdr, plus streamid between device_name
     * and price.
     */
    @GET
    Call<ResponseBody> SendLogOrder(@Url String url,@Query("token") String token,
                                    @Query("accountNumber") String accountNumber,
                                    @Query("universeID") String universeID,
                                    @Query("ClientID") String ClientID,
                                    @Query("mediaPlayerId") String mediaPlayerId,
                                    @Query("assetID") String assetID,
                                    @Query("assetName") String assetName,
                                    @Query("noderef") String noderef,
                                    @Query("product") String product,
                                    @Query("device_name") String device_name,
                                    @Query("streamid") String streamid,
                                    @Query("price") String price);

    /**
     * The live lookup sends start and end as query strings whose format the caller chooses, and
     * passes the token in the Client-token header.
     */
    @GET
    Call<ResponseBody> getCDNLiveXml(@Url String url, @Query("start") String start , @Query("end") String end, @Query("device") String device, @Header("Client-token") String Client_token);

    /**
     * Unlike the live variant, this takes Client_version in place of a start and end window.
     */
    @GET
    Call<ResponseBody> getCDNVodXml(@Url String url,  @Query("Client_version") String Client_version, @Query("device") String device, @Header("Client-token") String Client_token);

    @GET
    Call<ResponseBody> getXml(@Url String url, @Query("token") String token);

    /**
     * Unlike Download2GoApi.getEntitlements, no static JSON headers are set here, so the
     * Content-Type comes from the RequestBody's own media type.
     */
    @POST
    Call<ResponseBody> getEntitlements(@Url String url , @Body RequestBody body);


    /**
     * Same path as MetaDataApi.addBookmark; the account id and drmId are substituted into the
     * path.
     */
    @PUT("useractivityvault/v1/clientdata/account/{id}/bookmarks/{drmId}")
    Call<ResponseBody> addBookmark(@Path("id") String id, @Path("drmId") String drmId, @Query("token") String token, @Body RequestBody body);
}
