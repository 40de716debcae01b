/*
 * Shows one catch-up program's detail screen (poster, title, time, genre and rating, synopsis)
 * with a child PlayerFragment that plays the program once its channel content is acquired.
 * onCreateView builds the views and attaches the player. onResume registers this fragment for
 * post-login play, starts playback or shows the locked view, primes the progress bar and starts a
 * one-second Handler loop that keeps it in step with playback, then re-applies the fullscreen or
 * normal layout. Fullscreen is entered and left through the screen-size button, orientation
 * changes and player callbacks. The isFullscreen and isComeFromBackground flags are shared by
 * these paths and select branches on resume, on rotation and when progress is computed.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.bumptech.glide.Glide;

import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.CatchupTvShowInteractor;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;
import il.net.sysazo.sharedvod.ui.PlayerFragment;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import dorsafen.nmp.sdk.NMPVideoView;

/**
 * Implements both listener interfaces so the child player (back press, fullscreen click, player
 * loading) and the post-login manager (onPlayCatchup) call back into this screen.
 */
public class CatchupTvshowFragment extends Fragment implements PlayerFragment.PlayerFragmentListener, PostLoginActionsManager.PostLoginSuccess
{
    private PlayerFragment playerFragment;
    private FragmentContainerView playerFragmentContainerView;
    private Program program;
    private CatchupTvShowInteractor interactor;
    private ImageView tvshowIV;
    private TextView titleTV;
    private TextView timeTV;
    private TextView genereTV;
    private TextView synopsisTV;
    private ImageView tvShowLockIV;
    private ImageButton tvShowPlayIB;
    private ImageButton tvShowScreenSizeIB;
    private View dimGradientView;
    /**
     * Created anew by each updateProgressBar call and emptied in onPause through
     * stopBookmarkProgressHandler; it stays null until the first onResume.
     */
    private Handler bookmarkProggressHandler;
    /**
     * isFullscreen is kept across pause so onResume restores the same layout; isComeFromBackground
     * is set true in onPause and changed elsewhere only through setComeFromBackground;
     * firstCallAnimationProgressBar stays true until the progress bar has stalled for five ticks.
     */
    private boolean isFullscreen = false,isComeFromBackground = false , firstCallAnimationProgressBar = true;
    private ProgressBar tvShowPB,loadVideoPB;
    /**
     * Progress values are in seconds and match the units of tvShowPB's max and progress.
     */
    private int counterTimeOfProgressDoesNotChanged =0, currentProgramPosition = 0, lastProgress;

    //Empty constructor for the system to construct
    public CatchupTvshowFragment() {
    }

    /**
     * program and interactor are assigned only here, and the methods below dereference program
     * without null checks, so every instance in use must be built through this constructor.
     */
    public CatchupTvshowFragment(Program program) {
        this.program = program;
        interactor = new CatchupTvShowInteractor(this.program);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.catchup_tvshow_fragment, container, false);
        // setupViews must run first because it looks up tvShowScreenSizeIB, which
        // setupFullscreenButton then uses; phones attach that listener later, in
        // onCatchupMediaPlayerReady.
        setupViews(view);
        if (Utils.isTablet(requireActivity()))
            setupFullscreenButton();

        setOrientation();

        return view;
    }

    private void startPlayingFlow() {

        // The interactor receives a callback, and the URL it is given is handed to the child
        // player, so playerFragment must already be set by setupViews.
        interactor.requstUrl((result) -> {
            playerFragment.playVideoUrl(result);
        });
    }

    /**
     * Order matters here: setTimeTV needs timeTV, setAgeRestriction runs before setGenreTV (which
     * reads the rating title), and showLoginFragmentIfNotLoggedIn needs tvShowPlayIB.
     */
    private void setupViews(View view) {
        tvshowIV = view.findViewById(R.id.tvShowPosterIV);
        titleTV = view.findViewById(R.id.tvShowTitleTV);
        timeTV = view.findViewById(R.id.tvShowTimeTV);
        setTimeTV();
        genereTV = view.findViewById(R.id.tvShowGenreTV);
        setAgeRestriction();
        setGenreTV();
        synopsisTV = view.findViewById(R.id.tvShowSynopsisTV);
        tvShowLockIV = view.findViewById(R.id.tvShowLockIV);
        tvShowPlayIB = view.findViewById(R.id.tvShowPlayIB);
        showLoginFragmentIfNotLoggedIn();
        tvShowScreenSizeIB = view.findViewById(R.id.screenSizeIB);
        playerFragmentContainerView = view.findViewById(R.id.playerFCV);
        // dimGradientView is looked up only on tablets and stays null on phones, so every later
        // use sits behind the same tablet check.
        if (Utils.isTablet(requireActivity())) {
            dimGradientView = view.findViewById(R.id.dim_gradient_view);
        }
        tvShowPB = view.findViewById(R.id.tvShowPB);
        loadVideoPB = view.findViewById(R.id.loadVideoPB);
        boolean isContentAcquired = AppController.getPlayingManager().isChannelContentAcquired(program.getChannel());
        boolean isLoggedIn = AppController.getIsLoggedIn();
        // The phone loading spinner shows only for a logged-in user with acquired content;
        // onCatchupMediaPlayerReady hides it again.
        if(!Utils.isTablet(requireActivity()) && isLoggedIn && isContentAcquired)
            loadVideoPB.setVisibility(View.VISIBLE);
        // Populate our views
        Glide.with(tvshowIV.getContext())
                .load(PhotoManager.concatenateChannelCurrentProgramImagePath(program))
                .into(tvshowIV);
        titleTV.setText(program.getTitle());
        synopsisTV.setText(program.getSynopsis());

        //Add player fragment
        playerFragmentContainerView=(FragmentContainerView) view.findViewById(R.id.playerFCV);

        // Reuses a child player already in the container (for example one restored by the child
        // fragment manager) rather than adding a second; commit is asynchronous, but the reference
        // is wired straight away.
        playerFragment = (PlayerFragment) getChildFragmentManager().findFragmentById(R.id.playerFCV);
        if (playerFragment == null) {
            playerFragment = new PlayerFragment();

            getChildFragmentManager().beginTransaction().replace(R.id.playerFCV, playerFragment).commit();
        }
        // The interactor and listener are set on both a found and a new player, since either
        // instance needs them before playback starts.
        playerFragment.setInteractor(interactor);
        playerFragment.setPlayerListener(this);

        playerFragment.setUpVolumeStateManager();
    }

    private void setOrientation() {
        // Tablets stay in landscape; exitFullscreen requests landscape again for them.
        if (Utils.isTablet(requireActivity()))
            Utils.lockOrientationLandscape(requireActivity());
    }


    private void startFragmentLogic() {
        //Start the playing flow

        checkIfContentAllowedForUserAndPLay();

    }

    /**
     * On tablets this runs at view creation; on phones it runs from onCatchupMediaPlayerReady, so
     * the phone button works only after that call.
     */
    private void setupFullscreenButton() {
        tvShowScreenSizeIB.setOnClickListener((v)-> {
            toggleFullscreen();
        });
    }


    private void toggleFullscreen() {

        if (!isFullscreen)
            enterFullscreen();
        else {
            // On phones, leaving fullscreen also calls onCatchupMediaPlayerReady, which hides the
            // poster and spinner and shows the screen-size button again.
            exitFullscreen();
            if(!Utils.isTablet(requireActivity()))
                onCatchupMediaPlayerReady();
        }


    }

    /**
     * Views are looked up through requireActivity().findViewById, so the fragment's view must be
     * attached to the activity when this runs.
     */
    private void enterFullscreen() {
        //Set screen to fullscreen
        if (Utils.isTablet(requireActivity())) {
            dimGradientView.setVisibility(View.GONE);

        }
        // A phone already in landscape hides the loading spinner so it does not sit over the
        // fullscreen player.
        if(!Utils.isTablet(requireActivity()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            requireActivity().findViewById(R.id.loadVideoPB).setVisibility(View.GONE);

        }
        isFullscreen = true;

        // The activity chrome (side menu, bottom bar, toolbar) is hidden only when a MainActivity
        // instance exists; otherwise that step is skipped.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().hideSideMenu();
            MainActivity.toggleBottomNavigationBarVisibility(false);
            MainActivity.toggleToolBarVisibility(false);
        }

        // Enter full screen
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(

                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Window flags are added on top of the decor flags set above; exitFullscreen clears both
        // sets.
        requireActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Rotate screen to landscape
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        playerFragmentContainerView.setVisibility(View.VISIBLE);

        // Hide title/poster/time...

        requireActivity().findViewById(R.id.tvShowDetails).setVisibility(View.INVISIBLE);
        requireActivity().findViewById(R.id.tvShowPosterIV).setVisibility(View.INVISIBLE);
        requireActivity().findViewById(R.id.tvShowLockIV).setVisibility(View.INVISIBLE);
        requireActivity().findViewById(R.id.screenSizeIB).setVisibility(View.INVISIBLE);
        // The player container grows to fill its parent; exitFullscreen sets it back to
        // WRAP_CONTENT on tablets only.
        ViewGroup.LayoutParams params =  playerFragmentContainerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerFragmentContainerView.setLayoutParams(params);
        // Start the bar handling


        playerFragment.setInfoBarsShowing(true);
        // The info bars are marked showing before the hide timer starts, so the timer has a
        // visible state to hide.
        startInfoBarsHideHandler();
        playerFragment.getControlsContainerUI().setVisibility(View.VISIBLE);
    }

    /**
     * Reverses enterFullscreen; it also runs on every non-fullscreen resume and portrait change,
     * so it must be safe to call when fullscreen was never entered.
     */
    private void exitFullscreen() {
        if(Utils.isTablet(requireActivity()))
        {
            dimGradientView.setVisibility(View.VISIBLE);

        }
        isFullscreen = false;

        // Phones give orientation back to the sensor and user, while tablets keep the landscape
        // lock set in setOrientation.
        if(!Utils.isTablet(requireActivity()))
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Stop the bar handling
        playerFragment.setInfoBarsShowing(false);
        stopHideInfoBarsHandler();
        playerFragment.getControlsContainerUI().setVisibility(View.INVISIBLE);

        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().showSideMenu();
            MainActivity.toggleBottomNavigationBarVisibility(true);
            MainActivity.toggleToolBarVisibility(true);
        }


        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //clearing the fullscreen flags
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Each setSystemUiVisibility call replaces the earlier flags, so this last call decides
        // the final system UI state after the immersive flags from enterFullscreen.
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        boolean isContentAcquired = AppController.getPlayingManager().isChannelContentAcquired(program.getChannel());
        boolean isLoggedIn = AppController.getIsLoggedIn();
        if(!Utils.isTablet(requireActivity()) && isLoggedIn && isContentAcquired)
                 requireActivity().findViewById(R.id.loadVideoPB).setVisibility(View.VISIBLE);

        // Show title/poster/time...
        requireActivity().findViewById(R.id.tvShowDetails).setVisibility(View.VISIBLE);

           // Button and progress-bar visibility is recomputed from the login and acquisition state
           // rather than restored from before fullscreen.
           showViewForScreenSizeAndPlayButtons();
            if (Utils.isTablet(requireActivity())) {
                ViewGroup.LayoutParams params =  playerFragmentContainerView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                playerFragmentContainerView.setLayoutParams(params);
            }

        // When the player is in mute mode, its toggle-sound button is passed to the volume state
        // manager again after the layout change.
        if (playerFragment.getIsInMuteMode()) {
            playerFragment.getVolumeStateManager().setDisableMute(playerFragment.getToggleSoundButton());
        }
    }

    /**
     * Builds text of the form "<day>, dd.MM, HH:mm-HH:mm" from the period start and end, taking
     * the day name from the second space-separated token.
     */
    private void setTimeTV(){
        String startHour = ContentHelperUtils.getDateFromMilli(program.getPeriod().getStart(),"HH:mm");
        String endHour =  ContentHelperUtils.getDateFromMilli(program.getPeriod().getEnd(),"HH:mm");
        String dayOfWeek = ContentHelperUtils.getDayNameFromMilli(program.getPeriod().getStart());
        String date = ContentHelperUtils.getDateFromMilli(program.getPeriod().getStart(),"dd.MM");
        String[] dayOfWeekArray = dayOfWeek.split(" ");
        // With fewer than two tokens, timeTV is left with its layout text.
        if(dayOfWeekArray.length > 1 && dayOfWeekArray[1] != null)
        timeTV.setText(dayOfWeekArray[1]+", "+date+", "+startHour+
                "-"+endHour);
    }

    /**
     * Uses the title of the first language of the channel's first topic; get(0) on topics assumes
     * at least one topic exists.
     */
    private void setGenreTV(){
        String langTitle = "";
        if (!program.getChannel().getChannelEditorial().getPlatformID().getClientID().getTopics().get(0).getLangs().isEmpty()){
            langTitle = program.getChannel().getChannelEditorial().getPlatformID().getClientID().getTopics().get(0).getLangs().get(0).getTitle();
        }
        String ratingTitle = program.getRating().getTitle();
        // Language and rating give "lang | rating"; only one of them gives that one alone; neither
        // leaves genereTV unchanged.
        if(!langTitle.isEmpty())
        {
            if(!ratingTitle.isEmpty())
            genereTV.setText(langTitle+" | "+ratingTitle);
            else
                genereTV.setText(langTitle);
        }
        else
        {
            if(!ratingTitle.isEmpty())
                genereTV.setText(ratingTitle);
        }

    }

    private void setAgeRestriction(){
        // Passes the program to Utils.fixProgramRating; it runs before setGenreTV reads
        // program.getRating().
        Utils.fixProgramRating(program);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so the post-login manager calls back into the fragment now on
        // screen.
        setCatchupListener();
        startFragmentLogic();
        // Programs for which isCurrentProgramDidEnd() is true take position from the bookmark or
        // the player through setProgressBar; others use setCurrentProgramProgressbar, which can
        // derive position from the clock.
        if(program.isCurrentProgramDidEnd())
            setProgressBar();
        else
            setCurrentProgramProgressbar();
        // Starts a new tick loop; the previous one was emptied in onPause.
        updateProgressBar();
        // A fragment paused in fullscreen comes back in fullscreen; otherwise the normal layout is
        // applied.
        if (isFullscreen)
            enterFullscreen();
        else
            exitFullscreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The exit log and the bookmark stop run before clearVariables, and the bookmark still
        // reads the player's current position.
        exitingFromViewingCatchupProgramLog();
        // Makes the next resume and progress computation treat the screen as returning from
        // background.
        isComeFromBackground = true;
        stopCatchupBookMarksTimer();
        stopBookmarkProgressHandler();
        clearVariables();
        // On phones the paused player stops taking clicks and focus and the screen-size button is
        // hidden until onCatchupMediaPlayerReady shows it again.
        if(!Utils.isTablet(requireActivity())) {

            playerFragment.getPlayer().setClickable(false);
            playerFragment.getPlayer().setFocusable(false);
            playerFragment.getPlayer().setFocusableInTouchMode(false);
            tvShowScreenSizeIB.setVisibility(View.INVISIBLE);
        }

        if(!Utils.isTablet(requireActivity()))
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sends a relative log URL with param1 as device id, param2 as the URL-encoded channel name,
     * param3 as program id and param4 as zap number; the channel name is the only value passed
     * through Uri.encode.
     */
    private void exitingFromViewingCatchupProgramLog(){
        String deviceId = AppController.getDeviceIdFromSystem();
        String channelName = "";
        if (!program.getChannel().getChannelEditorial().getPlatformID().getClientID().getTopics().get(0).getLangs().isEmpty())
            channelName = program.getChannel().getChannelEditorial().getPlatformID().getClientID().getTopics()
                    .get(0).getLangs().get(0).getTitle();
        String itemId = program.getId();
        String zapNumber = program.getZapNumber();
        String eventID = "2204";
        String url = "api/android/1.0/loger/?accountNumber="+ LaunchNetworkManager.getCurrentAccount()
                +"&eventID="+eventID+"&param1="+deviceId+"&param2="+Uri.encode(channelName)+"&param3"+"="+
                itemId+"&param4="+zapNumber+"&phone="+ LaunchNetworkManager.getPhone();
        ErrorManager.getInstance().sendGeneralLog(url);
    }

    /**
     * Landscape always enters fullscreen; portrait stays fullscreen only when returning from
     * background while fullscreen, and otherwise exits, with phones restoring their player
     * controls.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isComeFromBackground && isFullscreen)
                enterFullscreen();
            else {
                exitFullscreen();
                if(!Utils.isTablet(requireActivity()))
                    onCatchupMediaPlayerReady();
            }

        }
    }
    private void showLoginFragmentIfNotLoggedIn(){
        // A logged-in user's tap does nothing here. A logged-out user's tap records PLAY_CATCHUP
        // as the post-login action and opens login, and after success onPlayCatchup reruns the
        // acquisition check.
        tvShowPlayIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppController.getIsLoggedIn() && AppController.getLoginManager() != null) { //if the user not logged in
                    PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.PLAY_CATCHUP);
                    AppController.getLoginManager().showFirstStepLogin();
                }

            }
        });
    }


    /**
     * Runs on every resume and after login: acquired content shows the player and requests the
     * URL, otherwise the locked poster is shown.
     */
    private void checkIfContentAllowedForUserAndPLay() {
        boolean isContentAcquired = AppController.getPlayingManager().isChannelContentAcquired(program.getChannel());

        if(isContentAcquired)
        {
            hideViewForStartPlayingFlow();
            startPlayingFlow();
        }
        else
            showViewForUnlockContent();
    }

    private void stopCatchupBookMarksTimer(){
        // The player position is converted from milliseconds to whole seconds before it is passed
        // on with the program and its content type.
        AppController.getPlayingManager().stopCatchupBookMarksTimer(program,program.getContentType(),playerFragment.getCurrentPosition()/1000);
    }

    private void stopBookmarkProgressHandler(){
        // Passing null removes every callback and message, including the self-posting progress
        // runnable, which ends the loop.
        if(bookmarkProggressHandler != null)
            bookmarkProggressHandler.removeCallbacksAndMessages( null);
    }


    public void startInfoBarsHideHandler(){
        playerFragment.startInfoBarsHideHandler();
    }

    public void stopHideInfoBarsHandler(){
        playerFragment.stopHideInfoBarsHandler();
    }

    /**
     * Resets the bar and stall detection so the next resume starts again in the five-tick
     * stall-check mode.
     */
    private void clearVariables(){
        tvShowPB.setMax(0);
        tvShowPB.setProgress(0);
        firstCallAnimationProgressBar = true;
         lastProgress = 0;
         counterTimeOfProgressDoesNotChanged = 0;
         currentProgramPosition = 0;
    }

    /**
     * All values are seconds. On first entry the position is now minus start, so a program that
     * started 600 s ago gives 600. Returning from background uses the stored bookmark, and
     * otherwise the player position in ms is divided by 1000.
     */
    private void setCurrentProgramProgressbar(){
        int currentProgramTime = (int) (System.currentTimeMillis() / 1000L);
        int programStartTime = (int)program.getPeriod().getStart();

          if(playerFragment.isFirstTimeEnterToCurrentProgram())
             currentProgramPosition = currentProgramTime - programStartTime;
          else if(isComeFromBackground)
             currentProgramPosition  = ContentHelperUtils.getBookmarkDuration(program.getId());
          else
              currentProgramPosition = playerFragment.getPlayer().getCurrentPosition() / 1000;
        int duration = (int)program.getPeriod().getDuration();
        // A zero or negative duration gives a max of 0, so the bar shows no progress.
        int sumProgress = duration > 0 ? duration : 0;

          // Near the end of the program, start from the beginning
          if(currentProgramPosition >= duration-20) {
              currentProgramPosition = 0;
          }

        tvShowPB.setMax(sumProgress);
        tvShowPB.setProgress(currentProgramPosition);
    }

    public void updateCurrentProgramProgressbar(){
        // This assignment is overwritten, since both branches below compute the position again;
        // the call then starts another tick loop through updateProgressBar.
        currentProgramPosition = playerFragment.getCurrentPosition();
        if(program.isCurrentProgramDidEnd())
            setProgressBar();
        else
        setCurrentProgramProgressbar();
        updateProgressBar();
    }

    /**
     * The local variable shadows the field. The source choice is the reverse of the ongoing case:
     * returning from background reads the live player position, otherwise the stored bookmark.
     */
    private void setProgressBar(){
        int currentProgramPosition ;
        if(isComeFromBackground)
            currentProgramPosition = (playerFragment.getCurrentPosition() / 1000);
        else
            currentProgramPosition = ContentHelperUtils.getBookmarkDuration(program.getId());
                  int duration = (int)program.getPeriod().getDuration();
        int sumProgress = duration > 0 ? duration : 0;
        // Uses the same 20-second end rule as setCurrentProgramProgressbar.
        if(currentProgramPosition >= duration-20)
            currentProgramPosition = 0;
        tvShowPB.setMax(sumProgress);
        tvShowPB.setProgress(currentProgramPosition );

    }

    /**
     * Ticks every 1000 ms: in stall-check mode it only watches for a frozen bar, and afterwards
     * ended programs mirror the player position in seconds while ongoing ones recompute it.
     */
    private void updateProgressBar(){

        bookmarkProggressHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(!firstCallAnimationProgressBar) {
                    if(program.isCurrentProgramDidEnd()) {
                        tvShowPB.setProgress(playerFragment.getPlayer().getCurrentPosition() / 1000);

                     }
                    else
                        setCurrentProgramProgressbar();
                }
                else
                    checkIfProgressDoesNotChanged();

                // The runnable posts itself again as long as the handler field is set;
                // stopBookmarkProgressHandler is what breaks the chain.
                if(bookmarkProggressHandler != null)
                    bookmarkProggressHandler.postDelayed(this, 1000);
            }
        };
        bookmarkProggressHandler.postDelayed(runnable, 1000);

    }

    private void checkIfProgressDoesNotChanged(){
        // Counts consecutive ticks with unchanged progress; for example, a bar held at 120 for
        // five ticks (about five seconds) triggers one recompute and leaves stall-check mode.
        if(lastProgress == tvShowPB.getProgress())
        {
            counterTimeOfProgressDoesNotChanged ++;
            if(counterTimeOfProgressDoesNotChanged == 5)
            {
                if(program.isCurrentProgramDidEnd())
                    setProgressBar();
                else
                    setCurrentProgramProgressbar();
                firstCallAnimationProgressBar = false;
            }
        }
        else {
            // Any change records the new value and restarts the count, so only an unbroken run of
            // five equal readings counts.
            lastProgress = tvShowPB.getProgress();
            counterTimeOfProgressDoesNotChanged = 0;
            currentProgramPosition = 0;
        }
    }

    /**
     * Locked view: player hidden, poster and lock icon shown.
     */
    private void showViewForUnlockContent(){
        playerFragmentContainerView.setVisibility(View.INVISIBLE);
        tvshowIV.setVisibility(View.VISIBLE);
        tvShowLockIV.setVisibility(View.VISIBLE);
        showViewForScreenSizeAndPlayButtons();
    }

    private void hideViewForStartPlayingFlow(){

        playerFragmentContainerView.setVisibility(View.VISIBLE);
        // Phones keep the poster over the player until onCatchupMediaPlayerReady hides it; tablets
        // hide it at once.
        if(!Utils.isTablet(requireActivity()))
            tvshowIV.setVisibility(View.VISIBLE);
        else
            tvshowIV.setVisibility(View.INVISIBLE);

        tvShowLockIV.setVisibility(View.INVISIBLE);
        hideViewForScreenSizeAndPlayButtons();

    }

    /**
     * Logged in and acquired: play hidden, progress shown, screen-size shown on tablets and left
     * unchanged on phones. Logged in without acquisition: all three hidden. Logged out: only play
     * shown.
     */
    private void showViewForScreenSizeAndPlayButtons() {
        boolean isContentAcquired = AppController.getPlayingManager().isChannelContentAcquired(program.getChannel());
        if(AppController.getIsLoggedIn()) {
            if(isContentAcquired) {
                if (Utils.isTablet(requireActivity()))
                    requireActivity().findViewById(R.id.screenSizeIB).setVisibility(View.VISIBLE);
                requireActivity().findViewById(R.id.tvShowPlayIB).setVisibility(View.INVISIBLE);
                requireActivity().findViewById(R.id.tvShowPB).setVisibility(View.VISIBLE);
            }
            else
            {
                requireActivity().findViewById(R.id.screenSizeIB).setVisibility(View.INVISIBLE);

                requireActivity().findViewById(R.id.tvShowPlayIB).setVisibility(View.INVISIBLE);
                requireActivity().findViewById(R.id.tvShowPB).setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            requireActivity().findViewById(R.id.screenSizeIB).setVisibility(View.INVISIBLE);

            requireActivity().findViewById(R.id.tvShowPlayIB).setVisibility(View.VISIBLE);
            requireActivity().findViewById(R.id.tvShowPB).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Same as showViewForScreenSizeAndPlayButtons except that a logged-in user without acquired
     * content sees the play button.
     */
    private void hideViewForScreenSizeAndPlayButtons(){
        boolean isContentAcquired = AppController.getPlayingManager().isChannelContentAcquired(program.getChannel());
        if(AppController.getIsLoggedIn()) {
            if(isContentAcquired) {
                if (Utils.isTablet(requireActivity()))
                    requireActivity().findViewById(R.id.screenSizeIB).setVisibility(View.VISIBLE);
                requireActivity().findViewById(R.id.tvShowPlayIB).setVisibility(View.INVISIBLE);
                requireActivity().findViewById(R.id.tvShowPB).setVisibility(View.VISIBLE);
            }
            else
            {
                requireActivity().findViewById(R.id.screenSizeIB).setVisibility(View.INVISIBLE);

                requireActivity().findViewById(R.id.tvShowPlayIB).setVisibility(View.VISIBLE);
                requireActivity().findViewById(R.id.tvShowPB).setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            requireActivity().findViewById(R.id.screenSizeIB).setVisibility(View.INVISIBLE);

            requireActivity().findViewById(R.id.tvShowPlayIB).setVisibility(View.VISIBLE);
            requireActivity().findViewById(R.id.tvShowPB).setVisibility(View.INVISIBLE);
        }
    }

    public boolean isFullScreen() {
        return isFullscreen;
    }

    /**
     * Lets callers override the flag that selects bookmark or player position and decides whether
     * portrait keeps fullscreen.
     */
    public void setComeFromBackground(boolean comeFromBackground) {
        isComeFromBackground = comeFromBackground;
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public NMPVideoView getPlayer(){
        return playerFragment.getPlayer();
    }

    public FragmentContainerView getPlayerFragmentContainerView() {
        return playerFragmentContainerView;
    }

    public Program getProgram() {
        return program;
    }


    /**
     * Hides the poster and spinner, attaches the fullscreen and player click listeners, and shows
     * the screen-size button, which undoes the phone-only hiding done in onPause.
     */
    public void onCatchupMediaPlayerReady(){
        tvshowIV.setVisibility(View.INVISIBLE);
        setupFullscreenButton();
        playerFragment.setOnClickPlayerListener();
        loadVideoPB.setVisibility(View.GONE);

        tvShowScreenSizeIB.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBackPress() {
        // Always leaves fullscreen, whatever the current state, then restores the phone controls.
        exitFullscreen();
        if(!Utils.isTablet(requireActivity()))
            onCatchupMediaPlayerReady();
    }

    @Override
    public void onClickFullScreen() {
        // Always enters fullscreen; unlike the screen-size button it does not toggle.
        enterFullscreen();
    }

    @Override
    public void fetchMyWatchData() {

    }

    @Override
    public void onAddContinueWatchCatchupUI() {

    }

    private void setCatchupListener(){
        PostLoginActionsManager.getInstance().setCatchupCallback(this);
    }

    @Override
    public void onPlayCatchup() {
        checkIfContentAllowedForUserAndPLay();
    }

    @Override
    public void onLoadCatchupMediaPlayer() {
        // Uses the same condition as setupViews, so the phone spinner shows only for a logged-in
        // user with acquired content.
        boolean isContentAcquired = AppController.getPlayingManager().isChannelContentAcquired(program.getChannel());
        boolean isLoggedIn = AppController.getIsLoggedIn();
        if(!Utils.isTablet(requireActivity()) && isLoggedIn &&isContentAcquired)
            loadVideoPB.setVisibility(View.VISIBLE);
    }
}
