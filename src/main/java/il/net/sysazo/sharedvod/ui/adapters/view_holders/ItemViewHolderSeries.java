/*
 * Builds a series poster holder sized from the screen width: three columns on phones and six on
 * tablets, as isTablet reports, with a fixed 167:234 poster ratio. The same width and height go to
 * the container and the poster, and on tablets the title text is made smaller. Taps and long
 * presses on the item view go to the MyViewHolderClicks passed in.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * Series poster holder in which the container and the poster share one size. Context must be an
 * Activity.
 */
public class ItemViewHolderSeries extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public FrameLayout item_container;
    public ImageView item_poster_image_view;
    public ImageView item_availability_indicator_image_view;
    public TextView item_title_text_view;
    public TextView item_more_text_view;
    public ImageButton item_toggle_favorites_button;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderSeries(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_series_container);
        item_poster_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_series_poster_image_view);
        item_availability_indicator_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_series_availability_indicator_iv);
        item_title_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_series_title_text_view);
        item_toggle_favorites_button = (ImageButton) itemView.findViewById(R.id.item_view_holder_series_toggle_favorites_btn);
        item_more_text_view = itemView.findViewById(R.id.more_text_view);
        // The favorites toggle gets 50 on each side from Utils.increaseTouchHitArea.
        Utils.increaseTouchHitArea(item_toggle_favorites_button, 50, 50, 50, 50);

        // Metrics of the window's default display; widthPixels follows the current orientation, so
        // a holder made in landscape gets wider tiles.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;


        int itemWidth;
        int itemHeight;
        if (isTablet(context)) {
            // Example: a 1200 px wide screen gives 1200 / 6 - 50 = 150 px wide and 150 * 234 / 167
            // = 210 px tall, with integer division rounding down.
            itemWidth = width / 6 - 50;
            itemHeight = itemWidth * 234 / 167;

            // The title size is read in pixels and lowered by 3 sp, converted to pixels, for the
            // tricom flavor, and by 5 sp for the others.
            if (AppController.getFlavoreName().equals("tricom"))
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, context.getResources().getDisplayMetrics()));
            else
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics()));

        } else {
            // Example: a 1080 px phone width gives 1080 / 3 - 50 = 310 px wide and 72540 / 167 =
            // 434 px tall, rounded down.
            itemWidth = width / 3 - 50;
            itemHeight = itemWidth * 234 / 167;

        }
        // The params types assume the container's parent is a LinearLayout and the poster's a
        // FrameLayout; a mismatch fails at layout.
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        item_container.setLayoutParams(itemParam);
        item_poster_image_view.setLayoutParams(imageParam);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        return true;
    }

    /**
     * A large or extra-large screen size class counts as a tablet, whatever the pixel width.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    public interface MyViewHolderClicks {
        void onShortClick(View clickedView);

        void onLongClick(View clickedView);
    }
}
