/*
 * A RecyclerView adapter with exactly three fixed rows: a favourite channels carousel, a favourite
 * VOD carousel and a downloads carousel. Each list arrives through a load method, and that can
 * happen before or after its row is bound, so both sides set a flag and whichever runs second
 * fills the row. Bound holders are kept in fields and marked non-recyclable, so later loads and
 * empty-data callbacks can update them in place. Clicks from the row holders and the nested
 * horizontal adapters go out through the two listener interfaces given to the constructor.
 */
package il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.my_watch_rv_containers_view_holders.ItemViewHolderRvContainerMyWatchDownloads;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.my_watch_rv_containers_view_holders.ItemViewHolderRvContainerMyWatchLinearFavorites;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.my_watch_rv_containers_view_holders.ItemViewHolderRvContainerMyWatchVodFavorites;

import java.util.List;

public class MyWatchAdapterList extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements HorizontalScrollMyWatchVODFavoritesAdapter.OnMyWatchFavoriteVodDataEmptyListener,
        HorizontalScrollMyWatchLinearFavoritesAdapter.OnMyWatchFavoriteLinearDataEmptyListener,
        HorizontalScrollMyWatchDownloadsAdapter.OnMyWatchDownloadsDataEmptyListener,
        ItemViewHolderRvContainerMyWatchLinearFavorites.AllItemsLinearContentClickedListener,
        ItemViewHolderRvContainerMyWatchVodFavorites.AllItemsVodContentClickedListener,
        ItemViewHolderRvContainerMyWatchDownloads.AllItemsDownloadsContentClickedListener,
        HorizontalScrollMyWatchDownloadsAdapter.OnHorizontalScrollMyWatchDownloadItemClickListener {

    private static final String TAG = "MyWatchAdapterList";

    /**
     * View types for the three rows: getItemViewType maps positions 0, 1 and 2 to 11, 12 and 13,
     * and both onCreateViewHolder and onBindViewHolder switch on these values.
     */
    private final static int VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_LINEAR_FAVORITE = 11;
    private final static int VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_VOD_FAVORITE = 12;
    private final static int VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_DOWNLOADS = 13;

    private Activity activity;
    /**
     * Set to true in onBindViewHolder when the matching row is bound, and never set back to false
     * here; a load method pushes data straight into the row only when this is true.
     */
    private boolean isFavoriteChannelsCarouselViewHolderBound, isFavoriteVodsCarouselViewHolderBound,
            isDownloadsCarouselViewHolderBound;
    /**
     * Set to true by the matching load method. onBindViewHolder reads the stored list only when
     * this is true, so it never reads a list field that has not been assigned yet.
     */
    private boolean isFavouriteChannelsListLoadCompleted, isVodFavoritesBaseObjectListLoadCompleted,
            isSharedVodDownloadListLoadCompleted;

    /**
     * The last bound holder of each row type. Each stays null until its row is bound, which is why
     * the load, empty and invalidate methods check for null first.
     */
    private ItemViewHolderRvContainerMyWatchLinearFavorites itemViewHolderRvContainerMyWatchLinearFavorites;
    private ItemViewHolderRvContainerMyWatchVodFavorites itemViewHolderRvContainerMyWatchVodFavorites;
    private ItemViewHolderRvContainerMyWatchDownloads itemViewHolderRvContainerMyWatchDownloads;

    /**
     * Stay null until the matching load method runs. The all-items click handlers pass these
     * fields on as they are, so a click before loading passes null.
     */
    private List<Channel> favouriteChannelsList = null;
    private List<BaseObject> vodFavoritesBaseObjectList = null;
    private List<SharedVodDownload> sharedVodDownloadList = null;

    private OnMyWatchAllItemsClickListener onMyWatchAllItemsClickListener;
    private OnMyWatchCarouselItemClickListener onMyWatchCarouselItemClickListener;
    private RecyclerView recyclerView;


    public MyWatchAdapterList(Activity activity,
            OnMyWatchAllItemsClickListener onMyWatchAllItemsClickListener,
            OnMyWatchCarouselItemClickListener onMyWatchCarouselItemClickListener,
            RecyclerView recyclerView) {
        this.activity = activity;
        this.onMyWatchAllItemsClickListener = onMyWatchAllItemsClickListener;
        this.onMyWatchCarouselItemClickListener = onMyWatchCarouselItemClickListener;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        // Each branch inflates its row layout without attaching it to the parent, because
        // RecyclerView attaches the view itself. The adapter passes itself as the holder's click
        // and empty-data listener. The VOD branch casts activity to MainActivity, so that row
        // requires the activity to be a MainActivity.
        switch (viewType) {
            case VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_LINEAR_FAVORITE:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_holder_my_watch_linear_favorites_rv_container,
                        parent, false);
                viewHolder = new ItemViewHolderRvContainerMyWatchLinearFavorites(activity, view, this, this);
                break;
            case VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_VOD_FAVORITE:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_holder_my_watch_vod_favorites_rv_container,
                        parent, false);
                viewHolder = new ItemViewHolderRvContainerMyWatchVodFavorites(activity, view, this, (MainActivity) activity, this);
                break;
            case VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_DOWNLOADS:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_holder_my_watch_downloads_rv_container,
                        parent, false);
                viewHolder = new ItemViewHolderRvContainerMyWatchDownloads(view, activity, this, this, this);
                break;
            default:
                // Reached only for a view type other than the three constants. getItemViewType
                // returns -1 only outside positions 0 to 2, which getItemCount never asks for.
                viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Keeps each bound holder from being reused for another position, so the holder references
        // cached below stay tied to their own row.
        viewHolder.setIsRecyclable(false);
        switch (viewHolder.getItemViewType()) {
            case VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_LINEAR_FAVORITE:
                itemViewHolderRvContainerMyWatchLinearFavorites = (ItemViewHolderRvContainerMyWatchLinearFavorites) viewHolder;
                isFavoriteChannelsCarouselViewHolderBound = true;
                AppLogger.d(TAG, "onBindViewHolder: "
                        + "VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_LINEAR_FAVORITE");
                // In offline mode the favourite channels row is hidden and given a 0 by 0 size so
                // it takes no space, and the break skips filling it. The downloads row has no such
                // check and stays visible offline.
                if (AppController.isOfflineMode()) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    break;
                }
                // If the list has already loaded, the row is filled now. If not, the bound flag
                // set above lets loadFavouriteChannelsList fill it later. The isEmpty result is
                // passed as the show argument, so an empty list shows the placeholder.
                if (isFavouriteChannelsListLoadCompleted) {
                    itemViewHolderRvContainerMyWatchLinearFavorites.setFavouriteChannelsList(favouriteChannelsList);
                    // This dereferences the stored list, so the row can only be filled if the load
                    // method was given a non-null list.
                    boolean empty = favouriteChannelsList.isEmpty();
                    setFavouriteChannelsCarouselViewHolder(itemViewHolderRvContainerMyWatchLinearFavorites,
                            false, empty);
                }
                break;
            case VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_VOD_FAVORITE:
                itemViewHolderRvContainerMyWatchVodFavorites = (ItemViewHolderRvContainerMyWatchVodFavorites) viewHolder;
                isFavoriteVodsCarouselViewHolderBound = true;
                // As with the channels row, in offline mode the VOD row is collapsed and left
                // unfilled.
                if (AppController.isOfflineMode()) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    break;
                }
                if (isVodFavoritesBaseObjectListLoadCompleted) {
                    itemViewHolderRvContainerMyWatchVodFavorites.setVodFavoritesBaseObjectList(vodFavoritesBaseObjectList);
                    boolean empty = vodFavoritesBaseObjectList.isEmpty();
                    setFavouriteVodsCarouselViewHolder(itemViewHolderRvContainerMyWatchVodFavorites,
                            false, empty);
                }
                break;
            case VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_DOWNLOADS:
                itemViewHolderRvContainerMyWatchDownloads = (ItemViewHolderRvContainerMyWatchDownloads) viewHolder;
                isDownloadsCarouselViewHolderBound = true;
                // Same deferred fill as the other rows, but there is no offline check, so
                // downloads are shown whether or not the app is offline.
                if (isSharedVodDownloadListLoadCompleted) {
                    itemViewHolderRvContainerMyWatchDownloads.setSharedVodDownloadList(sharedVodDownloadList);
                    boolean empty = sharedVodDownloadList.isEmpty();
                    setDownloadsCarouselViewHolder(itemViewHolderRvContainerMyWatchDownloads,
                            false, empty);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Example, loading before binding: the flag becomes true, the holder is still null so nothing
     * is pushed, and the list is stored for onBindViewHolder to use. Binding before loading: the
     * holder is cached, so the list is pushed straight into it here. The list must not be null,
     * because isEmpty is called on it.
     */
    public void loadFavouriteChannelsList(List<Channel> favouriteChannelsList) {
        isFavouriteChannelsListLoadCompleted = true;

        if (isFavoriteChannelsCarouselViewHolderBound && itemViewHolderRvContainerMyWatchLinearFavorites != null) {
            itemViewHolderRvContainerMyWatchLinearFavorites.setFavouriteChannelsList(favouriteChannelsList);
            boolean empty = favouriteChannelsList.isEmpty();
            setFavouriteChannelsCarouselViewHolder(itemViewHolderRvContainerMyWatchLinearFavorites,
                    false, empty);
        }

        // Stored after the holder update. The update uses the parameter directly, so this order
        // does not change what the row shows.
        this.favouriteChannelsList = favouriteChannelsList;
    }

    /**
     * showProgressBar controls only the progress bar. show means the list is empty: it shows the
     * empty view and hides the carousel, the all-items text and the more icon. Example: show=true
     * gives the empty view VISIBLE and the other three GONE. Every call in this class passes false
     * for the progress bar, so these calls always hide it.
     */
    private void setFavouriteChannelsCarouselViewHolder(
            ItemViewHolderRvContainerMyWatchLinearFavorites itemViewHolderRvContainerMyWatchLinearFavorites,
            boolean showProgressBar, boolean show) {
        itemViewHolderRvContainerMyWatchLinearFavorites.getProgressBar()
                .setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        itemViewHolderRvContainerMyWatchLinearFavorites.getEmptyLinearFavoritesView()
                .setVisibility(show ? View.VISIBLE : View.GONE);
        itemViewHolderRvContainerMyWatchLinearFavorites.getMyWatchLinearFavoritesRV()
                .setVisibility(show ? View.GONE : View.VISIBLE);
        itemViewHolderRvContainerMyWatchLinearFavorites.getAllTextView()
                .setVisibility(show ? View.GONE : View.VISIBLE);
        itemViewHolderRvContainerMyWatchLinearFavorites.getMoreIcon()
                .setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Same order as loadFavouriteChannelsList: mark the data as loaded, push it into the VOD row
     * if that row is bound, then store it for a later bind.
     */
    public void loadVodFavoritesBaseObjectList(List<BaseObject> vodFavoritesBaseObjectList) {
        isVodFavoritesBaseObjectListLoadCompleted = true;

        if (isFavoriteVodsCarouselViewHolderBound && itemViewHolderRvContainerMyWatchVodFavorites != null) {
            itemViewHolderRvContainerMyWatchVodFavorites.setVodFavoritesBaseObjectList(vodFavoritesBaseObjectList);
            boolean empty = vodFavoritesBaseObjectList.isEmpty();
            setFavouriteVodsCarouselViewHolder(itemViewHolderRvContainerMyWatchVodFavorites, false, empty);
        }
        this.vodFavoritesBaseObjectList = vodFavoritesBaseObjectList;
    }

    /**
     * Same visibility rule as the channels row: an empty list shows only the empty view, otherwise
     * the carousel, all-items text and more icon are shown.
     */
    private void setFavouriteVodsCarouselViewHolder(
            ItemViewHolderRvContainerMyWatchVodFavorites itemViewHolderRvContainerMyWatchVodFavorites,
            boolean showProgressBar, boolean show) {
        itemViewHolderRvContainerMyWatchVodFavorites.getProgressBar()
                .setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        itemViewHolderRvContainerMyWatchVodFavorites.getEmptyVodFavoritesView()
                .setVisibility(show ? View.VISIBLE : View.GONE);
        itemViewHolderRvContainerMyWatchVodFavorites.getMyWatchVodFavoritesRV()
                .setVisibility(show ? View.GONE : View.VISIBLE);
        itemViewHolderRvContainerMyWatchVodFavorites.getAllTextView()
                .setVisibility(show ? View.GONE : View.VISIBLE);
        itemViewHolderRvContainerMyWatchVodFavorites.getMoreIcon()
                .setVisibility(show ? View.GONE : View.VISIBLE);

    }

    /**
     * Same order as the other load methods, for the downloads row. There is no offline check here,
     * so the list is pushed even in offline mode.
     */
    public void loadSharedVodDownloadList(List<SharedVodDownload> sharedVodDownloadList) {
        isSharedVodDownloadListLoadCompleted = true;

        if (isDownloadsCarouselViewHolderBound && itemViewHolderRvContainerMyWatchDownloads != null) {
            itemViewHolderRvContainerMyWatchDownloads.setSharedVodDownloadList(sharedVodDownloadList);
            boolean empty = sharedVodDownloadList.isEmpty();
            setDownloadsCarouselViewHolder(itemViewHolderRvContainerMyWatchDownloads, false, empty);
        }
        this.sharedVodDownloadList = sharedVodDownloadList;
    }

    /**
     * Same visibility rule, applied to the downloads row's views; here the more icon is reached
     * through getMoreIconImageView.
     */
    private void setDownloadsCarouselViewHolder(
            ItemViewHolderRvContainerMyWatchDownloads itemViewHolderRvContainerMyWatchDownloads,
            boolean showProgressBar, boolean show) {
        itemViewHolderRvContainerMyWatchDownloads.getProgressBar()
                .setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        itemViewHolderRvContainerMyWatchDownloads.getEmptyDownloadsView()
                .setVisibility(show ? View.VISIBLE : View.GONE);
        itemViewHolderRvContainerMyWatchDownloads.getMyWatchDownloadsRV()
                .setVisibility(show ? View.GONE : View.VISIBLE);
        itemViewHolderRvContainerMyWatchDownloads.getAllTextView()
                .setVisibility(show ? View.GONE : View.VISIBLE);
        itemViewHolderRvContainerMyWatchDownloads.getMoreIconImageView()
                .setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at three, whatever data has loaded; rows without data are emptied
        // or collapsed rather than removed.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position fixes the row order: channels first, then VOD favourites, then downloads.
        switch (position) {
            case 0:
                return VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_LINEAR_FAVORITE;
            case 1:
                return VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_VOD_FAVORITE;
            case 2:
                return VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_DOWNLOADS;
            default:
                return -1;
        }
    }

    /**
     * Called by the nested channels adapter when its data is empty. This switches the row to its
     * empty state without a new list, and the null check skips the call if the row is not bound.
     */
    @Override
    public void onMyWatchFavoriteLinearDataEmpty() {
        if (itemViewHolderRvContainerMyWatchLinearFavorites != null) {
            setFavouriteChannelsCarouselViewHolder(itemViewHolderRvContainerMyWatchLinearFavorites,
                    false, true);
        }
    }

    /**
     * Called by the nested VOD adapter when its data is empty; it puts the VOD row into the same
     * empty state.
     */
    @Override
    public void onMyWatchFavoriteVodDataEmpty() {
        if (itemViewHolderRvContainerMyWatchVodFavorites != null) {
            setFavouriteVodsCarouselViewHolder(itemViewHolderRvContainerMyWatchVodFavorites,
                    false, true);
        }
    }

    /**
     * Called by the nested downloads adapter when its data is empty; it puts the downloads row
     * into the empty state.
     */
    @Override
    public void onMyWatchDownloadsDataEmpty() {
        if (itemViewHolderRvContainerMyWatchDownloads != null) {
            setDownloadsCarouselViewHolder(itemViewHolderRvContainerMyWatchDownloads,
                    false, true);
        }
    }

    /**
     * Passes on the currently stored list, which is null if loadFavouriteChannelsList has not run.
     */
    @Override
    public void onAllItemsLinearClicked() {
        onMyWatchAllItemsClickListener.onMyWatchAllItemsFavoriteChannelsClicked(favouriteChannelsList);
    }

    @Override
    public void onAllItemsVodClicked() {
        onMyWatchAllItemsClickListener.onMyWatchAllItemsFavoriteVODClicked(vodFavoritesBaseObjectList);
    }

    @Override
    public void onAllItemsDownloadsClicked() {
        onMyWatchAllItemsClickListener.onMyWatchAllItemsDownloadsClicked(sharedVodDownloadList);
    }

    /**
     * Passes the invalidate call to each row holder that has been bound and skips the rows that
     * have not.
     */
    public void invalidateViews() {
        if (itemViewHolderRvContainerMyWatchLinearFavorites != null) {
            itemViewHolderRvContainerMyWatchLinearFavorites.invalidateViews();
        }
        if (itemViewHolderRvContainerMyWatchVodFavorites != null) {
            itemViewHolderRvContainerMyWatchVodFavorites.invalidateViews();
        }
        if (itemViewHolderRvContainerMyWatchDownloads != null) {
            itemViewHolderRvContainerMyWatchDownloads.invalidateViews();
        }
    }

    /**
     * Passes a single download item click from the nested downloads adapter to the host's carousel
     * listener.
     */
    @Override
    public void onHorizontalScrollMyWatchDownloadItemClicked(SharedVodDownload sharedVodDownload) {
        onMyWatchCarouselItemClickListener.onOnMyWatchDownloadCarouselItemClicked(sharedVodDownload);
    }


    /**
     * Implemented by the host to open the full list behind each row's all-items control. It gets
     * whatever list the adapter holds at the time of the click.
     */
    public interface OnMyWatchAllItemsClickListener {
        void onMyWatchAllItemsFavoriteChannelsClicked(List<Channel> favouriteChannelsList);

        void onMyWatchAllItemsFavoriteVODClicked(List<BaseObject> vodFavoritesBaseObjectList);

        void onMyWatchAllItemsDownloadsClicked(List<SharedVodDownload> sharedVodDownloadList);
    }

    /**
     * Implemented by the host to handle a tap on a single item in one of the three carousels.
     */
    public interface OnMyWatchCarouselItemClickListener {
        void onOnMyWatchLinearCarouselItemClicked(Channel channel);

        void onOnMyWatchVodCarouselItemClicked(BaseObject baseObject);

        void onOnMyWatchDownloadCarouselItemClicked(SharedVodDownload sharedVodDownload);
    }
}
