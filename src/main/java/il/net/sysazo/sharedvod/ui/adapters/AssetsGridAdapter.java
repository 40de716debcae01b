/*
 * Binds each editorial of one category node to a grid cell with a title, poster, favorite toggle,
 * access lock and bookmark progress bar. All row data is read from category.getEditorials() by
 * adapter position, so the list, the layout positions of the passed RecyclerView and the bound
 * rows must stay in step. A short click finds the editorial by the clicked view's layout position,
 * stamps it with the category id and hands it to the listener. Favorite state and product access
 * are queried on every bind from app-wide login and content state.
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
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderAssetGrid;

public class AssetsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;

    private Node category;

    AssetsGridAdapterListener listener;

    private RecyclerView recyclerView;

    public AssetsGridAdapter(Activity context, Node category, AssetsGridAdapterListener listener,
                             RecyclerView recyclerView) {

        this.mContext = context;
        this.category = category;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    /**
     * Only swaps the reference and does not notify the adapter, so the caller must trigger a
     * refresh or the row count and bound rows can disagree with the new category.
     */
    public void setData(Node category) {

        this.category = category;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_asset, parent, false);
        return new ItemViewHolderAssetGrid(mContext, view, new ItemViewHolderAssetGrid.MyViewHolderClicks() {

            @Override
            public void onShortClick(View view) {

                // The layout position comes from the RecyclerView given to the constructor, so the
                // clicked view must be a child of that same list.
                int position = recyclerView.getChildLayoutPosition(view);

                // The editorial is changed in place to carry the owning category id, so the
                // listener receives it already linked to its parent.
                category.getEditorials().get(position).setParent_id(category.getId());

                listener.onItemClick(category.getEditorials().get(position));
            }

            @Override
            public void onLongClick(View view) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolderAssetGrid itemViewHolderAssetGrid = (ItemViewHolderAssetGrid) holder;

        itemViewHolderAssetGrid.item_title_text_view.setText(category.getEditorials().get(position).getTitle());

        itemViewHolderAssetGrid.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The current favorite state is passed so the manager can choose between adding
                // and removing, using the position captured at bind time; the full rebind
                // afterwards redraws every row's icon.
                AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(category.getEditorials().get(position), isFavoriteContent(position), itemViewHolderAssetGrid.item_toggle_favorites_button);
                notifyDataSetChanged();
            }
        });

        // The holder always leaves this method non-recyclable: an allowed item is marked so here,
        // and otherwise the favorite branches below switch a recyclable holder off.
        if (isAllowedContentForUser(position)) {

            itemViewHolderAssetGrid.lockBtn.setVisibility(View.GONE);
            itemViewHolderAssetGrid.setIsRecyclable(false);
        } else {
            itemViewHolderAssetGrid.setIsRecyclable(true);
        }

        if (isFavoriteContent(position)) {

            setFavoriteIcon(true, itemViewHolderAssetGrid.item_toggle_favorites_button);

            if (itemViewHolderAssetGrid.isRecyclable())
                itemViewHolderAssetGrid.setIsRecyclable(false);

        } else {

            setFavoriteIcon(false, itemViewHolderAssetGrid.item_toggle_favorites_button);

            if (itemViewHolderAssetGrid.isRecyclable())
                itemViewHolderAssetGrid.setIsRecyclable(false);
        }

        String imagePath = PhotoManager.concatenateEditorialSqueredImagePath(category.getEditorials().get(position));

        if (mContext != null) {

            // Posters are requested at the exact width and height from the image view's layout
            // params, center-cropped, with a flavor placeholder and no disk cache; with a null
            // activity no request is made.
            Glide.with(mContext).load(imagePath).transition(DrawableTransitionOptions.withCrossFade()).
                    apply(new RequestOptions().centerCrop().placeholder(PhotoManager.getPlaceHolderByFlavore(2, mContext)).
                            override(itemViewHolderAssetGrid.item_poster_image_view.getLayoutParams().width, itemViewHolderAssetGrid.item_poster_image_view.getLayoutParams().height).
                            diskCacheStrategy(DiskCacheStrategy.NONE)).into(itemViewHolderAssetGrid.item_poster_image_view);
        }

        int startMinutes = ContentHelperUtils.getBookmarkDuration(category.getEditorials().get(position).getId());

        // Both ends of the bar are in minutes: the max comes from the duration string through the
        // seconds converter, or 0 when the duration is null, and the progress from the bookmark
        // through the milliseconds converter. A non-numeric duration makes Integer.valueOf throw
        // NumberFormatException.
        itemViewHolderAssetGrid.item_bookmark_progress_bar.setMax((category.getEditorials().get(position).getDuration() != null) ? ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(category.getEditorials().get(position).getDuration())) : 0);
        itemViewHolderAssetGrid.item_bookmark_progress_bar.setProgress(ContentHelperUtils.convertTimeFromMiliToMin(startMinutes));
    }

    @Override
    public int getItemCount() {

        return category.getEditorials().size();
    }

    /**
     * The icon is set as the button background, not its image, from the flavor-specific resource
     * for the given state.
     */
    private void setFavoriteIcon(final boolean isAddedToFavorites, final ImageButton imageButton) {

        if (isAddedToFavorites) {

            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {

            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Shows the icon opposite to the state passed in, the one after a toggle, then rebinds all
     * rows.
     */
    private void toggleFavoriteIcon(final boolean isAddedToFavorites, final ImageButton imageButton) {

        if (!isAddedToFavorites) {

            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {

            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }

        notifyDataSetChanged();
    }

    /**
     * Always false when no user is logged in; otherwise the app-wide content store is asked by
     * editorial id.
     */
    public boolean isFavoriteContent(int position) {

        if (AppController.getIsLoggedIn()) {

            return ApplicationContent.getInstance().isFavoriteContent(category.getEditorials().get(position).getId(), "");
        }

        return false;
    }

    /**
     * Check if user has permissions to content
     *
     */
    private boolean isAllowedContentForUser(int position) {

        // Returns true on the first product of the editorial's chosen technical whose id equals
        // the origin key of any purchased item. With no user, no products or no result list it
        // returns false, and an editorial with no products is never allowed.
        if ((UserLoginData.getUser() != null) && (UserLoginData.getUser().getProducts() != null) && (UserLoginData.getUser().getProducts().getResult() != null)) {

            for (int i = 0; i < category.getEditorials().get(position).getChosenTechnical().getProducts().size(); i++) {

                for (int j = 0; j < UserLoginData.getUser().getProducts().getResult().size(); j++) {

                    if (category.getEditorials().get(position).getChosenTechnical().getProducts().get(i).getId().equals(UserLoginData.getUser().getProducts().getResult().get(j).getPurchasedItemOriginKey()))
                        return true;
                }
            }
        }

        return false;
    }

    public interface AssetsGridAdapterListener {

        void onItemClick(Editorial pos);
    }
}
