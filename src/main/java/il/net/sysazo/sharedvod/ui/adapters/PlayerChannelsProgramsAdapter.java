/*
 * Binds a vertical list of channels, each row showing a channel label, its logo and a nested list
 * of that channel's programs. For each channel that has programs, onBindViewHolder builds a
 * PlayerSingleChannelProgramsAdapter for the row's inner RecyclerView and attaches one shared
 * scroll listener to it. Whenever an inner list scrolls with a positive dy, that listener calls
 * the OnChannelProgramsScrolledUpListener given to the constructor and jumps the list back to its
 * first item. Tapping a row smooth-scrolls the outer list to that row.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPlayerChannel;

import java.util.ArrayList;

public class PlayerChannelsProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference. setData replaces it without calling any notify method, so the rows on
     * screen change only after a later notify or rebind.
     */
    private ArrayList<Channel> channelArrayList;

    private Activity mContext;
    private RecyclerView recyclerView;
    private OnChannelProgramsScrolledUpListener upListener;
    /**
     * Used only inside programsScrollListener, where each handled scroll sets it and clears it in
     * the same call, so it is false between calls.
     */
    private boolean isScrollUpCalled;

    /**
     * Holds only the adapter created by the most recent bind, so updateSingleChannelAdapter
     * refreshes that one row's program list.
     */
    private PlayerSingleChannelProgramsAdapter singleChannelAdapter;

    public PlayerChannelsProgramsAdapter(Activity context, ArrayList<Channel> channelArrayList, RecyclerView recyclerView, OnChannelProgramsScrolledUpListener upListener) {
        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.recyclerView = recyclerView;
        this.upListener = upListener;

        this.isScrollUpCalled = false;
    }

    public void setData(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = channelArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_player_channel_fragment, parent, false);
        return new ItemViewHolderPlayerChannel(mContext, view, new ItemViewHolderPlayerChannel.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                // Maps the tapped row view back to its position in the outer list, which is then
                // scrolled into view.
                int index = recyclerView.getChildLayoutPosition(view);
                recyclerView.smoothScrollToPosition(index);
            }

            @Override
            public void onLongClick(View view) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ItemViewHolderPlayerChannel viewHolderChannel = (ItemViewHolderPlayerChannel) holder;

            // The label is the translated "big_player_channel" text, a space, then the TV channel
            // value from the channel's editorial.
            viewHolderChannel.channelName.setText(ContentHelperUtils.getTranslationByKey("big_player_channel") + " " + channelArrayList.get(position).getChannelEditorial().getTvChannel());

            String url = PhotoManager.concatenateChannelLogoPath(channelArrayList.get(position));
            // A null or empty logo path skips the image load and clears the image.
            if (!(url == null || url.isEmpty())) {
                Glide.with(mContext)
                        .load(url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolderChannel.logoImageView);
            } else {
                Glide.with(mContext).clear(viewHolderChannel.logoImageView);
            }

            // A null or empty program list falls through to setAdapter(null), so a recycled row
            // does not keep showing the previous channel's programs.
            if (channelArrayList.get(position).getProgramArrayList() != null && channelArrayList.get(position).getProgramArrayList().size() > 0) {

                // The row position is passed as the channel index so the inner adapter can find
                // this channel's current program.
                singleChannelAdapter = new PlayerSingleChannelProgramsAdapter(mContext,
                        channelArrayList.get(position).getProgramArrayList(), viewHolderChannel.recyclerView, position);
                viewHolderChannel.recyclerView.setAdapter(singleChannelAdapter);
                setScrollListener(viewHolderChannel.recyclerView);

            } else if ((channelArrayList.get(position).getProgramArrayList() != null) && (channelArrayList.get(position).getProgramArrayList().size() > 0)) {
                singleChannelAdapter = new PlayerSingleChannelProgramsAdapter(mContext,
                        channelArrayList.get(position).getProgramArrayList(), viewHolderChannel.recyclerView, position);
                viewHolderChannel.recyclerView.setAdapter(singleChannelAdapter);
                setScrollListener(viewHolderChannel.recyclerView);
            } else {
                viewHolderChannel.recyclerView.setAdapter(null);
            }

        } catch (Exception e) {
            // An exception anywhere in the bind is printed and the remaining steps are skipped, so
            // the row can keep views from its previous binding.
            e.printStackTrace();
        }
    }


    public void updateSingleChannelAdapter() {
        if (singleChannelAdapter != null) {
            singleChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are rebound with the same inner RecyclerView, so removing before adding keeps the one
     * shared listener registered at most once per list.
     */
    private void setScrollListener(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(programsScrollListener);
        recyclerView.addOnScrollListener(programsScrollListener);
    }

    private final RecyclerView.OnScrollListener programsScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The callback fires on every onScrolled call with a positive dy, and
                // scrollToPosition(0) then resets the list that scrolled.
                if (dy > 0) {
                    if (!isScrollUpCalled) {
                        isScrollUpCalled = true;
                    }
                    if (isScrollUpCalled) {
                        upListener.onChannelProgramsScrollUp();
                        isScrollUpCalled = false;

                        recyclerView.scrollToPosition(0);
                    }
                }
            }
    };


    @Override
    public int getItemCount() {
        // Reads the list directly, so the constructor and setData need a non-null list.
        return channelArrayList.size();
    }

    /**
     * Implemented by the owner to react when a program list is scrolled. It is called from
     * programsScrollListener on the UI thread.
     */
    public interface OnChannelProgramsScrolledUpListener {
        void onChannelProgramsScrollUp();
    }

    /**
     * Returns the live list, the same one the adapter binds from.
     */
    public ArrayList<Channel> getChannelsList() {
        return this.channelArrayList;
    }
}
