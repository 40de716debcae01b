package il.net.sysazo.sharedvod.networking.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.net.sysazo.sharedvod.networking.services.PlayingService;

/**
 * Turns the local broadcasts of PlayingService into onMethodExecuteFinish calls: the method is the
 * request named in EXTRA_ACTION_EXECUTED_PLAYING, and the intent carries its result.
 */
public class PlayingReceiver extends BroadcastReceiver {

    private PlayingReceiverListener listener;

    public void setListener(PlayingReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(PlayingService.EXTRA_ACTION_EXECUTED_PLAYING);
        if (listener != null && method != null) {
            listener.onMethodExecuteFinish(method, intent);
        }
    }

    public interface PlayingReceiverListener {
        void onMethodExecuteFinish(String method, Intent intent);
    }
}
