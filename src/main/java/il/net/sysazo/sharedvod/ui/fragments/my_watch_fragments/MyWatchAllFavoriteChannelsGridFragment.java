/*
 * Shows the user's favorite channels in a grid. When the view is created it marks the
 * all-favorite-channels screen as current in the shared interactor and registers itself as that
 * screen's reload listener. It then builds the adapter from whatever list setFavoriteChannels
 * stored and, unless the arguments say the screen came from a carousel click, asks the interactor
 * to load channels. Results come back through onSuccess and onFailure, which hide the spinner and,
 * on success, replace the adapter's data. onDestroyView unregisters the listener and drops the
 * view references, and onDestroy drops the list and the interactor.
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

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.interactors.MyWatchInteractor;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.FavoriteChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MyWatchAllFavoriteChannelsGridFragment extends Fragment implements MyWatchInteractor.MyWatchAllFavoriteChannelsReloadDataListener
{

    private static final String TAG = "MyWatchAllFavoriteChannelsGridFragment";

    private RecyclerView channelsGridRV;
    private ProgressBar progressBar;

    /**
     * Starts as an empty list in the constructor, so the copy made in setRecyclerView works even
     * when setFavoriteChannels was never called.
     */
    private List<Channel> channelArrayList;
    private FavoriteChannelsGridAdapter favoriteChannelsGridAdapter;
    private MyWatchInteractor myWatchInteractor;

    public MyWatchAllFavoriteChannelsGridFragment()
    {
        channelArrayList = new ArrayList<>();
    }

    // ************************* overrides ************************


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
        return inflater.inflate(R.layout.fragment_my_watch_favorite_channels, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // set current screen for interactor
        myWatchInteractor.setCurrentSelectedScreen(MyWatchInteractor.MyWatchScreenType.MY_WATCH_ALL_FAVORITE_CHANNELS_SCREEN);
        // add listeners
        myWatchInteractor.registerAllChannelsReloadListener(this);
        // init UI
        initUI(view);
        // reload data
        if (getArguments() != null && !getArguments().getBoolean("fragment_my_watch_all_items_from_carousel_click"))
        {
            reloadData();
        }

    }

    private void initUI(@NonNull View view)
    {
        findViewsByIds(view);
        setRecyclerView();

    }


    private void findViewsByIds(View view)
    {
        // find Views
        channelsGridRV = view.findViewById(R.id.favorite_channels_grid_rv);
        progressBar = view.findViewById(R.id.all_favorite_channels_progressbar);

    }


    private void reloadData()
    {

        // check if progress bar already on screen
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
        myWatchInteractor.loadFavouriteChannels();
    }

    private void setRecyclerView()
    {

        // The adapter gets its own copy of the list, so setFavoriteChannels after this point
        // changes the field but not what the grid shows. The click callback acts only when add is
        // true, calling serviceActionDeleteFavorite with the channel's technical id. When add is
        // false it only logs.
        favoriteChannelsGridAdapter = new FavoriteChannelsGridAdapter(getActivity(), new ArrayList<>(channelArrayList), channelsGridRV, new FavoriteChannelsGridAdapter.FavoriteChannelsGridAdapterListener()
        {
            @Override
            public void onChannelFavoriteButtonClicked(Channel channel, boolean add)
            {
                AppLogger.d(TAG, "onChannelFavoriteButtonClicked: ");
                if (add)
                    AppController.getFavoritesManager().serviceActionDeleteFavorite(channel.getTechnical().getId(), null);
            }
        });
        // set layout manager for recycler view
        RecyclerView.LayoutManager layoutManager;
        // Five columns on a tablet and two on any other device.
        if (Utils.isTablet(getActivity()))
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 5);
        else
            layoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);

        channelsGridRV.setHasFixedSize(true);
        channelsGridRV.setLayoutManager(layoutManager);
        channelsGridRV.setAdapter(favoriteChannelsGridAdapter);
    }

    /**
     * @param channelArrayList list to display
     */
    public void setFavoriteChannels(List<Channel> channelArrayList)
    {
        AppLogger.d(TAG, "setFavoriteChannels: ");
        this.channelArrayList = channelArrayList;

    }

    /**
     * Does nothing before the view exists or after onDestroyView, while the adapter is null. With
     * items it redraws them. With zero items it triggers the activity's back press, which assumes
     * the host is a MainActivity.
     */
    public void invalidateViews()
    {
        if (favoriteChannelsGridAdapter != null)
        {

            if (favoriteChannelsGridAdapter.getItemCount() > 0)
                favoriteChannelsGridAdapter.notifyDataSetChanged();
            else
                ((MainActivity) getActivity()).onBackPressed();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        releaseUI();
    }

    /**
     * Unregistering here stops the interactor from calling back into a fragment with no views.
     * Clearing the arguments removes the carousel flag, so if the view is recreated later the flag
     * reads false and reloadData runs.
     */
    private void releaseUI()
    {
        // remove listeners
        myWatchInteractor.unregisterAllChannelsReloadListener();
        // clear bundle
        if (getArguments() != null)
            getArguments().clear();

        // remove recycler view
        channelsGridRV.setAdapter(null);
        // nullify references
        channelsGridRV = null;
        favoriteChannelsGridAdapter = null;
        progressBar = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseFavoriteChannelsGridFragment();
    }

    private void releaseFavoriteChannelsGridFragment()
    {
        // release all fields of this class
        channelArrayList = null;
        myWatchInteractor = null;
    }

    /**
     * A result that arrives after onDestroyView only hides nothing and logs, because both the
     * progress bar and the adapter are null by then. Otherwise the adapter gets a copy of the
     * channels.
     */
    @Override
    public void onSuccess(List<Channel> channels)
    {
        // release progress bar
        if (progressBar != null && progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);

        AppLogger.d(TAG, "reloadData: END SUCCESS Results count " + channels.size());
        if (favoriteChannelsGridAdapter != null)
        {
            favoriteChannelsGridAdapter.setData(new ArrayList<>(channels));
        }
    }

    /**
     * The grid keeps whatever data it already had. Only the spinner is hidden.
     */
    @Override
    public void onFailure(String errorMessage)
    {
        // release progress bar
        if (progressBar != null && progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);

        AppLogger.d(TAG, "reloadData: END FAILURE " + errorMessage);

    }

}
