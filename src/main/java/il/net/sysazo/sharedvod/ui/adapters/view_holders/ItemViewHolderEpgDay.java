/*
 * Holds the views of one day tab, looks them up once at construction and forwards taps on the tab
 * to a MyViewHolderClicks supplied by the adapter.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * A day tab of the EPG: the day title and an indicator shown on the selected day.
 */
public class ItemViewHolderEpgDay extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public TextView item_title_text_view;
    /**
     * The indicator is only held here; the holder keeps no selection state, so the binding code
     * shows or hides it for the selected day.
     */
    public View item_selected_indicator;
    public MyViewHolderClicks myViewHolderClicks;

    /**
     * myViewHolderClicks must not be null, since both handlers call it without a check.
     */
    public ItemViewHolderEpgDay(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_epg_day_item_container);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_epg_day_item_text_view);
        item_selected_indicator = itemView.findViewById(R.id.item_view_holder_epg_day_item_selected_indicator);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap only reports the view; changing the selected day is left to the callback.
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }
}
