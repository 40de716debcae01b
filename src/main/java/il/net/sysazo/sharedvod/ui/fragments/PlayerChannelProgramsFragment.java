/*
 * Shows a channel's program list inside a player pager, with a spinner while it waits. The host
 * sets the channel with setChannelInfo before the view is built. Each onResume starts polling the
 * channel every 100 ms. When programs appear, they fill a RecyclerView; after about four seconds
 * without them, a message says nothing is broadcast. onPause cancels the pending poll, and any
 * scroll of the list asks the host activity to dismiss the pager.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.PlayerChannelProgramsFragmentAdapter;

public class PlayerChannelProgramsFragment extends Fragment {
    private OnPlayerPagerDismiss callback;
    private Channel channel;
    private TextView channelNameTv;
    private PlayerChannelProgramsFragmentAdapter progarmsAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private ProgressBar progressBar;
    private TextView noBroadCastMessageTv;
    private int counter = 0;
    private int fragmentPosition = 0;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
        // The activity must implement OnPlayerPagerDismiss, or this cast throws
        // ClassCastException.
        callback = (OnPlayerPagerDismiss) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the spinner again and restarts the poll with its counter at zero,
        // because onPause cancelled any poll still pending.
        progressBar.setVisibility(View.VISIBLE);
        startLoadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending runnable, so no poll runs against a paused fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_channel_programs_fragment_layout,
                container, false);
        setUpUiElements(view);
        return view;
    }

    private void setUpUiElements(View view) {
        recyclerView = view.findViewById(R.id.player_channel_programs_fragment_programs_recycler_view);
        recyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        progressBar = (ProgressBar) view.findViewById(R.id.player_channel_programs_fragment_progress_bar);
        noBroadCastMessageTv = view.findViewById(R.id.player_channel_programs_fragment_no_broadcast_message_tv);
        channelNameTv = view.findViewById(R.id.player_channel_programs_fragment_channel_name_tv);
        // setChannelInfo must have been called before the view is created, since this reads the
        // channel's editorial. The label is a fixed prefix followed by its tvChannel value.
        channelNameTv.setText(" \u05E2\u05E8\u05D5\u05E5 " + channel.getChannelEditorial().getTvChannel());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                llm.findLastCompletelyVisibleItemPosition();
                // Any scroll, however small, asks the host to dismiss the player pager.
                callback.dismissPlayerPager();

            }
        });
    }

    public void setChannelInfo(Channel channel, int fragmentPosition) {
        this.channel = channel;
        this.fragmentPosition = fragmentPosition;
    }

    /**
     * Any earlier poll is cancelled first so that only one chain runs at a time. Each run adds 100
     * to counter when there are no programs. The check that sees counter reach 4000 is the 40th,
     * about four seconds after the start, and it shows the no-broadcast message instead of posting
     * again.
     */
    private void setProgramsAdapter() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (channel.getProgramArrayList() != null && channel.getProgramArrayList().size() > 0) {
                    progarmsAdapter = new PlayerChannelProgramsFragmentAdapter(getActivity(), channel, recyclerView);
                    recyclerView.setAdapter(progarmsAdapter);
                    progressBar.setVisibility(View.GONE);
                    noBroadCastMessageTv.setVisibility(View.GONE);
                } else {
                    // Poll every 100 ms until the programs arrive or 4 seconds pass
                    counter += 100;
                    if (counter < 4000) {
                        handler.postDelayed(this, 100);
                    } else {
                        showNowLinearBroadCastMessage();
                    }
                }
            }
        }, 100);
    }

    private void showNowLinearBroadCastMessage() {
        progressBar.setVisibility(View.GONE);
        noBroadCastMessageTv.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the counter so each load gets a full four-second window.
     */
    public void startLoadData() {
        counter = 0;
        setProgramsAdapter();
    }

    public interface OnPlayerPagerDismiss {
        void dismissPlayerPager();
    }
}
