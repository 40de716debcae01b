/*
 * Shows the user's favorite VOD items in a grid. When the view is created it sets the
 * all-favorite-VODs screen as current in the shared interactor, registers as its reload listener
 * and builds the adapter from the list given to setFavoriteVods. It requests a reload unless the
 * arguments carry the carousel-click flag. Loaded items reach the grid through setVodData, while
 * the listener's onSuccess and onFailure only log. View references are dropped in onDestroyView
 * and the list and interactor in onDestroy.
 */
package il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.interactors.MyWatchInteractor;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MyWatchAllFavoriteVodsGridFragment extends Fragment implements MyWatchInteractor.MyWatchAllFavoriteVodsReloadDataListener
{
    private static final String TAG = "MyWatchAllFavoriteVodsGridFragment";
    private FavoritesAdapterGrid favoritesAdapterGrid;
    /**
     * Has no default value, so setFavoriteVods must be called before onViewCreated: copying a null
     * list in setRecyclerView throws a NullPointerException.
     */
    private List<BaseObject> favoriteVodsArrayList;
    private RecyclerView vodsGridRV;
    private ProgressBar progressBar;
    private MyWatchInteractor myWatchInteractor;

    public MyWatchAllFavoriteVodsGridFragment()
    {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // interactor
        myWatchInteractor = AppController.getFavoritesManager().getMyWatchInteractor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_watch_all_favorite_vods_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // set current screen for interactor
        myWatchInteractor.setCurrentSelectedScreen(MyWatchInteractor.MyWatchScreenType.MY_WATCH_ALL_FAVORITE_VODS_SCREEN);
        // add listeners
        myWatchInteractor.registerAllVodsReloadListener(this);
        // init UI
        initUI(view);
        // reload data
        if (getArguments() != null && !getArguments().getBoolean("fragment_my_watch_all_items_from_carousel_click"))
        {
            reloadData();
        }
    }

    private void initUI(View view)
    {
        findViewsByIds(view);
        setRecyclerView();

    }

    private void findViewsByIds(View view)
    {
        vodsGridRV = view.findViewById(R.id.favorite_vods_grid_rv);
        progressBar = view.findViewById(R.id.all_favorite_vod_progressbar);
    }

    private void setRecyclerView()
    {

        RecyclerView.LayoutManager layoutManager;
        // Five columns on a tablet and two otherwise, matching the channel grid.
        if (Utils.isTablet(getActivity()))
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 5);
        else
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
        // init adapter
        favoritesAdapterGrid = new FavoritesAdapterGrid(getActivity(), new ArrayList<>(favoriteVodsArrayList), vodsGridRV);
        vodsGridRV.setHasFixedSize(true);
        vodsGridRV.setLayoutManager(layoutManager);
        vodsGridRV.setAdapter(favoritesAdapterGrid);

    }

    private void reloadData()
    {

        // check if progress bar already on screen
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
        myWatchInteractor.loadFavouriteVods();
    }


    /**
     * @param favoriteVodsArrayList list to display
     */
    public void setFavoriteVods(List<BaseObject> favoriteVodsArrayList)
    {
        this.favoriteVodsArrayList = favoriteVodsArrayList;
    }

    /**
     * Only acts while the adapter exists. An empty grid triggers a back press on the hosting
     * activity instead of showing an empty screen.
     */
    public void invalidateViews()
    {
        if (favoritesAdapterGrid != null)
        {
            if (favoritesAdapterGrid.getItemCount() > 0)
                favoritesAdapterGrid.notifyDataSetChanged();
            else
                getActivity().onBackPressed();
        }
    }



    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        releaseUI();
    }

    /**
     * Unregisters before dropping views so the interactor no longer calls in. Clearing the
     * arguments removes the carousel flag, so a recreated view will reload.
     */
    private void releaseUI()
    {
        // clear listeners
        myWatchInteractor.unregisterAllVodsReloadListener();
        // clear bundle
        if (getArguments() != null)
            getArguments().clear();

        // remove recycler view
        vodsGridRV.setAdapter(null);
        // nullify references
        vodsGridRV = null;
        favoritesAdapterGrid = null;
        progressBar = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseMyWatchAllFavoriteVodsGridFragment();
    }

    private void releaseMyWatchAllFavoriteVodsGridFragment()
    {
        // release all fields of this class
        favoriteVodsArrayList = null;
        myWatchInteractor = null;
    }

    /**
     * The spinner is hidden whether or not data arrived. Unlike the initial setup, the list's base
     * objects are passed to setList without copying. A null list, or a call after onDestroyView,
     * only logs.
     */
    public void setVodData(BaseObjectsList objectsList)
    {
        if (progressBar != null && progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);

        if (favoritesAdapterGrid != null && objectsList != null)
        {
            AppLogger.d(TAG, "onViewCreated: load vod data END SUCCESS total results " + objectsList.getBaseObjects().size());
            favoritesAdapterGrid.setList(objectsList.getBaseObjects());
        }
        else
        {
            AppLogger.d(TAG, "onViewCreated: load vod data END FAILURE ");
        }
    }

    /**
     * The list passed here is not shown. The grid is filled only through setVodData.
     */
    @Override
    public void onSuccess(List<BaseObject> list)
    {
        AppLogger.d(TAG, "onSuccess: ");
    }

    @Override
    public void onFailure(String errorMessage)
    {
        AppLogger.d(TAG, "onFailure: ");
    }
}
