/*
 * Single search GET with ten query parameters; getOtherAreas is a boolean sent as the text true or
 * false, and the token goes under Token with a capital T, unlike the lowercase name used
 * elsewhere.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SearchApi {

    @GET
    Call<ResponseBody> searchItem(@Url String url, @Query("PlatformID") String PlatformID, @Query("ClientID") String ClientID, @Query("HomeID") String HomeID, @Query("Lang") String Lang, @Query("Title") String Title, @Query("PageIndex") String PageIndex, @Query("PageSize") String PageSize, @Query("AssetPageSize") String AssetPageSize, @Query("getOtherAreas") boolean getOtherAreas, @Query("Token") String Token);

}
