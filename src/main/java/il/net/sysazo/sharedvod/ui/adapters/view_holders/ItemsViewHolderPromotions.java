/*
 * Binds a row holding a nested horizontal RecyclerView inside a LinearLayout container. Child
 * views are looked up once in the constructor, and clicks and long clicks on the whole row go to
 * the MyViewHolderClicks callback given there.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

public class ItemsViewHolderPromotions extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public RecyclerView horizontal_recycler;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemsViewHolderPromotions(Context applicationContext, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);

        item_container = itemView.findViewById(R.id.item_view_holder_promotions_item_container);
        horizontal_recycler = itemView.findViewById(R.id.item_view_holder_promotions_recycler_view);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        myViewHolderClicks.onShortClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        myViewHolderClicks.onLongClick(v);
        // True marks the long press as handled, so no ordinary click follows it.
        return true;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View caller);
        void onLongClick(View caller);
    }
}
