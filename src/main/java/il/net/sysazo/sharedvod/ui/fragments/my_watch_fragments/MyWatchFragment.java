/*
 * Drives the main My Watch screen, a single vertical list whose adapter holds the favorite
 * channels, favorite VODs and downloads sections. The fragment takes the shared interactor in
 * onCreate and registers as its loading listener once the view exists. On every resume it sets
 * itself as the catchup callback and asks the interactor to load all data. Loaded lists return
 * through the MyWatchLoadingListener callbacks and go to the adapter, and callbacks arriving after
 * onDestroyView find a null adapter and are dropped. The host activity is cast to both
 * click-listener interfaces, so it must implement them.
 */
package il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.interactors.MyWatchInteractor;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.adapters.NonScrollableLinearLayoutManager;
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.MyWatchAdapterList;

import java.util.Comparator;
import java.util.List;

public class MyWatchFragment extends Fragment implements MyWatchInteractor.MyWatchLoadingListener, PostLoginActionsManager.PostLoginSuccess
{


    private static final String TAG = "MyWatchFragment";
    private RecyclerView recyclerView;
    private MyWatchAdapterList myWatchAdapterList;
    private MyWatchAdapterList.OnMyWatchAllItemsClickListener onMyWatchAllItemsClickListener;
    private MyWatchAdapterList.OnMyWatchCarouselItemClickListener onMyWatchCarouselItemClickListener;

    private MyWatchInteractor myWatchInteractor;

    public MyWatchFragment()
    {
        // nothing to do
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // interactor
        myWatchInteractor = AppController.getFavoritesManager().getMyWatchInteractor();
    }

    // ************************* overrides ************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_watch, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // set current screen for interactor
        myWatchInteractor.setCurrentSelectedScreen(MyWatchInteractor.MyWatchScreenType.MY_WATCH_MAIN_SCREEN);
        // initialize UI
        initUI(view);
        // register listener
        myWatchInteractor.registerMyWatchLoadingListener(this);

    }

    /**
     * Reloads on each resume, so returning from a grid screen refreshes every section. The catchup
     * callback is set again each time this screen becomes active.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // reload data
        AppLogger.d(TAG, "onViewCreated: proceed");
        setCatchupListener();
        myWatchInteractor.loadMyViewData();
    }


    private void setCatchupListener()
    {
        PostLoginActionsManager.getInstance().setCatchupCallback(this);
    }


    private void initUI(View view)
    {
        findViewsByIds(view);
        // set recycler view
        setRecyclerView();
    }


    private void findViewsByIds(View view)
    {
        recyclerView = view.findViewById(R.id.my_watch_recycler_view);
    }

    private void setRecyclerView()
    {

        // set layout manager for recycler view
        RecyclerView.LayoutManager layoutManager;
        // init listener
        onMyWatchAllItemsClickListener = (MyWatchAdapterList.OnMyWatchAllItemsClickListener) getContext();
        // Both casts throw ClassCastException if the hosting context does not implement these
        // interfaces.
        onMyWatchCarouselItemClickListener = (MyWatchAdapterList.OnMyWatchCarouselItemClickListener) getContext();
        // init adapter
        myWatchAdapterList = new MyWatchAdapterList(getActivity(), onMyWatchAllItemsClickListener, onMyWatchCarouselItemClickListener, recyclerView);
        // set layout manager
        recyclerView.setHasFixedSize(true);
        // A vertical, non-reversed layout.
        layoutManager = new NonScrollableLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // set adapter into recycler view
        recyclerView.setAdapter(myWatchAdapterList);
    }


    /**
     * Requires a non-null list and an interactor, so it must not be called before onCreate or
     * after onDestroy. The base objects are forwarded with false as the second argument.
     */
    public void setVodFavoritesLoaded(BaseObjectsList objectsList)
    {
        myWatchInteractor.onVodFavoritesLoaded(objectsList.getBaseObjects(), false);
    }

    public void invalidateViews()
    {
        if (myWatchAdapterList != null)
            myWatchAdapterList.invalidateViews();
    }



    /**
     * Starts loading favorite channels only when no such load is already running, so repeated
     * notifications do not start duplicate loads. After onDestroy the null interactor makes this a
     * no-op.
     */
    public void handleLinearUniverseLoaded()
    {
        AppLogger.d(TAG, "handleLinearUniverseLoaded: ");
        // proceed check
        if (myWatchInteractor  != null && !myWatchInteractor.isLoadFavouriteChannelsInProcess())
            myWatchInteractor.loadFavouriteChannels();
    }

    /**
     * Hands the current programs to the interactor to finish the favorite-channel load flow. It is
     * ignored once the interactor has been released.
     */
    public void handleCurrentProgramsLoaded(Programs programs)
    {
        AppLogger.d(TAG, "handleCurrentProgramsLoaded: ");
        // send current progs data for interactor
        if (myWatchInteractor != null)
            myWatchInteractor.completeFavoriteChannelsLoadFlow(programs);

    }

    /**
     * The list is sorted in place before it reaches the adapter, so the caller's list object is
     * reordered. An empty list skips sorting but is still passed on.
     */
    @Override
    public void onFavouriteChannelsListLoaded(List<Channel> channelList)
    {
        AppLogger.d(TAG, "onFavouriteLinearChannelsListLoaded: " + channelList.size());
        if (!channelList.isEmpty())
            sortChannelsByZapNumberAsc(channelList);
        if (myWatchAdapterList != null)
            myWatchAdapterList.loadFavouriteChannelsList(channelList);
    }

    @Override
    public void onFavouriteChannelsListLoadingFailed()
    {
        // nothing to do
    }

    /**
     * Sorts ascending by the channel's technical tvChannel number. For example, 12, 3, 7 becomes
     * 3, 7, 12.
     */
    private void sortChannelsByZapNumberAsc(List<Channel> channelArrayList)
    {
        // sort the channels list according Linear Zap position
        channelArrayList.sort(Comparator.comparingInt(channel -> channel.getTechnical().getTvChannel()));
    }

    @Override
    public void onFavouriteVodBaseObjectsListLoaded(List<BaseObject> favouriteVodBaseObjects)
    {
        AppLogger.d(TAG, "onFavouriteVodBaseObjectsListLoaded: " + favouriteVodBaseObjects.size());
        if (myWatchAdapterList != null)
            myWatchAdapterList.loadVodFavoritesBaseObjectList(favouriteVodBaseObjects);
    }

    @Override
    public void onFavouriteVodBaseObjectsListLoadingFailed()
    {
        // nothing to do
    }

    @Override
    public void onSharedVodDownloadListLoaded(List<SharedVodDownload> favouriteVodBaseObjects)
    {
        AppLogger.d(TAG, "onSharedVodDownloadListLoaded: " + favouriteVodBaseObjects.size());
        if (myWatchAdapterList != null)
            myWatchAdapterList.loadSharedVodDownloadList(favouriteVodBaseObjects);
    }

    @Override
    public void onSharedVodDownloadListLoadingFailed()
    {
        // nothing to do
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        releaseUI();
    }

    /**
     * The callbacks' adapter null checks cover any results that arrive after this point.
     */
    private void releaseUI()
    {
        // clear bundle
        if (getArguments() != null)
            getArguments().clear();
        // listeners
        myWatchInteractor.unRegisterMyWatchLoadingListener();
        // remove recycler view
        recyclerView.setAdapter(null);
        // nullify references
        recyclerView = null;
        myWatchAdapterList = null;
        onMyWatchAllItemsClickListener = null;
        onMyWatchCarouselItemClickListener = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseMyWatchFragment();
    }

    /**
     * After this, the interactor-guarded methods (handleLinearUniverseLoaded,
     * handleCurrentProgramsLoaded, fetchMyWatchData) do nothing.
     */
    private void releaseMyWatchFragment()
    {
        // nullify all references declared in this class
        myWatchInteractor = null;
    }

    /**
     * Of the post-login callbacks, only fetchMyWatchData acts on this screen.
     */
    @Override
    public void onAddContinueWatchCatchupUI()
    {
        // nothing to do
    }

    @Override
    public void onLoadCatchupMediaPlayer()
    {
        // nothing to do
    }

    @Override
    public void onPlayCatchup()
    {
        // nothing to do
    }

    /**
     * Called through the post-login callback set in onResume. It reloads all My Watch data, and
     * does nothing once the interactor has been released.
     */
    @Override
    public void fetchMyWatchData()
    {
        if (myWatchInteractor != null) myWatchInteractor.loadMyViewData();
    }
}
