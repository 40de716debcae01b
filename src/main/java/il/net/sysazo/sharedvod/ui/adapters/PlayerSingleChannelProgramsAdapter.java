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
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPlayerSingleChannelProgram;

import java.util.ArrayList;

/**
 * Inner list for one channel: the current program, the next two, and blank filler rows.
 */
public class PlayerSingleChannelProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Program> programsArrayList;

    private Activity mContext;
    private RecyclerView recyclerView;


    /**
     * channelIndex must point at the same channel in the playing manager's channel list, because
     * the current program's id is looked up there.
     */
    public PlayerSingleChannelProgramsAdapter(Activity context, ArrayList<Program> programArrayList, RecyclerView recyclerView, int channelIndex) {
        this.mContext = context;
        this.programsArrayList = programArrayList;
        this.recyclerView = recyclerView;

        // Keep the current program and the two following it, then pad with empty programs
        if (programsArrayList != null && programsArrayList.size() > 3) {

            // If no id matches, the window starts at index 1. Entries past the end of the list
            // are skipped, so a match near the end keeps fewer than three programs.
            int currentProgramPositionInList = 1;
            ArrayList<Program> nextThreePrograms = new ArrayList<>();

            for (int i = 0; i < programsArrayList.size(); i++) {
                if (((Channel) AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList().get(channelIndex)).getCurrentProgram().getId().equals(programsArrayList.get(i).getId())) {
                    currentProgramPositionInList = i;
                    break;
                }
            }

            for (int i = currentProgramPositionInList; i < currentProgramPositionInList + 3 && i < programsArrayList.size(); i++) {
                nextThreePrograms.add(programsArrayList.get(i));
            }

            // Tablets get 8 blank programs and phones get 1, so the list ends with up to 11 or 4
            // entries.
            if (Utils.isTablet(context)) {
                for (int i = 0; i < 8; i++) {
                    nextThreePrograms.add(new Program());
                }
            } else {
                nextThreePrograms.add(new Program());
            }

            // Uses a new list, so the Channel's own program list is left whole.
            // Lists of 3 or fewer are left as they are.
            programsArrayList = nextThreePrograms;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_player_single_channel_program, parent, false);
        return new ItemViewHolderPlayerSingleChannelProgram(mContext, view, new ItemViewHolderPlayerSingleChannelProgram.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                int index = recyclerView.getChildLayoutPosition(view);
            }

            @Override
            public void onLongClick(View view) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only real programs in the first three rows get title and time. Padding rows are blanked.
        ItemViewHolderPlayerSingleChannelProgram viewHolderChannel = (ItemViewHolderPlayerSingleChannelProgram) holder;
        if (position < 3 && programsArrayList.get(position).getPeriod() != null) {

            viewHolderChannel.item_title_text_view.setText(programsArrayList.get(position).getTitle());
            String programDateTime = ContentHelperUtils.getDateFromMilli(
                    programsArrayList.get(position).getPeriod().getStart(), "HH:mm");
            viewHolderChannel.item_start_time_text_view.setText(programDateTime);
        } else {
            viewHolderChannel.item_title_text_view.setText("");
            viewHolderChannel.item_start_time_text_view.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return programsArrayList.size();
    }
}
