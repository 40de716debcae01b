/*
 * Binds a list of Editorial episodes into RecyclerView rows. Each row shows a title or chapter
 * number, a synopsis, the length in minutes, an image, bookmark progress, a favorite button, a
 * lock icon and a download ring. onCreateViewHolder gives each row an UpdateState callback; each
 * callback finds its item by walking up from the ring to the row view and reading that view's
 * layout position. It then forwards download actions to the download manager held by
 * AppController, or queues them until login. onBindViewHolder fills the row and maps the stored
 * download record's numeric state to a ring state through setDownloadState, while row and favorite
 * taps go to the SeriesListAdapterListener. The constructor stores the screen height, used to
 * place download rings, and adds a RecyclerView touch listener that works with each synopsis
 * view's listener to split touches between synopsis scrolling and list scrolling.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

import java.util.List;

/**
 * Class represents Series screen list adapter
 */
public class SeriesListAdapter extends RecyclerView.Adapter<SeriesListAdapter.ViewHolder> {

    /**
     * Backing list, kept by reference from the caller; every callback reads items from it by
     * position, and getItemCount treats null as empty.
     */
    List<Editorial> seriesArrayList;
    Activity activity;
    /**
     * Needed to turn a ring's row view into a list position in the download callbacks, and to host
     * the touch listener set up in the constructor.
     */
    RecyclerView recyclerView;
    SeriesListAdapterListener listener;

    // Save the height of the screen
    private int heightOfScreen;

    public SeriesListAdapter(RecyclerView recyclerView, Activity activity, List<Editorial> seriesArrayList,
                             SeriesListAdapterListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.seriesArrayList = seriesArrayList;
        // Save the height of the screen
        this.heightOfScreen = getHeight(activity);
        // A function program solution to prevent the RecyclerView from scrolling in each synopsis text view touch action.
        makeSynopsisScrollViewDisallowInterceptTouchEvent();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the layout that SharedVodLayoutManager returns for key 4, whatever the
        // viewType.
        View view = LayoutInflater.from(activity).inflate(
                SharedVodLayoutManager.getLayoutForClass(4), parent, false);

        // A new anonymous UpdateState is made for each holder; it closes over view, the inflated
        // row, which updateProgressDialog uses to place the ring.
        return new ViewHolder(view, new UpdateState() {

            @Override
            public void onPreparingDownloadClicked(final RingProgressBar progressBar) {

                // The ring sits three parents below the row's root view, and
                // getChildLayoutPosition of that root is the index into seriesArrayList; changing
                // how deep the ring is nested in the row layout breaks every callback here.
                final int seriesListPosition = recyclerView.getChildLayoutPosition(
                        (View) progressBar.getParent().getParent().getParent());

                // Items with several viewing options ask the user first; otherwise option 0 is
                // chosen and the download starts at once.
                if (seriesArrayList.get(seriesListPosition).shouldShowViewingOptions()) {
                    buildViewingOptionsAlert(progressBar, seriesListPosition);
                } else {
                    // Sets the first viewing option as the default
                    seriesArrayList.get(seriesListPosition).setChosenTechnicalIndex(0);
                    onStartDownloadClicked(progressBar);
                }
            }

            // Shows the viewing-options dialog titled with the translated choose_DownloadOption
            // text; a pick stores the index on the item and starts the download, while dismissing
            // only closes the progress dialog.
            private void buildViewingOptionsAlert(final RingProgressBar progressBar,
                                                  final int seriesListPosition) {
                String downloadOption = ContentHelperUtils.getTranslationByKey("choose_DownloadOption");

                Utils.buildAlertForViewingOptions(activity,
                        seriesArrayList.get(seriesListPosition),
                        downloadOption, new ViewingOptionsAlertDialog.IViewingOptionsListener() {
                            @Override
                            public void viewingOptionsOnItemClick(final int index) {

                                // Sets the option's chosenTechnicalIndex by the user selection.
                                seriesArrayList.get(seriesListPosition).setChosenTechnicalIndex(index);
                                onStartDownloadClicked(progressBar);
                            }

                            @Override
                            public void viewingOptionsOnDismiss() {
                                Utils.dismissProgressDialog();
                            }
                        }
                );
            }

            @Override
            public void onStartDownloadClicked(RingProgressBar progressBar) {
                int seriesListPosition = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());

                // If not logged, open login and add download to waiting queue
                if (!AppController.getIsLoggedIn() && !AppController.isIsDownload2GoDev()) {

                    // The queued action carries the item, the ring and the screen type, so the
                    // download for this row can be run after login succeeds.
                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(
                            PostLoginActionsManager.ACTION_TO_EXECUTE.DOWNLOAD_ASSET,
                            seriesArrayList.get(seriesListPosition), progressBar, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);

                    AppController.getLoginManager().showFirstStepLogin();
                } else {
                    // When getShouldDownloadWithNetworkRestrictions returns false, no download
                    // starts and the ring is set back to its prepared state.
                    if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                        Utils.showProgressDialog(activity);
                        AppController.getDownload2GoManager().initDownload(seriesArrayList.get(seriesListPosition), progressBar, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);
                    } else {
                        progressBar.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    }
                }
            }


            @Override
            public void onPauseDownloadClicked(RingProgressBar progressBar) {
                int seriesListPosition = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                // Downloads are looked up by the item's id; with no stored download the pause
                // request is skipped.
                SharedVodDownload sharedVodDownload = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(seriesListPosition).getId());
                if (sharedVodDownload != null) {
                    AppController.getDownload2GoManager().pauseDownLoad(sharedVodDownload.getUuid());
                }
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar progressBar) {
                int seriesListPosition = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                SharedVodDownload sharedVodDownload = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(seriesListPosition).getId());
                // Resuming needs both a stored download and a passing network-restriction check;
                // the ring and screen type are handed to the manager with the download's uuid and
                // DRM id.
                if (sharedVodDownload != null && AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false)) {
                    AppController.getDownload2GoManager().resumeDownLoadWithDownloadButtonView(sharedVodDownload.getUuid(), sharedVodDownload.getDrmId(), progressBar, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);
                }
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar progressBar) {
                int seriesListPosition = recyclerView.getChildLayoutPosition((View) progressBar.getParent().getParent().getParent());
                SharedVodDownload sharedVodDownload = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(seriesListPosition).getId());
                // Deletion is queued on the manager with the activity rather than done here.
                AppController.getDownload2GoManager().addItemToDeletionQueue(sharedVodDownload, activity);
            }

            @Override
            public void updateProgressDialog(View progressView) {
                // Update all download rings' location
                RingProgressBar ringProgressBar = (RingProgressBar) progressView;
                // Repositions the ring from the row view and the screen height stored in the
                // constructor.
                ringProgressBar.setViewPosition(view, ringProgressBar, heightOfScreen);
            }

            @Override
            public void onMinProgressReadyForPlaying(View view) {
                // Unused
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Holders are not recycled, so each row keeps its views and the click listeners below,
        // which capture this bound position.
        holder.setIsRecyclable(false);
        if (!seriesArrayList.get(position).getScoring().isEmpty()
                && !"play".equals("tricom")) {
            // A scoring that fails to parse stays 0.0 and falls to the title branch. For example,
            // "5.7" shows the translated Chapter text plus 5, while "0", "9999" or "abc" show the
            // title.
            Double scoring = 0.0;
            try {
                scoring = Double.valueOf(seriesArrayList.get(position).getScoring());
            } catch (Exception e) {
            }

            if (scoring > 0 && scoring != 9999) {
                holder.episodeNumber.setText(ContentHelperUtils.getTranslationByKey(
                        "Chapter") + " " + scoring.intValue());
            } else {
                holder.episodeNumber.setText(seriesArrayList.get(position).getTitle());
            }

        } else {
            holder.episodeNumber.setText(seriesArrayList.get(position).getTitle());
        }

        holder.episodeSynopsis.setText(seriesArrayList.get(position).getSynopsis());
        int minutesLong;
        // Duration is in seconds. Integer division drops the remainder, so 1799 is shown as 29
        // minutes. A null duration shows 0 minutes; a non-numeric duration throws here.
        minutesLong = seriesArrayList.get(position).getDuration() != null ? Integer.parseInt(seriesArrayList.get(position).getDuration()) / 60 : 0;
        holder.episodeLength.setText(String.valueOf(minutesLong) + " " + ContentHelperUtils.getTranslationByKey("Minutes"));

        String path = PhotoManager.concatenateEditorialSqueredImagePath(seriesArrayList.get(position));
        // The favorite icon reflects the stored favorite state at bind time.
        if (ContentHelperUtils.isFavoriteContent(seriesArrayList.get(position))) {
            holder.favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            holder.favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }

        // Glide loads the squared image path with a cross-fade and a center crop, showing the
        // flavor's placeholder for key 2 until the image arrives.
        Glide.with(activity)
                .load(path)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().centerCrop()
                        .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity)))
                .into(holder.episodeImage);

        // calculate bookmark progress
        int showProgress = ContentHelperUtils.getBookmarkDuration(seriesArrayList.get(position).getId());
        // Max and progress both go through convertTimeFromSecToMin, so the bar compares the
        // bookmark and the duration in the same unit; a null duration gives a max of 0.
        int dur = seriesArrayList.get(position).getDuration() != null ? ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(seriesArrayList.get(position).getDuration())) : 0;

        holder.bookmarksProgressBar.setMax(dur);
        holder.bookmarksProgressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(showProgress));

        // Taps report the item at the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSeriesClick(seriesArrayList.get(position));
            }
        });

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite state is read again at tap time and passed to the listener along
                // with the button, so the listener can change its icon.
                if (ContentHelperUtils.isFavoriteContent(seriesArrayList.get(position))) {
                    listener.onFavoriteBtnClick(seriesArrayList.get(position), true, holder.favoriteButton);
                } else {
                    listener.onFavoriteBtnClick(seriesArrayList.get(position), false, holder.favoriteButton);
                }
            }
        });

        // The lock icon is only hidden here, never shown, so for items the user has no product for
        // it keeps the visibility set in the layout.
        boolean isAllowedUserToWatchThisAsset = isAllowedContentForUser(position);
        if (isAllowedUserToWatchThisAsset) {
            holder.lockImageView.setVisibility(View.GONE);
        }

        setUpDownloadButtonView(holder, position, isAllowedUserToWatchThisAsset);
    }

    /**
     * The ring reflects a stored download only when the item is downloadable and the user owns one
     * of its products; otherwise the ring is enabled only when AppController reports download dev
     * mode.
     */
    private void setUpDownloadButtonView(ViewHolder holder, int position, boolean isAllowedUserToWatchThisAsset) {
        if (seriesArrayList.get(position).isDownloadable() && isAllowedUserToWatchThisAsset) {
            SharedVodDownload item = AppController.getDownload2GoManager().getDownloadWithID(seriesArrayList.get(position).getId());
            setDownloadState(item, holder.downLoadView);
        } else {
            holder.downLoadView.setEnabled(AppController.isIsDownload2GoDev());
        }
    }

    /**
     * Updates the state of the {@link RingProgressBar}
     * according to the {@code sharedVodDownload}'s state.
     *
     * @param sharedVodDownload {@link SharedVodDownload}
     * @param downLoadView      {@link RingProgressBar}
     */
    private void setDownloadState(SharedVodDownload sharedVodDownload, RingProgressBar downLoadView) {
        // A missing download record resets the ring to prepared with zero progress.
        if (sharedVodDownload != null) {

            // Each listed state code maps to one ring state, with the stored download time as
            // progress; a code outside these six leaves the ring unchanged, and code 420 is
            // resolved further by handlePendingState.
            switch (sharedVodDownload.getDownloadState()) {
                case 420:

                    handlePendingState(sharedVodDownload, downLoadView);
                    break;
                case 3:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 2:

                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    // Only one ring animates at a time: the manager's previous current view stops
                    // animating before this ring registers for progress updates under the DRM id
                    // and starts its own animation.
                    if (AppController.getDownload2GoManager().getCurrentDownloadView() != null) {
                        AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                    }
                    AppController.getDownload2GoManager().registerProgressUpdates(sharedVodDownload.getDrmId(), downLoadView, ProgressUpdatesHandler.ScreenType.SERIES_FRAGMENT);
                    AppController.getDownload2GoManager().updateProgressViewUuid(sharedVodDownload.getUuid(), sharedVodDownload.getDrmId());
                    downLoadView.startAnimationProgress();
                    break;
                case 1:

                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 200:

                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 100:

                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
            }
        } else {
            downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
            downLoadView.setProgress(0);
        }
    }

    /**
     * Chooses the ring state for a record whose state code is 420: by its user state while any
     * download is in progress, and by its system state otherwise.
     */
    private void handlePendingState(SharedVodDownload sharedVodDownload, RingProgressBar downLoadView) {

        // If a download is running, assess it's state by USER state.
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {

            switch (sharedVodDownload.getUserDownloadState()) {

                // User state 2 sets running without touching progress, while 4 also restores the
                // stored download time; any other user state leaves the ring as it is.
                case 2:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
                case 3:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 4:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
            }
        } else {
            // If there isn't a running download, assess display state by SYSTEM state.
            switch (sharedVodDownload.getDownloadState()) {

                case 1:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 3:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 2:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 420:
                    // For code 420, user state 3 shows paused with unchanged progress, and any
                    // other user state shows running with the stored download time.
                    if (sharedVodDownload.getUserDownloadState() == 3) {
                        downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    }
                    break;
                case 200:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
                case 100:
                    downLoadView.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    downLoadView.setProgress(sharedVodDownload.getDownloadTime());
                    break;
            }
        }
    }

    /**
     * True when any product id of the item's chosen technical option equals the purchased item
     * origin key of any entry in the logged-in user's product result; with no user, products or
     * result it is false. The break leaves only the inner loop, so scanning goes on after a match
     * without changing the result. Example: item products [A, B] and purchases [B] give true.
     */
    private boolean isAllowedContentForUser(int position) {

        boolean isAllowedContentForUser = false;

        if (UserLoginData.getUser() != null && UserLoginData.getUser().getProducts() != null && UserLoginData.getUser().getProducts().getResult() != null) {
            for (int i = 0; i < seriesArrayList.get(position).getChosenTechnical().getProducts().size(); i++) {
                for (int x = 0; x < UserLoginData.getUser().getProducts().getResult().size(); x++) {
                    if (seriesArrayList.get(position).getChosenTechnical().getProducts().get(i).getId() != null
                            && seriesArrayList.get(position).getChosenTechnical().getProducts().get(i).getId().equals(
                            UserLoginData.getUser().getProducts().getResult().get(x).getPurchasedItemOriginKey())) {
                        isAllowedContentForUser = true;
                        break;
                    }
                }
            }
        }

        return isAllowedContentForUser;
    }

    @Override
    public int getItemCount() {
        return seriesArrayList == null ? 0 : seriesArrayList.size();
    }

    /**
     * Looks up the row's views once and makes the synopsis scrollable. Except for one flavor name,
     * it also wires the download ring to the adapter's UpdateState callback and sets the ring's
     * labels, timing and finished color from GeneralDeclaration parameters.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView episodeNumber, episodeSynopsis, episodeLength;
        ImageButton favoriteButton;
        ImageView episodeImage;
        ImageView playButton;
        ProgressBar bookmarksProgressBar;
        ImageView lockImageView;
        ScrollView synopsisScrollView;
        RingProgressBar downLoadView;

        ViewHolder(View v, UpdateState updateState) {
            super(v);

            episodeNumber = v.findViewById(R.id.episode_name);
            synopsisScrollView = v.findViewById(R.id.synopsis_scroll_view);
            episodeSynopsis = v.findViewById(R.id.episode_synopsis);
            episodeLength = v.findViewById(R.id.episode_video_length);
            episodeImage = v.findViewById(R.id.episode_image);
            lockImageView = v.findViewById(R.id.episode_availability_image_view);
            favoriteButton = v.findViewById(R.id.episode_favorite_btn);
            playButton = v.findViewById(R.id.play_btn);
            bookmarksProgressBar = v.findViewById(R.id.bookmarks_progressbar);
            downLoadView = v.findViewById(R.id.episode_download_btn);
            // Each side of the favorite button's touch area is widened by 50.
            Utils.increaseTouchHitArea(favoriteButton, 50, 50, 50, 50);

            // Do not handle download btn actions for TRICOM
            if (!AppController.getFlavoreName().equals("tricom")) {

                // Download ring
                downLoadView.setListener(updateState);

                // The label pairs for the running and paused states, and the single label for the
                // completed state, are fixed strings rather than translations.
                downLoadView.setTextInRunningState("השהה הורדה","בטל הורדה");
                downLoadView.setTextInPauseState("המשך הורדה","בטל הורדה");
                downLoadView.setTextInCompletedState("מחק הורדה");
                downLoadView.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance()
                        .getData().getGdParameters().getDownloadProgressRotationDelayMilisec());
                downLoadView.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance()
                        .getData().getGdParameters().getDownloadProgressRotationSpeedMilsec());
                // Color.parseColor throws IllegalArgumentException if the configured finished
                // stroke color is not a valid color string.
                downLoadView.setFinishedDownloadColor(
                        Color.parseColor(
                                GeneralDeclaration.getInstance()
                                        .getData().getGdParameters().getFinishedDownloadStrokeColor()));

                if (Utils.isTablet(v.getContext())) {
                    // On tablets the ring's layout params are set to 55 by 55, in the raw pixel
                    // unit of LayoutParams.
                    downLoadView.getLayoutParams().width = 55;
                    downLoadView.getLayoutParams().height = 55;
                }
            }

            // Make synopsis scrollable
            episodeSynopsis.setMovementMethod(new ScrollingMovementMethod());
            // Touching the synopsis asks its parent not to intercept the gesture, so
            // ScrollingMovementMethod can scroll the text instead of the list; returning false
            // keeps the TextView's own touch handling.
            episodeSynopsis.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

    }

    /**
     * Reads the default display's height in pixels; the constructor calls it once and keeps the
     * value for placing download rings.
     */
    public int getHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    // A function program solution to prevent the RecyclerView from scrolling in each synopsis text view touch action.
    private void makeSynopsisScrollViewDisallowInterceptTouchEvent() {
        // Touches that reach the RecyclerView clear the disallow flag on the parent of the first
        // synopsis scroll view found under it, undoing the synopsis listener's request. Any
        // failure, such as no such view, is ignored, and returning false lets the list handle the
        // touch normally.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    v.findViewById(R.id.synopsis_scroll_view).getParent().requestDisallowInterceptTouchEvent(false);
                } catch (Exception exception) {
                    // Do Nothing
                }

                return false;
            }
        });
    }

    /**
     * Receives row and favorite taps; isFavorite is the state before the tap.
     */
    public interface SeriesListAdapterListener {
        void onSeriesClick(Editorial asset);

        void onFavoriteBtnClick(Editorial editorial, boolean isFavorite, ImageButton favoriteBtn);
    }
}
