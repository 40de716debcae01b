package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.net.sysazo.sharedvod.networking.services.MetaDataService;

/**
 * Turns the local broadcasts of MetaDataService into onDataLoaded calls: the action is the request
 * named in EXTRA_ACTION_EXECUTED_META_DATA, and the intent carries its result.
 */
public class MetaDataReceiver extends BroadcastReceiver {

    private MetaDataReceiverListener listener;

    public void setListener(MetaDataReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(MetaDataService.EXTRA_ACTION_EXECUTED_META_DATA);
        if (listener != null && action != null) {
            listener.onDataLoaded(action, intent);
        }
    }

    public interface MetaDataReceiverListener {
        void onDataLoaded(String action, Intent intent);
    }
}
