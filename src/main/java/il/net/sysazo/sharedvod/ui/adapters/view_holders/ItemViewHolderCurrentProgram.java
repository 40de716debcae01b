/*
 * Holds the views of the running program's row in a channel's program list and forwards taps on
 * the whole row to a MyViewHolderClicks supplied by the adapter. Every view is looked up once, at
 * construction. Besides its views, the holder keeps two flags: whether the shared linear player
 * sits in frameLayout, and whether the progress bar's animation has ended. The adapter reads and
 * sets both flags through the accessors. Because RecyclerView reuses holders, both flags carry
 * over to the next item this holder is bound to unless the binding code sets them again.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

/**
 * The running program of a channel in the channel events list. Collapsed it shows the title, the
 * start time and a live label; expanded it shows the details, the actions and a frame that can
 * host the shared linear player.
 */
public class ItemViewHolderCurrentProgram extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    /**
     * frameLayout is the slot the shared linear player is placed in; isContainSharedLinear records
     * whether it is there.
     */
    public FrameLayout frameLayout;
    /**
     * The collapsed layout has its own name and time views (collapsed_view_name_tv,
     * collapsed_view_time_tv), apart from programName and timeTextView, so a change of title or
     * time must set both.
     */
    public View collapsed_view_container;
    public View expanded_view_container;
    public TextView collapsed_view_name_tv;
    public TextView collapsed_view_time_tv;
    public TextView liveLableTv;
    public ImageView currentProgramImageView;
    public ProgressBar progressBar;
    public ImageView lockImageView;
    public TextView programName;
    public TextView genereTextView;
    public View whiteLine;
    public TextView ratingTextView;
    public TextView dayTextView;
    public TextView dateTextView;
    public TextView timeTextView;
    public TextView synopsisTextView;
    public View moreInfoToggleButton;
    public ImageView moreInfoPluseImageView;
    public TextView moreInfoTextTV;
    public View moreInfoLayout;
    /**
     * actionsRecyclerView gets no layout manager here, unlike the lists in the EPG channel and
     * player channel holders. A RecyclerView lays out nothing without one, so the binding code
     * must set it before the actions show.
     */
    public RecyclerView actionsRecyclerView;
    public LinearLayout linearLayoutContainerLabelLive;
    public View videoFragmentDorsafenBookmarksProgressbarLiveLabelTv;
    public ProgressBar videoFragmentDorsafenBookmarksProgressbar;
    public TextView videoFragmentDorsafenLiveLableTv;
    public View videoFragmentDorsafenScreenSizeBtn;
    public MyViewHolderClicks myViewHolderClicks;

    /**
     * Each lookup runs once, here, and yields null if the inflated layout lacks that id.
     * myViewHolderClicks must not be null, since both handlers call it without a check.
     */
    public ItemViewHolderCurrentProgram(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        frameLayout = itemView.findViewById(R.id.item_view_holder_channel_current_program_frame_layout);
        collapsed_view_container = itemView.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_container);
        expanded_view_container = itemView.findViewById(R.id.item_view_holder_channel_current_program_expanded_view_container);
        collapsed_view_name_tv = itemView.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_name_tv);
        collapsed_view_time_tv = itemView.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_time_tv);
        liveLableTv = itemView.findViewById(R.id.item_view_holder_channel_current_program_collapsed_view_live_lable_tv);
        currentProgramImageView = itemView.findViewById(R.id.item_view_holder_channel_current_program_image_view);
        progressBar = itemView.findViewById(R.id.item_view_holder_channel_current_program_prog_bar);
        lockImageView = itemView.findViewById(R.id.item_view_holder_channel_current_program_lock_image_view);
        programName = itemView.findViewById(R.id.item_view_holder_channel_current_program_program_name_tv);
        genereTextView = itemView.findViewById(R.id.item_view_holder_channel_current_program_genere_tv);
        whiteLine = itemView.findViewById(R.id.white_line);
        ratingTextView = itemView.findViewById(R.id.item_view_holder_channel_current_program_age_restrictions_tv);
        dayTextView = itemView.findViewById(R.id.item_view_holder_channel_current_program_day_tv);
        dateTextView = itemView.findViewById(R.id.item_view_holder_channel_current_program_date_tv);
        timeTextView = itemView.findViewById(R.id.item_view_holder_channel_current_program_time_tv);
        synopsisTextView = itemView.findViewById(R.id.item_view_holder_channel_current_program_synopsis);
        moreInfoToggleButton = itemView.findViewById(R.id.item_view_holder_channel_current_program_more_info_button);
        moreInfoPluseImageView = itemView.findViewById(R.id.item_view_holder_channel_current_program_more_info_plus_image);
        moreInfoTextTV = itemView.findViewById(R.id.item_view_holder_channel_current_program_more_info_text);
        moreInfoLayout = itemView.findViewById(R.id.item_view_holder_channel_current_program_more_info_layout);
        actionsRecyclerView = itemView.findViewById(R.id.item_view_holder_channel_current_program_actions_recycler_view);
        linearLayoutContainerLabelLive = itemView.findViewById(R.id.linear_layout_container_label_live);
        videoFragmentDorsafenBookmarksProgressbarLiveLabelTv = itemView.findViewById(R.id.linear_layout_container_label_live);
        videoFragmentDorsafenBookmarksProgressbar = itemView.findViewById(R.id.video_fragment_dorsafen_bookmarks_progressbar);
        videoFragmentDorsafenLiveLableTv = itemView.findViewById(R.id.video_fragment_dorsafen_live_lable_tv);
        videoFragmentDorsafenScreenSizeBtn = itemView.findViewById(R.id.video_fragment_dorsafen_screen_size_btn);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    // True while the shared linear player is attached to frameLayout.
    public boolean isContainSharedLinear;
    /**
     * Both flags start false for a new holder, since Java boolean fields default to false.
     */
    private boolean progressBarAnimationDidEnd;

    public boolean isContainSharedLinear() {
        return isContainSharedLinear;
    }

    /**
     * Only stores the flag. It does not attach or detach the player, so the caller sets it at the
     * same time as it moves the player into or out of frameLayout.
     */
    public void setIsContainSharedLinear(boolean isContainSharedLinear) {
        this.isContainSharedLinear = isContainSharedLinear;
    }

    public boolean isProgressBarAnimationDidEnd() {
        return progressBarAnimationDidEnd;
    }

    /**
     * Only records the state; nothing here starts, stops or checks an animation.
     */
    public void setProgressBarAnimationDidEnd(boolean progressBarAnimationDidEnd) {
        this.progressBarAnimationDidEnd = progressBarAnimationDidEnd;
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

    /**
     * Declared inside this holder, so an adapter implements this interface, not a shared one, for
     * this holder type.
     */
    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }
}
