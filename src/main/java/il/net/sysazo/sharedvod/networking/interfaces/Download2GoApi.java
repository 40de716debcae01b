/*
 * Retrofit calls whose target URL is passed in by the caller on every method, so the base URL only
 * matters for resolving relative ones; each returns the raw response body for the caller to parse.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Download2GoApi {


    @GET
    Call<ResponseBody> getXmlForNext(@Url String url, @HeaderMap Map<String, String> headerMap);

    /**
     * Client-token goes out as a request header, while device and Client_version are appended as
     * query parameters.
     */
    @GET
    Call<ResponseBody> getCDNXml(@Url String url, @Query("device") String device , @Query("Client_version") String Client_version, @Header("Client-token") String Client_token);

    @GET
    Call<ResponseBody> getXml(@Url String url, @Query("token") String token);

    /**
     * The static Content-Type header overrides whatever media type the RequestBody itself carries.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Call<ResponseBody> getEntitlements(@Url String url , @Body RequestBody body);


}
