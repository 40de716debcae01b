/*
 * Shows a horizontal promotion strip whose entries are either series categories (Node, view type
 * 0) or movies (Editorial, view type 1). getItemViewType chooses the type from each entry's
 * runtime class. onCreateViewHolder attaches a type-specific click handler, and onBindViewHolder
 * fills in the title and loads a poster from a URL built by PhotoManager, using a larger image on
 * tablets. A click turns the tapped view back into a list index through the RecyclerView's layout
 * position and passes that entry to the hosting Activity, which must implement
 * PromotionsAdapterListener. Touching a tile clears the matching series or movie callbacks held by
 * the PromotionScrollManager singleton.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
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
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPromotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionsAdapterSeries extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries of mixed type; the constructor swaps a null argument for an empty list, while
     * setList stores whatever it is given.
     */
    private ArrayList<BaseObject> baseObjectArrayList;
    private Activity activity;
    /**
     * The Activity passed to the constructor, cast to the listener type; every click is delivered
     * here.
     */
    private PromotionsAdapterListener callback;
    /**
     * Used only to map a clicked item view back to its adapter index through
     * getChildLayoutPosition.
     */
    private RecyclerView recyclerView;
    /**
     * Shared by all binds: each bind overwrites it just before starting its own load, so it only
     * holds the URL of the most recently bound item.
     */
    private String imageUrl;
    private int count = 0;
    private Handler seriesHandler;

    /**
     * Series clicks deliver the Node and movie clicks deliver the Editorial found at the clicked
     * position.
     */
    public interface PromotionsAdapterListener {

        void onPromotedMovieClicked(Editorial editorial);

        void onPromotedSeriesClicked(Node category);

    }

    /**
     * The cast of activity to PromotionsAdapterListener throws ClassCastException if the Activity
     * does not implement the interface.
     */
    public PromotionsAdapterSeries(Activity activity, ArrayList<BaseObject> baseObjectArrayList, RecyclerView recyclerView) {

        this.baseObjectArrayList = baseObjectArrayList;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.callback = (PromotionsAdapterListener) activity;


        if (baseObjectArrayList == null) {
            this.baseObjectArrayList = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder holder = null;

        // viewType comes from getItemViewType and is always 0 or 1; any other value would leave
        // holder null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotion, parent, false);
                holder = new ItemViewHolderPromotion(activity, view, new ItemViewHolderPromotion.MyViewHolderClicks() {


                    @Override
                    public void onShortClick(View view) {

                        // The layout position is used directly as the list index, so the entry
                        // matches the tapped tile only while the list and the laid-out items
                        // agree.
                        int position = recyclerView.getChildLayoutPosition(view);
                        Node category = (Node) baseObjectArrayList.get(position);
                        // Tags the shared list entry itself with the layout marker "KS" before
                        // handing it to the listener, so the change stays on that object.
                        category.setNodeLayoutInfo("KS");
                        callback.onPromotedSeriesClicked(category);
                    }

                    @Override
                    public void onLongClick(View view) {

                    }

                    @Override
                    public void onTouch(View view) {
                        // Any touch on a series tile stops the pending series callbacks, so the
                        // strip does not move while the user is handling it.
                        PromotionScrollManager.getInstance().clearSeriesHandlerCallBacks();

                    }
                });

                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotion, parent, false);
                holder = new ItemViewHolderPromotion(activity, view, new ItemViewHolderPromotion.MyViewHolderClicks() {

                    @Override
                    public void onShortClick(View view) {

                        int position = recyclerView.getChildLayoutPosition(view);
                        Editorial editorial = (Editorial) baseObjectArrayList.get(position);
                        callback.onPromotedMovieClicked(editorial);
                    }

                    @Override
                    public void onLongClick(View view) {

                    }

                    @Override
                    public void onTouch(View view) {
                        // Same as for series tiles, but this clears the movie callbacks.
                        PromotionScrollManager.getInstance().clearMoviesHandlerCallBacks();

                    }
                });

                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's view type rather than re-checking the entry, so the cast
        // below depends on getItemViewType having classified the entry correctly.
        switch (holder.getItemViewType()) {
            case 0: {
                ItemViewHolderPromotion itemViewHolderPromotion = (ItemViewHolderPromotion) holder;
                final Node category = (Node) baseObjectArrayList.get(position);
                itemViewHolderPromotion.item_title_text_view.setText(category.getTitle());
                itemViewHolderPromotion.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                String originalId;
                // Falls back to the plain id when there is no original id or it is empty. For
                // example, originalId "" and id "AB12" give "ab12" after the lowercase step below.
                if (category.getOriginalId() == null || category.getOriginalId().equals("")) {
                    originalId = category.getId();
                } else {
                    originalId = category.getOriginalId();
                }

                if (Utils.isTablet(activity)) {
                    imageUrl = PhotoManager.concatenatePromotionLargeImagePath(originalId.toLowerCase());
                } else {
                    imageUrl = PhotoManager.concatenatePromotionSmallImagePath(originalId.toLowerCase());
                }

                // Glide.with(Activity) rejects a destroyed Activity, so the load is skipped if the
                // screen has already been torn down.
                if (this.activity != null && !this.activity.isDestroyed()) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions = requestOptions.fitCenter();
                    // Asks Glide for an image sized to the poster view's layout-param width and
                    // height instead of the image's own size.
                    requestOptions = requestOptions.override(itemViewHolderPromotion.item_poster_image_view.getLayoutParams().width, itemViewHolderPromotion.item_poster_image_view.getLayoutParams().height);
                    requestOptions = requestOptions.placeholder(PhotoManager.getPlaceHolderByFlavore(0, activity));
                    requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    // With no disk cache and the memory cache skipped, every bind fetches the
                    // poster again from the network.
                    Glide.with(activity).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions.skipMemoryCache(true)).into(itemViewHolderPromotion.item_poster_image_view);
                }
                break;

            }

            case 1: {
                ItemViewHolderPromotion itemViewHolderPromotion = (ItemViewHolderPromotion) holder;
                Editorial editorial = (Editorial) baseObjectArrayList.get(position);
                itemViewHolderPromotion.item_title_text_view.setText(editorial.getTitle());
                itemViewHolderPromotion.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                String nodeId;
                // Only a null node id triggers the fallback; an empty string is used as is. The
                // fallback id is lowercased, but a present node id is not.
                if (editorial.getNodeId() == null) {
                    nodeId = editorial.getId().toLowerCase();
                } else {
                    nodeId = editorial.getNodeId();
                }

                if (Utils.isTablet(activity)) {
                    imageUrl = PhotoManager.concatenateMoviePromotionLargeImagePath(nodeId);
                } else {
                    imageUrl = PhotoManager.concatenateMoviePromotionSmallImagePath(nodeId);
                }

                // These options are built before the activity check, unlike the series branch, but
                // they set no size override.
                RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE)
										.placeholder(PhotoManager.getPlaceHolderByFlavore(0, activity)).skipMemoryCache(true);

                if (this.activity != null && !this.activity.isDestroyed()) {
                    Glide.with(activity).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(itemViewHolderPromotion.item_poster_image_view);
                }
                break;
            }


        }
    }

    @Override
    public int getItemCount() {

        return baseObjectArrayList.size();
    }


    /**
     * A Node maps to 0 and an Editorial to 1. Any other BaseObject also gets 0, so
     * onBindViewHolder will treat it as a Node.
     */
    @Override
    public int getItemViewType(int position) {

        if (baseObjectArrayList.get(position) instanceof Node) {
            return 0;
        } else if (baseObjectArrayList.get(position) instanceof Editorial) {
            return 1;
        }


        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the adapter's live list rather than a copy, so changes made through it show up at
     * the next rebind.
     */
    public List<BaseObject> getList() {

        return baseObjectArrayList;
    }

    /**
     * Replaces the list reference and redraws every item, because notifyDataSetChanged carries no
     * information about which rows changed.
     */
    public void setList(ArrayList items) {

        this.baseObjectArrayList = items;
        notifyDataSetChanged();
    }

    public void setScrollingHandler(Handler handler) {

        this.seriesHandler = handler;
    }

}
