/*
 * Holds one channel column for the single-channel events screen. The constructor looks up the
 * logo, channel name, message, progress container and an inner vertical RecyclerView for the
 * channel's programs. It sends taps and long presses on the row to a MyViewHolderClicks callback.
 * It then sets the column width from the display width, and showNoProgramsMessage swaps the list
 * and progress views for a text message. The constructor needs an Activity context and container
 * params that already exist.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderChannelEventsActivitySingleChannel extends RecyclerView.ViewHolder implements
    View.OnClickListener, View.OnLongClickListener {

  public ImageView logoImageView;
  public LinearLayout item_container;
  public RecyclerView recyclerView;
  public RelativeLayout relativeLayoutContainerOfProgressBar;
  public MyViewHolderClicks myViewHolderClicks;
  public TextView noProgramsMsgTv;
  public TextView channelName;
  public ItemViewHolderChannelEventsActivitySingleChannel(Context context, View itemView,
      MyViewHolderClicks myViewHolderClicks) {

    super(itemView);

    item_container =
        itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_container_linear_layout);
    this.recyclerView = itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_recycler_view);
    this.noProgramsMsgTv = itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_no_programs_msg_tv);
    this.channelName = itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_channel_name);
    this.logoImageView = itemView.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_logo_image_view);
    this.relativeLayoutContainerOfProgressBar = (RelativeLayout)itemView.findViewById(R.id.relative_layout_container_of_progress_bar);
    // The inner list's own size does not depend on its contents, so RecyclerView can skip resizing
    // it when items change.
    this.recyclerView.setHasFixedSize(true);



    // Uses the default vertical orientation, so programs are stacked top to bottom.
    LinearLayoutManager layoutManagerProgramGuide = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(layoutManagerProgramGuide);


    this.myViewHolderClicks = myViewHolderClicks;
    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);

    // Casting the context to Activity throws ClassCastException for any other kind of context.
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int height = metrics.heightPixels; // real screen
    int width = metrics.widthPixels; // real screen


    LinearLayout.LayoutParams params;
    // On tablets the logo is shown and the column is a third of the width with 50 px of top
    // padding; for example, 1920 gives 640 wide. On phones the column is the full width.
    if (Utils.isTablet(context)) {
      logoImageView.setVisibility(View.VISIBLE);
      // The height is taken from the container's existing params, so those params must already be
      // set from inflation or a NullPointerException is thrown.
      params = new LinearLayout.LayoutParams(width / 3, item_container.getLayoutParams().height);
      item_container.setPadding(0, 50, 0, 0);
    }
    else{ //phone
      params = new LinearLayout.LayoutParams(width, item_container.getLayoutParams().height);
    }

    item_container.setLayoutParams(params);
  }

  /**
   * True only for the large and xlarge size classes, the masked values at or above SIZE_LARGE.
   */
  public boolean isTablet(Context context) {
    return (context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }


  @Override
  public void onClick(View view) {
    this.myViewHolderClicks.onShortClick(view);
  }

  @Override
  public boolean onLongClick(View view) {
    this.myViewHolderClicks.onLongClick(view);
    // Returning true consumes the long press, so no short click follows it.
    return true;
  }

  /**
   * Hides both the program list and the progress container so that only the message shows. The
   * text comes from a lookup of the "no_current_program" translation key.
   */
  public void showNoProgramsMessage() {
    recyclerView.setVisibility(View.GONE);
    relativeLayoutContainerOfProgressBar.setVisibility(View.GONE);
    noProgramsMsgTv.setVisibility(View.VISIBLE);
    noProgramsMsgTv.setText(ContentHelperUtils.getTranslationByKey("no_current_program"));
  }

  public interface MyViewHolderClicks {
    void onShortClick(View v);

    void onLongClick(View v);
  }
}
