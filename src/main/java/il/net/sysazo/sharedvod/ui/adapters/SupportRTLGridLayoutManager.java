/*
 * Grid layout manager that takes its right-to-left direction from the app-wide
 * AppController.isRTL() setting instead of the RecyclerView's own layout direction.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import il.net.sysazo.sharedvod.AppController;

public class SupportRTLGridLayoutManager extends GridLayoutManager {

    public SupportRTLGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SupportRTLGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SupportRTLGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * GridLayoutManager reads this when ordering spans, so the grid follows the app setting even
     * if the view's direction differs.
     */
    @Override
    protected boolean isLayoutRTL() {
        return AppController.isRTL();
    }
}
