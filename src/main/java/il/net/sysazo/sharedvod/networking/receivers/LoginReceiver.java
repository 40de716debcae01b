package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;

/**
 * Turns the local broadcasts of LaunchAndLoginService into upDateUi calls: the action is the
 * request named in EXTRA_ACTION_EXECUTED, and the intent carries its result under that name.
 */
public class LoginReceiver extends BroadcastReceiver {

    private DataReceiverListener listener;

    public void setListener(DataReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(LaunchAndLoginService.EXTRA_ACTION_EXECUTED);
        if (listener != null && action != null) {
            listener.upDateUi(action, intent);
        }
    }

    public interface DataReceiverListener {
        void upDateUi(String action, Intent intent);
    }
}
