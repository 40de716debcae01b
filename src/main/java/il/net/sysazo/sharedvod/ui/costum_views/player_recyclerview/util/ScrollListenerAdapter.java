/*
 * Adapts a DiscreteScrollView.ScrollListener to the ScrollStateChangeListener interface. Scroll
 * start and end events are dropped here, and only onScroll progress is forwarded to the wrapped
 * listener. Two adapters are equal when their wrapped listeners are equal, so separate wrappers
 * around one listener match each other.
 */
package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;

public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.ScrollStateChangeListener<T> {

    public ScrollListenerAdapter(DiscreteScrollView.ScrollListener<T> adaptee) {
        this.adaptee = adaptee;
    }

    private DiscreteScrollView.ScrollListener<T> adaptee;

    @Override
    public void onScrollStart(@NonNull T currentItemHolder, int adapterPosition) { }

    @Override
    public void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition) { }

    @Override
    public void onScroll(float position, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrentHolder) {
        adaptee.onScroll(position, currentPosition, newPosition, currentHolder, newCurrentHolder);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScrollListenerAdapter) {
            // Compares the wrapped listeners rather than the wrappers; the raw cast accepts an
            // adapter of any type parameter.
            return adaptee.equals(((ScrollListenerAdapter) obj).adaptee);
        } else
            return super.equals(obj);
    }
}
