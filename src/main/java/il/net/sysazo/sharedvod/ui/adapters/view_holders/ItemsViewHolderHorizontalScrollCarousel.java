/*
 * Binds one row of a vertical list that holds a nested horizontal RecyclerView under a title, with
 * a "view more" area and an arrow icon. The constructor looks up the child views once and
 * registers the holder for clicks and long clicks on the whole row. Both are passed on to the
 * MyViewHolderClicks callback given at construction, which is called without a null check.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

public class ItemsViewHolderHorizontalScrollCarousel extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public LinearLayout item_container;
    public LinearLayout item_view_more_container;
    public RecyclerView horizontal_recycler;
    public TextView category_item_name;
    public ImageView item_view_more_image_view;
    public MyViewHolderClicks myViewHolderClicks;

    public ItemsViewHolderHorizontalScrollCarousel(Context applicationContext, View itemView, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);

        item_container = itemView.findViewById(R.id.item_view_holder_horizontal_scroll_series_item_container);
        item_view_more_container = itemView.findViewById(R.id.item_view_holder_horizontal_scroll_series_view_more_container);
        category_item_name = itemView.findViewById(R.id.item_view_holder_horizontal_scroll_series_view_more_title_text_view);
        horizontal_recycler = itemView.findViewById(R.id.item_view_holder_horizontal_scroll_series_recycler_view);
        item_view_more_image_view = itemView.findViewById(R.id.item_view_holder_horizontal_scroll_series_view_more_image_view);

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        myViewHolderClicks.onShortClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        myViewHolderClicks.onLongClick(v);
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // to onClick for the same gesture.
        return true;
    }

    public void hideArrowImage() {
        // INVISIBLE hides the arrow but keeps its layout space, so the title and container do not
        // shift as they would with GONE.
        item_view_more_image_view.setVisibility(View.INVISIBLE);
    }

    public interface MyViewHolderClicks {
        void onShortClick(View caller);

        void onLongClick(View caller);
    }

}
