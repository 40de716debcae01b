/*
 * Feeds a horizontal RecyclerView with series Node cards, binding title, favourite icon and
 * poster, or a 'more' card for a synthetic node. A list of exactly 16 nodes has its last node
 * swapped for a fake node that copies the parent node's id and children. setList repeats that
 * swap, using the parent kept in parentNode. Every click, including one on the 'more' card, goes
 * to onSeriesItemClicked of the hosting Activity, which must implement
 * HorizontalScrollSeriesAdapterListener. A favourite toggle rebinds the whole list, so every icon
 * is recomputed.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSeries;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private RecyclerView recyclerView;
    private List<Node> nodeArrayList;
    /**
     * Kept final so that setList rebuilds the 'more' node from the same parent the constructor
     * received.
     */
    private final Node parentNode;
    private Activity activity;
    private HorizontalScrollSeriesAdapterListener callback;

    /**
     * These are static, so all instances share them, and each constructor overwrites
     * card_item_width.
     */
    private static int card_item_width = 400;
    private static int card_item_height = 400;
    private static int row_number = 0;
    private static int column_number = 2;


    /**
     * Example: 16 nodes become 15 real nodes plus a fake node whose id and children come from
     * nodeDu, so the count stays 16. nodeDu is dereferenced only in that case, so a null parent
     * fails only with exactly 16 items whose last one is not already fake.
     */
    private void shouldAddFakeNode(List<Node> nodeDuseriesList, Node nodeDu){

        if(nodeDuseriesList != null && nodeDuseriesList.size() == 16) {  // if list is full so we need to add a 'MORE...' item (handled with a fake node)
            if(!nodeDuseriesList.get(15).isFakeMoreNode()) { // protection
                nodeDuseriesList.remove(nodeDuseriesList.size() - 1);   // remove last item
                Node fakeNode = new Node();    //create fake node
                fakeNode.setFakeMoreNode(true);
                fakeNode.setContextId("2");
                fakeNode.setId(nodeDu.getId());
                fakeNode.setChildren(nodeDu.getChildren());
                nodeDuseriesList.add(fakeNode);  // add new item
            }
        }
    }


    public HorizontalScrollSeriesAdapter(Activity activity, ArrayList<Node> nodeArrayList, RecyclerView recyclerView, Node nodeDu){
        shouldAddFakeNode(nodeArrayList, nodeDu);
        this.nodeArrayList = nodeArrayList;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.parentNode = nodeDu;
        callback = (HorizontalScrollSeriesAdapterListener)activity;
        // Example: a 1080-pixel-wide RecyclerView with column_number 2 gives 540. getWidth returns
        // 0 before the view is laid out, in which case the width stored is 0.
        card_item_width = recyclerView.getWidth() / column_number;
        fixList();

    }

    private void fixList(){
        if(nodeArrayList == null)
            nodeArrayList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_series, parent, false);

        return new ItemViewHolderSeries(activity, view, new ItemViewHolderSeries.MyViewHolderClicks() {

            @Override
            public void onShortClick(View view) {
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                // There is no fake-node check here. The listener receives the fake node itself,
                // which it can recognise by isFakeMoreNode and which carries the parent's id and
                // children.
                callback.onSeriesItemClicked(nodeArrayList.get(itemPosition));
            }

            @Override
            public void onLongClick(View view) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final Node node = nodeArrayList.get(position);
        final ItemViewHolderSeries seriesItemViewHolder = (ItemViewHolderSeries) holder;

        // Real nodes get a title, the favourite control and a poster, and their 'more' label is
        // hidden. The fake node gets the flavour-2 placeholder, no favourite button and a
        // translated 'more' label.
        if(!node.isFakeMoreNode()) {

            seriesItemViewHolder.item_title_text_view.setText(nodeArrayList.get(position).getTitle());
            // The listener captures this bind's position and reads the favourite state at click
            // time. notifyDataSetChanged then redraws every icon from the updated state.
            seriesItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getFavoritesManager().serviceActionToggleFavoriteNode(
                            nodeArrayList.get(position), isFavoriteContent(position), seriesItemViewHolder.item_toggle_favorites_button);
                    notifyDataSetChanged();
                }
            });

            seriesItemViewHolder.item_toggle_favorites_button.setVisibility(View.VISIBLE);


            if (isFavoriteContent(position)) {
                setFavoriteIcon(true, seriesItemViewHolder.item_toggle_favorites_button);
                if (seriesItemViewHolder.isRecyclable())
                    seriesItemViewHolder.setIsRecyclable(false);
            } else {
                setFavoriteIcon(false, seriesItemViewHolder.item_toggle_favorites_button);
                if (seriesItemViewHolder.isRecyclable())
                    seriesItemViewHolder.setIsRecyclable(false);
            }

            String url = PhotoManager.concatenateSeriesImagePath(nodeArrayList.get(position));
            if (activity != null) {
                // Unlike the movies adapter, the poster is center-cropped at the view's full
                // layout size. Disk caching is off here as well.
                Glide
                        .with(activity)
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity))
                                .override(seriesItemViewHolder.item_poster_image_view.getLayoutParams().width,
                                        seriesItemViewHolder.item_poster_image_view.getLayoutParams().height)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(seriesItemViewHolder.item_poster_image_view);
            }
            seriesItemViewHolder.item_more_text_view.setVisibility(View.GONE);
        }else{
            seriesItemViewHolder.item_poster_image_view.setImageResource(PhotoManager.getPlaceHolderByFlavore(2, activity));
            seriesItemViewHolder.item_toggle_favorites_button.setVisibility(View.GONE);
            seriesItemViewHolder.item_more_text_view.setVisibility(View.VISIBLE);
            // The label text is looked up in the translation table under the key more_btn.
            seriesItemViewHolder.item_more_text_view.setText(ContentHelperUtils.getTranslationByKey("more_btn"));
        }
    }

    private void setFavoriteIcon(boolean observed, ImageButton item_toggle_favorites_button){
        if(observed)
            item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(true));
        else
            item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(false));
    }

    /**
     * The flag works in reverse of setFavoriteIcon: blocked false selects the icon that
     * setFavoriteIcon uses for true.
     */
    private void toggleFavoriteIcon(boolean blocked, ImageButton item_toggle_favorites_button){
        if(!blocked)
            item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(true));
        else
            item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(false));
    }

    /**
     * Series favourites are looked up by both id and virtual link, and only when the user is
     * logged in.
     */
    public boolean isFavoriteContent(final int position){
        if(AppController.getIsLoggedIn())
            return ApplicationContent.getInstance().isFavoriteContent(
                    nodeArrayList.get(position).getId(),
                    nodeArrayList.get(position).getVirtualLink());
        return false;
    }

    @Override
    public int getItemCount() {
        return nodeArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<Node> getList(){
        return nodeArrayList;
    }

    /**
     * Applies the 'more' swap to the incoming list before storing it, so the caller's list is
     * mutated.
     */
    public void setList(List<Node> extendedSeriesNodeList){
        shouldAddFakeNode(extendedSeriesNodeList, parentNode);
        this.nodeArrayList = extendedSeriesNodeList;
        notifyDataSetChanged();
    }

    public interface HorizontalScrollSeriesAdapterListener{
        void onSeriesItemClicked(Node horizontalSeriesDu);
    }
}
