package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderEPGChannel;
import il.net.sysazo.sharedvod.ui.fragments.EPGFragment;

import java.util.ArrayList;

/**
 * Vertical list of channels. Each row holds its own horizontal adapter with that channel's
 * programs.
 */
public class EPGFragmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    // Campos
    private Activity mContext;
    private ArrayList<Channel> channelArrayList;
    private EPGFragment epgFragment;
    private RecyclerView recyclerView;
    private ArrayList<EpgSingleChannelAdapter> epgSingleChannelAdapters;
    private int counter;


    //Constructor
    public EPGFragmentsAdapter(Activity mContext, ArrayList<Channel> channelArrayList, EPGFragment epgFragment, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.channelArrayList = channelArrayList;
        this.epgFragment = epgFragment;
        this.recyclerView = recyclerView;

        this.epgSingleChannelAdapters = new ArrayList<>();
    }


    //Functions
    public void setData(ArrayList<Channel> channelArrayList,int position){
        // Replaces the list without notifying the adapter, so callers must refresh it themselves.
        this.channelArrayList = channelArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_epg_channel_fragment, parent, false);

        return new ItemViewHolderEPGChannel(mContext, view, new ItemViewHolderEPGChannel.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {
                recyclerView.getChildLayoutPosition(v);
            }

            @Override
            public void onLongClick(View v) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolderEPGChannel channelGridItemViewHolder = (ItemViewHolderEPGChannel) holder;

        //Set up the logo of this current channel
        String logoPath = PhotoManager.concatenateChannelLogoPath(this.channelArrayList.get(position));

        Glide.with(this.mContext)

                .load(logoPath)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(channelGridItemViewHolder.logoImageView);

        /*
        Scenario A - There is an Program list to work with
         */
        if (this.channelArrayList.get(position).getProgramArrayList() != null && this.channelArrayList.get(position).getProgramArrayList().size() > 0) {

            channelGridItemViewHolder.setIsRecyclable(false);//to make sure that the data is actully binded by it's current possition
            //Set up the Second adapter (Horizontal Recycler View) which contains the schedule of each hour:
            EpgSingleChannelAdapter singleChannelAdapter = new EpgSingleChannelAdapter(mContext, this.channelArrayList.get(position), epgFragment, channelGridItemViewHolder.recyclerView, channelArrayList);
            channelGridItemViewHolder.recyclerView.setAdapter(singleChannelAdapter);
        }
        /*
        Scenario B - There is no programs list to work with, poll for it a limited number of times
         */
        else
        {
            // The row stays recyclable until its programs arrive.
            channelGridItemViewHolder.setIsRecyclable(true);


            // Polls for programs: first after 400 ms, then every 200 ms, for at most 20 checks.
            // The last check comes 400 + 19 × 200 = 4200 ms after bind. The bind position is
            // captured, so later checks look at that index.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                // Shadows the adapter field, so each poll counts on its own.
                int counter = 0;

                @Override
                public void run() {
                    if (channelGridItemViewHolder.getAdapterPosition() != position) {
                        return;
                    }
                    if (channelArrayList.get(position).getProgramArrayList() != null && channelArrayList.get(position).getProgramArrayList().size() > 0) {
                        channelGridItemViewHolder.setIsRecyclable(false);//to make sure that the data is actully binded by it's current possition
                        //Set up the Second adapter (Horizontal Recycler View) which contains the schedule of each hour:
                        EpgSingleChannelAdapter singleChannelAdapter = new EpgSingleChannelAdapter(mContext, channelArrayList.get(position), epgFragment, channelGridItemViewHolder.recyclerView, channelArrayList);
                        channelGridItemViewHolder.recyclerView.setAdapter(singleChannelAdapter);

                    } else {
                        if (++counter < 20) {
                            handler.postDelayed(this, 200);
                        }

                    }
                }
            };
            handler.postDelayed(runnable, 400);
        }

    }

    @Override
    public int getItemCount() {
        // The channel list must not be null.
        return this.channelArrayList.size();
    }

    public ArrayList<Channel> getChannelsList() {
        return this.channelArrayList;
    }


    //Callback Listener Interface
    public interface ChannelsGridAdapterListener  {
        void onChannelItemClick(Channel channel);

        /**
         * On click event for the favorite button
         * @param channel channel which his favorite flag was changed
         * @param b new flag value
         */
        void onChannelFavoriteButtonClicked(Channel channel, boolean b);
    }


}
