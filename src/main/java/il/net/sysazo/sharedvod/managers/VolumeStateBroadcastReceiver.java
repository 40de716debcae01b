/*
 * Forwards every broadcast it receives, with its context and intent unchanged, to the single
 * listener set on it; it does no filtering of its own.
 */
package il.net.sysazo.sharedvod.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each volume broadcast to the listener; VolumeStateManager registers it for
 * "android.media.VOLUME_CHANGED_ACTION".
 */
public class VolumeStateBroadcastReceiver extends BroadcastReceiver {

    private OnVolumeStateChangedListener listener;

    public void setListener(OnVolumeStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after it was given null, are dropped.
        if (listener != null) {
            listener.onVolumeStateChanged(context, intent);
        }
    }

    public interface OnVolumeStateChangedListener {
        void onVolumeStateChanged(Context context, Intent broadcastIntent);
    }
}
