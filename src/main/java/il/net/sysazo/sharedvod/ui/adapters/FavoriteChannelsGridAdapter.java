/*
 * Shows favorite channels as a grid of cells. Each cell has the channel logo, the current
 * program's title and image, and a progress bar animated to the channel's bookmark position.
 * Tapping a cell opens the channel events screen, with a tablet or phone activity, unless the app
 * is offline. The favorite button reports the channel to the callback, removes it from the list in
 * place and raises isNowDelete, which the owner reads and resets through its getter and setter.
 * The list comes from the constructor or from setData, and getItemCount treats a null list as
 * empty.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderFavoriteChannelGrid;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class FavoriteChannelsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private ArrayList<Channel> channelArrayList;
    private RecyclerView recyclerView;
    private FavoriteChannelsGridAdapterListener callback;
    /**
     * Set to true after a channel is removed with its favorite button, and cleared only through
     * setIsNowDelete. The owner can use it to tell a refresh caused by a removal from other
     * refreshes.
     */
    private Boolean isNowDelete = false;

    /**
     * This constructor leaves channelArrayList null, so the grid shows no cells until setData is
     * called.
     */
    public FavoriteChannelsGridAdapter(Activity context, RecyclerView recyclerView, FavoriteChannelsGridAdapterListener callback) {
        this.mContext = context;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    public FavoriteChannelsGridAdapter(Activity context, ArrayList<Channel> channelArrayList, RecyclerView recyclerView, FavoriteChannelsGridAdapterListener callback) {
        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    /**
     * The caller's list is kept by reference, so removals made by the favorite button change that
     * same list.
     */
    public void setData(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = channelArrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_favorite_channel_grid_layout, parent, false);
        return new ItemViewHolderFavoriteChannelGrid(mContext, view, new ItemViewHolderFavoriteChannelGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {
                if (!AppController.isOfflineMode()) {
                    int position = recyclerView.getChildLayoutPosition(v);
                    final Channel channel = channelArrayList.get(position);
                    // Both branches put the channel's editorial id under the "clicked_channel"
                    // extra; only the activity that is started differs.
                    if (Utils.isTablet(mContext)) {
                        Intent intent = new Intent(mContext, ChannelEventsActivityTablets.class);
                        intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ChannelEventsActivity.class);
                        intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
                        mContext.startActivity(intent);
                    }
                } else {
                    handleClickOffline();
                }

            }

            @Override
            public void onLongClick(View v) {

            }
        }, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolderFavoriteChannelGrid myHolder = (ItemViewHolderFavoriteChannelGrid) holder;

        // With no current program the title is not set, so the view keeps any text it already had.
        if (channelArrayList.get(position).getCurrentProgram() != null) {
            myHolder.item_title_text_view.setText(channelArrayList.get(position).getCurrentProgram().getTitle());
        }

        myHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live binding position is read at click time because earlier removals shift
                // the rows after this one was bound. NO_POSITION means the holder is no longer
                // bound to a row, and the click is dropped.
                int holderPosition = holder.getBindingAdapterPosition();
                if (holderPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                Channel ch = channelArrayList.get(holderPosition);
                // The callback is told about the channel, with true as isFavorite, before the
                // channel is taken out of the list.
                callback.onChannelFavoriteButtonClicked(ch, true);
                channelArrayList.remove(holderPosition);
                isNowDelete = true;
                // A full redraw follows the removal, so every remaining cell is bound again at its
                // new position.
                notifyDataSetChanged();
            }
        });

        // Both branches mark the holder as not recyclable; only the icon differs, favorite or not.
        if (isFavoriteContent(position)) {
            setFavoriteIcon(true, myHolder.item_toggle_favorites_button);
            if (myHolder.isRecyclable()) {
                myHolder.setIsRecyclable(false);
            }
        } else {
            setFavoriteIcon(false, myHolder.item_toggle_favorites_button);
            if (myHolder.isRecyclable()) {
                myHolder.setIsRecyclable(false);
            }
        }

        // The logo request uses getRequestOptionsForLogo, sized to the poster view's current
        // measured size.
        String photoLogoUrl = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));
        if (mContext != null) {
            Glide.with(mContext)
                    .load(photoLogoUrl)
                    .apply(getRequestOptionsForLogo(myHolder))
                    .into(myHolder.item_poster_image_view);
        }

        String currentImageProgramImageUrl = "";
        // The program image URL is built only when the current program has at least one promo
        // image. Otherwise it stays an empty string.
        if (channelArrayList.get(position).getCurrentProgram() != null &&
                channelArrayList.get(position).getCurrentProgram().getPromoImages() != null &&
                channelArrayList.get(position).getCurrentProgram().getPromoImages().size() > 0) {
            currentImageProgramImageUrl = PhotoManager.concatenateChannelCurrentProgramImagePath(channelArrayList.get(position).getCurrentProgram());
        }

        if (mContext != null) {
            // Flavors other than the one named here get the flavor placeholder, but only when a
            // URL exists. Otherwise the URL, possibly empty, is loaded with fitCenter and no
            // placeholder.
            if (!AppController.getFlavoreName().equals("tricom") && !currentImageProgramImageUrl.isEmpty()) {
                Glide.with(mContext)
                        .load(currentImageProgramImageUrl)
                        .apply(new RequestOptions().fitCenter()
                                .placeholder(PhotoManager.getPlaceHolderByFlavore(2, mContext)))
                        .into(myHolder.item_current_program_image_view);
            } else {
                Glide.with(mContext)
                        .load(currentImageProgramImageUrl)
                        .apply(new RequestOptions().fitCenter())
                        .into(myHolder.item_current_program_image_view);
            }
        }

        // Any exception from the bookmark lookups or the progress bar is printed, and binding ends
        // there.
        try {
            if (channelArrayList.get(position).getCurrentProgram() != null) {
                // The bar's maximum and target come from the channel bookmark helpers, and the
                // animation fills the bar from 0 up to the target over 600 ms.
                int maxProgress = ContentHelperUtils.getChannelBookmarkMax(channelArrayList.get(position));
                int progress = ContentHelperUtils.getChannelBookmarkPosition(channelArrayList.get(position));

                myHolder.progressBar.setMax(maxProgress);

                Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(myHolder.progressBar, 0, progress);
                anim.setDuration(600);
                myHolder.progressBar.startAnimation(anim);
            } else {
                // With no current program, any running animation is stopped and the bar is reset
                // to 0, so the cell shows no old progress.
                myHolder.progressBar.clearAnimation();
                myHolder.progressBar.setProgress(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both option sets use fitCenter and the poster view's current width and height. When the
     * general declaration's shouldClearCache parameter is on, the disk and memory caches are also
     * skipped so the logo is fetched again.
     */
    private RequestOptions getRequestOptionsForLogo(ItemViewHolderFavoriteChannelGrid myHolder) {
        RequestOptions options;
        if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
            options = new RequestOptions()
                    .fitCenter()
                    .override(myHolder.item_poster_image_view.getWidth(), myHolder.item_poster_image_view.getHeight());
        } else {
            options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .override(myHolder.item_poster_image_view.getWidth(), myHolder.item_poster_image_view.getHeight());
        }
        return options;

    }

    @Override
    public int getItemCount() {
        return channelArrayList != null ? channelArrayList.size() : 0;
    }

    private void setFavoriteIcon(boolean isFavoriteFlag, ImageButton favoriteButton) {
        if (isFavoriteFlag) {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));

        }
    }

    /**
     * Shows the opposite of the given flag: false gives the favorite icon and true gives the
     * non-favorite one.
     */
    private void toggleFavoriteIcon(boolean isFavoriteFlag, ImageButton favoriteButton) {
        if (!isFavoriteFlag) {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            favoriteButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));

        }
    }

    /**
     * A user who is not logged in always gets false. Otherwise the channel's technical id is
     * looked up in ApplicationContent's favorites.
     */
    public boolean isFavoriteContent(int position) {
        if (AppController.getIsLoggedIn()) {
            return ApplicationContent.getInstance().isFavoriteContent(channelArrayList.get(position).getTechnical().getId(), "");
        }
        return false;
    }

    /**
     * Returns true as soon as any product id of the channel equals the purchasedItemOriginKey of
     * any of the user's linear products. It returns false when the user, the products or the
     * result list is null, or when nothing matches.
     */
    private boolean isAllowedContentForUser(int position) {
        if (UserLoginData.getUser() != null &&
                UserLoginData.getUser().getLinearProducts() != null &&
                UserLoginData.getUser().getLinearProducts().getResult() != null) {
            for (int i = 0; i < channelArrayList.get(position).getTechnical().getProducts().size(); i++) {
                for (int j = 0; j < UserLoginData.getUser().getLinearProducts().getResult().size(); j++) {
                    if (channelArrayList.get(position).getTechnical().getProducts().get(i).getId()
                            .equals(UserLoginData.getUser().getLinearProducts().getResult().get(j).getPurchasedItemOriginKey())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Boolean getIsNowDelete() {
        return isNowDelete;
    }

    public void setIsNowDelete(Boolean isNowDelete) {
        this.isNowDelete = isNowDelete;
    }

    public interface FavoriteChannelsGridAdapterListener {
        void onChannelFavoriteButtonClicked(Channel channel, boolean isFavorite);
    }

    private void handleClickOffline() {
    }

}
