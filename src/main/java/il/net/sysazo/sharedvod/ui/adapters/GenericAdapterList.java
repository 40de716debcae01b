/*
 * Builds a vertical list of content rows, one per Node, where each row hosts its own horizontal
 * RecyclerView with a child adapter chosen from that node. getItemViewType maps the node's layout
 * info to a view type, onCreateViewHolder inflates the matching row layout with a horizontal
 * layout manager, and onBindViewHolder fills the row with a promotions, assets, movies or series
 * adapter. Carousel rows also save and restore their horizontal scroll position in a per-position
 * state list that RecyclerViewsStateManager looks up by the tag and the current universe id. A
 * click on a carousel's "view more" container is reported to the hosting activity, which must
 * implement GenericAdapterListener.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderPromotions;
import il.net.beldelix.Constants;

import java.util.ArrayList;

public class GenericAdapterList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "GenericAdapterList";

    /**
     * Holds one saved-state entry per outer position. handleScrollingState indexes it with the
     * adapter position, so it must have an entry for every position that binds as a carousel row.
     */
    private ScreenListInfo screenListInfo;
    /**
     * True when the stored language preference is "iw". It is passed as reverseLayout to every
     * horizontal LinearLayoutManager created here, so rows lay out right to left.
     */
    private boolean displayRTL = false;

    private static int row_number;
    private static int column_number;

    private GenericAdapterListener callback;
    private Activity activity;
    private ArrayList<Node> nodeArrayList;
    private RecyclerView recyclerView;

    private static int card_item_height;
    private static int card_item_width;

    private LinearLayoutManager moviesLinearLayoutManager;
    private LinearLayoutManager seriesLinearLayoutManager;
    private LinearLayoutManager youngLinearLayoutManager;

    /**
     * Implemented by the hosting activity. In this adapter only onSeriesViewAllInCategoryClicked
     * is called, from a carousel row's view-more container.
     */
    public interface GenericAdapterListener {

        void onMoviesViewAllInCategoryClicked(Node node);

        void onSeriesViewAllInCategoryClicked(Node node);
    }

    /**
     * The activity is cast to GenericAdapterListener, so an activity that does not implement it
     * throws ClassCastException here. The list is kept by reference, not copied, so the caller's
     * later changes show up on the next bind.
     */
    public GenericAdapterList(Activity act, ArrayList<Node> list, RecyclerView recyclerView, String tag) {
        nodeArrayList = list;
        this.activity = act;
        this.recyclerView = recyclerView;
        callback = (GenericAdapterListener) activity;
        // The preference is read once. A language change afterwards does not affect an adapter
        // that already exists.
        if (activity.getSharedPreferences("userPreference", 0).getString("user_language_prefrence", "en").equals("iw")) {
            displayRTL = true;
        }

        // The state list is chosen by both the tag and the current universe id, so the same tag in
        // another universe gets separate scroll positions.
        screenListInfo = RecyclerViewsStateManager.getInstance().getFragmentScreenListInfo(tag, AppController.getUniversalsStackManager().getUNIVERSE_ID());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Only view types 0, 1 and 3 get a holder, which are the values getItemViewType returns.
        switch (viewType) {
            case 0:
                final View itemView0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotions_layout, parent, false);

                RecyclerView promotions0 = (RecyclerView) itemView0.findViewById(R.id.item_view_holder_promotions_recycler_view);
                promotions0.setHasFixedSize(true);
                // The field is replaced each time a type-0 holder is created. Binding passes
                // the row's own manager to PromotionScrollManager.
                promotions0.setLayoutManager(seriesLinearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL));

                // The snap helper makes each fling settle on a single promotion page instead of
                // stopping between items.
                PagerSnapHelper helper0 = new PagerSnapHelper();
                helper0.attachToRecyclerView(promotions0);

                viewHolder = new ItemsViewHolderPromotions(activity, itemView0, new ItemsViewHolderPromotions.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View holderView) {
                        int pos = recyclerView.getChildLayoutPosition(holderView);
                        Node goToNode = nodeArrayList.get(pos);
                    }

                    @Override
                    public void onLongClick(View holderView) {

                    }
                });
                break;
            // Uses the same layout and setup as type 0. The two differ only in which child adapter
            // onBindViewHolder attaches.
            case 1:
                final View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotions_layout, parent, false);

                RecyclerView promotions1 = (RecyclerView) itemView1.findViewById(R.id.item_view_holder_promotions_recycler_view);
                promotions1.setHasFixedSize(true);
                promotions1.setLayoutManager(moviesLinearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL));

                PagerSnapHelper helper1 = new PagerSnapHelper();
                helper1.attachToRecyclerView(promotions1);

                viewHolder = new ItemsViewHolderPromotions(activity, itemView1, new ItemsViewHolderPromotions.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View holderView) {
                        int pos = recyclerView.getChildLayoutPosition(holderView);
                        Node goToNode = nodeArrayList.get(pos);
                    }

                    @Override
                    public void onLongClick(View holderView) {

                    }
                });
                break;
            case 3:

                // Carousel rows take their layout from SharedVodLayoutManager instead of a fixed
                // resource. That layout must contain the horizontal series recycler id looked up
                // below.
                final View itemView3 = LayoutInflater.from(parent.getContext()).inflate(SharedVodLayoutManager.getLayoutForClass(2), parent, false);

                RecyclerView series3 = itemView3.findViewById(R.id.item_view_holder_horizontal_scroll_series_recycler_view);
                series3.setHasFixedSize(true);
                series3.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL));

                viewHolder = new ItemsViewHolderHorizontalScrollCarousel(activity, itemView3, new ItemsViewHolderHorizontalScrollCarousel.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View holderView) {
                    }

                    @Override
                    public void onLongClick(View holderView) {

                    }
                });
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // The holder's view type picks the branch. It matches the node at this position because
        // the holder was created for getItemViewType of a node with the same layout info.
        int viewType = viewHolder.getItemViewType();

        switch (viewType) {
            case 0:
                AppLogger.d(TAG, "onBindViewHolder: ");
                final ItemsViewHolderPromotions promotions0 = (ItemsViewHolderPromotions) viewHolder;

                // The subfolders are copied, so the promotions adapter does not share the node's
                // own list. getSubFolders must not be null for these nodes, because copying a null
                // collection throws NullPointerException.
                ArrayList temp0 = new ArrayList<>(nodeArrayList.get(position).getSubFolders());
                PromotionsAdapterSeries promotionsAdapterSeries = new PromotionsAdapterSeries(activity, temp0, promotions0.horizontal_recycler);

                promotions0.horizontal_recycler.setAdapter(promotionsAdapterSeries);
                PromotionScrollManager.getInstance().setSeriesPromotionHorizontalScroller(promotions0, promotionsAdapterSeries, promotions0.horizontal_recycler, (LinearLayoutManager) promotions0.horizontal_recycler.getLayoutManager());
                break;
            case 1:
                AppLogger.d(TAG, "onBindViewHolder: ");
                final ItemsViewHolderPromotions promotions1 = (ItemsViewHolderPromotions) viewHolder;

                // Unlike type 0, the node's editorial list is passed directly and is not copied.
                PromotionsAdapterMovies promotionsAdapterMovies = new PromotionsAdapterMovies(activity, nodeArrayList.get(position).getEditorials(), promotions1.horizontal_recycler);

                promotions1.horizontal_recycler.setAdapter(promotionsAdapterMovies);
                PromotionScrollManager.getInstance().setMoviePromotionHorizontalScroller(promotions1, promotionsAdapterMovies, promotions1.horizontal_recycler, (LinearLayoutManager) promotions1.horizontal_recycler.getLayoutManager());
                break;
            case 3:
                AppLogger.d(TAG, "onBindViewHolder: ");

                final ItemsViewHolderHorizontalScrollCarousel series3 = (ItemsViewHolderHorizontalScrollCarousel) viewHolder;
                // Keeps this carousel holder out of the recycle pool, so RecyclerView does not
                // hand it to another position while its scroll listener refers to this one.
                series3.setIsRecyclable(false);
                series3.category_item_name.setText(nodeArrayList.get(position).getTitle());

                // The listener captures the position at bind time. A click reports the node that
                // was at that index when the row was bound.
                series3.item_view_more_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onSeriesViewAllInCategoryClicked(nodeArrayList.get(position));
                    }
                });

                // Nodes with no children show their editorials, and nodes with children show their
                // subfolders as series. Among childless nodes the context id decides:
                // editorialsGrid uses the movies adapter, and every other layout type uses the
                // assets adapter.
                if (nodeArrayList.get(position).getChildren().size() == 0) {
                    Constants.LayoutType layoutType = ContentHelperUtils.convertContextIdToLayoutType(nodeArrayList.get(position).getContextId());
                    if (layoutType != Constants.LayoutType.editorialsGrid) {
                        // Both editorial branches set the parent id on the child editorials before
                        // handing the same list to an adapter.
                        ContentHelperUtils.setParentIdForChieldrenEditorials(nodeArrayList.get(position));
                        // The assets adapter may replace the 16th editorial in this node's own
                        // list with a "more" placeholder.
                        HorizontalScrollAssetsAdapter hsaa = new HorizontalScrollAssetsAdapter(activity, nodeArrayList.get(position).getEditorials(), series3.horizontal_recycler, nodeArrayList.get(position));
                        series3.horizontal_recycler.setAdapter(hsaa);
                    } else {
                        ContentHelperUtils.setParentIdForChieldrenEditorials(nodeArrayList.get(position));
                        HorizontalScrollMoviesAdapter hsma = new HorizontalScrollMoviesAdapter(activity, nodeArrayList.get(position).getEditorials(), nodeArrayList.get(position), series3.horizontal_recycler);
                        series3.horizontal_recycler.setAdapter(hsma);
                    }
                } else {
                    // fixList turns a null subfolder list into an empty one, and otherwise reuses
                    // the same list typed as Nodes.
                    HorizontalScrollSeriesAdapter hssa = new HorizontalScrollSeriesAdapter(activity, fixList(nodeArrayList.get(position).getSubFolders()), series3.horizontal_recycler, nodeArrayList.get(position));
                    series3.horizontal_recycler.setAdapter(hssa);
                }
                // Only carousel rows save and restore a scroll position. Promotion rows keep none.
                handleScrollingState(position, viewHolder);

                break;
            default:
                break;
        }

    }

    /**
     * Links the carousel's horizontal layout manager to the state entry at the same outer
     * position, restores any saved state, then rewrites that entry on each scroll. For example,
     * scrolling row 4 sideways stores its LinearLayoutManager state in entry 4, and binding row 4
     * again restores it.
     */
    private void handleScrollingState(final int position, RecyclerView.ViewHolder viewHolder) {

        final ItemsViewHolderHorizontalScrollCarousel genericItemsViewHolder = (ItemsViewHolderHorizontalScrollCarousel) viewHolder;

        screenListInfo.getRecyclersStateList().get(position).setLayoutManager(genericItemsViewHolder.horizontal_recycler.getLayoutManager());

        // A null state means nothing has been saved for this position yet, so the layout manager
        // keeps its default start.
        if (screenListInfo.getRecyclersStateList().get(position).getState() != null) {
            genericItemsViewHolder.horizontal_recycler.getLayoutManager().onRestoreInstanceState(screenListInfo.getRecyclersStateList().get(position).getState());
        }

        genericItemsViewHolder.horizontal_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The state is saved on every scroll callback, so the entry always holds the last
                // scrolled position of this row.
                screenListInfo.getRecyclersStateList().get(position).setState(genericItemsViewHolder.horizontal_recycler.getLayoutManager().onSaveInstanceState());
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = nodeArrayList.size();
        return count;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Node> getList() {
        return nodeArrayList;
    }

    /**
     * Replaces the list reference without copying and redraws every row. The raw type accepts any
     * ArrayList, but every element must be a Node, because binding reads elements as Nodes.
     */
    public void setList(ArrayList list) {
        this.nodeArrayList = list;
        notifyDataSetChanged();
    }

    /**
     * "G" maps to 3, "KE" to 1, and anything else to 0. The layout info must not be null, because
     * a switch on a null String throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0; //Promotion
        String nodeLayoutInfo = nodeArrayList.get(position).getNodeLayoutInfo();

        switch (nodeLayoutInfo) {
            case "G":   //Carousel
                type = 3;
                break;
            case "KE":  //Promotions
                type = 1;
                break;
            default:
                type = 0;
                break;
        }

        return type;

    }

    /**
     * The cast goes through ArrayList<?> because Java forbids casting ArrayList<BaseObject>
     * straight to ArrayList<Node>. No element is checked, so an element that is not a Node fails
     * only when it is read as one.
     */
    public ArrayList<Node> fixList(ArrayList<BaseObject> baseObjects) {
        if (baseObjects == null) {
            return new ArrayList<>();
        } else {
            return (ArrayList<Node>) (ArrayList<?>) baseObjects;
        }
    }
}
