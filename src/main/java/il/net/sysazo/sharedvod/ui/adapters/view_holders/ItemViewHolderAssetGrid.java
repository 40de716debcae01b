/*
 * Builds one asset tile for a grid. The constructor looks up the poster, title, favorites,
 * bookmark, play and lock views. It sizes the container and poster from the display width and
 * sends taps and long presses on the whole tile to a MyViewHolderClicks callback. Sizing runs once
 * per holder, and the constructor needs a context that is an Activity.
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

public class ItemViewHolderAssetGrid extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public FrameLayout item_container;
        /**
         * Must be non-null before any tap, since both handlers call it directly.
         */
        public MyViewHolderClicks myViewHolderClicks;
        public ImageView item_poster_image_view, playBtn, lockBtn;
        public TextView item_title_text_view;
        public ImageButton item_toggle_favorites_button;
        public ProgressBar item_bookmark_progress_bar;
        public ItemViewHolderAssetGrid(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            {

                item_container = itemView.findViewById(R.id.item_view_holder_asset_container);
                item_poster_image_view = itemView.findViewById(R.id.item_view_holder_asset_poster_image_view);
                this.playBtn = itemView.findViewById(R.id.asset_play_btn);
                item_title_text_view = itemView.findViewById(R.id.item_view_holder_asset_title_text_view);
                item_toggle_favorites_button = itemView.findViewById(R.id.item_view_holder_asset_toggle_favorites_btn);
                item_bookmark_progress_bar = itemView.findViewById(R.id.item_view_holder_asset_bookmarks_progressbar);
                this.lockBtn= itemView.findViewById(R.id.lock_button);

                // Casting the context to Activity throws ClassCastException for any other kind of
                // context.
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height = metrics.heightPixels; // real screen
                int width = metrics.widthPixels; // real screen
                int currentWidth;

                // Tablets get a quarter of the width and phones half. Height is always 50 pixels
                // less than the width. Example: a phone 1080 wide gives tiles 540 wide and 490
                // high.
                currentWidth  = isTablet(context)?(width / 4) : (width / 2);
                int currentHeight = currentWidth - 50;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(currentWidth, currentHeight);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(currentWidth, currentHeight);
                // The container takes LinearLayout params and the poster takes FrameLayout params,
                // matching the parents they are expected to sit in.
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

    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }
}
