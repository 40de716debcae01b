/*
 * Two GETs whose full URL, including any query string, is built by the caller; both return the raw
 * body unparsed.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ErrorsApi {

    @GET
    Call<ResponseBody> sendLogErrors(@Url String url);

    @GET
    Call<ResponseBody> getErrorText(@Url String url);

}
