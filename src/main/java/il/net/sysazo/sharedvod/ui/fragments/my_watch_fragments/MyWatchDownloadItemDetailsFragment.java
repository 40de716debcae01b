/*
 * Shows the details screen for one downloaded title in the My Watch area: image, title, synopsis,
 * year and country, length, rating, favorite state, bookmark progress and a ring-shaped download
 * control. The host must call setSharedVodDownload before the view is created, because
 * onViewCreated and initUI read the stored download and its editorial. onCreate fetches the
 * interactor that onViewCreated then marks with the current screen. setData fills the text views
 * and loads the image through Glide, and on tablets blurs the loaded bitmap into the container
 * background. The download button's listener passes preparing, start, pause, resume and delete
 * actions to the download manager, and Play starts offline playback of the stored download.
 */
package il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.ProgressUpdatesHandler;
import il.net.sysazo.sharedvod.networking.interactors.MyWatchInteractor;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class MyWatchDownloadItemDetailsFragment extends Fragment {

    //region Consts
    private static final String TAG = MyWatchDownloadItemDetailsFragment.class.getSimpleName();
    //endregion

    //region Fields
    private LinearLayout container;
    private ImageView itemImage;
    private ImageView playBtn;
    private TextView itemTitle;
    private TextView itemInfo;
    private TextView movieLength;
    private ImageButton favoriteButton;
    private TextView movieRating;
    private ImageView lockBtn;
    private ProgressBar imageProgressbar;
    private ProgressBar bookmarkProgressBar;
    private TextView yearAndCountry;
    /**
     * Set in onAttach from the host context.
     */
    private MovieFragment.MovieFragmentListener listener;
    /**
     * Set by setSharedVodDownload before the view exists and cleared to null in onDestroy.
     */
    private SharedVodDownload sharedVodDownload;
    /**
     * Starts as the download's editorial and is replaced by whatever editorial setData receives,
     * so the favorite and download handlers act on the latest one.
     */
    private Editorial movie;
    private ArrayList<Editorial> editorialArrayList;
    private String imageUrl;
    private ImageView closeItemImage;
    private RingProgressBar downloadButton;
    private MyWatchInteractor myWatchInteractor;
    /**
     * Becomes true after the first phone-sized layout in onResume, so later resumes reuse the
     * stored width instead of reading display metrics again.
     */
    private boolean imageSizeSet = false;
    private int imageWidth, imageHeight;
    //endregion

    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onViewCreated, which records the current screen on it; it is set to
        // null again in onDestroy.
        myWatchInteractor = AppController.getFavoritesManager().getMyWatchInteractor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_watch_download_item_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on onCreate having set the interactor; a fragment whose onCreate did not run
        // would fail here.
        myWatchInteractor.setCurrentSelectedScreen(MyWatchInteractor.MyWatchScreenType.MY_WATCH_SINGLE_DOWNLOAD_ITEM_SCREEN);
        initUI(view);
        // Requires setSharedVodDownload to have been called first, since a null download fails
        // here; the editorial passed is the same object initUI already read as movie.
        setData(sharedVodDownload.getEditorial());
    }

    /**
     * Views must be found first, because the rating text, click listeners and download button all
     * write to them. The rating is set only when both the rating and its title are non-null,
     * otherwise the layout's own text stays.
     */
    private void initUI(View view) {
        findViewsByIds(view);

        if(movie.getRating() != null && movie.getRating().getTitle() != null)
        {
            movieRating.setText(ContentHelperUtils.getRatingByFlavore(movie.getRating().getTitle()));
        }
        setClickListeners();
        setUpDownloadButton(view);
    }

    /**
     * Reads only IDs of this fragment's layout; the download button is looked up separately in
     * setUpDownloadButton.
     */
    private void findViewsByIds(View view) {
        container = view.findViewById(R.id.download_details_fragment_container);
        itemImage = view.findViewById(R.id.download_details_item_image);
        playBtn = view.findViewById(R.id.download_details_play_btn);
        itemTitle = view.findViewById(R.id.download_details_item_title);
        itemInfo = view.findViewById(R.id.download_details_item_info);
        movieLength = view.findViewById(R.id.download_details_movie_length);
        yearAndCountry = view.findViewById(R.id.download_details_YearAndCountry);
        favoriteButton = view.findViewById(R.id.download_details_favorite_button);
        lockBtn = view.findViewById(R.id.download_details_lock_button);
        imageProgressbar = view.findViewById(R.id.download_details_image_progressbar);
        bookmarkProgressBar = view.findViewById(R.id.download_details_fragment_bookmarks_progressbar);
        movieRating = view.findViewById(R.id.download_details_movie_rating);
    }

    /**
     * Play wraps the single download in a one-item list and passes false for removal, so
     * handleOnDownloadPlayClick hands a null list to playback. Favorite passes the editorial, its
     * current favorite state and the button itself to the favorites manager.
     */
    private void setClickListeners() {
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<SharedVodDownload> downloadList = new ArrayList<>();
                downloadList.add(sharedVodDownload);
                handleOnDownloadPlayClick(sharedVodDownload, downloadList, false);
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(movie,
                        isFavoriteContent(), favoriteButton);
            }
        });
    }
    /**
     * Must run before the fragment's view is created; movie is taken from the download here so
     * initUI can read the rating before setData runs.
     */
    public void setSharedVodDownload(SharedVodDownload sharedVodDownload) {

        this.sharedVodDownload = sharedVodDownload;
        movie = this.sharedVodDownload.getEditorial();

    }

    /**
     * Refreshes only the favorite icon from the current login and favorites state, leaving the
     * other views as they are.
     */
    public void invalidateViews() {
        // 1. Like button
        if (isFavoriteContent())
            setFavoriteIcon(true, favoriteButton);
        else
            setFavoriteIcon(false, favoriteButton);

    }

    /**
     * Wires the ring download button: its listener, its per-state texts, rotation timing and
     * finished color from global parameters, a fixed size on tablets, and its starting state from
     * any stored download of this editorial. A title that is not downloadable gets a disabled
     * button, and the manager is not given this button as its listener.
     */
    private void setUpDownloadButton(View view) {
        if("play".equals("next") || "play".equals("play"))
        {
            downloadButton = view.findViewById(R.id.download_btn);

            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setListener(new UpdateState() {

                @Override
                public void onPreparingDownloadClicked(RingProgressBar downloadButtonView)
                {
                    // Titles with viewing options ask the user to pick one first; otherwise the
                    // first technical option, index 0, is chosen and the download starts at once.
                    if (movie.shouldShowViewingOptions())
                    {
                        buildViewingOptionsAlert(downloadButtonView);
                    } else
                    {
                        movie.setChosenTechnicalIndex(0);
                        onStartDownloadClicked(downloadButtonView);
                    }
                }

                private void buildViewingOptionsAlert(RingProgressBar v) {
                    String title = ContentHelperUtils.getTranslationByKey("choose_DownloadOption");
                    // Picking an item stores its position as the chosen technical index and starts
                    // the download with the same button; dismissing only closes the progress
                    // dialog.
                    Utils.buildAlertForViewingOptions(getContext(), movie, title, new ViewingOptionsAlertDialog.IViewingOptionsListener() {
                        @Override
                        public void viewingOptionsOnItemClick(int position)
                        {
                            movie.setChosenTechnicalIndex(position);
                            onStartDownloadClicked(v);
                        }

                        @Override
                        public void viewingOptionsOnDismiss()
                        {
                            Utils.dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void onStartDownloadClicked(RingProgressBar downloadButtonView) {

                    // Logged-out users get the download stored as a post-login action with this
                    // button and screen type, and then the first login step is shown, so the
                    // download can run after login succeeds. When the network restriction check
                    // refuses, the button goes back to STATE_PREPARED so it can be tapped again.
                    if (AppController.getIsLoggedIn())
                    {
                        if(AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(getActivity(), false)) {

                            Utils.showProgressDialog(getActivity());
                            // The progress dialog is shown before initDownload, and the ring
                            // animation starts right after the request, without waiting for a
                            // first progress update.
                            AppController.getDownload2GoManager().initDownload(movie, downloadButtonView, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);
                            startProgressAnimation(downloadButtonView);
                        }
                        else
                        {
                            downloadButtonView.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                        }
                    }else
                    {
                        PostLoginActionsManager
                                .getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.DOWNLOAD_ASSET,
                                movie, downloadButtonView, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);

                        AppController.getLoginManager().showFirstStepLogin();
                    }
                }

                @Override
                public void onPauseDownloadClicked(RingProgressBar downloadButtonView)
                {
                    // The stored download is looked up by the editorial id; when none exists,
                    // nothing is paused.
                    SharedVodDownload currentDownload = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
                    if (currentDownload != null) {
                        AppController.getDownload2GoManager().pauseDownLoad(currentDownload.getUuid());
                    }
                }

                @Override
                public void onResumeDownloadClicked(RingProgressBar downloadButtonView)
                {
                    SharedVodDownload download = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());

                    if (download != null)
                    {
                        // Resume passes the same network restriction check as a new download; when
                        // the check refuses, the button is left in its current state.
                        if(AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(getActivity(), false))
                        {
                            AppController.getDownload2GoManager()
                                    .resumeDownLoadWithDownloadButtonView(download.getUuid(),
                                            download.getDrmId(), downloadButtonView, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);

                            startProgressAnimation(downloadButtonView);

                        }
                    }
                }

                @Override
                public void onDeleteDownloadClicked(RingProgressBar downloadButtonView)
                {
                    SharedVodDownload download = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
                    Activity activity = getActivity();

                    if (activity != null)
                    {
                        // The download is queued for deletion and the screen is left with a back
                        // press. Without an attached activity nothing is queued and the screen
                        // stays.
                        AppController.getDownload2GoManager().addItemToDeletionQueue(download, activity);
                        activity.onBackPressed();
                    }
                }

                @Override
                public void onMinProgressReadyForPlaying(View downloadButtonView) {}

                @Override
                public void updateProgressDialog(View downloadButtonView) {
                    RingProgressBar downloadBtn = (RingProgressBar) downloadButtonView;
                    // The button receives its direct parent view together with itself through
                    // setViewNonRecyclerParent.
                    View ViewNonRecyclerParent = (View) downloadBtn.getParent();
                    downloadBtn.setViewNonRecyclerParent(ViewNonRecyclerParent, downloadBtn);
                }
            });


            GeneralDeclaration instance = GeneralDeclaration.getInstance();

            // Fixed texts are set for the running and paused states in two-text form and for the
            // completed state in one-text form.
            downloadButton.setTextInRunningState("\u05d4\u05e9\u05d4\u05d4 \u05d4\u05d5\u05e8\u05d3\u05d4",
                    "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");

            downloadButton.setTextInPauseState("\u05d4\u05de\u05e9\u05da \u05d4\u05d5\u05e8\u05d3\u05d4",
                    "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");

            downloadButton.setTextInCompletedState("\u05de\u05d7\u05e7 \u05d4\u05d5\u05e8\u05d3\u05d4");

            // Rotation delay, rotation speed and finished color are read from the global
            // parameters; a color string that Color.parseColor cannot read throws
            // IllegalArgumentException.
            downloadButton.setDownloadProgressRotationDelayMilisec(instance.getData().getGdParameters().getDownloadProgressRotationDelayMilisec());

            downloadButton.setDownloadProgressRotationSpeedMilsec(instance.getData().getGdParameters().getDownloadProgressRotationSpeedMilsec());

            downloadButton.setFinishedDownloadColor(Color.parseColor(instance.getData().getGdParameters().getFinishedDownloadStrokeColor()));

            if (Utils.isTablet(getContext()))
            {
                // These are raw pixel values written into the button's existing layout params, not
                // density-scaled units.
                downloadButton.getLayoutParams().width = 55;
                downloadButton.getLayoutParams().height = 55;
            }

            if (movie.isDownloadable()) {

                // The manager gets this button as its movie fragment listener before the state is
                // applied, and setDownloadState may also register it for progress updates.
                AppController.getDownload2GoManager().setMovieFragmentListener(downloadButton);

                setDownloadState(AppController.getDownload2GoManager().getDownloadWithID(movie.getId()), downloadButton);

            }
            else
            {
                downloadButton.setEnabled(false);
            }
        }
    }

    private void startProgressAnimation(RingProgressBar view) {
        (view).startAnimationProgress();
    }

    /**
     * Maps the stored download's numeric state onto the ring. With no stored download the ring
     * shows STATE_PREPARED at progress 0. Codes 2 and 422 show running, 3 paused, 100 successful,
     * 200 failed and 1 prepared, each with the download time as progress; 420 goes to
     * handlePendingState, and any other code leaves the ring untouched.
     */
    private void setDownloadState(SharedVodDownload download, RingProgressBar view)
    {
        if (download == null)
        {
            view.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
            view.setProgress(0);

        }else
        {
            int curDownloadState = download.getDownloadState();
            switch (curDownloadState)
            {
                case 2:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    view.setProgress(download.getDownloadTime());
                    // For a running download the manager's current download view stops animating
                    // first, then this ring is registered for updates under the DRM id and tied to
                    // the download's uuid before its own animation starts.
                    if (AppController.getDownload2GoManager().getCurrentDownloadView() != null) {
                        AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                    }
                    AppController.getDownload2GoManager().registerProgressUpdates(download.getDrmId(), view, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);
                    AppController.getDownload2GoManager().updateProgressViewUuid(download.getUuid(), download.getDrmId());
                    startProgressAnimation(view);
                    break;

                case 3:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    view.setProgress(download.getDownloadTime());
                    break;

                case 100:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    view.setProgress(download.getDownloadTime());
                    break;

                case 200:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    view.setProgress(download.getDownloadTime());
                    break;

                case 420:
                    handlePendingState(download, view);
                    break;

                case 422:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    view.setProgress(download.getDownloadTime());
                    break;

                case 1:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    view.setProgress(download.getDownloadTime());
                    break;
            }
        }
    }

    private void handlePendingState(SharedVodDownload download, RingProgressBar view) {
        /**
         *can be one of user download state in case IS DOWNLOAD IN PROGRESS
         */
        if (AppController.getDownload2GoManager().isDownloadInProgress())
        {
            // User state 2 shows running without touching progress, while 3 and 4 also set the
            // download time as progress; any other value leaves the ring unchanged.
            int userDownloadState = download.getUserDownloadState();
            switch (userDownloadState)
            {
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

        }
        /**
         *	no download in progress: map the download state itself, unknown states are ignored
         */
        else{
            // Uses the same mapping as setDownloadState for codes 1, 2, 3, 100 and 200, but code
            // 422 has no case here.
            int curDownloadState = download.getDownloadState();
            switch (curDownloadState)
            {
                case 1:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    view.setProgress(download.getDownloadTime());

                    break;

                case 2:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    view.setProgress(download.getDownloadTime());
                    break;

                case 3:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    view.setProgress(download.getDownloadTime());
                    break;

                case 100:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    view.setProgress(download.getDownloadTime());

                    break;

                case 200:
                    view.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    view.setProgress(download.getDownloadTime());
                    break;

                case 420:
                    // A pending download whose user state is 3 shows paused and keeps the ring's
                    // current progress; any other user state shows running with the download time.
                    if (download.getUserDownloadState() == 3)
                    {
                        view.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    }
                    else
                    {
                        view.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        view.setProgress(download.getDownloadTime());

                    }
                    break;
            }
        }
    }

    /**
     * Stores both display dimensions but sizes the image as a square whose side is the display
     * width. For example, a 1080 by 2340 display gives a 1080 by 1080 image.
     */
    private void setImageViewSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageHeight = displayMetrics.heightPixels;
        imageWidth = displayMetrics.widthPixels;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        itemImage.setLayoutParams(layoutParams);

        imageSizeSet = true;
    }

    private void restoreImageSize() {
        // Reapplies the same square size from the stored width without reading display metrics
        // again.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        itemImage.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement MovieFragment.MovieFragmentListener; any other context
        // throws ClassCastException here.
        listener = (MovieFragment.MovieFragmentListener) context;
    }

    /**
     * Shows the image progress bar until Glide reports success or failure, and hides the lock
     * button. Year and country appear only for the tricom flavor, joined with a comma: year 2019
     * with countries "FR" shows "2019, FR", and with no countries only the year is shown.
     */
    public void setData(Editorial aEditorial) {

        imageProgressbar.setVisibility(View.VISIBLE);
        lockBtn.setVisibility(View.GONE);

        if(AppController.getFlavoreName().equals("tricom"))
        {
            if (aEditorial.getCountries() != null) {
                String country = aEditorial.getCountries();
                yearAndCountry.setText(aEditorial.getYear() + ", " + country);
            } else {
                yearAndCountry.setText(aEditorial.getYear());
            }
        }
        else
        {
            yearAndCountry.setVisibility(View.GONE);
        }

        // From here on movie is the passed editorial, so updateUi and the favorite and download
        // handlers use it.
        movie = aEditorial;

        // Right-to-left marks on both ends keep the synopsis laid out right to left. The marks are
        // added only to the displayed text.
        String synopsis = movie.getSynopsis();
        if(AppController.isRTL()) {
            synopsis = "\u200f" + synopsis
                    + "\u200f";
        }

        itemTitle.setText(movie.getTitle());
        itemInfo.setText(synopsis);

        // Duration is in seconds. A null value leaves the length unset, and a non-numeric value
        // throws here. For example, 3600 shows "60 " plus the label, and 125 shows "2:05 "
        // followed by the label.
        if (movie.getDuration() != null) {
        int min = Integer.parseInt(movie.getDuration()) / 60;
        int sec = Integer.parseInt(movie.getDuration()) % 60;


        if (sec == 0)
            movieLength.setText(String.valueOf(min) + " " + ContentHelperUtils.getTranslationByKey("Minutes"));
        else
            movieLength.setText(String.valueOf(min) + ":" + (sec < 10 ? "0" : "") + String.valueOf(sec) + " " + ContentHelperUtils.getTranslationByKey("Minutes"));
        }

        // The image URL is built from the editorial and kept in a field before the load starts.
        imageUrl = PhotoManager.concatenateEditorialSqueredImagePath(movie);

        if (isFavoriteContent())
            setFavoriteIcon(true, favoriteButton);
        else
            setFavoriteIcon(false, favoriteButton);


        // Both listener methods return false, so Glide still puts the loaded drawable or the error
        // placeholder into itemImage and the callbacks only hide the progress bar. On tablets the
        // loaded drawable is also cast to BitmapDrawable and its bitmap blurred into the container
        // background.
        Glide.with(getActivity())
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageProgressbar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageProgressbar.setVisibility(View.GONE);
                        if (Utils.isTablet(MyWatchDownloadItemDetailsFragment.this.getActivity())) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            applyBlur(bitmap);
                        }
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(PhotoManager.getPlaceHolderByFlavore(3, getActivity()))
                .into(itemImage);
    }

    /**
     * Bookmark time and movie length are both turned into minutes by the same helper before being
     * set, so max and progress share one unit; a null duration leaves the max at 0.
     */
    private void setMovieBookmarkProgress() {
        int bookmarkDuration = ContentHelperUtils.getBookmarkDuration(movie.getId());
        int movieDuration = 0;
        //set bookmark max according to progressbar (changing the time value to minute)
        if (movie.getDuration() != null)
            movieDuration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(movie.getDuration()));
        bookmarkProgressBar.setMax(movieDuration);

        //set progress, converting the bookmark time to minutes.
        bookmarkDuration = ContentHelperUtils.convertTimeFromSecToMin(bookmarkDuration);
        bookmarkProgressBar.setProgress(bookmarkDuration);
    }

    public void updateUi() {
        // Re-runs setData with the current editorial and does nothing when no editorial has been
        // set.
        if (movie != null)
            setData(movie);
    }

    private void setFavoriteIcon(boolean isFavorite, ImageButton favoriteBtn) {
        if (isFavorite) {
            favoriteBtn.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteBtn.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Sets the icon for the opposite of isFavorite: false gives getFavoritesIconByFlavore(true)
     * and true gives getFavoritesIconByFlavore(false).
     */
    private void toggleFavoriteIcon(boolean isFavorite, ImageButton favoriteBtn) {
        if (!isFavorite) {
            favoriteBtn.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteBtn.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Always false when logged out; otherwise the shared content store is asked by editorial id
     * with an empty second argument.
     */
    public boolean isFavoriteContent() {
        boolean isFavorite = false;
        if (AppController.getIsLoggedIn()) {
            isFavorite = ApplicationContent.getInstance().isFavoriteContent(movie.getId(), "");
        }
        return isFavorite;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bookmark progress is refreshed on every resume, so it reflects playback that happened
        // while the screen was away.
        setMovieBookmarkProgress();

        // On phones the first resume sizes the image from the display and later ones reapply the
        // stored square; tablets keep the layout's own size.
        if(!Utils.isTablet(getActivity())) {
            if (!imageSizeSet) {
                setImageViewSize(getActivity());
            } else {
                restoreImageSize();
            }
        }
    }

    /**
     * Scales the bitmap to a square with the container's width as its side, then blurs it into the
     * container. A container with width 0 makes Bitmap.createScaledBitmap throw
     * IllegalArgumentException.
     */
    private void applyBlur(Bitmap bitmap) {
        itemImage.buildDrawingCache();
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, container.getWidth(), container.getWidth(), false);
            blur(scaledBitmap, container);
        }
    }

    /**
     * Draws the bitmap into an overlay the size of the view, shifted by the view's left and top
     * offsets, then runs the RenderScript intrinsic blur at radius 20 in five passes on the same
     * allocation, each pass blurring the previous result. The result is copied back into the
     * overlay and set as the view background, and the RenderScript context is destroyed last.
     */
    private void blur(Bitmap bkg, LinearLayout view) {
        System.currentTimeMillis();

        float radius = 20;
        Bitmap overlay = Bitmap.createBitmap(
                view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(getActivity());

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(
                rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);

        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);

        overlayAlloc.copyTo(overlay);

        view.setBackground(new BitmapDrawable(getResources(), overlay));

        rs.destroy();
    }

    public void onSeasonEditorialListFetched(ArrayList<Editorial> editorialList) {
        // Keeps the reference to the list as passed, without copying it.
        editorialArrayList = editorialList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the download and interactor references when the fragment is destroyed.
        releaseMyWatchDownloadItemDetailsFragment();
    }

    private void releaseMyWatchDownloadItemDetailsFragment() {
        sharedVodDownload = null;
        myWatchInteractor = null;

    }
    //endregion

    //region Private API
    private void handleOnDownloadPlayClick(SharedVodDownload downloadItem, ArrayList<SharedVodDownload> downloadList, boolean removeDownloadItem) {
        // Hides the side menu, bottom bar and toolbar, sets the session URL to the download's URL,
        // and saves the current universe id with the download manager. It then starts offline
        // playback in the video fragment from the universe stack, built for a new editorial that
        // holds only the download's id. The list is passed only when removeDownloadItem is true,
        // otherwise null.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().hideSideMenu();
            MainActivity.toggleBottomNavigationBarVisibility(false);
        }
        MainActivity.toggleToolBarVisibility(false);
        AppController.getPakCoreManager().setCurrentSessionUrl(downloadItem.getUrl());
        MainActivity.getInstance().showDataNotAvailableMessage(false);
        Editorial item = new Editorial();
        item.setId(downloadItem.getId());
        AppController.getDownload2GoManager().setMainActivityLastUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());
        AppController
                .getPlayingManager()
                .startPlayingFlowVodOffline(getActivity(),
                        (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(String.valueOf(0), "video", item, false),
                        getActivity().getSupportFragmentManager(), downloadItem, !removeDownloadItem ? null : downloadList);
    }

    private void releaseUI() {
    }

    //endregion

    //region Interfaces
    public interface MovieFragmentListener {
        void onPlayClick(Editorial selectedMovie, ArrayList<Editorial> selectedMovieEditorialList);
        void onItemCloseClicked();
    }
    //endregion
}
