/*
 * Metadata reads that GET a URL built by the caller, with the token as a query parameter, plus
 * addBookmark, which PUTs a body to a fixed relative bookmarks path resolved against the base URL.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MetaDataApi {

    @GET
    Call<ResponseBody> getVirtualLinkedNode(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getChannels(@Url String url, @Query("token") String token);

    /**
     * Same path and parameters as PlayingApi.addBookmark, so both reach one endpoint; the account
     * id and drmId fill the two path segments.
     */
    @PUT("useractivityvault/v1/clientdata/account/{id}/bookmarks/{drmId}")
    Call<ResponseBody> addBookmark(@Path("id") String id, @Path("drmId") String drmId, @Query("token") String token, @Body RequestBody body);

    @GET
    Call<ResponseBody> getChannelPrograms(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getPromotions(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getNodes(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getEditorials(@Url String url, @Query("token") String token);

    /**
     * Returns the raw body; reading and comparing any version it holds is left to the caller.
     */
    @GET
    Call<ResponseBody> checkMetaDataVersionCode(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getCurrentProgram(@Url String url, @Query("token") String token);

}
