/*
 * Builds one channel tile in the catch-up grid. The constructor looks up the poster, channel
 * number and title views. It gives the poster a fixed pixel size and an aspect-ratio string, with
 * one set of values for tablets and another for phones. It then sends taps and long presses on the
 * whole tile to a MyViewHolderClicks callback, logging each event first.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.R;

public class ItemViewHolderChannelCatchupGrid extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Tag used in this holder's click log lines.
     */
    private static final String TAG = "ItemViewHolderChannelCatchupGrid";
    public ImageView item_poster_image_view;
    public TextView item_channel_number_text_view;
    public TextView item_title_text_view;

    public MyViewHolderClicks myViewHolderClicks;
    /**
     * Kept from the constructor; the constructor itself uses it only for the tablet check.
     */
    public Context context;


    public ItemViewHolderChannelCatchupGrid(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        this.context = context;

        item_poster_image_view = itemView.findViewById(R.id.item_view_holder_channel_poster_image_view);
        item_channel_number_text_view = itemView.findViewById(R.id.item_view_holder_number_channel_catchup_text_view);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_channel_title_text_view);

        if (isTablet(context)) {

            // The cast requires the poster's parent to be a ConstraintLayout. The params are
            // edited in place, so the constraints set in the layout file remain.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) item_poster_image_view.getLayoutParams();
            // Tablet values are 200 by 300 pixels with a 16:9 ratio string.
            params.height = 300; // Set the desired height here
            params.width = 200; // Set the desired width here
            params.dimensionRatio = "h,16:9"; // Set the aspect ratio to 16:9
            item_poster_image_view.setLayoutParams(params);


        } else {

            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) item_poster_image_view.getLayoutParams();
            // Phone values are 270 by 360 pixels with a 4:3 ratio string.
            params.height = 360; // Set the desired height here
            params.width = 270; // Set the desired width here
            params.dimensionRatio = "h,4:3"; // Set the aspect ratio to 4:3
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
        // Logs the tap, then passes the tapped view to the callback.
        AppLogger.d(TAG, "onClick: ");
        this.myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        AppLogger.d(TAG, "onLongClick: ");
        this.myViewHolderClicks.onLongClick(view);
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }


    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);
    }
}
