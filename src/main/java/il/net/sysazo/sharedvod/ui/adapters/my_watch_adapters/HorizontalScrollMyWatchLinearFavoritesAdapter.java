/*
 * Shows the user's favourite live channels as cards in a horizontal RecyclerView, binding each
 * Channel's logo, current-program title and image, and a bookmark progress bar. Tapping a card
 * opens the tablet or phone channel-events screen, or goes to the offline handler when the app is
 * in offline mode. Tapping a card's favourite button notifies the listener, removes the channel
 * from the shared list, rebinds everything and reports when the list becomes empty. The list
 * passed in is held by reference, so removals here change the caller's list too. The owner calls
 * the release method when done; after it, the item count drops to zero.
 */
package il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters;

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
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.adapters.FavoriteChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderFavoriteChannelGrid;
import il.net.beldelix.GeneralDeclaration;

import java.util.List;

public class HorizontalScrollMyWatchLinearFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = HorizontalScrollMyWatchLinearFavoritesAdapter.class.getSimpleName();
    private Activity activity;

    //Items
    private List<Channel> favouriteChannelsList;

    //UI View
    private RecyclerView myWatchFavoriteLinearRv;

    //Listeners
    private FavoriteChannelsGridAdapter.FavoriteChannelsGridAdapterListener favoriteChannelsGridAdapterListener;
    /**
     * Becomes true after any removal made through a card's favourite button, and stays true until
     * the owner resets it with setIsNowDelete or releases the adapter.
     */
    private Boolean isNowDelete = false;
    private OnMyWatchFavoriteLinearDataEmptyListener onMyWatchFavoriteLinearDataEmptyListener;

    //Controllers
    private boolean isMemoryBeingReleased = false;


    //Constructor
    public HorizontalScrollMyWatchLinearFavoritesAdapter(Activity activity, List<Channel> favouriteChannelsList, RecyclerView myWatchFavoriteLinearRv, FavoriteChannelsGridAdapter.FavoriteChannelsGridAdapterListener favoriteChannelsGridAdapterListener, OnMyWatchFavoriteLinearDataEmptyListener onMyWatchFavoriteLinearDataEmptyListener) {
        this.activity = activity;
        // Stored by reference, not copied: removals made by the favourite button change the
        // caller's list too.
        this.favouriteChannelsList = favouriteChannelsList;
        this.myWatchFavoriteLinearRv = myWatchFavoriteLinearRv;
        this.favoriteChannelsGridAdapterListener = favoriteChannelsGridAdapterListener;
        this.onMyWatchFavoriteLinearDataEmptyListener = onMyWatchFavoriteLinearDataEmptyListener;
        initHorizontalScrollLinearFavoritesAdapter();
    }//end of HorizontalScrollMyWatchLinearFavoritesAdapter

    //Init
    private void initHorizontalScrollLinearFavoritesAdapter() {
        isMemoryBeingReleased = false;
        instantiateMainComponents();
    }

    private void instantiateMainComponents() {
    }//end of instantiateMainComponents


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_favorite_channel_grid_layout, parent, false);
        final RecyclerView.ViewHolder[] viewHolder = new RecyclerView.ViewHolder[1];
        viewHolder[0] = new ItemViewHolderFavoriteChannelGrid(activity, view, new ItemViewHolderFavoriteChannelGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {

                if (!AppController.isOfflineMode()) {
                    // The tapped view's layout position is used directly as an index into the
                    // list, so the list order must match the order the RecyclerView shows.
                    int itemPosition = myWatchFavoriteLinearRv.getChildLayoutPosition(view);
                    Channel channel = favouriteChannelsList.get(itemPosition);

                    // Tablets and phones open different activities, but both receive the channel's
                    // editorial id under the same "clicked_channel" extra.
                    if (Utils.isTablet(activity)) {
                        Intent intent = new Intent(activity,
                                ChannelEventsActivityTablets.class);
                        intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity,
                                ChannelEventsActivity.class);
                        intent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
                        activity.startActivity(intent);
                    }
                } else {
                    handleClickOffline();
                }

            }//end of onShortClick

            @Override
            public void onLongClick(View view) {

            }//end of onLongClick
        }, true);

        return viewHolder[0];
    }//end of onCreateViewHolder

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ItemViewHolderFavoriteChannelGrid viewHolder = (ItemViewHolderFavoriteChannelGrid) holder;

        if (favouriteChannelsList.get(position).getCurrentProgram() != null) {
            viewHolder.item_title_text_view.setText(favouriteChannelsList.get(position).getCurrentProgram().getTitle());
        }

        // A new listener is attached on every bind, replacing the one a recycled holder carried
        // from its previous item.
        viewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured from the bind, because
                // earlier removals shift indices; NO_POSITION means the holder is no longer bound
                // to an item, so the click is ignored.
                int todoFavoritesModifyPosition = holder.getBindingAdapterPosition();
                if (todoFavoritesModifyPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // The listener gets the channel before it leaves the list, with true as the
                // favourite flag.
                Channel channelToDelete = favouriteChannelsList.get(todoFavoritesModifyPosition);

                // Notify the listener that the channel was removed from favorites
                favoriteChannelsGridAdapterListener.onChannelFavoriteButtonClicked(channelToDelete, true);

                //Remove from the list
                favouriteChannelsList.remove(todoFavoritesModifyPosition);

                // The flag records that a removal happened, and the full refresh makes the
                // remaining cards rebind at their new positions.
                isNowDelete = true;
                notifyDataSetChanged();

                // For example, with one channel left, tapping its button removes it, the size
                // becomes 0 and the empty callback fires so the owner can react.
                if (favouriteChannelsList.isEmpty()) {
                    onMyWatchFavoriteLinearDataEmptyListener.onMyWatchFavoriteLinearDataEmpty();
                }

            }//end of onClick
        });//end of setOnClickListener


        // Favorites Icon Set
        if (isFavoriteContent(position)) {
            // Both branches make the holder non-recyclable. The isRecyclable() guard matters
            // because RecyclerView counts setIsRecyclable(false) calls, and repeated binds would
            // otherwise stack them.
            setFavoriteIcon(true, viewHolder.item_toggle_favorites_button);
            if (viewHolder.isRecyclable())
                viewHolder.setIsRecyclable(false);
        } else {
            setFavoriteIcon(false, viewHolder.item_toggle_favorites_button);
            if (viewHolder.isRecyclable())
                viewHolder.setIsRecyclable(false);
        }

        //region Glide
        // Glide stuff
        String imageUrl = PhotoManager.concatenateChannelLogoPath(favouriteChannelsList.get(position));
        // Image loads are skipped once release has cleared the activity.
        if (activity != null) {
            Glide.with(activity).load(imageUrl)
                    .apply(getRequestOptionsForLogo(viewHolder))
                    .into(viewHolder.item_poster_image_view);
        }//end of activity != null

        // Stays empty unless the current program has at least one promo image; only then is a URL
        // built from the program.
        String currentProgramImageUrl = "";
        if (favouriteChannelsList.get(position).getCurrentProgram() != null) {
            // Get the schedule image
            if (favouriteChannelsList.get(position).getCurrentProgram() != null && favouriteChannelsList.get(position).getCurrentProgram().getPromoImages() != null && favouriteChannelsList.get(position).getCurrentProgram().getPromoImages().size() > 0) {
                currentProgramImageUrl = PhotoManager.concatenateChannelCurrentProgramImagePath(favouriteChannelsList.get(position).getCurrentProgram());
            }
        }
        if (activity != null) {
            // The placeholder is used only when the flavor is not "tricom" and a URL exists.
            // Otherwise a plain load is still issued, which replaces any earlier request on this
            // recycled image view.
            if (!AppController.getFlavoreName().equals("tricom") && !currentProgramImageUrl.isEmpty()) {

                Glide.with(activity).load(currentProgramImageUrl)
                        .apply(new RequestOptions().fitCenter()
                                .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity)))
                        .into(viewHolder.item_current_program_image_view);

            } else {

                Glide.with(activity).load(currentProgramImageUrl)
                        .apply(new RequestOptions().fitCenter())
                        .into(viewHolder.item_current_program_image_view);

            }
        }
        //endregion


        // Progress bar stuff
        try {

            if (favouriteChannelsList.get(position).getCurrentProgram() != null) {
                // Both values come from the channel's bookmark helpers, and the maximum is set
                // before the animation so progress is scaled against the right range.
                int maxProgressProgramValue = ContentHelperUtils.getChannelBookmarkMax(favouriteChannelsList.get(position));

                int progressProgramValue = ContentHelperUtils.getChannelBookmarkPosition(favouriteChannelsList.get(position));

                viewHolder.progressBar.setMax(maxProgressProgramValue);

                // Animates the bar from 0 up to the bookmark position over 600 ms each time the
                // card is bound.
                Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(viewHolder.progressBar, 0, progressProgramValue);
                anim.setDuration(600);
                viewHolder.progressBar.startAnimation(anim);
            }

        } catch (Exception e) {
            // A failure in the progress helpers is printed and swallowed, so the rest of the card
            // stays bound.
            e.printStackTrace();
        }


    }//end of onBindViewHolder

    public void refreshAdapter() {
    }

    private void handleClickOffline() {
    }//end of handleClickOffline

    private RequestOptions getRequestOptionsForLogo(ItemViewHolderFavoriteChannelGrid viewHolder) {

        // The global parameter decides whether logos may come from Glide's caches.
        boolean shouldClearCache = GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache();
        if (!shouldClearCache) {

            // The decode size is the poster view's width and height as measured at bind time.
            return new RequestOptions()
                    .fitCenter()
                    .override(viewHolder.item_poster_image_view.getWidth(), viewHolder.item_poster_image_view.getHeight());

        } else {

            // With clearing on, the logo skips both the disk and memory caches, so it is fetched
            // again on every bind.
            return new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .override(viewHolder.item_poster_image_view.getWidth(), viewHolder.item_poster_image_view.getHeight());

        }

    }//end of getRequestOptionsForLogo

    @Override
    public int getItemCount() {
        // Returns 0 after release has cleared the list, so nothing is bound from a null list.
        return favouriteChannelsList != null ? favouriteChannelsList.size() : 0;
    }

    //Favorites
    //--------------------------------------------------------------*/
    private void setFavoriteIcon(boolean isFavorite, ImageButton imageButton) {
        // Picks the filled or empty favourite icon for the current flavor.
        if (isFavorite) {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }//end of setFavoriteIcon

    private void toggleFavoriteIcon(boolean isFavorite, ImageButton imageButton) {
        // Shows the opposite of isFavorite, i.e. the icon the button should have after a toggle.
        if (!isFavorite) {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        } else {
            imageButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }//end of toggleFavoriteIcon

    public boolean isFavoriteContent(int position) {
        boolean isContentFavorite = false;
        // content is favorite if it was inserted to favorites by the current logged-in user
        if (AppController.getIsLoggedIn()) {
            // Looks the channel up by its technical id, with an empty second argument. When nobody
            // is logged in the result is always false.
            isContentFavorite = ApplicationContent.getInstance().isFavoriteContent(favouriteChannelsList.get(position).getTechnical().getId(), "");
        }
        return isContentFavorite;
    }//end of isFavoriteContent

    private boolean isAllowedContentForUser(int position) {
        // Check if there are any product can be used for this item
        if (UserLoginData.getUser() != null && UserLoginData.getUser().getLinearProducts() != null && UserLoginData.getUser().getLinearProducts().getResult() != null) {
            // Iterate over the content products list
            for (int contentProductsIndex = 0; contentProductsIndex < favouriteChannelsList.get(position).getTechnical().getProducts().size(); contentProductsIndex++) {
                // Iterate over the user's products list
                for (int userProductsIndex = 0; userProductsIndex < UserLoginData.getUser().getLinearProducts().getResult().size(); userProductsIndex++) {
                    // Check if there a match between the content product to the user's products
                    if (favouriteChannelsList.get(position).getTechnical().getProducts().get(contentProductsIndex).getId().equals(UserLoginData.getUser().getLinearProducts().getResult().get(userProductsIndex).getPurchasedItemOriginKey())) {
                        // Returns on the first product id of the channel that equals any purchased
                        // origin key of the user.
                        return true;
                    }
                }
            }
        }
        // False when the user, the linear products or their result list is null, or when no
        // product matches.
        return false;
    }


// Inner Interface
    //--------------------------------------------------------------------------------------------*/

    public interface FavoriteChannelsGridAdapterListener {
        /**
         * This adapter always passes true as the flag.
         */
        void onChannelFavoriteButtonClicked(Channel channelToDelete, boolean isFavorite);
    }//end of FavoriteChannelsGridAdapterListener

    public interface OnMyWatchFavoriteLinearDataEmptyListener {
        void onMyWatchFavoriteLinearDataEmpty();
    }//end of OnMyWatchFavoriteLinearDataEmptyListener

    //Getters & Setters
    //--------------------------------------------------------------------------------------------*/

    public void setFavouriteChannelsList(List<Channel> favouriteChannelsList) {
        // Swaps in a new list reference and rebinds every card.
        this.favouriteChannelsList = favouriteChannelsList;
        notifyDataSetChanged();
    }//end of setFavouriteChannelsList

    public Boolean getIsNowDelete() {
        return isNowDelete;
    }//end of getIsNowDelete

    public void setIsNowDelete(Boolean isNowDelete) {
        this.isNowDelete = isNowDelete;
    }//end of setIsNowDelete

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only logs around the default recycling behaviour.
        AppLogger.d(TAG, "onViewRecycled: START");
        super.onViewRecycled(holder);
        AppLogger.d(TAG, "onViewRecycled: END");

    }//end of onViewRecycled

    //Memory Release

    public void releaseHorizontalScrollLinearFavoritesAdapter() {
        AppLogger.d(TAG, "releaseHorizontalScrollLinearFavoritesAdapter: START");

        // Drops the list, RecyclerView, activity and listeners so they can be collected.
        isMemoryBeingReleased = true;
        //Items
        favouriteChannelsList = null;

        //UI View
        myWatchFavoriteLinearRv = null;

        //Listeners
        activity = null;
        favoriteChannelsGridAdapterListener = null;
        // Cleared with the listeners so a later reuse starts with no pending deletion.
        isNowDelete = false;
        onMyWatchFavoriteLinearDataEmptyListener = null;
        AppLogger.d(TAG, "releaseHorizontalScrollLinearFavoritesAdapter: END");

    }//end of releaseHorizontalScrollLinearFavoritesAdapter


}//end of HorizontalScrollMyWatchLinearFavoritesAdapter
