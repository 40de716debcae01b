/*
 * Fills a channel grid whose cells show a title, the channel logo, an image of the current
 * program, a favorite toggle and a bookmark progress bar. The title and program image come from
 * the current program when there is one. The bookmark values come from ContentHelperUtils.
 * Favorite state is read from ApplicationContent, and only for a logged-in user. Taps on a cell
 * and on its favorite button go to the listener. The icon is flipped locally at the same time, and
 * reset from the stored state on each bind.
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
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderChannelGrid;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class ChannelsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ChannelsGridAdapter";
    private ArrayList<Channel> channelArrayList;
    private ChannelsGridAdapterListener listener;
    private Activity mContext;

    private boolean isCatchup = true;
    private RecyclerView recyclerView;

    /**
     * recyclerGrid must be the RecyclerView showing this adapter, because item clicks are mapped
     * to positions through it.
     */
    public ChannelsGridAdapter(Activity context, ArrayList<Channel> channelArrayList, ChannelsGridAdapterListener listener, RecyclerView recyclerGrid) {
        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.listener = listener;
        this.recyclerView = recyclerGrid;
    }

    /**
     * The list reference is swapped without a notify call, so the grid redraws only after the
     * caller notifies the adapter.
     */
    public void setData(ArrayList<Channel> data) {
        this.channelArrayList = data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_channel, parent, false);
        ItemViewHolderChannelGrid item = new ItemViewHolderChannelGrid(mContext, v, new ItemViewHolderChannelGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                // The layout position at click time indexes the current list, so a recycled holder
                // reports the channel it now shows.
                int currentIndex = recyclerView.getChildLayoutPosition(view);
                listener.onChannelItemClick(channelArrayList.get(currentIndex));
            }

            @Override
            public void onLongClick(View view) {

            }
        });

        return item;
    }




    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder i_, final int position) {

        // The position captured here is used by the favorite click listener set below. A new
        // listener replaces the old one on every bind.
        final ItemViewHolderChannelGrid holder = ((ItemViewHolderChannelGrid) i_);


        //Show the current program title, or the channel's editorial title when there is no current program
        if (channelArrayList.get(position).getCurrentProgram() != null) {
            // The program title takes precedence. The editorial title is shown only when the
            // channel has no current program.
            holder.item_title_text_view.setText(channelArrayList.get(position).getCurrentProgram().getTitle());

        } else {

            holder.item_title_text_view.setText(channelArrayList.get(position).getChannelEditorial().getTitle());

        }

        //Report favorite button clicks to the listener and toggle the heart icon
        holder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the favorite state read before the icon changes.
                // toggleFavoriteIcon then shows the icon for the opposite of the state it is
                // given.
                listener.onChannelFavoriteButtonClicked(channelArrayList.get(position), isFavoriteContent(position), holder.item_toggle_favorites_button);
                toggleFavoriteIcon(isFavoriteContent(position), holder.item_toggle_favorites_button, position);

            }
        });

        // The icon is set from the stored favorite state on every bind, so a recycled holder does
        // not keep a toggled icon from another row.
        if (isFavoriteContent(position)) {
            setFavoriteIcon( true , holder.item_toggle_favorites_button);
        } else {
            setFavoriteIcon( false , holder.item_toggle_favorites_button);
        }

        // Loaded only when the activity reference is not null, using the same cache rules as the
        // catchup grid.
        String imagePath = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));

        if(mContext != null){
            Glide.with(mContext).load(imagePath).transition(DrawableTransitionOptions.withCrossFade()).apply(getRequestOptionsForLogo(holder)).into(holder.item_poster_image_view);
        }


        //Load the current program image only when the program has promo images
        String channelImagePath = "";
        // Stays empty unless a current program exists and its promo image list has at least one
        // entry. For example, a program with an empty promo list leaves the path empty and reaches
        // the clearing branch.
        if(channelArrayList.get(position).getCurrentProgram() != null && channelArrayList.get(position).getCurrentProgram().getPromoImages() != null && channelArrayList.get(position).getCurrentProgram().getPromoImages().size() > 0) {
            channelImagePath = PhotoManager.concatenateChannelCurrentProgramImagePath(channelArrayList.get(position).getCurrentProgram());
        }

        // An empty path, meaning no current program or no promo images, clears the program image
        // so a recycled holder does not keep the previous row's image.
        if(mContext != null && !channelImagePath.isEmpty()){
            Glide.with(mContext).load(channelImagePath).transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().fitCenter()).into(holder.item_current_program_image_view);
        } else {
            if (mContext != null) {
                Glide.with(mContext).clear(holder.item_current_program_image_view);
            }
            holder.item_current_program_image_view.setImageDrawable(null);
        }

        // With a current program, the bar is shown and its max set, then it animates from 0 to the
        // bookmark position over 600 ms on every bind. Any exception here is printed and ends
        // binding, after the title, icon and images are already set.
        try {
            if (channelArrayList.get(position).getCurrentProgram() != null) {
                holder.bookmarksProgressBar.setVisibility(View.VISIBLE);
                int maxValue = ContentHelperUtils.getChannelBookmarkMax(channelArrayList.get(position));
                int progressValue = ContentHelperUtils.getChannelBookmarkPosition(channelArrayList.get(position));

                holder.bookmarksProgressBar.setMax(maxValue);

                Utils.ProgressBarAnimation anim = new Utils.ProgressBarAnimation(holder.bookmarksProgressBar, 0, progressValue);

                anim.setDuration(600);
                holder.bookmarksProgressBar.startAnimation(anim);
            } else {
                // Stops an animation started in an earlier bind before resetting progress.
                // INVISIBLE hides the bar but keeps its space in the cell.
                holder.bookmarksProgressBar.clearAnimation();
                holder.bookmarksProgressBar.setProgress(0);
                holder.bookmarksProgressBar.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes at the poster view's current measured size, which is 0 for a view not laid out yet.
     * With the global clear-cache flag set, disk and memory caching are skipped.
     */
    private RequestOptions getRequestOptionsForLogo(ItemViewHolderChannelGrid holder) {
        RequestOptions requestOptions;
        if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
            requestOptions = new RequestOptions().fitCenter().override(holder.item_poster_image_view.getWidth(), holder.item_poster_image_view.getHeight());
        } else {
            requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter().override(holder.item_poster_image_view.getWidth(), holder.item_poster_image_view.getHeight());
        }
        return requestOptions;
    }



    @Override
    public int getItemCount() {
        return channelArrayList.size();
    }


    /**
     * Receives channel item clicks and favorite button clicks.
     */
    public interface ChannelsGridAdapterListener {
        /**
         * isFavorite is the state read before the click, and button is the favorite button of the
         * clicked cell.
         */
        void onChannelFavoriteButtonClicked(Channel channel, boolean isFavorite, ImageButton button);

        void onChannelItemClick(Channel channel);

    }

    public boolean isCatchup() {
        return isCatchup;
    }

    public void setCatchup(boolean catchup) {
        isCatchup = catchup;
    }

    /**
     * The icon resource for each state is chosen by PhotoManager.
     */
    private void setFavoriteIcon(boolean isFavorite , ImageButton button ){
        if(isFavorite){
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
        }else{
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * Shows the icon for the opposite of isFavorite: false gives the favorite icon and true the
     * non-favorite one. The position argument is not read.
     */
    private void toggleFavoriteIcon(boolean isFavorite , ImageButton button , int postion) {
        if (!isFavorite) {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));

        } else {
            button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
        }
    }

    /**
     * A logged-out user always gets false. Otherwise ApplicationContent is asked about the
     * channel's technical id, with an empty second argument.
     */
    public boolean isFavoriteContent(int postion) {
        if(AppController.getIsLoggedIn()){
            if(ApplicationContent.getInstance().isFavoriteContent(this.channelArrayList.get(postion).getTechnical().getId(), "")){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Returns false if the user, the linear products or their result list is null. Otherwise it
     * returns true as soon as any product id of the channel equals the purchased item origin key
     * of any result. For example, channel products A and B against a single result with key B
     * match on the second product.
     */
    private boolean isAllowedContentForUser(int postion) {
        if (UserLoginData.getUser() == null || UserLoginData.getUser().getLinearProducts() == null || UserLoginData.getUser().getLinearProducts().getResult() == null) {
            return false;
        }
        for (int i = 0; i < channelArrayList.get(postion).getTechnical().getProducts().size(); i++) {
            for (int j = 0; j <  UserLoginData.getUser().getLinearProducts().getResult().size(); j++)
                if (((Channel.Product) channelArrayList.get(postion).getTechnical().getProducts().get(i)).getId().equals(((AccountUidResponse.Result) UserLoginData.getUser().getLinearProducts().getResult().get(j)).getPurchasedItemOriginKey()) ) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Returns the adapter's own list object, not a copy.
     */
    public ArrayList<Channel> getChannelsList() {
        return channelArrayList;
    }

}
