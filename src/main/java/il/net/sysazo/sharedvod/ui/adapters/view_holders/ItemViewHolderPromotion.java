/*
 * Holds the views of one promoted item in the promotions carousel, looked up once at construction.
 * It reports three kinds of input on the whole item to a MyViewHolderClicks supplied by the
 * adapter: taps, long presses and raw touches. Its callback interface adds onTouch to the two
 * click methods that the other holders share.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

/**
 * A promoted movie or series in the promotions carousel: poster, title and favorite toggle.
 */
public class ItemViewHolderPromotion extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    public FrameLayout item_container;
    public ImageView item_poster_image_view;
    public ImageView item_availability_indicator_image_view;
    public TextView item_title_text_view;
    public ImageButton item_toggle_favorites_button;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemViewHolderPromotion(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_promotion_container);
        item_poster_image_view = itemView.findViewById(R.id.item_view_holder_promotion_poster_image_view);
        item_availability_indicator_image_view = itemView.findViewById(R.id.item_view_holder_promotion_availability_indicator_iv);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_promotion_title_text_view);
        item_toggle_favorites_button = itemView.findViewById(R.id.item_view_holder_promotion_toggle_favorites_btn);
        // Passes 50 for each of the four sides, a wider margin than the 15 the channel grid tile
        // passes for its favorites button.
        Utils.increaseTouchHitArea(item_toggle_favorites_button, 50, 50, 50, 50);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // The touch listener sees each event before the view's own touch handling, which is what
        // turns touches into clicks. Because onTouch returns false, clicks and long presses still
        // fire after it.
        itemView.setOnTouchListener(this);
    }

    /**
     * Every touch is reported (the promotions carousel stops its auto-scroll) and left to the
     * click handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The listener receives every MotionEvent of a gesture (down, each move, up or cancel), so
        // onTouch fires several times for a single tap; the event itself is not passed on.
        myViewHolderClicks.onTouch(view);
        return false;
    }

    @Override
    public void onClick(View view) {
        myViewHolderClicks.onShortClick(view);
    }

    @Override
    public boolean onLongClick(View view) {
        myViewHolderClicks.onLongClick(view);
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }

    /**
     * The callback must handle onTouch as well as the clicks, and may get several onTouch calls
     * before a single onShortClick.
     */
    public interface MyViewHolderClicks {
        void onShortClick(View v);

        void onLongClick(View v);

        void onTouch(View v);
    }
}
