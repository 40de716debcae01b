/*
 * Shows the child series of one parent Node as a grid, reading the items from
 * category.getSubFolders() and casting each to Node. Binding sets the title, the poster, and a
 * favourite icon whose state comes from ApplicationContent and is only shown as favourited for
 * logged-in users. Pressing the favourite button asks the FavoritesManager to toggle that node and
 * schedules a full redraw 800 ms later, so each icon re-reads the favourite state. A tile click
 * passes the tapped subfolder to SeriesGridAdapterListener.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSeriesGrid;

public class SeriesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Parent node whose subfolder list is the grid's data; every element is expected to be a Node.
     */
    private Node category;
    SeriesGridAdapterListener listener;
    private boolean isLoggedIn = false;
    private RecyclerView recyclerView;

    public interface SeriesGridAdapterListener {

        void onItemClick(Node category);

    }

    public SeriesGridAdapter(Activity activity, Node category, SeriesGridAdapterListener listener, RecyclerView rv) {

        this.activity = activity;
        this.category = category;
        this.listener = listener;
        this.recyclerView = rv;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(activity).inflate(R.layout.item_view_holder_series, parent, false);
        return new ItemViewHolderSeriesGrid(activity, v, new ItemViewHolderSeriesGrid.MyViewHolderClicks() {

            @Override
            public void onShortClick(View v) {

                int position = recyclerView.getChildLayoutPosition(v);
                // Uses the layout position as the subfolder index. SeriesGridAdapter.this is
                // needed because the local variable shadows the field.
                Node category = (Node) SeriesGridAdapter.this.category.getSubFolders().get(position);
                listener.onItemClick(category);
            }

            @Override
            public void onLongClick(View v) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Declared final so the favourite click listener below can capture the item and its
        // bind-time position.
        final Node item = (Node) category.getSubFolders().get(position);
        final ItemViewHolderSeriesGrid movieGridItemViewHolder = (ItemViewHolderSeriesGrid) holder;
        movieGridItemViewHolder.item_title_text_view.setText(item.getTitle());


        movieGridItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the current favourite state, worked out at click time, so the manager
                // knows which way to toggle, along with the button it may update.
                AppController.getFavoritesManager().serviceActionToggleFavoriteNode(item, isFavoriteContent(position), movieGridItemViewHolder.item_toggle_favorites_button);

                // A Handler created without arguments uses the looper of the current thread, here
                // the UI thread from onClick. The 800 ms delay lets the toggle land before every
                // tile is rebound with fresh favourite icons.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        SeriesGridAdapter.this.notifyDataSetChanged();
                    }
                }, 800);
            }
        });


        // Both branches mark the holder as not recyclable, so once bound it stays out of
        // RecyclerView's recycled pool.
        if (isFavoriteContent(position)) {
            setFavoriteIcon(true, movieGridItemViewHolder.item_toggle_favorites_button);
            if (movieGridItemViewHolder.isRecyclable()) {
                movieGridItemViewHolder.setIsRecyclable(false);

            }
        } else {
            setFavoriteIcon(false, movieGridItemViewHolder.item_toggle_favorites_button);
            if (movieGridItemViewHolder.isRecyclable()) {
                movieGridItemViewHolder.setIsRecyclable(false);
            }
        }

        // The poster URL is built by PhotoManager from the whole child Node.
        String imageUrl = PhotoManager.concatenateSeriesImagePath(item);
        if (activity != null) {
            // Sizes the request to the poster view's layout params and crops it to fill that area.
            RequestOptions options = new RequestOptions().centerCrop()
                    .override(movieGridItemViewHolder.item_poster_image_view.getLayoutParams().width, movieGridItemViewHolder.item_poster_image_view.getLayoutParams().height)
                    .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity));
            Glide.with(activity).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(movieGridItemViewHolder.item_poster_image_view);
        }
    }

    @Override
    public int getItemCount() {

        int result = 0;

        // A parent with no subfolder list shows an empty grid instead of failing.
        if (category.getSubFolders() != null) {
            result = category.getSubFolders().size();
        }

        return result;
    }

    /**
     * True selects the "favourited" icon resource, and false selects the plain one.
     */
    private void setFavoriteIcon(boolean result, ImageButton button) {

        if (result) {

            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {

            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Sets the opposite icon to setFavoriteIcon: passing true shows the plain icon, and passing
     * false shows the favourited one.
     */
    private void toggleFavoriteIcon(boolean result, ImageButton button) {

        if (!result) {

            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {

            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }


    /**
     * Always false when nobody is logged in. Otherwise it asks ApplicationContent about the
     * subfolder's id together with its virtual link. For example, if a user is logged in and
     * ApplicationContent reports that pair as a favourite, this returns true.
     */
    public boolean isFavoriteContent(int position) {

        boolean result = false;
        if (AppController.getIsLoggedIn()) {
            if (ApplicationContent.getInstance().isFavoriteContent
                    (((Node) category.getSubFolders().get(position)).getId(),
                            ((Node) category.getSubFolders().get(position)).getVirtualLink())) {
                result = true;
            } else {
                result = false;
            }

        }

        return result;
    }
}
