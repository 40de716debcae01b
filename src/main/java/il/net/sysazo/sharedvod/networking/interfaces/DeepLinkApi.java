/*
 * Retrofit endpoints that GET editorials or nodes from a full URL supplied by the caller, adding
 * the session token as the token query parameter.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface DeepLinkApi {


    @GET
    Call<ResponseBody> getEditorials(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getNodes(@Url String url, @Query("token") String token);

}
