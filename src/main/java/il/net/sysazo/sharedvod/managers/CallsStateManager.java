/*
 * Adapts telephony call-state updates into a generic callback: each onCallStateChanged passes the
 * int state to the callback set through setCallback. The callback is dereferenced without a check,
 * so set it before the listener is registered.
 */
package il.net.sysazo.sharedvod.managers;

import android.telephony.TelephonyCallback;

import il.net.sysazo.sharedvod.Utils;

public class CallsStateManager extends TelephonyCallback
        implements TelephonyCallback.CallStateListener {

    private Utils.GenericCompletion<Integer> callback;

    public void setCallback(Utils.GenericCompletion<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state) {
        this.callback.onComplete(state);
    }
}
