/*
 * Binds one channel tile's views from its inflated layout and forwards taps on the whole tile to
 * the MyViewHolderClicks it was built with: a short tap goes to onShortClick and a long press to
 * onLongClick.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * Live channel tile in the channels grid: the current program image and title, the channel logo,
 * a favorite toggle and the bookmark progress of the running program.
 */
public class ItemViewHolderChannelGrid extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public ImageView item_current_program_image_view;
    public ImageView item_poster_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar bookmarksProgressBar;
    /**
     * Called without a null check on every tap, so it must be set for as long as the holder lives.
     */
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderChannelGrid(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_channel_container);
        item_current_program_image_view = itemView.findViewById(R.id.item_view_holder_channel_current_program_image_view);
        item_poster_image_view = itemView.findViewById(R.id.item_view_holder_channel_poster_image_view);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_channel_title_text_view);
        item_toggle_favorites_button = itemView.findViewById(R.id.item_view_holder_channel_toggle_favorites_btn);
        bookmarksProgressBar = itemView.findViewById(R.id.item_view_holder_channel_bookmarks_progressbar);
        // Passes 15 for each of the four sides to Utils.increaseTouchHitArea for the small
        // favorites toggle.
        Utils.increaseTouchHitArea(item_toggle_favorites_button, 15, 15, 15, 15);

        this.myViewHolderClicks = myViewHolderClicks;
        // The listeners sit on the item view, so taps anywhere on the tile, outside children that
        // handle their own taps, reach the callbacks with that item view.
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
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }
}
