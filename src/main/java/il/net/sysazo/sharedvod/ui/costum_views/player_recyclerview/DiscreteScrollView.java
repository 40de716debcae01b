/*
 * Keeps a horizontal or vertical list snapped so that one item rests in the centre, and tracks
 * that item as the current position. init builds the view's own LinearLayoutManager from the
 * dsv_orientation attribute, then attaches a snap helper and a scroll listener. After that,
 * setLayoutManager refuses any other manager. Each onLayout pads the ends so that edge items can
 * centre. It also finishes a pending scrollToPosition by snapping to it and reporting it, while
 * the idle scroll state reports whichever view the snap helper picks. Every layout and every
 * scroll step reapplies the item transformer with each child's offset from the centre.
 */
package il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that lays its items out in one row (or column) and always comes to rest with one
 * item, the current item, centred. A swipe moves to the next or previous item; with slide on
 * fling a fling may pass several. Item-changed listeners hear of every new current item, and an
 * item transformer scales the items by their distance from the centre. It manages its own layout
 * manager.
 */
public class DiscreteScrollView extends RecyclerView {

    /**
     * Stored as an ordinal because the attribute holds one; HORIZONTAL is declared first, so this
     * is 0.
     */
    private static final int DEFAULT_ORIENTATION = DSVOrientation.HORIZONTAL.ordinal();
    /**
     * The time a smooth scroll takes to cover one full view width (or height); longer or shorter
     * moves are scaled from it.
     */
    private static final int DEFAULT_TRANSITION_TIME_MILLIS = 300;

    /**
     * Created once in init; it is the only manager that setLayoutManager accepts.
     */
    private LinearLayoutManager layoutManager;
    /**
     * A PagerSnapHelper while slideOnFling is false and a LinearSnapHelper while it is true;
     * replaced whenever slideOnFling changes.
     */
    private SnapHelper snapHelper;
    private boolean slideOnFling;
    private int itemTransitionTimeMillis = DEFAULT_TRANSITION_TIME_MILLIS;
    private ScaleTransformer itemTransformer;

    /**
     * Notified by setCurrentPosition in the order they were added.
     */
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();

    /**
     * The adapter position last reported to listeners; NO_POSITION until the first item settles.
     */
    private int currentPosition = NO_POSITION;
    /**
     * Set by scrollToPosition and cleared by onLayout once the target view exists; while it is
     * set, onLayout skips its idle snapped-position check.
     */
    private int pendingPosition = NO_POSITION;

    public DiscreteScrollView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // dsv_orientation must be 0 or 1, because any other value makes values()[orientation]
        // throw ArrayIndexOutOfBoundsException.
        int orientation = DEFAULT_ORIENTATION;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DiscreteScrollView);
            orientation = ta.getInt(R.styleable.DiscreteScrollView_dsv_orientation, DEFAULT_ORIENTATION);
            ta.recycle();
        }
        layoutManager = new LinearLayoutManager(getContext(), DSVOrientation.values()[orientation].getRecyclerOrientation(), false);
        super.setLayoutManager(layoutManager);
        // The snap helper and scroll listener are attached after the manager is set; the listener
        // keeps currentPosition and the item scales in step with scrolling.
        attachSnapHelper();
        addOnScrollListener(new ScrollStateListener());
    }

    /**
     * The view keeps its own layout manager; setting another one is an error.
     */
    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        // Only the manager made in init passes; once init has run, any other manager, null
        // included, throws.
        if (layout == layoutManager) {
            super.setLayoutManager(layout);
        } else {
            throw new IllegalArgumentException(getContext().getString(R.string.dsv_ex_msg_dont_set_lm));
        }
    }

    public void setOrientation(DSVOrientation orientation) {
        // Changes the direction of the existing manager; the next layout pads the new axis.
        layoutManager.setOrientation(orientation.getRecyclerOrientation());
    }

    /**
     * With true a fling may move several items; with false every swipe moves one item.
     */
    public void setSlideOnFling(boolean result) {
        // The helper is swapped only on a real change. The old one is detached before the new one
        // attaches, because a RecyclerView with a fling listener already set rejects a second snap
        // helper.
        if (slideOnFling != result) {
            slideOnFling = result;
            snapHelper.attachToRecyclerView(null);
            attachSnapHelper();
        }
    }

    public void setItemTransitionTimeMillis(int millis) {
        // Read each time a scroller computes a duration, so it also affects a smooth scroll
        // already running.
        itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        // Applied at once to the children present; null stops further scaling but leaves views at
        // the scale they already have.
        applyItemTransformation();
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> onItemChangedListener) {
        // A listener added twice is notified twice; remove takes out only its first occurrence.
        onItemChangedListeners.add(onItemChangedListener);
    }

    public void removeItemChangedListener(@NonNull OnItemChangedListener<?> onItemChangedListener) {
        onItemChangedListeners.remove(onItemChangedListener);
    }

    /**
     * Makes the item at position the current, centred item once the next layout has placed it.
     */
    @Override
    public void scrollToPosition(int position) {
        // Recorded before the jump so that onLayout reports the new current item once the target
        // is laid out; requestLayout ensures that layout runs.
        pendingPosition = position;
        super.scrollToPosition(position);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // A request for the current item neither scrolls nor notifies anyone.
        if (position == currentPosition) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            // For example, with a box of 0..1080 and a view at 1200..1500, the result is 540 −
            // 1350 = −810, which moves the view 810 px back.
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Centres the target rather than bringing it just into view.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                int size = layoutManager.getOrientation() == HORIZONTAL ? getWidth() : getHeight();
                // Before the first layout the size is 0, and the full transition time is used.
                // Otherwise, with 300 ms and a width of 1080, a dx of 540 takes ceil(150) = 150
                // ms. The floor of 1 keeps even a 1 px move positive.
                if (size <= 0) {
                    return itemTransitionTimeMillis;
                }
                // One view size takes the item transition time.
                return Math.max(1, (int) Math.ceil((double) Math.abs(dx) * itemTransitionTimeMillis / size));
            }
        };
        // When the scroll settles, the scroll listener's idle callback reports the new current
        // item.
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The first pass places the children so the first one can be measured. If that changed the
        // padding, a second pass lays the children out again with the new padding.
        super.onLayout(changed, l, t, r, b);
        if (padToCentreEndItems()) {
            super.onLayout(changed, l, t, r, b);
        }
        // The pending position is kept until its view exists, so later layouts try again.
        if (pendingPosition != NO_POSITION) {
            final int target = pendingPosition;
            View targetView = layoutManager.findViewByPosition(target);
            if (targetView != null) {
                pendingPosition = NO_POSITION;
                // This is the distance to where the snap helper would rest the target. A non-zero
                // distance is scrolled after this layout pass, and it is measured again then
                // because the view may have moved.
                int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView);
                if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int[] d = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView);
                            if (d != null) {
                                scrollBy(d[0], d[1]);
                            }
                            // Reported after the correction, so listeners hear of the item once it
                            // is centred.
                            setCurrentPosition(target);
                        }
                    });
                } else {
                    // The target is already centred, so it is reported at once.
                    setCurrentPosition(target);
                }
            }
        } else if (getScrollState() == SCROLL_STATE_IDLE) {
            // At rest with no pending jump, the snapped item is reported here only when there is
            // no current position yet, or when it lies past the adapter's end (for example 9 after
            // the adapter shrank to 5 items); otherwise the idle callback reports it.
            int snapped = findSnappedPosition();
            if (snapped != NO_POSITION && (currentPosition == NO_POSITION || currentPosition >= getItemCount())) {
                setCurrentPosition(snapped);
            }
        }
        // Runs after every layout so that newly laid out children get their scale too.
        applyItemTransformation();
    }

    /**
     * Pads the row by half of what an item leaves free, so that the first and last items, too, can
     * rest in the centre. Whether the padding changed.
     */
    private boolean padToCentreEndItems() {
        // The first child's size is used for all items; with no child there is nothing to measure
        // and the padding stays as it is.
        View child = getChildAt(0);
        if (child == null) {
            return false;
        }
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        // A width of 1080 and a 600 px child give 240 px on each side; a child wider than the view
        // gives a negative half, which is clamped to 0.
        int side = Math.max(0, horizontal ? (getWidth() - child.getWidth()) / 2 : (getHeight() - child.getHeight()) / 2);
        // Only the leading side is compared; unchanged padding returns false, so onLayout does not
        // lay out twice.
        if ((horizontal ? getPaddingLeft() : getPaddingTop()) == side) {
            return false;
        }
        // With clipping off, items still draw while they pass through the padding.
        setClipToPadding(false);
        if (horizontal) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        } else {
            setPadding(getPaddingLeft(), side, getPaddingRight(), side);
        }
        return true;
    }

    /**
     * 0 without an adapter, so onLayout then treats any current position as past the end.
     */
    private int getItemCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    private void attachSnapHelper() {
        snapHelper = slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    private int findSnappedPosition() {
        View snapView = snapHelper.findSnapView(layoutManager);
        // NO_POSITION when the snap helper finds no view, for example when there are no children.
        return snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
    }

    private void setCurrentPosition(int position) {
        // NO_POSITION and repeats are ignored, so listeners hear of each change once. The holder
        // is null when the item isn't laid out. Iterating a copy lets a listener add or remove
        // listeners while it is being called.
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    /**
     * The signed distance of a child's centre from this view's centre, in child sizes.
     */
    private float getCenterOffset(View child) {
        // In a 1080 px view, a 600 px child spanning 780..1380 has its centre at 1080, giving
        // (1080 − 540) / 600 = 0.9. A child of zero size gets 0 instead of NaN or infinity.
        if (layoutManager.getOrientation() == HORIZONTAL) {
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            return child.getWidth() == 0 ? 0 : (childCenter - getWidth() / 2f) / child.getWidth();
        } else {
            float childCenter = (child.getTop() + child.getBottom()) / 2f;
            return child.getHeight() == 0 ? 0 : (childCenter - getHeight() / 2f) / child.getHeight();
        }
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, getCenterOffset(child));
        }
    }

    private class ScrollStateListener extends OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Only the idle state reports, so listeners hear of the item a scroll settles on, not
            // the ones it passes.
            if (newState == SCROLL_STATE_IDLE) {
                setCurrentPosition(findSnappedPosition());
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Rescales on every scroll step so that sizes follow position smoothly.
            applyItemTransformation();
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        /**
         * Called when the current, centred item changes; viewHolder may be null when the item is
         * not laid out yet.
         */
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {

        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface ScrollListener<T extends ViewHolder> {

        void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
