/*
 * Holds the icon and name views of one action of the running program, looks them up once at
 * construction and forwards taps on the action to a MyViewHolderClicks supplied by the adapter.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * An action of the running program (for example start over): its icon and name.
 */
public class ItemViewHolderProgramAction extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public ImageView item_image_view;
    public TextView item_title_text_view;
    public MyViewHolderClicks myViewHolderClicks;

    /**
     * A lookup yields null if the inflated layout lacks that id. myViewHolderClicks must not be
     * null, since both handlers call it without a check.
     */
    public ItemViewHolderProgramAction(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_program_action_container);
        item_image_view = itemView.findViewById(R.id.item_view_holder_program_action_image_view);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_program_action_name_text_view);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the tapped view is passed on; the holder stores no action data, so the callback
        // finds which action it was through the adapter.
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
