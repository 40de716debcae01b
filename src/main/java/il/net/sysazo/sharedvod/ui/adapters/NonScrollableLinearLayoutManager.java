/*
 * A LinearLayoutManager that always reports it cannot scroll vertically, so a RecyclerView using
 * it does not scroll vertically. Its constructors only forward to the superclass.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NonScrollableLinearLayoutManager extends LinearLayoutManager {

    public NonScrollableLinearLayoutManager(Context context) {
        super(context);
    }

    public NonScrollableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NonScrollableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Only vertical scrolling is turned off. Horizontal scrolling keeps the superclass behavior,
     * so a HORIZONTAL list still scrolls.
     */
    @Override
    public boolean canScrollVertically() {
        //sTOP SCROLLING
        return false;
    }
}
