/*
 * Shows the user's favourite items in a grid. When logged in, onAttach opens a progress dialog and
 * onResume asks the favorites manager for the list. onFavoritesLoaded takes the result, stores it,
 * binds a new adapter or shows the empty message, and closes the dialog. invalidateViews refreshes
 * the bound adapter, or fetches again when none exists. The adapter's remove-last-item callback
 * switches the screen to the empty message.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;

/**
 * Fragment that contains recycler view list of favorite items in it.
 */
public class FavoritesFragmentNew extends BaseFragment {


    private static final String         TAG = "FavoritesFragmentNew";
    private              RecyclerView   favoritesRecyclerView;
    /**
     * Loaded favourites, replaced on each onFavoritesLoaded call; the adapter is built over this
     * same list object.
     */
    private              ArrayList<BaseObject> favoritesArrayList;
    private              FavoritesAdapterGrid favoritesAdapterGrid;
    private              TextView       noFavoritesMassageTv;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataLoad(Node result) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Shows the dialog only when logged in, matching onResume, which fetches only then;
        // onFavoritesLoaded dismisses it.
        if (AppController.getIsLoggedIn()) {
            Utils.showProgressDialog(context);
        }
    }

    /**
     * Requests the favorites list from the favorites manager.
     */
    private void fetchFavorites() {
        // The call returns nothing; the screen changes only when onFavoritesLoaded receives a
        // list.
        AppController.getFavoritesManager().serviceActionGetFavorites();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.favorites_fragment_new, container, false);
        noFavoritesMassageTv = (TextView) root.findViewById(R.id.favorites_fragment_no_favorites_massage_tv);
        favoritesRecyclerView = (RecyclerView) root.findViewById(R.id.favorites_fragment_recycler_view);
        favoritesRecyclerView.setHasFixedSize(true);
        SupportRTLGridLayoutManager gridLayoutManager;
        // Tablets get five columns, other devices two.
        if (Utils.isTablet(getActivity())) {
            gridLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 5);
        } else {
            gridLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
        }
        favoritesRecyclerView.setLayoutManager(gridLayoutManager);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppController.getIsLoggedIn()) {
            // Refetches on every resume, so each return to the screen builds a new adapter once
            // the list is loaded.
            fetchFavorites();
        }
        // Shows the grid and hides any old empty message until the next loaded list decides which
        // of the two to show.
        toggleNoFavoritesMessage(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Favorites remove last item listener.
     */
    private void setFavoritesRemoveLastItemListener() {
        // Called by the adapter when its last item is removed, so the empty message replaces the
        // grid without a reload.
        favoritesAdapterGrid.setRemoveLastItemListener(new FavoritesAdapterGrid.OnRemoveLastItemListener() {
            @Override
            public void onRemoveFavoritesLastItem() {
                toggleNoFavoritesMessage(true);
            }
        });
    }

    /**
     * Show warning message when there are no favorite items.
     *
     * @param visible - is visible boolean result
     */
    private void toggleNoFavoritesMessage(boolean visible) {

        if (visible) {
            noFavoritesMassageTv.setVisibility(View.VISIBLE);
            noFavoritesMassageTv.setText(ContentHelperUtils.getTranslationByKey("Favorite_Empty"));
            favoritesRecyclerView.setVisibility(View.GONE);
        } else {
            noFavoritesMassageTv.setVisibility(View.GONE);
            favoritesRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the favorites adapter grid to the recycler view.
     */
    public void setFavoritesAdapterGrid() {
        // A new adapter is built on each load, and the listener must be attached after it because
        // it is set on this instance.
        favoritesAdapterGrid = new FavoritesAdapterGrid(getActivity(), favoritesArrayList, favoritesRecyclerView);
        favoritesRecyclerView.setAdapter(favoritesAdapterGrid);
        setFavoritesRemoveLastItemListener();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPress() {
        // Back press returns the universe stack to the main universe and marks that universe's
        // icon as selected.
        AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
        MainActivity.setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
    }

    /**
     * Update primary data after some changes
     */
    public void invalidateViews() {

        // Without an adapter nothing has been bound yet, so a logged-in user triggers a new fetch,
        // and a logged-out user sees no change.
        if (favoritesAdapterGrid != null) {
            favoritesAdapterGrid.notifyDataSetChanged();
        } else if(AppController.getIsLoggedIn()){
            fetchFavorites();
        }
    }

    /**
     * Removes the favorite item with the given id from the list.
     *
     *
     * @param itemId - item's id
     */
    private void removedItemFromList(String itemId) {
        Editorial removedItem = null;
        Node removedNode = null;
        for (BaseObject baseObject : favoritesArrayList) {
            if (baseObject instanceof Editorial) {
                if(((Editorial) baseObject).getId().equals(itemId)){
                    removedItem = (Editorial) baseObject;
                    break;
                }
            } else if (baseObject instanceof Node){
                if(((Node) baseObject).getId().equals(itemId)){
                    removedNode = (Node) baseObject;
                    break;
                }
            }
        }

        if (removedItem != null) {
            favoritesArrayList.remove(removedItem);
        }
        if (removedNode != null) {
            favoritesArrayList.remove(removedNode);
        }

        AppController.getFavoritesManager().setRemovedItemId(null);

    }

    public void onFavoritesLoaded(BaseObjectsList baseObjectsList) {
        // The loaded list may be null; a null list and an empty one both show the message.
        favoritesArrayList = baseObjectsList.getBaseObjects();
        if (favoritesArrayList != null && favoritesArrayList.size() > 0) {
            toggleNoFavoritesMessage(false);
            setFavoritesAdapterGrid();
        } else {
            toggleNoFavoritesMessage(true);
        }
        // Closes the dialog opened in onAttach whether or not any favourites were found.
        Utils.dismissProgressDialog();

    }

    @Override
    public String toString() {
        return "FavoritesFragmentNew{" +
                "favoritesRecyclerView=" + favoritesRecyclerView +
                ", favoritesArrayList=" + favoritesArrayList +
                ", favoritesAdapterGrid=" + favoritesAdapterGrid +
                ", noFavoritesMassageTv=" + noFavoritesMassageTv +
                '}';
    }
}
