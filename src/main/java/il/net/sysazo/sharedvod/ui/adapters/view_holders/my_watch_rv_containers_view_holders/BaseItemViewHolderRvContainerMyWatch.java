/*
 * Common base for the My Watch carousel view holders, so code can hold them by one type and call
 * releaseMemory on each.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders.my_watch_rv_containers_view_holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemViewHolderRvContainerMyWatch extends RecyclerView.ViewHolder {

    public BaseItemViewHolderRvContainerMyWatch(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void releaseMemory();
}
