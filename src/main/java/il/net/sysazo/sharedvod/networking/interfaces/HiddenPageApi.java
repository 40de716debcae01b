/*
 * GETs a fixed diagnostics page relative to the base URL and returns it as a String.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HiddenPageApi {

    @GET("DiagnosticInfos2.asp")
    Call<String> getHiddenPage();
}
