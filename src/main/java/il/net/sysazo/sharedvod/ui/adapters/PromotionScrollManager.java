/*
 * Runs two independent auto-scroll loops through one shared instance from getInstance, one for a
 * series promotion carousel and one for a movie promotion carousel. Each set...HorizontalScroller
 * call stores its carousel's holder, adapter, RecyclerView and layout manager, registers a scroll
 * listener, and starts a Handler loop. Every 3 seconds that loop moves the carousel one item,
 * bouncing between the first and last items. clear...HandlerCallBacks stops a loop and marks its
 * carousel as touched. The next time that carousel's scrolling goes idle, its listener waits 1
 * second, takes the first visible item as the new position and restarts the loop through the same
 * set method.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderPromotions;

public class PromotionScrollManager {
    private ItemsViewHolderPromotions promotionsItemsViewHolderSeries;
    private PromotionsAdapterSeries promotionsAdapterSeries;
    private ItemsViewHolderPromotions promotionsItemsViewHolderMovies;
    private PromotionsAdapterMovies moviesPromotionsAdapterMovies;

    /**
     * The index the series loop scrolled to last. The loop bounces it between 0 and itemCount - 1,
     * and the scroll listener resets it to the first visible item after a touch.
     */
    private int seriesCount = 0;
    private int moviesCount = 0;
    /**
     * Null until a tick reaches an end: index 0 sets SCROLLING_RIGHT, the last index sets
     * SCROLLING_LEFT, and ticks in between keep the previous value. While it is still null, a tick
     * decrements the count.
     */
    private Direction series_scroll_direction;
    private Direction movies_scroll_direction;
    /**
     * A loop starts only while this is null, so repeated calls to
     * setSeriesPromotionHorizontalScroller do not stack loops. clearSeriesHandlerCallBacks and
     * resetManager set it back to null.
     */
    private Handler seriesHandler;
    private Handler moviesHandler;

    private RecyclerView seriesRecycler;
    private RecyclerView moviesRecycler;
    private final CustomScrollListenerMovies moviesScrollListener = new CustomScrollListenerMovies();
    private final CustomScrollListenerSeries seriesScrollListener = new CustomScrollListenerSeries();
    private LinearLayoutManager seriesLinearLayoutManager;
    private LinearLayoutManager moviesLinearLayoutManager;

    /**
     * Set true when a loop is cleared. A scroll listener restarts the loop only when it finds its
     * flag true at an idle state, and it sets the flag false first, so one touch gives at most one
     * restart.
     */
    private boolean seriesRecyclerOnTouch = false;
    private boolean moviesRecyclerOnTouch = false;
    private static PromotionScrollManager promotionScrollManager;

    /**
     * Created lazily on first use. The new Handler() calls in the set methods bind each loop to
     * the Looper of the calling thread and throw on a thread without one.
     */
    public static PromotionScrollManager getInstance() {
        if (promotionScrollManager == null) {
            promotionScrollManager = new PromotionScrollManager();
        }
        return promotionScrollManager;
    }

    public void setMoviePromotionHorizontalScroller(ItemsViewHolderPromotions itemsViewHolder,
                                                    PromotionsAdapterMovies promotionsAdapterMovies,
                                                    RecyclerView recyclerView,
                                                    LinearLayoutManager linearLayoutManager) {

        promotionsItemsViewHolderMovies = itemsViewHolder;
        moviesPromotionsAdapterMovies = promotionsAdapterMovies;
        moviesRecycler = recyclerView;
        moviesLinearLayoutManager = linearLayoutManager;

        // Remove-then-add keeps the single listener instance registered once, even when this
        // method runs again for the same RecyclerView, including from the listener's own restart.
        moviesRecycler.removeOnScrollListener(moviesScrollListener);
        moviesRecycler.addOnScrollListener(moviesScrollListener);

        // With zero or one item there is nothing to scroll, so no loop starts. Each tick reads the
        // adapter's count again rather than fixing it here.
        if ((promotionsAdapterMovies.getItemCount() > 1) && (moviesHandler == null)) {
            moviesHandler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Example with 3 items starting at 0: ticks go 0→1→2→1→0→1, 3 seconds apart.
                    // If the list shrinks so the count is no longer below the item count, the tick
                    // neither scrolls nor posts again, and the loop ends.
                    if (moviesCount < promotionsAdapterMovies.getItemCount()) {
                        if (moviesCount == promotionsAdapterMovies.getItemCount() - 1) {
                            movies_scroll_direction = Direction.SCROLLING_LEFT;
                        } else if (moviesCount == 0) {
                            movies_scroll_direction = Direction.SCROLLING_RIGHT;
                        }
                        if (movies_scroll_direction == Direction.SCROLLING_RIGHT) {
                            moviesCount++;
                        } else {
                            moviesCount--;
                        }

                        // Reads the field, so once a new holder is set, the running loop scrolls
                        // that holder.
                        if ((promotionsItemsViewHolderMovies != null) && (promotionsItemsViewHolderMovies.horizontal_recycler != null)) {
                            promotionsItemsViewHolderMovies.horizontal_recycler.smoothScrollToPosition(moviesCount);
                        }

                        // Checking the field lets a clear that has already nulled the handler end
                        // the loop, even when this tick was already running.
                        if (moviesHandler != null) {
                            moviesHandler.postDelayed(this, 3000);
                        }
                    }
                }
            };
            moviesHandler.postDelayed(runnable, 3000);
            // Shares this Handler with the adapter, so the adapter's setUpPagerScrolling posts
            // onto it and clearing it also drops those posts.
            promotionsAdapterMovies.setScrollingHandler(moviesHandler);
        }
    }

    public void setSeriesPromotionHorizontalScroller(ItemsViewHolderPromotions itemsViewHolder,
                                                     PromotionsAdapterSeries promotionsAdapterSeries,
                                                     RecyclerView recyclerView,
                                                     LinearLayoutManager linearLayoutManager) {

        promotionsItemsViewHolderSeries = itemsViewHolder;
        this.promotionsAdapterSeries = promotionsAdapterSeries;
        seriesRecycler = recyclerView;
        seriesLinearLayoutManager = linearLayoutManager;

        seriesRecycler.removeOnScrollListener(seriesScrollListener);
        seriesRecycler.addOnScrollListener(seriesScrollListener);

        if ((promotionsAdapterSeries.getItemCount() > 1) && (seriesHandler == null)) {

            seriesHandler = new Handler();
            final Runnable runnable = new Runnable() {
                public void run() {
                    // Same bounce as the movies loop, driven by seriesCount and
                    // series_scroll_direction.
                    if (seriesCount < promotionsAdapterSeries.getItemCount()) {
                        if (seriesCount == promotionsAdapterSeries.getItemCount() - 1) {
                            series_scroll_direction = Direction.SCROLLING_LEFT;
                        } else if (seriesCount == 0) {
                            series_scroll_direction = Direction.SCROLLING_RIGHT;
                        }

                        if (series_scroll_direction == Direction.SCROLLING_RIGHT) {
                            seriesCount++;
                        } else {
                            seriesCount--;
                        }

                        // Uses the field, so the loop scrolls the most recently set holder.
                        if ((promotionsItemsViewHolderSeries != null) && (promotionsItemsViewHolderSeries.horizontal_recycler != null)) {
                            promotionsItemsViewHolderSeries.horizontal_recycler.smoothScrollToPosition(seriesCount);
                        }

                        if (seriesHandler != null) {
                            seriesHandler.postDelayed(this, 3000);
                        }
                    }
                }
            };

            seriesHandler.postDelayed(runnable, 3000);
            promotionsAdapterSeries.setScrollingHandler(seriesHandler);
        }
    }

    //----------------------- SERIES HANDLER MANAGEMENT -------------------------
    public void clearSeriesHandlerCallBacks() {
        // removeCallbacksAndMessages(null) drops every pending tick on this Handler. Nulling the
        // field lets the next set call start a fresh loop, and the touch flag arms that restart.
        // Nothing happens when no loop is running.
        if (seriesHandler != null) {
            seriesHandler.removeCallbacksAndMessages(null);
            seriesHandler = null;
            setSeriesRecyclerOnTouch(true);
        }
    }
    //---------------------------------------------------------------------------

    //----------------------- MOVIES HANDLER MANAGEMENT -------------------------
    public void clearMoviesHandlerCallBacks() {
        if (moviesHandler != null) {
            moviesHandler.removeCallbacksAndMessages(null);
            moviesHandler = null;
            setMoviesRecyclerOnTouch(true);
        }
    }
    //---------------------------------------------------------------------------

    public void resetManager() {
        // Clears the static reference, so getInstance builds a new manager afterwards, while
        // anyone still holding this instance sees its fields reset. The scroll directions and
        // listener objects keep their values.
        promotionScrollManager = null;
        promotionsItemsViewHolderSeries = null;
        promotionsAdapterSeries = null;
        promotionsItemsViewHolderMovies = null;
        moviesPromotionsAdapterMovies = null;
        seriesCount = 0;
        moviesCount = 0;
        seriesHandler = null;
        moviesHandler = null;
        seriesRecycler = null;
        moviesRecycler = null;
        seriesLinearLayoutManager = null;
        moviesLinearLayoutManager = null;
        seriesRecyclerOnTouch = false;
        moviesRecyclerOnTouch = false;
    }

    public boolean isSeriesRecyclerOnTouch() {
        return seriesRecyclerOnTouch;
    }

    public void setSeriesRecyclerOnTouch(boolean seriesRecyclerOnTouch) {
        this.seriesRecyclerOnTouch = seriesRecyclerOnTouch;
    }

    public boolean isMoviesRecyclerOnTouch() {
        return moviesRecyclerOnTouch;
    }

    public void setMoviesRecyclerOnTouch(boolean moviesRecyclerOnTouch) {
        this.moviesRecyclerOnTouch = moviesRecyclerOnTouch;
    }

    private enum Direction {
        SCROLLING_RIGHT,
        SCROLLING_LEFT
    }

    /**
     * Reacts only to transitions into SCROLL_STATE_IDLE that follow a cleared loop, and schedules
     * the movies restart 1 second later.
     */
    public class CustomScrollListenerMovies extends RecyclerView.OnScrollListener {

        private Handler handler;
        private Runnable runnable;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isMoviesRecyclerOnTouch()) {
                    setMoviesRecyclerOnTouch(false);
                    // Each restart gets a new Handler and Runnable, and the fields keep only the
                    // latest ones.
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Resumes from the item left in view. For example, with first visible
                            // item 4, the next tick goes to 5 or 3 depending on the stored
                            // direction. Without a layout manager the count falls back to 0 and no
                            // restart happens.
                            moviesCount = ((moviesLinearLayoutManager != null) ? moviesLinearLayoutManager.findFirstVisibleItemPosition() : 0);
                            if (moviesLinearLayoutManager != null) {
                                // Clearing has nulled moviesHandler, so this call passes its null
                                // check and starts a new loop.
                                setMoviePromotionHorizontalScroller(promotionsItemsViewHolderMovies, moviesPromotionsAdapterMovies, moviesRecycler,
                                        moviesLinearLayoutManager);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }

    /**
     * Mirrors the movies listener for the series carousel.
     */
    public class CustomScrollListenerSeries extends RecyclerView.OnScrollListener {
        private Handler handler;
        private Runnable runnable;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isSeriesRecyclerOnTouch()) {
                    setSeriesRecyclerOnTouch(false);
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            seriesCount = ((seriesLinearLayoutManager != null) ? seriesLinearLayoutManager.findFirstVisibleItemPosition() : 0);
                            if (seriesLinearLayoutManager != null) {
                                setSeriesPromotionHorizontalScroller(promotionsItemsViewHolderSeries, promotionsAdapterSeries, seriesRecycler, seriesLinearLayoutManager);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }
}
