/*
 * Sends a free-text search to a remote search endpoint through Retrofit and hands the parsed
 * result to one listener. The constructor builds the API client once, from the host's base URL.
 * searchItem gathers the platform id, client id, an account number that depends on login state, a
 * fixed language, and the user's token. It then enqueues an asynchronous call. A successful
 * response body is converted into a SearchResponse, and a non-null result is delivered together
 * with the original search term.
 */
package il.net.sysazo.sharedvod.networking.managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.SearchApi;
import il.net.sysazo.sharedvod.networking.models.SearchResponse;
import il.net.beldelix.ApplicationUrls;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchManager {

    private SearchApi searchApi;
    private SearchManagerListener searchManagerListener;

    public SearchManager() {
        // The base URL is read once at construction, so a host change takes effect only in a new
        // SearchManager.
        this.searchApi = NetworkService.getSearchNetworkService(getSearchBaseUrl());
    }

    public void setSearchManagerListener(SearchManagerListener searchManagerListener) {
        this.searchManagerListener = searchManagerListener;
    }

    public void searchItem(final String search) {
        String device = AppController.getPlatformID();
        String channelServiceId=AppController.getClientID();
        String userDataId;
        // Language and numFound are fixed strings and are not taken from device settings.
        String lang="he_IL";
        String numFound="1";

        // Logged-in users search with their current account, visitors with the default user's billing account
        if (AppController.getIsLoggedIn()) {
            userDataId = UserLoginData.getUser().getCurrentAccount();
        } else {
            // For a visitor the first default user's billing account is used; if the default users
            // list is empty, get(0) throws before any request is made.
            userDataId = ((UsersDefaultData.User)UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0)).getBillingAccountNumber();
        }
        String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        // The request is built with the fixed values above, the raw search text, and the token
        // read at this moment.
        Call<ResponseBody> call = this.searchApi.searchItem("JSonGoogleSearchSolr/", device,channelServiceId, userDataId, lang, search, numFound, "50", "50", false, dorsafenToken);


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ResponseBody> call, @androidx.annotation.NonNull Response<ResponseBody> response) {
                // A response that is not successful is dropped; the listener is not told.
                if (response.isSuccessful()) {
                    String bodyString;
                    try {
                        // string() reads the whole body into memory. A null body or a parse
                        // failure throws, and the catch below prints it.
                        bodyString = response.body().string();
                        SearchResponse searchResponse = BodyToObjectConverter.getSearchResultFromBody(bodyString);

                        if (searchResponse != null) {
                            // The listener must have been set; if it is null, the
                            // NullPointerException is caught and printed, and the result is lost.
                            SearchManager.this.searchManagerListener.onSearchResult(searchResponse, search);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // Network failures are swallowed, so the caller receives no callback for them.
            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ResponseBody> call, @androidx.annotation.NonNull Throwable t) {
            }
        });
    }

    private String getSearchBaseUrl() {
        return ApplicationUrls.getHostBaseDevUrl() + "api/android/1.0/";
    }

    public interface SearchManagerListener {
        void onSearchResult(SearchResponse searchResponse, String searchTerm);
    }
}
