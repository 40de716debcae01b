/*
 * RecyclerView that gives each child row and column animation parameters when its layout manager
 * is a GridLayoutManager, so a grid layout animation can stagger children by cell. Without an
 * adapter, or with another layout manager, it falls back to the default parameters.
 */
package il.net.sysazo.sharedvod.ui.costum_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        LayoutManager lm = getLayoutManager();
        if (getAdapter() != null && lm instanceof GridLayoutManager) {
            // Reuses parameters already stored on the child's layout params. The cast assumes any
            // existing parameters are grid parameters.
            GridLayoutAnimationController.AnimationParameters animationParameters = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            // if there are no animation parameters yet, create them and store them in the layout parameters
            if (animationParameters == null) {
                animationParameters = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParameters;
            }

            animationParameters.count = count;
            animationParameters.index = index;
            // The span count is read on every call, so a changed span count applies to the next
            // layout animation.
            animationParameters.columnsCount = ((GridLayoutManager) lm).getSpanCount();
            // Rounded up. For 7 children over 3 columns, rowsCount is 3, since the
            // children span 3 rows.
            animationParameters.rowsCount = (count + animationParameters.columnsCount - 1) / animationParameters.columnsCount;

            // Positions are counted backward from the last child, so the last child takes the
            // bottom-right cell and any incomplete row is the top one, filled from the right. For
            // 7 children over 3 columns, index 6 gets row 2, column 2; index 1 gets row 1, column
            // 0; and index 0 gets row 0, column 2.
            final int invertedIndex = count - 1 - index;

            animationParameters.column = (animationParameters.columnsCount - 1) - (invertedIndex % animationParameters.columnsCount);
            animationParameters.row = (animationParameters.rowsCount - 1) - (invertedIndex / animationParameters.columnsCount);

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

}
