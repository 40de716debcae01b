/*
 * Lists the programs of one channel in a player pager, showing each program's start time as
 * "HH:mm" and its title in a single row layout. The item count and view type come from the stored
 * program list, which setList can replace, while binding reads the channel's own program list by
 * position.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderPlayerPagerProgram;

import java.util.ArrayList;

public class PlayerChannelProgramsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Activity activity;
    private RecyclerView recyclerView;
    private ArrayList<Program> programArrayList;
    private Channel channel;


    /**
     * Keeps the channel's own program list as the initial data; the RecyclerView is kept so click
     * callbacks can turn a row view into its position.
     */
    public PlayerChannelProgramsFragmentAdapter(Activity activity, Channel channel, RecyclerView recyclerView) {
        this.channel = channel;
        this.programArrayList = channel.getProgramArrayList();
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_player_pager_program_layout, parent, false);
        // Every view type gets the same program row layout; the viewType argument is not used to
        // pick one.
        return new ItemViewHolderPlayerPagerProgram(activity, v, new ItemViewHolderPlayerPagerProgram.MyViewHolderClicks() {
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

        ItemViewHolderPlayerPagerProgram viewHolder = (ItemViewHolderPlayerPagerProgram) holder;

        // The program period start in milliseconds is formatted by ContentHelperUtils with the
        // pattern "HH:mm", giving hours and minutes such as 21:30.
        viewHolder.programStartTimeTV.setText(ContentHelperUtils.getDateFromMilli(((Program) channel.getProgramArrayList().get(position)).getPeriod().getStart(), "HH:mm"));


        viewHolder.programNameTv.setText(((Program) channel.getProgramArrayList().get(position)).getTitle());
    }


    @Override
    public int getItemCount() {
        return programArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public ArrayList<Program> getList() {
        return programArrayList;
    }

    /**
     * Replaces the whole list and redraws every row; the raw type accepts any ArrayList, so the
     * caller must pass Program elements or getItemViewType will fail with a cast error.
     */
    public void setList(ArrayList list) {
        this.programArrayList = list;
        notifyDataSetChanged();
    }

    /**
     * The view type is each program's layout info value.
     */
    @Override
    public int getItemViewType(int position) {
        return programArrayList.get(position).getLayoutInfo();
    }
}
