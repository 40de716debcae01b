package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.network_managers.FavoritesNetworkManager;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Favourites of the current account. Adding and deleting go to the user activity vault; reading
 * turns the stored favourite entries into the nodes and editorials they point at, through the
 * user's UAV request templates. Every call blocks, so callers stay off the main thread.
 */
public class FavoritesInteractor {

    /**
     * Whoever owns the interactor; results are returned to it directly.
     */
    public interface FavoritesInteractorListener {
    }

    private static final String IS_ASSET = "1";
    private static final String IS_BTV = "1";

    private FavoritesInteractorListener listener;

    /**
     * The network manager is initialised here, before any favourites call.
     */
    public FavoritesInteractor(FavoritesInteractorListener listener) {
        this.listener = listener;
        FavoritesNetworkManager.init();
    }

    /**
     * Linear favourites (isbtv "1") are skipped: channels are matched locally by MyWatchInteractor.
     * Editorial favourites (isasset "1") are fetched with the editorials template, the others with
     * the nodes template; each object found takes the universe id stored with its favourite.
     */
    public ArrayList<BaseObject> getFavorites(ArrayList<FavouriteBody> favourites) throws IOException {
        ArrayList<BaseObject> favoriteObjects = new ArrayList<>();
        ArrayList<String> nodeIds = new ArrayList<>();
        ArrayList<String> editorialIds = new ArrayList<>();
        HashMap<String, String> universeIds = new HashMap<>();

        for (FavouriteBody favourite : favourites) {
            FavouriteBody.Metadata metadata = favourite.getMetadata();
            if (metadata == null || metadata.getId() == null || IS_BTV.equals(metadata.getIsbtv())) {
                continue;
            }
            universeIds.put(metadata.getId(), metadata.getUniverseID());
            if (IS_ASSET.equals(metadata.getIsasset())) {
                editorialIds.add(metadata.getId());
            } else {
                nodeIds.add(metadata.getId());
            }
        }

        if (!nodeIds.isEmpty()) {
            String request = buildRequest(UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestNode(), nodeIds);
            Nodes nodes = FavoritesNetworkManager.getFavoriteNodes(request);
            if (nodes != null && nodes.getNodes() != null) {
                for (Node node : nodes.getNodes()) {
                    node.setUniverseId(universeIds.get(node.getId()));
                    favoriteObjects.add(node);
                }
            }
        }

        if (!editorialIds.isEmpty()) {
            String request = buildRequest(UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestEditorials(), editorialIds);
            Editorials editorials = FavoritesNetworkManager.getFavoriteEditorials(request);
            if (editorials != null && editorials.getEditorials() != null) {
                for (Editorial editorial : editorials.getEditorials()) {
                    editorial.setUniverseId(universeIds.get(editorial.getId()));
                    favoriteObjects.add(editorial);
                }
            }
        }

        return favoriteObjects;
    }

    public boolean addFavoriteNode(Node object, String universeId, String categoryName) throws IOException {
        FavouriteBody.Metadata metadata = new FavouriteBody.Metadata(object.getId(), "0", AppController.getPlatformID(), AppController.getClientID(), universeId);
        return FavoritesNetworkManager.addFavorite(buildFavourite(object.getTitle(), metadata, categoryName));
    }

    public boolean addFavoriteEditorial(Editorial object, String universeId, String categoryName) throws IOException {
        FavouriteBody.Metadata metadata = new FavouriteBody.Metadata(object.getId(), IS_ASSET, AppController.getPlatformID(), AppController.getClientID(), universeId);
        return FavoritesNetworkManager.addFavorite(buildFavourite(object.getTitle(), metadata, categoryName));
    }

    /**
     * A channel favourite is keyed by the channel's technical id, which MyWatchInteractor matches
     * back to the channel list, and carries the channel number.
     */
    public boolean addFavoriteChannel(Channel object, String universeId, String categoryName) throws IOException {
        FavouriteBody.Metadata metadata = new FavouriteBody.Metadata(object.getTechnical().getId(), "0", AppController.getPlatformID(), AppController.getClientID(), universeId,
                IS_BTV, String.valueOf(object.getChannelEditorial().getTvChannel()));
        return FavoritesNetworkManager.addFavorite(buildFavourite(object.getChannelEditorial().getTitle(), metadata, categoryName));
    }

    /**
     * id is the content id (node, editorial or channel technical id); the vault deletes by the id
     * it gave the favourite, looked up in the account's favourites. Unknown content gives false.
     */
    public boolean deleteFavorite(String id) throws IOException {
        List<FavouriteBody> favourites = ApplicationContent.getInstance().getFavouritesLists();
        if (favourites != null) {
            for (FavouriteBody favourite : favourites) {
                if (favourite.getMetadata() != null && id.equals(favourite.getMetadata().getId())) {
                    return FavoritesNetworkManager.deleteFavorite(favourite.getId());
                }
            }
        }
        return false;
    }

    private FavouriteBody buildFavourite(String name, FavouriteBody.Metadata metadata, String categoryName) {
        ArrayList<String> tags = new ArrayList<>();
        tags.add(categoryName);
        return new FavouriteBody(UserLoginData.getUser().getCurrentAccount(), AppController.getDeviceIdFromSystem(), name, metadata, tags);
    }

    /**
     * Fills the template the same way as the search-result requests: the node-id placeholder takes
     * the quoted ids, the unix-time placeholder the current time in seconds.
     */
    private String buildRequest(String template, ArrayList<String> ids) {
        String request = Utils.fixFavoritesBody(template);
        request = request.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(), Utils.buildFavoriteChildrenIDsArray(ids));
        return request.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(System.currentTimeMillis() / 1000L));
    }
}
