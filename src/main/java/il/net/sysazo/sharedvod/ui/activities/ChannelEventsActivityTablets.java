/*
 * Shows a horizontally paged list of channels with each channel's program list, plays the selected
 * channel live through the shared PlayingManager, and hosts the side menu, bottom options bar,
 * search and login dialogs. onCreate builds the screen from the channel list held by the
 * PlayingManager's ChannelsListInteractor. onResume binds three services, registers local
 * broadcast receivers and starts a one-second timer; onPause and onStop undo these. Fetched
 * program lists arrive in onDataLoaded and login or launch results in upDateUi. Swipes reach
 * onCurrentItemChanged, which keeps the static currentChannelPosition and the interactor's
 * position, channel ID and current channel in step.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineJsonHandler;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.adapters.BottomNavigationBarObject;
import il.net.sysazo.sharedvod.ui.adapters.ChannelEventsActivityTabletsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;
import il.net.sysazo.sharedvod.ui.adapters.NavigationDrawerMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DSVOrientation;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform.ScaleTransformer;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.SearchFragment;
import il.net.sysazo.sharedvod.ui.fragments.WebViewFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;
import il.net.beldelix.SideMenuObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelEventsActivityTablets extends BaseActivity implements MetaDataReceiver.MetaDataReceiverListener,
        NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener, ErrorManager.ErrorManagerListener,
        OptionsBarAdapter.OptionsBarAdapterListener, LoginManager.LoginManagerCallbacks,
        LoginReceiver.DataReceiverListener, LogoutPopup.LogoutListener, IncomingSmsReceiver.IncomingSmsReceiverListener, LegalConditionsFragment.LegalConditionsFragmentListener, DiscreteScrollView.OnItemChangedListener, NavigationView.OnNavigationItemSelectedListener, SearchFragment.SearchFragmentDismissListener {

    /**
     * Last instance to run onCreate, handed out by the static getContext(); onDestroy clears it
     * only if it still points to the instance being destroyed.
     */
    private static Activity activity;

    private ChannelEventsActivityTabletsAdapter tabletsAdapter;
    private ImageView searchButton;
    private ImageView backButton;
    private ImageView socialMediaFaceBookButton;
    private ImageView socialMediaYoutubeButton;
    /**
     * Index of the current channel in channelArrayList, shared statically and kept equal to the
     * interactor's current channel position after each swipe or resume.
     */
    public static int currentChannelPosition;
    private DiscreteScrollView channelsRecyclerView;
    private ChannelsListInteractor channelsListInteractor;
    private ArrayList<Channel> channelArrayList;

    /**
     * Editorial ID of the channel to open, taken from the "clicked_channel" extra or from the
     * interactor; setUpPagerAdapter uses it to choose the starting page.
     */
    private String CURRENT_CHANNEL_ID;

    // navigation drawer
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private RecyclerView navigation_drawer_recycler_view;
    private NavigationDrawerMenuAdapter drawerMenuAdapter;
    private static boolean isTablet;

    // bottom Navigation bar
    private RecyclerView bottomNavigationRecycler;
    /**
     * Held statically; created again on each initUiElements call, so it always belongs to the
     * latest built screen.
     */
    private static OptionsBarAdapter optionsBarAdapter;

    private static Toolbar toolbar;
    /**
     * Non-null only while the one-second program-end check is scheduled; the null check in
     * addProgramEndHandlerTimer keeps a second timer from starting.
     */
    private Timer timer;
    private LoginFragment loginFragment;
    private WebViewFragment webViewFragment;
    private LoginTokenPopup tokenPopup;

    // LaunchAndLogin Service & Receiver
    private MetaDataReceiver metaDataReceiver;
    private LoginReceiver launchAndLoginReceiver;
    private PlayingService playingService = null;
    private MetaDataService metaDataService = null;
    private LaunchAndLoginService launchAndLoginService = null;
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private PlayingService.IFetchPlayingDataService playingServiceInterface;
    /**
     * Bound flags are set in onServiceConnected and cleared on unbind or disconnect, so
     * unbindServices only unbinds connections that were actually delivered.
     */
    private boolean mBoundPlaying = false;
    private boolean mBoundMetaData = false;
    /**
     * Makes the metadata connection create a pager data manager once per resume; onPause and
     * onDestroy reset it so the next bind creates a fresh one.
     */
    private boolean firstFetchExecuted = false;
    private boolean mBoundLaunchAndLogin = false;
    /**
     * Set by handleActivityOnStop so the next onResume re-reads the channel list and scrolls back
     * to the current channel.
     */
    private boolean isBackFromBackground = false;
    /**
     * True while the timer-driven next-program flow is running;
     * handlePlayingFlowAfterGetProgramsFromServer then only reattaches the shared player instead
     * of starting a new playback flow.
     */
    private boolean isNextProgramFlow = false;
    /**
     * Makes onPhoneStateChanged act on edges only: loss is handled once until a connected state is
     * seen, and the reverse.
     */
    private boolean isNetworkAvailable = true;

    private Handler handler;

    private LoginManager loginManager;
    /**
     * Written by the timer thread and read by setupNextProgram; volatile so the other thread sees
     * the latest index.
     */
    private volatile int channelIndex;

    private DownloadsManagerSettingsFragment downloadsManagerSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        activity = this;

        // In release builds FLAG_SECURE keeps the window out of screenshots and non-secure
        // displays.
        if (AppController.isRelease()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Receivers must exist before onResume registers them with LocalBroadcastManager.
        initReceivers();
        // The flavor-based language is written to preferences first, so the setLanguage call on
        // the next line reads "iw" or "en" from it rather than an older choice.
        setLanguageByFlavore();
        Utils.setLanguage(getSharedPreferences("userPreference", MODE_PRIVATE).getString("user_language_prefrence", "en"), this);
        // The content view must be set before initUiElements and setVersionCodeDrawerMenu look up
        // views by ID.
        setContentView(SharedVodLayoutManager.getLayoutForClass(9));
        initServices();
        loginManager = AppController.getLoginManager();
        GeneralUtils.getInstance().init(this);
        AppController.getLoginManager().setloginManagerCallbacks(this);


        // The clicked channel ID is stored before initUiElements, because setUpPagerAdapter picks
        // the starting page from CURRENT_CHANNEL_ID; without the extra, the field keeps any value
        // it already had.
        Intent intent = getIntent();

        // taking data from the calling activity.
        if (intent.getStringExtra("clicked_channel") != null) {
            CURRENT_CHANNEL_ID = intent.getStringExtra("clicked_channel");
            AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
        }

        isTablet = Utils.isTablet(this);
        // The channel list and interactor must be loaded before initUiElements, which builds the
        // pager adapter from them.
        initChannelsData();
        setScreenOrientationByDeviceType();
        // Cleared so that the first fetched program list for the current channel can start
        // playback through startPlayingFlow.
        AppController.getPlayingManager().setAlreadyStartFlow(false);

        initUiElements();
        AppController.getPlayingManager().setErrorSessionOnFullScreen(false);
        // The version label is filled only online; in offline mode it keeps its layout text.
        if (!AppController.isOfflineMode()) {
            setVersionCodeDrawerMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume because the player screen or another activity may have left a
        // different orientation.
        setScreenOrientationByDeviceType();
        if (!AppController.isOfflineMode()) {
            // Online only: snapshots menus and parameters to the database, binds the services and
            // resumes downloads when the network rules allow it.
            saveOfflineData();
            bindServices();


            if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                AppController.getDownload2GoManager().resumeDownloadOnStartApp();
            }
            // Remembers the current fragment tag so a later successful launch_app result can
            // restore it.
            ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());


        }
        // Receivers are registered on every resume and unregistered in onPause, so broadcasts
        // reach this screen only while it is in the foreground.
        setUpFiltersAndRegisterReceivers();
        AppController.activityResumed();

        // The shared ErrorManager is pointed at this activity so error dialogs use this context
        // and callbacks.
        ErrorManager ev = ErrorManager.getInstance();
        ev.setContext(this);
        ev.setErrorManagerListener(this);


        setPlayingManagerListener();
        // The program-end timer starts here and is cancelled in prepareToOnStop; isNextProgramFlow
        // is cleared because any next-program flow from before the stop is stale.
        addProgramEndHandlerTimer();
        isNextProgramFlow = false;
        handleBackFromBigPlayerIfNeeded();
        // Runs last, after handleBackFromBigPlayerIfNeeded has re-synced the current channel.
        AppController.getPlayingManager().changeAllChannelNeedToBringToFalse();
    }

    private void setUpFiltersAndRegisterReceivers() {
        // Each filter takes a broadcast action plus an execute action; the playing receiver is
        // owned by the PlayingManager, not by this activity.
        IntentFilter launchAndLoginFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
        launchAndLoginFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(ChannelEventsActivityTablets.this).registerReceiver(launchAndLoginReceiver, launchAndLoginFilter);
        IntentFilter metaDataFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        metaDataFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(ChannelEventsActivityTablets.this).registerReceiver(metaDataReceiver, metaDataFilter);
        IntentFilter playingFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        playingFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        LocalBroadcastManager.getInstance(ChannelEventsActivityTablets.this).registerReceiver(AppController.getPlayingManager().getPlayingReceiver(), playingFilter);
    }

    private void bindServices() {
        Intent launchAndLoginIntent = new Intent(getApplicationContext(), LaunchAndLoginService.class);
        // BIND_AUTO_CREATE creates a service if it is not running; results arrive asynchronously
        // in the ServiceConnection fields below.
        bindService(launchAndLoginIntent, launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
        Intent metaDataIntent = new Intent(getApplicationContext(), MetaDataService.class);
        bindService(metaDataIntent, metaDataServiceConnection, Context.BIND_AUTO_CREATE);
        Intent playingIntent = new Intent(getApplicationContext(), PlayingService.class);
        bindService(playingIntent, playingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // Unbinds first, then stops the services, then unregisters receivers, so no service result
        // or broadcast reaches a paused screen.
        unbindServices();
        stopServices();
        unregisterReceivers();
        AppController.activityPaused();
        // Lets the next onResume bind create a new pager data manager.
        firstFetchExecuted = false;
        super.onPause();
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(ChannelEventsActivityTablets.this).unregisterReceiver(launchAndLoginReceiver);
        LocalBroadcastManager.getInstance(ChannelEventsActivityTablets.this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(ChannelEventsActivityTablets.this).unregisterReceiver(AppController.getPlayingManager().getPlayingReceiver());
    }

    private void stopServices() {
        // Each reference comes from ServicesManager in initServices or from a binder on
        // connection; a null reference is skipped.
        if (launchAndLoginService != null) {
            launchAndLoginService.stopSelf();
        }
        if (metaDataService != null) {
            metaDataService.stopSelf();
        }

        if (playingService != null) {
            playingService.stopSelf();
        }
    }


    private void unbindServices() {
        // Only connections that reached onServiceConnected are unbound, and each flag is cleared
        // so a second call does nothing.
        if (mBoundLaunchAndLogin) {
            unbindService(launchAndLoginServiceServiceConnection);
            mBoundLaunchAndLogin = false;
        }
        if (mBoundMetaData) {
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }
        if (mBoundPlaying) {
            unbindService(playingServiceConnection);
            mBoundPlaying = false;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Runs after the framework's onStop, so the activity is already invisible when playback is
        // stopped.
        prepareToOnStop();
    }

    public void prepareToOnStop() {
        // state 1 means the video is shown in full screen
        if (AppController.getPlayingManager().getVideoFragmentState() != 1) {
            handleActivityOnStop();
        } else {
            // In full screen only the bookmark progress handler is stopped and playback keeps
            // running.
            AppController.getPlayingManager().getSharedLinearPlayer().stopBookmarkProgressHandler();
        }
        // The timer is cancelled in both cases and restarted by the next onResume.
        cancelProgramEndHandlerTimer();
    }

    private void handleActivityOnStop() {
        // Stops playback, detaches the video view from the current page, cancels session creation
        // and closes the linear session before stopping the page's bookmark updates.
        AppController.getPlayingManager().stopPlayBack();
        AppController.getPlayingManager().removeVideoView(currentChannelPosition);
        AppController.getPlayingManager().cancelCreateSessionThread();
        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
        if (tabletsAdapter != null) {
            ChannelProgramsFragmentAdapter ad = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
            if (ad != null) {
                ad.stopBookmarkProgressHandler();
            }
        }
        // The next onResume treats this as a return from background and re-syncs the channel
        // position.
        isBackFromBackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A still-visible settings dialog is dismissed, and the reference is released in any case.
        if (downloadsManagerSettingsFragment != null) {
            if (downloadsManagerSettingsFragment.isResumed() && downloadsManagerSettingsFragment.isVisible()) {
                downloadsManagerSettingsFragment.dismiss();
            }
            downloadsManagerSettingsFragment = null;
        }
        firstFetchExecuted = false;
        // Another instance's onCreate may already have replaced the static reference, so only a
        // match is cleared.
        if (activity == this) {
            activity = null;
        }
        AppController.getPlayingManager().sharedLinearPlayerToNull();
    }

    private void handleBackFromBigPlayerIfNeeded() {


        // Runs only on return from the full-screen player or after a background stop; the channel
        // list is re-read because it may have changed meanwhile.
        if (AppController.getPlayingManager().getIsBackFromBigPlayerActivity() || isBackFromBackground) {


            if (!AppController.isOfflineMode()) {
                setBroadcastPhoneState();
            }
            // Set before scrolling so that onCurrentItemChanged ignores the item change caused by
            // the programmatic scroll.
            AppController.getPlayingManager().setItemChangedFirstTime(true);
            isBackFromBackground = false;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setScreenOrientationByDeviceType();
            }
            try {
                channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
                channelArrayList = channelsListInteractor.getChannelArrayList();

                // Example: if the interactor's current channel has the editorial ID of the fourth
                // list entry, the pager scrolls to index 3 and both positions become 3.
                int currentPosition = getCurrentPosition();
                currentChannelPosition = currentPosition;
                scrollPagerToChannelPosition(currentPosition);
                AppController.getPlayingManager().setCurrentChannel(channelArrayList.get(currentChannelPosition));
                channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                // The stored channel ID is refreshed only from a non-empty interactor ID, so an
                // empty one keeps the previous value.
                if (channelsListInteractor.getCurrentChannelID() != null && !channelsListInteractor.getCurrentChannelID().isEmpty()) {
                    CURRENT_CHANNEL_ID = channelsListInteractor.getCurrentChannelID();
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
                }

            } catch (Exception e) {
                // Any failure during re-sync, such as a missing current channel, is logged and the
                // screen keeps its previous position.
                e.printStackTrace();
            }


        }
    }

    private int getCurrentPosition() {
        // Finds the first channel whose editorial ID equals that of the interactor's current
        // channel; no match yields 0, the first page.
        int position = 0;

        for (int i = 0; i < channelArrayList.size(); i++) {
            if (channelArrayList.get(i).getChannelEditorial().getId().equals(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
                position = i;
                break;
            }
        }

        return position;
    }

    private void setPlayingManagerListener() {
        // Replaces the PlayingManager's callback each call, so only the latest registration
        // receives setNewCurrentProgram.
        AppController.getPlayingManager().setListenerChannelEventsActivity(new PlayingManager.PlayingManagerListenerChannelEventsActivity() {
            @Override
            public void setNewCurrentProgram(Channel channel) {
                setupNextProgram(channel);
            }
        });
    }

    private void setupNextProgram(Channel channel) {
        // The fetch list is prepared for the channel index found by the timer whether or not the
        // channel is current; only the current channel gets its next program set up.
        AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareCurrentFetchListByIndex(channelIndex);
        if (channel.getChannelEditorial().getId().equals(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
            // Marks the flow so the program list that arrives next reattaches the shared player
            // instead of restarting playback.
            isNextProgramFlow = true;
            AppController.getPlayingManager().setupNextProgram(channel);
        }
    }


    private void initServices() {
        // Service references are taken from ServicesManager and each service is started so that it
        // exists before onResume binds to it.
        launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        startService(new Intent(this, LaunchAndLoginService.class));
        metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this, MetaDataService.class));
        playingService = ServicesManager.getPlayingService();
        startService(new Intent(this, PlayingService.class));
    }

    private void initReceivers() {
        // Both receivers report back to this activity through their listener; the playing receiver
        // comes from the PlayingManager instead.
        launchAndLoginReceiver = new LoginReceiver();
        launchAndLoginReceiver.setListener(this);
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);

    }

    private void initChannelsData() {
        channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        channelArrayList = channelsListInteractor.getChannelArrayList();
    }

    public void setLanguageByFlavore() {
        // commit() writes synchronously, so the value is stored before onCreate reads it back.
        SharedPreferences sharedPreferences = getSharedPreferences("userPreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (AppController.isRTL()){
            editor.putString("user_language_prefrence", "iw").commit();
        } else {
            editor.putString("user_language_prefrence", "en").commit();
        }
    }

    private void setVersionCodeDrawerMenu(){
        // The version name shown comes from the installed package info; non-release builds prefix
        // it with "DEBUG: ".
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionCodeTv = (TextView) findViewById(R.id.channel_events_activity_version_code_tv);
        if(!AppController.isRelease()){
            versionCodeTv.setText("DEBUG: " + info.versionName);
        } else {
            versionCodeTv.setText(info.versionName);
        }

    }

    public void setScreenOrientationByDeviceType() {
        // Phones are held in portrait and tablets in sensor landscape; a request is made only when
        // the current orientation differs.
        if (!Utils.isTablet(this)) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }


    // navigation drawer
    private void initUiElements() {


        // init navigation drawer recycler view.
        navigation_drawer_recycler_view = (RecyclerView) findViewById(R.id.navigation_drawer_recycler_view);
        // Menu objects from the general declaration replace the stored ones only when present, so
        // the side menu otherwise keeps the earlier list.
        navigation_drawer_recycler_view.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        navigation_drawer_recycler_view.setLayoutManager(linearLayoutManager);
        if (GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
            ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
        }
        setUpSideMenuAdapter();


        // init bottom Navigation Recycler view
        bottomNavigationRecycler = (RecyclerView) findViewById(R.id.channel_events_activity_bottom_navigation_recycler_view);
        // For the "tricom" flavor the bar height is 8% of the screen height; for example 1200 px
        // gives 96 px.
        if(AppController.getFlavoreName().equals("tricom")) {
            int height = (int) (Utils.getHeight(this) * 0.08);
            bottomNavigationRecycler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        bottomNavigationRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bottomNavigationRecycler.setLayoutManager(linearLayoutManager2);
        // The bar reports clicks to onBottomNavigationBarItemClick; the item matching the BTV
        // universe ID is then marked selected.
        optionsBarAdapter = new OptionsBarAdapter(this, this);
        bottomNavigationRecycler.setAdapter(optionsBarAdapter);
        setBtvOptionsBarItemSelected();


        backButton = (ImageView) findViewById(R.id.channel_events_activity_linear_menu_image_view);
        socialMediaFaceBookButton = (ImageButton) findViewById(R.id.channel_events_activity_social_facebook_button);
        socialMediaYoutubeButton = (ImageButton) findViewById(R.id.channel_events_activity_social_youtube_button);
        // The social buttons are laid out but kept invisible, so they hold their space without
        // being clickable.
        socialMediaFaceBookButton.setVisibility(View.INVISIBLE);
        socialMediaYoutubeButton.setVisibility(View.INVISIBLE);

        // The menu image view acts as a back button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //**************  Navigation Drawer *************//
        toolbar = (Toolbar) findViewById(R.id.channel_events_activity_toolbar);
        setSupportActionBar(toolbar);
        // The empty title leaves the toolbar to the drawer toggle and menu icons.
        toolbar.setTitle("");

        // init navigation drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout; syncState matches the
        // icon to the drawer's current open state.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // In RTL the built-in indicator is turned off and the drawer is opened by the menu_right
        // item in onOptionsItemSelected instead.
        if(AppController.isRTL()){
            toggle.setDrawerIndicatorEnabled(false);
        }

        NavigationView nv = (NavigationView) findViewById(R.id.channel_events_activity_nav_view);
        FrameLayout.LayoutParams params_drawer = (FrameLayout.LayoutParams) drawer.getLayoutParams();
        DrawerLayout.LayoutParams params_nv = (DrawerLayout.LayoutParams) nv.getLayoutParams();

        // Drawer and navigation view gravity must match, RIGHT for RTL and LEFT otherwise, or the
        // drawer would open from the wrong side.
        if(AppController.isRTL()) {
            params_drawer.gravity = Gravity.RIGHT;
            params_nv.gravity = Gravity.RIGHT;
        } else {
            params_drawer.gravity = Gravity.LEFT;
            params_nv.gravity = Gravity.LEFT;
        }
        drawer.setLayoutParams(params_drawer);
        nv.setLayoutParams(params_nv);
        nv.setNavigationItemSelectedListener(this);


        /* Initialize the recyclerview that contain the programs */
        channelsRecyclerView = (DiscreteScrollView) findViewById(R.id.channel_events_activity_recycler_view);
        // Built last because it needs channelArrayList, channelsListInteractor and
        // CURRENT_CHANNEL_ID set by onCreate.
        setUpPagerAdapter();


        // Without search enabled the search view gets no click listener and keeps its layout
        // visibility.
        if (AppController.shouldShowSearch) {
            searchButton = (ImageView) findViewById(R.id.channel_events_activity_search_image_view);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // While parental control is active a translated message replaces the search
                    // dialog.
                    if (shouldPreventClicksForParentalControl()) {
                        Toast.makeText(ChannelEventsActivityTablets.this, ContentHelperUtils.getTranslationByKey("ParentalControlPopup_UniverseLocked_MessageText"), Toast.LENGTH_LONG).show();
                    } else {
                        (AppController.getUniversalsStackManager().getSearchFragment(ChannelEventsActivityTablets.this)).show(getSupportFragmentManager(), "SearchFragment");
                    }
                }
            });
            searchButton.setVisibility(AppController.shouldShowSearch ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Search clicks are refused while the launch manager reports the parental control state as
     * ACTIVE.
     */
    private boolean shouldPreventClicksForParentalControl() {

        boolean isPlayUniverse = "play".equals("play");
        boolean isParentalControlStateActive = AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE;

        return isPlayUniverse && isParentalControlStateActive;
    }

    private void setBtvOptionsBarItemSelected() {
        // Selects the first bar item whose numeric ID, as a string, equals the BTV universe ID;
        // with no match nothing is selected.
        List<BottomNavigationBarObject> list = optionsBarAdapter.getList();
        String btvUniverseStringId = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId();
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).getId()).equals(btvUniverseStringId)) {
                optionsBarAdapter.setSelectedItem(i, false);
                break;
            }
        }
    }

    private void setUpPagerAdapter() {
        // Nothing is built when there is no channel list, leaving the pager without an adapter.
        if (channelArrayList != null) {
            tabletsAdapter = new ChannelEventsActivityTabletsAdapter(activity, channelArrayList, channelsRecyclerView);
            channelsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
            channelsRecyclerView.setAdapter(tabletsAdapter);
            // Page changes animate over 150 ms, and pages off center shrink down to 80% size.
            channelsRecyclerView.setItemTransitionTimeMillis(150);
            channelsRecyclerView.setItemTransformer(
                    new ScaleTransformer.Builder()
                            .setMinScale(0.8f)
                            .build());

            // The loop does not break, so if several channels share the ID the last one wins; with
            // no match both positions stay 0.
            int position = 0;
            currentChannelPosition = 0;
            for (int i = 0; i < channelArrayList.size(); i++) {
                if (channelArrayList.get(i).getChannelEditorial().getId().equals(CURRENT_CHANNEL_ID)) {
                    currentChannelPosition = i;
                    position = i;
                }
            }
            // The pager is scrolled and then the interactor gets the same position and channel, so
            // both agree on the starting channel.
            scrollPagerToChannelPosition(position);
            channelsListInteractor.setCurrentChannelPosition(position);
            channelsListInteractor.setCurrentChannel(channelArrayList.get(currentChannelPosition));

            channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
            // The PlayingManager keeps this adapter so logout and playback code can reach the page
            // adapters.
            AppController.getPlayingManager().setChannelProgramsTabletsAdapter(tabletsAdapter);
        }
    }

    private void scrollPagerToChannelPosition(int pagerPosition) {
        // The listener is removed and added again right before the scroll so the scroll's item
        // change reaches onCurrentItemChanged.
        channelsRecyclerView.removeItemChangedListener(this);
        channelsRecyclerView.addOnItemChangedListener(this);
        channelsRecyclerView.scrollToPosition(pagerPosition);
    }

    private void setUpSideMenuAdapter() {
        // Rebuilt after login or logout, because the filtered menu depends on the login state.
        drawerMenuAdapter = new NavigationDrawerMenuAdapter(this, initDrawerMenuList(), navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setAdapter(drawerMenuAdapter);
        navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
    }


    private ArrayList<SideMenuObject> initDrawerMenuList() {
        ArrayList<SideMenuObject> resultSideMenuObjects = new ArrayList<>();
        // User type "3" appears in both states; "1" only when logged in and "2" only when logged
        // out. Other values are dropped.
        if (AppController.getIsLoggedIn()) { // filter only login = 1 OR login = 3
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("1") || sideMenuObject.getUser_type().equals("3")) {
                    resultSideMenuObjects.add(sideMenuObject);
                }
            }
        } else {    // filter only non-login = 2 OR login = 3
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("2") || sideMenuObject.getUser_type().equals("3")) {
                    resultSideMenuObjects.add(sideMenuObject);
                }
            }
        }

        // Sorts numerically by order_num: "9" comes before "10", where string order would put "10"
        // first; a non-numeric value throws NumberFormatException.
        Collections.sort(resultSideMenuObjects, new Comparator<SideMenuObject>() {
            @Override
            public int compare(SideMenuObject o1, SideMenuObject o2) {
                if (Integer.valueOf(o1.getOrder_num()).equals(Integer.valueOf(o2.getOrder_num()))) {
                    return 0;
                } else {
                    if (Integer.valueOf(o1.getOrder_num()) < Integer.valueOf(o2.getOrder_num())) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }
        });
        return resultSideMenuObjects;
    }

    @Override
    public void onNevigationDrawerItemClicked(SideMenuObject clickedSideMenuObject) {

        // The drawer is closed on the side it was opened from.
        drawer.closeDrawer(AppController.isRTL()  ? Gravity.RIGHT : Gravity.LEFT);
        // A URL is opened in a browser and the path is still matched below; it hits a case only if
        // it equals one of the names once prefixes are removed.
        if (Utils.pathIsUrl(clickedSideMenuObject.getApplication_path())) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedSideMenuObject.getApplication_path()));
            startActivity(webIntent);
        }

        // strip the flavor specific scheme prefixes
        String universalPath = clickedSideMenuObject.getApplication_path();
        universalPath = universalPath.replace("tricomvod://", "");
        universalPath = universalPath.replace("nextvod://", "");
        universalPath = universalPath.replace("hotplay://", "");


        switch (universalPath) {

            case "DownloadSettings":

                showDownloadsManagerSettingsFragment();
                break;

            case "login":
                showFirstStepLogin();
                break;

            case "terms":

                // The progress dialog stays up until the get_terms_of_service result arrives in
                // upDateUi.
                Utils.showProgressDialog(this);
                loginManager.serviceActionGetTermsOfService();
                break;

            case "disconnect":
                logout();
                break;
            case "ParentalControl":
                presentParentalControlDialog();
                break;
        }

    }

    private void presentParentalControlDialog() {

        // On confirmation the state flips between ACTIVE and NOT_ACTIVE, and the new state is
        // logged.
        Utils.ParentalControlDialog dialog = new Utils.ParentalControlDialog(this, AppController.getLaunchManager().getParentalControlState(), confirmed -> {
            if(confirmed){
                AppController.getLaunchManager().setParentalControlState(new WeakReference<>(this),
                        AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE ?
                                Utils.ParentalControlDialog.ParentalControlState.NOT_ACTIVE : Utils.ParentalControlDialog.ParentalControlState.ACTIVE);
                // Turning protection on also sets the primary and temporary universe IDs and
                // leaves this screen with a back press.
                if (AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE) {
                    AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getContext()), "22");
                    AppController.getUniversalsStackManager().setTempUniverseID("22");
                    onBackPressed();
                }
                AppController.getLaunchManager().logParentalControlState(AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE);
            }
        });
        dialog.show();
    }


    //*******************************************************//
    //                    Menu Drawer                        //
    //*******************************************************//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // RTL uses a right-side menu that holds the drawer button, matching the disabled toggle
        // indicator.
        if(AppController.isRTL()){
            getMenuInflater().inflate(R.menu.menu_right, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch toggles its drawer side: the menu_right item in RTL, the home button
        // otherwise.
        if(AppController.isRTL()) {
            if (item != null && item.getItemId() == R.id.menu_icon_right) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        } else {

            if (item != null && item.getItemId() == android.R.id.home) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        }

        // false is returned even after toggling, so the item stays available for other handlers.
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Navigation view selections are not handled; the drawer uses its own RecyclerView menu.
        return false;
    }

    @Override
    public void initializeDrmAgent() {
        super.initializeDrmAgent();
    }


    @Override
    public void startMainActivityWithRoot() {

    }

    @Override
    public void performSilentLoginBackFromBackground() {

    }

    @Override
    public void onThrowToRegistrationError() {

    }

    @Override
    public void onDataLoaded(String action, Intent intent) {

        // Handles service results by action name; other actions are ignored.
        switch (action) {



            case "getChannelProgramsForChannelAndMetaData":
                try {
                    Utils.dismissProgressDialog();

                    // Programs are parsed from the JSON extra; the channel's pending-fetch flag is
                    // cleared before the list is shown so it is not fetched again.
                    if (intent.getStringExtra("getChannelProgramsForChannelAndMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent.getStringExtra("getChannelProgramsForChannelAndMetaData"));
                        String channelId = intent.getStringExtra("CHANNEL_ID");
                        AppController.getPlayingManager().getChannelProgramsPagerDataManager().setChannelBringDataToFalse(channelId);
                        setFragmentPrograms(programs, channelId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Each search action opens the first result: the search dialog is dismissed, the
            // screen closed and the first editorial saved for the next screen to start from.
            case "get_editorials_for_search_result":
                try {
                    if (intent.getStringExtra("get_editorials_for_search_result") != null) {
                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject(intent.getStringExtra("get_editorials_for_search_result"));
                        // The search dialog is dismissed and the screen left before the first
                        // result is read. An empty result list leaves the search dialog open.
                        if (editorials.getEditorials() != null && editorials.getEditorials().size() > 0) {
                            AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                            onBackPressed();
                            AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId((BaseObject) editorials.getEditorials().get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


            // Same as the editorial case, but for node results.
            case "get_nodes_for_search_result":
                try {
                    if (intent.getStringExtra("get_nodes_for_search_result") != null) {
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent.getStringExtra("get_nodes_for_search_result"));
                        if (nodes.getNodes() != null && nodes.getNodes().size() > 0) {
                            AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                            onBackPressed();
                            AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId((BaseObject) nodes.getNodes().get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }



    /**
     * Handles the programs fetched for a channel by the
     * getChannelProgramsForChannelAndMetaData call.
     */
    public void setFragmentPrograms(Programs programs, String zapNumber) {
        // Pages are matched by the first program's zap number; the zapNumber parameter is only
        // used when the list is empty.
        if (programs.getProgramArrayList().size() > 0) {
            for (int z = 0; z < channelArrayList.size(); z++) {

                Channel channel = channelArrayList.get(z);

                // Example: a channel whose tvChannel is 12 matches programs whose first zap number
                // is "12".
                if (String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(((Program) programs.getProgramArrayList().get(0)).getZapNumber())) {
                    if (channel != null && programs.getProgramArrayList() != null && programs.getProgramArrayList().size() > 0) {

                        // The list is set both on the channel and on its page adapter; a page not
                        // yet initialized gets its programs recycler shown.
                        ChannelProgramsFragmentAdapter ad = tabletsAdapter.getAdapterAtPosition(z);
                        ad.getChannel().setProgramArrayList(programs.getProgramArrayList());
                        ad.setList(programs.getProgramArrayList());
                        if (!ad.isInitialized()) {
                            tabletsAdapter.showProgramsRecycler(z);
                        }


                        // Only the current channel's arrival drives playback; the loop stops at
                        // the first matching channel.
                        if (isItCurrentChannel(z)) {
                            handlePlayingFlowAfterGetProgramsFromServer(ad);

                        }
                        break;
                    } else {

                        AppController.getPlayingManager().setAlreadyStartFlow(true);
                        AppController.getPlayingManager().setItemChangedFirstTime(false);
                        break;
                    }
                }
            }
        } else {
            handleProgramSizeIsZeroAfterFetch(zapNumber);
        }


    }

    private void handlePlayingFlowAfterGetProgramsFromServer(ChannelProgramsFragmentAdapter ad) {
        // Outside the next-program flow, the flags are reset and playback is started after a 200
        // ms delay on the calling thread's looper.
        if (!isNextProgramFlow) {

            AppController.getPlayingManager().setItemChangedFirstTime(false);
            AppController.getPlayingManager().setAlreadyStartFlow(false);
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    // After the full-screen player the shared player is moved back into this
                    // page's view, unless a full-screen session error occurred, in which case the
                    // screen stops playback like onStop.
                    if (AppController.getPlayingManager().getIsBackFromBigPlayerActivity()) {

                        if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                            AppController.getPlayingManager().getSharedLinearPlayer().setContext(ChannelEventsActivityTablets.this);
                            AppController.getPlayingManager().setupNextProgram(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel());
                            ad.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                            // If the full-screen player ran offline, the flags are reset and a
                            // fresh playing flow is started for the current channel.
                            if (!AppController.getPlayingManager().isOfflineModeBigPlayer()) {
                                if (!AppController.getPlayingManager().getSessionErrorFlagWhenErrorAppearInFullScreen()) {
                                    AppController.getPlayingManager().removeVideoView(AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannelPosition());
                                    AppController.getPlayingManager().getPlayingManagerLinearListener().resumeVideo();
                                    ad.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                                } else {
                                    prepareToOnStop();
                                }
                            } else {
                                AppController.getPlayingManager().setAlreadyStartFlow(false);
                                AppController.getPlayingManager().setOfflineModeBigPlayer(false);
                                startPlayingFlow(currentChannelPosition);
                            }

                        }

                        AppController.getPlayingManager().setIsBackFromBigPlayerActivity(false);
                    } else {
                        // A session error from full screen blocks the automatic start.
                        if (!AppController.getPlayingManager().getSessionErrorFlagWhenErrorAppearInFullScreen()) {
                            startPlayingFlow(currentChannelPosition);
                        }
                    }
                    // The full-screen error flag is cleared in every branch, so it affects only
                    // the first program list after full screen.
                    AppController.getPlayingManager().setErrorSessionOnFullScreen(false);
                }
            }, 200);


        } else {

            // In the next-program flow only the current page is updated: its video view is
            // replaced by the shared player, and the flow flag is cleared.
            if (ad.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                    ad.removeVideoView();
                    ad.setVideoView(AppController.getPlayingManager().getSharedLinearPlayer());
                    AppController.getPlayingManager().getSharedLinearPlayer().setAdded(true);
                }

                isNextProgramFlow = false;
            }
        }
    }

    /**
     * Finds the first channel whose tvChannel equals zapNumber; only that one is updated.
     */
    private void handleProgramSizeIsZeroAfterFetch(String zapNumber) {

        for (int z = 0; z < channelArrayList.size(); z++) {
            Channel channel = channelArrayList.get(z);
            if (String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(zapNumber)) {
                ChannelProgramsFragmentAdapter ad = tabletsAdapter.getAdapterAtPosition(z);
                // An uninitialized page gets its programs recycler shown; an initialized one shows
                // the empty-programs state.
                if (!ad.isInitialized()) {
                    tabletsAdapter.showProgramsRecycler(z);
                } else {
                    tabletsAdapter.showNoPrograms(z);
                }

                // For the current channel the flow is marked started so that playback is not
                // attempted with no programs.
                if (isItCurrentChannel(z)) {
                    AppController.getPlayingManager().setAlreadyStartFlow(true);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);
                    break;
                } else {
                    break;
                }
            }
        }
    }

    private boolean isItCurrentChannel(int position) {
        return position == currentChannelPosition;
    }

    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {

        // Ignored while the item-changed-first-time flag is set, which covers the programmatic
        // scroll after resume.
        if (!AppController.getPlayingManager().getItemChangedFirstTime()) {

            // The outer check means only an actual page change reaches this code, so the final
            // else branch below runs only if the position changes during the block.
            if (adapterPosition != currentChannelPosition) {
                ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
                adapter.stopBookmarkProgressHandler();

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                // Playback stops and the video view leaves the old page, unless full screen is
                // pressed or the return from the big player is still in progress.
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null && !AppController.getPlayingManager().getSharedLinearPlayer().isFullScreenPressed()) {
                    if(!AppController.getPlayingManager().getIsBackFromBigPlayerActivity()){
                        AppController.getPlayingManager().stopPlayBack();
                        AppController.getPlayingManager().removeVideoView(currentChannelPosition);
                        AppController.getPlayingManager().sharedLinearPlayerToNull();
                    }
                }


                SharedLinearPlayer.ChannelProgramsPagerDataManager pagerDataManager = AppController.getPlayingManager().getChannelProgramsPagerDataManager();
                if (pagerDataManager != null) {
                    // Example: moving from page 3 to 4 prepares fetches for RIGHT_SWIPE, from 3 to
                    // 2 for LEFT_SWIPE; the interactor gets the new position and channel ID either
                    // way.
                    if (adapterPosition > currentChannelPosition) {
                        currentChannelPosition = adapterPosition;
                        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(((Channel) channelsListInteractor.getChannelArrayList().get(currentChannelPosition)).getChannelEditorial().getId());
                        pagerDataManager.prepareNextFetchListByDirectionForTablet(SharedLinearPlayer.Direction.RIGHT_SWIPE);
                    } else if (adapterPosition < currentChannelPosition) {
                        currentChannelPosition = adapterPosition;
                        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(((Channel) channelsListInteractor.getChannelArrayList().get(currentChannelPosition)).getChannelEditorial().getId());
                        pagerDataManager.prepareNextFetchListByDirectionForTablet(SharedLinearPlayer.Direction.LEFT_SWIPE);
                    } else {
                        currentChannelPosition = adapterPosition;
                        channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                        channelsListInteractor.setCurrentChannelID(((Channel) channelsListInteractor.getChannelArrayList().get(currentChannelPosition)).getChannelEditorial().getId());
                        pagerDataManager.prepareCurrentFetchList();
                    }



                    // The old channel's session creation is cancelled and its session closed
                    // before the new channel becomes current.
                    AppController.getPlayingManager().cancelCreateSessionThread();
                    AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
                    AppController.getPlayingManager().getChannelsListInteractor().setCurrentChannel((Channel) AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(currentChannelPosition));

                }
                // Clearing the started flag lets the next program list for the new channel start
                // playback.
                if (AppController.getPlayingManager().getSharedLinearPlayer() != null) {
                    AppController.getPlayingManager().setAlreadyStartFlow(false);
                }

            }
        }

    }

    @Override
    public void onBottomNavigationBarItemClick(String itemID) {
        // The chosen universe ID is stored and this screen is left, so the previous screen can
        // open that universe.
        AppController.getUniversalsStackManager().setTempUniverseID(itemID);
        onBackPressed();

    }


    @Override
    public void upDateUi(String socketType, Intent intent) {

        // Handles login and launch results by socket type; unknown types are ignored.
        switch (socketType) {

            case "logout":

                Utils.dismissProgressDialog();
                try {
                    boolean isLogoutSuccess = intent.getBooleanExtra("logout", false);
                    // On success the app signs in anonymously, rebuilds the menu for logged-out
                    // users, stops playback, locks the current page and clears favourites.
                    if (isLogoutSuccess) {
                        AppController.setIsLoggedIn(false);
                        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
                        setUpSideMenuAdapter();
                        AppController.getPlayingManager().stopPlayBack();
                        AppController.getPlayingManager().removeVideoView(currentChannelPosition);
                        AppController.getPlayingManager().sharedLinearPlayerToNull();
                        AppController.getPlayingManager().getChannelProgramsTabletsAdapter().getAdapterAtPosition(currentChannelPosition).setLockImageViewVisible();
                        AppController.getPlayingManager().getChannelProgramsTabletsAdapter().getAdapterAtPosition(currentChannelPosition).notifyDataSetChanged();
                        ApplicationContent.getInstance().setFavouritesLists(new ArrayList<>());
                        // Downloads are fetched again for all flavors but "tricom".
                        if(!AppController.getFlavoreName().equals("tricom")) {
                            AppController.getDownload2GoManager().fetchSharedVodDownloads();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


            // For this result and the two silent-login results below, only the progress dialog is
            // dismissed.
            case "executeAnonymousLogin":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("executeAnonymousLogin", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


            case "startSilentLoginSessionOpenFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("startSilentLoginSessionOpenFromSessionManager", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


            case "startSilentLoginSessionClosedFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    intent.getBooleanExtra("startSilentLoginSessionClosedFromSessionManager", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case "launch_login":
                Utils.dismissProgressDialog();
                try {
                    // After login for "next" or "tricom" the login dialog closes; "tricom" also
                    // rebuilds the menu and restarts playback on the current channel.
                    boolean isLoginOpen = intent.getBooleanExtra("launch_login", false);
                    // handle when come from login to operation depending of type login.
                    if (isLoginOpen) {

                        if (AppController.getFlavoreName().equals("next") || AppController.getFlavoreName().equals("tricom")) {
                            if (loginFragment != null) {
                                loginFragment.dismiss();

                                if(AppController.getFlavoreName().equals("tricom")){
                                    setUpSideMenuAdapter();
                                    channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                                    AppController.getPlayingManager().startPlayingFlow(this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
                                }
                            }

                        }
                    } else {
                        // A failed login closes a showing SMS token popup.
                        if (tokenPopup != null && tokenPopup.isShowing()) {
                            tokenPopup.dismiss();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }


                break;


            case "get_terms_of_service":
                try {
                    // The terms dialog is shown when requested; otherwise the progress dialog from
                    // the terms request is dismissed.
                    boolean isNeedToShowTerms = intent.getBooleanExtra("get_terms_of_service", false);
                    if (isNeedToShowTerms) {
                        showTermsDialog();
                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "launch_app":

                // On success the offline message is hidden (outside "tricom") and the fragment tag
                // saved in onResume or on network loss is restored if not empty.
                if (!AppController.isOfflineMode()) {
                    Utils.dismissProgressDialog();
                }
                try {
                    boolean isSuccess = intent.getBooleanExtra("launch_app", false);
                    if (isSuccess) {
                        // init view
                        if (!AppController.getFlavoreName().equals("tricom")) {
                            showDataNotAvailableDialog(false);
                        } else {
                            Utils.dismissProgressDialog();
                        }

                        if(!ApplicationContent.getInstance().getCurrentFragmentTagFallback().isEmpty()){
                            AppController.getUniversalsStackManager().setCurrentFragmentTag(ApplicationContent.getInstance().getCurrentFragmentTagFallback());
                        }
                    } else {
                        // A failed launch enters offline mode only when GO_OFFLINE is present and
                        // true.
                        if (intent.hasExtra("GO_OFFLINE") && intent.getBooleanExtra("GO_OFFLINE", false)) {


                            super.enterOfflineMode();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "startSilentLoginOrAnonymousSignIn":
                if (!AppController.isOfflineMode()) {
                    Utils.dismissProgressDialog();
                }
                try {
                    // On success the menu is rebuilt for the new login state and, if the app was
                    // offline, the online state is restored.
                    boolean isSuccess = intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false);
                    if (isSuccess) {
                        setUpSideMenuAdapter();
                        handleBackFromOfflineMode(true);
                        if(!AppController.getFlavoreName().equals("tricom")) {
                            showDataNotAvailableDialog(false);
                        }
                        Utils.dismissProgressDialog();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case "continue_login_sequence_with_chosen_account":
                try {
                    // On success the login dialog closes and the menu is rebuilt; the progress
                    // dialog is dismissed either way.
                    boolean isSuccess = intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false);
                    if (isSuccess) {
                        Utils.dismissProgressDialog();
                        loginFragment.dismiss();
                        setUpSideMenuAdapter();
                    } else {
                        Utils.dismissProgressDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "continue_login_with_sms_token":
                try {
                    boolean isSuccess = intent.getBooleanExtra("continue_login_with_sms_token", false);
                    if (isSuccess) {
                        // The popup is dismissed on the UI thread, since this result may arrive on
                        // another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tokenPopup != null) {
                                    tokenPopup.dismiss();
                                }
                            }
                        });

                        if (UserLoginData.getUser().getAccountsArray() != null && UserLoginData.getUser().getAccountsArray().size() > 1) {
                            // several accounts, the account picker handles the rest
                            Utils.dismissProgressDialog();

                        } else {
                            // A single account finishes here: the login dialog closes, the menu is
                            // rebuilt and playback restarts on the current channel.
                            loginFragment.dismiss();
                            setUpSideMenuAdapter();
                            if (AppController.getFlavoreName().equals("next")) {

                                Utils.dismissProgressDialog();

                            }
                            // The item-changed listener removed by showFirstStepLogin is added
                            // back before playback restarts.
                            if (channelsRecyclerView != null) {
                                channelsRecyclerView.addOnItemChangedListener(this);
                            }
                            setPlayingManagerListener();
                            channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                            AppController.getPlayingManager().startPlayingFlow(this, currentChannelPosition, channelArrayList.get(currentChannelPosition));


                            // The page's bookmark updates are stopped right after the playing flow
                            // is started.
                            tabletsAdapter.getAdapterAtPosition(currentChannelPosition).stopBookmarkProgressHandler();
                        }
                    } else {

                        Utils.dismissProgressDialog();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void showFirstStepLogin() {
        // The pager's item-changed listener is removed while the login dialog is up, and added
        // back by onLoginFragmentDismissed or a successful SMS login.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
        channelsRecyclerView.removeItemChangedListener(this);
    }


    @Override
    public void showSmsTokenPopup() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A showing popup is reused for a resend; otherwise a new one is created. Both run
                // on the UI thread.
                if (tokenPopup != null && tokenPopup.isShowing()) {
                    tokenPopup.hideProgressBarAndShowResendBtn();
                } else {
                    tokenPopup = new LoginTokenPopup(ChannelEventsActivityTablets.this, R.style.DialogStyle);
                    tokenPopup.show();
                }
            }
        });
    }


    @Override
    public void showAccountsPopup(ArrayList<String> accountsNumbersArr) {
        // The account picker receives the account numbers to list.
        Utils.AccountsPickerDialog dialog = new Utils.AccountsPickerDialog(this, accountsNumbersArr);
        dialog.show();
    }

    @Override
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(ChannelEventsActivityTablets.this);
            }
        });

    }

    @Override
    public void showRegistrationWebView() {
        // The registration page URL is read from the general declaration parameters and opened in
        // a browser.
        Uri webPage = Uri.parse(String.valueOf(GeneralDeclaration.getInstance().getData().getGdParametersArr().get("registerUrl")));
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
        startActivity(intent);
    }


    private void logout() {
        drawer.closeDrawer(AppController.isRTL()  ? Gravity.RIGHT : Gravity.LEFT);
        // The actual logout starts only after the popup calls onLogoutConfirm.
        LogoutPopup logoutPopup = new LogoutPopup(this);
        logoutPopup.show();

    }

    //********************************************************************//
    //                        Show Terms Of service                       //
    //********************************************************************//

    private void showTermsDialog() {
        // This activity receives the legal conditions callbacks.
        LegalConditionsFragment lc = new LegalConditionsFragment(this, R.style.DialogStyle);
        lc.setListener(this);
        lc.show();
    }

    @Override
    public void onLoginFragmentDismissed() {
        // Restores swipe handling after the login dialog removed it.
        channelsRecyclerView.addOnItemChangedListener(this);
    }

    @Override
    public void onLogoutConfirm() {
        // The linear session is closed before logging out; the result arrives in upDateUi as
        // "logout".
        Utils.showProgressDialog(this);

        AppController.getPlayingManager().cancelCreateSessionThread();
        AppController.getPlayingManager().serviceActionCloseLinearSession(AppController.getPlayingManager().getCurrentSessionId());
        AppController.getLoginManager().serviceActionLogout();
    }

    @Override
    public void onSmsReceived(String token) throws Exception {
        // A token that arrives with no popup is ignored.
        if (tokenPopup != null) {
            tokenPopup.setToken(token);
        }
    }

    @Override
    public void dismissProgresssBar() {
        Utils.dismissProgressDialog();
    }

    private void startPlayingFlow(int currentChannelPosition) {
        // The parameter hides the static field of the same name, so the static field is named
        // explicitly when removing the old video view.
        ChannelProgramsFragmentAdapter ad = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);

        if (ad != null) {
            if (AppController.getPlayingManager().isChannelContentAcquired(ad.getChannel())) {
                // Starting is skipped when a flow is already marked started; the flag is set
                // before starting so a second call in between is also skipped.
                if (!AppController.getPlayingManager().isAlreadyStartFlow()) {
                    AppController.getPlayingManager().setAlreadyStartFlow(true);
                    AppController.getPlayingManager().setItemChangedFirstTime(false);
                    AppController.getPlayingManager().stopPlayBack();
                    AppController.getPlayingManager().removeVideoView(ChannelEventsActivityTablets.currentChannelPosition);
                    AppController.getPlayingManager().sharedLinearPlayerToNull();
                    AppController.getPlayingManager().startPlayingFlow(this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
                }
            } else {
                // A channel whose content is not acquired shows the lock image instead of playing.
                ad.setLockImageViewVisible();
            }
        }

    }

    /**
     * Returns the index of the current, next or previous channel whose current program
     * did not end yet, or -1 if there is none.
     */
    private int programDidEnd() {

        // Checks the current channel, then the next, then the previous. Example: current index 4
        // has ended and index 5 has not, so 5 is returned.
        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();

        // get the channel count
        int channelCount = channelsListInteractor.getChannelArrayList().size();
        // get the index from the master list for the given channel
        int currentChannelPositionFromChannelListInteracor = channelsListInteractor.getCurrentChannelPosition();

        // get the channel list from the master list of interactor
        ArrayList<Channel> channelArrayList = channelsListInteractor.getChannelArrayList();

        // Check if the current channel (given index) has a program which did not end yet.
        if (checkIfChannelProgramListAndCurrentProgramNotNull(channelArrayList, currentChannelPositionFromChannelListInteracor)
                && !ContentHelperUtils.isCurrentProgramDidEnd(channelArrayList.get(currentChannelPositionFromChannelListInteracor).getCurrentProgram())) {

            return currentChannelPositionFromChannelListInteracor;
        }

        // Bounds are checked here for the next and previous index; the helper only checks the
        // upper bound.
        if (currentChannelPositionFromChannelListInteracor + 1 < channelCount
                && checkIfChannelProgramListAndCurrentProgramNotNull(channelArrayList, currentChannelPositionFromChannelListInteracor + 1)
                && !ContentHelperUtils.isCurrentProgramDidEnd(channelArrayList.get(currentChannelPositionFromChannelListInteracor + 1).getCurrentProgram())) {
            return currentChannelPositionFromChannelListInteracor + 1;
        }

        if (currentChannelPositionFromChannelListInteracor - 1 >= 0
                && checkIfChannelProgramListAndCurrentProgramNotNull(channelArrayList, currentChannelPositionFromChannelListInteracor - 1)
                && !ContentHelperUtils.isCurrentProgramDidEnd(channelArrayList.get(currentChannelPositionFromChannelListInteracor - 1).getCurrentProgram())) {

            return currentChannelPositionFromChannelListInteracor - 1;
        }

        return -1;
    }

    private boolean checkIfChannelProgramListAndCurrentProgramNotNull(ArrayList<Channel> channelList, int channelPosition) {
        // True only for a non-empty list, an index below its size, and a non-null channel with a
        // non-null current program.
        return (channelList != null && channelList.size() > 0) && channelPosition < channelList.size()
                && (channelList.get(channelPosition) != null && channelList.get(channelPosition).getCurrentProgram() != null);
    }


    // starts the timer
    public void addProgramEndHandlerTimer() {

        // The task first runs at once and then every 1000 ms on the timer's own thread, not on the
        // UI thread.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // Runs only with a current channel and when online; when a program is found,
                    // its index is stored before startNextProgramFlow reads it.
                    if (AppController.getPlayingManager().getChannelsListInteractor().getCurrentChannel() != null) {

                        if (!AppController.isOfflineMode()) {
                            int endedIndex = programDidEnd();

                            if (endedIndex != -1) {
                                channelIndex = endedIndex;
                                setPlayingManagerListener();
                                startNextProgramFlow();
                            }
                            // Progress bars are refreshed each tick whether or not a program was
                            // found.
                            handlerProgressBarForOtherVisibleChannel();
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    private void handlerProgressBarForOtherVisibleChannel() {

        // Updates the current page and its neighbors; a page is updated only if its channel has
        // more than one program and its previous progress animation finished.
        int itemsCount = tabletsAdapter.getItemCount();
        ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);

        if (adapter != null && adapter.getChannel() != null && adapter.getChannel().getProgramArrayList().size() > 1 && adapter.isProgressBarAnimationDidEnd()) {
            adapter.updateProgressBar(adapter.getChannel());
        }

        if (currentChannelPosition + 1 < itemsCount) {
            ChannelProgramsFragmentAdapter adapter1 = tabletsAdapter.getAdapterAtPosition(currentChannelPosition + 1);
            if (adapter1 != null && adapter1.getChannel() != null && adapter1.getChannel().getProgramArrayList().size() > 1 && adapter1.isProgressBarAnimationDidEnd()) {
                adapter1.updateProgressBar(adapter1.getChannel());
            }
        }

        if (currentChannelPosition - 1 >= 0) {
            final ChannelProgramsFragmentAdapter adapter2 = tabletsAdapter.getAdapterAtPosition(currentChannelPosition - 1);

            if (adapter2 != null && adapter2.getChannel() != null && adapter2.getChannel().getProgramArrayList().size() > 1 && adapter2.isProgressBarAnimationDidEnd()) {
                adapter2.updateProgressBar(adapter2.getChannel());
            }
        }
    }

    private void startNextProgramFlow() {
        // prepareNextCurrentProgramFlow must run on the UI thread. channelIndex is read before
        // posting, so the Runnable uses the index of this tick.
        final int index = channelIndex;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppController.getPlayingManager().prepareNextCurrentProgramFlow(index);
            }
        });
    }

    // cancels the timer
    public void cancelProgramEndHandlerTimer() {

        // cancel the timer
        if (timer != null) {
            // Cancelling stops later runs; the reference is cleared so addProgramEndHandlerTimer
            // can schedule a new timer.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onSearchFragmentDismiss() {

        // The current fetch list is prepared again after search closes, when a pager data manager
        // exists.
        if(AppController.getPlayingManager().getChannelProgramsPagerDataManager() != null) {
            AppController.getPlayingManager().getChannelProgramsPagerDataManager().prepareCurrentFetchList();
        }
    }

    /**
     * Returns the last activity of this class to run onCreate, or null before the first one or
     * after that activity is destroyed.
     */
    public static Context getContext() {
        if (activity != null) {
            return activity;
        }
        return null;
    }

    public static String getClassName() {
        return ChannelEventsActivityTablets.class.getName();
    }


    @Override
    public void onPhoneStateChanged(int newPhoneState) {
        super.onPhoneStateChanged(newPhoneState);
        // Only changes of state act: loss saves the fragment tag, stops playback and shows
        // progress; states 0 and 1 after a loss show progress.
        switch (newPhoneState) {
            // -1 means there is no connection
            case -1:
                // Further -1 events are ignored until a connected state is seen.
                if (isNetworkAvailable) {
                    isNetworkAvailable = false;
                    ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());
                    prepareToOnStop();

                    Utils.showProgressDialog(getContext());
                }
                break;
            case 0:
            case 1:

                // The progress dialog shown here is dismissed by upDateUi when launch_app or
                // startSilentLoginOrAnonymousSignIn results arrive.
                if (!isNetworkAvailable) {
                    isNetworkAvailable = true;
                    Utils.showProgressDialog(getContext());
                }
                break;
        }

    }

    public void showDataNotAvailableDialog(boolean isOpen) {

        // true swaps the channel pager for the translated no-data message; false shows the pager
        // again.
        TextView textView = (TextView) findViewById(R.id.next_tv_activity_offline_message_tv);
        textView.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_MainScreen_NoDataTitle"));
        if(isOpen){
            channelsRecyclerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            channelsRecyclerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);

        }
    }


    public void handleBackFromOfflineMode(boolean isLoginSuccess) {

        if (isLoginSuccess) {

            // Acts only when login succeeded and the app was offline.
            if (AppController.isOfflineMode()) {
                AppController.setOfflineMode(false);
                if (GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
                    ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
                }

                // The universe content saved before going offline becomes current again, if there
                // is any.
                if (ApplicationContent.getInstance().getFallbackUniverseContent() != null) {
                    ApplicationContent.getInstance().setUniverseContentArrayList(ApplicationContent.getInstance().getFallbackUniverseContent());
                }
                // The services are bound and the screen built again, since offline mode skipped
                // binding in onResume.
                bindServices();
                initUiElements();
            }

        }
    }

    private void saveOfflineData() {

        // Each resume online stores the universes, the side menu filtered for the current login
        // state, translations and parameters for offline use.
        DBOfflineDataManager manager = new DBOfflineDataManager();
        manager.insertUniversArray(OfflineJsonHandler.createUniverseArrayJSONObject(ApplicationContent.getInstance().getUniversesArray()));
        manager.insertSideMenuArray(OfflineJsonHandler.createSideMenuArrayJSONObject(initDrawerMenuList()));
        manager.insertTranslationsArray(GeneralDeclaration.getInstance().getTranslationsObject());
        manager.insertGDParametersArray(GeneralDeclaration.getInstance().getGdParametersObject());
    }


    /**
     * The binder serves both as LocalBinder for the service object and as the fetch interface
     * handed to the login manager.
     */
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            LaunchAndLoginService.LocalBinder binder = (LaunchAndLoginService.LocalBinder) service;
            launchAndLoginService = binder.getService();
            mBoundLaunchAndLogin = true;
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) service;
            // The login manager gets the binder only if it was already set in onCreate.
            if (loginManager != null) {
                loginManager.setServiceBinder(launchAndLoginInterface);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // An unexpected disconnect clears the reference, so stopServices and unbindServices
            // skip this service.
            launchAndLoginService = null;
            mBoundLaunchAndLogin = false;
        }
    };

    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
            metaDataService = binder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) service;
            if (AppController.getMetaDataManager() != null) {
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            }
            if (AppController.getFavoritesManager() != null) {
                AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
            }
            // The first metadata connection after each reset creates a new pager data manager for
            // the interactor, but not in offline mode.
            if (!firstFetchExecuted) {
                if (!AppController.isOfflineMode()) {
                    firstFetchExecuted = true;
                    SharedLinearPlayer.ChannelProgramsPagerDataManager channelProgramsPagerDataManager = new SharedLinearPlayer.ChannelProgramsPagerDataManager(AppController.getPlayingManager().getChannelsListInteractor(), false);
                    AppController.getPlayingManager().setChannelProgramsPagerDataManager(channelProgramsPagerDataManager);
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            metaDataService = null;
            mBoundMetaData = false;
        }
    };

    private final ServiceConnection playingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The playing binder is handed to the PlayingManager, which uses it for session and
            // playback requests.
            PlayingService.LocalBinder binder = (PlayingService.LocalBinder) service;
            playingService = binder.getService();
            mBoundPlaying = true;
            playingServiceInterface = (PlayingService.IFetchPlayingDataService) service;
            if (AppController.getPlayingManager() != null) {
                AppController.getPlayingManager().setServiceBinder(playingServiceInterface);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playingService = null;
            mBoundPlaying = false;
        }
    };

    private void showDownloadsManagerSettingsFragment() {

        // One dialog instance is reused on each menu click and released in onDestroy.
        if (downloadsManagerSettingsFragment == null) {
            downloadsManagerSettingsFragment = new DownloadsManagerSettingsFragment();
        }
        downloadsManagerSettingsFragment.show(getSupportFragmentManager(), "downloads_manager_settings");
    }
}
