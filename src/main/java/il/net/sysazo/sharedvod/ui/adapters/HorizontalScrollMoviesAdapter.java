/*
 * Feeds a horizontal RecyclerView with movie Editorial cards, binding each row's title, poster,
 * favourite state, ownership indicator and watch progress. When exactly 16 editorials arrive, the
 * constructor swaps the last one for a synthetic 'more' editorial that carries the category Node.
 * Clicks on that row go to onSeriesViewAllInCategoryClicked, and clicks on real rows go to
 * onMovieItemClicked. The hosting Activity must implement HorizontalScrollMoviesAdapterListener,
 * because the constructor casts it. A favourite toggle goes through the favorites manager and then
 * rebinds every row with notifyDataSetChanged, so each icon is recomputed from ApplicationContent.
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

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderMovie;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used by the click handler to map a clicked item view back to its adapter position, so it
     * must be the RecyclerView this adapter is attached to.
     */
    private RecyclerView recyclerView;
    private List<Editorial> editorials;
    private String nodeId;
    private Activity activity;

    private HorizontalScrollMoviesAdapterListener callback;

    /**
     * Mutates the caller's list in place. Example: 16 real editorials become 15 real ones plus a
     * 'more' item, so the count stays 16. Lists of 15 or 17 are left untouched. A list whose item
     * 15 is already the 'more' item is not altered again, so a second call changes nothing.
     */
    private void addFakeEditorialIfNeeded(List<Editorial> list, Node node){
        if(list != null && list.size() == 16) {  // if list is full so we need to add a 'MORE...' item (handled with a fake node)
            if(!list.get(15).isFakeMoreEditorial()) { // protection
                list.remove(list.size() - 1);   // remove last item
                Editorial fakeEditorial = new Editorial();    //create fake node
                fakeEditorial.setFakeMoreEditorial(true);
                fakeEditorial.setContextId("2");
                fakeEditorial.setNode(node);
                list.add(fakeEditorial);  // add new item
            }
        }
    }

    /**
     * The 'more' substitution runs before the null guard and skips null lists itself. fixList then
     * replaces a null list with an empty one, so getItemCount returns 0. The cast throws
     * ClassCastException if the activity does not implement the listener.
     */
    public HorizontalScrollMoviesAdapter(Activity activity, List<Editorial> editorials, Node nodeDu, RecyclerView recyclerView){
        addFakeEditorialIfNeeded(editorials, nodeDu);
        this.editorials = editorials;
        this.activity = activity;
        this.recyclerView = recyclerView;
        callback = (HorizontalScrollMoviesAdapterListener)activity;
        fixList();
    }

    private void fixList(){
        if(editorials == null)
            editorials = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_movie, parent, false);

        return new ItemViewHolderMovie(activity, view, new ItemViewHolderMovie.MyViewHolderClicks() {

            @Override
            public void onShortClick(View view) {
                // The layout position of the clicked child indexes directly into editorials, so
                // the rows shown must come from the list this adapter currently holds.
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                Editorial editorial = editorials.get(itemPosition);
                // The synthetic item carries the category Node given to the constructor, and the
                // listener receives that node so it can open the whole category.
                if(editorial.isFakeMoreEditorial()) {
                    callback.onSeriesViewAllInCategoryClicked(editorial.getNode());

                }else{
                    callback.onMovieItemClicked(editorials.get(itemPosition));
                }
            }

            @Override
            public void onLongClick(View view) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ItemViewHolderMovie seriesItemViewHolder = (ItemViewHolderMovie) holder;

        // The 'more' row hides the availability and favourites controls and shows the flavour-1
        // placeholder instead of loading a poster.
        if(editorials.get(position).isFakeMoreEditorial()) {
            seriesItemViewHolder.item_more_text_view.setVisibility(View.VISIBLE);
            seriesItemViewHolder.item_availability_indicator_image_view.setVisibility(View.INVISIBLE);
            seriesItemViewHolder.item_toggle_favorites_button.setVisibility(View.INVISIBLE);
            seriesItemViewHolder.item_poster_image_view.setImageResource(PhotoManager.getPlaceHolderByFlavore(1, activity));

        }else{
            seriesItemViewHolder.item_title_text_view.setText(editorials.get(position).getTitle());
            seriesItemViewHolder.item_more_text_view.setVisibility(View.INVISIBLE);
            seriesItemViewHolder.item_toggle_favorites_button.setVisibility(View.VISIBLE);
            // The listener captures this bind's position and reads the favourite state when
            // clicked. The full rebind afterwards refreshes every row's icon and listener.
            seriesItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(
                            editorials.get(position), isFavoriteContent(position), seriesItemViewHolder.item_toggle_favorites_button);
                    notifyDataSetChanged();
                }
            });

            // hide the availability indicator when the user owns one of the content's products
            if(isAllowedContentForUser(position)){
                seriesItemViewHolder.item_availability_indicator_image_view.setVisibility(View.GONE);
                seriesItemViewHolder.setIsRecyclable(false);

            }else {
                seriesItemViewHolder.item_availability_indicator_image_view.setVisibility(View.VISIBLE);
                seriesItemViewHolder.setIsRecyclable(true);
            }


            // Picks the filled or empty favourites icon. Logged-out users always get the empty
            // one, since isFavoriteContent returns false for them.
            if(isFavoriteContent(position)) {
                setFavoriteIcon(true, seriesItemViewHolder);
                if (seriesItemViewHolder.isRecyclable())
                    seriesItemViewHolder.setIsRecyclable(false);
            }else {
                setFavoriteIcon(false, seriesItemViewHolder);
                if (seriesItemViewHolder.isRecyclable())
                    seriesItemViewHolder.setIsRecyclable(false);
            }

            String url = PhotoManager.concatenateMovieImagePath(editorials.get(position));
            if(activity != null) {

                // The request size is the poster view's layout width less 20 pixels by its layout
                // height. DiskCacheStrategy.NONE keeps Glide from storing these posters on disk,
                // so a row that misses the memory cache loads the URL again. The activity null
                // check guards Glide.with, which needs a context.
                Glide
                        .with(activity)
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .placeholder(PhotoManager.getPlaceHolderByFlavore(1, activity))
                                .override(seriesItemViewHolder.item_poster_image_view.getLayoutParams().width-20,
                                        seriesItemViewHolder.item_poster_image_view.getLayoutParams().height)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(seriesItemViewHolder.item_poster_image_view);
            }
            handleBookmarks(position, seriesItemViewHolder);
        }
    }

    /**
     * Sizes the progress bar from two values passed through the same convertTimeFromSecToMin call,
     * so they share a unit. The editorial's duration string sets the maximum, and the stored
     * bookmark for its id sets the progress. A null duration leaves the maximum at 0.
     */
    private void handleBookmarks(int position, ItemViewHolderMovie holder){

        int bookmark = ContentHelperUtils.getBookmarkDuration(
                editorials.get(position).getId());
        int movieSize = 0;
        if(editorials.get(position).getDuration() != null)
            movieSize = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(editorials.get(position).getDuration()));

        holder.bookmarksProgressBar.setMax(movieSize);
        holder.bookmarksProgressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmark));
    }

    private void setFavoriteIcon(boolean observed, ItemViewHolderMovie seriesItemViewHolder){
        if(observed){
            seriesItemViewHolder.item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(true));
        }else{
            seriesItemViewHolder.item_toggle_favorites_button.setBackgroundResource(
                    PhotoManager.getFavoritesIconByFlavore(false));
        }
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

    @Override
    public int getItemCount() {
        return editorials.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<Editorial> getList(){
        return editorials;
    }

    /**
     * Replaces the list without the 16-item 'more' substitution the constructor performs, and
     * stores the raw ArrayList as given.
     */
    public void setList(ArrayList editorials){
        this.editorials = editorials;
        notifyDataSetChanged();
    }

    public interface HorizontalScrollMoviesAdapterListener{
        void onMovieItemClicked(Editorial editorial);
        void onSeriesViewAllInCategoryClicked(Node column);
    }

    /**
     * Returns true as soon as any product id of the editorial's chosen technical entry equals the
     * origin key of any product the user purchased. With no user, no product list or no result
     * list it returns false, so the availability indicator stays visible. The cost is a nested
     * scan of products times purchases.
     */
    private boolean isAllowedContentForUser(final int position){
        if(UserLoginData.getUser() == null
                || UserLoginData.getUser().getProducts() == null || UserLoginData.getUser().getProducts().getResult() == null)
            return false;
        for(int i = 0 ; i < editorials.get(position).getChosenTechnical().getProducts().size(); i++) {
            for (int j = 0; j < UserLoginData.getUser().getProducts().getResult().size(); j++) {

                if ((editorials.get(position).getChosenTechnical().getProducts().get(i).getId())
                        .equals(
                                UserLoginData.getUser().getProducts().getResult().get(j).getPurchasedItemOriginKey()))
                    return true;

            }
        }
        return false;
    }

    /**
     * Logged-out users never have favourites. Otherwise ApplicationContent decides by the
     * editorial's id.
     */
    public boolean isFavoriteContent(final int position){
        if(AppController.getIsLoggedIn())
            return ApplicationContent.getInstance().isFavoriteContent(editorials.get(position).getId(), "");
        return false;
    }

}
