/*
 * Binds and sizes one poster tile for a favorites list, and passes taps on the whole tile to a
 * MyViewHolderClicks callback. The constructor looks up the child views and hides the play and
 * lock icons. It then derives pixel sizes from the Activity's screen width. Tablets and phones get
 * a fixed 4:3 tile, but a phone with forResume set gets a larger poster inside a wrap-content
 * container with a right margin. releaseItemViewHolderFavorite clears the references when the
 * holder is discarded.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderFavorite extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "ItemViewHolderFavorite";
    public ImageView playBtn;
    public LinearLayout item_container;
    public ImageView item_poster_image_view;
    public ImageView item_availability_indicator_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar item_bookmark_progress_bar;
    public ImageView lockBtn;
    public ImageView downloadsDirectoryImageView;
    public TextView downloadsDirectoryFilesCounterTextView;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderFavorite(Context context, View itemView, MyViewHolderClicks myViewHolderClicks, boolean forResume) {
        super(itemView);
        item_container = (LinearLayout) itemView.findViewById(R.id.item_view_holder_favorite_container);
        item_poster_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_favorite_poster_image_view);
        playBtn = itemView.findViewById(R.id.play_btn);
        // Play and lock icons start hidden, so whatever binds an item must show them when they are
        // needed.
        playBtn.setVisibility(View.GONE);
        item_title_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_favorite_title_text_view);
        item_toggle_favorites_button = (ImageButton) itemView.findViewById(R.id.item_view_holder_favorite_toggle_favorites_btn);
        item_bookmark_progress_bar = (ProgressBar) itemView.findViewById(R.id.item_view_holder_favorite_bookmarks_progressbar);

        downloadsDirectoryImageView = itemView.findViewById(R.id.downloads_directory_image_view);
        downloadsDirectoryFilesCounterTextView = itemView.findViewById(R.id.downloads_directory_files_counter_text_view);
        lockBtn = itemView.findViewById(R.id.lock_button);
        lockBtn.setVisibility(View.GONE);



        // The context must be an Activity for these casts. Example for a 1080 px wide screen, with
        // each integer division truncating: imageWidth = 1080*97/234 = 447, imageHeight =
        // 447*76/97 = 350, and perPxDimen = 1080*3/117 = 27.
        int screenWidth = Utils.getWidth((Activity) context);
        int screenHeight = Utils.getHeight((Activity) context);
        int imageWidth = screenWidth * 97 / 234;
        int imageHeight = imageWidth * 76 / 97;
        int perPxDimen = screenWidth * 3 / 117;
        FrameLayout.LayoutParams imageParam;
        LinearLayout.LayoutParams itemParam;
        int itemWidth;
        int itemHeight;

        // Tablets use a fifth of the width and phones a half, both at 4:3; a 1920 px tablet gives
        // 384 x 288 and a 1080 px phone gives 540 x 405.
        if (isTablet(context)) {
            itemWidth = screenWidth / 5;
            itemHeight = itemWidth * 3 / 4;
            // getTextSize returns pixels, so 3 sp (for the name tested here) or otherwise 5 sp is
            // converted to pixels and subtracted, and the result is set in pixel units.
            if (AppController.getFlavoreName().equals("tricom"))
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, context.getResources().getDisplayMetrics()));
            else
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics()));
        } else {
            itemWidth = screenWidth / 2;
            itemHeight = itemWidth * 3 / 4;
        }


        // A tablet ignores forResume and uses the grid size for both the container and the poster.
        if (forResume && !isTablet(context)) {
            imageParam = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            itemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParam.setMargins(0, 0, perPxDimen, 0);
        } else {
            imageParam = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            itemParam = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        }

        item_container.setLayoutParams(itemParam);
        item_poster_image_view.setLayoutParams(imageParam);
        // Capping the title at the poster width, on one ellipsized line, keeps long titles from
        // widening the tile; this reads the params set just above, so it must come after them.
        item_title_text_view.setMaxWidth(item_poster_image_view.getLayoutParams().width);

        item_title_text_view.setMaxLines(1);
        item_title_text_view.setEllipsize(TextUtils.TruncateAt.END);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Returning true consumes the long press, so no short click follows it.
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

    public interface MyViewHolderClicks {
        void onShortClick(View clickedView);

        void onLongClick(View clickedView);
    }

    /**
     * Drops the holder's references to its views and callback. Call it only when the holder will
     * not be bound or clicked again, because onClick and onLongClick both dereference
     * myViewHolderClicks.
     */
    public void releaseItemViewHolderFavorite() {
        item_container = null;
        item_poster_image_view = null;
        item_availability_indicator_image_view = null;
        playBtn = null;
        item_title_text_view = null;
        item_toggle_favorites_button = null;
        item_bookmark_progress_bar = null;
        lockBtn = null;
        myViewHolderClicks = null;
    }

    /**
     * Masks the size bits of screenLayout, so both the large and xlarge size classes count as
     * tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
