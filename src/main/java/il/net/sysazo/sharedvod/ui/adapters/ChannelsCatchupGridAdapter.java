/*
 * Fills a catchup grid with channel cells showing the channel number, title and logo, and passes a
 * tapped cell's Channel to a listener. The click callback is attached once per holder, when it is
 * created. The tapped position is looked up through the RecyclerView at click time, so a recycled
 * holder reports the channel it currently shows. setData replaces the list reference without
 * notifying. The isCatchup flag is only stored and read back.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderChannelCatchupGrid;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class ChannelsCatchupGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ChannelsCatchupGridAdapter";
    private ArrayList<Channel> channelArrayList;
    private Activity mContext;
    private ChannelsCatchupGridAdapterListener listener;
    private boolean isCatchup = true;
    private RecyclerView recyclerView;

    /**
     * recyclerGrid has to be the RecyclerView that shows this adapter, because clicks are turned
     * into list positions through it.
     */
    public ChannelsCatchupGridAdapter(Activity context, ArrayList<Channel> channelArrayList, ChannelsCatchupGridAdapterListener listener, RecyclerView recyclerGrid) {
        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.listener = listener;
        this.recyclerView = recyclerGrid;
    }
    /**
     * No notify call is made here, so the grid shows the new list only after the caller notifies
     * the adapter.
     */
    public void setData(ArrayList<Channel> data) {
        this.channelArrayList = data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_catchup_channels, parent, false);
        ItemViewHolderChannelCatchupGrid item = new ItemViewHolderChannelCatchupGrid(mContext, v, new ItemViewHolderChannelCatchupGrid.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                AppLogger.d(TAG, "onShortClick: ");
                // The child's layout position is used directly as the index into the current
                // channel list.
                int currentIndex = recyclerView.getChildLayoutPosition(view);
                listener.onChannelItemClick(channelArrayList.get(currentIndex));
            }

            @Override
            public void onLongClick(View view) {
                AppLogger.d(TAG, "onLongClick: ");
            }
        });

        return item;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {

        ItemViewHolderChannelCatchupGrid holder = ((ItemViewHolderChannelCatchupGrid)holder_);

        // The channel number from the editorial data is turned into text with String.valueOf
        // before it is set.
        holder.item_channel_number_text_view.setText(
                String.valueOf(channelArrayList.get(position).getChannelEditorial().getTvChannel()));

        holder.item_title_text_view.setText(channelArrayList.get(position).getChannelEditorial().getTitle());

        String imagePath = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));

        // When the activity reference is null no load is started, and the poster view keeps
        // whatever image it showed before.
        if (mContext != null) {
            Glide.with(mContext).load(imagePath).transition(DrawableTransitionOptions.withCrossFade()).apply(getRequestOptionsForLogo(holder)).into(holder.item_poster_image_view);
        }


    }

    /**
     * The override size is the poster view's current width and height, which Android reports as 0
     * for a view that has not been laid out yet. With the global clear-cache flag set, disk and
     * memory caching are skipped.
     */
    private RequestOptions getRequestOptionsForLogo(ItemViewHolderChannelCatchupGrid holder) {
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
        // The count follows whichever list setData last assigned, even before the adapter is
        // notified.
        return channelArrayList.size();
    }


    /**
     * Receives clicks on catchup channel items.
     */
    public interface ChannelsCatchupGridAdapterListener {
        /**
         * Called with the Channel at the tapped cell's layout position.
         */
        void onChannelItemClick(Channel channel);
    }

    /**
     * Defaults to true. Nothing in this adapter reads it besides this getter.
     */
    public boolean isCatchup() {
        return isCatchup;
    }

    public void setCatchup(boolean catchup) {
        isCatchup = catchup;
    }
    /**
     * Returns the adapter's own list object, so changes made through it affect what the grid
     * binds.
     */
    public ArrayList<Channel> getChannelsList() {
        return channelArrayList;
    }

}
