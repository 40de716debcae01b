/*
 * Shows a horizontal row of downloaded items, reusing the favorite item layout with its favorites
 * toggle and lock hidden. onBindViewHolder fills each card from a SharedVodDownload: the title, a
 * folder badge with a child count when the item has children, a bookmark progress bar, and a
 * poster loaded with Glide. A short click maps the tapped view back to its list index through the
 * RecyclerView given to the constructor and passes the item to the click listener. The list can be
 * swapped with setSharedVodDownloadList, and releaseHorizontalScrollDownloadsAdapter drops the
 * list, activity and empty-data listener references.
 */
package il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderFavorite;

import java.util.List;

public class HorizontalScrollMyWatchDownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = "HorizontalScrollMyWatchDownloadsAdapter";

    /**
     * Read directly by getItemCount, onBindViewHolder and the click handler with no null check, so
     * it must be non-null whenever the RecyclerView lays out or a row is tapped.
     */
    private List<SharedVodDownload> sharedVodDownloadList;
    private Activity activity;
    private boolean isMemoryBeingReleased = false;

    private OnMyWatchDownloadsDataEmptyListener onMyWatchDownloadsDataEmptyListener;
    private OnHorizontalScrollMyWatchDownloadItemClickListener onHorizontalScrollMyWatchDownloadItemClickListener;
    /**
     * Used only to turn a clicked item view into its adapter position inside onShortClick.
     */
    private RecyclerView recyclerView;

    // constructor
    public HorizontalScrollMyWatchDownloadsAdapter (List<SharedVodDownload> sharedVodDownloadList
            , Activity activity ,
                                                    OnMyWatchDownloadsDataEmptyListener onMyWatchDownloadsDataEmptyListener
            , RecyclerView mRecyclerView ,OnHorizontalScrollMyWatchDownloadItemClickListener
                                                            onHorizontalScrollMyWatchDownloadItemClickListener) {
        this.sharedVodDownloadList = sharedVodDownloadList;
        this.activity = activity;
        this.onMyWatchDownloadsDataEmptyListener = onMyWatchDownloadsDataEmptyListener;
        this.recyclerView = mRecyclerView ;
        this.onHorizontalScrollMyWatchDownloadItemClickListener
        = onHorizontalScrollMyWatchDownloadItemClickListener ;

        initHorizontalScrollDownloadsAdapter();
    }

    private void initHorizontalScrollDownloadsAdapter() {
        isMemoryBeingReleased = false;
        instantiateMainComponents();
        findViewsByIds();
        setClickListeners();

    }



    private void instantiateMainComponents() {

    }

    private void findViewsByIds() {

    }

    private void setClickListeners() {

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated against the parent without attaching, so the item root gets layout params that
        // match the parent's type.
        View view = layoutInflater.inflate(R.layout.item_view_holder_favorite,
                viewGroup, false);

        return new ItemViewHolderFavorite(activity,view,
                new ItemViewHolderFavorite.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {
                // The index is taken from the view's adapter position at click time and looked up
                // in the current list. No position means the data changed since the last layout.
                int ViewPosition = recyclerView.getChildAdapterPosition(v);
                if (ViewPosition == RecyclerView.NO_POSITION) return;
                SharedVodDownload clickedItem = sharedVodDownloadList.get(ViewPosition);
                // The listener receives the list element itself, as returned by List.get.
                onHorizontalScrollMyWatchDownloadItemClickListener.onHorizontalScrollMyWatchDownloadItemClicked(clickedItem);

            }

            @Override
            public void onLongClick(View v) {

            }
        },true);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which creates only ItemViewHolderFavorite,
        // so this cast holds.
        ItemViewHolderFavorite viewHolder = (ItemViewHolderFavorite) holder;
        SharedVodDownload currentObj = sharedVodDownloadList.get(position);
        viewHolder.item_title_text_view.setText(currentObj.getTitle());
        // Hidden on every bind, since the layout is shared with favorites rows and only the title,
        // poster, folder badge and progress bar are used here.
        viewHolder.item_toggle_favorites_button.setVisibility(View.GONE);
        viewHolder.lockBtn.setVisibility(View.GONE);

        // A download counts as a folder only when its children list exists and is non-empty; a
        // folder with 3 children shows the directory icon and the text "3".
        boolean toShowFilesIcon = isFolder(currentObj);
        if (toShowFilesIcon) {
            viewHolder.downloadsDirectoryImageView.setVisibility(View.VISIBLE);
            viewHolder.downloadsDirectoryFilesCounterTextView.setVisibility(View.VISIBLE);

            viewHolder.downloadsDirectoryFilesCounterTextView.setText(String.valueOf(
                    currentObj.getChildren().size()));
        } else {
            // Hidden explicitly because a recycled holder may still show the badge from an earlier
            // folder item.
            viewHolder.downloadsDirectoryImageView.setVisibility(View.GONE);
            viewHolder.downloadsDirectoryFilesCounterTextView.setVisibility(View.GONE);
        }

        final int bookmarkTimeInSeconds = ContentHelperUtils.getBookmarkDuration(currentObj.getId());
        int movieDurationInSeconds = 0;
        // A null duration leaves the max at 0; a non-numeric duration string makes Integer.valueOf
        // throw NumberFormatException.
        if (currentObj.getDuration() != null)
            movieDurationInSeconds = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(currentObj.getDuration()));

        // Max and progress both pass through convertTimeFromSecToMin, so the bar compares like
        // units; if they convert to 90 and 45, the bar is half full.
        viewHolder.item_bookmark_progress_bar.setMax(movieDurationInSeconds);
        viewHolder.item_bookmark_progress_bar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkTimeInSeconds));

        // An empty path becomes null, so empty and missing paths are loaded the same way.
        String imagePath = null;
        if (currentObj.getImagePath() != null && !currentObj.getImagePath().isEmpty())
            imagePath = currentObj.getImagePath();

        // Glide ties the request to the activity's lifecycle, shows the PhotoManager placeholder
        // until the image arrives, then cross-fades to it.
        Glide
            .with(activity)
            .load(imagePath)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(new RequestOptions().centerCrop().placeholder(
                        PhotoManager.getPlaceHolderByFlavore(2,
                                activity)))
            .into(viewHolder.item_poster_image_view);

    }


    @Override
    public int getItemCount() {
        return sharedVodDownloadList.size();
    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        AppLogger.d(TAG, "onViewRecycled: START");
        super.onViewRecycled(holder);
        AppLogger.d(TAG, "onViewRecycled: END");
    }

    /**
     * Call only once the adapter will not lay out rows again, or set a new list first:
     * getItemCount and onBindViewHolder read the list without a null check, and binding also uses
     * the activity, which no method sets again. The click listener and RecyclerView references are
     * kept.
     */
    public void releaseHorizontalScrollDownloadsAdapter() {
        AppLogger.d(TAG, "releaseHorizontalScrollDownloadsAdapter: START");
        isMemoryBeingReleased = true;
        sharedVodDownloadList = null;
        activity = null;
        onMyWatchDownloadsDataEmptyListener = null;
        AppLogger.d(TAG, "releaseHorizontalScrollDownloadsAdapter: END");
    }

    public void refreshAdapter(){
        AppLogger.d(TAG, "refreshAdapter: ");
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list as-is and redraws all rows, so later changes the caller makes to
     * that list appear after refreshAdapter.
     */
    public void setSharedVodDownloadList(List<SharedVodDownload> sharedVodDownloadList) {
        this.sharedVodDownloadList = sharedVodDownloadList;
        notifyDataSetChanged();
    }

    private boolean isFolder(SharedVodDownload sharedVodDownload) {
        return sharedVodDownload.getChildren() != null && !sharedVodDownload.getChildren().isEmpty();
    }

    // Listeners interface
    public interface OnMyWatchDownloadsDataEmptyListener{
        /**
         * Passed in through the constructor, stored, and cleared to null by
         * releaseHorizontalScrollDownloadsAdapter.
         */
        void onMyWatchDownloadsDataEmpty();
    }



    // interface for horizontal item click
    public interface OnHorizontalScrollMyWatchDownloadItemClickListener {
        void onHorizontalScrollMyWatchDownloadItemClicked(SharedVodDownload myDownloadObject);
    }
}
