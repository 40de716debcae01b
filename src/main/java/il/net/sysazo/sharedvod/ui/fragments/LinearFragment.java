/*
 * Hosts the linear TV section: one frame layout whose content switches between the all-channels
 * grid and the EPG listings, driven by callbacks from the app-wide LinearNavigationManager. The
 * fragment registers itself as that manager's callback when its view is created, and in onDestroy
 * it unregisters only if it is still the registered callback. The filter text and the last visible
 * grid position are kept in fields and handed to each new child through both a Bundle and setters.
 * Each switch uses the activity's support fragment manager, replaces the frame's content with fade
 * animations and pushes a back-stack entry named after the screen tag.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.LinearNavigationManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

public class LinearFragment extends Fragment implements
        LinearNavigationManager.LinearNavigationManagerListener {

    /**
     * Scroll position of the grid, carried into new grid and EPG instances. It is set from
     * outside, by filter clicks or by setPrimaryLinearFragment, and starts at 0.
     */
    private int lastLinearVisibleItemPosition = 0;

    /**
     * Active channel filter. setPrimaryLinearFragment stores null as the empty string, while
     * filter clicks store the value exactly as passed.
     */
    private String filterName;
    private AllChannelsGridFragment allChannelsGridFragment;
    /**
     * Tag of the screen this fragment last showed, either "all_channels_grid_fragment" or
     * "shows_listings". Favorites clicks leave it unchanged, and onResume rebuilds the grid only
     * while it is not "shows_listings".
     */
    private String currentFragmentTag;
    private EPGFragment epgFragment;
    private FrameLayout frameLayout;
    /**
     * Every switch begins a fresh transaction here; afterwards the field is read only by toString.
     */
    private FragmentTransaction transaction;
    private LinearNavigationManager linearNavigationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linear_fragment_layout, container, false);
        setUpUiElements(view);
        initNavigationManager();
        // Set during view creation, so onResume finds a non-null tag even before any navigation
        // click.
        currentFragmentTag = "all_channels_grid_fragment";
        return view;
    }

    private void initNavigationManager() {
        linearNavigationManager = AppController.getLinearNavigationManager();
        // From here on, screen and filter clicks from the shared manager arrive in this fragment.
        linearNavigationManager.setCallBack(this);
    }

    private void setUpUiElements(View view) {
        frameLayout = (FrameLayout) view.findViewById(R.id.linear_fragment_frame_layout);
    }

    /**
     * Shows the grid unless it is already attached. When a grid instance already exists, the
     * stored field position wins over the argument: it is pushed into the grid and overwrites the
     * parameter. For example, with the field at 12 and an argument of 5, the grid gets 12.
     */
    private void setPrimaryLinearFragment(String filterName, int lastLinearVisibleItemPosition) {
        if (allChannelsGridFragment != null) {
            allChannelsGridFragment.setLastLinearVisibleItemPosition(this.lastLinearVisibleItemPosition);
            lastLinearVisibleItemPosition = this.lastLinearVisibleItemPosition;
        }
        currentFragmentTag = "all_channels_grid_fragment";
        if (allChannelsGridFragment == null) {
            allChannelsGridFragment = new AllChannelsGridFragment();
        }
        // Both checks must fail before anything is committed, so an instance that is already added
        // or visible is left as it is and no second back-stack entry is pushed.
        if (!allChannelsGridFragment.isAdded() && !allChannelsGridFragment.isVisible()) {
            Bundle bundle = new Bundle();
            // The Bundle gets the raw filter, which may be null, while the field and setFilterName
            // get the version with null turned into the empty string.
            bundle.putString("filterChannelList", filterName);
            bundle.putInt("lastLinearVisibleItemPosition", lastLinearVisibleItemPosition);
            allChannelsGridFragment.setArguments(bundle);
            this.filterName = filterName == null ? "" : filterName;
            this.lastLinearVisibleItemPosition = lastLinearVisibleItemPosition;
            allChannelsGridFragment.setFilterName(this.filterName);
            allChannelsGridFragment.setLastLinearVisibleItemPosition(lastLinearVisibleItemPosition);
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
            transaction.replace(R.id.linear_fragment_frame_layout, allChannelsGridFragment);
            // Each commit adds a back-stack entry named after the screen, so Back can reverse the
            // replacement.
            transaction.addToBackStack("all_channels_grid_fragment");
            transaction.commit();

        }
    }

    public void setLastLinearVisibleItemPosition(int lastLinearVisibleItemPosition) {
        this.lastLinearVisibleItemPosition = lastLinearVisibleItemPosition;
    }

    public AllChannelsGridFragment getAllLinearChannelsGridFragment() {
        return allChannelsGridFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity.setCategoryName(false, "");
        }
    }

    /**
     * Dispatches screen clicks by name; any name other than the three handled here is ignored.
     */
    @Override
    public void onLinearNavigationScreenClicked(String screenName) {
        switch (screenName) {
            case "all_channels_grid_fragment":
                // Always builds a fresh grid with no filter and position 0 and clears filterName.
                // The stored position field stays as it was, so a later EPG open still receives
                // the old position.
                currentFragmentTag = "all_channels_grid_fragment";
                allChannelsGridFragment = new AllChannelsGridFragment();
                Bundle bundle = new Bundle();
                bundle.putString("filterChannelList", "");
                bundle.putInt("lastLinearVisibleItemPosition", 0);
                this.filterName = "";
                allChannelsGridFragment.setArguments(bundle);
                allChannelsGridFragment.setFilterName("");
                allChannelsGridFragment.setLastLinearVisibleItemPosition(0);
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
                transaction.replace(R.id.linear_fragment_frame_layout, allChannelsGridFragment);
                transaction.addToBackStack("all_channels_grid_fragment");
                transaction.commit();
                break;
            case "shows_listings":
                // Before the EPG opens, the grid's current channel list is copied into the
                // universe whose id matches the BTV universe id. The grid, its adapter and the
                // adapter's list are each null-checked.
                for (UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                    if (universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().
                            getData().getGdParameters().getBtvUniverseId())) {
                        Channels channels = new Channels();
                        // If there is no grid list, the stored Channels has only its version set
                        // to 0 and no records.
                        channels.setVersion(0L);
                        if (allChannelsGridFragment != null && allChannelsGridFragment.getChannelsGridAdapter() != null
                                && allChannelsGridFragment.getChannelsGridAdapter().getChannelsList() != null) {
                            channels.setTotalRecords(allChannelsGridFragment.getChannelsGridAdapter().getChannelsList().size());
                            channels.setChannelArrayList(allChannelsGridFragment.getChannelsGridAdapter().getChannelsList());
                        }
                        universeContent.setChannels(channels);
                    }
                }
                currentFragmentTag = "shows_listings";
                // The EPG receives the current filter and stored position only through its
                // arguments. epgFragment is kept so setProgrmasEpgFragment can reach it.
                epgFragment = new EPGFragment();
                bundle = new Bundle();
                bundle.putString("filterChannelList", filterName);
                bundle.putInt("lastLinearVisibleItemPosition", lastLinearVisibleItemPosition);
                epgFragment.setArguments(bundle);
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
                transaction.replace(R.id.linear_fragment_frame_layout, epgFragment);
                transaction.addToBackStack("shows_listings");
                transaction.commit();

                break;
            case "favorite_linear_channels":
                // Favorites are shown by the activity, not inside this frame. currentFragmentTag
                // is not touched, and nothing happens when no MainActivity instance exists.
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().showFavorites(false);
                }
                break;
        }
    }

    /**
     * Records the filter and position first, so they are kept even when this fragment is off
     * screen. There are three outcomes: a visible grid is filtered in place with no transaction;
     * if this fragment is visible but the grid is not, a new filtered grid replaces the frame
     * content; otherwise MainActivity is asked to bring up the linear section with the same
     * values.
     */
    @Override
    public void onLinearNavigationFilterClicked(String filterName, int lastLinearVisibleItemPosition) {
        this.filterName = filterName;
        this.lastLinearVisibleItemPosition = lastLinearVisibleItemPosition;
        if (isAdded() && isVisible()) {
            if (allChannelsGridFragment != null && allChannelsGridFragment.isAdded() && allChannelsGridFragment.isVisible()) {
                allChannelsGridFragment.filterChannelList(filterName);
                allChannelsGridFragment.setFilterName(filterName);
                allChannelsGridFragment.setLastLinearVisibleItemPosition(lastLinearVisibleItemPosition);
            } else {
                currentFragmentTag = "all_channels_grid_fragment";
                allChannelsGridFragment = new AllChannelsGridFragment();
                Bundle bundle = new Bundle();
                bundle.putString("filterChannelList", filterName);
                bundle.putInt("lastLinearVisibleItemPosition", lastLinearVisibleItemPosition);
                allChannelsGridFragment.setArguments(bundle);
                allChannelsGridFragment.setFilterName(filterName);
                allChannelsGridFragment.setLastLinearVisibleItemPosition(lastLinearVisibleItemPosition);
                transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
                transaction.replace(R.id.linear_fragment_frame_layout, allChannelsGridFragment);
                transaction.addToBackStack("all_channels_grid_fragment");
                transaction.commit();
            }
        } else {
            MainActivity.getInstance().showLinearFragment(filterName, lastLinearVisibleItemPosition);
        }
    }

    /**
     * Ignored while no grid has been created.
     */
    public void setCurrentProgramsToAllChannelsGridFragment(Programs currentPrograms) {
        if (allChannelsGridFragment != null) {
            allChannelsGridFragment.setCurrentPrograms(currentPrograms);
        }
    }

    /**
     * Reloads the grid adapter from the grid's universe channel list, built with the logged-in
     * user's getCust() value, then redraws. Nothing happens without a grid or an adapter. The
     * universe content, its channels and the user must be non-null here.
     */
    public void invalidateViews() {
        if (allChannelsGridFragment != null) {
            if (allChannelsGridFragment.getChannelsGridAdapter() != null) {
                allChannelsGridFragment.getChannelsGridAdapter().setData(allChannelsGridFragment.
                        getUniversContent().getChannels().getChannelArrayList(UserLoginData.getUser().getCust()));
                allChannelsGridFragment.getChannelsGridAdapter().notifyDataSetChanged();
            }
        }
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public void setCurrentFragmentTag(String currentFragmentTag) {
        this.currentFragmentTag = currentFragmentTag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rebuild runs only when the active universe is the BTV universe. The inner if has no
        // braces and belongs to this one.
        if (AppController.getUniversalsStackManager().getUNIVERSE_ID()
                .equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId()))
            if (!currentFragmentTag.equals("shows_listings") && checkIfCurrentFragmentTagEqualToOneOfTheLinearTags()) {
                Bundle linearBundle = getArguments();
                if (linearBundle != null) {
                    // getInt returns 0 when the key is absent, so a missing position means the top
                    // of the grid.
                    int lastVisiblePositionBeforeUpdate = linearBundle.getInt("lastLinearVisibleItemPosition");
                    if (allChannelsGridFragment != null) {
                        allChannelsGridFragment.setLastLinearVisibleItemPosition(lastVisiblePositionBeforeUpdate);
                    } else {
                        // Without a grid, negative positions are clamped, so -3 becomes 0 and 7
                        // stays 7. With a grid, the argument value is pushed in unchanged, but
                        // setPrimaryLinearFragment then replaces it with the field.
                        lastVisiblePositionBeforeUpdate = (lastVisiblePositionBeforeUpdate > 0) ? lastVisiblePositionBeforeUpdate : 0;
                    }
                    setPrimaryLinearFragment(filterName, lastVisiblePositionBeforeUpdate);
                }
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the manager's callback only if it still points here, so a newer LinearFragment
        // that registered in the meantime keeps its callback.
        if (linearNavigationManager != null && linearNavigationManager.getCallBack() == this) {
            linearNavigationManager.setCallBack(null);
        }
    }

    /**
     * Reads the app-wide stack manager's tag, not this fragment's currentFragmentTag. The grid
     * tag, the EPG tag and "linear_fragment" all count.
     */
    private boolean checkIfCurrentFragmentTagEqualToOneOfTheLinearTags() {
        return AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("shows_listings")
                || AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("all_channels_grid_fragment")
                || AppController.getUniversalsStackManager().getCurrentFragmentTag().equals("linear_fragment");
    }

    /**
     * epgFragment is assigned only in the "shows_listings" branch, so this call needs that screen
     * to have been opened first.
     */
    public void setProgrmasEpgFragment(Programs programs, String channelId) {
        epgFragment.setPrograms(programs, channelId);
    }

    @Override
    public String toString() {
        // Lists the navigation state and child references; the stored position is not included.
        return "LinearFragment{" +
                "currentFragmentTag='" + currentFragmentTag + '\'' +
                ", filterName='" + filterName + '\'' +
                ", frameLayout=" + frameLayout +
                ", allChannelsGridFragment=" + allChannelsGridFragment +
                ", epgFragment=" + epgFragment +
                ", transaction=" + transaction +
                ", linearNavigationManager=" + linearNavigationManager +
                '}';
    }
}
