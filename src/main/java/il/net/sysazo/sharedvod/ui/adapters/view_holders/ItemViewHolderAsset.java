/*
 * Builds one asset tile for a horizontal list. The constructor looks up the poster, title,
 * favorites, bookmark, play, lock and "more" views. It sizes the container and poster from the
 * display width, using one formula for tablets and another for phones, and keeps the height at
 * 239/288 of the width. Taps and long presses on the whole tile go to a MyViewHolderClicks
 * callback. Sizing runs only once per holder, and the constructor needs a context that is an
 * Activity.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderAsset extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Must be non-null before the first tap or long press, since both handlers call it directly.
     */
    public MyViewHolderClicks myViewHolderClicks;
    public LinearLayout item_container;
    public ImageView lockBtn, item_poster_image_view, playBtn;
    public TextView item_title_text_view, item_more_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar item_bookmark_progress_bar;
    /**
     * Not looked up in the constructor, so it stays null unless something assigns it.
     */
    public ImageView item_availability_indicator_image_view;

    public ItemViewHolderAsset(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);

        {
            item_container = itemView.findViewById(R.id.item_view_holder_favorite_container);
            item_poster_image_view = itemView.findViewById(R.id.item_view_holder_favorite_poster_image_view);
            this.playBtn = itemView.findViewById(R.id.play_btn);
            item_title_text_view = itemView.findViewById(R.id.item_view_holder_favorite_title_text_view);
            item_toggle_favorites_button = itemView.findViewById(R.id.item_view_holder_favorite_toggle_favorites_btn);
            item_bookmark_progress_bar = itemView.findViewById(R.id.item_view_holder_favorite_bookmarks_progressbar);
            this.lockBtn = itemView.findViewById(R.id.lock_button);
            item_more_text_view = itemView.findViewById(R.id.more_text_view);


            // The context is cast to Activity, so an application or service context throws
            // ClassCastException here.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels; // real screen
            int width = metrics.widthPixels; // real screen
            int currentWidth, currentHeight;

            // Tablet example: a width of 1920 gives 1920/6+50 = 370 wide and 370*239/288 = 307
            // high.
            if (isTablet(context)) {
                currentWidth = (width / 6) + 50;
                currentHeight = ((currentWidth * 239) / 288);


            } else {
                // Phone example: a width of 1080 gives 1080/3+100 = 460 wide and 460*239/288 = 381
                // high after integer division.
                currentWidth = (width / 3) + 100;

                currentHeight = ((currentWidth * 239) / 288);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(currentWidth, currentHeight);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(currentWidth, currentHeight);
            item_container.setLayoutParams(params1);
            item_poster_image_view.setLayoutParams(params);


        }

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * True only for the large and xlarge size classes, the masked values at or above SIZE_LARGE.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        // Returning true consumes the long press, so no short click is delivered after it.
        return true;
    }

    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }


}
