/*
 * Favourites endpoints: the two GETs take a full URL, while delete and add use fixed relative
 * paths resolved against the Retrofit base URL, with the account and favourite id substituted into
 * the path.
 */
package il.net.sysazo.sharedvod.networking.interfaces;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FavoritesApi {

    @GET
    Call<ResponseBody> getFavoriteNodes(@Url String url, @Query("token") String token);

    @GET
    Call<ResponseBody> getFavoriteEditorials(@Url String url, @Query("token") String token);

    /**
     * Path values are URL-encoded on substitution, so an id containing a slash stays within one
     * path segment.
     */
    @DELETE("useractivityvault/v1/clientdata/account/{account}/favouriteslists/{favouriteId}")
    Call<ResponseBody> deleteFavorite(@Path("account") String account,@Path("favouriteId") String favouriteId, @Query("token") String token);

    @POST("useractivityvault/v1/clientdata/account/{account}/favouriteslists")
    Call<ResponseBody> addFavorite(@Path("account") String account, @Query("token") String token, @Body RequestBody body);




}
