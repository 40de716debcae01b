/*
 * Shows the current universe's channels as a grid with five columns on tablets and two otherwise.
 * On resume it either filters the loaded channel list by a preset filter name, or requests every
 * channel's current program, polling every 100 ms until the customer's channel list exists.
 * setCurrentPrograms takes the programs, attaches each one to its channel by zap number and
 * installs a new adapter. isFetchingData keeps the poll from sending a second request. onPause
 * cancels the poll and saves the first visible position, and onResume scrolls back to it.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class AllChannelsGridFragment extends Fragment implements ChannelsGridAdapter.ChannelsGridAdapterListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ChannelsGridAdapter channelsGridAdapter;
    private SupportRTLGridLayoutManager mLayoutManager;
    private String filterName;
    /**
     * First visible adapter position, saved in onPause and restored in onResume; callers can also
     * set it through setLastLinearVisibleItemPosition.
     */
    private int lastLinearVisibleItemPosition = 0;
    /**
     * Set true when a current-programs request is sent and cleared in setCurrentPrograms; the poll
     * only sends a request while it is false.
     */
    private boolean isFetchingData = false;
    private UniverseContent universeContent;
    private String universeId;
    /**
     * Kept so onPause can remove the pending poll runnable.
     */
    private Handler arrangementsPollHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.all_channels_grid_fragment_layout, container, false);
        MainActivity.getInstance().linearFragment.setCurrentFragmentTag("all_channels_grid_fragment");
        setUpUiElements(fragmentView);
        // Runs before anything reads universeContent, since every later path dereferences it.
        initUniverseContent();

        getArguments();
        return fragmentView;
    }

    /**
     * Keeps the universe content whose ID matches the current universe ID. With several matches
     * the last one wins, and with none universeContent stays null.
     */
    private void initUniverseContent() {
        universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        ArrayList<UniverseContent> universeContentsList = ApplicationContent.getInstance().getUniverseContentArrayList();
        for (UniverseContent universeContent : universeContentsList) {
            if (universeContent.getUniverseId().equals(universeId)) {
                this.universeContent = universeContent;
            }
        }
    }

    /**
     * Requests programs at once if the channel list for the logged-in user's customer is already
     * present; otherwise it waits for that list by polling.
     */
    private void initFragmentWithUniverseContent() {
        if (universeContent.getChannels() != null
                && universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null) {
            progressBar.setVisibility(View.VISIBLE);
            isFetchingData = true;
            fetchData();
        }
        else {
            // Handler - wait for a channel list content
            progressBar.setVisibility(View.VISIBLE);
            // The no-argument Handler binds to the calling thread's Looper, here the main thread,
            // since this runs from onResume.
            final Handler arrangementsHandle = new Handler();
            arrangementsPollHandler = arrangementsHandle;
            arrangementsHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable reposts itself every 100 ms until both the channels object and
                    // the customer's list are non-null. It has no retry limit; only the removal in
                    // onPause stops it.
                    if (universeContent.getChannels() != null) {
                        if (universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null) {
                            // Fetch data
                            if (!isFetchingData) {
                                isFetchingData = true;
                                fetchData();
                            }
                        }
                        else {
                            arrangementsHandle.postDelayed(this, 100);
                        }
                    }
                    else {
                        arrangementsHandle.postDelayed(this, 100);
                    }

                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty filter name rebuilds the grid from the local list with no network request;
        // otherwise the title becomes the "all" translation and the full load starts.
        if (filterName != null && !filterName.isEmpty()) {
            filterChannelList(filterName);
            setLastLinearVisibleItemPosition(lastLinearVisibleItemPosition);
            progressBar.setVisibility(View.GONE);
            MainActivity.setCategoryName(true, filterName);
        }
        else {
            MainActivity.setCategoryName(true, ContentHelperUtils.getTranslationByKey("all"));
            initFragmentWithUniverseContent();
        }
        // Runs on both paths; in the unfiltered path the new adapter is only set later, in
        // setCurrentPrograms.
        scrollToLastLinearVisibleItemPositionOfRecyclerView();
    }

    private void scrollToLastLinearVisibleItemPositionOfRecyclerView() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The scroll is applied only when the layout manager is a LinearLayoutManager (a
        // GridLayoutManager is one); otherwise nothing happens.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.scrollToPositionWithOffset(lastLinearVisibleItemPosition, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending poll runnable, so no request is sent while the fragment is paused.
        if (arrangementsPollHandler != null) {
            arrangementsPollHandler.removeCallbacksAndMessages(null);
        }

        saveLastLinearVisibleItemPositionOfRecyclerView();
    }

    private void saveLastLinearVisibleItemPositionOfRecyclerView() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Returns RecyclerView.NO_POSITION (-1) when nothing is visible, and that value is
            // stored and passed on unchanged.
            lastLinearVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            MainActivity.getInstance().linearFragment.setLastLinearVisibleItemPosition(lastLinearVisibleItemPosition);
        }
    }

    public RecyclerView getAllLinearChannelsGridRecyclerView() {
        return recyclerView;
    }

    private void setUpUiElements (View fragmentView) {
        progressBar = fragmentView.findViewById(R.id.all_channels_fragment_progress_bar);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.all_channels_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Tablets get five grid columns, other devices two.
        if (Utils.isTablet(getActivity())) {
            mLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 5);
        } else {
            mLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
        }
        recyclerView.setLayoutManager(mLayoutManager);
        MainActivity.getInstance().toggleLinearMenuButton(false);
        MainActivity.getInstance().toggleEpgLinearMenu(false);
    }

    private void setChannelsGridAdapter(ArrayList<Channel> channels) {
        // Each call makes a new adapter that replaces any previous one.
        channelsGridAdapter = new ChannelsGridAdapter(getActivity(), channels, this, recyclerView);
        recyclerView.setAdapter(channelsGridAdapter);
    }

    private void fetchData() {
        // Builds the channel number array and the current-program metadata, then sends the
        // request. Nothing comes back here; setCurrentPrograms is where the programs are applied
        // and isFetchingData is cleared.
        String[] channelsArray = ContentHelperUtils.buildChannelNumbersStringArray(universeContent.getChannels());
        UniverseData.Metadata metadata = ContentHelperUtils.getCurrnetProgramMetadata();
        AppController.getMetaDataManager().serviceActionGetAllChannelsCurrentProgramsForMetaData(metadata, channelsArray, "");
    }

    @Override
    public void onChannelItemClick(Channel channel) {
        // Opens the tablet or phone channel events screen and passes the channel's editorial ID
        // under the "clicked_channel" key.
        if (Utils.isTablet(getActivity())) {
            Intent channelEventsIntent = new Intent(getActivity(), ChannelEventsActivityTablets.class);
            channelEventsIntent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
            startActivity(channelEventsIntent);
        } else {
            Intent channelEventsIntent = new Intent(getActivity(), ChannelEventsActivity.class);
            channelEventsIntent.putExtra("clicked_channel", channel.getChannelEditorial().getId());
            startActivity(channelEventsIntent);
        }
    }

    @Override
    public void onChannelFavoriteButtonClicked(Channel channel, boolean isChannelFavorite, ImageButton imgBtnFavoriteChannel) {
        // Logged-in users change favorites through a delete or an add request, chosen by the
        // current favorite state. The add uses the configured BTV universe ID and this universe's
        // name. Other users go through the toggle call, which also receives the button.
        if (AppController.getIsLoggedIn()) {
            if (isChannelFavorite) {
                AppController.getFavoritesManager().serviceActionDeleteFavorite(channel.getTechnical().getId(), null);
            } else {
                AppController.getFavoritesManager()
                        .serviceActionAddFavoriteChannel(channel,
                                GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId(),
                                universeContent.getUniverseName());
            }
        } else {
            AppController.getFavoritesManager().serviceActionToggleFavoriteChannel(channel, isChannelFavorite, imgBtnFavoriteChannel);
        }
    }

    public void setCurrentPrograms(Programs programs) {
        // Clears the flag first so the poll can request again later. Each channel takes the first
        // program whose zap number equals its TV channel number as a string; for example, channel
        // 12 matches zap number "12". A channel with no match keeps whatever program it had
        // before.
        isFetchingData = false;
        ArrayList<Channel> channels = universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust());
        for (Channel channel:channels) {
            for (Program program:programs.getProgramArrayList()) {
                if (program.getZapNumber().equals(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
                    channel.setCurrentProgram(program);
                    break;
                }
            }
        }
        AppLogger.d("MetaDataManager", "END => GetAllChannelsCurrentPrograms: " + System.currentTimeMillis());
        setChannelsGridAdapter(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()));
        progressBar.setVisibility(View.GONE);

        // The shared channels-list interactor is created from this list only if none exists yet;
        // an existing one keeps its own list.
        ChannelsListInteractor channelsListInteractor = AppController.getPlayingManager().getChannelsListInteractor();
        if (channelsListInteractor == null) {
            channelsListInteractor = new ChannelsListInteractor(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()));
            AppController.getPlayingManager().setChannelsListInteractor(channelsListInteractor);
        }
    }

    public ChannelsGridAdapter getChannelsGridAdapter() { return channelsGridAdapter; }

    public void filterChannelList(String filterTitle) {
        ArrayList<Channel> filteredChannelList = new ArrayList<>();
        ArrayList<Channel> channelArrayList = universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust());
        for (Channel channel : channelArrayList) {
            // Flavor is 1 when the app flavor name is "tricom" and 0 otherwise; it selects which
            // filter value extractFilter returns.
            int flavor = 0;
            if(AppController.getFlavoreName().equals("tricom")){
                flavor = 1;
            } else {
                flavor = 0;
            }
            // Keeps channels whose extracted filter equals the title exactly, in list order. If
            // nothing matches, the grid gets an empty adapter.
            if (channel.extractFilter(flavor).equals(filterTitle)) {
                filteredChannelList.add(channel);
            }
        }
        setChannelsGridAdapter(filteredChannelList);
    }

    /**
     * Read in onResume; null or empty means show all channels.
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setLastLinearVisibleItemPosition(int lastLinearVisibleItemPosition) {
        this.lastLinearVisibleItemPosition = lastLinearVisibleItemPosition;
    }

    public UniverseContent getUniversContent() {
        return universeContent;
    }

}
