package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The direction in which a DiscreteScrollView lays out and swipes its items. The ordinal is the
 * value of the dsv_orientation attribute.
 */
public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL);

    private final int recyclerOrientation;

    DSVOrientation(int recyclerOrientation) {
        this.recyclerOrientation = recyclerOrientation;
    }

    int getRecyclerOrientation() {
        return recyclerOrientation;
    }
}
