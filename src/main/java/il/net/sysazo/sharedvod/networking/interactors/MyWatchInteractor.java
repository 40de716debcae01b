/*
 * Gathers the data for a "my watch" area: favourite VOD items, favourite linear channels with
 * their current programs, and the device's downloads. Each result goes to the listener that
 * matches currentSelectedScreen. Favourite channels are found by matching ids from the
 * ApplicationContent favourites lists, for entries flagged isbtv "1", against the channels of the
 * linear universe, which is the universe whose id equals the general declaration's btv universe
 * id. Their TV numbers are then sent to the metadata manager to request current programs.
 * completeFavoriteChannelsLoadFlow accepts a Programs result, attaches each program to its
 * channel, notifies listeners and ends the in-process state. Downloads are read directly from the
 * download manager. releaseMyWatchInteractor resets lists, flags and the selected screen.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import android.os.Handler;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.UniversalsDataWerraper;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyWatchInteractor {

    private static final String TAG = "MyWatchInteractor";

    private final FavoritesManager favoritesManager;
    private MyWatchLoadingListener myWatchLoadingListener;

    /**
     * Set at the start of loadFavouriteChannels and cleared only by
     * completeFavoriteChannelsLoadFlow or release. While it is true, shouldLoadLinearData and the
     * polling runnable hold back a new channel load.
     */
    private boolean isLoadFavouriteChannelsInProcess;
    private boolean isLoadFavouriteChannelsComplete;

    /**
     * All three lists are synchronized wrappers. Clear-then-fill sequences also lock the list
     * itself, so no reader sees a half-filled list between the two calls.
     */
    private final List<Channel> favouriteChannelsList;
    private final List<SharedVodDownload> sharedVodDownloadList;
    private final List<BaseObject> vodFavoritesBaseObjectList;
    /**
     * Chooses which listener receives loaded results. Defaults to the main screen and goes back to
     * it on release.
     */
    private MyWatchScreenType currentSelectedScreen = MyWatchScreenType.MY_WATCH_MAIN_SCREEN;

    private MyWatchAllFavoriteChannelsReloadDataListener allChannelsReloadListener;
    private MyWatchAllFavoriteVodsReloadDataListener allVodsReloadListener;
    private UniverseContent linearUniverseContent;
    /**
     * TV channel numbers index-aligned with the sorted favouriteChannelsList. A channel without
     * editorial data leaves a null slot. Kept so loadCurrentProgramsForFavoriteChannels can ask
     * for programs again without rebuilding the list.
     */
    private String[] favoriteChannelNumbersArray;

    public MyWatchInteractor(FavoritesManager favoritesManager) {
        this.favoritesManager = favoritesManager;
        this.favouriteChannelsList = Collections.synchronizedList(new ArrayList<>());
        this.sharedVodDownloadList = Collections.synchronizedList(new ArrayList<>());
        this.vodFavoritesBaseObjectList = Collections.synchronizedList(new ArrayList<>());
    }

    public void registerMyWatchLoadingListener(MyWatchLoadingListener listener) {
        myWatchLoadingListener = listener;
    }

    public void unRegisterMyWatchLoadingListener() {
        myWatchLoadingListener = null;
    }

    /**
     * Online, all three kinds of data load. Offline, only the locally stored downloads do.
     */
    public void loadMyViewData() {

        AppLogger.d(TAG, "loadMyViewData: START");

        if (!AppController.isOfflineMode()) {
            loadFavouriteVods();
            loadLinearData();
            loadDownloads();
        } else {
            AppLogger.d(TAG, "loadMyViewData: OFFLINE");
            loadDownloads();
        }
        AppLogger.d(TAG, "loadMyViewData: END");
    }

    /**
     * When the linear universe is not ready yet, a Handler on the calling thread's Looper checks
     * again every 100 ms.
     */
    private void loadLinearData() {
        if (shouldLoadLinearData()) {
            loadFavouriteChannels();
        } else {
            // Poll until the linear universe channels are available
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable returns without reposting, so polling stops for good and no
                    // channel load happens from this call.
                    if (linearUniverseContent == null) {
                        return;
                    }
                    if (!isLoadFavouriteChannelsInProcess && linearUniverseContent.getChannels() != null && linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null) {
                        loadFavouriteChannels();
                    } else {
                        // Reposts with no retry limit while a load is in progress or the channel
                        // list for the user's cust is still null.
                        handler.postDelayed(this, 100);
                    }
                }
            }, 100);
        }
    }

    /**
     * Calling this also runs the side effects of isLinearUniverseLoaded: a database write and an
     * update of linearUniverseContent.
     */
    public boolean shouldLoadLinearData() {
        return isLinearUniverseLoaded() && !isLoadFavouriteChannelsInProcess;
    }

    /**
     * Re-sends the cached VOD favourites with isReCreate true so they are not appended again, and
     * asks for fresh current programs using the stored channel numbers. Downloads are reloaded in
     * both modes.
     */
    public void reuseMyViewData() {
        AppLogger.d(TAG, "reuseMyViewData: START" );
        if (!AppController.isOfflineMode()) {
            onVodFavoritesLoaded(vodFavoritesBaseObjectList, true);
            loadCurrentProgramsForFavoriteChannels();
        }
        loadDownloads();
        AppLogger.d(TAG, "reuseMyViewData: END" );
    }

    public void loadFavouriteVods() {
        AppLogger.d(TAG, "loadFavouriteVods: START" );
        favoritesManager.serviceActionGetFavorites();
        AppLogger.d(TAG, "loadFavouriteVods: END" );
    }

    /**
     * With isReCreate false the items are appended, so two such calls without a release in between
     * duplicate the cache. Only the main screen listener is told.
     */
    public void onVodFavoritesLoaded(List<BaseObject> favouriteVodList, boolean isReCreate) {
        AppLogger.d(TAG, "onVodFavoritesLoaded: START");
        if (!isReCreate) {
            vodFavoritesBaseObjectList.addAll(favouriteVodList);
        }
        switch (currentSelectedScreen) {
            case MY_WATCH_MAIN_SCREEN:
                if (myWatchLoadingListener != null) {
                    myWatchLoadingListener.onFavouriteVodBaseObjectsListLoaded(favouriteVodList);
                }
                break;
            case MY_WATCH_ALL_FAVORITE_VODS_SCREEN:
                break;
            case MY_WATCH_ALL_DOWNLOADS_SCREEN:
                break;
            case MY_WATCH_SINGLE_DOWNLOAD_ITEM_SCREEN:
                break;
        }
        AppLogger.d(TAG, "onVodFavoritesLoaded: END");
    }

    /**
     * Starts from an empty list and marks the load in process. If every favourite channel already
     * has a program that has not ended, the flow completes at once with null, which keeps the
     * existing current programs. Otherwise initChannelsList rebuilds the list and asks for
     * programs.
     */
    public void loadFavouriteChannels() {

        AppLogger.d(TAG, "loadLinearFavourites: START" );
        favouriteChannelsList.clear();
        isLoadFavouriteChannelsInProcess = true;
        initUniverseContent();
        if (shouldFetchCurrentPrograms()) {
            initChannelsList(false);
        } else {
            completeFavoriteChannelsLoadFlow(null);
        }
        AppLogger.d(TAG, "loadLinearFavourites: END" );
    }

    /**
     * Works by side effect on favouriteChannelsList and always returns null. Every universe
     * channel whose id matches is added, with no break, and the list is not cleared here;
     * loadFavouriteChannels clears it first. Needs linearUniverseContent and its channels to be
     * non-null whenever favourites exist.
     */
    private List<Channel> getOnlyFavouriteChannelsList() {
        ArrayList<String> favoritesBtvList = new ArrayList<>();
        if (ApplicationContent.getInstance().getFavouritesLists() != null) {
            for (int j = 0; j < ApplicationContent.getInstance().getFavouritesLists().size(); j++) {
                if (((FavouriteBody) ApplicationContent.getInstance().getFavouritesLists().get(j)).getMetadata().getIsbtv() != null) {
                    if (((FavouriteBody) ApplicationContent.getInstance().getFavouritesLists().get(j)).getMetadata().getIsbtv().equals("1")) {
                        favoritesBtvList.add(((FavouriteBody) ApplicationContent.getInstance().getFavouritesLists().get(j)).getMetadata().getId());
                    }
                }
            }


            ArrayList<Channel> channels = linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust());
            for (String id : favoritesBtvList) {
                for (Channel channel : channels) {
                    if (channel.getTechnical().getId().equals(id)) {
                        favouriteChannelsList.add(channel);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Example: with three favourites where the second's current program has ended, this returns
     * true on the second. With no favourite channels it returns false, so the flow completes
     * without a request.
     */
    private boolean shouldFetchCurrentPrograms() {
        getOnlyFavouriteChannelsList();
        for (Channel channel1 : favouriteChannelsList) {
            if (channel1.getCurrentProgram() == null) {
                return true;
            } else {
                if (channel1.getCurrentProgram().isCurrentProgramDidEnd()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * If several universes match, the last one wins. If none matches, linearUniverseContent keeps
     * whatever it held before.
     */
    private void initUniverseContent() {
        AppLogger.d(TAG, "initUniverseContent: START");
        ArrayList<UniverseContent> universeContentArrayList = ApplicationContent.getInstance().getUniverseContentArrayList();
        for (UniverseContent universeContent : universeContentArrayList) {
            if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                linearUniverseContent = universeContent;
            }
        }
        AppLogger.d(TAG, "initUniverseContent: END");
    }

    /**
     * Does nothing unless the user is logged in. In that case no listener is called, and the
     * in-process flag stays as loadFavouriteChannels set it.
     */
    private void initChannelsList(boolean isReloadFavoriteChannels) {

        AppLogger.d(TAG, "initChannelsList: ");

        if (AppController.getIsLoggedIn()) {
            ArrayList<String> favoritesBtvList = new ArrayList<>();
            if (ApplicationContent.getInstance().getFavouritesLists() != null) {
                for (int j = 0; j < ApplicationContent.getInstance().getFavouritesLists().size(); j++) {
                    if (((FavouriteBody) ApplicationContent.getInstance().getFavouritesLists().get(j)).getMetadata().getIsbtv() != null) {
                        if (((FavouriteBody) ApplicationContent.getInstance().getFavouritesLists().get(j)).getMetadata().getIsbtv().equals("1")) {
                            favoritesBtvList.add(((FavouriteBody) ApplicationContent.getInstance().getFavouritesLists().get(j)).getMetadata().getId());
                        }
                    }
                }
            }

            // With no channels or no btv favourites, the main listener gets the current list
            // directly. completeFavoriteChannelsLoadFlow is not called, so the flags are left as
            // they were.
            if (linearUniverseContent.getChannels() != null && linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null && !favoritesBtvList.isEmpty()) {
                searchForFavoriteChannels(favoritesBtvList, isReloadFavoriteChannels);
            } else {
                if (myWatchLoadingListener != null) {
                    myWatchLoadingListener.onFavouriteChannelsListLoaded(favouriteChannelsList);
                }
            }

        }
        AppLogger.d(TAG, "initChannelsList: END" );
    }

    private void searchForFavoriteChannels(ArrayList<String> favoritesBtvList, boolean isReloadFavoriteChannels) {

        AppLogger.d(TAG, "searchForFavoriteChannels: START" );

        List<Channel> resultList = new ArrayList<>();
        ArrayList<Channel> universeChannels;
        // The channel list interactor's list is used when one exists; otherwise the universe list
        // for the user's cust is used.
        if (AppController.getPlayingManager().getChannelsListInteractor() == null) {
            universeChannels = linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust());
        } else {
            universeChannels = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
        }

        if (universeChannels != null && !universeChannels.isEmpty()) {
            // The break keeps only the first channel per favourite id, in favourites order, before
            // the sort below.
            for (String id : favoritesBtvList) {
                for (Channel channel : universeChannels) {
                    if (channel.getTechnical().getId().equals(id)) {
                        resultList.add(channel);
                        break;
                    }
                }
            }

            if (!resultList.isEmpty()) {
                synchronized (favouriteChannelsList) {
                    favouriteChannelsList.clear();
                    favouriteChannelsList.addAll(resultList);
                    // Sorting uses Channel's natural ordering, and the numbers array is built
                    // after it so the indices line up with the sorted list.
                    Collections.sort(favouriteChannelsList);

                    favoriteChannelNumbersArray = new String[favouriteChannelsList.size()];
                    Channel channel;
                    for (int i = 0; i < favouriteChannelsList.size(); i++) {
                        channel = favouriteChannelsList.get(i);
                        if (channel != null && channel.getChannelEditorial() != null) {
                            String channelTvNumber = String.valueOf(channel.getChannelEditorial().getTvChannel());
                            favoriteChannelNumbersArray[i] = channelTvNumber;
                        }
                    }

                    UniverseData.Metadata metadata;

                    metadata = ContentHelperUtils.getCurrnetProgramMetadata();

                    // The list stays in process after this request until
                    // completeFavoriteChannelsLoadFlow is called.
                    AppController.getMetaDataManager().serviceActionGetAllChannelsCurrentProgramsForMetaData(metadata, favoriteChannelNumbersArray, "");
                }
            } else {
                // When no favourite id matched a channel, the flow still completes so listeners
                // and flags are updated.
                completeFavoriteChannelsLoadFlow(null);
            }
        } else {
            completeFavoriteChannelsLoadFlow(null);
        }
        AppLogger.d(TAG, "searchForFavoriteChannels: END" );
    }

    /**
     * Matching compares the channel's TV number as a string with the program's zap number.
     * Example: channel 12 takes the program whose zap number is "12", and if two programs match,
     * the last one is kept. Channels without editorial data are skipped. With null or empty
     * programs, the current programs are left as they were.
     */
    public void completeFavoriteChannelsLoadFlow(Programs programs) {

        AppLogger.d(TAG, "completeFavoriteChannelsLoadFlow: START" );

        if (programs != null && programs.getProgramArrayList() != null && !programs.getProgramArrayList().isEmpty()) {
            ArrayList<Program> programsList = programs.getProgramArrayList();
            for (Channel channel : favouriteChannelsList) {
                if (channel.getChannelEditorial() == null) {
                    continue;
                }
                String channelNumber = String.valueOf(channel.getChannelEditorial().getTvChannel());
                for (Program program : programsList) {
                    if (channelNumber.equals(program.getZapNumber())) {
                        channel.setCurrentProgram(program);
                    }
                }
                AppLogger.d("MetaDataManager", "END => GetAllChannelsCurrentPrograms: " + "MY-WATCH" + System.currentTimeMillis());
            }
        }


        // The all-VODs, downloads and single-download screens get no channel update.
        switch (currentSelectedScreen) {
            case MY_WATCH_MAIN_SCREEN:
                if (myWatchLoadingListener != null) {
                    myWatchLoadingListener.onFavouriteChannelsListLoaded(favouriteChannelsList);
                }
                break;
            case MY_WATCH_ALL_FAVORITE_CHANNELS_SCREEN:
                if (allChannelsReloadListener != null) {
                    allChannelsReloadListener.onSuccess(favouriteChannelsList);
                }
                break;
            case MY_WATCH_ALL_FAVORITE_VODS_SCREEN:
                break;
            case MY_WATCH_ALL_DOWNLOADS_SCREEN:
                break;
            case MY_WATCH_SINGLE_DOWNLOAD_ITEM_SCREEN:
                break;
        }
        // Runs on every path through this method, ending the in-process state even when no
        // programs arrived.
        isLoadFavouriteChannelsInProcess = false;
        isLoadFavouriteChannelsComplete = true;

        AppLogger.d(TAG, "completeFavoriteChannelsLoadFlow: END");
    }

    /**
     * With no stored channel numbers, for example before any search or after an empty match, the
     * flow completes immediately with null.
     */
    public void loadCurrentProgramsForFavoriteChannels() {
        if (favoriteChannelNumbersArray == null || favoriteChannelNumbersArray.length == 0) {
            completeFavoriteChannelsLoadFlow(null);
            return;
        }
        UniverseData.Metadata metadata;

        metadata = ContentHelperUtils.getCurrnetProgramMetadata();
        AppController.getMetaDataManager().serviceActionGetAllChannelsCurrentProgramsForMetaData(metadata, favoriteChannelNumbersArray, "");
    }


    /**
     * Copies the download manager's list under the lock. The listener then receives the live
     * synchronized list, not a copy.
     */
    public void loadDownloads() {
        AppLogger.d(TAG, "loadDownloads: START");

        synchronized (sharedVodDownloadList) {
            sharedVodDownloadList.clear();

            sharedVodDownloadList.addAll(AppController.getDownload2GoManager().getSharedVodDownloads());
        }
        if (myWatchLoadingListener != null) {
            myWatchLoadingListener.onSharedVodDownloadListLoaded(sharedVodDownloadList);
        }

        AppLogger.d(TAG, "loadDownloads: END");
    }


    /**
     * The list is checked right after initChannelsList returns, so it holds whatever
     * searchForFavoriteChannels put there or the earlier contents. Current programs may not be
     * updated yet. Not being logged in leaves the list unchanged.
     */
    public void loadAllLinearScreenData(MyWatchAllFavoriteChannelsReloadDataListener reloadDataListener) {
        initUniverseContent();

        initChannelsList(true);

        if (favouriteChannelsList == null || favouriteChannelsList.isEmpty()) {
            reloadDataListener.onFailure("Null or empty results");
        } else {
            reloadDataListener.onSuccess(favouriteChannelsList);
        }
    }

    public boolean isLoadFavouriteChannelsInProcess() {
        return isLoadFavouriteChannelsInProcess;
    }

    public boolean isLoadFavouriteChannelsComplete() {
        return isLoadFavouriteChannelsComplete;
    }

    public void setCurrentSelectedScreen(MyWatchScreenType screenType) {
        currentSelectedScreen = screenType;
    }

    public void registerAllChannelsReloadListener(MyWatchAllFavoriteChannelsReloadDataListener reloadDataListener) {
        this.allChannelsReloadListener = reloadDataListener;
    }

    public void unregisterAllChannelsReloadListener() {
        allChannelsReloadListener = null;
    }

    public void registerAllVodsReloadListener(MyWatchAllFavoriteVodsReloadDataListener reloadDataListener) {
        this.allVodsReloadListener = reloadDataListener;
    }

    public void unregisterAllVodsReloadListener() {
        allVodsReloadListener = null;
    }

    /**
     * Each call stores the whole universe list as JSON in the database and sets
     * linearUniverseContent to the matching universe. Returns true only when that universe has a
     * non-empty channel list for the user's cust.
     */
    public boolean isLinearUniverseLoaded() {
        UniversalsDataWerraper werraper = new UniversalsDataWerraper(ApplicationContent.getInstance().getUniverseContentArrayList());
        AppController.getDbUniverseContentManager().insertRootUniverseContent(werraper.createJsonObject());
        ArrayList<UniverseContent> universeContentArrayList = ApplicationContent.getInstance().getUniverseContentArrayList();
        for (UniverseContent universeContent : universeContentArrayList) {
            if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                linearUniverseContent = universeContent;
            }
        }
        return linearUniverseContent != null && linearUniverseContent.getChannels() != null && linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null && !linearUniverseContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).isEmpty();
    }

    /**
     * Listeners, linearUniverseContent and favoriteChannelNumbersArray are kept, so
     * reuseMyViewData can still request programs with the old numbers.
     */
    public void releaseMyWatchInteractor() {

        currentSelectedScreen = MyWatchScreenType.MY_WATCH_MAIN_SCREEN;

        favouriteChannelsList.clear();
        sharedVodDownloadList.clear();
        vodFavoritesBaseObjectList.clear();

        isLoadFavouriteChannelsInProcess = false;
        isLoadFavouriteChannelsComplete = false;
    }

    /**
     * Screens that decide which listener, if any, gets the results in onVodFavoritesLoaded and
     * completeFavoriteChannelsLoadFlow.
     */
    public enum MyWatchScreenType {
        MY_WATCH_MAIN_SCREEN,
        MY_WATCH_ALL_FAVORITE_CHANNELS_SCREEN,
        MY_WATCH_ALL_FAVORITE_VODS_SCREEN,
        MY_WATCH_ALL_DOWNLOADS_SCREEN,
        MY_WATCH_SINGLE_DOWNLOAD_ITEM_SCREEN
    }

    public interface MyWatchLoadingListener {

        void onFavouriteChannelsListLoaded(List<Channel> channelsList);

        void onFavouriteChannelsListLoadingFailed();

        void onSharedVodDownloadListLoaded(List<SharedVodDownload> downloadsList);

        void onSharedVodDownloadListLoadingFailed();

        void onFavouriteVodBaseObjectsListLoaded(List<BaseObject> baseObjectsList);

        void onFavouriteVodBaseObjectsListLoadingFailed();
    }

    /**
     * Gets results on the all-favourite-channels screen and from loadAllLinearScreenData, which
     * reports an empty list as a failure.
     */
    public interface MyWatchAllFavoriteChannelsReloadDataListener {
        void onSuccess(List<Channel> channelsList);

        void onFailure(String errorMessage);
    }

    public interface MyWatchAllFavoriteVodsReloadDataListener {
        void onSuccess(List<BaseObject> channelsList);

        void onFailure(String errorMessage);
    }
}
