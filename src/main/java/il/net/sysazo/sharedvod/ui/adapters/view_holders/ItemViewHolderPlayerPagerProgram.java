/*
 * Holds the start time and name views of one program in the player's pager, looks them up once at
 * construction and forwards taps on the item to a MyViewHolderClicks supplied by the adapter.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * A program in the player's program pager: start time and name.
 */
public class ItemViewHolderPlayerPagerProgram extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public TextView programStartTimeTV;
    public TextView programNameTv;
    public MyViewHolderClicks myViewHolderClicks;

    /**
     * A lookup yields null if the inflated layout lacks that id. myViewHolderClicks must not be
     * null, since both handlers call it without a check.
     */
    public ItemViewHolderPlayerPagerProgram(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_player_pager_program_container_linear_layout);
        programStartTimeTV = itemView.findViewById(R.id.item_view_holder_player_pager_program_start_time_tv);
        programNameTv = itemView.findViewById(R.id.item_view_holder_player_pager_program_name_tv);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the tapped view is passed on; the holder stores no program data, so the callback
        // finds the program through the adapter.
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
