/*
 * Shows the catchup channels as a grid under a row of filter tabs, and reports a channel tap to a
 * CatchupListener. onCreateView finds the configured universe content and the universe with ID
 * "72" and hands them to a CatchupInteractor, then fills the grid at once or polls every 100 ms
 * until that universe's channel list for the current customer exists. The interactor supplies the
 * catchup channels, the tab names and the channels for each tab, and every tab change attaches a
 * new grid adapter. The first visible item and the selected tab are restored from the arguments
 * and written to MainActivity on pause, and moving to another tab resets the scroll position.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.google.android.material.tabs.TabLayout;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.interactors.CatchupInteractor;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.ChannelsCatchupGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.ChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatchupAllChannelsFragment extends Fragment implements ChannelsGridAdapter.ChannelsGridAdapterListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ChannelsCatchupGridAdapter channelsCatchupGridAdapter;
    private SupportRTLGridLayoutManager mLayoutManager;
    private String universeId;
    private UniverseContent universeContent;

    private CatchupInteractor catchupInteractor;
    /**
     * First visible grid position, restored from the arguments and scrolled to on resume and after
     * the delayed first tab selection.
     */
    private int lastCatchupVisibleItemPosition = 0;
    /**
     * -1 means no tab is recorded, which lets a restored scroll position survive the first tab
     * selection.
     */
    private int lastCatchupSelectedTabPosition = -1;

    private CatchupListener callback;

    /** Set once {@link CatchupAllChannelsFragment#setupViewsWithData} has run, so the polling does not repeat it. */
    private boolean isFetchingData = false;

    public interface CatchupListener {
        public void startChannelCatchupFragment(Channel channel, CatchupInteractor interactor);
        public void startTvShowCatchupFragment(Program program);
    }

    public void setCallback(CatchupListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catchup_all_channels, container, false);
        // Created before initUniverseContent, which stores the catchup universe data on it.
        catchupInteractor = new CatchupInteractor();
        // Views come before the data steps because initFragmentWithUniverseContent shows the
        // progress bar and may fill the grid right away.
        setupViews(view);
        initUniverseContent();
        initFragmentWithUniverseContent();
        setOrientation();
        // Read last, yet still in time, since setupTabs selects its tab only after a 100 ms delay
        // and the listener then sees these restored values.
        getArgumentsFromBundle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToLastCatchupVisibleItemPositionOfRecyclerView();
        // Phones are held in portrait on both resume and pause, while tablets are locked to
        // landscape in setOrientation.
        if (!Utils.isTablet(requireActivity())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveLastCatchupVisibleItemPositionOfRecyclerView();
        if (!Utils.isTablet(requireActivity())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private void getArgumentsFromBundle() {
        if (getArguments() != null) {
        lastCatchupVisibleItemPosition = getArguments().getInt("lastCatchupVisibleItemPosition", 0);
        lastCatchupSelectedTabPosition = getArguments().getInt("lastCatchupSelectedTabPosition", -1);
        }
    }

    private void scrollToLastCatchupVisibleItemPositionOfRecyclerView() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Scrolls only when the layout manager is a LinearLayoutManager, putting the saved item at
        // the top edge with no offset.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(lastCatchupVisibleItemPosition, 0);
        }
    }

    private void saveLastCatchupVisibleItemPositionOfRecyclerView() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // Kept here and also passed to MainActivity together with the selected tab position.
            lastCatchupVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            MainActivity.getInstance().setLastCatchupVisibleItemPosition(lastCatchupVisibleItemPosition);
            MainActivity.getInstance().setLastSelectedTabPosition(lastCatchupSelectedTabPosition);
        }
    }

    private void setupViews(View view) {
        progressBar = view.findViewById(R.id.catchup_fragment_progress_bar);
        recyclerView = view.findViewById(R.id.catchup_fragment_recycler_view);
        tabLayout = view.findViewById(R.id.catchup_fragment_tab_layout);
        recyclerView.setHasFixedSize(true);
        tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        MainActivity.setCategoryName(false, "");
        if (Utils.isTablet(getActivity())) {
            // Four columns on tablets, two on phones.
            mLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 4);
        } else {
            mLayoutManager =
                    new SupportRTLGridLayoutManager(getActivity(), 2);
        }
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void setOrientation() {
        if (Utils.isTablet(requireActivity())) {
            Utils.lockOrientationLandscape(requireActivity());
        }
    }

    private void setupTabs(final List<String> tabNames) {
        // Tabs are added in reversed order and the last one is selected below, which is the first
        // name in the interactor's order; for example names A, B, C give tabs C, B, A and tab 2
        // (A) is selected.
        Collections.reverse(tabNames);
        for (String tabName : tabNames) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(tabName);
            tabLayout.addTab(newTab);
        }


        // The selection runs 100 ms later, after the listener below is added, so it goes through
        // onTabSelected and sets the filtered adapter before the saved scroll is applied.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a single tab, that tab was already selected when added, so this call only
                // reselects it and the grid keeps the unfiltered catchup channels.
                tabLayout.selectTab(tabLayout.getTabAt(tabNames.size() - 1));
                scrollToLastCatchupVisibleItemPositionOfRecyclerView();
            }
        }, 100);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int selectedTabPosition = tab.getPosition();
                updateTabBackground(tab, true);
                filterChannelsByTab(tab.getText().toString());

                // Moving to a tab other than the recorded one starts its list at the top; for
                // example, restored tab 2 with position 7 keeps 7 when tab 2 is selected, but
                // picking tab 1 resets it to 0.
                if (lastCatchupSelectedTabPosition != -1 && lastCatchupSelectedTabPosition != selectedTabPosition) {
                    lastCatchupVisibleItemPosition = 0;
                }
                lastCatchupSelectedTabPosition = selectedTabPosition;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabBackground(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void updateTabBackground(TabLayout.Tab tab, boolean selected) {
        // Reaches the tab's view as the child at the tab's index inside the TabLayout's first
        // child, which holds the tab views.
        View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
        if (selected) {
            tabView.setBackgroundResource(R.drawable.catchup_grad_tab_category);
        } else {
            tabView.setBackgroundColor(Color.BLACK);
        }
    }

    private void filterChannelsByTab(String tabName) {
        ArrayList<Channel> filteredChannels = catchupInteractor.getChannelsByFilter(tabName);
        setChannelsGridAdapter(filteredChannels);
    }

    private void setChannelsGridAdapter(ArrayList<Channel> channels) {
        channelsCatchupGridAdapter = new ChannelsCatchupGridAdapter(getActivity(),
                channels, this::onChannelItemClick, recyclerView);
        channelsCatchupGridAdapter.setCatchup(false);
        recyclerView.setAdapter(channelsCatchupGridAdapter);
        // Hides the progress bar shown by initFragmentWithUniverseContent once a grid is attached.
        progressBar.setVisibility(View.GONE);
    }

    private void initUniverseContent() {
        universeId = GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId();

        // The configured universe is stored for this fragment and skipped by the catchup check;
        // any other universe with ID "72" goes to the interactor, the last one winning if several
        // match.
        for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (universeContent.getUniverseId().equals(universeId)) {
                this.universeContent = universeContent;
                continue;
            }
            if (isCatchupUniverse(universeContent)) {
                catchupInteractor.setCatchupUniverseContent(universeContent);
            }
        }

        // The universe entry with ID "72" is likewise passed to the interactor.
        for (UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()) {
            if (universe.getUniverseID().equals(String.valueOf(72))) {
                catchupInteractor.setCatchupUniverse(universe);
            }
        }
    }

    private static boolean isCatchupUniverse(UniverseContent universeContent) {
        return universeContent.getUniverseId().equals(String.valueOf(72));
    }

    private void initFragmentWithUniverseContent() {
        // The channel list is read for the current user's customer value; while it or the channels
        // object is missing, the progress bar shows and the check repeats every 100 ms.
        if (universeContent.getChannels() == null || universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) == null) {

            progressBar.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            // Poll until the channel list of the universe is available
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (universeContent.getChannels() == null || universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) == null) {
                        handler.postDelayed(this, 100);
                    } else {
                        if (!isFetchingData) {
                            setupViewsWithData();
                        }
                    }
                }
            }, 100);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            setupViewsWithData();
        }
    }

    private void setupViewsWithData() {
        isFetchingData = true;
        // The interactor receives the customer's channel list before the catchup channels and tab
        // names are read, and the grid is attached before the tabs are built.
        catchupInteractor.setChannelList(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()));
        ArrayList<Channel> channels = catchupInteractor.getCatchupChannels();

        setChannelsGridAdapter(channels);
        setupTabs(catchupInteractor.getFilterNames());
    }

    @Override
    public void onChannelItemClick(Channel item) {
        enteringToChannelFromCatchupLog(item);
        if (callback != null) {
            // Passes the same interactor object on, so the next screen works with the channel data
            // and filters already set here.
            callback.startChannelCatchupFragment(item, catchupInteractor);
        } else {
            // With no callback set, the host activity is taken as the listener and kept; a host
            // that does not implement CatchupListener makes this cast throw ClassCastException.
            callback = (CatchupListener) getActivity();
            callback.startChannelCatchupFragment(item, catchupInteractor);
        }
    }

    private void enteringToChannelFromCatchupLog(Channel item) {
        String deviceId = AppController.getDeviceIdFromSystem();
        String channelId = String.valueOf(item.getChannelEditorial().getTvChannel());

        String accountNumber = LaunchNetworkManager.getCurrentAccount();
        String phone = LaunchNetworkManager.getPhone();


        // Sends event 2202 with the device ID as param1 and the channel's TV channel number from
        // its editorial data as param2, together with the account number and phone, as query
        // parameters on the log path.
        ErrorManager.getInstance().sendGeneralLog("api/android/1.0/loger/?accountNumber=" + accountNumber + "&eventID=2202" + "&param1=" + deviceId + "&param2=" + channelId + "&phone=" + phone);
    }

    @Override
    public void onChannelFavoriteButtonClicked(Channel item, boolean isFavorite, ImageButton buttonFavorite) {

    }
}
