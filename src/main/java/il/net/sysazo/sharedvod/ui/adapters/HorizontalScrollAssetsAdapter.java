/*
 * Feeds one horizontal row of editorial cards, each showing a poster, a title, a favorite toggle,
 * bookmark progress, and a lock on content the user has not purchased. The constructor may rewrite
 * the caller's list so that a full row of 16 ends with a "more" card, then replaces a null list
 * with an empty one. Binding draws that card separately and hides its per-item controls.
 * Entitlement comes from matching the editorial's product ids against the logged-in user's
 * purchases, and favorite state comes from ApplicationContent. Card clicks go to the hosting
 * activity through HorizontalScrollAssetsAdapterListener.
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
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderAsset;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static int row_number;
    private static int column_number;

    private HorizontalScrollAssetsAdapterListener callback;
    /**
     * The activity this adapter was created with.
     */
    private Activity activity;
    private List<Editorial> editorials;
    private RecyclerView recyclerView;

    private static int card_item_height;
    private static int card_item_width;


    // A full list of 16 gets its last item replaced by a "more" placeholder pointing at the parent node.
    private void addFakeEditorialIfNeeded(List<Editorial> editorialList, Node parentNode) {

        // Only a list of exactly 16 items triggers the change. With 16 real items the last is
        // dropped and a fake one is appended, so the size stays 16. A second call finds the fake
        // at index 15 and does nothing. Lists of 15 or 17 are left alone.
        if (editorialList != null && editorialList.size() == 16) {
            if (!editorialList.get(15).isFakeMoreEditorial()) {
                editorialList.remove(editorialList.size() - 1);
                Editorial fake = new Editorial();
                fake.setFakeMoreEditorial(true);
                fake.setContextId("2");
                // The fake carries the parent node's id, so parentNode must be non-null whenever
                // the list holds 16 items.
                fake.setId(parentNode.getId());
                editorialList.add(fake);
            }
        }
    }


    public interface HorizontalScrollAssetsAdapterListener {

        void onMovieItemClicked(Editorial editorial);
    }

    /**
     * The "more" card is added before the null guard, and addFakeEditorialIfNeeded skips a null
     * list itself. The list is changed in place, so the caller's own list also gains the fake
     * item.
     */
    public HorizontalScrollAssetsAdapter(Activity act, List<Editorial> list, RecyclerView recyclerView, Node parentNode) {
        addFakeEditorialIfNeeded(list, parentNode);
        this.editorials = list;
        activity = act;
        this.recyclerView = recyclerView;
        // Throws ClassCastException if the activity does not implement the listener.
        callback = (HorizontalScrollAssetsAdapterListener) activity;
        fixList();
    }

    private void fixList() {
        if (editorials == null) {
            editorials = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {


        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_favorite, parent, false);

        return new ItemViewHolderAsset(activity, itemView, new ItemViewHolderAsset.MyViewHolderClicks() {
            @Override
            public void onShortClick(View holderView) {

                // The position is resolved when the click happens, from the clicked view. The
                // "more" card is sent to the callback like any other editorial.
                int pos = recyclerView.getChildLayoutPosition(holderView);

                Editorial editorial = editorials.get(pos);

                callback.onMovieItemClicked(editorial);
            }

            @Override
            public void onLongClick(View holderView) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final ItemViewHolderAsset assetItemViewHolder = (ItemViewHolderAsset) viewHolder;
        final Editorial editorial = editorials.get(position);


        // The "more" card hides the title, favorite, progress and lock, and shows the more label
        // over a placeholder poster. It gets no image load and no favorite listener.
        if (editorial.isFakeMoreEditorial()) {
            assetItemViewHolder.item_title_text_view.setVisibility(View.INVISIBLE);
            assetItemViewHolder.item_poster_image_view.setImageResource(PhotoManager.getPlaceHolderByFlavore(1,
                    activity));
            assetItemViewHolder.item_toggle_favorites_button.setVisibility(View.INVISIBLE);
            assetItemViewHolder.item_bookmark_progress_bar.setVisibility(View.INVISIBLE);
            assetItemViewHolder.lockBtn.setVisibility(View.INVISIBLE);
            assetItemViewHolder.item_more_text_view.setVisibility(View.VISIBLE);

        } else {
            assetItemViewHolder.item_title_text_view.setVisibility(View.VISIBLE);
            assetItemViewHolder.item_title_text_view.setText(editorial.getTitle());
            if (assetItemViewHolder.item_more_text_view != null) {
                assetItemViewHolder.item_more_text_view.setVisibility(View.INVISIBLE);
            }
            assetItemViewHolder.item_toggle_favorites_button.setVisibility(View.VISIBLE);
            assetItemViewHolder.item_bookmark_progress_bar.setVisibility(View.VISIBLE);

            assetItemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the state from before the toggle, plus the button, to the favorites
                    // manager. It then redraws every card, so each icon is recomputed from
                    // isFavoriteContent.
                    AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(editorial,
                            isFavoriteContent(position), assetItemViewHolder.item_toggle_favorites_button);
                    notifyDataSetChanged();

                }
            });


            // The lock is hidden only for entitled content. For other content it is shown.
            if (isAllowedContentForUser(position)) {
                assetItemViewHolder.lockBtn.setVisibility(View.GONE);
                assetItemViewHolder.setIsRecyclable(false);

            } else {
                assetItemViewHolder.lockBtn.setVisibility(View.VISIBLE);
                assetItemViewHolder.setIsRecyclable(true);

            }

            // Both branches leave the holder non-recyclable, whatever the lock check set above, so
            // a bound real card is never reused for another position.
            if (isFavoriteContent(position)) {
                setFavoriteIcon(true, assetItemViewHolder);

                if (assetItemViewHolder.isRecyclable()) {
                    assetItemViewHolder.setIsRecyclable(false);
                }
            } else {
                setFavoriteIcon(false, assetItemViewHolder);
                if (assetItemViewHolder.isRecyclable()) {
                    assetItemViewHolder.setIsRecyclable(false);
                }
            }

            String imagePath = PhotoManager.concatenateEditorialSqueredImagePath(editorial);

            if (activity != null) {
                RequestOptions myOptions = new RequestOptions().centerCrop().placeholder(PhotoManager.getPlaceHolderByFlavore(2,
                        activity)).diskCacheStrategy(DiskCacheStrategy.NONE);

                // Disk caching is turned off for posters, so a poster that is not in Glide's
                // memory cache is fetched again.
                Glide.with(activity).load(imagePath).transition(DrawableTransitionOptions.withCrossFade()).apply(myOptions).into(assetItemViewHolder.item_poster_image_view);

            }


            // Progress and maximum both go through convertTimeFromSecToMin, so the bar compares
            // values in the same unit. A missing duration leaves the maximum at 0.
            int currentProgress = ContentHelperUtils.getBookmarkDuration(editorial.getId());
            int maxProgress= 0;
            if(editorial.getDuration()!=null) {
                // The duration must be a whole-number string, because Integer.valueOf throws
                // NumberFormatException otherwise.
                maxProgress = ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(editorial.getDuration()));
            }
            assetItemViewHolder.item_bookmark_progress_bar.setMax(maxProgress);
            assetItemViewHolder.item_bookmark_progress_bar.setProgress(
                    ContentHelperUtils.convertTimeFromSecToMin(currentProgress)
            );
        }

    }


    private void setFavoriteIcon(boolean isFav, ItemViewHolderAsset itemViewHolderAsset) {
        if (isFav) {
            itemViewHolderAsset.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {
            itemViewHolderAsset.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));

        }
    }

    /**
     * Shows the icon for the opposite of isFav, that is, the state after a toggle. Passing true
     * sets the non-favorite icon.
     */
    private void toggleFavoriteIcon(boolean isFav, ImageButton imageButton) {
        if (!isFav) {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));

        }
    }

    @Override
    public int getItemCount() {
        return editorials.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public List<Editorial> getList() {
        return editorials;
    }

    /**
     * Replaces the list without copying it. It skips the "more" card and the null guard that the
     * constructor applies.
     */
    public void setList(ArrayList list) {
        this.editorials = list;
        notifyDataSetChanged();
    }

    /**
     * Returns true on the first chosen-technical product id that equals any purchased item origin
     * key of the logged-in user. With no user, no products, no result list or no match it returns
     * false. getChosenTechnical must be non-null for every real editorial.
     */
    private boolean isAllowedContentForUser(int position) {


        if (UserLoginData.getUser() != null && UserLoginData.getUser().getProducts() != null && UserLoginData.getUser().getProducts().getResult() != null) {
            for (int i = 0; i < editorials.get(position).getChosenTechnical().getProducts().size(); i++) {
                for (int j = 0; j < UserLoginData.getUser().getProducts().getResult().size(); j++) {
                    if (editorials.get(position).getChosenTechnical().getProducts().get(i).getId().equals(UserLoginData.getUser().getProducts().getResult().get(j).getPurchasedItemOriginKey())) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * A user who is not logged in always gets false, so guests see the non-favorite icon on every
     * card.
     */
    public boolean isFavoriteContent(int position) {


        if (AppController.getIsLoggedIn()) {
            return ApplicationContent.getInstance().isFavoriteContent(editorials.get(position).getId(), "");
        } else {
            return false;
        }
    }
}
