/*
 * Shows the user's offline downloads, either as the root list or as the children of one folder
 * when parentId is set, using a four-column grid on tablets and a vertical list on phones.
 * setDownloads must be called before the view is created so that parentId and the folder's title
 * are in place. onResume rebuilds the adapter from the download manager and shows a snackbar when
 * the app is offline. onPause clears any delete selection. Outside callers use refreshViews or
 * reloadDownloadsData to re-read the data. The downloads list and parentId are shared by the
 * adapters, the title, the delete flow and the play handler.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.interactors.MyWatchInteractor;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.DownloadsManagerAdapter;
import il.net.sysazo.sharedvod.ui.adapters.DownloadsManagerTabletsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The fragment handles clicks on the delete icon and the delete text itself; the settings button
 * is registered here too, but onClick has no branch for it.
 */
public class DownloadsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "downloads_fragment";


    private RecyclerView recyclerView;
    private DownloadsManagerAdapter downloadsManagerAdapter;
    private DownloadsManagerTabletsAdapter downloadsManagerTabletsAdapter;
    private CoordinatorLayout rootContainer;
    private RelativeLayout headerContainerRelativeLayout;
    private LinearLayout errorsContainer;
    private TextView errorMsg1Tv;
    private TextView errorMsg2Tv;
    private TextView errorMsg3Tv;
    private ImageButton ibDelete;
    private ImageButton ibSettings;
    private TextView tvNoAssets;
    private TextView tvPageTitle;
    private TextView deleteTextView;
    /**
     * Fixed once in onCreate; every later branch between the grid adapter and the phone adapter
     * reads this flag.
     */
    private boolean isTablet = false;
    //Either downloads_manager_fragment_state_network_available or downloads_manager_fragment_state_no_network
    private String fragmentState;
    private Snackbar snackbar;
    //Id of the folder this screen displays, null for the root downloads screen
    private String parentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved here, before onCreateView, so setUpAdapter and the delete methods always see
        // the final layout choice.
        isTablet = Utils.isTablet(getActivity());
    }

    /**
     * Holds the full list on the root screen or only a folder's children; refreshViews briefly
     * keeps the full list here before filtering.
     */
    private ArrayList<SharedVodDownload> downloads;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloads_fragment, container, false);
        findViewsById(view);
        // Runs before onResume fills downloads, so the folder title only shows the parent name
        // when setDownloads already supplied a non-empty list.
        initUiElements();
        //if we have bundle with parameter
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("downloads_manager_fragment_state") != null) {
            fragmentState = bundle.getString("downloads_manager_fragment_state");
        }
        //Keep the screen on while a download is in progress

        shouldKeepScreenOn();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MyWatchInteractor myWatchInteractor = AppController.getFavoritesManager().getMyWatchInteractor();
        // Tells the shared MyWatchInteractor that the all-downloads screen is now the current one.
        myWatchInteractor.setCurrentSelectedScreen(MyWatchInteractor.MyWatchScreenType.MY_WATCH_ALL_DOWNLOADS_SCREEN);
    }

    /**
     * Downloads Manager Fragment State can be:
     * 1) downloads_manager_fragment_state_network_available - only when network Exists
     * 2) downloads_manager_fragment_state_no_network - only when network does not Exists,
     * in which case the snackbar is shown.
     */
    private void shouldShowSnackBar() {
        // The value is recomputed from offline mode on every call, so a state passed in the
        // arguments is replaced on the first resume.
        fragmentState = AppController.isOfflineMode() ? "downloads_manager_fragment_state_no_network" :
                "downloads_manager_fragment_state_network_available";
        if (fragmentState != null && fragmentState.equals("downloads_manager_fragment_state_no_network")) {
            showSnackBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on each resume so downloads that changed while the fragment was
        // hidden are picked up.
        setUpAdapter();

        shouldShowSnackBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Selection is rebased before delete mode is switched off, so the adapters are in a normal
        // state when the screen returns.
        rebaseSelectedItemsForDeletion();
        changeDeleteMode(false);
    }

    /**
     * Only the adapter that matches the device type is touched; a null adapter is skipped.
     */
    private void rebaseSelectedItemsForDeletion() {
        if (isTablet) {
            if (downloadsManagerTabletsAdapter != null) {
                downloadsManagerTabletsAdapter.rebaseDeleteSelection();
            }
        } else if (downloadsManagerAdapter != null){
            downloadsManagerAdapter.rebaseDeleteSelection();
        }
    }

    private void initUiElements() {
        // The parent name is taken from the first child, because every entry in a folder's list
        // belongs to the same parent.
        if (parentId != null && downloads != null && !downloads.isEmpty()) {
            tvPageTitle.setText(downloads.get(0).getParentName());
        } else {
            tvPageTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_TopTitle"));
        }
        ibSettings.setOnClickListener(this);
        ibDelete.setOnClickListener(this);
        deleteTextView.setOnClickListener(this);
        tvNoAssets.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_TopTitle"));
        errorMsg1Tv.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_SufficientStorageTitle"));
        errorMsg2Tv.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadPrefixTitle"));
        errorMsg3Tv.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadSuffixTitle"));
    }

    private void setUpAdapter() {
        //If we have no parentId - this is the root downloads screen,
        //otherwise only the children of the parent folder are shown
        if (parentId != null) {
            // The child list is filtered out of the full download list each time, so it reflects
            // the manager's current contents.
            downloads = AppController.getDownload2GoManager().getDownloadChildren(AppController.getDownload2GoManager().getSharedVodDownloads(), parentId);
        } else {
            downloads = AppController.getDownload2GoManager().getSharedVodDownloads();
        }

        if (isTablet) {
            // Four columns, with a layout manager that supports right-to-left order.
            SupportRTLGridLayoutManager layoutManager = new SupportRTLGridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);
            downloadsManagerTabletsAdapter = new DownloadsManagerTabletsAdapter(getActivity(), recyclerView, downloads, new DownloadsManagerTabletsAdapter.OnDownloadClick() {
                @Override
                public void onDownloadFolderClick(SharedVodDownload sharedVodDownload) {
                    handleOnDownloadFolderClick(sharedVodDownload);
                }

                @Override
                public void onSingleDownloadItemClick(SharedVodDownload sharedVodDownload) {
                    handleOnSingleDownloadItemClick(sharedVodDownload);
                }

                @Override
                public void onDownloadPlayClick(SharedVodDownload sharedVodDownload) {
                    // fromFolder decides whether the sibling list is passed to the player; on the
                    // root screen null is passed instead.
                    boolean fromFolder = parentId != null;
                    handleOnDownloadPlayClick(sharedVodDownload, downloads, fromFolder);
                }
            });
            recyclerView.setAdapter(downloadsManagerTabletsAdapter);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            downloadsManagerAdapter = new DownloadsManagerAdapter(getActivity(), recyclerView, downloads, new DownloadsManagerAdapter.OnDownloadClick() {
                @Override
                public void onDownloadFolderClick(SharedVodDownload sharedVodDownload) {
                    handleOnDownloadFolderClick(sharedVodDownload);
                }

                @Override
                public void onSingleDownloadItemClick(SharedVodDownload sharedVodDownload) {
                    handleOnSingleDownloadItemClick(sharedVodDownload);
                }

                @Override
                public void onDownloadPlayClick(SharedVodDownload sharedVodDownload) {
                    //Playback is not started from the phone list
                }
            });
            recyclerView.setAdapter(downloadsManagerAdapter);
        }
        // Visibility is set after the adapter is built, so the empty view matches the list just
        // loaded.
        replaceToRelevantView();
    }

    private void replaceToRelevantView() {
        // Guards against calls made before findViewsById has bound the views.
        if (recyclerView == null || ibDelete == null || errorsContainer == null){
            return;
        }

        // A null list is not treated as empty: it falls to the else branch and leaves the list
        // visible.
        if (downloads != null && downloads.isEmpty()) {
            //Show empty no downloads view
            toggleRecyclerAndDeleteButtonVisible(false);
            toggleTextViewNoAssetsVisible(true);
        } else {
            //Show downloads view
            toggleRecyclerAndDeleteButtonVisible(true);
            toggleTextViewNoAssetsVisible(false);
        }
    }

    private void handleOnDownloadFolderClick(SharedVodDownload sharedVodDownload) {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().showDownload2GoChildrenFolder(sharedVodDownload);
        }
    }

    private void handleOnSingleDownloadItemClick(SharedVodDownload sharedVodDownload) {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().openMyWatchDownloadItemDetailsFragment(sharedVodDownload);
        }
    }

    private void handleOnDownloadPlayClick(SharedVodDownload sharedVodDownload, ArrayList<SharedVodDownload> downloads, boolean fromFolder) {
        //Opens the offline player; inside a folder the folder children are passed on for next play

        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().hideSideMenu();
            MainActivity.toggleBottomNavigationBarVisibility(false);
        }
        // The toolbar is hidden even when MainActivity has no instance, but the side menu and
        // bottom bar are only hidden when one exists.
        MainActivity.toggleToolBarVisibility(false);
        AppController.getPakCoreManager().setCurrentSessionUrl(sharedVodDownload.getUrl());
        MainActivity.getInstance().showDataNotAvailableMessage(false);

        // The Editorial carries only the download's id; it is used to look up the video fragment
        // below.
        Editorial editorial = new Editorial();
        editorial.setId(sharedVodDownload.getId());
        // The current universe id is saved before playback starts, so it can be read again later
        // from the download manager.
        AppController.getDownload2GoManager().setMainActivityLastUniverseId(AppController.getUniversalsStackManager().getUNIVERSE_ID());
        // The video fragment is fetched by the tag "0" and type "video"; the sibling list is
        // passed only when playing from inside a folder.
        AppController.getPlayingManager().startPlayingFlowVodOffline(getActivity(),
                (VodVideoFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(String.valueOf(0), "video", editorial, false),
                getActivity().getSupportFragmentManager(), sharedVodDownload, fromFolder ? downloads : null);
    }

    private void findViewsById(View view) {
        rootContainer = view.findViewById(R.id.downloads_fragment_root_container);
        headerContainerRelativeLayout = view.findViewById(R.id.downloads_fragment_header);
        errorsContainer = view.findViewById(R.id.downloads_fragment_errors_container);
        errorMsg1Tv = view.findViewById(R.id.downloads_fragment_message_one);
        errorMsg2Tv = view.findViewById(R.id.downloads_fragment_message_two);
        errorMsg3Tv = view.findViewById(R.id.downloads_fragment_message_tree);
        recyclerView = view.findViewById(R.id.downloads_fragment_recycler_view_downloads_manager);
        ibDelete = view.findViewById(R.id.downloads_fragment_image_button_delete);
        ibSettings = view.findViewById(R.id.downloads_fragment_image_button_settings);
        tvNoAssets = view.findViewById(R.id.downloads_fragment_text_view_no_assets);
        tvPageTitle = view.findViewById(R.id.downloads_fragment_text_view_page_title);
        deleteTextView = view.findViewById(R.id.downloads_fragment_delete_text_view);
        // The delete label text is set here, while initUiElements sets the other translated texts.
        deleteTextView.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_DeleteActionTitle"));
    }

    /**
     * The delete icon is hidden together with the list, since there is nothing to select on an
     * empty screen.
     */
    private void toggleRecyclerAndDeleteButtonVisible(boolean isVisible) {
        if (isVisible) {
            recyclerView.setVisibility(View.VISIBLE);
            ibDelete.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            ibDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Controls the whole errors container, so all three message lines show or hide together.
     */
    private void toggleTextViewNoAssetsVisible(boolean isVisible) {
        if (isVisible) {
            errorsContainer.setVisibility(View.VISIBLE);
        } else {
            errorsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The two branches differ: the tablet branch filters first and leaves when no children remain,
     * while the phone branch checks the parent's child count before filtering.
     */
    public void refreshViews() {
        if (isTablet) {
            if (recyclerView != null && downloadsManagerTabletsAdapter != null) {
                downloads = AppController.getDownload2GoManager().getSharedVodDownloads();
                if (parentId != null) {
                    downloads = AppController.getDownload2GoManager().getDownloadChildren(downloads, parentId);
                }
                downloadsManagerTabletsAdapter.setDownloads(downloads);
                //If the folder has no children left - reset the title and go back
                if (getParentId() != null && !getParentId().isEmpty() && downloads.isEmpty()) {
                    tvPageTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_TopTitle"));
                    MainActivity.getInstance().onBackPressed();
                }
                downloadsManagerTabletsAdapter.notifyDataSetChanged();
            }
        } else {
            if (recyclerView != null && downloadsManagerAdapter != null) {
                downloads = AppController.getDownload2GoManager().getSharedVodDownloads();
                if (parentId != null) {
                    //If the folder has no more than one child left - reset the title and go back
                    if (isItTheLastAssetInsideFolder()) {
                        tvPageTitle.setText(ContentHelperUtils.getTranslationByKey("D2GO_DownloadsItemsScreen_TopTitle"));
                        MainActivity.getInstance().onBackPressed();
                    }
                    downloads = AppController.getDownload2GoManager().getDownloadChildren(downloads, parentId);
                }
                downloadsManagerAdapter.setDownloads(downloads);
                downloadsManagerAdapter.notifyDataSetChanged();
            }
        }

        // Runs for both branches, even when no adapter existed and nothing was reloaded.
        replaceToRelevantView();

    }

    /**
     * Returns true unless it finds the parent entry with more than one child; a missing parent
     * also gives true. Example: a parent with 2 children gives 2 > 1, so false and the folder
     * stays; with 1 child it gives true.
     */
    private boolean isItTheLastAssetInsideFolder() {
        for (SharedVodDownload download: downloads){
            if (download.getId().equals(parentId) && download.getChildren().size() > 1){
                return false;
            }
        }
        return true;
    }

    /**
     * On the root screen the argument is ignored and the list is re-read from the manager. In a
     * folder, the argument is filtered to the children and sorted by id.
     */
    public void reloadDownloadsData(ArrayList<SharedVodDownload> downloads) {
        this.downloads = downloads;
        if (parentId != null) {
            // This reassigns the parameter, which shadows the field; the field is only set on the
            // next line.
            downloads = AppController.getDownload2GoManager().getDownloadChildren(downloads, parentId);
            this.downloads = getSortedListById(downloads);
        } else {
            this.downloads = AppController.getDownload2GoManager().getSharedVodDownloads();
        }
        if (isTablet) {
            if (recyclerView != null) {
                // The grid and adapter are rebuilt from scratch, as in setUpAdapter, rather than
                // only updating the data.
                SupportRTLGridLayoutManager layoutManager = new SupportRTLGridLayoutManager(getActivity(), 4);
                recyclerView.setLayoutManager(layoutManager);
                downloadsManagerTabletsAdapter = new DownloadsManagerTabletsAdapter(getActivity(), recyclerView, this.downloads, new DownloadsManagerTabletsAdapter.OnDownloadClick() {
                    @Override
                    public void onDownloadFolderClick(SharedVodDownload sharedVodDownload) {
                        handleOnDownloadFolderClick(sharedVodDownload);
                    }

                    @Override
                    public void onSingleDownloadItemClick(SharedVodDownload sharedVodDownload) {
                        handleOnSingleDownloadItemClick(sharedVodDownload);
                    }

                    @Override
                    public void onDownloadPlayClick(SharedVodDownload sharedVodDownload) {
                        boolean fromFolder = parentId != null;
                        // The outer field is read when the click happens, so the current list is
                        // passed even if it is replaced after this adapter is built.
                        handleOnDownloadPlayClick(sharedVodDownload, DownloadsFragment.this.downloads, fromFolder);
                    }
                });
                recyclerView.setAdapter(downloadsManagerTabletsAdapter);
            }
        } else {
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                downloadsManagerAdapter = new DownloadsManagerAdapter(getActivity(), recyclerView, this.downloads, new DownloadsManagerAdapter.OnDownloadClick() {
                    @Override
                    public void onDownloadFolderClick(SharedVodDownload sharedVodDownload) {
                        handleOnDownloadFolderClick(sharedVodDownload);
                    }

                    @Override
                    public void onSingleDownloadItemClick(SharedVodDownload sharedVodDownload) {
                        handleOnSingleDownloadItemClick(sharedVodDownload);
                    }

                    @Override
                    public void onDownloadPlayClick(SharedVodDownload sharedVodDownload) {
                        boolean fromFolder = parentId != null;
                        handleOnDownloadPlayClick(sharedVodDownload, DownloadsFragment.this.downloads, fromFolder);
                    }
                });
                recyclerView.setAdapter(downloadsManagerAdapter);
            }
        }
        replaceToRelevantView();
    }

    /**
     * Only stores the values; the screen uses them when its view is created and on the next
     * resume.
     */
    public void setDownloads(ArrayList<SharedVodDownload> sharedVodDownloads, String parentId) {
        this.downloads = sharedVodDownloads;
        this.parentId = parentId;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.downloads_fragment_image_button_delete) {
            changeDeleteMode(true);
        } else if (id == R.id.downloads_fragment_delete_text_view) {
            // Delete mode is switched off before the marked items are read and handed to the
            // download manager.
            changeDeleteMode(false);
            handleItemsDeletion();
            if (MainActivity.getInstance() != null) {
                // After deletion, MainActivity is asked to redraw its view.
                MainActivity.getInstance().invalidateView();
            }
        }
    }

    private void changeDeleteMode(boolean enable) {
        if (isTablet) {
            // Assumes setUpAdapter or reloadDownloadsData has already built the adapter for this
            // device type.
            downloadsManagerTabletsAdapter.setDeleteMode(enable);
            downloadsManagerTabletsAdapter.notifyDataSetChanged();
        } else {
            downloadsManagerAdapter.setDeleteMode(enable);
            downloadsManagerAdapter.notifyDataSetChanged();
        }
        toggleDeleteTextViewVisibility(enable);
    }

    private void handleItemsDeletion() {
        // Items are taken from whichever adapter matches the device type.
        ArrayList<SharedVodDownload> itemsToDelete = isTablet ? downloadsManagerTabletsAdapter.getDownloadsMarkedForDeletion() : downloadsManagerAdapter.getDownloadsMarkedForDeletion();
        AppController.getDownload2GoManager().handleItemsDeletion(itemsToDelete, getActivity());
    }

    private void toggleDeleteTextViewVisibility(boolean enable) {
        if (enable) {
            deleteTextView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the header layout from shifting while the two
            // controls swap.
            ibDelete.setVisibility(View.INVISIBLE);
        } else {
            deleteTextView.setVisibility(View.INVISIBLE);
            ibDelete.setVisibility(View.VISIBLE);
        }
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Sorts the given list in place and returns the same instance. Ids are compared as strings, so
     * "10" sorts before "9".
     */
    public ArrayList<SharedVodDownload> getSortedListById(ArrayList<SharedVodDownload> list) {
        Collections.sort(list, new Comparator<SharedVodDownload>() {
            @Override
            public int compare(SharedVodDownload sharedVodDownload, SharedVodDownload sharedVodDownload2) {
                return sharedVodDownload.getId().compareTo(sharedVodDownload2.getId());
            }
        });
        return list;
    }

    public void showSnackBar() {
        // Any snackbar already shown is dismissed first, so two never stack.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // The snackbar is created with empty text and no time limit; its content comes from the
        // custom layout added below.
        snackbar = Snackbar.make(rootContainer, "", BaseTransientBottomBar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.d2go_snackbar_message_tv);

        if (textView != null) {
            // The built-in message view is hidden so only the inflated custom layout is visible.
            textView.setVisibility(View.INVISIBLE);
        }
        View snackView = getLayoutInflater().inflate(R.layout.d2go_snackbar_layout, null);

        TextView textViewTop = snackView.findViewById(R.id.d2go_snackbar_action_tv);
        textViewTop.setText(R.string.downloads_manager_snackbar_text_action);
        textViewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The in-settings flag is set on AppController before the system settings screen
                // opens.
                AppController.setInSettings(true);
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        TextView textViewBottom = snackView.findViewById(R.id.d2go_snackbar_message_tv);
        textViewBottom.setText(R.string.downloads_manager_snackbar_text);

        snackbarLayout.setPadding(0, 0, 0, 0);
        // Index 0 places the custom view first in the snackbar layout, and padding is removed so
        // it fills the bar.
        snackbarLayout.addView(snackView, 0);

        snackbar.show();
    }

    public void dismissSnackBar() {
        // Any exception thrown while dismissing is caught and printed rather than passed on.
        try {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void keepScreenAlive() {
        // Needs the fragment to be attached; the flag keeps the display on while this window is
        // visible.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableScreenAlive() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void shouldKeepScreenOn() {
        // Checked once, when the view is created.
        if (AppController.getDownload2GoManager().isDownloadInProgress()) {
            keepScreenAlive();
        }
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    public void closeFragmentOnZeroDownloads() {
        if (getActivity() != null){
            getActivity().onBackPressed();
        }
    }
}
