package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.FavoritesApi;
import il.net.beldelix.ApplicationUrls;

import java.io.IOException;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * This Class will be responsible to sent all request to dorsafen server related to user Favorites
 * Favorites are Nodes and Editorials.
 */
public class FavoritesNetworkManager {
    /**
     * Tag used for this class's log lines.
     */
    private static final String TAG = "FavoritesNetworkManager";
    private static FavoritesApi favoritesApi;

    /**
     * Must run before any other method, otherwise favoritesApi is null.
     */
    public static void init() {
        favoritesApi = NetworkService.getFavoritesApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }


    /**
     * This Function will return from the server Nodes the are set as favorites to the
     * current account. This Function will request for Nodes only.
     *
     * @param account - Send the current user dorsafen account
     * @return - set of Nodes or null if something went wrong.
     * @throws IOException
     */
    public static Nodes getFavoriteNodes(String account) throws IOException {
        AppLogger.d(TAG, "getFavoriteNodes: ");
        // The account comes from the caller, while the token is taken from the current user.
        Call<ResponseBody> call = favoritesApi.getFavoriteNodes(account, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> rawResponse = call.execute();
        // A Retrofit body() is only present on successful responses. execute() blocks the calling
        // thread.
        if (rawResponse.body() == null) {
            return null;
        }
        String bodyJson = rawResponse.body().string();
        Nodes nodesItems = BodyToObjectConverter.getNodesFromBody(bodyJson);

        if(nodesItems != null && nodesItems.getNodes() != null){
            List<Node> nodesList = nodesItems.getNodes();

            for (Node node : nodesList){
                // Same context-to-screen mapping as the deep link nodes, so ids match across both
                // sources.
                node.setContextId(Utils.getScreenIdByContextId(node));
            }

        }

        return nodesItems;
    }


    /**
     * This Function will return from the server Editorials  that are set as favorites to the
     * current account. This Function will request for Editorials only.
     *
     * @param account - Send the current user dorsafen account
     * @return - set of Editorials or null if something went wrong.
     * @throws IOException
     */
    public static Editorials getFavoriteEditorials(String account) throws IOException {
        AppLogger.d(TAG, "getFavoriteEditorials: ");
        Call<ResponseBody> call = favoritesApi.getFavoriteEditorials(account, UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> rawResponse = call.execute();
        if (rawResponse.body() == null) {
            return null;
        }
        String bodyJson = rawResponse.body().string();
        // The result is returned unchanged and may be null. Editorials get no screen id mapping.
        return BodyToObjectConverter.getEditorialsFromBody(bodyJson);
    }


    /**
     * This Function will create a request for Dorsafen server to mark a specific Favorite for the
     * current user.
     * The Favorite  can be any of the following Nodes or Editorials.
     *
     * @param favoriteBody - Favorite Object that's need to be marked as favorite
     * @return - true on success and false in case of failure.
     * @throws IOException
     */
    public static boolean addFavorite(FavouriteBody favoriteBody) throws IOException {
        FavouriteBody responseBody;
        // The request body is built from the favorite before the call is made.
        RequestBody bodyRequest = favoriteBody.getRequestBodyFromFavoriteBody();
        responseBody = new FavouriteBody();
        // The account is taken from the current user here, not passed in as the getters do.
        Call<ResponseBody> call = favoritesApi.addFavorite(UserLoginData.getUser().getCurrentAccount(),
                UserLoginData.getUser().getDorsafenToken(), bodyRequest);
        Response<ResponseBody> rawResponse = call.execute();
        if (rawResponse.body() == null) {
            return false;
        }
        String body = rawResponse.body().string();

        // Success means the server echoed back both an id and a creation date. If either is
        // missing the result is false.
        responseBody.parcleJsonObject(body);
        return (responseBody.getId() != null && responseBody.getCreationDate() != null);
    }


    /**
     * This Function will create a request fro dorsafen server in order to delete a specific Node
     * that is mark as a current users  favorite .
     *
     * @param remoteID_NID - The ID that the server responsible for return to the user when a new
     *                     favorite is mark to the user ,this ID will be used in order to
     *                     delete/remove this favorite in case that the user want to remove it...
     * @return - true in case that the operation will completed successfully or false otherwise.
     * @throws IOException
     */
    public static boolean deleteFavorite(String remoteID_NID) throws IOException {
        ResponseInfo respond;
        // The remote id is the one the server returned when the favorite was added.
        Call<ResponseBody> call =
                favoritesApi.deleteFavorite(
                        UserLoginData.getUser().getCurrentAccount(),
                        remoteID_NID,
                        UserLoginData.getUser().getDorsafenToken());
        Response<ResponseBody> rawResponse = call.execute();
        if (rawResponse.body() == null) {
            return false;
        }
        String bodyJson = rawResponse.body().string();
        respond = BodyToObjectConverter.getInfoFromBody(bodyJson);
        // A body that cannot be parsed gives null, which counts as failure.
        return (respond != null && respond.isSuccess()) ? true : false;
    }


}
