/*
 * Holds the views of one program row that is not the running program and forwards taps on the
 * whole row to a MyViewHolderClicks supplied by the adapter. Every view is looked up once, when
 * the holder is built, and kept in a public field. The adapter fills those fields on each bind.
 * The row has a collapsed layout and an expanded one, each with its own name and time views, and
 * the binding code chooses which container is shown.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * A program of a channel other than the running one. Collapsed it shows the title and start time;
 * expanded it shows the details, the more-info panel and the purchase lock.
 */
public class ItemViewHolderChannelProgram extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * collapsed_details_view_container and expandedProgramDetailsContainer hold the row's two
     * layouts; this holder keeps no state saying which one is shown.
     */
    public View collapsed_details_view_container;
    public View expandedProgramDetailsContainer;
    public TextView programName;
    public TextView timeTextView;
    /**
     * The expanded layout has its own name and time views, apart from programName and
     * timeTextView, so a change of title or time must set both pairs to keep the two states in
     * step.
     */
    public TextView programNameExpandede;
    public TextView timeTextViewExpandede;
    public ImageView imageView;
    public TextView genereTextView;
    public View whiteLine;
    public TextView ratingTextView;
    public TextView dayTextView;
    public TextView dateTextView;
    public TextView synopsisTextView;
    public View moreInfoToggleButton;
    public ImageView moreInfoPluseImageView;
    public TextView moreInfoTextTV;
    public View itemViewHolderChannelProgramMoreInfoLayoutContainer;
    /**
     * The lock image is only held here; whether it shows for a given program is decided by the
     * binding code.
     */
    public ImageView itemViewHolderChannelProgramLockImageView;
    public MyViewHolderClicks myViewHolderClicks;

    /**
     * Each findViewById searches itemView once, here, so binding reuses the fields instead of
     * searching on every bind. A field is null if the inflated layout has no view with that id.
     * myViewHolderClicks must not be null, since both handlers call it without a check.
     */
    public ItemViewHolderChannelProgram(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        collapsed_details_view_container = itemView.findViewById(R.id.item_view_holder_channel_program_collapsed_view_container);
        expandedProgramDetailsContainer = itemView.findViewById(R.id.item_view_holder_channel_program_details_container);
        programName = itemView.findViewById(R.id.item_view_holder_channel_program_name_tv);
        timeTextView = itemView.findViewById(R.id.item_view_holder_channel_program_time_tv);
        programNameExpandede = itemView.findViewById(R.id.item_view_holder_channel_program_program_name_tv);
        timeTextViewExpandede = itemView.findViewById(R.id.item_view_holder_details_channel_program_time_tv);
        imageView = itemView.findViewById(R.id.item_view_holder_channel_program_image_view);
        genereTextView = itemView.findViewById(R.id.item_view_holder_channel_program_genere_tv);
        whiteLine = itemView.findViewById(R.id.white_line);
        ratingTextView = itemView.findViewById(R.id.item_view_holder_channel_program_age_restrictions_tv);
        dayTextView = itemView.findViewById(R.id.item_view_holder_channel_program_day_tv);
        dateTextView = itemView.findViewById(R.id.item_view_holder_channel_program_date_tv);
        synopsisTextView = itemView.findViewById(R.id.item_view_holder_channel_program_synopsis);
        moreInfoToggleButton = itemView.findViewById(R.id.item_view_holder_channel_program_more_info_button);
        moreInfoPluseImageView = itemView.findViewById(R.id.item_view_holder_channel_program_more_info_plus_image);
        moreInfoTextTV = itemView.findViewById(R.id.item_view_holder_channel_program_more_info_text);
        itemViewHolderChannelProgramMoreInfoLayoutContainer = itemView.findViewById(R.id.item_view_holder_channel_program_more_info_layout_container);
        itemViewHolderChannelProgramLockImageView = itemView.findViewById(R.id.item_view_holder_channel_program_lock_image_view);

        this.myViewHolderClicks = myViewHolderClicks;
        // Setting both listeners also marks the row clickable and long-clickable, so taps reach
        // the handlers even if the layout does not mark it so.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the tapped view is passed on; the holder stores no program data, so the callback
        // has to find the program through the adapter or the view.
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }

    /**
     * Declared inside this holder, so an adapter implements this interface, not a shared one, for
     * this holder type.
     */
    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }
}
