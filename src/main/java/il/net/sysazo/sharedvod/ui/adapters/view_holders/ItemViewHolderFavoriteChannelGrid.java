/*
 * Binds and sizes one channel tile, either for a favorite channels grid or, when forResume is set,
 * for a row, and passes taps to a MyViewHolderClicks callback. Sizes come from the Activity's
 * screen dimensions. They produce an outer container and a 16:9 image frame holding the
 * current-program image. The channel poster sits centered in that frame at half its width and
 * height. After the layout params are applied, the favorites toggle's hit area is enlarged and the
 * holder registers for clicks and long clicks on the whole tile.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

public class ItemViewHolderFavoriteChannelGrid extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public FrameLayout item_view_holder_image_container;
    public ImageView item_current_program_image_view;
    public ImageView item_availability_indicator_image_view;
    public ImageView item_poster_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public ProgressBar progressBar;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderFavoriteChannelGrid(Context context, View itemView, MyViewHolderClicks myViewHolderClicks, boolean forResume) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_favorite_channel_container);
        item_view_holder_image_container = itemView.findViewById(R.id.item_view_holder_image_container);
        item_current_program_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_channel_current_program_image_view);
        item_poster_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_favorite_channel_poster_image_view);
        item_title_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_favorite_channel_title_text_view);
        item_toggle_favorites_button = (ImageButton) itemView.findViewById(R.id.item_view_holder_favorite_channel_toggle_favorites_btn);
        progressBar = itemView.findViewById(R.id.item_view_holder_channel_bookmarks_progressbar);
        item_availability_indicator_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_channel_availability_indicator_iv);


        // Example for a 1080 x 1920 phone, with each integer division truncating: imageWidth =
        // 1080*68/117 = 627, imageHeight = 627*9/17 = 331, and perPxDimen = 27.
        int screenWidth = Utils.getWidth((Activity) context);
        int screenHeight = Utils.getHeight((Activity) context);
        int imageWidth = screenWidth * 68 / 117;
        int imageHeight = imageWidth * 9 / 17;
        int perPxDimen = screenWidth * 3 / 117;
        LinearLayout.LayoutParams itemParam;
        LinearLayout.LayoutParams imageParam;

        FrameLayout.LayoutParams imageContainerParam;
        int itemWidth;
        int itemHeight;
        int itemContainerHeight;
        //  16:9
        if (isTablet(context)) {
            itemWidth = screenWidth / 5;
            itemHeight = itemWidth * 9 / 16;
            itemContainerHeight = screenHeight / 4;
        } else {
            itemWidth = screenWidth / 2;
            itemHeight = itemWidth * 9 / 16;
            itemContainerHeight = (int) (screenHeight / 4.8);
        }
        // Both branches halve the frame for the poster. On the same phone that is 313 x 165 inside
        // 627 x 331 for a resume row, and 270 x 151 inside 540 x 303 otherwise.
        if (forResume && !isTablet(context)) {
            imageContainerParam = new FrameLayout.LayoutParams(imageWidth / 2, imageHeight / 2);
            imageParam = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        } else {
            imageContainerParam = new FrameLayout.LayoutParams(itemWidth / 2, itemHeight / 2);
            imageParam = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        }
        // A phone resume row lets the container wrap its content and spaces tiles with a 27 px
        // right margin (on a 1080 px screen). Every other case gets the fixed item width and
        // container height.
        if (forResume && !isTablet(context)) {
            itemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParam.setMargins(0, 0, perPxDimen, 0);
        } else {
            itemParam = new LinearLayout.LayoutParams(itemWidth, itemContainerHeight);
        }

        item_view_holder_image_container.setLayoutParams(imageParam);
        // Only non-resume tiles stretch the current-program image to the full item size; in resume
        // mode it keeps the size from its layout file.
        if (!forResume) {
            FrameLayout.LayoutParams imageCurrentProgramParam = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            item_current_program_image_view.setLayoutParams(imageCurrentProgramParam);
        }
        // Center gravity places the half-size poster in the middle of the frame.
        imageContainerParam.gravity = Gravity.CENTER;
        item_poster_image_view.setLayoutParams(imageContainerParam);
        item_container.setLayoutParams(itemParam);
        // The toggle's hit area is widened by passing 15 for each side to
        // Utils.increaseTouchHitArea.
        Utils.increaseTouchHitArea(item_toggle_favorites_button, 15, 15, 15, 15);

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
        void onShortClick(View v);

        void onLongClick(View clickedView);
    }

    /**
     * Both the large and xlarge screen-size classes count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
