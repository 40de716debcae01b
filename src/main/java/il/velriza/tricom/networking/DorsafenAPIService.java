package il.velriza.tricom.networking;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Order log sent once per playback; the endpoint is passed by the caller and resolves against the
 * base URL the service was built with. Null arguments are left out of the query.
 */
public interface DorsafenAPIService {

    @GET
    Call<ResponseBody> SendLogOrder(@Url String url, @Query("token") String token,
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
}
