/*
 * Single GET for a CDN XML document: device and Client_version travel as query parameters, and the
 * client token as the Client-token request header.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PlayCdnApi {

    @GET
    Call<ResponseBody> getXml(@Url String url, @Query("device") String device , @Query("Client_version") String Client_version, @Header("Client-token") String Client_token);

}
