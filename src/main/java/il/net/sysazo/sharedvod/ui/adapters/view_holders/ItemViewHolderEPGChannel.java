/*
 * Holds one EPG row: it binds the channel logo and the row's horizontal program list, and passes
 * taps and long presses on the row to the MyViewHolderClicks given at construction.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * One EPG row: the channel logo and a horizontal list of the channel's programs.
 */
public class ItemViewHolderEPGChannel extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public ImageView logoImageView;
    public RecyclerView recyclerView;
    public MyViewHolderClicks myViewHolderClicks;

    /**
     * The context is used only to build the nested list's layout manager, and no adapter is set on
     * that list here.
     */
    public ItemViewHolderEPGChannel(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_epg_channel_fragment_container_linear_layout);
        logoImageView = itemView.findViewById(R.id.item_view_holder_epg_channel_fragment_logo_image_view);
        recyclerView = itemView.findViewById(R.id.item_view_holder_epg_channel_fragment_recycler_view);
        // Each row needs its own manager: one LayoutManager can't serve two RecyclerViews.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // The listener is used without a null check, so a holder must be built with one.
        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        // True consumes the long press, so no short click follows it.
        return true;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }
}
