/*
 * Runs a channel-browsing screen: a horizontal pager holds one program list per channel, and on
 * phones a logo pager above it stays in step. On resume it binds three local services, registers
 * local broadcast receivers and starts a one-second timer; pause and stop take these down again.
 * Results come back through the receiver callbacks onDataLoaded and upDateUi, which fill the
 * per-channel adapters and drive the shared playing manager to start, resume or stop linear
 * playback. The selected channel is held in three places: the static currentChannelPosition, the
 * channels list interactor and the playing manager. The swipe and restore paths update all three
 * together. Login, logout, the drawer menu, parental control, search, and call, network and
 * rotation events are all handled by this same activity.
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
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.navigation.NavigationView;

import il.velriza.tricom.login.UserLoginData;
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
import il.net.sysazo.sharedvod.managers.CallsStateManager;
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
import il.net.sysazo.sharedvod.ui.adapters.ChannelEvetsActivityLogoAdapter;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;
import il.net.sysazo.sharedvod.ui.adapters.NavigationDrawerMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.SharedLinearPlayer;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DSVOrientation;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.SearchFragment;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity registers itself as the listener for the receivers, login manager, popups, drawer,
 * bottom bar and channel pager. Any of these callbacks can run while the activity is resumed.
 */
public class ChannelEventsActivity extends BaseActivity implements MetaDataReceiver.MetaDataReceiverListener,
        NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener, ErrorManager.ErrorManagerListener,
        OptionsBarAdapter.OptionsBarAdapterListener, LoginManager.LoginManagerCallbacks, LoginReceiver.DataReceiverListener,
        LogoutPopup.LogoutListener, DiscreteScrollView.OnItemChangedListener, IncomingSmsReceiver.IncomingSmsReceiverListener,
        LegalConditionsFragment.LegalConditionsFragmentListener, NavigationView.OnNavigationItemSelectedListener,
        SearchFragment.SearchFragmentDismissListener {

    // Views.
    private DiscreteScrollView channelsRecyclerView;
    /**
     * Assigned only in setUpChannelLogoRecyclerViewForMobile, which runs on phones alone. On
     * tablets this stays null, so code that reaches it has to check for null first.
     */
    private DiscreteScrollView logoRecylerView;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private RecyclerView navigation_drawer_recycler_view;
    private ImageView backButton;
    private ImageView socialMediaFaceBookButton;
    private ImageView socialMediaYoutubeButton;
    private RecyclerView bottomNavigationRecycler;
    /**
     * Static, so it is shared by every instance of the activity. Each run of initUiElements
     * replaces it with a new adapter bound to the newest instance.
     */
    private static OptionsBarAdapter optionsBarAdapter;
    private ImageView searchButton;
    // Listeners.
    private OrientationEventListener orientationEventListener;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private CallsStateManager callsStateManager;
    private ExecutorService callsExecutor;

    /**
     * Static like optionsBarAdapter. It is reassigned and installed as the support action bar each
     * time initUiElements runs.
     */
    private static Toolbar toolbar;

    // Services.
    private PlayingService playingService = null;
    private MetaDataService metaDataService = null;
    private LaunchAndLoginService launchAndLoginService = null;

    /**
     * These hold the same IBinder objects that the service connections receive, cast to their
     * fetch interfaces. They are passed on to the managers that send service actions.
     */
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    private PlayingService.IFetchPlayingDataService playingServiceInterface;

    // Fragments.
    private LoginFragment loginFragment;
    private LoginTokenPopup tokenPopup;

    // Receivers.
    private LoginReceiver launchAndLoginReceiver;
    private MetaDataReceiver metaDataReceiver;
    private IncomingSmsReceiver smsReceiver;

    // Managers.
    private LoginManager loginManager;
    private PlayingManager playingManager;

    // Adapters.
    private NavigationDrawerMenuAdapter drawerMenuAdapter;

    private Context context;
    /**
     * Set in onCreate and read through getContext. onDestroy clears it only while it still points
     * to the instance being destroyed, so a newer instance keeps its reference when an older one
     * is destroyed.
     */
    private static Activity activity;

    /**
     * Index into channelArrayList of the channel whose programs are shown. It is public and
     * static, so it outlives any one instance and can be read from outside the class.
     */
    public static int currentChannelPosition;

    // Others.
    private ChannelsListInteractor channelsListInteractor;
    private ArrayList<Channel> channelArrayList;
    /**
     * Tracks the last call state for answered-call detection. It becomes CALL_STATE_RINGING on
     * ringing and drops back to 0 when an off-hook state follows that ringing.
     */
    private int currentState = 0;
    private boolean isNetworkAvailable = true;
    private boolean mBoundPlaying = false;
    private boolean mBoundMetaData = false;
    private boolean mBoundLaunchAndLogin = false;
    private String CURRENT_CHANNEL_ID;
    /**
     * Makes sure the pager data manager is created only once, on the first meta data connection
     * after each resume. onPause and onDestroy clear it so the next bind creates a fresh one.
     */
    private boolean firstFetchExecuted = false;
    /**
     * Set from the telephony callback when a ringing call goes off-hook. The next
     * handleBackFromBigPlayerIfNeeded reads it and clears it.
     */
    private boolean incomingCallActive;
    /**
     * Set by prepareToOnStop when playback was torn down. It tells the next onResume to re-select
     * and scroll to the current channel.
     */
    private boolean isBackFromBackground = false;
    /**
     * Set to true when the playing manager reports a new current program. While it is true,
     * setFragmentPrograms reattaches the existing player instead of starting playback. onResume
     * clears it, and so does a successful reattach.
     */
    private boolean isNextProgramFlow = false;
    private int logoPagerOffset;
    /**
     * Holds the single program-end timer. The field goes back to null when the timer is cancelled,
     * which lets addProgramEndHandlerTimer create a new one.
     */
    private Timer timer;
    private ChannelEventsActivityTabletsAdapter tabletsAdapter;
    private DownloadsManagerSettingsFragment downloadsManagerSettingsFragment;
    /**
     * Reset to true just before each listener is built. The listener is therefore enabled at most
     * once per call of detectWhenDeviceChangeOrientationAndEnabled.
     */
    private boolean orientationEventListenerFirstTime = true;

    /**
     * Connection to the "launch and login" service.
     * Hands the "IFetchDataService" binder to the login manager.
     * On service disconnect it resets the service reference and bound flag.
     */
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LaunchAndLoginService.LocalBinder binder = (LaunchAndLoginService.LocalBinder) service;
            launchAndLoginService = binder.getService();
            mBoundLaunchAndLogin = true;
            // The same IBinder is cast both to LocalBinder and to IFetchDataService, so the
            // service's binder class has to implement both types.
            launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService)service;
            // loginManager comes from AppController and may be null. In that case the binder is
            // stored here but not handed on.
            if (loginManager != null){
                loginManager.setServiceBinder(launchAndLoginInterface);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            launchAndLoginService = null;
            mBoundLaunchAndLogin = false;
        }
    };

    /**
     * Connection to the "meta data" service.
     * Hands the "IFetchMetaDataService" binder to the meta data and favorites managers
     * and creates the channel programs pager data manager on the first fetch.
     * On service disconnect it resets the service reference and bound flag.
     */
    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
            metaDataService = binder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = (MetaDataService.IFetchMetaDataService)service;

            if (AppController.getMetaDataManager() != null) {
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            }
            if (AppController.getFavoritesManager() != null) {
                AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
            }
            // Runs at most once per resume, and only when the app is online. It builds the pager
            // data manager from the playing manager's own interactor. Channel swipes and program
            // fetches later go through this manager.
            if (!firstFetchExecuted && !AppController.isOfflineMode()) {
                firstFetchExecuted = true;
                playingManager.setChannelProgramsPagerDataManager(new SharedLinearPlayer.ChannelProgramsPagerDataManager(playingManager.getChannelsListInteractor(), false));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            metaDataService = null;
            mBoundMetaData = false;
        }
    };

    /**
     * Connection to the "playing" service.
     * Hands the "IFetchPlayingDataService" binder to the playing manager.
     * On service disconnect it resets the service reference and bound flag.
     */
    private final ServiceConnection playingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlayingService.LocalBinder binder = (PlayingService.LocalBinder) service;
            playingService = binder.getService();
            mBoundPlaying = true;
            playingServiceInterface = (PlayingService.IFetchPlayingDataService)service;

            // If playingManager is null, the binder is kept only in playingServiceInterface and is
            // not handed to any manager.
            if (playingManager != null) {
                playingManager.setServiceBinder(playingServiceInterface);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playingService = null;
            mBoundPlaying = false;
        }
    };

    /**
     * Sets up language, layout, services, channel data and UI elements of the channel events screen.
     * @param savedInstanceState - the saved instance state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static activity and context are set first, so helpers that call getContext during
        // the rest of setup get this instance.
        activity = this;
        context = this;

        // FLAG_SECURE is applied only in release builds, so debug builds still allow screenshots
        // and recents thumbnails.
        if(AppController.isRelease()) {
            // Makes that the app won't allow screenshots & preview shots.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Initiates broadcast receivers.
        initReceivers();
        // An answered incoming call is noted, so the channel is restored when the screen resumes.
        setUpIncomingCallsListener();

        // Explicitly retrieves the relevant "language key" for the current flavor.
        setLanguageByFlavore();

        // This reads the value that setLanguageByFlavore just wrote, so the result is "iw" when
        // the app is RTL and "en" otherwise. The "en" default applies only if the key is missing.
        SharedPreferences preferences = getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        Utils.setLanguage(preferences.getString("user_language_prefrence", "en"), this);

        // Sets the specified layout according to the desired type of activity to be displayed
        setContentView(SharedVodLayoutManager.getLayoutForClass(5));

        // Initiates all relevant services.
        initServices();

        // The managers are read only after initServices has started the services. They must be set
        // before the clicked-channel lookup and initChannelsData, which both use playingManager.
        loginManager = AppController.getLoginManager();
        playingManager = AppController.getPlayingManager();
        GeneralUtils.getInstance().init(this);

        AppController.getLoginManager().setloginManagerCallbacks(this);

        // The clicked channel id has to be stored before initChannelsData and setUpPagerAdapter
        // run, because setUpPagerAdapter searches channelArrayList for this id. Without the extra,
        // CURRENT_CHANNEL_ID stays null and no channel matches.
        if( getIntent().getStringExtra("clicked_channel")!=null) {
            CURRENT_CHANNEL_ID = getIntent().getStringExtra("clicked_channel");
            playingManager.getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
        }

        // Initiates all data regarding channels into local instance.
        initChannelsData();

        // Rotates the activity on the basis of device type (Tablet/Phone).
        setScreenOrientationByDeviceType();

        // Do not avoid video start when user performs a basic flow from home screen.
        playingManager.setAlreadyStartFlow(false);

        // Must run after initChannelsData, because the pager and logo adapters are built from
        // channelArrayList and CURRENT_CHANNEL_ID.
        initUiElements();

        // From now all errors should appear in small player.
        playingManager.setErrorSessionOnFullScreen(false);

        // In offline mode the version label is left untouched.
        if (!AppController.isOfflineMode()) {
            // Displays the application version number in the drawer menu.
            setVersionCodeDrawerMenu();
        }



    }

    private void relaunchMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Returns to the main activity if the large player is playing in PiP mode.
     * Otherwise saves offline data, binds services, registers receivers,
     * starts the program end timer and restores the playing state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // When the large player is playing in picture-in-picture, the activity finishes it, brings
        // up MainActivity with CLEAR_TOP and returns early. None of the binding, receiver, timer
        // or orientation setup below runs in that case.
        if (playingManager.isCurrentlyPlaying() && playingManager.currentlyPlayingPipModeLargePlayer()) {
            playingManager.finishPipActivity();
            relaunchMainActivity();
            return;
        } else if (!AppController.isOfflineMode()) {
            // In offline mode, saving, binding, download resume and the fallback-tag update are
            // skipped. Receivers are still registered below.
            saveOfflineData();
            bindServices();
            // Downloads are resumed only when the download manager reports they may proceed under
            // its network restrictions.
            if (AppController.getDownload2GoManager().getShouldDownloadWithNetworkRestrictions(this, true)) {
                AppController.getDownload2GoManager().resumeDownloadOnStartApp();
            }
            // Stores the current fragment tag as a fallback. A successful launch_app result in
            // upDateUi writes it back, and so does a lost network in onPhoneStateChanged.
            ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());
        }

        // Initiates receivers filters and registering.
        setUpFiltersAndRegisterReceivers();

        // Annonucing that the activity is visible.
        AppController.activityResumed();

        // Initiates static context and listener in order to handle web-service errors ( Common Errors).
        ErrorManager errorManager = ErrorManager.getInstance();
        // ErrorManager is a singleton, so every resume points it back at this activity. Common
        // web-service errors are then shown here and not on a screen that was left earlier.
        errorManager.setContext(context);
        errorManager.setErrorManagerListener(this);

        setPlayingManagerListener();
        // Creates the timer only if none exists, so repeated resumes do not stack timers.
        // prepareToOnStop cancels it.
        addProgramEndHandlerTimer();

        // isNextProgramFlow is cleared before the position is restored, so a program fetch that
        // follows the restore starts playback instead of only reattaching a player.
        isNextProgramFlow = false;
        handleBackFromBigPlayerIfNeeded();

        playingManager.changeAllChannelNeedToBringToFalse();
        // A new orientation listener is built on every resume. onPause disables it and sets it to
        // null.
        detectWhenDeviceChangeOrientationAndEnabled();
    }

    @Override
    protected void onPause() {
        // Unbinding comes first. onServiceDisconnected is called only when a service is lost
        // unexpectedly, so the service references stay set after unbinding, and stopServices can
        // still call stopSelf on them.
        unbindServices();
        stopServices();
        unregisterReceivers();
        AppController.activityPaused();
        // Cleared so the first meta data connection after the next resume creates the pager data
        // manager again.
        firstFetchExecuted = false;
        disableOrientationEventListener();
        super.onPause();
    }

    /**
     * Reverses setUpFiltersAndRegisterReceivers. The playing receiver is owned by playingManager,
     * not by this activity.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(launchAndLoginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playingManager.getPlayingReceiver());
    }

    @Override
    protected void onStop() {
        super.onStop();
        prepareToOnStop();
    }

    /**
     * Video fragment state 1 keeps playback alive and only stops the shared player's bookmark
     * progress handler. Any other state stops playback, removes the video view, cancels session
     * creation, closes the linear session and stops the current channel's bookmark handler. It
     * also sets isBackFromBackground so the next resume restores the channel. Besides onStop, this
     * runs when the network is lost and after a full-screen session error.
     */
    public void prepareToOnStop() {
        if (playingManager.getVideoFragmentState() != 1) {
            playingManager.stopPlayBack();
            playingManager.removeVideoView(currentChannelPosition);
            playingManager.cancelCreateSessionThread();
            playingManager.serviceActionCloseLinearSession(playingManager.getCurrentSessionId());
            if (tabletsAdapter != null) {
                ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);
                if (adapter != null) {
                    adapter.stopBookmarkProgressHandler();
                }
            }
            isBackFromBackground = true;
        } else {
            if (playingManager.getSharedLinearPlayer() != null) {
                playingManager.getSharedLinearPlayer().stopBookmarkProgressHandler();
            }
        }

        // The program-end timer is cancelled in both branches, so a new one is created on the next
        // resume.
        cancelProgramEndHandlerTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
        if (downloadsManagerSettingsFragment != null) {
            if (downloadsManagerSettingsFragment.isResumed() && downloadsManagerSettingsFragment.isVisible()) {
                downloadsManagerSettingsFragment.dismiss();
            }
            downloadsManagerSettingsFragment = null;
        }
        firstFetchExecuted = false;
        // Calling this again locks the screen back to the device-type orientation while the
        // activity is destroyed.
        setScreenOrientationByDeviceType();
        playingManager.sharedLinearPlayerToNull();
        // On Android 12 (S) and above, the TelephonyCallback and its executor from
        // setUpIncomingCallsListener are released. Older versions stop the PhoneStateListener with
        // LISTEN_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (callsStateManager != null) {
                telephonyManager.unregisterTelephonyCallback(callsStateManager);
            }
            if (callsExecutor != null) {
                callsExecutor.shutdown();
            }
        } else if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

    }

    /**
     * Restores the current channel position after returning from the big player,
     * an incoming call or the background.
     */

    private void handleBackFromBigPlayerIfNeeded() {

        // Any of the three flags triggers a restore: return from the big player, an answered
        // incoming call, or playback torn down by prepareToOnStop.
        if (playingManager.getIsBackFromBigPlayerActivity() || incomingCallActive || isBackFromBackground) {

            if (!AppController.isOfflineMode()) {
                setBroadcastPhoneState();
            }

            // When returns from big player.
            playingManager.setItemChangedFirstTime(true);
            incomingCallActive = false;
            isBackFromBackground = false;

            // Puts back the device-type lock if the screen is not in portrait. On a phone, for
            // example, this forces portrait after the landscape big player.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setScreenOrientationByDeviceType();
            }

            // Any exception in this block, for example from a null current channel, stops the
            // remaining steps. The exception is only printed.
            try {
                if (channelsListInteractor == null) {
                    channelsListInteractor = playingManager.getChannelsListInteractor();
                }

                if (channelArrayList == null) {
                    channelArrayList = channelsListInteractor.getChannelArrayList();
                }

                // Looks up the interactor's current channel by editorial id. With no match,
                // currentChannelPosition keeps its previous value, and that position is then
                // scrolled to and set.
                for (int i = 0 ; i < channelArrayList.size() ; i++) {
                    if (channelArrayList.get(i).getChannelEditorial().getId().equals(playingManager.getChannelsListInteractor().getCurrentChannel().getChannelEditorial().getId())) {
                        currentChannelPosition = i;
                        break;
                    }
                }

                logoRecylerView.scrollToPosition(currentChannelPosition);
                scrollRecyclerToChannelPosition(currentChannelPosition);
                playingManager.setCurrentChannel(channelArrayList.get(currentChannelPosition));
                channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);

                // The interactor's id is used only when it is non-null and non-empty. Otherwise
                // CURRENT_CHANNEL_ID keeps the value it already had.
                if (channelsListInteractor.getCurrentChannelID() != null && !(channelsListInteractor.getCurrentChannelID().isEmpty()) ) {
                    // Re-setting the CURRENT_CHANNEL_ID so it will display the right channel as selected from main activity .
                    CURRENT_CHANNEL_ID = channelsListInteractor.getCurrentChannelID();
                    playingManager.getChannelsListInteractor().setCurrentChannelID(CURRENT_CHANNEL_ID);
                }

            } catch(Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Registers the launch and login, meta data and playing receivers with their intent filters.
     */
    private void setUpFiltersAndRegisterReceivers() {
        // Each receiver listens for two actions. Only local broadcasts carrying these action
        // strings reach it. Registration happens on every resume and is undone on every pause, so
        // no callbacks arrive while the activity is paused.
        IntentFilter filter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
        filter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(this).registerReceiver(launchAndLoginReceiver, filter);

        IntentFilter metaDatafilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
        metaDatafilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, metaDatafilter);

        IntentFilter playingFilter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_playing");
        playingFilter.addAction("com.example.administrator.fetchdatatest.action_to_execute_playing");
        LocalBroadcastManager.getInstance(this).registerReceiver(playingManager.getPlayingReceiver(), playingFilter);
    }

    /**
     * An answered incoming call is recognised as RINGING followed by OFFHOOK. An OFFHOOK without a
     * ringing call before it changes nothing, and IDLE is not handled.
     */
    private void setUpIncomingCallsListener() {
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            callsStateManager = new CallsStateManager();
            // This callback runs on callsExecutor's single background thread, not on the main
            // thread. currentState and incomingCallActive are therefore written from that thread.
            callsStateManager.setCallback((Integer callState) -> {

                if (callState == TelephonyManager.CALL_STATE_RINGING) {
                    currentState = callState;
                }

                if (callState == TelephonyManager.CALL_STATE_OFFHOOK && currentState == TelephonyManager.CALL_STATE_RINGING) {
                    currentState = 0;
                    // Incoming call was answered.
                    incomingCallActive = true;
                }

            });
            // The executor is created here and shut down in onDestroy after the callback is
            // unregistered.
            callsExecutor = Executors.newSingleThreadExecutor();
            telephonyManager.registerTelephonyCallback(callsExecutor, callsStateManager);

        } else {

            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        currentState = state;
                    }

                    if (state == TelephonyManager.CALL_STATE_OFFHOOK && currentState == TelephonyManager.CALL_STATE_RINGING) {
                        currentState = 0;
                        // Incoming call was answered.
                        incomingCallActive = true;
                    }
                }
            };

            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

        }
    }


    /**
     * BIND_AUTO_CREATE creates each service if needed. The connections report back asynchronously,
     * so the binders and managers are not wired yet when this method returns.
     */
    private void bindServices() {
        Intent launchAndLoginIntent = new Intent(getApplicationContext(), LaunchAndLoginService.class);
        bindService(launchAndLoginIntent, launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);

        Intent metaDataIntent = new Intent(getApplicationContext(), MetaDataService.class);
        bindService(metaDataIntent, metaDataServiceConnection, Context.BIND_AUTO_CREATE);

        Intent playingIntent = new Intent(getApplicationContext(), PlayingService.class);
        bindService(playingIntent, playingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * stopSelf is called on every service reference that is not null, whether it came from
     * ServicesManager in initServices or from a connection.
     */
    private void stopServices() {
        // Stop services.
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

    private void setPlayingManagerListener() {
        playingManager.setListenerChannelEventsActivity(new PlayingManager.PlayingManagerListenerChannelEventsActivity() {
            @Override
            public void setNewCurrentProgram(Channel channel) {
                playingManager.getChannelProgramsPagerDataManager().prepareCurrentFetchList();
                isNextProgramFlow = true;
                playingManager.setCurrentChannel(channel);
                playingManager.getChannelsListInteractor().setCurrentChannel(channel);
                // Setup UI.
                playingManager.getChannelsListInteractor().getCurrentChannel().setCurrentProgram(channel.getCurrentProgram());
                if (playingManager.getSharedLinearPlayer() != null) {
                    playingManager.getSharedLinearPlayer().resetLinearProgressBar();
                    playingManager.getSharedLinearPlayer().setLinearProgressBarNewCurrentProgram(playingManager.getSharedLinearPlayer().getLinearProgressBar());
                    playingManager.getSharedLinearPlayer().startBookmarkProgressHandler(playingManager.getSharedLinearPlayer().getLinearProgressBar());
                }
            }
        });
    }

    /**
     * The references come from ServicesManager before each service is started. They may be null
     * until the matching connection fills them in.
     */
    private void initServices() {
        // Starts services without binding.
        launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        startService(new Intent(this, LaunchAndLoginService.class));
        metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this,MetaDataService.class));
        playingService = ServicesManager.getPlayingService();
        startService(new Intent(this,PlayingService.class));
    }

    /**
     * Only two receivers are created here. The playing receiver comes from playingManager at
     * registration time.
     */
    private void initReceivers() {
        launchAndLoginReceiver = new LoginReceiver();
        launchAndLoginReceiver.setListener(this);

        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }

    /**
     * Takes the shared channel list from the playing manager's interactor, so this activity, the
     * adapters and the manager all work on the same list objects.
     */
    private void initChannelsData() {
        channelsListInteractor = playingManager.getChannelsListInteractor();
        channelArrayList = channelsListInteractor.getChannelArrayList();
    }

    /**
     * Overwrites the stored language on every create: "iw" (the legacy Java code for Hebrew) when
     * the app is RTL, "en" otherwise. commit writes synchronously, so onCreate reads the new value
     * right after.
     */
    public void setLanguageByFlavore(){
        SharedPreferences preferences = getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(AppController.isRTL())
            editor.putString("user_language_prefrence", "iw").commit();
        else
            editor.putString("user_language_prefrence", "en").commit();
    }

    /**
     * Release builds show the plain versionName. Other builds add a "DEBUG: " prefix.
     */
    private void setVersionCodeDrawerMenu() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView channelEventsActivityVersionCodeTv = findViewById(R.id.channel_events_activity_version_code_tv);
        if(AppController.isRelease()) {
            channelEventsActivityVersionCodeTv.setText(info.versionName);
        } else {
            channelEventsActivityVersionCodeTv.setText("DEBUG: "+info.versionName);
        }
    }


    /**
     * Locks phones to portrait and tablets to landscape.
     */
    public void setScreenOrientationByDeviceType() {

        // Phones are locked to portrait and tablets to sensor landscape, which allows either
        // landscape direction. The request is made only when the current configuration differs
        // from the target.
        if (!Utils.isTablet(this)) {

            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } else {

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

        }

    }

    /**
     * Runs from onCreate and again from handleBackFromOfflineMode. Each run builds new adapters, a
     * new drawer toggle and new click listeners.
     */
    private void initUiElements() {
        channelsRecyclerView = findViewById(R.id.channel_events_activity_channels_recycler_view);
        channelsRecyclerView.setHasFixedSize(true);

        navigation_drawer_recycler_view = findViewById(R.id.navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        navigation_drawer_recycler_view.setLayoutManager(layoutManager);

        // Menu objects are copied from the general declaration before the drawer list is built, so
        // initDrawerMenuList filters the newest set.
        if(GeneralDeclaration.getInstance().getData().getMenuObjects() != null){
            ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
        }
        setUpSideMenuAdapter();

        backButton = findViewById(R.id.channel_events_activity_linear_menu_image_view);

        socialMediaFaceBookButton = findViewById(R.id.channel_events_activity_social_facebook_button);
        socialMediaYoutubeButton = findViewById(R.id.channel_events_activity_social_youtube_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar = findViewById(R.id.channel_events_activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // In RTL the hamburger indicator is turned off. The drawer is then opened from the
        // right-side menu item in onOptionsItemSelected.
        if (AppController.isRTL()) {
            toggle.setDrawerIndicatorEnabled(false);
        }

        NavigationView navigationView = findViewById(R.id.channel_events_activity_nav_view);

        FrameLayout.LayoutParams drawerLayoutParams = (FrameLayout.LayoutParams) drawer.getLayoutParams();

        DrawerLayout.LayoutParams navigationViewLayoutParams = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();

        // The drawer and the navigation view both get the side that matches the layout direction,
        // the same side used by every closeDrawer call in this class.
        if (AppController.isRTL()) {
            drawerLayoutParams.gravity = Gravity.RIGHT;
            navigationViewLayoutParams.gravity = Gravity.RIGHT;
        } else {
            drawerLayoutParams.gravity = Gravity.LEFT;
            navigationViewLayoutParams.gravity = Gravity.LEFT;
        }

        drawer.setLayoutParams(drawerLayoutParams);
        navigationView.setLayoutParams(navigationViewLayoutParams);
        navigationView.setNavigationItemSelectedListener(this);

        bottomNavigationRecycler = findViewById(R.id.channel_events_activity_bottom_navigation_recycler_view);
        bottomNavigationRecycler.setHasFixedSize(true);

        RecyclerView.LayoutManager bottomNavigationLm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bottomNavigationRecycler.setLayoutManager(bottomNavigationLm);
        optionsBarAdapter = new OptionsBarAdapter(this, this);
        bottomNavigationRecycler.setAdapter(optionsBarAdapter);

        // The pager is set up after the options bar adapter exists. setBtvOptionsBarItemSelected
        // then reads that adapter's list.
        setUpPagerAdapter();

        setBtvOptionsBarItemSelected();

        // Search
        if (AppController.shouldShowSearch) {
            searchButton = findViewById(R.id.channel_events_activity_search_image_view);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While parental control blocks clicks, search is not opened and a translated
                    // toast is shown. Otherwise the button is disabled while the search fragment
                    // is shown, so a quick double tap does not open it twice.
                    if (!shouldPreventClicksForParentalControl()) {
                        searchButton.setEnabled(false);
                        AppController.getUniversalsStackManager().getSearchFragment(ChannelEventsActivity.this).show(getSupportFragmentManager(), "SearchFragment");
                        searchButton.setEnabled(true);
                    } else {
                        Toast.makeText(ChannelEventsActivity.this, ContentHelperUtils.getTranslationByKey("ParentalControlPopup_UniverseLocked_MessageText"), Toast.LENGTH_LONG).show();
                    }
                }
            });
            searchButton.setVisibility(AppController.shouldShowSearch ? View.VISIBLE :  View.INVISIBLE);

        }

    }


    /**
     * The result follows the parental control state: true when the launch manager reports ACTIVE.
     */
    private boolean shouldPreventClicksForParentalControl() {
        boolean isUniverseLocked = "play".equals("play");
        boolean isParentalControlOn = AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE;
        return isUniverseLocked && isParentalControlOn;
    }

    /**
     * Sets up the channels pager adapter and scrolls to the clicked channel.
     */
    private void setUpPagerAdapter() {
        // With a null channel list nothing is set up, and tabletsAdapter stays null.
        if (channelArrayList != null) {
            tabletsAdapter = new ChannelEventsActivityTabletsAdapter(activity, channelArrayList, channelsRecyclerView);
            channelsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
            channelsRecyclerView.setAdapter(tabletsAdapter);
            int position = 0;

            // The loop does not stop at the first match, so if ids repeat the last matching index
            // wins. With no match, the scroll goes to 0 while the static currentChannelPosition
            // keeps its earlier value, and that earlier value is what the interactor ends up with.
            for (int i = 0 ; i < channelArrayList.size() ; i++) {
                if (channelArrayList.get(i).getChannelEditorial().getId().equals(CURRENT_CHANNEL_ID)) {
                    currentChannelPosition = i;
                    position = i;
                }
            }

            scrollRecyclerToChannelPosition(position);
            channelsListInteractor.setCurrentChannelPosition(position);
            channelsListInteractor.setCurrentChannel(channelArrayList.get(currentChannelPosition));
            channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);

            // The logo pager exists on phones only. The tablets adapter is shared with the playing
            // manager so it can reach each channel's program adapter.
            setUpChannelLogoRecyclerViewForMobile(position);
            playingManager.setChannelProgramsTabletsAdapter(tabletsAdapter);

        }
    }

    private void setUpChannelLogoRecyclerViewForMobile(int position) {
        if(!Utils.isTablet(this)) {

            logoPagerOffset = 0;

            logoRecylerView = findViewById(R.id.channel_events_activity_channels_logo_recycler_view);
            logoRecylerView.setOrientation(DSVOrientation.HORIZONTAL);
            logoRecylerView.setSlideOnFling(true);
            logoRecylerView.setAdapter(new ChannelEvetsActivityLogoAdapter(this, channelArrayList, logoRecylerView));
            logoRecylerView.scrollToPosition(currentChannelPosition);



            // A logo swipe is posted to the next main-loop pass. It scrolls the channel pager and
            // runs this activity's channel-change logic with a null view holder. If the pager's
            // own callback then reports the same position, nothing more happens, because
            // newPosition equals currentChannelPosition.
            logoRecylerView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                @Override
                public void onCurrentItemChanged(@Nullable final RecyclerView.ViewHolder viewHolder, final int adapterPosition) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            channelsRecyclerView.scrollToPosition(adapterPosition);
                            ChannelEventsActivity.this.onCurrentItemChanged(null, adapterPosition);
                        }
                    });
                }});

        }
    }


    /**
     * Removing the listener before adding it keeps the activity from being registered twice,
     * however many times this runs.
     */
    private void scrollRecyclerToChannelPosition(int position){
        channelsRecyclerView.removeItemChangedListener(this);
        channelsRecyclerView.addOnItemChangedListener(this);
        channelsRecyclerView.scrollToPosition(position);
    }

    /**
     * Width is one third of the screen plus 50 px, with 50 px side padding. On a 1080 px wide
     * screen: 1080 / 3 + 50 = 410 px. Glide loads the resource with a cross-fade.
     */
    private View createTabItemView(String resource) {
        ImageView imageView = new ImageView(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPixels/3 + 50, FrameLayout.LayoutParams.WRAP_CONTENT );
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(50,0,50,0);
        Glide.with(activity).load(resource).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);

        return imageView;

    }

    /**
     * Rebuilt after login, logout and offline recovery, so the drawer list matches the current
     * login state.
     */
    private void setUpSideMenuAdapter() {
        drawerMenuAdapter = new NavigationDrawerMenuAdapter(this, initDrawerMenuList(), navigation_drawer_recycler_view);
        navigation_drawer_recycler_view.setAdapter(drawerMenuAdapter);
        navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
    }

    /**
     * Selects the first bar item whose id, as a string, equals the BTV universe id from the
     * general parameters. With no match, no item is selected.
     */
    private void setBtvOptionsBarItemSelected() {
        int position = 0;
        List<BottomNavigationBarObject> list = optionsBarAdapter.getList();
        String btvUniverseID = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId();
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).getId()).equals(btvUniverseID)) {
                position = i;
                optionsBarAdapter.setSelectedItem(position, false);
                break;
            }
        }

    }

    /**
     * Logged-in users get items with user_type "1" or "3". Other users get "2" or "3". Items of
     * any other type are dropped.
     */
    private ArrayList<SideMenuObject> initDrawerMenuList() {
        ArrayList<SideMenuObject> newList = new ArrayList<>();
        if (AppController.getIsLoggedIn()) {
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects() ) {
                if (sideMenuObject.getUser_type().equals("1") || sideMenuObject.getUser_type().equals("3") ) {
                    newList.add(sideMenuObject);
                }
            }
        } else {
            for (SideMenuObject sideMenuObject : ApplicationContent.getInstance().getMenuObjects()) {
                if (sideMenuObject.getUser_type().equals("2") || sideMenuObject.getUser_type().equals("3") ) {
                    newList.add(sideMenuObject);
                }
            }
        }

        // Sorts ascending by order_num parsed as an integer. "2" therefore comes before "10", the
        // reverse of plain string order. A non-numeric order_num makes Integer.valueOf throw
        // NumberFormatException.
        Collections.sort(newList, new Comparator<SideMenuObject>(){
            public int compare(SideMenuObject a, SideMenuObject b){
                if(Integer.valueOf(a.getOrder_num()).equals(Integer.valueOf(b.getOrder_num())))
                    return 0;
                else if (Integer.valueOf(a.getOrder_num()) < Integer.valueOf(b.getOrder_num())) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        return newList;
    }

    @Override
    public void onNevigationDrawerItemClicked(SideMenuObject sideMenuObject) {
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        // A path that is a URL is opened in an external viewer. The switch below still runs for
        // it, but only the action names listed there trigger anything.
        if (Utils.pathIsUrl(sideMenuObject.getApplication_path())) {
            Uri webpage = Uri.parse(sideMenuObject.getApplication_path());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        }

        // Three app scheme prefixes are stripped, so the same action name matches whichever scheme
        // is used. Unknown actions are ignored.
        String sideMenuAction = sideMenuObject.getApplication_path().replace("tricomvod://", "").replace("nextvod://", "").replace("hotplay://", "");
        switch (sideMenuAction) {

            case "disconnect":
                logout();
                break;

            case "login":
                showFirstStepLogin();
                break;

            case "ParentalControl":
                presentParentalControlDialog();
                break;

            case "terms":
                Utils.showProgressDialog(this);
                loginManager.serviceActionGetTermsOfService();
                break;

            case "DownloadSettings":
                showDownloadsManagerSettingsFragment();
                break;
        }

    }

    private void presentParentalControlDialog() {
        // On a positive result the parental control state is flipped. If it is now ACTIVE, the
        // primary and temporary universe ids are set to a fixed value and the screen is left. The
        // new state is logged in both cases.
        new Utils.ParentalControlDialog(this, AppController.getLaunchManager().getParentalControlState(), result -> {
            if (result) {

                AppController.getLaunchManager().setParentalControlState(new WeakReference<>(this), AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE ? Utils.ParentalControlDialog.ParentalControlState.NOT_ACTIVE : Utils.ParentalControlDialog.ParentalControlState.ACTIVE);
                // Parental Control on, must go back to kids universe.
                if (AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE) {
                    AppController.getLaunchManager().setPrimaryUniverseId(new WeakReference<>(getContext()), "22");
                    AppController.getUniversalsStackManager().setTempUniverseID("22");
                    onBackPressed();
                }

                AppController.getLaunchManager().logParentalControlState(AppController.getLaunchManager().getParentalControlState() == Utils.ParentalControlDialog.ParentalControlState.ACTIVE);
            }
        }).show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(AppController.isRTL()) {
            getMenuInflater().inflate(R.menu.menu_right, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the drawer on the side matching the layout direction.
        if(AppController.isRTL()) {
            // In RTL only the right-side menu item toggles the drawer. In LTR only the home item
            // does. The method returns false in every case.
            if (item != null && item.getItemId() == R.id.menu_icon_right) {

                if(drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer((Gravity.RIGHT));
                }
            }

        } else {

            if (item != null && item.getItemId() == android.R.id.home) {
                if(drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer((Gravity.LEFT));
                }
            }

        }
            return false;
    }


    @Override
    public void initializeDrmAgent() {
        super.initializeDrmAgent();
    }

    @Override
    public void onDataLoaded(String dataType, Intent intent) {
        // Meta data results arrive through metaDataReceiver. The data-type key also names the
        // extra that holds the JSON payload. Parse or null errors are caught and printed, and the
        // rest of that case is skipped.
        switch (dataType) {
            case "getChannelProgramsForChannelAndMetaData":
                try {
                    Utils.dismissProgressDialog();
                    if (intent.getStringExtra("getChannelProgramsForChannelAndMetaData") != null) {
                        String channelId = intent.getStringExtra("CHANNEL_ID");
                        Programs upcomingPrograms = new Programs();
                        // The channel's pending-fetch flag is cleared before parsing. The progress
                        // dialog is dismissed even if no payload arrived.
                        playingManager.getChannelProgramsPagerDataManager().setChannelBringDataToFalse(channelId);
                        upcomingPrograms.parcleJsonObject(intent.getStringExtra("getChannelProgramsForChannelAndMetaData"));
                        setFragmentPrograms(upcomingPrograms, channelId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "get_editorials_for_search_result":
                try {
                    if (intent.getStringExtra("get_editorials_for_search_result") != null) {

                        Editorials editorials = new Editorials();
                        editorials.parcleJsonObject((intent.getStringExtra("get_editorials_for_search_result")));
                        // The search fragment is dismissed and the screen is left before the first
                        // result is handed to the universes stack. An empty result list leaves the
                        // search dialog open.
                        if (editorials.getEditorials() != null && editorials.getEditorials().size() > 0) {
                            AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                            onBackPressed();
                            AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId(editorials.getEditorials().get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "get_nodes_for_search_result":
                try {
                    if (intent.getStringExtra("get_nodes_for_search_result") != null) {

                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject((intent.getStringExtra("get_nodes_for_search_result")));
                        if (nodes.getNodes() != null && nodes.getNodes().size() > 0) {
                            AppController.getUniversalsStackManager().getSearchFragment().dismiss();
                            onBackPressed();
                            AppController.getUniversalsStackManager().setTempBaseObjectForStartFragmentByContextId(nodes.getNodes().get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "getChannelsCurrentProgramsForMetaData":
                try {
                    if (intent.getStringExtra("getChannelsCurrentProgramsForMetaData") != null) {
                        Programs programs = new Programs();
                        programs.parcleJsonObject(intent.getStringExtra("getChannelsCurrentProgramsForMetaData"));
                        // For each channel, the first program whose zap number equals the
                        // channel's tvChannel as a string becomes its current program. Channels
                        // with no match keep their old program.
                        for (Channel channel : channelArrayList) {
                            for (Program program : programs.getProgramArrayList()) {
                                if (program.getZapNumber().equals(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
                                    channel.setCurrentProgram(program);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The channelId compared here is the tvChannel number as a string, not the editorial id. Only
     * the first channel that matches is handled, then the loop breaks.
     */
    public void setFragmentPrograms(Programs programs, String channelId) {

        // If Got Programs.
        if (programs.getProgramArrayList().size() > 0) {

            for (int i = 0 ; i < channelArrayList.size() ; i++) {

                Channel channel = channelArrayList.get(i);

                if (!String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(channelId)) {
                    continue;
                }

                if ( channel== null || programs.getProgramArrayList() == null) {
                    playingManager.setAlreadyStartFlow(true);
                    playingManager.setItemChangedFirstTime(false);
                    break;
                }

                // The same program list is stored on the adapter's channel model and given to the
                // adapter for display.
                ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(i);
                adapter.getChannel().setProgramArrayList(programs.getProgramArrayList());
                adapter.setList(programs.getProgramArrayList());

                // The first fill of a channel shows its program recycler.
                // handleProgramSizeIsZeroAfterFetch uses the same check.
                if (!adapter.isInitialized()) {
                    tabletsAdapter.showProgramsRecycler(i);
                }

                // Only the fetch for the selected channel affects playback. Other channels are
                // just filled with their programs.
                if (i == currentChannelPosition) {

                    if (!isNextProgramFlow) {

                        playingManager.setItemChangedFirstTime(false);
                        playingManager.setAlreadyStartFlow(false);

                        // Small delay before resuming or starting playback.
                        Handler handler = new Handler();
                        // Runs 200 ms later on the main thread. Coming back from the big player,
                        // it reattaches the shared player, or restarts playback if the big player
                        // was in offline mode, or tears down with prepareToOnStop after a
                        // full-screen session error. Otherwise it starts playback unless a
                        // full-screen session error is flagged.
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if(playingManager.getIsBackFromBigPlayerActivity()) {

                                    if (playingManager.getSharedLinearPlayer()!=null) {
                                        playingManager.getSharedLinearPlayer().setContext(ChannelEventsActivity.this);
                                        playingManager.setupNextProgram(playingManager.getChannelsListInteractor().getCurrentChannel());
                                        if(!playingManager.isOfflineModeBigPlayer()) {

                                            if (!playingManager.getSessionErrorFlagWhenErrorAppearInFullScreen()) {
                                                playingManager.removeVideoView(playingManager.getChannelsListInteractor().getCurrentChannelPosition());
                                                playingManager.getPlayingManagerLinearListener().resumeVideo();
                                                adapter.setVideoView(playingManager.getSharedLinearPlayer());
                                            } else {
                                                prepareToOnStop();
                                            }

                                        } else {

                                            playingManager.setAlreadyStartFlow(false);
                                            playingManager.setOfflineModeBigPlayer(false);
                                            startPlayingFlow(currentChannelPosition);

                                        }

                                    }

                                    // The return from the big player is cleared only after it has
                                    // been handled, even when there was no shared player to
                                    // reattach.
                                    playingManager.setIsBackFromBigPlayerActivity(false);

                                } else {

                                    // Not back from the big player.
                                    if (!playingManager.getSessionErrorFlagWhenErrorAppearInFullScreen())
                                        startPlayingFlow(currentChannelPosition);

                                }

                                // Clears the full-screen error flag, so later session errors show
                                // in the small player again.
                                playingManager.setErrorSessionOnFullScreen(false);

                            }
                        }, 200);


                    } else {

                        // In the next-program flow the existing player is moved into the adapter
                        // instead of starting a new session. This happens only when the adapter's
                        // fragment position equals the interactor's current position, and only
                        // then is isNextProgramFlow cleared.
                        if (adapter.getFragmentPosition() == channelsListInteractor.getCurrentChannelPosition()) {

                            if (playingManager.getSharedLinearPlayer() != null) {
                                adapter.setVideoView(playingManager.getSharedLinearPlayer());
                                playingManager.getSharedLinearPlayer().setAdded(true);
                            }
                            isNextProgramFlow = false;
                        }

                    }

                }
                break;

            }

            // No Programs.
        } else {

            handleProgramSizeIsZeroAfterFetch(channelId);

        }

    }

    /**
     * Like setFragmentPrograms, this looks up the channel by tvChannel string and stops at the
     * first match. An adapter that was never filled shows its recycler; one that was already
     * filled shows the no-programs state.
     */
    private void handleProgramSizeIsZeroAfterFetch(String channelId) {

        for (int i = 0; i < channelArrayList.size(); i++) {

            Channel channel = channelArrayList.get(i);

            if (!String.valueOf(channel.getChannelEditorial().getTvChannel()).equals(channelId)) {
                continue;
            }

            ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(i);

            if (!adapter.isInitialized()) {
                tabletsAdapter.showProgramsRecycler(i);
            } else {
                tabletsAdapter.showNoPrograms(i);
            }

            // For the selected channel, playback is marked as already started, so startPlayingFlow
            // does not try to play a channel with no programs.
            if (i == currentChannelPosition) {
                playingManager.setAlreadyStartFlow(true);
                playingManager.setItemChangedFirstTime(false);
            }
            break;

        }

    }

    @Override
    public void onBottomNavigationBarItemClick(String id) {
        // The universe id is stored as temporary state and the screen is left through back
        // navigation.
        AppController.getUniversalsStackManager().setTempUniverseID(id);
        onBackPressed();
    }

    @Override
    public void upDateUi(String dataType, Intent intent) {
        // Login and launch results arrive through launchAndLoginReceiver, keyed by data type. The
        // boolean extra with the same name reports success.
        switch (dataType) {

            case "get_terms_of_service":
                try {
                    if (intent.getBooleanExtra("get_terms_of_service", false)) {
                        showTermsDialog();
                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The token popup is closed on the UI thread. With more than one account the case
            // stops here, because showAccountsPopup handles that path. With one account it
            // dismisses login, rebuilds the menu, and then either leaves a lean-version screen or
            // re-adds the pager listener and starts playback on the current channel.
            case "continue_login_with_sms_token":
                try {
                    if (intent.getBooleanExtra("continue_login_with_sms_token", false)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tokenPopup != null) {
                                    tokenPopup.dismiss();
                                }
                            }
                        });
                        if (UserLoginData.getUser().getAccountsArray() != null && UserLoginData.getUser().getAccountsArray().size() > 1) {
                            Utils.dismissProgressDialog();
                            break;
                        } else {
                            loginFragment.dismiss();
                            setUpSideMenuAdapter();
                            if (!AppController.getFlavoreName().equals("tricom")) {
                                Utils.dismissProgressDialog();
                            }
                            if (UserLoginData.getUser().isLeanVersion()) {
                                onBackPressed();
                            } else {
                                if (channelsRecyclerView != null) {
                                    channelsRecyclerView.addOnItemChangedListener(this);
                                }
                                channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                                playingManager.startPlayingFlow(this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
                                tabletsAdapter.getAdapterAtPosition(currentChannelPosition).stopBookmarkProgressHandler();
                            }
                        }
                    } else {
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "continue_login_sequence_with_chosen_account":
                try {
                    if (intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {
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

            // On success, the behaviour depends on the flavor: one flavor only dismisses the
            // progress dialog, and the others call showDataNotAvailableDialog(false) to show the
            // pagers again. A non-empty fallback fragment tag is restored. A failed launch
            // carrying GO_OFFLINE switches the app to offline mode.
            case "launch_app":
                if (!AppController.isOfflineMode()) {
                    Utils.dismissProgressDialog();
                }
                try {

                    if (intent.getBooleanExtra("launch_app", false)) {
                        if (!AppController.getFlavoreName().equals("tricom")) {
                            showDataNotAvailableDialog(false);
                        } else {
                            Utils.dismissProgressDialog();
                        }
                        if (!ApplicationContent.getInstance().getCurrentFragmentTagFallback().isEmpty()) {
                            AppController.getUniversalsStackManager().setCurrentFragmentTag(ApplicationContent.getInstance().getCurrentFragmentTagFallback());
                        }
                    } else if (intent.hasExtra("GO_OFFLINE") && intent.getBooleanExtra("GO_OFFLINE", false)) {
                        super.enterOfflineMode();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "executeAnonymousLogin":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("executeAnonymousLogin", false)) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A successful logout marks the user logged out and starts an anonymous login. It
            // rebuilds the drawer, stops and drops the shared player, locks the current channel's
            // program list and clears favourites. For all but one flavor it also refreshes
            // downloads.
            case "logout":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("logout", false)) {
                        AppController.setIsLoggedIn(false);
                        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
                        setUpSideMenuAdapter();
                        playingManager.stopPlayBack();
                        playingManager.removeVideoView(currentChannelPosition);
                        playingManager.sharedLinearPlayerToNull();
                        playingManager.getChannelProgramsTabletsAdapter().getAdapterAtPosition(currentChannelPosition).setLockImageViewVisible();
                        playingManager.getChannelProgramsTabletsAdapter().getAdapterAtPosition(currentChannelPosition).notifyDataSetChanged();
                        ApplicationContent.getInstance().setFavouritesLists(new ArrayList<>());
                        if (!AppController.getFlavoreName().equals("tricom")) {
                            AppController.getDownload2GoManager().fetchSharedVodDownloads();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A successful silent or anonymous sign-in rebuilds the menu and leaves offline mode,
            // which rebinds services and rebuilds the UI. It then shows the pagers for all but one
            // flavor.
            case "startSilentLoginOrAnonymousSignIn":
                if (!AppController.isOfflineMode()) {
                    Utils.dismissProgressDialog();
                }
                try {

                    if (intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
                        setUpSideMenuAdapter();
                        handleBackFromOfflineMode(true);
                        if (!AppController.getFlavoreName().equals("tricom")) {
                            showDataNotAvailableDialog(false);
                        }
                        Utils.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "startSilentLoginSessionClosedFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("startSilentLoginSessionClosedFromSessionManager", false)) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "startSilentLoginSessionOpenFromSessionManager":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("startSilentLoginSessionOpenFromSessionManager", false)) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // For two flavors a success dismisses any open login fragment, and for one of them the
            // menu is also rebuilt and playback restarts. A failure closes the token popup if it
            // is showing.
            case "launch_login":
                Utils.dismissProgressDialog();
                try {
                    if (intent.getBooleanExtra("launch_login", false)) {

                        if (AppController.getFlavoreName().equals("next") || AppController.getFlavoreName().equals("tricom")) {
                            if (loginFragment != null) {
                                loginFragment.dismiss();
                                if (AppController.getFlavoreName().equals("tricom")) {
                                    setUpSideMenuAdapter();
                                    channelsListInteractor.setCurrentChannelPosition(currentChannelPosition);
                                    playingManager.startPlayingFlow(this, currentChannelPosition, channelArrayList.get(currentChannelPosition));
                                }
                            }
                        }
                    } else {
                        if (tokenPopup != null) {
                            if (tokenPopup.isShowing()) {
                                tokenPopup.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }
    }

    @Override
    public void showFirstStepLogin() {
        // Uses the framework fragment manager, while search uses the support one. The pager
        // listener is removed so swipes behind the dialog do not switch channels.
        // onLoginFragmentDismissed and a successful SMS login add it back.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
        channelsRecyclerView.removeItemChangedListener(this);

    }

    @Override
    public void showSmsTokenPopup() {
        // Posted to the UI thread. If the popup is already showing, it is switched to its resend
        // state. If there is no popup, or it is hidden, a new one is created and shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tokenPopup != null) {
                    if (tokenPopup.isShowing()) {
                        tokenPopup.hideProgressBarAndShowResendBtn();
                    } else {
                        tokenPopup = new LoginTokenPopup(ChannelEventsActivity.this, R.style.DialogStyle);
                        tokenPopup.show();
                    }
                } else {
                    tokenPopup = new LoginTokenPopup(ChannelEventsActivity.this, R.style.DialogStyle);
                    tokenPopup.show();
                }
            }
        });

    }

    @Override
    public void showAccountsPopup(ArrayList<String> accounts) {
        // Shown when the login manager reports several accounts. The chosen account's result comes
        // back as continue_login_sequence_with_chosen_account in upDateUi.
        Utils.AccountsPickerDialog accountsPickerPopup = new Utils.AccountsPickerDialog(this, accounts);
        accountsPickerPopup.show();
    }

    @Override
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(ChannelEventsActivity.this);
            }
        });
    }

    @Override
    public void showRegistrationWebView() {
        // Opens the registerUrl value from the general parameters in an external viewer.
        // String.valueOf turns a missing value into the text "null".
        Uri webpage = Uri.parse(String.valueOf(GeneralDeclaration.getInstance().getData().getGdParametersArr().get("registerUrl")));
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    @Override
    public void onLoginFragmentDismissed() {
        channelsRecyclerView.addOnItemChangedListener(this);
    }

    @Override
    public void onThrowToRegistrationError() {

    }

    @Override
    public void performSilentLoginBackFromBackground() {

    }

    @Override
    public void startMainActivityWithRoot() {

    }

    private void logout() {
        // Launch popup to get user's approval.
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
        LogoutPopup logoutPopup = new LogoutPopup(this);
        logoutPopup.show();
    }

    private void showTermsDialog() {
        LegalConditionsFragment termsDialog = new LegalConditionsFragment(this, R.style.DialogStyle);
        termsDialog.setListener(this);
        termsDialog.show();
    }

    @Override
    public void dismissProgresssBar() {
        Utils.dismissProgressDialog();
    }

    @Override
    public void onSmsReceived(String message) throws Exception {
        // The received SMS text goes straight into the token popup, if one exists. Otherwise it is
        // dropped.
        if (tokenPopup != null) {
            tokenPopup.setToken(message);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. It continues the login button flow whatever grantResults
        // holds.
        if (requestCode == 1) {
            if (loginFragment != null) {
                loginFragment.callLoginButtonClickAfterSmsPermissionGranted();
            }
        }
    }


    @Override
    public void onLogoutConfirm() {
        // The linear session is closed before the logout action is sent. The outcome arrives later
        // as the "logout" case in upDateUi.
        Utils.showProgressDialog(this);
        playingManager.cancelCreateSessionThread();
        playingManager.serviceActionCloseLinearSession(playingManager.getCurrentSessionId());
        AppController.getLoginManager().serviceActionLogout();
    }


    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int newPosition) {

        // Skipped while itemChangedFirstTime is true, which covers programmatic scrolls after a
        // restore. Selecting the position already current changes nothing.
        if (!playingManager.getItemChangedFirstTime()) {

            // For example, a swipe from 3 to 4 stops channel 3's bookmark handler. It drops the
            // player unless it is in full screen or returning from the big player. It then sets
            // position and id 4 in the interactor and prepares the next fetch list with
            // RIGHT_SWIPE. A swipe from 3 to 2 uses LEFT_SWIPE.
            if (newPosition != currentChannelPosition) {
                tabletsAdapter.getAdapterAtPosition(currentChannelPosition).stopBookmarkProgressHandler();

                if (playingManager.getSharedLinearPlayer() != null) {
                    if (!playingManager.getSharedLinearPlayer().isFullScreenPressed() && !playingManager.getIsBackFromBigPlayerActivity()) {
                        playingManager.stopPlayBack();
                        playingManager.removeVideoView(currentChannelPosition);
                        playingManager.sharedLinearPlayerToNull();
                    }
                }

                SharedLinearPlayer.ChannelProgramsPagerDataManager channelProgramsPagerDataManager = playingManager.getChannelProgramsPagerDataManager();

                if (channelProgramsPagerDataManager != null) {

                    if (newPosition > currentChannelPosition) {
                        currentChannelPosition = newPosition;
                        channelsListInteractor.setCurrentChannelPosition(newPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareNextFetchListByDirection(SharedLinearPlayer.Direction.RIGHT_SWIPE);

                    } else if (newPosition < currentChannelPosition) {
                        currentChannelPosition = newPosition;
                        channelsListInteractor.setCurrentChannelPosition(newPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareNextFetchListByDirection(SharedLinearPlayer.Direction.LEFT_SWIPE);

                    } else {
                        currentChannelPosition = newPosition;
                        channelsListInteractor.setCurrentChannelPosition(newPosition);
                        channelsListInteractor.setCurrentChannelID(channelsListInteractor.getChannelArrayList().get(currentChannelPosition).getChannelEditorial().getId());
                        channelProgramsPagerDataManager.prepareCurrentFetchList();

                    }

                    if (logoRecylerView != null) {
                        logoRecylerView.scrollToPosition(currentChannelPosition);
                    }
                    // The old session is closed and the interactor's current channel updated only
                    // while a pager data manager exists. Without one, the position fields above
                    // are not updated either.
                    playingManager.cancelCreateSessionThread();
                    playingManager.serviceActionCloseLinearSession(playingManager.getCurrentSessionId());
                    playingManager.getChannelsListInteractor().setCurrentChannel(playingManager.getChannelsListInteractor().getChannelArrayList().get(currentChannelPosition));

                }

                // If the player survived the swipe, for example in full screen, the started-flow
                // flag is cleared so the next program fetch can start the new channel.
                if (playingManager.getSharedLinearPlayer() != null) {
                    playingManager.setAlreadyStartFlow(false);
                }

            }

        }

    }


    private void startPlayingFlow(int position) {

       // Channels without acquired content get a lock image and no playback. For acquired content,
       // the started-flow flag makes sure playback is started only once, until something clears
       // the flag.
       ChannelProgramsFragmentAdapter channelProgramsFragmentAdapter = tabletsAdapter.getAdapterAtPosition(position);

       if (channelProgramsFragmentAdapter != null) {

               if (playingManager.isChannelContentAcquired(channelProgramsFragmentAdapter.getChannel())) {

                   if (!playingManager.isAlreadyStartFlow()) {

                       // The flag is set before the old player is torn down, so a second call
                       // arriving meanwhile does nothing.
                       playingManager.setAlreadyStartFlow(true);
                       playingManager.setItemChangedFirstTime(false);
                       playingManager.stopPlayBack();
                       playingManager.removeVideoView(currentChannelPosition);
                       playingManager.sharedLinearPlayerToNull();
                       tabletsAdapter.getAdapterAtPosition(position).resetProgressBar();
                       playingManager.startPlayingFlow(this, position, channelArrayList.get(position));

                   }

               } else {
                   channelProgramsFragmentAdapter.setLockImageViewVisible();
               }

           }

    }

    @Override
    public void onSearchFragmentDismiss() {
        // Refreshes the current fetch list.
        if (playingManager.getChannelProgramsPagerDataManager() != null) {
            playingManager.getChannelProgramsPagerDataManager().prepareCurrentFetchList();
        }
    }

    private boolean checkIfChannelProgramListAndCurrentProgramNotNull(ArrayList<Channel> list, int currentPosition) {
        // Guards the timer against a bad index. With a list of 5 channels, position 5 or -1 gives
        // false, and so does a channel at position 4 with no current program.
        return list != null && list.size() > 0 && currentPosition < list.size() && currentPosition>=0 && list.get(currentPosition) != null && list.get(currentPosition).getCurrentProgram() != null;
    }




    public void addProgramEndHandlerTimer() {
        if (timer == null) {
            timer = new Timer();
            // TimerTask runs on the timer's own background thread, first at 0 ms and then every
            // 1000 ms. Adapter work is therefore posted with runOnUiThread. With a fixed rate,
            // missed ticks are run late to catch up.
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {

                    if (playingManager.getChannelsListInteractor().getCurrentChannel() != null) {
                        if (checkIfChannelProgramListAndCurrentProgramNotNull(playingManager.getChannelsListInteractor().getChannelArrayList(), currentChannelPosition)) {
                            // When ContentHelperUtils returns false for the current program, the
                            // playing manager listener is installed again and the next-program
                            // flow is posted to the UI thread.
                            boolean isProgramEnded = ContentHelperUtils.isCurrentProgramDidEnd(playingManager.getChannelsListInteractor().getCurrentChannel().getCurrentProgram());
                            if (!isProgramEnded) {
                                setPlayingManagerListener();
                                startNextProgramFlow();
                            }
                        }

                        // For the selected channel without acquired content, the progress bar is
                        // refreshed only after its previous animation has ended, so ticks do not
                        // overlap animations.
                        runOnUiThread(() -> {
                        ChannelProgramsFragmentAdapter adapter = tabletsAdapter.getAdapterAtPosition(currentChannelPosition);


                        if (adapter != null) {
                            if (!playingManager.isChannelContentAcquired(adapter.getChannel())) {
                                boolean isAnimationFinished = adapter.isProgressBarAnimationDidEnd();
                                if (isAnimationFinished) {
                                    adapter.updateProgressBar(adapter.getChannel());
                                }
                            }
                        }
                        });

                    }

                }
            }, 0, 1000);//wait 0ms before doing the action and do it evry 1000ms (1second)
        }
    }

    private void startNextProgramFlow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the position from the interactor, not from the static field, when
                // preparing the next current program.
                playingManager.prepareNextCurrentProgramFlow(channelsListInteractor.getCurrentChannelPosition());
            }
        });

    }

    public void cancelProgramEndHandlerTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is set to null and
            // addProgramEndHandlerTimer builds a fresh one.
            timer.cancel();
            timer = null;
        }
    }

    public static Context getContext() {
        // Returns the static instance, which is null before the first onCreate and after the last
        // instance is destroyed.
        if (activity != null) {
            return activity;
        } else {
            return null;
        }
    }

    public static String getClassName() {
        return ChannelEventsActivity.class.getName();
    }

    /**
     * Opens the full screen player when the device is rotated to landscape while playing.
     */

    public void detectWhenDeviceChangeOrientationAndEnabled() {
        orientationEventListenerFirstTime = true;
        orientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                // Angles are in degrees. 90–135 and 270–315 count as landscape, 0–15 and 180–195
                // as portrait, and all other angles change nothing. For example, 100 takes the
                // landscape branch and 50 does nothing. Full screen opens only if all conditions
                // hold, and the playing manager's portrait-mode flag, once set, blocks repeat
                // clicks until a portrait reading clears it.
                if (( orientation >= 90 && orientation <= 135 ) || (orientation >= 270 && orientation <= 315)) {

                    // Set landscape mode.
                    if (playingManager.getSharedLinearPlayer() != null && playingManager.isCurrentlyPlaying() && AppController.isActivityVisible() &&
                            !playingManager.getSharedLinearPlayer().isFullScreenPressed() && detectIfAutoRotateIsOn()  && orientationEventListener != null && !playingManager.isInPortraitMode()) {

                        playingManager.setIsInPortraitMode(true);
                        playingManager.getSharedLinearPlayer().clickFullScreenButton();

                    }

                } else  if (( orientation >= 0 && orientation <= 15 ) || (orientation >= 180 && orientation <= 195)) {
                    playingManager.setIsInPortraitMode(false);
                }
            }

        };

        // The first-time flag was just set to true, so the listener is enabled whenever the sensor
        // can detect orientation.
        if (orientationEventListener.canDetectOrientation() && orientationEventListenerFirstTime) {
            orientationEventListenerFirstTime = false;
            orientationEventListener.enable();
        }

    }

    public void disableOrientationEventListener() {
        if (orientationEventListener != null) {
            // Setting the field to null also makes the listener's own null check fail, so a
            // callback still in flight does not open full screen.
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }

    public boolean detectIfAutoRotateIsOn() {
        // Reads the system auto-rotate setting. 1 means on, and a missing setting counts as 0,
        // meaning off.
        Boolean rotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        return rotate;
    }

    @Override
    public void onPhoneStateChanged(int situation) {
        super.onPhoneStateChanged(situation);

        // Acts only on changes, using isNetworkAvailable. Losing the network saves the fragment
        // tag, tears down playback and shows a progress dialog. Getting it back shows a progress
        // dialog. Repeated reports of the same state do nothing.
        switch (situation) {
            // No internet.
            case -1: {
                if (isNetworkAvailable) {
                    isNetworkAvailable = false;
                    ApplicationContent.getInstance().setCurrentFragmentTagFallback(AppController.getUniversalsStackManager().getCurrentFragmentTag());
                    prepareToOnStop();
                    Utils.showProgressDialog(getContext());
                }
                break;
            }
            // Connected to internet.
            case 0:
            case 1: {
                if (!isNetworkAvailable) {
                    isNetworkAvailable = true;
                    Utils.showProgressDialog(getContext());
                }
                break;
            }

        }

    }

    /**
     * true hides both pagers and shows the translated no-data text. false shows the pagers again
     * and hides the text.
     */
    public void showDataNotAvailableDialog(boolean showError) {
        TextView noInternetTv = findViewById(R.id.next_tv_activity_offline_message_tv);
        noInternetTv.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_MainScreen_NoDataTitle"));
        if (showError) {
            channelsRecyclerView.setVisibility(View.GONE);
            logoRecylerView.setVisibility(View.GONE);
            noInternetTv.setVisibility(View.VISIBLE);
        } else {
            channelsRecyclerView.setVisibility(View.VISIBLE);
            logoRecylerView.setVisibility(View.VISIBLE);
            noInternetTv.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves offline mode, restores menu and universe content, then rebinds services and the UI.
     */
    public void handleBackFromOfflineMode(boolean showMessage) {
        // Acts only when showMessage is true and the app is still offline. The app then leaves
        // offline mode, restores menu objects and the fallback universe content if present,
        // rebinds services and rebuilds the UI.
        if (showMessage) {
            if (AppController.isOfflineMode()) {
                AppController.setOfflineMode(false);

                if (GeneralDeclaration.getInstance().getData() != null) {
                    if (GeneralDeclaration.getInstance().getData().getMenuObjects() != null) {
                        ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
                    }
                }

                if (ApplicationContent.getInstance().getFallbackUniverseContent() != null) {
                    ApplicationContent.getInstance().setUniverseContentArrayList(ApplicationContent.getInstance().getFallbackUniverseContent() );
                }

                bindServices();
                initUiElements();
            }
        }
    }

    /**
     * Writes universes, the drawer list filtered by the current login state, translations and
     * general parameters to the offline store. onResume does this while online, so offline mode
     * has data to use.
     */
    private void saveOfflineData() {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        dbOfflineDataManager.insertUniversArray(OfflineJsonHandler.createUniverseArrayJSONObject(ApplicationContent.getInstance().getUniversesArray()));
        dbOfflineDataManager.insertSideMenuArray(OfflineJsonHandler.createSideMenuArrayJSONObject(initDrawerMenuList()));
        dbOfflineDataManager.insertTranslationsArray(GeneralDeclaration.getInstance().getTranslationsObject());
        dbOfflineDataManager.insertGDParametersArray(GeneralDeclaration.getInstance().getGdParametersObject());

    }

    private void showDownloadsManagerSettingsFragment() {
        // The fragment instance is reused across opens and dropped in onDestroy.
        if (downloadsManagerSettingsFragment == null) {
            downloadsManagerSettingsFragment = new DownloadsManagerSettingsFragment();
        }

        downloadsManagerSettingsFragment.show(getSupportFragmentManager(), "downloads_manager_settings");
    }
}
