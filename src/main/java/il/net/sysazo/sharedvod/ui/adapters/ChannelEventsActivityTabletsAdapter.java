/*
 * Lists channels, each row holding a nested RecyclerView of that channel's programs. A parallel
 * list of ChannelProgramsFragmentAdapter objects is kept index-aligned with the channel list. It
 * is filled at construction and in setData, and setProgramsAdapter swaps in a new adapter at the
 * same index while tagging the program that is current by time. Program taps come back through
 * onProgramClicked and switch the shared linear player to full screen. showProgramsRecycler and
 * showNoPrograms act on rows already laid out and read channels from the playing manager's list by
 * the same index.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderChannelEventsActivitySingleChannel;

import java.util.ArrayList;

public class ChannelEventsActivityTabletsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ChannelProgramsFragmentAdapter.ChannelProgramsFragmentAdapterListener {

    private Activity mContext;

    private RecyclerView recyclerView;

    private ArrayList<Channel> channelArrayList;
    /**
     * Entry i belongs to channel i; getAdapterAtPosition and the bind path rely on that alignment.
     */
    private ArrayList<ChannelProgramsFragmentAdapter> adapterArrayList;

    private final String NO_PROGRAMS_ID = "NO_PROGRAMS";

    public ChannelEventsActivityTabletsAdapter(Activity context, ArrayList<Channel> channelArrayList,
                                               RecyclerView recyclerView) {

        this.mContext = context;
        this.channelArrayList = channelArrayList;
        this.recyclerView = recyclerView;

        adapterArrayList = new ArrayList<ChannelProgramsFragmentAdapter>();

        initAdaptersList(channelArrayList);
    }

    private void initAdaptersList(ArrayList<Channel> list) {

        // Each placeholder adapter is built without a RecyclerView, taking only the channel and
        // its index.
        for (int i = 0; i < list.size(); i++)
            adapterArrayList.add(new ChannelProgramsFragmentAdapter(mContext, list.get(i), i));
    }

    /**
     * adapterArrayList is rebuilt here, so adapter indices follow the new channel list.
     */
    public void setData(ArrayList<Channel> channelArrayList) {

        this.channelArrayList = channelArrayList;

        adapterArrayList.clear();
        initAdaptersList(channelArrayList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_channel_events_activity_single_channel_layout, parent, false);
        return new ItemViewHolderChannelEventsActivitySingleChannel(mContext, view, new ItemViewHolderChannelEventsActivitySingleChannel.MyViewHolderClicks() {

            @Override
            public void onShortClick(View view) {
            }

            @Override
            public void onLongClick(View view) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        ItemViewHolderChannelEventsActivitySingleChannel itemViewHolderChannelEventsActivitySingleChannel = (ItemViewHolderChannelEventsActivitySingleChannel) holder;

        // get channel title
        itemViewHolderChannelEventsActivitySingleChannel.channelName.
                setText(channelArrayList.get(position).getChannelEditorial().getTitle());

        // Three cases. More than one program always rebuilds the nested adapter and pins the
        // holder. An empty list pins the holder and shows the no-programs message. A null list or
        // exactly one program leaves the holder recyclable and also ends in the no-programs
        // message, since the check below needs more than one program.
        if ((channelArrayList.get(position).getProgramArrayList() != null) && (channelArrayList.get(position).getProgramArrayList().size() > 1)) {

            itemViewHolderChannelEventsActivitySingleChannel.setIsRecyclable(false);

            setProgramsAdapter(channelArrayList.get(position),
                    itemViewHolderChannelEventsActivitySingleChannel.recyclerView, adapterArrayList.get(position), position);
        } else if ((channelArrayList.get(position).getProgramArrayList() != null) && (channelArrayList.get(position).getProgramArrayList().size() == 0)) {
            // No programs
            itemViewHolderChannelEventsActivitySingleChannel.setIsRecyclable(false);
            checkChannelProgramsAndInitView(position, itemViewHolderChannelEventsActivitySingleChannel);
        } else {
            itemViewHolderChannelEventsActivitySingleChannel.setIsRecyclable(true);

            checkChannelProgramsAndInitView(position, itemViewHolderChannelEventsActivitySingleChannel);
        }

        // Logos are loaded only on tablets; on other devices the logo view is left untouched.
        if (Utils.isTablet(mContext))
            setChannelLogoImage(channelArrayList.get(position), itemViewHolderChannelEventsActivitySingleChannel.logoImageView);
    }

    private void setChannelLogoImage(Channel channel, ImageView imageView) {

        String url = PhotoManager.concatenateChannelLogoPath(channel);

        // With a null or empty URL nothing is loaded, and the image view is cleared.
        if ((url != null) && (!url.isEmpty()))

            Glide.with(mContext).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        else {
            Glide.with(mContext).clear(imageView);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * With more than one program the adapter is rebuilt only if the stored one reports it is not
     * initialized; otherwise the holder shows its no-programs message.
     */
    private void checkChannelProgramsAndInitView(int position, ItemViewHolderChannelEventsActivitySingleChannel itemViewHolderChannelEventsActivitySingleChannel) {

        if ((channelArrayList.get(position).getProgramArrayList() != null) && (channelArrayList.get(position).getProgramArrayList().size() > 1)) {

            itemViewHolderChannelEventsActivitySingleChannel.setIsRecyclable(false);

            if (!adapterArrayList.get(position).isInitialized())
                setProgramsAdapter(channelArrayList.get(position),
                        itemViewHolderChannelEventsActivitySingleChannel.recyclerView, adapterArrayList.get(position), position);
        } else {
            if (itemViewHolderChannelEventsActivitySingleChannel != null)
                itemViewHolderChannelEventsActivitySingleChannel.showNoProgramsMessage();
        }
    }

    @Override
    public int getItemCount() {

        return channelArrayList.size();
    }

    public ArrayList<Channel> getChannelsList() {

        return this.channelArrayList;
    }

    private void setProgramsAdapter(Channel currentChannel, RecyclerView programsRecyclerView,
                                    ChannelProgramsFragmentAdapter channelProgramsFragmentAdapter, int position) {

        // The given adapter is removed first and a new one is inserted at position. The list
        // therefore stays aligned only when the programs view is non-null; with a null view the
        // entry is dropped and later indices shift down by one.
        adapterArrayList.remove(channelProgramsFragmentAdapter);

        if ((currentChannel.getProgramArrayList() != null) && (currentChannel.getProgramArrayList().size() > 1)) {

            // The program chosen by time gets one layout code and the expanded view and becomes
            // the channel's current program; every other program gets the other code and is
            // collapsed, so exactly one row is expanded.
            int positionOfCurrent = ContentHelperUtils.getPositionOfCurrentProgramByTime(currentChannel.getProgramArrayList());

            currentChannel.getProgramArrayList().get(positionOfCurrent).setLayoutInfo(9);
            currentChannel.getProgramArrayList().get(positionOfCurrent).setExpandedView(true);

            currentChannel.setCurrentProgram(currentChannel.getProgramArrayList().get(positionOfCurrent));

            for (int i = 0; i < currentChannel.getProgramArrayList().size(); i++) {

                if (i != positionOfCurrent) {

                    currentChannel.getProgramArrayList().get(i).setLayoutInfo(10);
                    currentChannel.getProgramArrayList().get(i).setExpandedView(false);
                }
            }

            if (programsRecyclerView != null) {

                ChannelProgramsFragmentAdapter adapter = new ChannelProgramsFragmentAdapter(mContext, currentChannel, programsRecyclerView, position);

                adapterArrayList.add(position, adapter);

                programsRecyclerView.setAdapter(adapter);

                adapter.setChannelProgramsFragmentAdapterListener(this);
            }

        } else {
            // No channel programs
            if (programsRecyclerView != null) {

                // Even without enough programs a new adapter is installed, so the nested list is
                // replaced whenever a view is present.
                ChannelProgramsFragmentAdapter adapter = new ChannelProgramsFragmentAdapter(mContext, currentChannel, programsRecyclerView, position);

                adapterArrayList.add(position, adapter);

                programsRecyclerView.setAdapter(adapter);

                adapter.setChannelProgramsFragmentAdapterListener(this);
            }
        }
    }

    @Override
    public void onProgramClicked(int position) {

        // The tapped position is ignored; any program tap opens the shared linear player in full
        // screen.
        AppController.getPlayingManager().getSharedLinearPlayer().clickFullScreenButton();
    }

    public ChannelProgramsFragmentAdapter getAdapterAtPosition(int position) {

        // Positions past the channel count fall back to the first adapter: with 5 channels,
        // position 7 returns adapter 0.
        if (position >= channelArrayList.size())

            return adapterArrayList.get(0);

        return adapterArrayList.get(position);
    }

    /**
     * Notify adapter method to show programs recycler for single channel
     */
    public void showProgramsRecycler(int position) {

        // findViewByPosition returns null for rows not currently laid out, and then nothing
        // happens.
        View v = recyclerView.getLayoutManager().findViewByPosition(position);

        if (v != null) {

            RecyclerView recyclerView = v.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_recycler_view);

            if (recyclerView != null) {

                // The channel comes from the playing manager's channel list, not from
                // channelArrayList, so both lists must share the same order.
                Channel channel = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(position);

                if ((channel.getProgramArrayList() != null) && (channel.getProgramArrayList().size() > 1)) {

                    recyclerView.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_no_programs_msg_tv).setVisibility(View.GONE);
                    v.findViewById(R.id.relative_layout_container_of_progress_bar).setVisibility(View.GONE);
                } else
                    recyclerView = showNoPrograms(position);

                // The channel is read again after the visibility change, and the adapter is
                // rebuilt either way, with the nested list shown or hidden behind the no-programs
                // message.
                channel = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(position);

                setProgramsAdapter(channel, recyclerView, adapterArrayList.get(position), position);
            }
        }
    }

    /**
     * Expects the row at position to be laid out, since the found view is used without a null
     * check. It hides the nested list and progress container, shows the translated no-programs
     * text and returns the hidden list so the caller can still attach an adapter.
     */
    public RecyclerView showNoPrograms(int position) {

        View v = recyclerView.getLayoutManager().findViewByPosition(position);

        RecyclerView _recyclerView = v.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_recycler_view);
        TextView no_programs_msg = v.findViewById(R.id.item_view_holder_channel_events_activity_single_channel_no_programs_msg_tv);

        no_programs_msg.setVisibility(View.VISIBLE);
        _recyclerView.setVisibility(View.GONE);
        v.findViewById(R.id.relative_layout_container_of_progress_bar).setVisibility(View.GONE);

        no_programs_msg.setText(ContentHelperUtils.getTranslationByKey("no_current_program"));

        return _recyclerView;
    }
}
