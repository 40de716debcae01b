/*
 * Holds the views of one channel in the full-screen player's list and forwards taps on the whole
 * row to a MyViewHolderClicks supplied by the adapter. The views are looked up once, at
 * construction. The nested recyclerView gets its layout manager here, so the binding code only has
 * to give it an adapter with the channel's programs.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * A channel in the full-screen player's program list: its name, its logo and a vertical list of
 * its next programs.
 */
public class ItemViewHolderPlayerChannel extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public TextView channelName;
    public ImageView logoImageView;
    public RecyclerView recyclerView;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderPlayerChannel(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_player_channel_fragment_container_linear_layout);
        channelName = itemView.findViewById(R.id.item_view_holder_player_channel_fragment_channel_name);
        logoImageView = itemView.findViewById(R.id.item_view_holder_player_channel_fragment_logo_image_view);
        recyclerView = itemView.findViewById(R.id.item_view_holder_player_channel_fragment_recycler_view);
        // This LinearLayoutManager constructor lays items out vertically and not reversed. Each
        // holder needs its own manager, since a manager can be attached to only one RecyclerView
        // at a time.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // myViewHolderClicks must not be null, since both handlers call it without a check.
        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the row view is passed on; the holder stores no channel data, so the callback finds
        // the channel through the adapter.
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
