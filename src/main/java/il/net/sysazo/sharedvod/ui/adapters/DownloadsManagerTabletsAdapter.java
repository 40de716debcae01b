/*
 * Shows downloaded titles and download folders as tablet rows, and turns taps on each row's ring
 * progress bar into Download2GoManager calls. Each holder's UpdateState callbacks find their row
 * by walking three parents up from the ring bar to the item view and mapping it to a list index
 * with getChildLayoutPosition. Binding fills the text, poster, bookmark bar and ring state. In
 * delete mode a checkbox writes each row's markedForDeletion flag, which
 * getDownloadsMarkedForDeletion collects and rebaseDeleteSelection clears. setDeleteMode only
 * stores the flag, so rows change only after a notify such as refreshAll.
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
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.networking.managers.Download2GoManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.DownloadsManagerAdapterTabletsViewHolder;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

/**
 * Binds one row per SharedVodDownload. The list it holds is the caller's own list, so getList,
 * setDownloads and the delete callback all work on that same object.
 */
public class DownloadsManagerTabletsAdapter extends RecyclerView.Adapter<DownloadsManagerAdapterTabletsViewHolder> {
    private ArrayList<SharedVodDownload> downloads;
    private OnDownloadClick callback;
    private boolean deleteMode = false;
    private Activity activity;
    /**
     * Stays 0 when the lookup in the constructor throws.
     */
    private int minDownloadPrecentForPlaying=0;
    /**
     * Holder from the most recent onBindViewHolder call; it is overwritten on every bind.
     */
    private DownloadsManagerAdapterTabletsViewHolder currentVH;
    private RecyclerView recyclerView;
    /**
     * Screen height in pixels, read once at construction and passed to the ring bar when it
     * positions its progress dialog.
     */
    private final int heightOfScreen;
    /**
     * Binding adapter position of the most recently bound holder, written on every bind.
     */
    private int position;

    public DownloadsManagerTabletsAdapter(Activity activity,RecyclerView recyclerView,ArrayList<SharedVodDownload> downloads, OnDownloadClick callback) {
        // The cast requires the RecyclerView's item animator to be a SimpleItemAnimator
        // (DefaultItemAnimator is one). Turning off change animations lets notifyItemChanged
        // redraw a row in place without a cross-fade.
        this.recyclerView=recyclerView;
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Sorts the list and notifies before any observer is attached, which has no visible effect
        // yet.
        setDownloads(downloads);
        this.callback = callback;
        this.activity=activity;
        // getHeight reads the window manager of the given activity, so the screen height is fixed
        // for the adapter's lifetime even if the window later changes size.
        this.heightOfScreen= getHeight(activity);

        // The value comes from a chain of global configuration getters. Any exception, including a
        // missing part of the chain, is printed and the default of 0 is kept.
        try{
            minDownloadPrecentForPlaying= GeneralDeclaration.getInstance().getData().getGdParameters().getMinDownloadPercentageValForPlaying();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public DownloadsManagerAdapterTabletsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_manager_item_tablets_layout, parent, false);
        // Every holder gets its own UpdateState, but all of them share this adapter's list and
        // RecyclerView for the position lookup.
        return new DownloadsManagerAdapterTabletsViewHolder(activity, view, new UpdateState() {
            @Override
            public void onPreparingDownloadClicked(RingProgressBar view) {
                // A tap on a bar in the preparing state follows the same path as a start tap.
                onStartDownloadClicked(view);
            }

            @Override
            public void onStartDownloadClicked(RingProgressBar bar) {
                // This depends on the ring bar sitting exactly three view levels below the row
                // root in downloads_manager_item_tablets_layout. Changing that nesting makes the
                // lookup resolve to the wrong view.
                View itemView = (View)bar.getParent().getParent().getParent();
                final int position = recyclerView.getChildLayoutPosition(itemView);
                // When network restrictions forbid downloading, nothing is started and the bar is
                // put back to paused, so it does not show a running state for a download that
                // never began.
                if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                    AppController.getDownload2GoManager().startPendingDownload(downloads.get(position).getUuid());
                } else {
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                }
            }

            @Override
            public void onPauseDownloadClicked(RingProgressBar bar) {
                View itemView = (View)bar.getParent().getParent().getParent();
                final int position = recyclerView.getChildLayoutPosition(itemView);
                // Pause is sent by uuid, with no network check.
                AppController.getDownload2GoManager().pauseDownLoad(downloads.get(position).getUuid());
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar bar) {
                View itemView = (View)bar.getParent().getParent().getParent();
                final int position = recyclerView.getChildLayoutPosition(itemView);
                if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                    // The bar itself is handed to the manager so it can drive this view's
                    // progress, tagged with the downloads screen type.
                    AppController.getDownload2GoManager().resumeDownLoadWithDownloadButtonView(downloads.get(position).getUuid(), downloads.get(position).getDrmId(), bar, ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                } else {
                    bar.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                }
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar bar) {
                //remove item from the adapter and notify it
                AppLogger.d("DownloadsManagerTabletsAdapter", "onDeleteDownloadClicked: ");
                View itemView = (View)bar.getParent().getParent().getParent();
                final int position = recyclerView.getChildLayoutPosition(itemView);
                // The download is read before the asynchronous delete, and onComplete removes that
                // same object from the local list.
                final SharedVodDownload deletedDownload = downloads.get(position);
                // The delete runs asynchronously, and onComplete may arrive after the list has
                // moved. That is why the object captured above is used rather than the position.
                AppController.getDownload2GoManager().deleteAsset(deletedDownload.getUuid(), new Download2GoManager.DeleteAssetCompletionHandler() {
                    @Override
                    public void onComplete(String result) {

                        // Refreshes the manager's own download list before the local list is
                        // touched.
                        AppController.getDownload2GoManager().fetchSharedVodDownloads();//fetch new downloads list
                        // List changes and adapter notifications must run on the main thread, so
                        // they are posted through the activity. When the last download is removed,
                        // the screen is left with a back press.
                        activity.runOnUiThread(() -> {
                            // ArrayList.remove(Object) matches with equals. If the object is no
                            // longer in the list, nothing is removed and the list stays unchanged.
                            downloads.remove(deletedDownload);//remove the downloads from local list
                            // A full refresh is used because the removed row's index may no longer
                            // equal the position captured at tap time.
                            notifyDataSetChanged();//notify the adapter
                            if(downloads.isEmpty()){
                                // Uses the activity's back handling to leave this screen when its
                                // list becomes empty.
                                activity.onBackPressed();
                            }

                        });
                    }
                });
            }

            @Override
            public void updateProgressDialog(View view) {
                RingProgressBar bar = (RingProgressBar)view;
                // Passes the screen height so the bar can place its dialog relative to the visible
                // area.
                bar.setViewPosition(view, bar, heightOfScreen);
            }

            @Override
            public void onMinProgressReadyForPlaying(View view) {
                // Posted to the main looper so the list change and the notify run on the UI
                // thread.
                new Handler(view.getContext().getMainLooper()).post(() -> {

                    // The row may have been detached before the post runs; without these checks
                    // the parent walk would throw a NullPointerException.
                    if (view.getParent() == null || view.getParent().getParent() == null
                            || view.getParent().getParent().getParent() == null) {
                        return;
                    }
                    View itemView = (View)view.getParent().getParent().getParent();
                    final int position = recyclerView.getChildLayoutPosition(itemView);
                    // getChildLayoutPosition returns -1 for a view that is not a current child,
                    // and the list may have shrunk since the callback fired.
                    if (position < 0 || position >= downloads.size()) {
                        return;
                    }
                    downloads.get(position).setReadyForPlaying(true);
                    // Rebinds only this row, which redraws it from the updated model.
                    notifyItemChanged(position);

                });
            }
        });

    }

    @Override
    public void onBindViewHolder(DownloadsManagerAdapterTabletsViewHolder holder, int position1) {

        currentVH = holder;
        position = holder.getBindingAdapterPosition();
        // The data is taken from the position parameter, not from the holder position stored
        // above.
        SharedVodDownload download = downloads.get(position1);
        final DownloadsManagerAdapterTabletsViewHolder viewHolder = (DownloadsManagerAdapterTabletsViewHolder) holder;
        // Hidden at the start of every bind; neither branch below makes it visible again.
        viewHolder.playButton.setVisibility(View.GONE);

        if (!download.isParentFolder()) {

            // Keeps this holder out of the recycled pool while it is flagged, so its views,
            // including a ring bar that may be registered for progress updates, are not handed to
            // another row through the pool.
            viewHolder.setIsRecyclable(false);
            viewHolder.titleTextView.setText(download.getTitle());
            // The duration is a string of seconds. For example, "90" becomes 90000 ms before it is
            // formatted as minutes with a fixed suffix.
            long millis = Long.valueOf(download.getDuration()) * 1000L;
            viewHolder.amountOfMinOrItemsTextView.setText(Utils.getMinutsFormatedTimeIndication(millis) + " דקות ");
            viewHolder.downloadSizeTextView.setText(Utils.getDownloadSizeFormated(download.getDownloadSize()));
            setUpAssetPoster(viewHolder.assetPosterImageView, download.getImagePath());

                // The bookmark bar and the ring state are set only for single downloads, never for
                // folders.
                setBookmarksIfExist(download, viewHolder.progressBar);
                //check if the download state is (FAILED or SUCCESS or RUNNING or PAUSED or ERROR....)
                setDownloadState(download, viewHolder.downLoadView);





        } else {

            viewHolder.setIsRecyclable(false);
            viewHolder.titleTextView.setText(download.getTitle());
            // A folder shows the number of its children with a fixed suffix, and the combined size
            // of those children.
            viewHolder.amountOfMinOrItemsTextView.setText(download.getChildren().size() + " פרקים ");
            viewHolder.downloadSizeTextView.setText(Utils.getTotalDownloadsSize(download.getChildren()));

            setUpAssetPoster(viewHolder.assetPosterImageView, download.getImagePath());
            //folders show neither the play button nor the download button
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.downLoadView.setVisibility(View.GONE);

        }


        // Delete mode hides the download ring for every row and shows a checkbox that starts from
        // the model's stored flag.
        if (deleteMode) {
            viewHolder.downLoadView.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(download.isMarkedForDeletion());
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Writes straight into the model, which is where getDownloadsMarkedForDeletion
                    // reads the selection.
                    download.setMarkedForDeletion(b);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the checkbox, which in turn fires the
                    // listener above.
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                }
            });


        } else {
            // Outside delete mode, a tap goes to the folder or single-item callback depending on
            // isParentFolder.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (download.isParentFolder()) {

                        callback.onDownloadFolderClick(download);

                    } else {

                        callback.onSingleDownloadItemClick(download);

                    }

                }
            });


        }


    }

    /**
     * Both the bookmark and the duration are in seconds and are converted to minutes before use,
     * so the bar compares minute values. A null duration leaves the maximum at 0.
     */
    private void setBookmarksIfExist(SharedVodDownload shared, ProgressBar progressBar) {
        int time = shared.getBookmark();
        int duration = 0;
        if(shared.getDuration()!=null){
            duration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(shared.getDuration()));
        }
        progressBar.setMax(duration);
        progressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(time));
    }

    private void setUpAssetPoster(ImageView imageView, String assetPosterPath) {
        // Glide ties the request to the activity's lifecycle, crops the poster to fill the view
        // and cross-fades it in, with a flavour-based placeholder shown until the load finishes.
        Glide.with(activity).load(assetPosterPath).transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().centerCrop().placeholder(PhotoManager.getPlaceHolderByFlavore(2,activity))).into(imageView);
    }

    /**
     * Returns a new list holding the same download objects, in adapter order.
     */
    public ArrayList<SharedVodDownload> getDownloadsMarkedForDeletion() {
        ArrayList<SharedVodDownload> returningItems = new ArrayList<>();
        for (SharedVodDownload download : this.downloads) {
            if (download.isMarkedForDeletion()) {
                returningItems.add(download);
            }
        }
        return returningItems;
    }

    /**
     * Maps the download's state code to a ring state: 200 to failed, 3 to paused, 1 to prepared, 2
     * to running, and 100 to successful. Each of these also restores progress from
     * getDownloadTime. Code 420 is handed to handlePendingState, and any other code leaves the bar
     * untouched.
     */
    private void setDownloadState(SharedVodDownload shared, RingProgressBar cashedView) {

        switch (shared.getDownloadState()) {
            case 200:
                cashedView.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                cashedView.setProgress(shared.getDownloadTime());
                break;
            case 3:
                cashedView.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                cashedView.setProgress(shared.getDownloadTime());
                break;
            case 1:
                cashedView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                cashedView.setProgress(shared.getDownloadTime());
                break;
            case 2:
                cashedView.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                cashedView.setProgress(shared.getDownloadTime());
                // Stops the animation of whichever bar the manager currently tracks before this
                // bar registers, so an earlier bar does not keep animating next to this one.
                if (AppController.getDownload2GoManager().getCurrentDownloadView() != null) {
                    AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                }
                // Registers this bar for progress of the download's DRM id, then links the uuid to
                // that id, and only then starts the animation.
                AppController.getDownload2GoManager().registerProgressUpdates(shared.getDrmId(), cashedView, ProgressUpdatesHandler.ScreenType.DOWNLOADS_FRAGMENT);
                AppController.getDownload2GoManager().updateProgressViewUuid(shared.getUuid(), shared.getDrmId());
                cashedView.startAnimationProgress();

                break;
            case 420:
                //pending items are resolved by their user state and the download manager's state
                handlePendingState(shared, cashedView);
                break;
            case 100:
                cashedView.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                cashedView.setProgress(shared.getDownloadTime());
                break;
            default:
                break;
        }
    }



    /**
     * While the manager reports a download in progress, the user state decides the ring: 2 gives
     * running without a progress update, 3 gives paused with progress, 4 gives running with
     * progress, and other values leave the bar as it is. Otherwise the download state is mapped as
     * in setDownloadState, but without registering for progress updates.
     */
    private void handlePendingState(SharedVodDownload download, RingProgressBar view) {

        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            int pendingAssetState = download.getUserDownloadState();
            switch (pendingAssetState) {
                case 2:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
                case 3:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    view.setProgress(download.getDownloadTime());
                    break;
                case 4:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    view.setProgress(download.getDownloadTime());
                    break;
            }
        } else {
            switch (download.getDownloadState()) {
                case 200:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    view.setProgress(download.getDownloadTime());
                    break;
                case 3:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    view.setProgress(download.getDownloadTime());
                    break;
                case 1:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    view.setProgress(download.getDownloadTime());

                    break;
                case 2:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    view.setProgress(download.getDownloadTime());
                    break;
                case 100:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    view.setProgress(download.getDownloadTime());

                    break;
                case 420:
                    //a pending item the user paused is shown as paused
                    if (download.getUserDownloadState() == 3) {
                        view.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        view.setProgress(download.getDownloadTime());
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Returns the live list, not a copy. Changes made through it show up only after a notify.
     */
    public ArrayList<SharedVodDownload> getList() {
        return downloads;
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * The passed list is sorted with Download2GoManager.sortByDownloadDate and kept as the
     * adapter's list, then every row is rebound.
     */
    public void setDownloads(ArrayList<SharedVodDownload> downloads) {
        Download2GoManager.sortByDownloadDate(downloads);
        this.downloads = downloads;
        DownloadsManagerTabletsAdapter.this.notifyDataSetChanged();

    }

    /**
     * Only stores the flag. Call refreshAll afterwards so the bound rows switch between the
     * checkbox and the download ring.
     */
    public void setDeleteMode(boolean b) {
        this.deleteMode = b;
    }

    /**
     * The adapter itself calls onDownloadFolderClick and onSingleDownloadItemClick from row taps.
     */
    public interface OnDownloadClick {
        void onDownloadPlayClick(SharedVodDownload download);

        void onDownloadFolderClick(SharedVodDownload download);

        void onSingleDownloadItemClick(SharedVodDownload download);

    }

    /**
     * Searches the current list by id with equals and returns the first match, or null when no
     * item matches.
     */
    public SharedVodDownload getParentFolder(String parentFolderId) {
        for (SharedVodDownload download : getList()) {
            if (download.getId().equals(parentFolderId)) {
                return download;

            }
        }
        return null;
    }

    /**
     * Clears every selection flag without notifying, so visible checkboxes keep their state until
     * the rows are rebound.
     */
    public void rebaseDeleteSelection() {
        for (SharedVodDownload download : downloads) {
            if (download.isMarkedForDeletion()) {
                download.setMarkedForDeletion(false);
            }

        }

    }

    /**
     * Returns the default display's height in pixels.
     */
    public int getHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
