/*
 * Shows the logged-in user's favourite live channels in a grid. onCreateView sets up the views and
 * picks the universe entry whose id equals the general declaration's btv universe id. It then
 * builds the list by matching favourite entries flagged isbtv "1", by technical id, against the
 * user's channel list, and polls every second until that channel list is loaded. Once matched, the
 * list is reversed, bound to an adapter, and current-program metadata is requested for all
 * channels. invalidateViews, public for outside callers, later hides the progress bar, copies
 * current programs onto the favourites and chooses between the grid and the empty message.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.interactors.ChannelsListInteractor;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.adapters.FavoriteChannelsGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that contains recycler view list of favorite channels in it.
 */
public class FavoriteChannelsFragment extends Fragment implements FavoriteChannelsGridAdapter.FavoriteChannelsGridAdapterListener {

    private static final String         TAG = "FavoriteChannelsFragment";
    private              RecyclerView   recyclerView;
    /**
     * Favourite channels in display order; a new list is created on each initChannelsList call and
     * reversed in place when bound, and the adapter is handed this same list object.
     */
    private              ArrayList<Channel> channelArrayList;
    private FavoriteChannelsGridAdapter channelsGridAdapter;
    /**
     * Universe entry whose id equals the btv universe id; its channels supply the lookup list, the
     * channel numbers for program metadata and the playing manager's interactor.
     */
    private UniverseContent             universeContent;
    private ProgressBar                 progressBar;
    private TextView                    noFavoritesMassageTv;
    /**
     * Handler of the pending one-second poll, kept so that a later initChannelsList call or
     * onDestroyView can cancel it.
     */
    private Handler                     retryHandler;


    /**
     * {@inheritDoc}
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.favorite_channels_fragment_layout, container, false);
        setUpUiElements(root);
        // Must run before initChannelsList, which reads the channels of universeContent.
        initUniverseContent();
        initChannelsList();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (retryHandler != null) {
            // Cancels the polling runnable so it cannot touch this fragment's views after they are
            // destroyed.
            retryHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }


    /**
     * Init the universe content field from the application content by the universe id.
     */
    private void initUniverseContent() {
        // Scans every universe entry with no early exit, so the last entry matching the btv
        // universe id wins; with no match the field keeps its previous value.
        for (UniverseContent mUniverseContent : ApplicationContent.getInstance().getUniverseContentArrayList()) {

            String coreFieldUniverseID = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId();

            if (mUniverseContent.getUniverseId().equals(coreFieldUniverseID)) {
                universeContent = mUniverseContent;
            }
        }
    }

    /**
     * Initial the channel list from favorite list
     */
    private void initChannelsList() {
        // Does nothing when logged out, so no list is built and the progress bar stays as the
        // layout set it.
        if (AppController.getIsLoggedIn()) {
            progressBar.setVisibility(View.VISIBLE);
            final ArrayList<String> channel_ids = new ArrayList<>();
            // Starts a fresh list so repeated calls do not pile up channels from an earlier pass.
            channelArrayList = new ArrayList<>();
            if (ApplicationContent.getInstance().getFavouritesLists() != null) {
                for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++) {
                    // Only favourites whose metadata isbtv is exactly "1" count as channels; a
                    // null flag is skipped rather than compared.
                    if (ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getIsbtv() != null &&
                            ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getIsbtv().equals("1"))
                        channel_ids.add(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId());
                }
            }
            // Cancels any earlier poll so only one retry loop runs at a time.
            if (retryHandler != null) {
                retryHandler.removeCallbacksAndMessages(null);
            }
            // Channels for the user's cust value must be loaded before matching; until then the
            // else branch polls.
            if (universeContent.getChannels() != null && universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null) {
                searchForFavoriteChannels(channel_ids);
                setChannelsGridAdapter(channelArrayList);
            } else {
                // Channels are not loaded yet; check again every second.
                final Handler handler = new Handler();
                retryHandler = handler;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (universeContent.getChannels() != null && universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) != null) {
                            searchForFavoriteChannels(channel_ids);
                            setChannelsGridAdapter(channelArrayList);
                        } else {
                            // Re-posts itself every 1000 ms with no attempt limit; it stops only
                            // once channels appear or its callbacks are removed.
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);

            }
        }
    }

    private void searchForFavoriteChannels(ArrayList<String> channel_ids) {
        // Result order follows the favourites, not the channel list: each id takes the first
        // channel with the same technical id, ids with no channel are dropped, and a repeated id
        // adds the channel twice. For ids [A, B] and channels [B, C, A] the result is [A, B].
        if (channel_ids.size() > 0) {
            ArrayList<Channel> channelArrayList1 = universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust());
            for (String channelId : channel_ids) {
                for (Channel channel : channelArrayList1) {
                    if (channel.getTechnical().getId().equals(channelId)) {
                        channelArrayList.add(channel);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Init the ui elements from the layout
     *
     *
     * @param root -
     *             view from the layout
     */
    private void setUpUiElements(View root) {
        noFavoritesMassageTv = (TextView) root.findViewById(R.id.favorites_fragment_no_favorites_massage_tv);
        recyclerView         = (RecyclerView) root.findViewById(R.id.favorites_channels_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) root.findViewById(R.id.favorites_channels_fragment_progress_bar);
        SupportRTLGridLayoutManager   gridLayoutManager;
        // Tablets get five columns; every other device gets two, whichever inner branch runs.
        if (Utils.isTablet(getActivity())) {
            gridLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 5);
        } else {
            if ("play".equals("tricom")) {
                gridLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
            } else {
                gridLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
            }
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Init the grid adapter to the channels recycler view
     *
     *
     * @param channels -
     *                 channel list
     */
    private void setChannelsGridAdapter(ArrayList<Channel> channels) {
        // Hides the grid behind the progress bar; only invalidateViews reverses this, hiding the
        // bar and showing either the grid or the empty message.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Reverses the passed list in place, which is channelArrayList itself, so favourites [A,
        // B] are shown as [B, A].
        Collections.reverse(channels);
        channelsGridAdapter = new FavoriteChannelsGridAdapter(getActivity(), channels, recyclerView, this);

        recyclerView.setAdapter(channelsGridAdapter);
        // Requests current programs for every universe channel, not just the favourites.
        String[] channelsIdArray = ContentHelperUtils.buildChannelNumbersStringArray(universeContent.getChannels());

        UniverseData.Metadata metadata = ContentHelperUtils.getCurrnetProgramMetadata();

        AppController.getMetaDataManager().serviceActionGetAllChannelsCurrentProgramsForMetaData(metadata, channelsIdArray, "");

        // Gives the playing manager the full channel list for the user's cust value;
        // checkForCurrentProgram reads current programs back from this interactor.
        AppController.getPlayingManager().setChannelsListInteractor(new ChannelsListInteractor(universeContent.getChannels().getChannelArrayList(UserLoginData.getUser().getCust())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChannelFavoriteButtonClicked(Channel channel, boolean isChannelFavorite) {

        // The flag holds the state before the click: a non-favourite is added under the btv
        // universe id and universe name, and a favourite is deleted by its technical id.
        if (!isChannelFavorite) {
            AppController.getFavoritesManager().serviceActionAddFavoriteChannel(channel, GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId(), universeContent.getUniverseName());

        } else {
            AppController.getFavoritesManager().serviceActionDeleteFavorite(channel.getTechnical().getId(), null);
        }
    }

    /**
     * update primary data after some chainges
     */
    public void invalidateViews() {

        // Clears the progress bar set by initChannelsList and setChannelsGridAdapter on every
        // path.
        progressBar.setVisibility(View.GONE);
        if (channelsGridAdapter != null) {
            // With no favourites, shows the message and returns, leaving the grid hidden.
            if (channelArrayList.isEmpty()) {
                toggleNoFavoritesMessage(true);
                return;
            }
            // While the adapter's delete flag is set, the flag is cleared and this pass copies no
            // programs and sends no data change notice.
            if (channelsGridAdapter.getIsNowDelete()) {
                channelsGridAdapter.setIsNowDelete(false);
            } else {
                checkForCurrentProgram();
                channelsGridAdapter.notifyDataSetChanged();
            }

            toggleNoFavoritesMessage(false);
        } else {
            // No adapter means the list was never bound, so the whole build, including polling,
            // starts again.
            initChannelsList();
        }
    }

    /**
     * update channel current program
     */
    private void checkForCurrentProgram() {
        // Pairs each interactor channel with each favourite whose getTvChannel value compares
        // equal with ==, copying its current program onto the favourite; the cost grows with the
        // product of both list sizes.
        ArrayList<Channel> channelArrayList1 = AppController.getPlayingManager().getChannelsListInteractor().getChannelArrayList();
        for (int i = 0; i < channelArrayList1.size(); i++) {
            for (int j = 0; j < channelArrayList.size(); j++) {
                if (channelArrayList1.get(i).getChannelEditorial().getTvChannel() == channelArrayList.get(j).getChannelEditorial().getTvChannel()) {
                    channelArrayList.get(j).setCurrentProgram(channelArrayList1.get(i).getCurrentProgram());
                }
            }
        }
    }


    /**
     * Show warning message when the favorite channels list empty
     *
     * @param visible - is visible boolean result
     */
    private void toggleNoFavoritesMessage(boolean visible) {

        if (visible) {
            noFavoritesMassageTv.setVisibility(View.VISIBLE);
            // The flavour name picks the text key: "tricom" uses Favorite_Empty, any other flavour
            // uses Favorite_Empty_Linear.
            if (AppController.getFlavoreName().equals("tricom")) {
                noFavoritesMassageTv.setText(ContentHelperUtils.getTranslationByKey("Favorite_Empty"));
            } else {
                noFavoritesMassageTv.setText(ContentHelperUtils.getTranslationByKey("Favorite_Empty_Linear"));
            }
            recyclerView.setVisibility(View.GONE);
        } else {
            noFavoritesMassageTv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public String toString() {
        return "FavoriteChannelsFragment{" +
                "recyclerView=" + recyclerView +
                ", channelArrayList=" + channelArrayList +
                ", channelsGridAdapter=" + channelsGridAdapter +
                ", universeContent=" + universeContent +
                ", progressBar=" + progressBar +
                ", noFavoritesMassageTv=" + noFavoritesMassageTv +
                '}';
    }
}
