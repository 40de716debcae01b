/*
 * Shows one movie's detail screen: it reads an Editorial from the fragment arguments, fills in the
 * title, synopsis, duration, rating, year and lock state, loads the poster with Glide and, on
 * tablets, blurs it into the container background. A ring-shaped download button is wired to the
 * download manager reached through AppController, and its first state comes from the stored
 * download's numeric state codes. Close and play clicks go to the host through
 * MovieFragmentListener, which onAttach takes from the context. onCreateView must assign the movie
 * before setUpUiElements, and setUpUiElements must run before setData, because each step reads
 * fields the step before it sets.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.method.ScrollingMovementMethod;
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
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.UpdateState;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class MovieFragment extends Fragment {

    private ImageView itemImage;
    private ImageView closeItemImage;
    private ImageView playBtn;
    private TextView itemTitle;
    private TextView itemInfo;
    private TextView movieLength;
    private ImageButton favoriteButton;
    private ImageView lockBtn;
    /**
     * The editorial on show; it is set from the arguments in onCreateView and replaced again by
     * each setData call.
     */
    private Editorial movie;
    /**
     * Host callback for close and play; it is assigned in onAttach, so it is null until the
     * fragment is attached.
     */
    MovieFragmentListener listener;
    private String imageUrl;
    private Fragment myContext;
    private int imageWidth;
    /**
     * Makes onResume compute the square image size from the display only once; later resumes reuse
     * the stored width.
     */
    private boolean imageSizeSet = false;
    private LinearLayout container;
    private ProgressBar imageProgressbar;
    private ProgressBar bookmarkProgressBar;
    private RingProgressBar downloadButton;
    private TextView movieRating;
    /**
     * Related editorials handed over through onSeasonEditorialListFetched and forwarded with play
     * clicks; null until that call.
     */
    private ArrayList<Editorial> editorialArrayList;
    private TextView yearAndCountry;
    private int imageHeight;
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Layout id 3 is resolved through SharedVodLayoutManager, so which layout is inflated
       // depends on that manager's mapping.
       View view = inflater.inflate(SharedVodLayoutManager.getLayoutForClass(3), container, false);
        myContext = this;
        // The movie must be read before setUpUiElements, which reads its rating and download
        // fields straight away.
        movie = getArguments().getParcelable("movie_item_key");
        setUpUiElements(view);
        // setData needs the views, including downloadButton, that setUpUiElements just looked up.
        setData(movie);
        return view;
    }

    private void setUpUiElements(View view) {
        container = (LinearLayout) view.findViewById(R.id.movie_fragment_container);

        itemImage = (ImageView) view.findViewById(R.id.item_image);
        closeItemImage = (ImageView) view.findViewById(R.id.close_item_image);
        playBtn = (ImageView) view.findViewById(R.id.play_btn);
        itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemInfo = (TextView) view.findViewById(R.id.item_info);
        movieLength = (TextView) view.findViewById(R.id.movie_length);
        yearAndCountry = (TextView) view.findViewById(R.id.YearAndCountry);
        favoriteButton = (ImageButton) view.findViewById(R.id.favorite_button);
        lockBtn = (ImageView) view.findViewById(R.id.lock_button);
        imageProgressbar = (ProgressBar) view.findViewById(R.id.image_progressbar);
        bookmarkProgressBar = (ProgressBar) view.findViewById(R.id.movie_fragment_bookmarks_progressbar);
        // Makes the synopsis scroll inside its own TextView instead of growing the layout.
        itemInfo.setMovementMethod(new ScrollingMovementMethod());
        movieRating = (TextView) view.findViewById(R.id.movie_rating);

        // Both the rating object and its title are checked, so a movie without a rating keeps the
        // layout's default text.
        if (movie.getRating() != null && movie.getRating().getTitle() != null){
            movieRating.setText(ContentHelperUtils.getRatingByFlavore(movie.getRating().getTitle()));
        }

        // The close image is optional in the inflated layout, so the listener is attached only
        // when the view exists.
        if (closeItemImage != null) {
            closeItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host is told first and the spin animation runs after it, so the host's
                    // handling does not wait for the 400 ms rotation.
                    listener.onItemCloseClicked();
                    closeItemImage.animate().rotation(-360).setDuration(400).start();

                }
            });
        }

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the related list too, which is null if onSeasonEditorialListFetched was
                // never called.
                listener.onPlayClick(movie, editorialArrayList);
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current favorite state and the button itself to the favorites
                // manager, which receives everything it needs to toggle and redraw the icon.
                AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(movie, isFavoriteContent(), favoriteButton);
            }
        });

        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setUpDownloadButton(view);

    }
    private void setUpDownloadButton(View view) {
        if (!"play".equals("next") && !"play".equals("play")){
            return;
        }
        // The download button is looked up here rather than in setUpUiElements, and it is made
        // visible because the layout may hide it.
        downloadButton = (RingProgressBar) view.findViewById(R.id.download_btn);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setListener(new UpdateState() {
            @Override
            public void onPreparingDownloadClicked(final RingProgressBar v) {
                // When the movie offers several viewing options, the user picks one first;
                // otherwise the first technical option, index 0, is chosen and the download starts
                // at once.
                if (movie.shouldShowViewingOptions()) {
                    buildViewingOptionsAlert(v);
                } else {
                    movie.setChosenTechnicalIndex(0);
                    onStartDownloadClicked(v);
                }
            }

            // Builds a choice dialog; the chosen position becomes the movie's technical index
            // before the download starts, and dismissing the dialog only closes the progress
            // dialog.
            private void buildViewingOptionsAlert(final RingProgressBar v) {
                String title = ContentHelperUtils.getTranslationByKey("choose_DownloadOption");
                Utils.buildAlertForViewingOptions(getContext(), movie, title, new ViewingOptionsAlertDialog.IViewingOptionsListener() {
                    @Override
                    public void viewingOptionsOnItemClick(int position) {
                        movie.setChosenTechnicalIndex(position);
                        onStartDownloadClicked(v);
                    }

                    @Override
                    public void viewingOptionsOnDismiss() {
                        Utils.dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onStartDownloadClicked(RingProgressBar v) {
                final Activity activity = getActivity();
                // Logged-in users download at once, subject to the network check; other users get
                // a pending DOWNLOAD_ASSET action that carries this movie and button, followed by
                // the login flow.
                if (AppController.getIsLoggedIn()){
                    // The download starts only when this manager check returns true; when it
                    // returns false, the button is put back to STATE_PREPARED so it can be tapped
                    // again.
                    boolean isNetReastirctionsOn = AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(activity, false);
                    if (isNetReastirctionsOn){
                        // The order matters: the progress dialog is shown, then initDownload gets
                        // the button and screen type so progress can reach this view, then the
                        // ring animation starts.
                        Utils.showProgressDialog(getActivity());
                        AppController.getDownload2GoManager().initDownload(movie, v, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);
                        startProgressAnimation(v);
                    }else {
                        v.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    }

                }else {
                    PostLoginActionsManager postLoginActionsManager = PostLoginActionsManager.getInstance();
                    postLoginActionsManager.setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.DOWNLOAD_ASSET, movie, v, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);
                    AppController.getLoginManager().showFirstStepLogin();
                }
            }

            @Override
            public void onMinProgressReadyForPlaying(View v) {
            }

            @Override
            public void onPauseDownloadClicked(RingProgressBar v) {
                // The stored download is looked up by the movie id; when nothing is stored, pause
                // does nothing.
                SharedVodDownload download = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
                if (download != null) {
                    AppController.getDownload2GoManager().pauseDownLoad(download.getUuid());
                }
            }

            @Override
            public void onResumeDownloadClicked(RingProgressBar v) {
                SharedVodDownload download = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
                if (download != null) {
                    // Resume uses the same network check as a fresh start, but when the check
                    // returns false the button's state is left as it is.
                    boolean isNetReastirctionsOn = AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(getActivity(), false);
                    if (isNetReastirctionsOn) {
                        AppController.getDownload2GoManager().resumeDownLoadWithDownloadButtonView(download.getUuid(), download.getDrmId(), v, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);
                        startProgressAnimation(v);
                    }
                }
            }

            @Override
            public void onDeleteDownloadClicked(RingProgressBar v) {
                SharedVodDownload download = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
                // The download found by id is queued for deletion together with the host activity.
                AppController.getDownload2GoManager().addItemToDeletionQueue(download, MovieFragment.this.getActivity());
            }

            @Override
            public void updateProgressDialog(View view) {
                RingProgressBar v = (RingProgressBar) view;
                // Hands the button its own parent view, since this button does not live inside a
                // recycler list.
                v.setViewNonRecyclerParent((View) v.getParent(), v);
            }
        });

        // Sets the button's labels for the running, paused and completed states.
        downloadButton.setTextInRunningState("\u05d4\u05e9\u05d4\u05d4 \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");
        downloadButton.setTextInPauseState("\u05d4\u05de\u05e9\u05da \u05d4\u05d5\u05e8\u05d3\u05d4", "\u05d1\u05d8\u05dc \u05d4\u05d5\u05e8\u05d3\u05d4");
        downloadButton.setTextInCompletedState("\u05de\u05d7\u05e7 \u05d4\u05d5\u05e8\u05d3\u05d4");

        // Rotation delay, rotation speed and the finished colour come from the GeneralDeclaration
        // parameters; the colour string must be in a format Color.parseColor accepts or it throws.
        downloadButton.setDownloadProgressRotationDelayMilisec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationDelayMilisec());
        downloadButton.setDownloadProgressRotationSpeedMilsec(GeneralDeclaration.getInstance().getData().getGdParameters().getDownloadProgressRotationSpeedMilsec());
        downloadButton.setFinishedDownloadColor(Color.parseColor(GeneralDeclaration.getInstance().getData().getGdParameters().getFinishedDownloadStrokeColor()));

        // Layout params are in raw pixels, so on tablets the button becomes 55 by 55 pixels
        // whatever the screen density.
        if (Utils.isTablet(getContext())){
            downloadButton.getLayoutParams().width = 55;
            downloadButton.getLayoutParams().height = 55;
        }

        // Only downloadable movies register the button with the download manager and take their
        // state from the stored download; all others get a disabled button.
        if (movie.isDownloadable()) {
            AppController.getDownload2GoManager().setMovieFragmentListener(downloadButton);
            SharedVodDownload download = AppController.getDownload2GoManager().getDownloadWithID(movie.getId());
            setDownloadState(download, downloadButton);
        }else {
            downloadButton.setEnabled(false);
        }

    }

    private void startProgressAnimation(RingProgressBar v) {
        v.startAnimationProgress();
    }

    /**
     * Turns the stored download's numeric state into a button state and progress. With no stored
     * download the button shows STATE_PREPARED at 0; codes not listed in the switch leave the
     * button unchanged. Code 420 goes to handlePendingState. Code 2 also takes over progress
     * updates for this screen.
     */
    private void setDownloadState(SharedVodDownload download, RingProgressBar downloadButton) {
        if (download == null) {
            downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
            downloadButton.setProgress(0);
            return;
        }
        switch (download.getDownloadState()) {
            case 200:
                downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                downloadButton.setProgress(download.getDownloadTime());
                break;
            case 3:
                downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                downloadButton.setProgress(download.getDownloadTime());
                break;
            case 420:
                handlePendingState(download, downloadButton);
                break;
            case 2:
                downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                downloadButton.setProgress(download.getDownloadTime());
                // Stops the animation on whatever view the manager last drove before this button
                // registers for progress on the same download.
                if (AppController.getDownload2GoManager().getCurrentDownloadView() != null){
                    AppController.getDownload2GoManager().getCurrentDownloadView().stopAnimation();
                }
                AppController.getDownload2GoManager().registerProgressUpdates(download.getDrmId(), downloadButton, ProgressUpdatesHandler.ScreenType.MOVIE_FRAGMENT);
                // Registration goes through the DRM id, and the manager's progress view is tied to
                // this download's uuid.
                AppController.getDownload2GoManager().updateProgressViewUuid(download.getUuid(), download.getDrmId());
                startProgressAnimation(downloadButton);
                break;
            case 100:
                downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                downloadButton.setProgress(download.getDownloadTime());
                break;
            case 1:
                downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                downloadButton.setProgress(download.getDownloadTime());
                break;
            case 422:
                downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                downloadButton.setProgress(download.getDownloadTime());
                break;

        }
    }

    /**
     * Chooses the button state for a download whose state code is 420. When the manager reports a
     * download in progress, the user-chosen state decides: 2 or 4 shows running and 3 shows
     * paused. Otherwise the download state decides as in setDownloadState, and a 420 there gives
     * paused when the user state is 3 and running otherwise. Example: download state 420, nothing
     * in progress, user state 3, gives STATE_PAUSED with the progress left untouched.
     */
    private void handlePendingState(SharedVodDownload download, RingProgressBar downloadButton) {
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            switch (download.getUserDownloadState()) {
                // Unlike the other branches, user state 2 sets running without updating the
                // progress value.
                case 2:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    break;
                case 3:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    downloadButton.setProgress(download.getDownloadTime());
                    break;
                case 4:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    downloadButton.setProgress(download.getDownloadTime());
                    break;
            }
        } else {
            switch (download.getDownloadState()) {
                case 200:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_FAILED);
                    downloadButton.setProgress(download.getDownloadTime());
                    break;
                case 3:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    downloadButton.setProgress(download.getDownloadTime());
                    break;
                case 420:
                    if (download.getUserDownloadState() == 3) {
                        downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PAUSED);
                    } else {
                        downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                        downloadButton.setProgress(download.getDownloadTime());
                    }
                    break;
                case 2:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_RUNNING);
                    downloadButton.setProgress(download.getDownloadTime());
                    break;
                case 100:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_SUCCESSFUL);
                    downloadButton.setProgress(download.getDownloadTime());
                    break;
                case 1:
                    downloadButton.setDownloadState(RingProgressBar.DownloadState.STATE_PREPARED);
                    downloadButton.setProgress(download.getDownloadTime());
                    break;
            }
        }
    }

    /**
     * Makes the image a square as wide as the display; the height is read as well but the square
     * uses the width for both sides. Example: a 1080 by 2340 display gives a 1080 by 1080 image.
     */
    private void setImageViewSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageHeight = metrics.heightPixels;
        imageWidth = metrics.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        itemImage.setLayoutParams(params);
        imageSizeSet = true;

    }
    /**
     * Reapplies the stored width as a square without querying the display again.
     */
    private void restoreImageSize() {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        itemImage.setLayoutParams(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MovieFragmentListener; otherwise this cast throws
        // ClassCastException during attach.
        listener = (MovieFragmentListener)context;
    }


    /**
     * Fills every view from the editorial and stores it as the current movie, so updateUi can call
     * this again later. The spinner becomes visible here and is hidden again by the Glide listener
     * when the load finishes or fails.
     */
    public void setData(Editorial editorial) {
        this.imageProgressbar.setVisibility(View.VISIBLE);
        // Only the "tricom" flavor shows year and country; every other flavor hides that line.
        if (AppController.getFlavoreName().equals("tricom")) {
            if (editorial.getCountries() != null) {
                yearAndCountry.setText(editorial.getYear() + ", " + editorial.getCountries());
            } else {
                yearAndCountry.setText(editorial.getYear());
            }
        }else {
            yearAndCountry.setVisibility(View.GONE);
        }
        this.movie = editorial;
        // In RTL mode the synopsis is wrapped in a marker character at both ends. The startsWith
        // check keeps a second setData call on the same editorial from wrapping it again, because
        // the synopsis is changed on the object itself.
        if (AppController.isRTL() && (editorial.getSynopsis() == null || !editorial.getSynopsis().startsWith("\u200f"))){
            editorial.setSynopsis("\u200f" + editorial.getSynopsis() + "\u200f");
        }
        itemTitle.setText(editorial.getTitle());
        itemInfo.setText(editorial.getSynopsis());

        // Content the user is not allowed to see shows the lock; for flavors other than "tricom"
        // the download button is also disabled.
        if (ContentHelperUtils.isAllowedContentForUser(editorial)) {
            this.lockBtn.setVisibility(View.GONE);
        }
        else {
            if (!AppController.getFlavoreName().equals("tricom")){
                downloadButton.setEnabled(false);
            }
            this.lockBtn.setVisibility(View.VISIBLE);

        }
        // Duration, when present, must be a numeric string of seconds or parseInt throws. Example: "5430" gives
        // 90 minutes and 30 seconds, shown as "90:30" plus the translated unit. "5400" gives "90"
        // followed by a space and the unit.
        if (editorial.getDuration() != null) {
        int minutes = (Integer.parseInt(editorial.getDuration())/60);
        int secs = (Integer.parseInt(editorial.getDuration())%60);



        if (secs ==0) {
            this.movieLength.setText(String.valueOf(minutes) + " " + ContentHelperUtils.getTranslationByKey("Minutes"));
        }else {
            this.movieLength.setText(String.valueOf(minutes) + ":"+ (secs < 10 ? "0" : "") + String.valueOf(secs) + " " + ContentHelperUtils.getTranslationByKey("Minutes"));
        }
        }
        // The image path is built by PhotoManager from the editorial.
        imageUrl = PhotoManager.concatenateEditorialSqueredImagePath(editorial);

        // The icon reflects the favorite state only when logged in, because isFavoriteContent
        // returns false otherwise.
        if (isFavoriteContent()) {
            setFavoriteIcon(true, favoriteButton);
        } else {

            setFavoriteIcon(false, favoriteButton);
        }

        // Both callbacks return false, so Glide still shows the loaded image or the error
        // placeholder; they only hide the spinner and, on tablets, start the blur.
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
                        if (Utils.isTablet(getActivity())) {
                            // The tablet branch needs the loaded drawable to be a BitmapDrawable;
                            // any other type makes this cast throw.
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
     * Sets the bookmark bar's maximum to the movie duration and its progress to the saved
     * bookmark, both converted from seconds to minutes by ContentHelperUtils. With no duration the
     * maximum is 0.
     */
    private void setMovieBookmarkProgress() {
        int bookmarkDuration = ContentHelperUtils.getBookmarkDuration(movie.getId());
        int movieDuration = 0;
        if (movie.getDuration() != null) {
            movieDuration = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(movie.getDuration()));
        }
        bookmarkProgressBar.setMax(movieDuration);
        bookmarkProgressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkDuration));

    }


    /**
     * Re-runs setData on the current movie, for example after login or favorite state changes
     * elsewhere; before a movie is set it does nothing.
     */
    public void updateUi() {
        if (this.movie != null){
            setData(this.movie);

        }
    }

    private void setFavoriteIcon(boolean isFavorite, ImageButton button) {
        if (isFavorite) {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Sets the opposite icon to the given state: passing true shows the not-favorite icon.
     */
    private void toggleFavoriteIcon(boolean isFavorite, ImageButton button) {
        if (!isFavorite) {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));

        }
    }

    /**
     * Logged-out users never see favorites; otherwise ApplicationContent is asked about this
     * movie's id with an empty second argument.
     */
    public boolean isFavoriteContent() {
        if (AppController.getIsLoggedIn() == true) {
            return ApplicationContent.getInstance().isFavoriteContent(movie.getId(), "");
        } else {
            return false;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The bookmark bar is refreshed on every resume, so progress saved while the player was
        // open shows up on return.
        setMovieBookmarkProgress();
        // Only phones resize the image; tablets keep the layout's own size.
        if (!Utils.isTablet(getActivity())){
           if (!imageSizeSet) {
               setImageViewSize(getActivity());
           }else {
               restoreImageSize();
           }
       }
    }



    /**
     * Scales the poster to a square as wide as the container and then blurs it into the
     * container's background. The container must already be laid out, since a width of zero makes
     * createScaledBitmap throw.
     */
    private void applyBlur(Bitmap resource) {
        itemImage.buildDrawingCache();
         if (resource != null) {
            Bitmap bitmap = Bitmap.createScaledBitmap(resource, container.getWidth(), container.getWidth(), false);
            blur(bitmap, container);

        }
    }
    /**
     * Draws the bitmap into a new ARGB bitmap of the view's measured size, shifted by the view's
     * left and top, blurs it with RenderScript and sets the result as the view's background.
     */
    private void blur(Bitmap bitmap, LinearLayout view){
        long currentTime = System.currentTimeMillis();
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        Bitmap inputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(inputBitmap);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bitmap, 0, 0, null);

        RenderScript rs = RenderScript.create(getActivity());
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, inputBitmap);
        // The blur uses one allocation as both input and output, so each forEach pass blurs the
        // previous result; five passes at radius 20 (the intrinsic's maximum) give a stronger blur
        // than one pass can.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(20);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        blur.forEach(overlayAlloc);
        // The blurred pixels are copied back into the same bitmap, which then becomes the
        // background.
        overlayAlloc.copyTo(inputBitmap);

        view.setBackground(new BitmapDrawable(getResources(), inputBitmap));

        // The RenderScript context is destroyed after each blur, so every call creates a new one.
        rs.destroy();
    }
    /**
     * Stores the list that later play clicks pass to the host.
     */
    public void onSeasonEditorialListFetched(ArrayList<Editorial> editorialArrayList) {
        this.editorialArrayList = editorialArrayList;
    }


    /**
     * Callbacks the host activity must implement; onAttach casts the context to this type.
     */
    public interface MovieFragmentListener {

        void onItemCloseClicked();
        void onPlayClick(Editorial editorial, ArrayList<Editorial> editorialArrayList);
    }
}
