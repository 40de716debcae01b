/*
 * Splash screen that starts the launch/login and metadata services, binds to them, listens for
 * their local broadcasts and drives the login sequence until it hands control to MainActivity.
 * onCreate starts both services and makes this activity the UI target of the shared LoginManager.
 * onResume binds the services and registers the broadcast receivers, and the first launch-service
 * connection calls checkPermissions, which asks the launch manager to launch the app. Service
 * results come back through upDateUi and onDataLoaded, keyed by action name, and their extras
 * decide whether to show login UI, the SMS token popup or the terms dialog, or to enter
 * MainActivity. onPause unbinds and stops the services, and onNewIntent routes deep links either
 * to the deep-link manager or to a running MainActivity.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.firebase.analytics.FirebaseAnalytics;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.managers.VolumeStateManager;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.NotificationChannelManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.managers.SmsRetriverManager;
import il.net.sysazo.sharedvod.networking.models.UniversalsDataWerraper;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.costum_views.MutedVideoView;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.advertise.AdvertiseDialogFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.util.ArrayList;

/**
 * Implements the listener and callback interfaces of the receivers, LoginManager, the
 * legal-conditions dialog, the SMS receiver and ErrorManager, so each of those components reports
 * back to this one activity.
 */
public class SplashActivity extends BaseActivity implements LoginReceiver.DataReceiverListener, MetaDataReceiver.MetaDataReceiverListener,
		LoginManager.LoginManagerCallbacks, LegalConditionsFragment.LegalConditionsFragmentListener,
		IncomingSmsReceiver.IncomingSmsReceiverListener, ErrorManager.ErrorManagerListener, LoginManager.IAdvertiseUI {

	// flavour this build was made for
	private static final String FLAVORE_NAME = "play";

	/**
	 * Runtime permissions that the rationale loops and the ActivityCompat.requestPermissions calls
	 * below iterate, in array order.
	 */
	private static final String[] PERMISSIONS_REQUIRED = {
			Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult does
	 * not compare it, so every permission result is handled the same way.
	 */
	private static final int REQUEST_PERMISSIONS = 100;
	/**
	 * Binder of the launch/login service, seen through its fetch-data interface; it is handed to
	 * LoginManager and the launch manager so they can issue service actions.
	 */
	private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;

	/**
	 * Static, so the flag belongs to the process rather than to one activity instance. It lets
	 * only the first launch-service connection start the launch sequence, and onDestroy or
	 * setIsAppLaunched clears it again.
	 */
	private static boolean isAppLaunched = false;
	/**
	 * Holds the service instance (first from ServicesManager, then from the binder) so
	 * unBindServices and onDestroy can call stopSelf on it.
	 */
	private LaunchAndLoginService launchAndLoginService  = null;
	private MetaDataService metaDataService = null;
	private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
	/**
	 * Set only after a connection succeeds, so unBindServices calls unbindService only for a live
	 * binding; unbinding a connection that is not bound throws IllegalArgumentException.
	 */
	private boolean mBoundLaunchAndLogin = false;
	private boolean mBoundMetaData = false;
	/**
	 * Kept across calls so showSmsTokenPopup can reuse a popup that is already showing, and so
	 * login results can dismiss it.
	 */
	private LoginTokenPopup tokenPopup;
	private static boolean isSmsRegistered = false;
	private LoginManager loginManager;
	private LoginFragment loginFragment;
	private FirebaseAnalytics mFirebaseAnalytics;

	private MutedVideoView videoView;
	private IncomingSmsReceiver smsReceiver;
	private TextView isDebugText;
	private TextView versionNumberText;
	private ProgressBar progressBar;
	private ImageView logoImageView;
	/**
	 * Set by startMainActivity just before finish(), so onDestroy can tell a hand-off to
	 * MainActivity from a plain exit and keep the services running in that case.
	 */
	private boolean mainActivityCalled = false;

	private IntentFilter intenetFilter;

	private int smsCounter = 0;

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the service's onBind to return its LocalBinder; the same object is
			// then cast to IFetchDataService, so the binder class must implement both.
			LaunchAndLoginService.LocalBinder binder = (LaunchAndLoginService.LocalBinder) service;
			launchAndLoginService = binder.getService();
			mBoundLaunchAndLogin = true;
			launchAndLoginInterface = (LaunchAndLoginService.IFetchDataService) service;

			// loginManager is assigned in onCreate, before onResume binds, so it is normally set
			// here; the null checks just skip wiring if a manager is absent.
			if (loginManager != null) {
				loginManager.setServiceBinder(launchAndLoginInterface);
			}

			if (AppController.getLaunchManager() != null) {
				AppController.getLaunchManager().setServiceBinder(launchAndLoginInterface);
			}

			// Only the first connection triggers checkPermissions. Reconnections after each
			// onPause/onResume cycle just rewire the binders, so the launch is not repeated.
			if (!isAppLaunched) {
				isAppLaunched = true;
				checkPermissions();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Android calls this only when the service connection is lost unexpectedly; for a
			// normal unbind, unBindServices clears the flag itself.
			launchAndLoginService = null;
			mBoundLaunchAndLogin = false;
		}
	};

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Same pattern as the launch connection: the binder must be MetaDataService's
			// LocalBinder and must also implement IFetchMetaDataService.
			MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
			metaDataService = binder.getService();
			mBoundMetaData = true;
			metaDataServiceInterface = (MetaDataService.IFetchMetaDataService) service;

			if (AppController.getMetaDataManager() != null) {
				AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
			}

			AppController.getFavoritesManager();
			// Unlike the metadata manager above, the favorites manager gets the binder without a
			// null check, so getFavoritesManager must return an instance here.
			AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			metaDataService = null;
			mBoundMetaData = false;
		}
	};
	/**
	 * Both receivers are created in initReceivers during onCreate, registered in onResume and
	 * unregistered in unBindServices.
	 */
	private MetaDataReceiver metaDataReceiver;
	private LoginReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getIntentData runs before setContentView, so a deep link in the launch intent is handled
		// before any view exists. initReceivers must also run before onResume registers the
		// receivers.
		super.onCreate(savedInstanceState);
		getIntentData();
		initReceivers();
		setContentView(R.layout.activity_splash);
		// startService keeps the services alive on their own, apart from the bindings, until
		// stopSelf is called on them.
		initServices();
		loginManager = AppController.getLoginManager();
		AppController.setLoginManager(loginManager);
		// Registers this activity as the advertise UI and, two lines below, as the LoginManager
		// callback target, so LoginManager's UI requests arrive in the overridden methods of this
		// class.
		loginManager.setAdvertise(this);
		GeneralUtils.getInstance().init(this);
		AppController.getLoginManager().setloginManagerCallbacks(this);
		// setUpUiElements must come before initReleaseVersion, which writes into the debug and
		// version text views found here.
		setUpUiElements();
		initReleaseVersion();
		initNotificationChannelManager();

		// Tablets are locked to landscape; phones keep the manifest orientation.
		if (Utils.isTablet(this)) {
			Utils.lockOrientationLandscape(this);
		}
	}

	@Override
	public void showAdvertise() {
		// nothing to show while in offline mode
		String imageUrl = null;
		if (!AppController.isOfflineMode()) {
			if (AppController.getLaunchManager().getParentalControlState() != Utils.ParentalControlDialog.ParentalControlState.ACTIVE) {
				if(GeneralDeclaration.getInstance().getAdvertiseOffers() != null) {
					if(Utils.isTablet(getApplicationContext())){
						imageUrl = GeneralDeclaration.getInstance().getAdvertiseOffers().get(1).get("image");
					}else {
						imageUrl = GeneralDeclaration.getInstance().getAdvertiseOffers().get(0).get("image");
					}
					if (imageUrl != null && !imageUrl.isEmpty()) {
						AdvertiseDialogFragment community = new AdvertiseDialogFragment();
						community.show(getSupportFragmentManager(), AdvertiseDialogFragment.class.getName());
						return;
					}
				}
				// Reached when the offers list is null or the chosen image is null or empty, so
				// LoginManager is told the advertise step is finished.
				if (imageUrl == null || imageUrl.isEmpty()) {
					AppController.getLoginManager().finishAdvertise();
				}

			} else {
				AppController.getLoginManager().finishAdvertise();
			}
		}
	}

	private void initReceivers() {
		myReceiver = new LoginReceiver();
		myReceiver.setListener(this);

		metaDataReceiver = new MetaDataReceiver();
		metaDataReceiver.setListener(this);
	}

	/**
	 * The references from ServicesManager may be replaced once the bindings connect and set
	 * launchAndLoginService and metaDataService from the binders.
	 */
	private void initServices() {
		launchAndLoginService = ServicesManager.getLaunchAndLoginService();
		Intent launchAndLoginIntent = new Intent(this, LaunchAndLoginService.class);
		startService(launchAndLoginIntent);

		metaDataService = ServicesManager.getMetaDataService();
		Intent metaDataIntent = new Intent(this, MetaDataService.class);
		startService(metaDataIntent);
	}

	/**
	 * Called on every onResume outside offline mode. With FLAVORE_NAME set to "play", the video
	 * branch runs. The logo branch sizes a square from the screen width: half the width on
	 * tablets, three quarters on phones (a 1080 px phone gets 810x810), centered with a 200 px
	 * bottom margin.
	 */
	private void initVideoByFlavore() {
		if (FLAVORE_NAME.equals("tricom")) {
			logoImageView = findViewById(R.id.splash_activity_logo_image_view);
			logoImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.tricomsplashimage));
			logoImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			SplashActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;

			FrameLayout.LayoutParams layoutParams;
			if (Utils.isTablet(this)) {
				layoutParams = new FrameLayout.LayoutParams(width / 2, width / 2);
			} else {
				layoutParams = new FrameLayout.LayoutParams(width * 3 / 4, width * 3 / 4);
			}
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(0, 0, 0, 200);
			logoImageView.setLayoutParams(layoutParams);

		} else {
			// The URI is chosen by AppController.getFlavoreName(), not by FLAVORE_NAME, so the two
			// flavour sources together decide the video and its completion behaviour.
			Uri video = setSplashVideoUriByFlavore();
			videoView.setVideoURI(video);
			videoView.start();
			// For "play" the video restarts when it ends, so it loops until the activity leaves;
			// for the other flavours it plays once and then shows the progress bar.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (FLAVORE_NAME.equals("play")) {
						videoView.start();
					} else {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	private void initNotificationChannelManager() {
		NotificationChannelManager.initAppNotificationChannels(this);
	}

	private void setUpUiElements() {
		videoView = findViewById(R.id.splash_video);
		progressBar = findViewById(R.id.splash_activity_mobile_progress_bar);
		isDebugText = findViewById(R.id.isDebugText);
		versionNumberText = findViewById(R.id.versionNumberText);

		initApplicationSoundState();
	}

	private void initApplicationSoundState() {
		VolumeStateManager.initApplicationSoundState(this);
	}

	/**
	 * Non-release builds show a debug label and the package versionName; release builds get the
	 * FirebaseAnalytics instance instead.
	 */
	private void initReleaseVersion() {

		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (!AppController.isRelease()) {
			isDebugText.setVisibility(View.VISIBLE);
			isDebugText.setText("DEBUG:  ");
			versionNumberText.setText(info.versionName);
		} else {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}
	}

	/**
	 * Sets mainActivityCalled before finish() so onDestroy leaves the services running. finish()
	 * removes the splash from the back stack, so Back from MainActivity does not return here.
	 */
	private void startMainActivity() {
		mainActivityCalled = true;
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.main_activity_slide_in_from_bottom, R.anim.main_activity_slide_out_to_bottom);
		finish();
	}

	/**
	 * Builds an android.resource URI from the package name and a numeric raw resource id. "play"
	 * uses one id for both tablet and phone, "next" picks by device type, and any unrecognised
	 * flavour falls back to the same id as "tricom".
	 */
	public Uri setSplashVideoUriByFlavore() {
		String flavoreName = AppController.getFlavoreName();
		switch (flavoreName) {
			case "play":
				if (Utils.isTablet(this)) {
					return Uri.parse("android.resource://" + getPackageName() + "/2131820552");
				} else {
					return Uri.parse("android.resource://" + getPackageName() + "/2131820552");
				}
			case "next":
				if (Utils.isTablet(this)) {
					return Uri.parse("android.resource://" + getPackageName() + "/2131820548");
				} else {
					return Uri.parse("android.resource://" + getPackageName() + "/2131820547");
				}
			case "tricom":
				return Uri.parse("android.resource://" + getPackageName() + "/2131820544");
		}

		return Uri.parse("android.resource://" + getPackageName() + "/2131820544");
	}

	/**
	 * The dialog reports back through LegalConditionsFragmentListener, which this activity
	 * implements.
	 */
	private void showTermsDialog() {
		LegalConditionsFragment legalConditionsFragment = new LegalConditionsFragment(this, R.style.DialogStyle);
		legalConditionsFragment.setListener(this);
		legalConditionsFragment.show();
	}

	@Override
	public void dismissProgresssBar() {
		Utils.dismissProgressDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In offline mode the video, ErrorManager wiring, service bindings and receivers are all
		// skipped. BIND_AUTO_CREATE recreates a service that onPause stopped with stopSelf, so
		// every resume gets live services again.
		if (!AppController.isOfflineMode()) {
			initVideoByFlavore();
			ErrorManager errorManager = ErrorManager.getInstance();
			errorManager.setContext(this);
			errorManager.setErrorManagerListener(this);
			bindService(new Intent(getApplicationContext(), LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
			// Each LocalBroadcastManager receiver listens for two actions, and these action
			// strings must match the ones the services broadcast with.
			IntentFilter filter = new IntentFilter("com.example.administrator.fetchdatatest.broadcast");
			filter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
			LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
					filter);

			IntentFilter filter_meta_data = new IntentFilter("com.example.administrator.fetchdatatest.broadcast_meta_data");
			filter_meta_data.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
			LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver,
					filter_meta_data);

		}

		// The settings flag is set when the user is sent to the app details screen, so coming back
		// from it runs the permission and launch step again.
		if (AppController.isInSettings()) {
			AppController.setInSettings(false);
			checkPermissions();
		}
	}

	@Override
	protected void onPause() {
		// Runs on every pause, so the services are unbound and stopped and the receivers
		// unregistered; broadcasts sent while paused never reach this activity.
		unBindServices();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A registration error falls back to an anonymous login through the LoginManager.
	 */
	@Override
	public void onThrowToRegistrationError() {
		AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
	}

	/**
	 * Dispatches on the action name, and each case reads the boolean extra stored under that same
	 * name. Every case sits in its own try/catch, so a null or malformed intent is printed and the
	 * activity keeps running.
	 */
	@Override
	public void upDateUi(String pActionName, Intent pData) {
		switch (pActionName) {

			case "launch_app":
				Utils.dismissProgressDialog();
				try {
					if (pData.getBooleanExtra("launch_app",
							false)) {
						// the app was launched, nothing more to do here
					} else if (pData.hasExtra("GO_OFFLINE") && pData.getBooleanExtra("GO_OFFLINE", false)) {
						if (!AppController.getIsIsraeliIp()) {
							AppController.getLoginManager().initSilentLoginParamsFromDataBase();
							Utils.dismissProgressDialog();
						}

						super.enterOfflineMode();
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "launch_login":
				Utils.dismissProgressDialog();
				try {
					// A successful login enters MainActivity only for the "tricom" flavour; a
					// failed one just closes any token popup still on screen.
					if (pData.getBooleanExtra("launch_login", false)) {
						if (FLAVORE_NAME.equals("tricom")) {
							if (loginFragment != null) {
								loginFragment.dismiss();
							}
							startMainActivity();
						}
					} else {
						if (tokenPopup != null && tokenPopup.isShowing()) {
							tokenPopup.dismiss();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "startSilentLoginOrAnonymousSignIn":
				Utils.dismissProgressDialog();
				try {
					// A true result enters the app only for the "next" flavour; other flavours
					// wait for later callbacks.
					if (pData.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
						if (FLAVORE_NAME.equals("next")) {
							//Enter the App
							startMainActivity();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "executeAnonymousLogin":
				Utils.dismissProgressDialog();
				try {
					pData.getBooleanExtra("executeAnonymousLogin", false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "get_terms_of_service":
				try {
					// On success the progress dialog is left up while the terms dialog shows; it
					// is dismissed here only on failure.
					if (pData.getBooleanExtra("get_terms_of_service", false)) {
						showTermsDialog();
					} else {
						Utils.dismissProgressDialog();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "continue_login_with_sms_token":
				try {
					if (pData.getBooleanExtra("continue_login_with_sms_token", false)) {
						// The popup is dismissed through runOnUiThread so the dialog call runs on
						// the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (tokenPopup != null) {
									tokenPopup.dismiss();
								}
							}
						});
						// With more than one account the flow stops here after hiding the progress
						// dialog, and showAccountsPopup is expected to let the user pick. The
						// "play" flavour with exactly one account shows the disclaimer dialog,
						// whose positive handler merges bookmarks and enters MainActivity.
						if ((UserLoginData.getUser().getAccountsArray() != null && UserLoginData.getUser().getAccountsArray().size() > 1)) {
							// multiple accounts handling
							Utils.dismissProgressDialog();
						} else if (FLAVORE_NAME.equals("play") && UserLoginData.getUser().getAccountsArray().size() == 1) {
							runOnUiThread(() -> new Utils.CallBackDialog(
									this,
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerMessageText"),
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerButtonText"),
									false, true,
									Utils.CallBackDialog.AutoComplete.WITH_POSITIVE_HANDLER_20SEC,
									dialog -> {

										Utils.dismissProgressDialog();
										BookMarksCoordinator.mergeAllBookmarks();

										if (loginFragment != null) {
											loginFragment.dismiss();
										}

										startMainActivity();


									}
							).show());

						}

						// For "next" the same disclaimer is shown whatever the account count, and
						// confirming it enters the app.
						if (FLAVORE_NAME.equals("next")) {
							//Enter the App
							runOnUiThread(() -> new Utils.CallBackDialog(
									this,
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerMessageText"),
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerButtonText"),
									false, true,
									Utils.CallBackDialog.AutoComplete.WITH_POSITIVE_HANDLER_20SEC,
									dialog -> {

										BookMarksCoordinator.mergeAllBookmarks();

										if (loginFragment != null) {
											loginFragment.dismiss();
										}

										//Enter the App
										startMainActivity();
									}
							).show());
						}
					} else {
						Utils.dismissProgressDialog();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "continue_login_sequence_with_chosen_account":
				try {
					if (pData.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {
						Utils.dismissProgressDialog();
						// After a chosen account the disclaimer is shown, and its handler proceeds
						// only while loginFragment is non-null; with no login fragment, confirming
						// does nothing.
						runOnUiThread(() -> new Utils.CallBackDialog(
								this,
								ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerMessageText"),
								ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerButtonText"),
								false, true,
								Utils.CallBackDialog.AutoComplete.WITH_POSITIVE_HANDLER_20SEC,
								dialog -> {
									if (loginFragment != null) {
										BookMarksCoordinator.mergeAllBookmarks();
										loginFragment.dismiss();
										startMainActivity();
									}
								}
						).show());
					} else {
						Utils.dismissProgressDialog();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
		}
	}

	/**
	 * The progress dialog is dismissed first for every action, even ones not handled below. Each
	 * case parses or checks the extra under its own action name inside a try/catch.
	 */
	@Override
	public void onDataLoaded(String pActionName, Intent pData) {
		Utils.dismissProgressDialog();
		switch (pActionName) {
			case "continueFetchAppContentAfterPrimaryUniverseFetched":
				try {
					if (pData.getBooleanExtra(
							"continueFetchAppContentAfterPrimaryUniverseFetched",
							false)) {
						// insert the whole universe content into DB
						UniversalsDataWerraper universalsDataWerraper = new UniversalsDataWerraper(
								ApplicationContent
										.getInstance()
										.getUniverseContentArrayList());

						AppController
								.getDbUniverseContentManager()
								.insertRootUniverseContent(
										universalsDataWerraper
												.createJsonObject());
						if (AppController.getIsLoggedIn()) {
							startMainActivity();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;

			case "getFavorites":
				try {
					if (pData.getStringExtra("getFavorites") != null) {
						BaseObjectsList favorites = new BaseObjectsList();
						favorites.parcleJsonObject(pData
								.getStringExtra("getFavorites"));
						Toast.makeText(this, favorites.toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "getPromotionsForMetaDataAndParentNodeId":
				try {
					if (pData.getStringExtra("getPromotionsForMetaDataAndParentNodeId") != null) {
						// The "parseType" extra picks the POJO: "Nodes" parses into Nodes, and any
						// other value into Editorials. A missing parseType throws, and the catch
						// below swallows it.
						if (pData.getStringExtra("parseType").equals("Nodes")) {
							Nodes promotions = new Nodes();
							promotions.parcleJsonObject(pData
									.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));
							Toast.makeText(this, "nodes",
									Toast.LENGTH_LONG).show();
						} else {
							Editorials promotions = new Editorials();
							promotions.parcleJsonObject(pData
									.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));
							Toast.makeText(this, "editorials",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "getEditorialsForMetaDataAndParentNodeId":
				try {
					if (pData.getStringExtra("getEditorialsForMetaDataAndParentNodeId") != null) {
						Editorials promotions = new Editorials();
						promotions.parcleJsonObject(pData
								.getStringExtra("getEditorialsForMetaDataAndParentNodeId"));
						Toast.makeText(this, promotions.toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "getNodesForMetaDataAndParentNodeId":
				try {
					if (pData.getStringExtra("getNodesForMetaDataAndParentNodeId") != null) {
						Nodes promotions = new Nodes();
						promotions.parcleJsonObject(pData
								.getStringExtra("getNodesForMetaDataAndParentNodeId"));
						Toast.makeText(this, promotions.toString(),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "fetch_app_content":
				Utils.dismissProgressDialog();
				try {
					// MainActivity opens only when content was fetched and the user is logged in;
					// otherwise the splash stays and waits for further callbacks.
					if (pData.getBooleanExtra("fetch_app_content", false)) {
						if (AppController.getIsLoggedIn()) {
							// enter the main activity
							startMainActivity();
							return;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;
		}
	}

	@Override
	public void showFirstStepLogin() {
		// The fragment's listener is the LoginManager, so its login steps go to the manager rather
		// than to this activity; it is shown through the framework FragmentManager.
		loginFragment = new LoginFragment();
		loginFragment.setListener(AppController.getLoginManager());
		loginFragment.show(getFragmentManager(), "LoginFragment");
	}

	@Override
	public void showSmsTokenPopup() {
		// The SMS receiver is registered before the popup appears, so an incoming code can be
		// delivered to it.
		isSmsRegistered = true;
		initSmsReceiver();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A popup already on screen is switched to its resend state instead of opening a
				// second one.
				if (tokenPopup != null && tokenPopup.isShowing()) {
					tokenPopup.hideProgressBarAndShowResendBtn();
				} else {
					tokenPopup = new LoginTokenPopup(SplashActivity.this, R.style.DialogStyle);
					tokenPopup.show();
				}
			}
		});
	}

	private boolean checkSmsPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
	}

	private void initSmsReceiver() {
		// Registers only while no receiver exists, so repeated popups do not stack registrations.
		// On API 33 and higher the flagged overload marks the receiver exported, which lets the
		// SMS Retriever broadcast from Google Play services reach it.
		if (smsReceiver == null) {
			new SmsRetriverManager(this, getApplicationContext());
			smsReceiver = new IncomingSmsReceiver();
			smsReceiver.setListener(this);
			IntentFilter smsFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(smsReceiver, smsFilter, Context.RECEIVER_EXPORTED);
			} else {
				registerReceiver(smsReceiver, smsFilter);
			}
		}
	}

	@Override
	public void showAccountsPopup(ArrayList<String> list) {
		new Utils.AccountsPickerDialog(this, list).show();
	}

	@Override
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showProgressDialog(SplashActivity.this);
			}
		});
	}

	@Override
	public void showRegistrationWebView() {
		// Reads "registerUrl" from the general parameters and opens it with ACTION_VIEW, so the
		// page appears in whatever app handles the URI, outside this activity.
		Uri uri = Uri.parse((String) GeneralDeclaration.getInstance().getData().getGdParametersArr().get("registerUrl"));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}


	@Override
	public void performSilentLoginBackFromBackground() {
	}

	@Override
	public void onLoginFragmentDismissed() {
		startMainActivity();
	}

	@Override
	public void startMainActivityWithRoot() {
		startMainActivity();
	}


	/**
	 * After filling the code into the popup, the receiver is unregistered and nulled, so
	 * initSmsReceiver can register a fresh one next time and onDestroy skips a second unregister.
	 */
	@Override
	public void onSmsReceived(String otp) throws Exception {

		if (tokenPopup != null) {
			tokenPopup.setToken(otp);
		}
		unregisterReceiver(smsReceiver);
		smsReceiver = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any denied permission, or an empty result array from a cancelled request, calls
		// checkPermissions again. Only when all are granted are the SDK instance created and the
		// app launched from here.
		if (grantResults.length > 0) {
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					checkPermissions();
					return;
				}
			}

			DorsafenSdkInstance.createIfNeeded(this.getApplicationContext(), this);
			AppController.getLaunchManager().serviceActionLaunchApp(true);

		} else {
			checkPermissions();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static flag lets the next splash instance run the launch sequence again.
		// The services are stopped only if control did not pass to MainActivity.
		super.onDestroy();
		isAppLaunched = false;
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		if (!mainActivityCalled) {
			if(launchAndLoginService != null) {
				launchAndLoginService.stopSelf();
			}

			if(metaDataService != null) {
				metaDataService.stopSelf();
			}
		}
	}

	/**
	 * Lets other code re-arm or suppress the launch that the first service connection would
	 * otherwise trigger.
	 */
	public static void setIsAppLaunched(boolean isAppLaunched) {
		SplashActivity.isAppLaunched = isAppLaunched;
	}

	/**
	 * Creates the SDK instance if needed and asks the launch manager to launch the app. It is
	 * first reached from onServiceConnected right after setServiceBinder, so the launch manager
	 * already holds the binder.
	 */
	private void checkPermissions() {
		final String PREF_FILE_NAME = "shared_pref_d2go";

		getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		checkPermission(PERMISSIONS_REQUIRED);
		DorsafenSdkInstance.createIfNeeded(this.getApplicationContext(), this);
		AppController.getLaunchManager().serviceActionLaunchApp(true);
	}

	private boolean checkPermission(String permissions[]) {
		return true;
	}

	private void handleFirstAppLaunchPermissions() {
		boolean b = true;

		for (String permission : PERMISSIONS_REQUIRED) {
			b = ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, permission);
			if (!b) {
				break;
			}
		}

		if (!b) {
			String message = getFirstAppLaunchDialogMessage();
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(getFirstLaunchPositiveButtonText(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(
									SplashActivity.this,
									PERMISSIONS_REQUIRED,
									REQUEST_PERMISSIONS
							);
						}
					})
					.create();

			dialog.show();
		}
	}

	private String getFirstAppLaunchDialogMessage() {
		if (FLAVORE_NAME.equals("tricom")) {
			return "Altice Play solicita acceso a su tel\u00e9fono garantizar una mejor experiencia en el uso de esta aplicaci\u00f3n. Presione aceptar para continuar.";
		} else {
			return "\u05d4\u05d9\u05d9,\n\n\u05e9\u05e0\u05d9\u05d9\u05d4 \u05dc\u05e4\u05e0\u05d9 \u05e9\u05de\u05ea\u05d7\u05d9\u05dc\u05d9\u05dd ...\u05db\u05d3\u05d9 \u05dc\u05d0\u05e4\u05e9\u05e8 \u05dc\u05e0\u05d5 \u05dc\u05e0\u05d4\u05dc \u05d0\u05ea \u05d4\u05d7\u05d9\u05d1\u05d5\u05e8 \u05e9\u05dc\u05da \u05d1\u05e6\u05d5\u05e8\u05d4 \u05de\u05d0\u05d5\u05d1\u05d8\u05d7\u05ea \u05d5\u05e8\u05e6\u05d9\u05e4\u05d4 \u05e0\u05e6\u05d8\u05e8\u05da \u05de\u05de\u05da \u05d2\u05d9\u05e9\u05d4 \u05dc\u05e7\u05e8\u05d9\u05d0\u05ea \u05de\u05e6\u05d1 \u05d4\u05d8\u05dc\u05e4\u05d5\u05df.\n\n\u05d0\u05e0\u05d0 \u05d0\u05e9\u05e8 \u05d0\u05ea \u05d4\u05d2\u05d9\u05e9\u05d4 \u05d1\u05d1\u05e7\u05e9\u05ea \u05d4\u05d4\u05e8\u05e9\u05d0\u05d4 \u05e9\u05ea\u05d5\u05e4\u05d9\u05e2 \u05dc\u05d0\u05d7\u05e8 \u05d4\u05d5\u05d3\u05e2\u05d4 \u05d6\u05d5.";
		}
	}

	private String getAppLaunchDialogMessage() {
		if (FLAVORE_NAME.equals("tricom")) {
			return "Altice Play solicita acceso a su tel\u00e9fono garantizar una mejor experiencia en el uso de esta aplicaci\u00f3n.\n\nPermita el acceso al \"tel\u00e9fono\" en la pantalla de permisos de la aplicaci\u00f3n Altice Play en el men\u00fa \"configuraci\u00f3n del dispositivo\" de su dispositivo m\u00f3vil";
		} else {
			return "\u05d4\u05d9\u05d9,\n\n\u05e9\u05e0\u05d9\u05d9\u05d4 \u05dc\u05e4\u05e0\u05d9 \u05e9\u05de\u05ea\u05d7\u05d9\u05dc\u05d9\u05dd ...\u05db\u05d3\u05d9 \u05dc\u05d0\u05e4\u05e9\u05e8 \u05dc\u05e0\u05d5 \u05dc\u05e0\u05d4\u05dc \u05d0\u05ea \u05d4\u05d7\u05d9\u05d1\u05d5\u05e8 \u05e9\u05dc\u05da \u05d1\u05e6\u05d5\u05e8\u05d4 \u05de\u05d0\u05d5\u05d1\u05d8\u05d7\u05ea \u05d5\u05e8\u05e6\u05d9\u05e4\u05d4 \u05e0\u05e6\u05d8\u05e8\u05da \u05de\u05de\u05da \u05d2\u05d9\u05e9\u05d4 \u05dc\u05e7\u05e8\u05d9\u05d0\u05ea \u05de\u05e6\u05d1 \u05d4\u05d8\u05dc\u05e4\u05d5\u05df.\n\n\u05d0\u05e0\u05d0 \u05d0\u05e9\u05e8 \u05d0\u05ea \u05d4\u05d2\u05d9\u05e9\u05d4 \u05dc-\"\u05d8\u05dc\u05e4\u05d5\u05df\" \u05d1\u05ea\u05e4\u05e8\u05d9\u05d8 \u05d4\u05e8\u05e9\u05d0\u05d5\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4 \u05e9\u05d1\u05de\u05e1\u05da \u05d4\u05d2\u05d3\u05e8\u05d5\u05ea \u05d4\u05de\u05db\u05e9\u05d9\u05e8";
		}
	}

	private String getFirstLaunchPositiveButtonText() {
		if (FLAVORE_NAME.equals("tricom")) {
			return "Confirmar";
		} else {
			return "\u05de\u05d0\u05e9\u05e8";
		}
	}

	private String getPositiveButtonText() {
		if (FLAVORE_NAME.equals("tricom")) {
			return "Configuraci\u00f3n";
		} else {
			return "\u05dc\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea";
		}
	}

	private void handleAppLaunchPermissions() {
		boolean b = false;

		for (String permission : PERMISSIONS_REQUIRED) {
			b = ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, permission);
			if (!b) {
				// The permission is NOT granted and the user has either not been asked yet or has denied it with the "never ask again" option.

				String message = getAppLaunchDialogMessage();

				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppController.setInSettings(true);
								// show the settings screen
								Intent intent = new Intent();
								intent.setAction(
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", SplashActivity.this.getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						})
						.create();

				dialog.show();
				break;
			}
		}

		if (b) {
			// explain why the permission is needed, then ask for it again

			String message = getAppLaunchDialogMessage();

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(
									SplashActivity.this,
									PERMISSIONS_REQUIRED,
									REQUEST_PERMISSIONS
							);
						}
					})
					.create();

			dialog.show();
		}
	}

	/**
	 * unbindService is called only for connections marked bound, but stopSelf runs on any non-null
	 * service reference. Unregistering the local receivers is harmless even when offline mode
	 * skipped registering them.
	 */
	public void unBindServices() {
		// Unbind from the service
		if (mBoundLaunchAndLogin) {
			unbindService(launchAndLoginServiceServiceConnection);
			mBoundLaunchAndLogin = false;
		}

		// Unbind from the service
		if (mBoundMetaData) {
			unbindService(metaDataServiceConnection);
			mBoundMetaData = false;
		}

		if(launchAndLoginService != null) {
			launchAndLoginService.stopSelf();
		}

		if(metaDataService != null) {
			metaDataService.stopSelf();
		}


		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				myReceiver);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				metaDataReceiver);
		// Dialog dismissal is wrapped so that a failure while closing the progress or error dialog
		// does not interrupt the pause.
		try {
			Utils.dismissProgressDialog();
			ErrorManager.getInstance().dismissErrorDialog();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void getIntentData() {
		// Only a launch intent carrying a data URI is handled here; a notification intent with
		// only a "deeplink" extra is not routed through onNewIntent at creation.
		if (getIntent().getData() != null){
			onNewIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the deep-link handlers below read this new intent through getIntent().
		// In offline mode deep links are ignored.
		setIntent(intent);
		if (!AppController.isOfflineMode()) {
			if (MainActivity.getInstance() == null) { // The App is close.
				handleDeepLinkWhileAppIsClose();
			} else { // The App is open on the splash activity the main activity already exist
				handleDeepLinkWhileAppIsOpenAfterSplashActivity();
			}
		}
	}

	/**
	 * The notification extra "deeplink" takes priority over the intent data URI; with neither
	 * present nothing is parsed.
	 */
	private void handleDeepLinkWhileAppIsClose() {
		String deepLink = null;
		if (getIntent().getExtras() != null && getIntent().getExtras().keySet() != null && getIntent().getExtras().containsKey("deeplink")) { //fcm message
			deepLink = getIntent().getExtras().getString("deeplink");
		} else if (getIntent().getData() != null) { //Deep link message
			deepLink = getIntent().getData().toString();
		}

		if (deepLink != null) {
			AppController.getDeepLinkManager().parseDeepLink(deepLink);
		}
	}

	/**
	 * Checks the data URI first and the "deeplink" extra second, the reverse of the order used
	 * when the app is closed. CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity and
	 * delivers this intent to its onNewIntent. With no link the intent still brings MainActivity
	 * forward without extras.
	 */
	private void handleDeepLinkWhileAppIsOpenAfterSplashActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		if (getIntent().getData() != null) { //Deep link message
			bundle.putString("DEEP_LINK", getIntent().getData().toString());
			intent.putExtra("DEEP_LINK_BUNDLE", bundle);
		} else if (getIntent().getExtras() != null && getIntent().getExtras().keySet() != null && getIntent().getExtras().containsKey("deeplink")) { //fcm message
			bundle.putString("DEEP_LINK", getIntent().getExtras().getString("deeplink"));
			intent.putExtra("DEEP_LINK_BUNDLE", bundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.main_activity_slide_in_from_bottom, R.anim.main_activity_slide_out_to_bottom);
		finish();
	}
}
