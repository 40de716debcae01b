/*
 * Holds the title and start time views of one program row under a channel in the full-screen
 * player, looks them up once at construction and forwards taps on the row to a MyViewHolderClicks
 * supplied by the adapter.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * A program row under a channel in the full-screen player: title and start time.
 */
public class ItemViewHolderPlayerSingleChannelProgram extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public TextView item_title_text_view;
    public TextView item_start_time_text_view;
    public MyViewHolderClicks myViewHolderClicks;

    /**
     * A lookup yields null if the inflated layout lacks that id. myViewHolderClicks must not be
     * null, since both handlers call it without a check.
     */
    public ItemViewHolderPlayerSingleChannelProgram(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_player_single_channel_program_container);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_player_single_channel_program_title);
        item_start_time_text_view = itemView.findViewById(R.id.item_view_holder_player_single_channel_program_start_time);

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
