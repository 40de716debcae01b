/*
 * Adds, removes and lists favourite nodes, editorials and channels through two layers. The
 * serviceAction methods hand the work to the bound MetaDataService, so setServiceBinder must be
 * called before them. The plain methods call FavoritesInteractor directly and turn an IOException
 * into false or an empty list. The toggle methods check login first: a logged-in user's add or
 * delete is sent at once. A logged-out user's action is saved with PostLoginActionsManager and the
 * listener is asked to show login. deleteFavorite records the id it removes, so getRemovedItemId
 * can report it later.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.widget.ImageButton;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.interactors.FavoritesInteractor;
import il.net.sysazo.sharedvod.networking.interactors.MyWatchInteractor;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Favorites manager class.
 */
public class FavoritesManager implements FavoritesInteractor.FavoritesInteractorListener {
    /**
     * Id last passed to deleteFavorite; it is kept even when that request fails.
     */
    private String removedItemId;

    /**
     * Implemented by the screen that can start login; it must be set before any toggle is called
     * while the user is logged out.
     */
    public interface FavoritesManagerListener {
        void showFirstStepLogin();
    }

    /**
     * Set by setServiceBinder; the serviceAction methods call through it, so it must be bound
     * before they run.
     */
    private MetaDataService.IFetchMetaDataService serviceMethods;
    private FavoritesManagerListener favorites_callback;
    private FavoritesInteractor favoritesInteractor;

    private MyWatchInteractor myWatchInteractor;


    /**
     * constructor of this class, initialise the interactor objects.
      */
    public FavoritesManager() {
        // Both interactors get this manager as their listener.
        favoritesInteractor = new FavoritesInteractor(FavoritesManager.this);
        myWatchInteractor = new MyWatchInteractor(FavoritesManager.this);
    }

    /**
     * @param serviceMethods
     * @see MetaDataService bindService listener, encapsulation of service methods.
     */
    public void setServiceBinder(MetaDataService.IFetchMetaDataService serviceMethods) {
        this.serviceMethods = serviceMethods;
    }

    /**
     * @param listener receives the request to show the login screen
     */
    public void setFavoritesManagerListener(FavoritesManagerListener listener) {
        this.favorites_callback = listener;
    }


    public void serviceActionGetFavorites() {
        serviceMethods.getFavorites();
    }

    public void serviceActionToggleFavoriteNode(Node object, boolean isItemFavoriteAlready, final ImageButton likeButton) {
        if (AppController.getIsLoggedIn()) {
            // The icon is flipped before the request, so the button shows the new state at once.
            toggleFavoriteIcon(isItemFavoriteAlready, likeButton);

            // adding favorite
            if (!isItemFavoriteAlready) {
                // When the current universe on the stack is "0", the node's own universe id is
                // used. For example, stack "0" with node "7" gives "7", while stack "12" gives
                // "12".
                String universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID()
                        .equals(String.valueOf(0)) ? object.getUniverseId() : AppController.getUniversalsStackManager().getUNIVERSE_ID();
                serviceActionAddFavoriteNode(object, universeId, "series");
            } else { // deleting favorite

                serviceActionDeleteFavorite(object.getId(), object);
            }

        } else { // user must login
            // The action and its arguments are saved to run after a successful login; no request
            // is sent now.
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.ADD_FAVORITE_NODE, object, isItemFavoriteAlready, likeButton);
            favorites_callback.showFirstStepLogin();
        }
    }

    /**
     * Follows the same flow as the node toggle with category "movies", except that the button's
     * icon is not changed here.
     */
    public void serviceActionToggleFavoriteEditorial(Editorial object, boolean isItemFavoriteAlready, final ImageButton likeButton) {
        if (AppController.getIsLoggedIn()) {
            // adding favorite
            if (!isItemFavoriteAlready) {
                String universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID()
                        .equals(String.valueOf(0)) ? object.getUniverseId() : AppController.getUniversalsStackManager().getUNIVERSE_ID();
                serviceActionAddFavoriteEditorial(object, universeId, "movies");
            } else { // deleting favorite
                serviceActionDeleteFavorite(object.getId(), object);
            }
        } else { // user must login
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.ADD_FAVORITE_EDITORIAL, object, isItemFavoriteAlready, likeButton);
            favorites_callback.showFirstStepLogin();
        }
    }

    public void serviceActionToggleFavoriteChannel(Channel object, boolean isItemFavoriteAlready, final ImageButton likeButton) {
        if (AppController.getIsLoggedIn()) {
            toggleFavoriteIcon(isItemFavoriteAlready, likeButton);

            // adding favorite
            if (!isItemFavoriteAlready) {
                // Channels always take the universe id from the GeneralDeclaration parameters, not
                // from the universe stack.
                String universeId = GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId();
                serviceActionAddFavoriteChannel(object, universeId, "linearFragment");
            } else { // deleting favorite
                // Channels are deleted by their technical id with no object, so the TVOD check in
                // serviceActionDeleteFavorite never applies to them.
                serviceActionDeleteFavorite(object.getTechnical().getId(), null);
            }
        } else { // user must login
            PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.ADD_FAVORITE_CHANNEL, object, isItemFavoriteAlready, likeButton);
            favorites_callback.showFirstStepLogin();
        }
    }

    public void serviceActionAddFavoriteNode(Node object, String universeId, String categoryName) {
        serviceMethods.addFavoriteNode(object, universeId, categoryName);
    }

    public void serviceActionAddFavoriteEditorial(Editorial object, String universeId, String categoryName) {
        serviceMethods.addFavoriteEditorial(object, universeId, categoryName);
    }

    public void serviceActionAddFavoriteChannel(Channel object, String universeId, String categoryName) {
        serviceMethods.addFavoriteChannel(object, universeId, categoryName);
    }

    /**
     * Returns false only when the delete is refused and no request is sent.
     */
    public boolean serviceActionDeleteFavorite(String id, BaseObject object) {

        // handling TVOD type for user with no products
        if (object instanceof Editorial && AppController.getFlavoreName().equals("tricom")) { // this is editorial node
            // For editorials under the "tricom" flavour, the delete goes ahead only if
            // ContentHelperUtils allows it for the asset's products and the user's TVOD products.
            if (ContentHelperUtils.isCanDeleteTVODAsset(((Editorial) object).getChosenTechnical().getProducts(), UserLoginData.getUser().getTvodProducts())) {
                serviceMethods.deleteFavorite(id);
                return true;
            } else {
                return false;
            }
        } else {
            serviceMethods.deleteFavorite(id);
            return true;
        }
    }

    /**
     * Fetches synchronously through the interactor; on IOException the empty list created first is
     * returned.
     */
    public ArrayList<BaseObject> getFavorites(ArrayList<FavouriteBody> idList) {
        ArrayList<BaseObject> objectList = new ArrayList<>();
        try {
            objectList = favoritesInteractor.getFavorites(idList);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return objectList;
    }


    /**
     * Calls the interactor directly and returns false when it throws IOException, as the editorial
     * and channel variants below also do.
     */
    public boolean addFavoriteNode(Node object, String universeId, String categoryName) {
        try {
            return favoritesInteractor.addFavoriteNode(object, universeId, categoryName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean addFavoriteEditorial(Editorial object, String universeId, String categoryName) {
        try {
            return favoritesInteractor.addFavoriteEditorial(object, universeId, categoryName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean addFavoriteChannel(Channel object, String universeId, String categoryName) {
        try {
            return favoritesInteractor.addFavoriteChannel(object, universeId, categoryName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteFavorite(String id) {
        try {
            // The id is stored before the request, so it is set even when the request fails.
            setRemovedItemId(id);
            return favoritesInteractor.deleteFavorite(id);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public String getRemovedItemId() {
        // Returns an empty string, never null, when no delete has happened yet.
        return removedItemId == null ? "" : removedItemId;
    }

    public void setRemovedItemId(String removedItemId) {
        this.removedItemId = removedItemId;
    }

    /**
     * Sets the icon for the new state: an item that is not yet a favourite gets the true icon, and
     * an existing favourite gets the false one.
     */
    private void toggleFavoriteIcon(boolean isItemFavoriteAlready, final ImageButton likeButton) {
        if (!isItemFavoriteAlready) {
            likeButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            likeButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    public MyWatchInteractor getMyWatchInteractor() {
        return myWatchInteractor;
    }

}
