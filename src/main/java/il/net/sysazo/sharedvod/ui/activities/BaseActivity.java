package il.net.sysazo.sharedvod.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.receivers.PhoneStateBroadcastReceiver;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchDownloadItemDetailsFragment;

import java.util.List;

/**
 * Base of the app's activities. While an activity is resumed it receives the connectivity changes
 * (PhoneStateBroadcastReceiver) and keeps AppController's network type and the airplane-mode flag
 * up to date; a lost connection shows the flight-mode error, and a connection that comes back
 * while the app is offline launches the app again. It also holds the offline-mode entry and the
 * silent login that runs when the app returns from the background.
 */
public abstract class BaseActivity extends AppCompatActivity implements PhoneStateBroadcastReceiver.PhoneStateCallback {

    /**
     * Set while the last connectivity change found no network with airplane mode on.
     */
    protected boolean isOnAirPlaneMode = false;
    private PhoneStateBroadcastReceiver phoneStateBroadcastReceiver;
    private boolean wentToBackground = false;

    public BaseActivity() {
    }

    /**
     * Called on resume when the app comes back from the background (no activity of it was
     * visible in between).
     */
    public abstract void performSilentLoginBackFromBackground();

    @Override
    protected void onResume() {
        super.onResume();
        setBroadcastPhoneState();
        if (wentToBackground) {
            wentToBackground = false;
            performSilentLoginBackFromBackground();
        }
    }

    @Override
    protected void onPause() {
        unregisterPhoneStateReceiver();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Another activity of the app being resumed means a move inside the app, not to the
        // background.
        if (!AppController.isActivityVisible() && !isFinishing()) {
            wentToBackground = true;
        }
    }

    /**
     * Registers this activity for connectivity changes. The receiver's callback is static, so the
     * last activity that calls this gets the changes. A second call re-points the callback only.
     */
    public void setBroadcastPhoneState() {
        AppController.getInstance().setConnectivityListener(this);
        if (phoneStateBroadcastReceiver == null) {
            phoneStateBroadcastReceiver = new PhoneStateBroadcastReceiver();
            registerReceiver(phoneStateBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterPhoneStateReceiver() {
        if (phoneStateBroadcastReceiver != null) {
            unregisterReceiver(phoneStateBroadcastReceiver);
            phoneStateBroadcastReceiver = null;
        }
    }

    /**
     * -1 (PhoneStateBroadcastReceiver.NOT_CONNECTED) is no network, otherwise the network type
     * (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, TYPE_ETHERNET 9).
     */
    @Override
    public void onPhoneStateChanged(int phoneInternetStatus) {
        int previousNetworkType = AppController.getNetworkType();
        AppController.setNetworkType(phoneInternetStatus);

        if (phoneInternetStatus == PhoneStateBroadcastReceiver.NOT_CONNECTED) {
            isOnAirPlaneMode = isAirplaneModeOn();
            if (isOnAirPlaneMode) {
                ErrorManager.getInstance().showFlightModeError();
            }
        } else {
            if (isOnAirPlaneMode) {
                isOnAirPlaneMode = false;
                ErrorManager.getInstance().dismissFlightModeError();
            }
            // The network is back: while offline, the no-connection dialog closes and the app
            // launches again with its content fetched. The fetched content takes the activities out
            // of offline mode.
            if (previousNetworkType == PhoneStateBroadcastReceiver.NOT_CONNECTED && AppController.isOfflineMode()
                    && AppController.getLaunchManager() != null) {
                ErrorManager.getInstance().dismissNetworkConnectivityErrorDialog();
                AppController.getLaunchManager().serviceActionLaunchApp(true);
            }
        }
    }

    private boolean isAirplaneModeOn() {
        return Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * The active network's type, or -1 when there is no connected network.
     */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return PhoneStateBroadcastReceiver.NOT_CONNECTED;
        }
        return activeNetwork.getType();
    }

    /**
     * The launch failed: the app goes on with the cached core data. A running MainActivity hides
     * its content behind the no-data message and shows the error; otherwise MainActivity is started
     * in offline mode and shows the no-connection error once. The downloads stay reachable.
     */
    public void enterOfflineMode() {
        AppController.setOfflineMode(true);
        Utils.dismissProgressDialog();
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.showDataNotAvailableMessage(true);
            mainActivity.showErrorIfCurrentFragmentIsNotDownloads();
        }
        if (this != mainActivity) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("show_no_connection", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Creates the DRM agent if needed and initializes it for this activity.
     */
    public void initializeDrmAgent() {
        DorsafenSdkInstance.createIfNeeded(getApplicationContext(), this);
        DorsafenSdkInstance.getInstance().initializeDrmAgent();
    }

    /**
     * Without a connection the downloads are the only content that works, so the error is shown
     * unless a downloads screen is current: the location error outside Israel, the flight-mode
     * error in airplane mode, otherwise the no-connection error.
     */
    public void showErrorIfCurrentFragmentIsNotDownloads() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof DownloadsFragment || currentFragment instanceof MyWatchDownloadItemDetailsFragment) {
            return;
        }
        ErrorManager errorManager = ErrorManager.getInstance();
        if (!AppController.getIsIsraeliIp()) {
            errorManager.showNotInIsraelError();
        } else if (isOnAirPlaneMode) {
            errorManager.showFlightModeError();
        } else {
            errorManager.showNoConnectionError();
        }
    }

    private Fragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            return fragments.get(fragments.size() - 1);
        }
        return null;
    }
}
