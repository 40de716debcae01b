/*
 * Holds the views of one program row in a single-day schedule list and passes taps on it to a
 * caller-supplied MyViewHolderClicks. The constructor looks up the container, title and start-time
 * views once. It then registers the holder as both click and long-click listener on the whole row
 * view, so each tap reaches onShortClick or onLongClick with that row view as its argument.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderEpgSingleDayProgram extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public View item_selected_indicator;
    public TextView item_title_text_view;
    public TextView item_start_time_text_view;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderEpgSingleDayProgram(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = (LinearLayout) itemView.findViewById(R.id.item_view_holder_single_day_program_container);
        item_title_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_single_day_program_title);
        item_start_time_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_single_day_program_start_time);


        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Implemented by the owner of the list; it receives the row view itself, because the listeners
     * are set only on itemView.
     */
    public interface MyViewHolderClicks {
        void onShortClick(View clickedView);

        void onLongClick(View clickedView);
    }


    /**
     * Returning true consumes the long press, so Android does not also fire onClick for the same
     * touch.
     */
    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        return true;
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }
}
