/*
 * Builds the Downloads carousel row of the My Watch screen: a title, an "All" link and more icon,
 * a horizontal RecyclerView of downloads, an empty-state panel and a progress bar. The constructor
 * stores the activity and three listeners, then runs a fixed setup sequence. That sequence finds
 * the views, wires clicks, creates the adapter, sets translated texts and the empty-state image,
 * and attaches the adapter. New data arrives through setSharedVodDownloadList, which hands it to
 * the adapter, and getters expose the inner views to code outside this class.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders.my_watch_rv_containers_view_holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.HorizontalScrollMyWatchDownloadsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemViewHolderRvContainerMyWatchDownloads extends BaseItemViewHolderRvContainerMyWatch {

    private static final String TAG = "ItemViewHolderRvContainerMyWatchDownloads";
    /**
     * Empty list given to the adapter at construction; this class never reads or writes it
     * afterward.
     */
    private List<SharedVodDownload> downloadsList = new ArrayList<>();
    private RecyclerView myWatchDownloadsRv;
    private ConstraintLayout emptyDownloadsView;
    private TextView emptyDownloadsTextView;
    private TextView downloadsTextView;
    private TextView allTextView;
    private ImageView moreIcon;
    private ImageView emptyDownloadsCarouselImageView;
    private ProgressBar progressBar;
    private HorizontalScrollMyWatchDownloadsAdapter horizontalScrollMyWatchDownloadsAdapter;

    private Activity activity;

    private HorizontalScrollMyWatchDownloadsAdapter.OnMyWatchDownloadsDataEmptyListener onMyWatchDownloadsDataEmptyListener;
    private AllItemsDownloadsContentClickedListener allItemsDownloadsContentClickedListener;
    private HorizontalScrollMyWatchDownloadsAdapter.OnHorizontalScrollMyWatchDownloadItemClickListener onHorizontalScrollMyWatchDownloadItemClickListener;

    public ItemViewHolderRvContainerMyWatchDownloads(@NonNull View itemView, Activity activity,
                                                     HorizontalScrollMyWatchDownloadsAdapter.OnMyWatchDownloadsDataEmptyListener onMyWatchDownloadsDataEmptyListener,
                                                     AllItemsDownloadsContentClickedListener allItemsDownloadsContentClickedListener,
                                                     HorizontalScrollMyWatchDownloadsAdapter.OnHorizontalScrollMyWatchDownloadItemClickListener onHorizontalScrollMyWatchDownloadItemClickListener) {
        super(itemView);
        this.activity = activity;
        this.onMyWatchDownloadsDataEmptyListener = onMyWatchDownloadsDataEmptyListener;
        this.allItemsDownloadsContentClickedListener = allItemsDownloadsContentClickedListener;
        this.onHorizontalScrollMyWatchDownloadItemClickListener = onHorizontalScrollMyWatchDownloadItemClickListener;

        initItemViewHolderRvContainerMyWatchDownloads(itemView);
    }

    /**
     * Order matters: views must be found before listeners are set and before the adapter is built,
     * since the adapter receives myWatchDownloadsRv, and the adapter must exist before
     * setRecyclerView attaches it.
     */
    private void initItemViewHolderRvContainerMyWatchDownloads(View itemView) {
        findViewsByIds(itemView);
        setClickListeners();
        instantiateMainComponents();
        setTranslationsByKey();
        setDrawables();
        setRecyclerView();
    }

    private void findViewsByIds(View itemView) {
        emptyDownloadsView = itemView.findViewById(R.id.my_watch_empty_downloads_view_cl);
        // Looked up inside emptyDownloadsView so the generic empty_carousel ids resolve to the
        // children of this panel.
        emptyDownloadsTextView = emptyDownloadsView.findViewById(R.id.empty_carousel_tv);
        emptyDownloadsCarouselImageView = emptyDownloadsView.findViewById(R.id.empty_carousel_iv);
        myWatchDownloadsRv = itemView.findViewById(R.id.my_watch_downloads_rv);
        downloadsTextView = itemView.findViewById(R.id.my_watch_downloads_tv);
        allTextView = itemView.findViewById(R.id.my_watch_downloads_all_tv);
        moreIcon = itemView.findViewById(R.id.view_holder_my_watch_downloads_rv_container_more_image_view);
        progressBar = itemView.findViewById(R.id.downloads_carousel_progress_bar);
    }


    private void setClickListeners() {
        // One listener serves both the more icon and the All text, so tapping either calls
        // onAllItemsDownloadsClicked; the listener field must be non-null by the time of a tap.
        View.OnClickListener onClickListener = v -> allItemsDownloadsContentClickedListener.onAllItemsDownloadsClicked();
        moreIcon.setOnClickListener(onClickListener);
        allTextView.setOnClickListener(onClickListener);
    }

    private void instantiateMainComponents() {
        // Besides the initially empty list, the adapter receives the activity, the empty-data
        // listener, the item click listener and the RecyclerView itself.
        horizontalScrollMyWatchDownloadsAdapter = new HorizontalScrollMyWatchDownloadsAdapter(downloadsList, activity, onMyWatchDownloadsDataEmptyListener, myWatchDownloadsRv, onHorizontalScrollMyWatchDownloadItemClickListener);
    }

    private void setTranslationsByKey() {
        // Labels are resolved by key through ContentHelperUtils rather than from Android string
        // resources.
        downloadsTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_Downloads"));
        allTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_All_Title"));
        emptyDownloadsTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_Empty_Downloads"));
    }

    private void setDrawables() {
        Drawable emptyDownloadsCarouselDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_empty_download_carousel);
        emptyDownloadsCarouselImageView.setImageDrawable(emptyDownloadsCarouselDrawable);
    }

    private void setRecyclerView() {
        // The third argument reverses the layout, so adapter position 0 is placed at the end side
        // of the row rather than the start.
        myWatchDownloadsRv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, true));
        // Fixed size tells RecyclerView that adapter content changes do not alter its own
        // dimensions, letting it skip relayout of itself.
        myWatchDownloadsRv.setHasFixedSize(true);
        myWatchDownloadsRv.setAdapter(horizontalScrollMyWatchDownloadsAdapter);
    }

    public RecyclerView getMyWatchDownloadsRV() {
        return myWatchDownloadsRv;
    }

    public ConstraintLayout getEmptyDownloadsView() {
        return emptyDownloadsView;
    }

    public TextView getEmptyDownloadsTextView() {
        return emptyDownloadsTextView;
    }

    public TextView getAllTextView() {
        return allTextView;
    }

    public ImageView getMoreIconImageView() {
        return moreIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void releaseMemory() {
        AppLogger.d(TAG, "releaseMemory: START");
        AppLogger.d(TAG, "releaseMemory: END");
    }

    public void invalidateViews() {
        // notifyDataSetChanged rebinds every visible item without diffing, redrawing the row with
        // the adapter's current data.
        if (horizontalScrollMyWatchDownloadsAdapter != null)
            horizontalScrollMyWatchDownloadsAdapter.notifyDataSetChanged();
    }

    /**
     * downloadList must be non-null, because its size is read for the log line before it is passed
     * to the adapter.
     */
    public void setSharedVodDownloadList(List<SharedVodDownload> downloadList) {
        AppLogger.d(TAG, "setSharedVodDownloadList: " + downloadList.size());
        horizontalScrollMyWatchDownloadsAdapter.setSharedVodDownloadList(downloadList);
    }

    /**
     * Implemented by the owner to react when the All text or the more icon is tapped.
     */
    public interface AllItemsDownloadsContentClickedListener {
        void onAllItemsDownloadsClicked();
    }
}
