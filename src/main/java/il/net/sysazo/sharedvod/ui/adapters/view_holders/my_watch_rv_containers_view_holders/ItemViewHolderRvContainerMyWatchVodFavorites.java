/*
 * Binds one list row to a horizontal carousel of favorite VOD items, with a title, an "All" link
 * with a more icon, an empty-state panel and a progress bar. The constructor stores the caller's
 * listeners and then runs a fixed setup chain: find views, wire clicks, build the carousel
 * adapter, set texts and the empty-state image, and attach the adapter. Data arrives later through
 * setVodFavoritesBaseObjectList, which passes it to the adapter. releaseMemory tears the holder
 * down by releasing the adapter and dropping its references.
 */
package il.net.sysazo.sharedvod.ui.adapters.view_holders.my_watch_rv_containers_view_holders;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.HorizontalScrollMyWatchVODFavoritesAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemViewHolderRvContainerMyWatchVodFavorites extends BaseItemViewHolderRvContainerMyWatch {

    private static final String TAG = "ItemViewHolderRvContainerMyWatchVodFavorites";

    private Activity activity;

    private RecyclerView myWatchVodFavoritesRV;
    private ConstraintLayout emptyVodFavoritesView;

    /**
     * Carousel adapter built in instantiateMainComponents. It is the only object that receives new
     * data, and it is null after releaseMemory.
     */
    private HorizontalScrollMyWatchVODFavoritesAdapter horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout;
    //the data source for the HorizontalScrollMyWatchVODFavorites adapter
    private List<BaseObject> vodFavoritesBaseObjectList = new ArrayList<>();

    private TextView favoriteVodTextView;
    private TextView allTextView;
    private TextView emptyVodFavoritesTextView;
    private ImageView moreIcon;
    private ImageView emptyVodCarouselImageView;

    //the grid layout adapter listener
    private FavoritesAdapterGrid.FavoritesAdapterListener favoritesAdapterListener;

    /**
     * Passed into the adapter and not called by this holder itself.
     */
    private HorizontalScrollMyWatchVODFavoritesAdapter.OnMyWatchFavoriteVodDataEmptyListener onMyWatchFavoriteVodDataEmptyListener;

    /**
     * Fired when either the more icon or the All text is tapped.
     */
    private AllItemsVodContentClickedListener allItemsVodContentClickedListener;

    private ProgressBar progressBar;

    public ItemViewHolderRvContainerMyWatchVodFavorites(final Activity activity, View itemView,
                                                        HorizontalScrollMyWatchVODFavoritesAdapter.OnMyWatchFavoriteVodDataEmptyListener onMyWatchFavoriteVodDataEmptyListener,
                                                        FavoritesAdapterGrid.FavoritesAdapterListener favoritesAdapterListener,
                                                        AllItemsVodContentClickedListener allItemsVodContentClickedListener) {
        super(itemView);
        this.activity = activity;
        this.onMyWatchFavoriteVodDataEmptyListener = onMyWatchFavoriteVodDataEmptyListener;
        this.favoritesAdapterListener = favoritesAdapterListener;
        this.allItemsVodContentClickedListener= allItemsVodContentClickedListener;
        // Runs only after every listener field is assigned, because the setup chain passes them
        // into the adapter and the click lambda.
        initItemViewHolderRvContainerMyWatchVodFavorites(itemView);
    }

    //main manager for the View Holder
    private void initItemViewHolderRvContainerMyWatchVodFavorites(View itemView) {
        // findViewsByIds must run first because every later step reads the view fields it fills.
        // instantiateMainComponents must come before setRecyclerView, which attaches the adapter
        // that step creates.
        findViewsByIds(itemView);
        setClickListeners();
        instantiateMainComponents();
        setTranslationsByKey();
        setDrawables();
        setRecyclerView();
    }

    private void findViewsByIds(View customView) {
        myWatchVodFavoritesRV = customView.findViewById(R.id.my_watch_vod_favorites_rv);
        emptyVodFavoritesView = customView.findViewById(R.id.my_watch_empty_vod_favorites_view_cl);
        // The empty-state text and image are looked up inside the empty panel, so the panel must
        // be found first.
        emptyVodFavoritesTextView = emptyVodFavoritesView.findViewById(R.id.empty_carousel_tv);
        emptyVodCarouselImageView = emptyVodFavoritesView.findViewById(R.id.empty_carousel_iv);
        favoriteVodTextView = customView.findViewById(R.id.my_watch_favorite_vod_tv);
        allTextView = customView.findViewById(R.id.my_watch_vod_favorites_all_tv);
        moreIcon = customView.findViewById(R.id.view_holder_my_watch_vod_favorites_rv_container_more_image_view);
        progressBar = customView.findViewById(R.id.vod_carousel_progress_bar);
    }

    private void setClickListeners() {
        // One shared listener serves both targets. It reads the field when a tap happens, so it
        // fires the listener given to the constructor.
        View.OnClickListener onClickListener = view -> allItemsVodContentClickedListener.onAllItemsVodClicked();
        moreIcon.setOnClickListener(onClickListener);
        allTextView.setOnClickListener(onClickListener);
    }

    private void instantiateMainComponents() {
        // The adapter receives the initial list, the empty-data listener, the carousel
        // RecyclerView itself and the grid listener.
        horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout = new HorizontalScrollMyWatchVODFavoritesAdapter(activity, vodFavoritesBaseObjectList, onMyWatchFavoriteVodDataEmptyListener, myWatchVodFavoritesRV, favoritesAdapterListener);
    }

    private void setTranslationsByKey() {
        // Texts come from the translation lookup by key rather than from string resources.
        favoriteVodTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteVOD"));
        allTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_All_Title"));
        emptyVodFavoritesTextView.setText(ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_Empty_FavoriteVOD"));
    }

    private void setDrawables() {
        // Set the Icon Drawables
        Drawable emptyCarouselIv = ContextCompat.getDrawable(activity, R.drawable.ic_empty_vods_carousel);
        emptyVodCarouselImageView.setImageDrawable(emptyCarouselIv);
    }

    private void setRecyclerView() {
        //define the layout manager for the carousel
        myWatchVodFavoritesRV.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL,
                true));
        //improves performance
        myWatchVodFavoritesRV.setHasFixedSize(true);
        //set the adapter into the carousel
        myWatchVodFavoritesRV.setAdapter(horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout);
    }

    /**
     * These getters let code outside the holder show or hide the carousel, the empty panel and the
     * progress bar, and change the link texts.
     */
    public RecyclerView getMyWatchVodFavoritesRV() {
        return this.myWatchVodFavoritesRV;
    }

    public ConstraintLayout getEmptyVodFavoritesView() {
        return this.emptyVodFavoritesView;
    }

    public TextView getEmptyVodFavoritesTextView() {
        return this.emptyVodFavoritesTextView;
    }

    public TextView getAllTextView() {
        return allTextView;
    }

    public ImageView getMoreIcon() {
        return moreIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    // release the memory
    @Override
    public void releaseMemory() {
        // Releases the adapter first, then detaches it so the carousel no longer holds it. If the
        // adapter is already null, the carousel is not detached, though its field is still cleared
        // below.
        AppLogger.d(TAG, "releaseMemory: START");
        //releaseMemoryFromCarousel
        if (myWatchVodFavoritesRV != null) {
            if (horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout != null) {
                horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout.releaseHorizontalScrollMyWatchVODFavoritesAdapter();
                myWatchVodFavoritesRV.setAdapter(null);
                myWatchVodFavoritesRV = null;
            }
        }
        //set all local member variables to NULL
        this.activity = null;
        // After this sweep the holder must not be given data again, because
        // setVodFavoritesBaseObjectList reads the cleared adapter field.
        this.myWatchVodFavoritesRV = null;
        this.emptyVodFavoritesView = null;
        this.horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout = null;
        this.vodFavoritesBaseObjectList = null;
        this.favoriteVodTextView = null;
        this.allTextView = null;
        this.emptyVodFavoritesTextView = null;
        this.moreIcon = null;
        this.onMyWatchFavoriteVodDataEmptyListener = null;
        this.favoritesAdapterListener = null;
        this.allItemsVodContentClickedListener = null;
        this.progressBar = null;
        AppLogger.d(TAG, "releaseMemory: END");
    }


    public void invalidateViews() {
        // The null check lets this run after releaseMemory with no effect.
        if (horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout != null)
            horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout.notifyDataSetChanged();
    }

    public void setVodFavoritesBaseObjectList(List<BaseObject> favoritesBaseObjectList) {
        // Logs the new size and hands the list to the adapter. The holder does not keep the list
        // in a field of its own.
        AppLogger.d(TAG, "setVodFavoritesBaseObjectList: " + favoritesBaseObjectList.size());
        //set the data item
        horizontalScrollMyWatchVODFavoritesAdapterconstraintLayout.setVodFavoritesBaseObjectList(favoritesBaseObjectList);
    }

    /**
     * Implemented by the owner of the holder. The holder calls it from both the more icon and the
     * All text.
     */
    public interface AllItemsVodContentClickedListener {
        void onAllItemsVodClicked();
    }
}
