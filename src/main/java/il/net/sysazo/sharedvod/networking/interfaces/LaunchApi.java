/*
 * Launch-time requests, each sent to a URL the caller supplies in full. GetDefaultUsersData,
 * GetUniverseData and setSettings add their arguments as query parameters; setSettings does so
 * even though it is a POST, so its body is empty. The remaining GETs carry all their data in the
 * URL itself.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LaunchApi {

    @GET
    Call<ResponseBody> GetDefaultUsersData(@Url String url, @Query("ClientID") String ClientID);

    /**
     * The is* flags are typed as strings, so the caller decides the exact text sent for each flag.
     */
    @GET
    Call<ResponseBody> GetUniverseData(@Url String url, @Query("PlatformID") String PlatformID, @Query("request_type") String request_type, @Query("isBtv") String isBtv, @Query("isCatchup") String isCatchup, @Query("isLinear") String isLinear);

    @POST
    Call<ResponseBody> setSettings(@Url String url, @Query("lang_id") String lang_id, @Query("lang") String lang, @Query("resolution") String resolution, @Query("application_version") String application_version, @Query("device_name") String device_name, @Query("device_type") String device_type);

    @GET
    Call<ResponseBody> LoginClearSession(@Url String url);

    @GET
    Call<ResponseBody> GeneralDeclaration(@Url String url);

    @GET
    Call<ResponseBody> getLastMDUpdateTime(@Url String url);

    @GET
    Call<ResponseBody> isIsraeliIp(@Url String url);

    @GET
    Call<ResponseBody> logParentalControlState(@Url String url);
}
