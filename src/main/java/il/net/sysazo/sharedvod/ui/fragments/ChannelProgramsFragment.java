/*
 * Shows one channel's program schedule as a vertical list, with a progress spinner while data is
 * pending and a message when there are no programs. The host first calls setChannelInfo to attach
 * the channel and its position. It then calls setChannelPrograms when data arrives. That call
 * either builds a ChannelProgramsFragmentAdapter over the channel's list or shows the empty
 * message. The fragment also listens to the adapter, so a tapped program is scrolled near the top
 * of the list.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelProgramsFragmentAdapter;

public class ChannelProgramsFragment extends Fragment implements ChannelProgramsFragmentAdapter.ChannelProgramsFragmentAdapterListener {

    private int counter = 0;
    private int fragmentPosition = 0;
    private Channel channel;
    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private ProgressBar progressBar;
    private TextView noBroadCastMessageTv;
    /**
     * Stays null until setProgramsAdapter runs with a created view, so onResume treats null as
     * "still loading".
     */
    private ChannelProgramsFragmentAdapter fragmentAdapter;
    private float scale = 0.0f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the user-visible hint off, so the fragment counts as not shown to the user
        // until that hint is changed.
        setUserVisibleHint(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the spinner only while neither the program list nor the empty message is on
        // screen. This relies on onCreateView having already set the views, as it does before
        // onResume.
        if (fragmentAdapter == null && noBroadCastMessageTv.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_programs_fragment_layout, container, false);
        setUpUiElements(view);
        return view;
    }

    private void setUpUiElements(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.channel_programs_fragment_recycler_view);
        // Changes to the list's contents do not resize the RecyclerView itself, which lets it skip
        // a full relayout on updates.
        recyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        progressBar = (ProgressBar) v.findViewById(R.id.channel_programs_fragment_progress_bar);
        noBroadCastMessageTv = (TextView) v.findViewById(R.id.channel_programs_fragment_no_broadcast_message_tv);
        noBroadCastMessageTv.setText(ContentHelperUtils.getTranslationByKey("no_current_program"));

    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannelPrograms(Programs programs) {
        // An empty, null or list-less Programs takes the same path as no data at all: the "no
        // current program" message is shown.
        if (programs != null && programs.getProgramArrayList() != null && programs.getProgramArrayList().size() > 0) {
            // Needs setChannelInfo to have run first, because this dereferences the channel.
            if (this.channel.getProgramArrayList().size() > 0)
                this.channel.getProgramArrayList().clear();
            this.channel.setProgramArrayList(programs.getProgramArrayList());
            setProgramsAdapter();
        } else {
            showNoLinearBroadCastMessage();
        }
    }


    public void setChannelInfo(Channel channel, int position) {
        this.channel = channel;
        this.fragmentPosition = position;
    }

    public int getFragmentPosition() {
        return fragmentPosition;
    }

    public void setProgramsAdapter() {
        // Without a channel or with an empty list, nothing is built, and the spinner or message
        // stays as it was.
        if (channel == null || channel.getProgramArrayList() == null || channel.getProgramArrayList().size() <= 0) {
            return;
        }
        // Flags the second entry (index 1) with layout info 9 and an expanded view. With three
        // programs, only the one at index 1 is changed. With one program, nothing is changed.
        if (channel.getProgramArrayList().size() > 1 && channel.getProgramArrayList().get(1) != null) {
            ((Program) channel.getProgramArrayList().get(1)).setLayoutInfo(9);
            ((Program) channel.getProgramArrayList().get(1)).setExpandedView(true);
        }
        // If called before onCreateView, no adapter is created, and fragmentAdapter stays null.
        if (recyclerView != null) {
            fragmentAdapter = new ChannelProgramsFragmentAdapter(getActivity(), channel, recyclerView, fragmentPosition);
            recyclerView.setAdapter(fragmentAdapter);
            fragmentAdapter.setChannelProgramsFragmentAdapterListener(this);

            noBroadCastMessageTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the position and scale in the argument bundle only. The channel is not set here, so
     * setChannelInfo must still be called.
     */
    public static Fragment newInstance(@NonNull ChannelEventsActivity context, int position, float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", position);
        b.putFloat("scale", scale);
        return Fragment.instantiate(context, ChannelProgramsFragment.class.getName(), b);
    }

    public void showNoLinearBroadCastMessage(){
        progressBar.setVisibility(View.GONE);
        noBroadCastMessageTv.setVisibility(View.VISIBLE);
    }

    public ChannelProgramsFragmentAdapter getFragmentAdapter() {
        return fragmentAdapter;
    }

    @Override
    public void onProgramClicked(int programPosition) {
        // Puts the tapped program 40 pixels below the top of the list, rather than flush against
        // the top.
        if (llm != null)
        llm.scrollToPositionWithOffset(programPosition, 40);
    }
}
