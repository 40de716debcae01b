/*
 * Sizes one cell of a navigation menu grid from the current size of the hosting RecyclerView's
 * GridLayoutManager, and passes taps to a MyViewHolderClicks callback. Tablets use three columns
 * and phones use two. calculateSizeOfItems rounds the item count up to whole rows and caps it at
 * NUM_OF_ITEMS_LIMIT. The manager's height is then split evenly among those rows.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;

public class ItemViewHolderLinearNavigationMenu extends
        RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public LinearLayout item_container;
    public TextView item_title_text_view;
    public MyViewHolderClicks myViewHolderClicks;
    /**
     * Upper bound on the cells counted when sizing rows: 12/3 = 4 rows on tablets and 12/2 = 6 on
     * phones, however many items there are.
     */
    private static final int NUM_OF_ITEMS_LIMIT = 12;

    public ItemViewHolderLinearNavigationMenu(Context context, View itemView, RecyclerView recyclerview, int numOfItems, MyViewHolderClicks myViewHolderClicks) {
        super(itemView);
        item_container = itemView.findViewById(R.id.item_view_holder_linear_navigation_menu_container);
        item_title_text_view = itemView.findViewById(R.id.item_view_holder_linear_navigation_menu_text_view);

        // The recyclerview must already use a GridLayoutManager, since both branches cast to it;
        // its width and height, not these display metrics, set the cell size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        int itemHeight;
        int itemWidth;
        LinearLayout.LayoutParams params;
        if (isTablet(context)) {
            // Example with 5 items on a tablet: calculateSizeOfItems(5, 3) returns 6, which gives
            // 2 rows, so each cell is a third of the grid's width and half its height.
            itemWidth = ((GridLayoutManager)recyclerview.getLayoutManager()).getWidth() / 3;
            int itemsInGrid = calculateSizeOfItems(numOfItems, 3);
            int countRows = itemsInGrid / 3;
            itemHeight = ((GridLayoutManager)recyclerview.getLayoutManager()).getHeight() / countRows;

            params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            item_container.setLayoutParams(params);
        } else {  // phones
            // Example with 7 items on a phone: the count rounds up to 8, which gives 4 rows of
            // grid height / 4; the title here is set to 16 sp.
            itemWidth = ((GridLayoutManager)recyclerview.getLayoutManager()).getWidth() / 2;
            int itemsInGrid = calculateSizeOfItems(numOfItems, 2);
            int countRows = itemsInGrid / 2;
            itemHeight = ((GridLayoutManager)recyclerview.getLayoutManager()).getHeight() / countRows;

            params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            item_container.setLayoutParams(params);
            item_title_text_view.setTextSize(16);
        }

        this.myViewHolderClicks = myViewHolderClicks;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Rounds numOfItems up to the next multiple of numOfColumns and then caps it at
     * NUM_OF_ITEMS_LIMIT; with 3 columns, 14 becomes 15 and is then cut to 12. At most
     * numOfColumns - 1 increments are ever needed.
     */
    private int calculateSizeOfItems(int numOfItems, int numOfColumns) {


        //increase numOfItems until it divides by the number of columns without remainder,
        //but don't do more than 100 times so we don't have infinite loop
        for (int i = 0; i < 100; i++) {
            if (numOfItems % numOfColumns != 0) {
                numOfItems++;
                continue;
            }
            if (numOfItems > NUM_OF_ITEMS_LIMIT) {
                return NUM_OF_ITEMS_LIMIT;
            }
            break;
        }

        return numOfItems;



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


    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
