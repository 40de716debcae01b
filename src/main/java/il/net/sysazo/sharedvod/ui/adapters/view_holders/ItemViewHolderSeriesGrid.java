/*
 * Sizes one series poster cell in a grid to the screen width and forwards its taps to a
 * MyViewHolderClicks callback. The constructor reads the display width through the Activity and
 * uses a width of one sixth on large screens or one third minus 20 elsewhere. It derives the
 * height at 167:234, shrinks the title on large screens, and then applies the size to the
 * container and the poster. isTablet decides the branch and is static, so other code can call it
 * without a holder.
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

/**
 * Grid variant of the series holder, with no touch-area expansion and a smaller inset per item.
 * Context must be an Activity.
 */
public class ItemViewHolderSeriesGrid extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public FrameLayout item_container;
    public ImageView item_poster_image_view;
    public ImageView item_availability_indicator_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderSeriesGrid(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_series_container);
        item_poster_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_series_poster_image_view);
        item_availability_indicator_image_view = (ImageView) itemView.findViewById(R.id.item_view_holder_series_availability_indicator_iv);
        item_title_text_view = (TextView) itemView.findViewById(R.id.item_view_holder_series_title_text_view);
        item_toggle_favorites_button = (ImageButton) itemView.findViewById(R.id.item_view_holder_series_toggle_favorites_btn);

        // Filled from the default display; the cast in the next line needs an Activity as context,
        // or the constructor throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;


        int itemWidth;
        int itemHeight;
        if (isTablet(context)) {
            // Tablets use a full sixth of the width with no inset. A 2560 px screen gives 426 x
            // 596 at 167:234.
            itemWidth = width / 6;
            // Multiplying before dividing keeps integer precision; 426 * 234 / 167 is 596.9,
            // truncated to 596.
            itemHeight = itemWidth * 234 / 167;

            // getTextSize is in pixels, so 3 or 5 sp is converted to pixels and subtracted from
            // the size the layout set.
            if (AppController.getFlavoreName().equals("tricom"))
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, context.getResources().getDisplayMetrics()));
            else
                item_title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_title_text_view.getTextSize()
                        - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics()));

        } else {
            // On a 1080 px phone this gives 340 x 476.
            itemWidth = width / 3 - 20;
            itemHeight = itemWidth * 234 / 167;

        }
        // The poster is 6 px narrower than its container, so that strip of the container stays
        // uncovered.
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(itemWidth - 6, itemHeight);
        // Each params type matches the view's parent: the container sits in a LinearLayout, and
        // the poster sits inside the FrameLayout container.
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        item_container.setLayoutParams(itemParam);
        item_poster_image_view.setLayoutParams(imageParam);

        // Invoked on every tap without a null check, so a null callback would throw on the first
        // click.
        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        // Returning true consumes the long press, so a short click is not also delivered.
        return true;
    }

    @Override
    public void onClick(View view) {
        // The root view is passed on, the same one the listener was set on.
        myViewHolderClicks.onShortClick(view);
    }

    public interface MyViewHolderClicks {
        void onShortClick(View clickedView);

        void onLongClick(View clickedView);
    }


    /**
     * Screen size buckets rise from small to xlarge, so the masked value is at least large on
     * large and xlarge screens.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
