/*
 * Login and account-session requests, most of them form-encoded POSTs to a URL the caller provides
 * in full. Values such as tokenSession, udid and token come from the caller and go out as form
 * fields, while loginClearSession and getGeneralContent are plain GETs with everything in the URL.
 * The interface holds no state, so the order of calls and the token each one needs are decided by
 * the code that uses it.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LoginApi {

    /**
     * The language is sent here as lang_id and lang, whereas silentLogin uses langID and lang, so
     * the two calls are not interchangeable.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> loginInit(@Url String url,
                                 @Field("lang_id") String lang_id,
                                 @Field("lang") String lang,
                                 @Field("resolution") String resolution,
                                 @Field("application_version") String application_version,
                                 @Field("device_name") String device_name,
                                 @Field("device_type") String device_type,
                                 @Field("udid") String udid,
                                 @Field("userPid") String userPid,
                                 @Field("phone") String phone);

    /**
     * Carries sixteen form fields, which Retrofit writes in parameter order; any argument passed
     * as null is left out of the body.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> silentLogin(@Url String url,
                                 @Field("resolution") String resolution,
                                 @Field("application_version") String application_version,
                                 @Field("device_name") String device_name,
                                 @Field("udid") String udid,
                                 @Field("tokenSession") String tokenSession,
                                 @Field("setAccount") String setAccount,
                                 @Field("PlatformID") String PlatformID,
                                 @Field("isBtv") String isBtv,
                                 @Field("request_type") String request_type,
                                 @Field("ClientID") String ClientID,
                                 @Field("CMSMDversion") String CMSMDversion,
                                 @Field("device_type") String device_type,
                                 @Field("phone") String phone,
                                 @Field("userPid") String userPid ,
                                 @Field("langID") String langID,
                                 @Field("lang") String lang
    );


    @FormUrlEncoded
    @POST
    Call<ResponseBody> getMediaPlayerId(@Url String url,@Field("tokenSession") String tokenSession, @Field("mediaPlayerId")String mediaPlayerId, @Field("udid")String udid);

    @GET
    Call<ResponseBody> loginClearSession(@Url String url);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> setAccount(@Url String url, @Field("accountNumber")String accountNumber, @Field("tokenSession")String tokenSession);

    /**
     * Each element of the array becomes its own accountNumber field, so several accounts can go in
     * one request; an empty array sends no accountNumber field at all.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> logout(@Url String url, @Field("accountNumber")String[] accountNumber, @Field("tokenSession") String tokenSession, @Field("udid")String udid);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> eligibilityCheck(@Url String url, @Field("token") String token, @Field("tokenSession")String tokenSession, @Field("account") String account);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> ottUserLoginData(@Url String url, @Field("token") String token,@Field("tokenSession") String tokenSession);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> ottUserLoginAccount(@Url String url, @Field("token") String token,@Field("tokenSession") String tokenSession);

    /**
     * This call, userLoginInfo and getSitesCrm send the same three fields but take them in
     * different parameter orders, so callers must match arguments by name rather than by position.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> ottUserLoginInfoBalance(@Url String url, @Field("tokenSession") String tokenSession,@Field("accounts") String accounts, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> userLoginInfo(@Url String url, @Field("token") String token, @Field("tokenSession") String tokenSession, @Field("accounts") String accounts);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> getSitesCrm(@Url String url, @Field("tokenSession") String tokenSession, @Field("accounts") String accounts, @Field("token") String token);

    /**
     * Plain GET; any parameters must already be encoded into the URL passed in.
     */
    @GET
    Call<ResponseBody> getGeneralContent(@Url String url);
}
