/*
 * Sign-in and device calls: anonymousLogin and the form posts target URLs given by the caller and
 * pass values under generic names such as arg0 to arg3, while getBookmarks and getFavourites read
 * from fixed account paths under the base URL. InitializeDevice posts a raw body whose content
 * type comes from the RequestBody itself.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SignInApi {

    /**
     * The value named garbage is sent as arg0 and loginData as arg1, so argument order decides
     * which query name each value gets.
     */
    @GET
    Call<ResponseBody> anonymousLogin(@Url String url, @Query("arg0") String garbage, @Query("arg1") String loginData);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> GetCurrentContext(@Url String url, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> GetByAccountUid(@Url String url, @Field("locale") String locale, @Field("arg0") String arg0, @Field("arg1") String arg1, @Field("arg2") String arg2, @Field("arg3") String arg3, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> updateTokenWithMediaPlayer(@Url String url, @Field("arg0") String arg0, @Field("token") String token);

    /**
     * The mpName argument is sent under the field name accountNumber, the same field
     * LoginApi.logout uses, but here as a single value.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> dorsafenLogout(@Url String url, @Field("accountNumber")String mpName, @Field("tokenSession")String tokenSession, @Field("udid")String udid);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> updateMpName(@Url String url, @Field("arg0")String newName, @Field("arg1")String oldName, @Field("token") String token);

    @GET("useractivityvault/v1/clientdata/account/{id}/bookmarks")
    Call<ResponseBody> getBookmarks(@Path("id") String id, @Query("token") String token);

    @POST
    Call<ResponseBody> InitializeDevice(@Url String url , @Body RequestBody body);

    @GET("useractivityvault/v1/clientdata/account/{account}/favouriteslists")
    Call<ResponseBody> getFavourites(@Path("account") String account, @Query("token") String token);


}
