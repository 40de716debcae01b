/*
 * Shows one channel's catch-up programs as a vertical list of days, fed by an injected
 * CatchupInteractor. The interactor must be set through setCatchupInteractor before onResume.
 * onResume registers the fragment with PostLoginActionsManager and asks the interactor to fetch
 * the channel. The interactor answers through onProgramsLoaded, which builds the adapter and
 * closes the progress dialog opened in onAttach. A program click stamps the channel on the
 * program, sends a log event and passes it to the listener, while login events make the interactor
 * regroup programs into days and refresh the list in place.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.interactors.CatchupInteractor;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.models.CatchupDay;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;

import java.util.ArrayList;

public class CatchupChannelFragment extends BaseFragment implements CatchupInteractor.CatchupInteractorDelegate,
        PostLoginActionsManager.PostLoginSuccess {

    private Channel channel;
    private CatchupAdapter catchupAdapter;
    private RecyclerView recyclerView;
    private CatchupInteractor catchupInteractor;
    /**
     * May stay null; clicks are then still logged but lead nowhere.
     */
    private CatchupAllChannelsFragment.CatchupListener callback;

    public CatchupChannelFragment(Channel channel) {
        this.channel = channel;
    }

    public CatchupInteractor getCatchupInteractor() {
        return catchupInteractor;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void onResume() {
        super.onResume();
        setCatchupListener();
        // Runs on every resume, so coming back fetches again and onProgramsLoaded replaces the
        // adapter; catchupInteractor must already be set or this throws.
        catchupInteractor.fetchData(channel);

        // Phones are held in portrait; tablets get landscape from setOrientation during
        // onCreateView.
        if (!Utils.isTablet(requireActivity())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (!Utils.isTablet(requireActivity())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    public Channel getChannel() {
        return channel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.carousels_fragment_layout, container, false);
        recyclerView = v.findViewById(R.id.carousels_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);

        setupView();
        setOrientation();
        return v;
    }

    private void setupView() {
        // Requires the channel to carry an editorial block; its title becomes the category name
        // shown by MainActivity.
        MainActivity.setCategoryName(true, channel.getChannelEditorial().getTitle());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setOrientation() {
        if (Utils.isTablet(requireActivity())) {
            Utils.lockOrientationLandscape(requireActivity());
        }
    }

    public void setCatchupInteractor(CatchupInteractor catchupInteractor) {
        this.catchupInteractor = catchupInteractor;
        // Registering as delegate is what routes onProgramsLoaded back here, so this must happen
        // before onResume fetches.
        this.catchupInteractor.setDelegate(this);
    }

    @Override
    public void onDataLoad(Node node) {

    }

    public void removeContinueWatchRowItemAndUpdate() {
        // The null and empty checks short-circuit before get(0), so an empty or missing day list
        // is left alone; the adapter is expected to exist once days exist.
        if (catchupInteractor.getCatchupDays() != null && !catchupInteractor.getCatchupDays().isEmpty() && catchupInteractor.getCatchupDays().get(0).getDate() == null) {
            // The first day without a date is the continue-watch row
            catchupInteractor.getCatchupDays().remove(0);
            catchupAdapter.notifyDataSetChanged();
        }
    }

    public void catchupLogicForLogIn() {
        catchupInteractor.organizedProgramsToDays();
        // The adapter is created only in onProgramsLoaded, so a regroup before the first load
        // updates data without a refresh.
        if (catchupAdapter != null) {
            catchupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void fetchMyWatchData() {
    }

    @Override
    public void onProgramsLoaded(ArrayList<CatchupDay> catchupDayList) {
        // The click lambda copies this fragment's channel onto the program because
        // enteringToProgramFromCatchupLog reads the title through program.getChannel().
        catchupAdapter = new CatchupAdapter(getActivity(), catchupDayList, programItem -> {
            programItem.setChannel(channel);
            onProgramClicked(programItem);
        });
        recyclerView.setAdapter(catchupAdapter);
        // Closes the dialog shown in onAttach.
        Utils.dismissProgressDialog();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stays visible until the interactor delivers programs.
        Utils.showProgressDialog(context);
    }

    private void onProgramClicked(Program program) {

        // The log is sent first, so an exception here stops navigation too.
        enteringToProgramFromCatchupLog(program);

        if (callback != null) {
            callback.startTvShowCatchupFragment(program);
        }
    }

    private void enteringToProgramFromCatchupLog(Program program) {

        String deviceId = AppController.getDeviceIdFromSystem();
        // Takes the first topic's first language title; any null link or empty list in this chain
        // throws.
        String program_name = program.getChannel().getChannelEditorial().getPlatformID().getClientID().getTopics().get(0).getLangs().get(0).getTitle();
        String channelID = program.getId();
        String author = program.getZapNumber();
        String account = LaunchNetworkManager.getCurrentAccount();
        String phone = LaunchNetworkManager.getPhone();

        // Each value is URI-encoded so separators inside it cannot split the query, e.g. a title
        // "News & Sport" is sent as News%20%26%20Sport.
        String param = "api/android/1.0/loger/?accountNumber=" + Uri.encode(account) + "&eventID=2203&param1=" + Uri.encode(deviceId) + "&param2=" + Uri.encode(program_name) + "&param3=" + Uri.encode(channelID) + "&param4=" + Uri.encode(author) + "&phone=" + Uri.encode(phone);
        ErrorManager.getInstance().sendGeneralLog(param);
    }

    public void setCallback(CatchupAllChannelsFragment.CatchupListener callback) {
        this.callback = callback;
    }

    private void setCatchupListener() {
        // Re-registered on each resume so the manager targets the channel fragment now on screen.
        PostLoginActionsManager.getInstance().setCatchupCallback(this);
    }

    @Override
    public void onAddContinueWatchCatchupUI() {
        // Adding the continue-watch row after login is handled by the same regroup and refresh.
        catchupLogicForLogIn();
    }

    @Override
    public void onBackPress() {
    }

    @Override
    public void onLoadCatchupMediaPlayer() {

    }

    @Override
    public void onPlayCatchup() {

    }
}
