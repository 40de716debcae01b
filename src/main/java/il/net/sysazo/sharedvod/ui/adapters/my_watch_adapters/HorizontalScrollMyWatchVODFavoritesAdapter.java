/*
 * Shows favourite VOD items, each either a Node (series) or an Editorial, as cards in a horizontal
 * RecyclerView. Each card shows a title and poster, and Editorial cards also show a bookmark
 * progress bar. A tap dispatches the item by type to the FavoritesAdapterListener, or to the
 * offline handler in offline mode. The favourite button deletes the item through the app's
 * favourites manager, removes it from the list, rebinds everything and signals when the list is
 * empty. The owner calls the release method to drop references.
 */
package il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderFavorite;

import java.util.List;

public class HorizontalScrollMyWatchVODFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HorizontalScrollMyWatchVODFavoritesAdapter.class.getSimpleName();
    private Activity activity;

    //Items
    private List<BaseObject> vodFavoritesBaseObjectList;

    //UI View
    private RecyclerView myWatchVodFavoritesRV;

    //Listeners
    private OnMyWatchFavoriteVodDataEmptyListener onMyWatchFavoriteVodDataEmptyListener;
    /**
     * Receives the clicked item, split by its concrete type.
     */
    private FavoritesAdapterGrid.FavoritesAdapterListener favoritesAdapterListener;

    //Controllers
    private boolean isMemoryBeingReleased = false;


    //Constructor
    public HorizontalScrollMyWatchVODFavoritesAdapter(Activity activity, List<BaseObject> vodFavoritesBaseObjectList, OnMyWatchFavoriteVodDataEmptyListener onMyWatchFavoriteVodDataEmptyListener, RecyclerView myWatchVodFavoritesRV, FavoritesAdapterGrid.FavoritesAdapterListener favoritesAdapterListener) {
        this.activity = activity;
        this.vodFavoritesBaseObjectList = vodFavoritesBaseObjectList;
        this.onMyWatchFavoriteVodDataEmptyListener = onMyWatchFavoriteVodDataEmptyListener;
        this.myWatchVodFavoritesRV = myWatchVodFavoritesRV;
        this.favoritesAdapterListener = favoritesAdapterListener;
        // Initialisation only resets the release flag; the list and RecyclerView come from the
        // caller.
        initHorizontalScrollVODFavoritesAdapter();
    }//end of HorizontalScrollMyWatchVODFavoritesAdapter

    //Init
    private void initHorizontalScrollVODFavoritesAdapter() {
        isMemoryBeingReleased = false;
        instantiateMainComponents();
    }

    private void instantiateMainComponents() {
    }//end of instantiateMainComponents

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_favorite, parent, false);
        final RecyclerView.ViewHolder[] viewHolder = new RecyclerView.ViewHolder[1];
        viewHolder[0] = new ItemViewHolderFavorite(activity, view, new ItemViewHolderFavorite.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {

                if (!AppController.isOfflineMode()) {
                    // The adapter position of the tapped view indexes the list; NO_POSITION means
                    // the holder is not bound to an item, so the tap is ignored.
                    int itemPosition = myWatchVodFavoritesRV.getChildAdapterPosition(view);
                    if (itemPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Any item that is not a Node is cast to Editorial, so the list must hold only
                    // these two types.
                    if (vodFavoritesBaseObjectList.get(itemPosition) instanceof Node) {
                        Node node = (Node) vodFavoritesBaseObjectList.get(itemPosition);
                        favoritesAdapterListener.onFavoriteItemNodeClicked(node);
                    } else {
                        Editorial editorial = (Editorial) vodFavoritesBaseObjectList.get(itemPosition);
                        favoritesAdapterListener.onFavoriteItemEditorialClicked(editorial);
                    }

                } else {
                    handleClickOffline();
                }

            }//end of onShortClick

            @Override
            public void onLongClick(View view) {

            }//end of onLongClick
        }, true);

        return viewHolder[0];
    }//end of onCreateViewHolder

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ItemViewHolderFavorite viewHolder = (ItemViewHolderFavorite) holder;

        //Hide Views in this case
        viewHolder.downloadsDirectoryImageView.setVisibility(View.GONE);
        // The download counter, directory icon and lock button do not apply to favourites and are
        // hidden on every bind.
        viewHolder.downloadsDirectoryFilesCounterTextView.setVisibility(View.GONE);
        viewHolder.lockBtn.setVisibility(View.GONE);


        // Filled by whichever branch matches the item type, then loaded once below.
        String imageUrl = "";
        if (vodFavoritesBaseObjectList.get(position) instanceof Node) {

            final Node node = (Node) vodFavoritesBaseObjectList.get(position);
            viewHolder.item_title_text_view.setText(node.getTitle());


            viewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The result of the delete call is not checked here, so a Node is removed
                    // locally whatever the manager returns.
                    AppController.getFavoritesManager().serviceActionDeleteFavorite(node.getId(), node);

                    //Remove from the list
                    vodFavoritesBaseObjectList.remove(node);
                    // The full refresh rebinds all cards, because removal is by object and no
                    // single index is notified.
                    notifyDataSetChanged();

                    // Once the last item is gone, the owner is told so it can react to the empty
                    // list.
                    if (vodFavoritesBaseObjectList.isEmpty()) {
                        onMyWatchFavoriteVodDataEmptyListener.onMyWatchFavoriteVodDataEmpty();
                    }


                }
            });

            viewHolder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
            // Only Node cards are marked recyclable here; the Editorial branch leaves the holder's
            // flag unchanged.
            viewHolder.setIsRecyclable(true);

            imageUrl = PhotoManager.concatenateSeriesImagePath(node);

        } else {

            //Editorial
            final Editorial editorial = (Editorial) vodFavoritesBaseObjectList.get(position);
            viewHolder.item_title_text_view.setText(editorial.getTitle());


            viewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An Editorial is removed from the list only when the manager reports the
                    // deletion succeeded; otherwise the card stays.
                    boolean isFavoriteContentDeleted = AppController.getFavoritesManager().serviceActionDeleteFavorite(editorial.getId(), editorial);
                    if (isFavoriteContentDeleted) {
                        //Remove from the list
                        vodFavoritesBaseObjectList.remove(editorial);
                        notifyDataSetChanged();

                        if (vodFavoritesBaseObjectList.isEmpty()) {
                            onMyWatchFavoriteVodDataEmptyListener.onMyWatchFavoriteVodDataEmpty();
                        }

                    }
                }
            });

            viewHolder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

            //Progress Bars stuff
            int currentPositionInSeconds = ContentHelperUtils.getBookmarkDuration(editorial.getId());

            int maxTime = 0;
            // The duration is a string. A null duration leaves the maximum at 0, and a non-numeric
            // one makes Integer.valueOf throw.
            if(editorial.getDuration() != null){
               maxTime  = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(editorial.getDuration()));
            }

            viewHolder.item_bookmark_progress_bar.setMax(maxTime);

            // Progress goes through the same seconds-to-minutes helper as the maximum, so both
            // share one unit.
            viewHolder.item_bookmark_progress_bar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(currentPositionInSeconds));

            imageUrl = PhotoManager.concatenateEditorialSqueredImagePath(editorial);


        }

        // Loads are skipped after release has cleared the activity. The decode size comes from the
        // poster view's layout params, and the disk cache is turned off for these posters.
        if (activity != null) {
            Glide.with(activity).load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity))
                            .override(viewHolder.item_poster_image_view.getLayoutParams().width, viewHolder.item_poster_image_view.getLayoutParams().height)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(viewHolder.item_poster_image_view);
        }

    }//end of onBindViewHolder

    @Override
    public int getItemCount() {
        // Reads the list directly; there is no null check here.
        return vodFavoritesBaseObjectList.size();
    }

    private void handleClickOffline() {
    }//end of handleClickOffline


    //Memory Release

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        AppLogger.d(TAG, "onViewRecycled: START");
        super.onViewRecycled(holder);
        AppLogger.d(TAG, "onViewRecycled: END");

    }//end of onViewRecycled

    public void releaseHorizontalScrollMyWatchVODFavoritesAdapter() {
        AppLogger.d(TAG, "releaseHorizontalScrollMyWatchVODFavoritesAdapter: START");

        // Drops the list, activity and listeners so they can be collected; the RecyclerView
        // reference is left as it is.
        isMemoryBeingReleased = true;
        //Items
        vodFavoritesBaseObjectList = null;

        //Listeners
        activity = null;
        onMyWatchFavoriteVodDataEmptyListener = null;
        favoritesAdapterListener = null;

        AppLogger.d(TAG, "releaseHorizontalScrollMyWatchVODFavoritesAdapter: END");

    }//end of releaseHorizontalScrollMyWatchVODFavoritesAdapter

    public void refreshAdapter() {
        AppLogger.d(TAG, "refreshAdapter: ");
        // Rebinds every card from the current list.
        notifyDataSetChanged();
    }

// Inner Interface
    //--------------------------------------------------------------------------------------------*/

    public interface OnMyWatchFavoriteVodDataEmptyListener {
        void onMyWatchFavoriteVodDataEmpty();
    }//end of OnMyWatchFavoriteVodDataEmptyListener

    //Getters & Setters
    //--------------------------------------------------------------------------------------------*/
    public void setVodFavoritesBaseObjectList(List<BaseObject> vodFavoritesBaseObjectList) {
        // Swaps in a new list reference and rebinds every card.
        this.vodFavoritesBaseObjectList = vodFavoritesBaseObjectList;
        notifyDataSetChanged();
    }//end of setVodFavoritesBaseObjectList


}//end of HorizontalScrollMyWatchVODFavoritesAdapter
