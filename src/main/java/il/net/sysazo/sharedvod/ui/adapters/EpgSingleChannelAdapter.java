/*
 * Shows one channel's programs as rows, each with a title and an HH:mm start time, read straight
 * from the Channel's own program list by row position. On a tap, the adapter finds the channel
 * with the same editorial id in the playing manager's channel list and passes both channels to the
 * listener. Rows titled with the translated "no_current_program" text are not passed on.
 * setPrograms puts a new list on the Channel and redraws every row.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderEpgSingleDayProgram;

import java.util.ArrayList;

public class EpgSingleChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private Channel channel;
    private EpgSingleDayAdapterListener listener;
    private RecyclerView recyclerView;
    private ArrayList<Channel> channelArrayList;

    public EpgSingleChannelAdapter(Activity context,
                                   Channel channel,
                                   EpgSingleDayAdapterListener callback,
                                   RecyclerView recyclerView,
                                   ArrayList<Channel> channelArrayList) {
        this.mContext = context;
        this.channel = channel;
        this.listener = callback;
        this.recyclerView = recyclerView;
        this.channelArrayList = channelArrayList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_epg_single_day_program_layout, parent, false);

        return new ItemViewHolderEpgSingleDayProgram(mContext, view, new ItemViewHolderEpgSingleDayProgram.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {
                // The layout position of the tapped row is used directly as the index into the
                // channel's program list.
                int currentProgram = recyclerView.getChildLayoutPosition(v);

                // Stays 0 when no channel in the playing manager's list has this editorial id, so
                // the listener then gets the first channel. For example, with ids [A, B, C] and
                // this channel B, the loop stops at i = 1.
                int channelPos = 0;
                for (int i = 0; i < AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().size(); i++) {
                    if (AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(i).getChannelEditorial().getId().equals(channel.getChannelEditorial().getId())) {
                        channelPos = i;
                        break;
                    }
                }

                // Placeholder rows whose title equals the translated "no_current_program" text are
                // ignored, so no click reaches the listener for them.
                if (!channel.getProgramArrayList().get(currentProgram).getTitle().equals(ContentHelperUtils.getTranslationByKey("no_current_program"))) {
                    // The listener gets this adapter's Channel, the row index and the matching
                    // instance from the global channel list, which may be a different object with
                    // the same id.
                    listener.onProgramClick(channel, currentProgram, AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(channelPos));
                }
            }

            @Override
            public void onLongClick(View v) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderEpgSingleDayProgram myHolder = (ItemViewHolderEpgSingleDayProgram) holder;

        // With no program list the holder keeps whatever title and time it showed before.
        if (channel.getProgramArrayList() == null) {
            return;
        }

        myHolder.item_title_text_view.setText(channel.getProgramArrayList().get(position).getTitle());

        // A start of -1 leaves the time empty. Any other value goes through getDateFromMilli with
        // the 24-hour "HH:mm" pattern.
        myHolder.item_start_time_text_view.setText((channel.getProgramArrayList().get(position).getPeriod()
                .getStart() == -1 ? "" : ContentHelperUtils.getDateFromMilli(channel.getProgramArrayList().get(position).getPeriod()
                .getStart(), "HH:mm")));
    }


    @Override
    public int getItemCount() {
        return channel.getProgramArrayList().size();
    }

    /**
     * The list is stored on the Channel object rather than in the adapter, and all rows are then
     * redrawn.
     */
    public void setPrograms(ArrayList<Program> programs) {
        channel.setProgramArrayList(programs);
        notifyDataSetChanged();
    }

    public interface EpgSingleDayAdapterListener {
        void onProgramClick(Channel channel, int currentProgram, Channel clickedChannel);
    }
}
