/*
 * Shows a row of movie promotions: each item has an editorial's title and a promotion image chosen
 * by device size. A tap passes the editorial to the hosting Activity through
 * PromotionsAdapterMoviesListener. A touch stops the movie auto-scroll loop in
 * PromotionScrollManager. That manager hands its Handler in through setScrollingHandler, and
 * setUpPagerScrolling uses it to run a 3-second loop of its own over the same RecyclerView.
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

import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPromotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionsAdapterMovies extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference. setList replaces it and redraws every row.
     */
    private List<Editorial> editorials;

    private PromotionsAdapterMoviesListener callback;

    /**
     * Each instance uses the Activity passed to its own constructor.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Written at each bind and read right after within that bind, so it holds only the latest
     * row's URL.
     */
    private String imageUrl;
    /**
     * Null until setScrollingHandler is called, and setUpPagerScrolling does nothing while it is
     * null.
     */
    private Handler moviesHandler;

    public void setScrollingHandler(Handler moviesHandler) {
        this.moviesHandler = moviesHandler;
    }

    public PromotionsAdapterMovies(Activity context, List<Editorial> editorials, RecyclerView recyclerView) {
        this.editorials = editorials;
        this.activity = context;
        this.recyclerView = recyclerView;
        // The Activity must implement PromotionsAdapterMoviesListener, or this cast throws
        // ClassCastException in the constructor.
        callback = (PromotionsAdapterMoviesListener) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotion, parent, false);
        return new ItemViewHolderPromotion(activity, view, new ItemViewHolderPromotion.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                // Maps the tapped view to its list index to pick the editorial that is passed on.
                int index = recyclerView.getChildLayoutPosition(view);
                callback.onPromotedMovieClicked(editorials.get(index));
            }

            @Override
            public void onTouch(View view) {
                // Any touch on an item stops the auto-scroll and arms its restart once scrolling
                // settles.
                PromotionScrollManager.getInstance().clearMoviesHandlerCallBacks();
            }

            @Override
            public void onLongClick(View view) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolderPromotion viewHolderChannel = (ItemViewHolderPromotion) holder;
        viewHolderChannel.item_title_text_view.setText(editorials.get(position).getTitle());

        viewHolderChannel.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (Utils.isTablet(activity)) {
            // The image path comes from the editorial id in lower case. Tablets get the large
            // image and phones the small one.
            imageUrl = PhotoManager.concatenateMoviePromotionLargeImagePath(editorials.get(position).getId().toLowerCase());
        } else {
            imageUrl = PhotoManager.concatenateMoviePromotionSmallImagePath(editorials.get(position).getId().toLowerCase());
        }

        // Skips the load for a destroyed Activity, since Glide.with rejects one.
        if (activity != null && !activity.isDestroyed()) {
            Glide.with(activity)
                    .load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().fitCenter()
                            .placeholder(PhotoManager.getPlaceHolderByFlavore(0, activity))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(viewHolderChannel.item_poster_image_view);
        }

    }

    @Override
    public int getItemCount() {
        return editorials.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<Editorial> getList() {
        return editorials;
    }

    /**
     * Stores the given raw ArrayList as the editorials list and redraws all rows.
     */
    public void setList(ArrayList editorials) {
        this.editorials = editorials;
        notifyDataSetChanged();
    }

    public interface PromotionsAdapterMoviesListener {
        void onPromotedMovieClicked(Editorial editorial);
    }

    public void setUpPagerScrolling() {
        if ((getItemCount() > 1) && (moviesHandler != null)) {
            Runnable runnable = new Runnable() {

                // count and flag belong to this runnable, separate from the manager's moviesCount.
                // With 3 items the loop goes 0→1→2→1→0, and it stops once count is no longer below
                // the item count.
                int count = 0;
                boolean flag = true;

                public void run() {
                    if (count < getItemCount()) {
                        if (count == getItemCount() - 1) {
                            flag = false;
                        } else if (count == 0) {
                            flag = true;
                        }
                        if (flag) {
                            count++;
                        } else {
                            count--;
                        }
                        recyclerView.smoothScrollToPosition(count);
                        // Posts onto the shared Handler, so clearing the manager's movie callbacks
                        // also stops this loop.
                        moviesHandler.postDelayed(this, 3000);
                    }
                }
            };
            moviesHandler.postDelayed(runnable, 3000);
        }
    }
}
