/*
 * Screen that drives the login and content-fetch flows through two background services and reports
 * each result as a toast. onCreate creates the broadcast receivers, starts both services, wires
 * the buttons and installs a LoginManager that calls back into this activity. onStart binds the
 * services, and the connection callbacks pass their binders to the login, metadata and favorites
 * managers. Each button shows a progress dialog and asks a manager for work. Replies arrive as
 * local broadcasts to receivers registered between onResume and onPause, which call upDateUi or
 * onDataLoaded to close the dialog and show a toast.
 */
package il.net.sysazo.sharedvod.ui.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.ServicesManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the listener for both receivers, the login manager, the SMS receiver and the
 * error manager, so every asynchronous result lands in one of its methods below.
 */
public class TestActivity extends BaseActivity implements LoginReceiver.DataReceiverListener,
        MetaDataReceiver.MetaDataReceiverListener, LoginManager.LoginManagerCallbacks, IncomingSmsReceiver.IncomingSmsReceiverListener,
        ErrorManager.ErrorManagerListener {
    private static final String TAG = "TestActivity";

    //fetch data from internet
    private Button button;
    private Button goToSecoundActivityBtn, fetchMetaData, fetchFavorites, fetchPromotions;
    private ListView listView;
    /**
     * Seeded from ServicesManager in initServices, then replaced by the instance taken from the
     * binder once the connection completes.
     */
    private LaunchAndLoginService launchAndLoginService = null;
    private MetaDataService metaDataService = null;
    /**
     * Set from the return value of bindService in onStart and checked in onStop, so each
     * successful bind is undone exactly once.
     */
    private boolean mBoundLaunchAndLogin = false;
    private boolean mBoundMetaData = false;
    /**
     * Stays null until the first connection, and the fetch button does nothing while it is null.
     */
    private LaunchAndLoginService.IFetchDataService launchAndLoginInterface;
    private MetaDataService.IFetchMetaDataService metaDataServiceInterface;
    /**
     * Kept so that cancelling the account chooser can also dismiss the login form.
     */
    private LoginFragment loginFragment;
    private LoginReceiver myReceiver;
    private MetaDataReceiver metaDataReceiver;
    private IntentFilter intenetFilter;
    private IncomingSmsReceiver smsReceiver;
    /**
     * Kept so that onSmsReceived can put the received text into the popup that is currently open.
     */
    private LoginTokenPopup tokenPopup;
    /**
     * Also published through AppController, so other code reaches the same instance.
     */
    private LoginManager loginManager;

    /**
     * The same IBinder is cast both to LocalBinder and to IFetchDataService, so the service's
     * binder object has to implement both types or these casts throw.
     */
    private final ServiceConnection launchAndLoginServiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LaunchAndLoginService.LocalBinder binder = (LaunchAndLoginService.LocalBinder) service;
            launchAndLoginService = binder.getService();
            mBoundLaunchAndLogin = true;
            launchAndLoginInterface = ((LaunchAndLoginService.IFetchDataService) service);
            // loginManager is assigned in onCreate, before onStart binds, so this normally
            // succeeds; the check stops an early connection from throwing.
            if (loginManager != null) loginManager.setServiceBinder(launchAndLoginInterface);
        }

        // Only the service reference is reset here; the connection stays registered until onStop
        // unbinds it. The interface field keeps the last binder.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            launchAndLoginService = null;
        }
    };
    private final ServiceConnection metaDataServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // As with the login service, the one binder supplies both the service instance and the
            // IFetchMetaDataService interface that the managers use.
            MetaDataService.LocalBinder binder = (MetaDataService.LocalBinder) service;
            metaDataService = binder.getService();
            mBoundMetaData = true;
            metaDataServiceInterface = ((MetaDataService.IFetchMetaDataService) service);
            // The metadata manager gets the binder only if it exists, but the favorites manager
            // has no such check, so getFavoritesManager must return an instance at this point.
            if (AppController.getMetaDataManager() != null)
                AppController.getMetaDataManager().setServiceBinder(metaDataServiceInterface);
            AppController.getFavoritesManager();
            AppController.getFavoritesManager().setServiceBinder(metaDataServiceInterface);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            metaDataService = null;
        }
    };

    /**
     * The receivers are created first because onResume registers them, and the services are
     * started before onStart binds them. The click listeners read the login manager only when
     * clicked, so creating it after initUiElements is fine.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceivers();
        setContentView(R.layout.activity_main);
        initServices();
        initUiElements();
        ErrorManager.getInstance().setContext(this);
        AppController.setLoginManager(loginManager = new LoginManager());
        GeneralUtils.getInstance().init(this);
        AppController.getLoginManager().setloginManagerCallbacks(this);
    }

    private void initReceivers() {
        myReceiver = new LoginReceiver();
        myReceiver.setListener(this);
        metaDataReceiver = new MetaDataReceiver();
        metaDataReceiver.setListener(this);
    }

    /**
     * Because the services are both started and bound, they keep running after onStop unbinds
     * them.
     */
    private void initServices() {
        launchAndLoginService = ServicesManager.getLaunchAndLoginService();
        startService(new Intent(this, LaunchAndLoginService.class));
        metaDataService = ServicesManager.getMetaDataService();
        startService(new Intent(this, MetaDataService.class));
    }

    private void initUiElements(){
        listView = findViewById(R.id.list_view);
        button = findViewById(R.id.fetch_button);
        goToSecoundActivityBtn= findViewById(R.id.go_to_secound_activity_button);
        fetchMetaData= findViewById(R.id.fetch_metadata_button);
        fetchFavorites= findViewById(R.id.fetch_nodes_button);
        fetchPromotions= findViewById(R.id.fetch_promotions_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before the service connects return here without showing a progress
                // dialog, because no reply will come back to dismiss it.
                if (launchAndLoginInterface == null) return;
                Utils.showProgressDialog(TestActivity.this);
                // The outcome comes back as a broadcast with action launch_app, which upDateUi
                // turns into a toast.
                launchAndLoginInterface.launchApp(true);
            }
        });

        goToSecoundActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showProgressDialog(TestActivity.this);
                AppController.getLoginManager().serviceActionStartSilentLoginOrAnonymousSignIn(true);
            }
        });

        // Looks up the main universe, then the screen type whose id is the first-screen layout
        // number as a string (layout 3 gives "3"). It then asks for nodes once for every metadata
        // entry that is neither a promotions id nor a virtual-link id. Each request is separate,
        // and every reply dismisses the single progress dialog, so the dialog closes on the first
        // reply.
        fetchMetaData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.showProgressDialog(TestActivity.this);

                UniverseData.Universe requestedUniverse;

                //request Universe Object
                requestedUniverse = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());

                //request ScreenType Object
                int screenType = GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout();
                UniverseData.ScreenType requestedScreenType = ContentHelperUtils.getRequestedScreenType(requestedUniverse, String.valueOf(screenType));


                for (UniverseData.Metadata metadata : requestedScreenType.getMetadata()){
                    if(!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID()) && !isVirtualLinkMetaDataId(metadata.getMetadataID()))
                        AppController.getMetaDataManager().serviceActionGetNodesForMetaDataAndParentNodeId(metadata,requestedUniverse.getRootID()
                        ,requestedScreenType.getContextID());
                }

            }
        });

        fetchFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showProgressDialog(TestActivity.this);
                AppController.getFavoritesManager().serviceActionGetFavorites();
            }
        });


        // Uses the opposite filter to the metadata button: only promotions ids that are not
        // virtual links, and no context id is passed with the request.
        fetchPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showProgressDialog(TestActivity.this);

                UniverseData.Universe requestedUniverse;

                //request Universe Object
                requestedUniverse = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());

                //request ScreenType Object
                int screenType = GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout();
                UniverseData.ScreenType requestedScreenType = ContentHelperUtils.getRequestedScreenType(requestedUniverse, String.valueOf(screenType));


                for (UniverseData.Metadata metadata : requestedScreenType.getMetadata()){
                    if(ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID()) && !isVirtualLinkMetaDataId(metadata.getMetadataID()))
                        AppController.getMetaDataManager().serviceActionGetPromotionsForMetaDataAndParentNodeId(metadata,requestedUniverse .getRootID());
                }
            }
        });
    }

    /**
     * Linear scan of the configured virtual-link ids. With {"a","b"}, the id "b" returns true, and
     * an empty array returns false for any id. metaDataId must be non-null because equals is
     * called on it.
     */
    public boolean isVirtualLinkMetaDataId(String metaDataId) {
        String[] virtualLink = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getMetadataIds().getVirtualLink();
        for (String it : virtualLink) {
            if (metaDataId.equals(it))
                return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to Service
        mBoundLaunchAndLogin = bindService(new Intent(getApplicationContext(), LaunchAndLoginService.class), launchAndLoginServiceServiceConnection, Context.BIND_AUTO_CREATE);
        mBoundMetaData = bindService(new Intent(getApplicationContext(), MetaDataService.class), metaDataServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Each receiver listens for two action strings, and LocalBroadcastManager delivers only
     * broadcasts sent within this process through the same manager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter(
                "com.example.administrator.fetchdatatest.broadcast");
        filter.addAction("com.example.administrator.fetchdatatest.action_to_execute");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);

        final IntentFilter filter2 = new IntentFilter(
                "com.example.administrator.fetchdatatest.broadcast_meta_data");
        filter2.addAction("com.example.administrator.fetchdatatest.action_to_execute_meta_data");
        LocalBroadcastManager.getInstance(this).registerReceiver(metaDataReceiver, filter2);
    }

    @Override
    protected void onPause() {
        // Receivers are removed before super.onPause, so a reply sent while the screen is paused
        // reaches neither listener and leaves any progress dialog open.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(metaDataReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Unbind from the service
        if (mBoundLaunchAndLogin) {
            unbindService(launchAndLoginServiceServiceConnection);
            mBoundLaunchAndLogin = false;
        }
        if (mBoundMetaData) {
            unbindService(metaDataServiceConnection);
            mBoundMetaData = false;
        }
        super.onStop();
    }

    /**
     * The progress dialog is dismissed for every action, including ones not listed. Each case
     * reads a boolean extra with the same name as the action, so a missing or false extra closes
     * the dialog without showing a toast.
     */
    @Override
    public void upDateUi(String action, Intent intent) {
        Utils.dismissProgressDialog();
        switch (action) {
            case "launch_login":
                try {
                    if(intent.getBooleanExtra("launch_login", false)) Toast.makeText(this, "Login Success!!!",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "launch_app":
                try {
                    if(intent.getBooleanExtra("launch_app", false)) Toast.makeText(this, "Launch Success!!!",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "startSilentLoginOrAnonymousSignIn":
                try {
                    if(intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) Toast.makeText(this, "START_SILENT_LOGIN_OR_ANONYMOUS_SIGN_IN Success!!!",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "continue_login_sequence_with_chosen_account":
                try {
                    if(intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) Toast.makeText(this, "Login step 3 Success!!!",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "continue_login_with_sms_token":
                try {
                    if(intent.getBooleanExtra("continue_login_with_sms_token", false)) Toast.makeText(this, "Login step 2 Success!!!",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void showFirstStepLogin () {
        // The fragment's listener is the login manager, so whatever the user submits goes straight
        // to the manager, not to this activity.
        loginFragment = new LoginFragment();
        loginFragment.setListener(AppController.getLoginManager());
        loginFragment.show(getFragmentManager(), "LoginFragment");
    }

    @Override
    public void showSmsTokenPopup () {
        // Each call builds a new popup and replaces the stored reference, so only the latest popup
        // receives an SMS token.
        tokenPopup = new LoginTokenPopup(TestActivity.this, R.style.DialogStyle);
        tokenPopup.show();

    }

    @Override
    public void showAccountsPopup (ArrayList<String> accounts) {
        CharSequence[] accArr;
        // The account names are copied into an array because the dialog lists CharSequence items;
        // the tapped position comes back as which.
        accArr = accounts.toArray(new CharSequence[0]);
        Context wrappedContext = new ContextThemeWrapper(this, R.style.DialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrappedContext);
        builder.setTitle("בחר אתר ");

        builder.setItems(accArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The explicit account is cleared and the current account is set by index, so for
                // accounts ["x","y"] a tap on the second row sets 1. The manager then continues
                // the login, and upDateUi reports the outcome.
                UserLoginData.getUser().setAccount(null);
                UserLoginData.getUser().setCurrentAccount(which);
                loginManager.serviceActionContinueLoginSequenceWithChosenAccount();
            }
        });

        // Back or an outside touch ends the flow: the login form and the progress dialog are both
        // closed and no account is chosen.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginFragment != null) loginFragment.dismiss();
                Utils.dismissProgressDialog();
            }
        });
        builder.show();
    }

    @Override
    public void showProgressBar () {
        Utils.showProgressDialog(TestActivity.this);
    }

    @Override
    public void performSilentLoginBackFromBackground() {

    }

    @Override
    public void showRegistrationWebView() {

    }

    /**
     * Fills the open token popup with the message text. The SMS receiver is unregistered only if
     * one has been assigned.
     */
    @Override
    public void onSmsReceived(String message) throws Exception
    {
        if (tokenPopup != null) tokenPopup.setToken(message);
        if (smsReceiver != null) this.unregisterReceiver(smsReceiver);
    }

    /**
     * Works like upDateUi: the dialog is closed first, and each action carries its payload as a
     * JSON string in an extra with the same name. A null payload shows nothing.
     */
    @Override
    public void onDataLoaded(String action, Intent intent) {
        Utils.dismissProgressDialog();
        switch (action) {
            case "getNodesForMetaDataAndParentNodeId":

                try {
                    if (intent.getStringExtra("getNodesForMetaDataAndParentNodeId") != null) {
                        // Read as the app reads it: the payload writes its dates as Date.toString
                        // (or empty), which Gson's default date format does not parse.
                        Nodes nodes = new Nodes();
                        nodes.parcleJsonObject(intent.getStringExtra("getNodesForMetaDataAndParentNodeId"));
                        Toast.makeText(this, nodes.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "getEditorialsForMetaDataAndParentNodeId":

                try {
                    if (intent.getStringExtra("getEditorialsForMetaDataAndParentNodeId") != null) {
                        // Editorials are parsed with plain Gson, while nodes and favorites go
                        // through their own parcleJsonObject methods.
                        Toast.makeText(this, new Gson().fromJson(intent
                                .getStringExtra("getEditorialsForMetaDataAndParentNodeId"), Editorials.class).toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "getFavorites":

                try {
                    if (intent.getStringExtra("getFavorites") != null) {
                        BaseObjectsList list = new BaseObjectsList();
                        list.parcleJsonObject(intent.getStringExtra("getFavorites"));
                        Toast.makeText(this, list.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "getPromotionsForMetaDataAndParentNodeId":

                try {
                    if (intent.getStringExtra("getPromotionsForMetaDataAndParentNodeId") != null) {
                        // parseType decides how the payload is parsed: "Nodes" is read as nodes,
                        // and any other value as editorials. If the extra is missing, equals
                        // throws and the catch only prints the stack trace.
                        if(intent.getStringExtra("parseType").equals("Nodes")) {

                            // The parsed object is discarded; only a label naming the parse type
                            // is shown.
                            new Nodes().parcleJsonObject(intent.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));
                            Toast.makeText(this, "nodes", Toast.LENGTH_LONG).show();
                        } else {
                            new Editorials().parcleJsonObject(intent.getStringExtra("getPromotionsForMetaDataAndParentNodeId"));
                            Toast.makeText(this, "editorials", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPhoneStateChanged(int statusCode) {
        ErrorManager errorManager = ErrorManager.getInstance();
        switch (statusCode) {
            // -1 shows the no-connection error. 0 and 1 are handled the same way, and only when
            // the user was sent to settings. Any other code is ignored.
            case -1:
                errorManager.showNoConnectionError();
                break;
            case 0:
                if (AppController.isInSettings()) {
                    errorManager.dismissNetworkConnectivityErrorDialog();
                    backToCurrentActivity();
                }
                break;
            case 1:
                if (AppController.isInSettings()) {
                    errorManager.dismissNetworkConnectivityErrorDialog();
                    backToCurrentActivity();
                }
                break;
        }
    }

    @Override
    public void startMainActivityWithRoot() {

    }

    @Override
    public void onThrowToRegistrationError() {

    }

    @Override
    public void onLoginFragmentDismissed() {

    }

    /**
     * Reads the class name of the top activity in the most recent task and checks only that it can
     * be loaded. Whatever class it is, the activity started is TestActivity. If the class cannot
     * be found nothing is started, but the in-settings flag is cleared in both cases.
     */
    private void backToCurrentActivity() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> al = manager.getRunningTasks(1);
        String currentActivityStr = al.get(0).topActivity.getClassName();
        try {
            Class.forName(currentActivityStr);
            startActivity(new Intent(this, TestActivity.class));
        } catch (ClassNotFoundException e) {
            // top activity class not found, nothing to restart
        }

        AppController.setInSettings(false);
    }
}
