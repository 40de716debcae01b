package il.velriza.tricom.networking;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Session state check on the host; the path is passed by the caller and resolves against the host
 * base URL.
 */
public interface HostAPIService {

    @GET
    Call<ResponseBody> SessionOpen(@Url String url);
}
