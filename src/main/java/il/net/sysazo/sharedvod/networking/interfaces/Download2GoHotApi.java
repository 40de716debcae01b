/*
 * Reporting GETs: sendCdr appends eleven named query parameters to the given URL, while sendLog
 * expects every parameter to be encoded already into the URL it is handed.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Download2GoHotApi {

    /**
     * Retrofit drops any query parameter whose value is null, so absent values are left out of the
     * URL rather than sent empty.
     */
    @GET
    Call<ResponseBody> sendCdr(@Url String url, @Query("token") String token, @Query("accountNumber") String accountNumber, @Query("universeID") String universeID
    , @Query("ClientID") String ClientID, @Query("mediaPlayerId") String mediaPlayerId, @Query("assetID") String assetID
    , @Query("assetName") String assetName, @Query("noderef") String noderef, @Query("product") String product
    , @Query("device_name") String device_name, @Query("price") String price);


    @GET
    Call<ResponseBody> sendLog(@Url String url);
}
