/*
 * Binds a list of downloads, and folders that group child downloads, to RecyclerView rows. Each
 * row shows its item's numeric download state on a ring progress button, and taps on that button
 * go to the shared download manager from AppController. A row finds its item by looking up the
 * ring's grandparent view in the RecyclerView, so the list order must match the displayed order. A
 * deleteMode flag switches rows between checkbox selection, which sets a marked-for-deletion flag
 * on each item, and normal taps sent to the OnDownloadClick callback. Callers read marked items
 * with getDownloadsMarkedForDeletion and clear them with rebaseDeleteSelection.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.DownloadsManagerAdapterViewHolder;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;

import java.util.ArrayList;

public class DownloadsManagerAdapter extends RecyclerView.Adapter<DownloadsManagerAdapterViewHolder> {
    private static final String TAG = "DownloadsManagerAdapter";
    /**
     * Read only in onBindViewHolder, so a change made through setDeleteMode shows once rows are
     * rebound, for example through refreshAll.
     */
    private boolean deleteMode = false;
    private OnDownloadClick callback;
    private Activity activity;
    /**
     * Items in this list are changed in place by the adapter (deletion marks, ready-for-playing
     * flag) and the list itself is returned by getList.
     */
    private ArrayList<SharedVodDownload> downloads;
    private RecyclerView recyclerView;
    /**
     * Display height in pixels, measured once in the constructor and passed to each ring's
     * setViewPosition.
     */
    private final int heightOfScreen;
    public interface OnDownloadClick {
        void onSingleDownloadItemClick(SharedVodDownload download);

        void onDownloadPlayClick(SharedVodDownload download);

        void onDownloadFolderClick(SharedVodDownload download);

    }

    public DownloadsManagerAdapter(Activity activity, RecyclerView recyclerView, ArrayList<SharedVodDownload> downloads, OnDownloadClick callback) {
        // Change animations are turned off so that notifyItemChanged redraws a row in place. The
        // cast requires the RecyclerView's item animator to be a SimpleItemAnimator.
        this.recyclerView = recyclerView;
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // setDownloads runs before activity and callback are assigned; it only sorts the list and
        // notifies, so neither field is needed yet.
        this.setDownloads(downloads);
        this.downloads = downloads;
        this.callback = callback;
        this.activity = activity;
        heightOfScreen = getHeight(activity);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DownloadsManagerAdapterViewHolder onCreateViewHolder(final ViewGroup parent,
                                                                int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_manager_item_layout, parent, false);
        // The holder's UpdateState handlers do not capture a position. Each tap computes it at
        // that moment from the ring's view hierarchy.
        DownloadsManagerAdapterViewHolder vh = new DownloadsManagerAdapterViewHolder(v, new UpdateState() {
            @Override
            public void onPreparingDownloadClicked(RingProgressBar ringProgressBar) {
                // A tap on a preparing download is handled exactly like a start tap.
                onStartDownloadClicked(ringProgressBar);
            }

            @Override
            public void onStartDownloadClicked(RingProgressBar ringProgressBar) {
                // The ring is expected to sit two levels below the row's root view; that view's
                // layout position is used as the index into downloads.
                int position = recyclerView.getChildLayoutPosition((View) ringProgressBar.getParent().getParent());
                // The download starts only if the manager's network-restriction check passes
                // (called with false). Otherwise the ring is put back to the paused state.
                if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                    AppController.getDownload2GoManager().startPendingDownload(downloads.get(position).getUuid());
                } else ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
            }

            @Override
            public void onPauseDownloadClicked(RingProgressBar ringProgressBar) {
                int position = recyclerView.getChildLayoutPosition((View) ringProgressBar.getParent().getParent());
                AppController.getDownload2GoManager().pauseDownLoad(downloads.get(position).getUuid());
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar ringProgressBar) {
                int position = recyclerView.getChildLayoutPosition((View) ringProgressBar.getParent().getParent());
                if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                    // The ring and the DOWNLOADS_FRAGMENT screen type are passed along with the
                    // download's ids to the resume call.
                    AppController.getDownload2GoManager().resumeDownLoadWithDownloadButtonView(downloads.get(position).getUuid(), downloads.get(position).getDrmId(), ringProgressBar, ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                } else ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar ringProgressBar) {
                int position = recyclerView.getChildLayoutPosition((View) ringProgressBar.getParent().getParent());
                SharedVodDownload download = downloads.get(position);
                // The item is only handed to the manager's deletion queue; this adapter's list is
                // not changed here.
                AppController.getDownload2GoManager().addItemToDeletionQueue(download, activity);
            }

            @Override
            public void updateProgressDialog(View viewSurface) {
                RingProgressBar ringProgressBar = (RingProgressBar) viewSurface;
                // The ring receives the whole row view and the screen height to position itself.
                ringProgressBar.setViewPosition(v, ringProgressBar, heightOfScreen);

            }

            @Override
            public void onMinProgressReadyForPlaying(View view) {
                // The work is posted to the main looper because notifyItemChanged and view lookups
                // must run on the UI thread, whatever thread this callback is called on.
                Handler mainHandler = new Handler(view.getContext().getMainLooper());
                mainHandler.post(() -> {
                            View row = (View) view.getParent().getParent();
                            // By the time the post runs, the row may be detached or the list may
                            // have shrunk. A position is used only if the row's parent is still
                            // this RecyclerView and the index is in range. For example, a row at
                            // position 4 after the list drops to 3 items is ignored.
                            int position = row.getParent() == recyclerView ? recyclerView.getChildAdapterPosition(row) : RecyclerView.NO_POSITION;
                            if (position == RecyclerView.NO_POSITION || position >= downloads.size())
                                return;
                            downloads.get(position).setReadyForPlaying(true);
                            // The item is flagged and its row is rebound so the new flag is shown.
                            notifyItemChanged(position);
                        }
                );

            }
        });
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DownloadsManagerAdapterViewHolder holder, int position) {
        final DownloadsManagerAdapterViewHolder viewHolder = holder;
        final SharedVodDownload download = downloads.get(position);
        // The play button is hidden on every bind; neither branch below shows it.
        viewHolder.playButton.setVisibility(View.GONE);
        if (!download.isParentFolder()) {
            // Both branches mark the holder non-recyclable, so the holder keeps the ring and the
            // listeners bound to it here.
            viewHolder.setIsRecyclable(false);
            viewHolder.titleTextView.setText(download.getTitle());
            String amountProductLongFormat = download.getDuration();
            // The duration string is read as seconds and turned into milliseconds for the
            // formatter, for example "90" becomes 90000. A null or non-numeric duration makes
            // Long.valueOf throw.
            long ammountLong = Long.valueOf(amountProductLongFormat) * 1000;
            String amountProductFormated = Utils.getMinutsFormatedTimeIndication(ammountLong);
            // A fixed suffix string is appended after the formatted minutes.
            viewHolder.amountOfMinOrItemsTextView.setText(amountProductFormated + " \u05d3\u05e7\u05d5\u05ea ");
            viewHolder.downloadSizeTextView.setText(Utils.getDownloadSizeFormated(download.getDownloadSize()));
            setUpAssetPoster(viewHolder.assetPosterImageView, download.getImagePath());
            setBookmarksIfExist(download, viewHolder.progressBar);
            setDownloadState(download, viewHolder.downLoadView);
        } else {
            viewHolder.setIsRecyclable(false);
            viewHolder.titleTextView.setText(download.getTitle());
            // Folder rows show their child count, followed by a fixed suffix, and the combined
            // size of the children.
            viewHolder.amountOfMinOrItemsTextView.setText(download.getChildren().size() + " \u05e4\u05e8\u05e7\u05d9\u05dd ");
            viewHolder.downloadSizeTextView.setText(Utils.getTotalDownloadsSize(download.getChildren()));
            setUpAssetPoster(viewHolder.assetPosterImageView, download.getImagePath());
            // Folders have no download ring; a left arrow is shown in its place.
            viewHolder.downLoadView.setVisibility(View.GONE);
            viewHolder.arrowLeft.setVisibility(View.VISIBLE);
        }
        // Delete mode overrides both branches above: the ring and arrow are hidden, and the
        // checkbox shows the item's saved deletion mark.
        if (deleteMode) {
            viewHolder.downLoadView.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.arrowLeft.setVisibility(View.GONE);
            // The checked state is set before the listener is replaced, so any listener left from
            // an earlier bind of this holder receives this change.
            viewHolder.checkBox.setChecked(download.isMarkedForDeletion());
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    download.setMarkedForDeletion(b);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap toggles the checkbox, and the checkbox listener then updates the
                    // item's deletion mark.
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                }
            });
        } else {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In normal mode, folder rows and single downloads go to separate callback
                    // methods.
                    if (download.isParentFolder())
                        callback.onDownloadFolderClick(download);
                    else
                        callback.onSingleDownloadItemClick(download);
                }
            });
        }
    }

    /**
     * The bar's maximum comes from the duration and its progress from the bookmark, both passed
     * through convertTimeFromSecToMin. A null duration leaves the maximum at 0.
     */
    private void setBookmarksIfExist(SharedVodDownload download, ProgressBar progressBar) {
        int bookmarkTime = download.getBookmark();
        String durationTime = download.getDuration();
        int maximumTime = 0;
        if (durationTime != null) {
            int durationTimeMin = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(durationTime));
            maximumTime = durationTimeMin;
        }
        progressBar.setMax(maximumTime);
        progressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkTime));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<SharedVodDownload> getList() {
        return this.downloads;
    }

    /**
     * Rebinds every row; this is how a deleteMode change or an outside change to the list becomes
     * visible.
     */
    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * The list is sorted by download date before it is stored, so every position index in this
     * adapter refers to the sorted order.
     */
    public void setDownloads(ArrayList<SharedVodDownload> downloads) {
        Download2GoManager.sortByDownloadDate(downloads);
        this.downloads = downloads;
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Glide is bound to the activity, centre-crops the image, cross-fades it in, and shows a
     * flavour placeholder until it loads.
     */
    private void setUpAssetPoster(ImageView imageView, String imagePath) {
        Glide.with(activity)
                .load(imagePath)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().centerCrop().placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity)))
                .into(imageView);

    }

    /**
     * Returns marked items in list order, or an empty list if none are marked.
     */
    public ArrayList<SharedVodDownload> getDownloadsMarkedForDeletion() {
        ArrayList<SharedVodDownload> itemForDeletion = new ArrayList<>();
        for (SharedVodDownload download : downloads) {
            if (download.isMarkedForDeletion()) {
                itemForDeletion.add(download);
            }
        }
        return itemForDeletion;
    }

    // states: 1 prepared, 2 running, 3 paused, 100 completed, 200 failed, 420 pending
    private void setDownloadState(SharedVodDownload download, final RingProgressBar ringProgressBar) {
        switch (download.getDownloadState()) {
            case 1: {
                ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                ringProgressBar.setProgress(download.getDownloadTime());
                break;
            }
            case 2: {
                ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                ringProgressBar.setProgress(download.getDownloadTime());
                if (AppController.getDownload2GoManager().getCurrentDownloadView() != null)
                    AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                AppController.getDownload2GoManager().registerProgressUpdates(download.getDrmId(), ringProgressBar, ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                AppController.getDownload2GoManager().updateProgressViewUuid(download.getUuid(), download.getDrmId());
                ringProgressBar.startAnimationProgress();
                break;
            }
            case 3: {
                ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                ringProgressBar.setProgress(download.getDownloadTime());
                break;
            }
            case 100: {
                ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                ringProgressBar.setProgress(download.getDownloadTime());
                break;
            }
            case 200: {
                ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                ringProgressBar.setProgress(download.getDownloadTime());
                break;
            }

            case 420: {
                handlePendingState(download, ringProgressBar);
                break;
            }
        }
    }

    /**
     * Only the item flags are cleared and nothing is notified, so checkboxes keep their old look
     * until rows are rebound.
     */
    public void rebaseDeleteSelection() {
        for (SharedVodDownload download : downloads) {
            if (download.isMarkedForDeletion()) {
                download.setMarkedForDeletion(false);
            }
        }
    }


    /**
     * Returns the full display height in pixels from the activity's window manager.
     */
    public int getHeight(Activity context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Searches only the top-level list by id and returns null if nothing matches; children of
     * folders are not searched.
     */
    public SharedVodDownload getParentFolder(String id) {
        ArrayList<SharedVodDownload> downloads = getList();
        for (SharedVodDownload download : downloads) {
            if (download.getId().equals(id)) {
                return download;
            }
        }
        return null;
    }

    /**
     * With a download in progress, the user download state decides the ring: 2 and 4 show running,
     * 3 shows paused, and any other value leaves the ring unchanged. Only 3 and 4 also set the
     * progress.
     */
    private void handlePendingState(SharedVodDownload download, RingProgressBar ringProgressBar) {
        // check if there is an active download
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            switch (download.getUserDownloadState()) {
                case 2:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
                case 3:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 4:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;

            }
        }// there is no active download
        else {
            // The only caller shown checks that the state is 420 before calling, so this branch
            // normally reaches case 420. The other cases mirror setDownloadState.
            switch (download.getDownloadState()) {
                case 1:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 2:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 3:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 100:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 200:
                    ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    ringProgressBar.setProgress(download.getDownloadTime());
                    break;
                case 420:

                    // Example: a pending item whose user state is 3 shows paused and keeps its
                    // current progress. Any other user state shows running, with progress from
                    // getDownloadTime.
                    if (download.getUserDownloadState() == 3) {
                        ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        ringProgressBar.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        ringProgressBar.setProgress(download.getDownloadTime());
                    }
                    break;
            }
        }

    }
}
