/*
 * Shows a list of channels as logo-only items in a DiscreteScrollView, loading each channel's logo
 * into its holder through Glide. The adapter keeps a reference to the caller's list. setList swaps
 * that list and redraws every item. Each bind reads a global clear-cache flag to decide whether
 * Glide may cache the logo on disk and in memory.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderLogoChannel;
import il.net.sysazo.sharedvod.ui.costum_views.player_recyclerview.DiscreteScrollView;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class ChannelEvetsActivityLogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Channel> channels;
    private float oldX;
    private Activity activity;
    private DiscreteScrollView recyclerView;
    private int width =  0;

    /**
     * Keeps the caller's list object, not a copy, so changes the caller makes to it appear here
     * once the adapter is notified. The screen width is read once, at construction.
     */
    public ChannelEvetsActivityLogoAdapter(Activity activity, ArrayList<Channel> channels, DiscreteScrollView recyclerView) {
        this.channels = channels;
        this.activity = activity;
        this.recyclerView = recyclerView;
        width = Utils.getWidth(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_view_holder_logo_channel_layout, viewGroup, false);
        // The holder also receives the activity, which is kept separately from the parent's
        // context.
        return new ItemViewHolderLogoChannel(activity, v);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        final ItemViewHolderLogoChannel viewHolderMainBanner = ((ItemViewHolderLogoChannel) viewHolder);

        // A null or empty logo path takes the else branch instead of starting a Glide request.
        String imagePath = PhotoManager.concatenateChannelLogoPath(channels.get(i));
        if (imagePath != null && !imagePath.isEmpty()) {
            Glide.with(activity).load(imagePath).transition(DrawableTransitionOptions.withCrossFade())
                    .apply(getRequestOptionsForLogo(viewHolderMainBanner.image_view_center_logo, viewHolderMainBanner))
                    .into(viewHolderMainBanner.image_view_center_logo);
        } else {
            // Clearing cancels any load still pending for this recycled view, so a late request
            // for an earlier row cannot fill it. Setting a null drawable then removes the logo
            // that row left behind.
            Glide.with(activity).clear(viewHolderMainBanner.image_view_center_logo);
            viewHolderMainBanner.image_view_center_logo.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }



    public ArrayList<Channel> getList() {
        return channels;
    }

    /**
     * Takes a raw ArrayList. notifyDataSetChanged then rebinds every visible item against the new
     * list.
     */
    public void setList(ArrayList list) {
        this.channels = list;
        notifyDataSetChanged();

    }


    /**
     * Both branches fit the logo centered and decode it at the view's layout-params size minus 15
     * pixels wide and 5 pixels high. For example, params of 200 by 100 give a 185 by 95 target.
     * When the global clear-cache flag is set, disk and memory caching are both turned off, so the
     * logo is fetched again on every bind.
     */
    private RequestOptions getRequestOptionsForLogo(ImageView imageView, ItemViewHolderLogoChannel viewHolderMainBanner) {
        RequestOptions requestOptions;
        if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
            requestOptions = new RequestOptions().fitCenter().override(imageView.getLayoutParams().width - 15, imageView.getLayoutParams().height - 5);
        } else {
            requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).fitCenter()
                    .override(imageView.getLayoutParams().width - 15, imageView.getLayoutParams().height - 5);
        }
        return requestOptions;
    }

}
