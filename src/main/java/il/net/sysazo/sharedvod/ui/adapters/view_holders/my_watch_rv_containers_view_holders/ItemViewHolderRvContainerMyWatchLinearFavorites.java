/*
 * Builds the favorite channels carousel of the My Watch screen in the same shape as the downloads
 * carousel: title, All link and more icon, a horizontal channel list, an empty-state panel and a
 * progress bar. Setup runs in a fixed order in the constructor, with one extra step that finds the
 * linear universe among the application's universe contents. The adapter gets a callback that
 * turns a tap on a channel's favorite button into an add or delete request to the favorites
 * manager. For adds, the universe found at setup supplies the name. Channel data arrives later
 * through setFavouriteChannelsList.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders.my_watch_rv_containers_view_holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.adapters.FavoriteChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.HorizontalScrollMyWatchLinearFavoritesAdapter;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.List;

public class ItemViewHolderRvContainerMyWatchLinearFavorites extends BaseItemViewHolderRvContainerMyWatch {

    private static final String TAG = "ItemViewHolderRvContainerMyWatchLinearFavorites";
    /**
     * Empty list handed to the adapter at construction; this class does not touch it again.
     */
    private List<Channel> linearFavoritesChannelList = new ArrayList<>();
    private TextView emptyLinearFavoritesTextView;
    private TextView allTextView;
    private ImageView emptyLinearCarouselImageView;
    private ImageView moreIcon;
    private ProgressBar progressBar;
    private TextView favoriteChannelsTextView;
    private RecyclerView myWatchLinearFavoritesRV;
    private HorizontalScrollMyWatchLinearFavoritesAdapter horizontalScrollMyWatchLinearFavoritesAdapter;
    private Activity activity;
    private ConstraintLayout emptyLinearFavoritesView;

    private HorizontalScrollMyWatchLinearFavoritesAdapter.OnMyWatchFavoriteLinearDataEmptyListener onMyWatchFavoriteLinearDataEmptyListener;

    /**
     * Set by initUniverseContent and read when a channel is added to favorites; it stays null if
     * no universe matches.
     */
    private UniverseContent linearUniverseContent;
    private AllItemsLinearContentClickedListener allItemsLinearContentClickedListener;

    public ItemViewHolderRvContainerMyWatchLinearFavorites(Activity activity,
                                                           @NonNull View itemView,
                                                           HorizontalScrollMyWatchLinearFavoritesAdapter.OnMyWatchFavoriteLinearDataEmptyListener onMyWatchFavoriteLinearDataEmptyListener,
                                                           AllItemsLinearContentClickedListener allItemsLinearContentClickedListener) {
        super(itemView);
        this.activity = activity;
        this.onMyWatchFavoriteLinearDataEmptyListener = onMyWatchFavoriteLinearDataEmptyListener;
        this.allItemsLinearContentClickedListener = allItemsLinearContentClickedListener;

        initItemViewHolderRvContainerMyWatchLinearFavorites(itemView);
    }


    /**
     * findViewsByIds must come first because later steps use its views, and
     * instantiateMainComponents must precede setRecyclerView, which attaches the adapter it
     * creates.
     */
    private void initItemViewHolderRvContainerMyWatchLinearFavorites(View itemView) {
        findViewsByIds(itemView);
        setClickListeners();
        initUniverseContent();
        instantiateMainComponents();
        setTranslationsByKey();
        setDrawables();
        setRecyclerView();
    }

    private void findViewsByIds(View itemView) {
        emptyLinearFavoritesView = itemView.findViewById(R.id.my_watch_empty_linear_favorites_view_cl);
        // Scoped to the empty-state panel so the generic empty_carousel ids resolve to this
        // panel's children.
        emptyLinearFavoritesTextView = emptyLinearFavoritesView.findViewById(R.id.empty_carousel_tv);
        emptyLinearCarouselImageView = emptyLinearFavoritesView.findViewById(R.id.empty_carousel_iv);
        progressBar = itemView.findViewById(R.id.linear_carousel_progress_bar);
        myWatchLinearFavoritesRV = itemView.findViewById(R.id.my_watch_linear_favorites_rv);
        favoriteChannelsTextView = itemView.findViewById(R.id.my_watch_favorite_channels_tv);
        allTextView = itemView.findViewById(R.id.my_watch_linear_favorites_all_tv);
        moreIcon = itemView.findViewById(R.id.view_holder_my_watch_linear_favorites_rv_container_more_image_view);
    }

    private void setClickListeners() {
        // The more icon and the All text share this listener, so tapping either calls
        // onAllItemsLinearClicked.
        View.OnClickListener onClickListener = v -> allItemsLinearContentClickedListener.onAllItemsLinearClicked();
        moreIcon.setOnClickListener(onClickListener);
        allTextView.setOnClickListener(onClickListener);
    }

    private void initUniverseContent() {
        // Scans every universe and keeps the last one whose id equals the general declaration's
        // BTV universe id; for example, with universes A, B, C where B and C match, C is kept.
        for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            // Skips the comparison while the general declaration or its data is null, leaving
            // linearUniverseContent unset.
            if (ApplicationContent.getInstance().getGeneralDeclaration() != null && ApplicationContent.getInstance().getGeneralDeclaration().getData() != null) {
                if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {
                    linearUniverseContent = universeContent;
                }
            }
        }
    }

    private void instantiateMainComponents() {
        // The anonymous listener handles taps on the favorite button of channel items shown by
        // this adapter.
        horizontalScrollMyWatchLinearFavoritesAdapter = new HorizontalScrollMyWatchLinearFavoritesAdapter(activity, linearFavoritesChannelList, myWatchLinearFavoritesRV, new FavoriteChannelsGridAdapter.FavoriteChannelsGridAdapterListener() {
            @Override
            public void onChannelFavoriteButtonClicked(Channel channel, boolean addedToFavorite) {
                AppLogger.d(TAG, "onChannelFavoriteButtonClicked: ");
                // addedToFavorite gives the channel's state before the tap: false leads to an add
                // using the BTV universe id and linearUniverseContent's name, true to a delete by
                // the channel's technical id with null as the second argument.
                if (!addedToFavorite) {
                    // Add channel to favorite list
                    AppController.getFavoritesManager().serviceActionAddFavoriteChannel(channel, GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId(), linearUniverseContent.getUniverseName());
                } else {
                    // Remove channel from favorite list
                    AppController.getFavoritesManager().serviceActionDeleteFavorite(channel.getTechnical().getId(), null);
                }
            }
        }, onMyWatchFavoriteLinearDataEmptyListener);
    }

    private void setTranslationsByKey() {
        favoriteChannelsTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteChannels"));
        allTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_All_Title"));
        emptyLinearFavoritesTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_Empty_FavoriteChannels"));
    }

    private void setDrawables() {
        Drawable emptyLinearCarouselDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_empty_channel_carousel);
        emptyLinearCarouselImageView.setImageDrawable(emptyLinearCarouselDrawable);
    }

    private void setRecyclerView() {
        // Reverse layout places position 0 at the end side of the horizontal row, as in the
        // downloads carousel.
        myWatchLinearFavoritesRV.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, true));
        // Fixed size means data changes do not trigger a relayout of the RecyclerView's own
        // bounds.
        myWatchLinearFavoritesRV.setHasFixedSize(true);
        myWatchLinearFavoritesRV.setAdapter(horizontalScrollMyWatchLinearFavoritesAdapter);
    }

    public RecyclerView getMyWatchLinearFavoritesRV() {
        return myWatchLinearFavoritesRV;
    }

    public ConstraintLayout getEmptyLinearFavoritesView() {
        return emptyLinearFavoritesView;
    }

    public TextView getEmptyLinearFavoritesTextView() {
        return emptyLinearFavoritesTextView;
    }

    public ImageView getMoreIcon() {
        return moreIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getAllTextView() {
        return allTextView;
    }

    public void invalidateViews() {
        // Forces the adapter to rebind all visible items with its current data.
        if (horizontalScrollMyWatchLinearFavoritesAdapter != null)
            horizontalScrollMyWatchLinearFavoritesAdapter.notifyDataSetChanged();
    }

    public void setFavouriteChannelsList(List<Channel> favouriteChannelsList) {
        // The list must be non-null; its size is logged before it is forwarded to the adapter.
        AppLogger.d(TAG, "setFavouriteChannelsList: " + favouriteChannelsList.size());
        horizontalScrollMyWatchLinearFavoritesAdapter.setFavouriteChannelsList(favouriteChannelsList);
    }

    @Override
    public void releaseMemory() {
        AppLogger.d(TAG, "releaseMemory: START");
        AppLogger.d(TAG, "releaseMemory: END");
    }

    /**
     * Implemented by the owner to respond to taps on the All text or the more icon of this
     * carousel.
     */
    public interface AllItemsLinearContentClickedListener {
        void onAllItemsLinearClicked();
    }

}
