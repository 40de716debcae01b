/*
 * Shows search results as tiles with a title and a poster image. The caller supplies the results
 * list and a listener. On a short click, the tapped view is mapped back to its index through the
 * RecyclerView's layout position, and the matching SearchItem is passed to the listener's
 * onShortClick. The listener's onLongClick is never called from here, because the holder's
 * long-click hook does nothing.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSearchItem;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SearchResultsAdapterListener listener;
    private Activity activity;
    /**
     * May be null; getItemCount reports 0 in that case, so no bind or click reaches this list.
     */
    private ArrayList<SearchItem> searchItems;
    private RecyclerView recyclerView;

    public interface SearchResultsAdapterListener {

        void onShortClick(SearchItem searchItem);

        void onLongClick(SearchItem searchItem);

    }

    /**
     * The list is stored by reference, so changes made to it later by the caller only appear after
     * the adapter is notified.
     */
    public SearchResultsAdapter(Activity activity, RecyclerView rv, ArrayList<SearchItem> searchItems, SearchResultsAdapterListener listener) {

        this.activity = activity;
        this.recyclerView = rv;
        this.listener = listener;
        this.searchItems = searchItems;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        RecyclerView.ViewHolder holder;
        // Inflates with the Activity's context instead of the parent's, with attachToRoot false so
        // the RecyclerView adds the view itself.
        itemView = LayoutInflater.from(activity).inflate(R.layout.search_result_item_layout, parent, false);
        holder = new ItemViewHolderSearchItem(activity, itemView, new ItemViewHolderSearchItem.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {

                // The layout position doubles as the list index. This is correct while the list
                // has not changed since the last layout pass.
                int position = recyclerView.getChildLayoutPosition(v);

                SearchItem searchItem = searchItems.get(position);
                listener.onShortClick(searchItem);
            }

            @Override
            public void onLongClick(View v) {

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolderSearchItem itemViewHolderSearchItem = (ItemViewHolderSearchItem) holder;
        itemViewHolderSearchItem.item_title_text_view.setText(searchItems.get(position).getTitle());
        // PhotoManager builds the poster URL from the whole SearchItem, not just an id.
        String imageUrl = PhotoManager.concatenateSearchItemImagePath(searchItems.get(position));

        // The placeholder flavour 2 is the same one the series grid uses. No cache options are set
        // here, so Glide's default caching applies.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity));
        Glide.with(activity).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(itemViewHolderSearchItem.item_poster_image_view);
    }

    @Override
    public int getItemCount() {

        if (searchItems == null) {
            return 0;
        } else {
            return searchItems.size();
        }

    }

}
