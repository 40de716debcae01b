/*
 * Feeds a RecyclerView from a mixed list of BaseObject items and turns each item into one of four
 * row kinds. Node items become a horizontal, page-snapping promotions strip of series or of
 * movies, or a series grid cell, while Editorial items become a movie grid cell. getItemViewType
 * picks the kind, onCreateViewHolder inflates the layout and wires its clicks, and
 * onBindViewHolder fills it with titles, favorite icons and Glide posters. Grid-cell clicks reach
 * the host activity through GenericGridAdapterListener, so the activity must implement it. Each
 * promotions kind starts one auto-scroll Handler, which the adapter keeps for its whole life.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderMovieGrid;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSeriesGrid;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderPromotions;

import java.util.ArrayList;

/**
 * A Generic RecyclerView Adapter.
 * Adapts different display types objects based on a BaseObject ArrayList.
 */
public class GenericAdapterGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Each handler is created on the first bind of its promotions row that has more than one item,
     * and nothing here resets it. Only that first strip of each kind gets an auto-scroll loop, and
     * the same handler is handed to the inner adapter through setScrollingHandler.
     */
    private Handler moviesHandler, seriesHandler;
    /**
     * Backing list, indexed by the positions the click listeners read from the outer recycler.
     * setList replaces it without copying.
     */
    private ArrayList<BaseObject> baseObjects;
    private Activity activity;
    /**
     * Outer RecyclerView. Click handlers ask it for the clicked child's layout position, which
     * indexes baseObjects directly.
     */
    private RecyclerView recyclerView;
    /**
     * Used as the reverseLayout flag of both horizontal LinearLayoutManagers, so promotion strips
     * run right to left when it is true.
     */
    private boolean displayRTL = false;
    private static int card_item_width, card_item_height;
    private static int row_number, column_number;
    /**
     * Set from the activity in the constructor and used by the grid-cell click handlers.
     */
    private GenericGridAdapterListener callback;

    public GenericAdapterGrid(Activity activity, ArrayList<BaseObject> baseObjects, RecyclerView recyclerView) {
        this.baseObjects = baseObjects;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The cast throws ClassCastException at construction if the activity does not implement
        // GenericGridAdapterListener.
        this.callback = (GenericGridAdapterListener) activity;

        // check if we have RTL or LTR
        SharedPreferences preferences = activity.getSharedPreferences("userPreference", Context.MODE_PRIVATE);
        // The key is read exactly as spelled here. A missing value falls back to "en", so only a
        // stored "iw" switches on right-to-left.
        String language = preferences.getString("user_language_prefrence", "en");
        if (language.equals("iw")) {
            displayRTL = true;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType: 0 is series promotions, 1 is movie promotions, 4 is
        // the movie grid and 5 is the series grid.
        switch (viewType) {
            // series promotions
            case 0:

                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotions_layout, parent, false);
                RecyclerView horizontal_recycler = view0.findViewById(R.id.item_view_holder_promotions_recycler_view);
                // Lets the inner RecyclerView skip a full relayout when its adapter's contents
                // change.
                horizontal_recycler.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL);
                horizontal_recycler.setLayoutManager(layoutManager);
                // Makes flings and smoothScrollToPosition settle on one item at a time, which
                // gives the strip its page-by-page feel.
                PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
                pagerSnapHelper.attachToRecyclerView(horizontal_recycler);

                // The short click looks up the clicked row's Node in the outer list but sends
                // nothing to the callback, and the long click does nothing.
                return new ItemsViewHolderPromotions(activity, view0, new ItemsViewHolderPromotions.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View caller) {
                        int position = recyclerView.getChildLayoutPosition(caller);
                        Node node = (Node) baseObjects.get(position);
                    }

                    @Override
                    public void onLongClick(View caller) {

                    }
                });

            // movie promotions
            case 1:

                // Same strip setup as case 0. The two kinds differ only in onBindViewHolder, where
                // they get a series or a movies inner adapter.
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_promotions_layout, parent, false);
                RecyclerView horizontal_recycler1 = view1.findViewById(R.id.item_view_holder_promotions_recycler_view);
                horizontal_recycler1.setHasFixedSize(true);
                LinearLayoutManager layoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, displayRTL);
                horizontal_recycler1.setLayoutManager(layoutManager1);
                PagerSnapHelper pagerSnapHelper1 = new PagerSnapHelper();
                pagerSnapHelper1.attachToRecyclerView(horizontal_recycler1);

                return new ItemsViewHolderPromotions(activity, view1, new ItemsViewHolderPromotions.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View caller) {
                        int position = recyclerView.getChildLayoutPosition(caller);
                        Node node = (Node) baseObjects.get(position);
                    }

                    @Override
                    public void onLongClick(View caller) {

                    }
                });

            // movie grid
            case 4:

                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_movie, parent, false);

                // The short click casts the item to Editorial. This holds because getItemViewType
                // gives type 4 only to items that are not Nodes.
                return new ItemViewHolderMovieGrid(activity, view3, new ItemViewHolderMovieGrid.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View caller) {

                        int position = recyclerView.getChildLayoutPosition(caller);
                        Editorial editorial = (Editorial) baseObjects.get(position);
                        callback.onGenericAdapterGrid_MovieItemClick(editorial);
                    }

                    @Override
                    public void onLongClick(View caller) {

                    }
                });

            // series grid
            case 5:

                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_series, parent, false);

                // A series cell click forwards its Node with callLayerFoldersAndEditorials set to
                // false.
                return new ItemViewHolderSeriesGrid(activity, view2, new ItemViewHolderSeriesGrid.MyViewHolderClicks() {
                    @Override
                    public void onShortClick(View caller) {

                        // handle item click
                        int position = recyclerView.getChildLayoutPosition(caller);
                        Node node = (Node) baseObjects.get(position);
                        callback.onGenericAdapterGrid_NodeClick(node, false);
                    }

                    @Override
                    public void onLongClick(View caller) {

                    }
                });

            // getItemViewType yields only 0, 1, 4 and 5, so the shown mapping never reaches this
            // branch.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own view type, which RecyclerView took from getItemViewType for
        // this position, so the casts below match the holder class.
        switch (holder.getItemViewType()) {

            case 0:

                final Node node = (Node) baseObjects.get(position);
                // The strip is bound only when subfolders exist. Otherwise the holder keeps
                // whatever inner adapter it had before.
                if (node.getSubFolders() != null) {
                    final ItemsViewHolderPromotions itemsViewHolderPromotions = (ItemsViewHolderPromotions) holder;
                    // Copies the subfolders into an ArrayList of BaseObject, the list type the
                    // inner adapter is built from.
                    ArrayList<BaseObject> nodes = new ArrayList<> (node.getSubFolders());
                    final PromotionsAdapterSeries adapter = new PromotionsAdapterSeries(activity, nodes, itemsViewHolderPromotions.horizontal_recycler);
                    itemsViewHolderPromotions.horizontal_recycler.setAdapter(adapter);

                    // Every bind sets a fresh inner adapter, but the loop below starts only once.
                    // Later rebinds, such as after a favorites notifyDataSetChanged, swap the
                    // adapter while the runnable still holds the first one.
                    if (adapter.getItemCount() > 1 && this.seriesHandler == null) {
                        this.seriesHandler = new Handler();
                        // Bounces between the ends of the strip, one step every 3000 ms. With 3
                        // items: count 0 sets flag true and moves to 1, then 2, where flag turns
                        // false and count steps back to 1, then 0, then flag turns true again and
                        // it goes to 1. With 2 items it alternates 1, 0, 1.
                        Runnable runnable = new Runnable() {

                            int count = 0;
                            boolean flag = true;

                            @Override
                            public void run() {
                                // If the captured adapter has shrunk so that count is no longer
                                // below its item count, the runnable stops reposting itself and
                                // the loop ends.
                                if (count < adapter.getItemCount()) {
                                    if (count == adapter.getItemCount() - 1) {
                                        flag = false;
                                    } else if (count == 0) {
                                        flag = true;
                                    }
                                    if (flag) count++;
                                    else count--;

                                    itemsViewHolderPromotions.horizontal_recycler.smoothScrollToPosition(count);
                                    // new Handler() bound to the calling thread's Looper, the UI
                                    // thread that runs binding, so each repost scrolls on that
                                    // thread.
                                    seriesHandler.postDelayed(this, 3000);
                                }
                            }
                        };
                        this.seriesHandler.postDelayed(runnable, 3000);
                        // Gives the inner adapter the same handler that drives this loop.
                        adapter.setScrollingHandler(this.seriesHandler);
                    }
                }
                break;

            case 1:

                final Node node1 = (Node) baseObjects.get(position);
                final ItemsViewHolderPromotions moviesPromotionsItemsViewHolder = (ItemsViewHolderPromotions) holder;
                // The movies strip is built from the node's editorials, unlike the series strip,
                // which uses subfolders.
                final PromotionsAdapterMovies moviesPromotionsAdapterSeries = new PromotionsAdapterMovies(activity, node1.getEditorials(), moviesPromotionsItemsViewHolder.horizontal_recycler);
                moviesPromotionsItemsViewHolder.horizontal_recycler.setAdapter(moviesPromotionsAdapterSeries);

                // The same once-only rule as the series strip applies, tracked separately in
                // moviesHandler.
                if (moviesPromotionsAdapterSeries.getItemCount() > 1 && this.moviesHandler == null) {
                    this.moviesHandler = new Handler();
                    Runnable runnable = new Runnable() {

                        int count = 0;
                        boolean flag = true;

                        @Override
                        public void run() {
                            if (count < moviesPromotionsAdapterSeries.getItemCount()) {
                                if (count == moviesPromotionsAdapterSeries.getItemCount() - 1) {
                                    flag = false;
                                } else if (count == 0) {
                                    flag = true;
                                }
                                if (flag) count++;
                                else count--;

                                moviesPromotionsItemsViewHolder.horizontal_recycler.smoothScrollToPosition(count);
                                moviesHandler.postDelayed(this, 3000);
                            }
                        }
                    };
                    this.moviesHandler.postDelayed(runnable, 3000);
                    moviesPromotionsAdapterSeries.setScrollingHandler(this.moviesHandler);
                }

                break;

            case 4:

                final Editorial editorial = (Editorial) baseObjects.get(position);
                final ItemViewHolderMovieGrid movieGridItemViewHolder = (ItemViewHolderMovieGrid) holder;

                movieGridItemViewHolder.item_title_text_view.setText(editorial.getTitle());
                // The click passes the current favorite state and the button to the favorites
                // manager. notifyDataSetChanged then rebinds every row so the icons are read
                // again. position is the value captured at bind time.
                movieGridItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(editorial, isFavoriteContent(position), movieGridItemViewHolder.item_toggle_favorites_button);
                        notifyDataSetChanged();
                    }
                });

                // The icon follows the current favorite state. Both branches mark the holder
                // non-recyclable, so a bound movie cell is never reused for another position.
                if (isFavoriteContent(position)) {
                    setFavoriteIcon(true, movieGridItemViewHolder.item_toggle_favorites_button);
                    if (movieGridItemViewHolder.isRecyclable()) movieGridItemViewHolder.setIsRecyclable(false);
                } else {
                    setFavoriteIcon(false, movieGridItemViewHolder.item_toggle_favorites_button);
                    if (movieGridItemViewHolder.isRecyclable()) movieGridItemViewHolder.setIsRecyclable(false);
                }

                // PhotoManager builds the poster URL from the editorial.
                final String concatenatedImageUrl = PhotoManager.concatenateMovieImagePath(editorial);
                if (this.activity != null) {
                    // The poster cross-fades in over the flavor placeholder and is decoded at the
                    // image view's layout width minus 20 and its layout height. Disk caching is
                    // off, so each bind fetches again.
                    Glide.with(activity)
                            .load(concatenatedImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .placeholder(PhotoManager.getPlaceHolderByFlavore(2, this.activity))
                                    .override(movieGridItemViewHolder.item_poster_image_view.getLayoutParams().width - 20, movieGridItemViewHolder.item_poster_image_view.getLayoutParams().height)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(movieGridItemViewHolder.item_poster_image_view);
                }
                break;

            case 5:

                // Cast is safe because type 5 is assigned only to Nodes whose layout info is "G".
                final Node nodeGrid = (Node) baseObjects.get(position);
                final ItemViewHolderSeriesGrid seriesGridItemViewHolder = (ItemViewHolderSeriesGrid) holder;
                seriesGridItemViewHolder.item_title_text_view.setText(nodeGrid.getTitle());
                seriesGridItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle-and-rebind flow as movie cells, but for a Node, whose
                        // virtual link also feeds isFavoriteContent.
                        AppController.getFavoritesManager().serviceActionToggleFavoriteNode(nodeGrid,isFavoriteContent(position),seriesGridItemViewHolder.item_toggle_favorites_button);
                        notifyDataSetChanged();
                    }
                });

                // Series cells likewise become non-recyclable after binding, whatever their
                // favorite state.
                if (isFavoriteContent(position)) {
                    setFavoriteIcon(true, seriesGridItemViewHolder.item_toggle_favorites_button);
                    if (seriesGridItemViewHolder.isRecyclable()) seriesGridItemViewHolder.setIsRecyclable(false);
                } else {
                    setFavoriteIcon(false, seriesGridItemViewHolder.item_toggle_favorites_button);
                    if (seriesGridItemViewHolder.isRecyclable()) seriesGridItemViewHolder.setIsRecyclable(false);
                }

                final String concatenatedSeriesImageUrl = PhotoManager.concatenateSeriesImagePath(nodeGrid);
                if (this.activity != null) {
                    // Unlike movie posters, series posters are center-cropped and get no size
                    // override.
                    Glide.with(activity)
                            .load(concatenatedSeriesImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(PhotoManager.getPlaceHolderByFlavore(2, this.activity))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(seriesGridItemViewHolder.item_poster_image_view);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows. Every position below indexes this same list.
        return baseObjects.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    /**
     * Returns the live list rather than a copy, so changes made through it need a notify call
     * before they show.
     */
    public ArrayList<BaseObject> getList() {
        return baseObjects;
    }

    /**
     * Takes a raw ArrayList without checks. Items must be Node or Editorial, because
     * getItemViewType casts every non-Node to Editorial.
     */
    public void setList(ArrayList objects) {
        this.baseObjects = objects;
        notifyDataSetChanged();
    }


    // Returns the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {

        // Any item that is not a Node is cast to Editorial. The layout info string must not be
        // null, because a switch on a null String throws. Nodes map "KE" to 1, "G" to 5 and
        // anything else to 0. Editorials always map to 4, the only view type bound as an Editorial.
        if (baseObjects.get(position) instanceof Node) {
            switch (((Node) baseObjects.get(position)).getNodeLayoutInfo()) {
                case "KE":
                    return 1;
                case "G":
                    return 5;
                default:
                    return 0;
            }
        } else {
            switch (((Editorial) baseObjects.get(position)).getEditorialLayoutInfo()) {
                case "KE":
                    return 4;
                case "G":
                    return 4;
                default:
                    return 4;
            }
        }
    }

    /**
     * Sets the favorite icon according to flavor
     * @param isFavorite boolean is favorite
     * @param button button
     */
    private void setFavoriteIcon(boolean isFavorite, ImageButton button) {
        // Passes the state straight to PhotoManager's flavor-specific icon lookup and sets the
        // result as the button background.
        if (isFavorite) {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Toggles the favorite icon according to flavor
     * @param isFavorite boolean is favorite
     * @param button button
     */
    private void toggleFavoriteIcon(boolean isFavorite, ImageButton button){
        // Shows the icon for the opposite of isFavorite, which is the state the button will have
        // after a toggle.
        if (!isFavorite){
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Checks if a node or editorial is in the favorites collection
     * @param position item position
     * @return true if it is favorite, false if not
     */
    public boolean isFavoriteContent(int position){

        // Id and virtual link form the favorites lookup key. Nodes supply both, and Editorials
        // send an empty virtual link.
        String id, virtualLink;
        if (baseObjects.get(position) instanceof Node) {
            id = ((Node) baseObjects.get(position)).getId();
            virtualLink = ((Node) baseObjects.get(position)).getVirtualLink();
        } else {
            id = ((Editorial) baseObjects.get(position)).getId();
            virtualLink = "";
        }

        // Logged-out users never see favorites. Otherwise the ApplicationContent singleton answers
        // for the id and virtual link pair.
        if (AppController.getIsLoggedIn()){
            return ApplicationContent.getInstance().isFavoriteContent(id, virtualLink);
        }
        return false;

    }

    /**
     * Interface definition for callbacks to be invoked by this adapter.
     * Implemented by the hosting activity.
     */
    public interface GenericGridAdapterListener {
        /**
         * Called from series grid clicks, which always pass false for
         * callLayerFoldersAndEditorials.
         */
        public void onGenericAdapterGrid_NodeClick(Node selectedNode, boolean callLayerFoldersAndEditorials);
        /**
         * Called from movie grid clicks with the Editorial at the clicked position.
         */
        public void onGenericAdapterGrid_MovieItemClick(Editorial editorial);
    }

}
