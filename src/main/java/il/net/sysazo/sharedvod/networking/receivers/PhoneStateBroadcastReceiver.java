/*
 * Turns connectivity-change broadcasts into one integer network status and passes it to a single
 * static callback. Each onReceive stores the current active network in a field, then
 * getPhoneInternetStatus maps that stored network to a ConnectivityManager type constant, or to
 * NOT_CONNECTED.
 */
package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so one listener is shared by every receiver instance; onReceive calls it on each
     * broadcast, so it has to be assigned before a broadcast can arrive.
     */
    public static PhoneStateCallback phoneStateCallback;
    /**
     * Negative so it cannot collide with the non-negative ConnectivityManager TYPE_ constants that
     * getPhoneInternetStatus also returns.
     */
    public static final int NOT_CONNECTED = -1;
    private NetworkInfo activeNetwork;
    private ConnectivityManager cm;

    @Override
    public void onReceive(Context context, Intent intent) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.activeNetwork = cm.getActiveNetworkInfo();

        phoneStateCallback.onPhoneStateChanged(getPhoneInternetStatus());
    }

    public interface PhoneStateCallback {
        void onPhoneStateChanged(int phoneInternetStatus);
    }

    /**
     * Reads the network cached by the last onReceive, so before any broadcast it returns
     * NOT_CONNECTED; a connected network of any type other than Wi-Fi, mobile or Ethernet also
     * yields NOT_CONNECTED.
     */
    public int getPhoneInternetStatus() {
        int phoneState = NOT_CONNECTED;

        if (this.activeNetwork != null) {
            if (this.activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                phoneState = ConnectivityManager.TYPE_WIFI;
            } else if (this.activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                phoneState = ConnectivityManager.TYPE_MOBILE;
            } else if (this.activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                phoneState = ConnectivityManager.TYPE_ETHERNET;
            }
        }

        return phoneState;
    }
}
