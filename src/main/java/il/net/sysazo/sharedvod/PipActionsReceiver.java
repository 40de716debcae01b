/*
 * Forwards the "Action" string extra of each received broadcast to the registered
 * PipActionsContract, so setContract must be called before any broadcast arrives.
 */
package il.net.sysazo.sharedvod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PipActionsReceiver extends BroadcastReceiver {

    private PipActionsContract contract;

    public void setContract(PipActionsContract contract){
        this.contract = contract;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        contract.onReceivePipAction(intent.getStringExtra("Action"));
    }

    public interface PipActionsContract{
        void onReceivePipAction(String action);
    }
}
