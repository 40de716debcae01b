/*
 * Shows the user's favorites in a grid that mixes Node and Editorial items, told apart with
 * instanceof on every bind and tap. A tap sends the item to the activity, which must implement
 * FavoritesAdapterListener, unless the app is offline. The favorite button deletes the item
 * through the favorites manager, removes it from the list and redraws. When the list becomes
 * empty, OnRemoveLastItemListener is notified. Editorial cells also show a bookmark progress bar.
 */
package il.net.sysazo.sharedvod.ui.adapters;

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
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderFavorite;

import java.util.ArrayList;

public class FavoritesAdapterGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = "FavoritesAdapterGrid";
    private ArrayList<BaseObject> favoritesArrayList;
    /**
     * Rewritten on every bind and read later in the same bind, so it only holds the URL of the
     * most recently bound cell.
     */
    private String imageUrl;
    /**
     * The activity this adapter instance was constructed with.
     */
    private Activity activity;
    private FavoritesAdapterListener callback;
    private RecyclerView recyclerView;
    private FavoritesAdapterGrid.OnRemoveLastItemListener removeLastItemListener;
    ArrayList<BaseObject> baseObjects;

    /**
     * Has the same effect as setList: the list is replaced by reference and all cells are redrawn.
     */
    public void refreshData(ArrayList<BaseObject> newData) {
        this.favoritesArrayList = newData;
        notifyDataSetChanged();
    }

    public void setRemoveLastItemListener(FavoritesAdapterGrid.OnRemoveLastItemListener favoritesAdapterListener) {
        this.removeLastItemListener = favoritesAdapterListener;
    }

    /**
     * The activity is cast to FavoritesAdapterListener here, so an activity that does not
     * implement it throws ClassCastException when the adapter is built.
     */
    public FavoritesAdapterGrid(Activity con, ArrayList<BaseObject> watchList, RecyclerView recyclerView) {
        this.favoritesArrayList = watchList;
        this.activity = con;
        this.recyclerView = recyclerView;
        this.callback = (FavoritesAdapterListener) con;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_favorite, parent, false);

        return new ItemViewHolderFavorite(activity, view, new ItemViewHolderFavorite.MyViewHolderClicks() {

            @Override
            public void onShortClick(View v) {

                if (!AppController.isOfflineMode()) {
                    int position = recyclerView.getChildLayoutPosition(v);

                    // Any item that is not a Node is cast to Editorial, so the list must hold only
                    // these two types.
                    if (favoritesArrayList.get(position) instanceof Node) {
                        Node node = ((Node) favoritesArrayList.get(position));
                        callback.onFavoriteItemNodeClicked(node);
                    } else {
                        Editorial editorial = ((Editorial) favoritesArrayList.get(position));
                        callback.onFavoriteItemEditorialClicked(editorial);
                    }


                } else {
                    handleClickOffline();
                }


            }

            @Override
            public void onLongClick(View v) {

            }
        }, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderFavorite myHolder = (ItemViewHolderFavorite) holder;

        // This grid never uses the download directory views or the lock button, so they are hidden
        // on every bind.
        myHolder.downloadsDirectoryImageView.setVisibility(View.GONE);
        myHolder.downloadsDirectoryFilesCounterTextView.setVisibility(View.GONE);
        myHolder.lockBtn.setVisibility(View.GONE);

        if (favoritesArrayList.get(position) instanceof Node) {
            Node node = (Node) favoritesArrayList.get(position);
            myHolder.item_title_text_view.setText(node.getTitle());

            myHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A Node is removed from the list whatever the delete call returns. An
                    // Editorial is removed only when serviceActionDeleteFavorite returns true.
                    AppController.getFavoritesManager().serviceActionDeleteFavorite(node.getId(), node);
                    favoritesArrayList.remove(node);
                    notifyDataSetChanged();
                    // The empty-list check runs after the redraw, so the listener sees the list
                    // already empty.
                    if (favoritesArrayList.size() == 0) {
                        if (removeLastItemListener != null) {
                            removeLastItemListener.onRemoveFavoritesLastItem();
                        }
                    }
                }
            });
            myHolder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
            // Node holders are recyclable, while Editorial holders are marked not recyclable
            // below.
            myHolder.setIsRecyclable(true);
            imageUrl = PhotoManager.concatenateSeriesImagePath(node);
        } else {
            Editorial editorial = (Editorial) favoritesArrayList.get(position);
            myHolder.item_title_text_view.setText(editorial.getTitle());
            myHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppController.getFavoritesManager().serviceActionDeleteFavorite(editorial.getId(), editorial)) {
                        favoritesArrayList.remove(editorial);
                        notifyDataSetChanged();

                        if (favoritesArrayList.size() == 0) {
                            if (removeLastItemListener != null) {
                                removeLastItemListener.onRemoveFavoritesLastItem();
                            }
                        }
                    }
                }
            });
            myHolder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
            // The bookmark value and the duration both pass through convertTimeFromSecToMin, so
            // the bar's maximum and progress share one unit. A null duration leaves the maximum at
            // 0.
            int bookmarkDuration = ContentHelperUtils.getBookmarkDuration(editorial.getId());
            int duration = 0;
            if (editorial.getDuration() != null) {
                // The duration string is parsed with Integer.valueOf, which throws
                // NumberFormatException for text that is not a whole number.
                duration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(editorial.getDuration()));
            }
            myHolder.item_bookmark_progress_bar.setMax(duration);
            myHolder.item_bookmark_progress_bar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkDuration));
            myHolder.setIsRecyclable(false);
            imageUrl = PhotoManager.concatenateEditorialSqueredImagePath(editorial);
        }

        // The image is cross-faded in, sized to the poster's layout params rather than its
        // measured size, and never stored in the disk cache.
        if (activity != null) {
            Glide.with(activity)
                    .load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity))
                            .override(myHolder.item_poster_image_view.getLayoutParams().width, myHolder.item_poster_image_view.getLayoutParams().height)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(myHolder.item_poster_image_view);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list given to the constructor or to setList must not
        // be null.
        return favoritesArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * The live list is returned, so changes made by the caller show in the grid after the next
     * notify.
     */
    public ArrayList<BaseObject> getList() {
        return favoritesArrayList;
    }

    public void setList(ArrayList<BaseObject> listCurrentDownloads) {
        this.favoritesArrayList = listCurrentDownloads;
        notifyDataSetChanged();
    }

    public interface FavoritesAdapterListener {
        void onFavoriteItemNodeClicked(Node clickedNode);

        void onFavoriteItemEditorialClicked(Editorial clickedEditorial);
    }

    public interface OnRemoveLastItemListener {
        void onRemoveFavoritesLastItem();
    }

    private void handleClickOffline() {
    }
}
