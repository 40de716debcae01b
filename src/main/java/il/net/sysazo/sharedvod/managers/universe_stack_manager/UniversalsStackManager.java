/*
 * Keeps a fragment back-stack for each content universe, plus one my-watch universe with ID "0",
 * and hands out fragments as the user navigates. Each public lookup scans the StackManager list
 * for the matching universe ID. It then reuses a fragment with the same tag and object ID or
 * pushes a new StackItem, and first seeds an empty stack with a base item chosen by universe ID.
 * Back navigation, trimming to the root and positional inserts all edit the same per-universe item
 * lists. Favorites, my-watch, downloads and search fragments are cached in fields, so the
 * favorites and my-watch data setters depend on a base item having been built first.
 */
package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.BaseObjectsList;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.fragments.CatchupAllChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoriteChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragment;
import il.net.sysazo.sharedvod.ui.fragments.FavoritesFragmentNew;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;
import il.net.sysazo.sharedvod.ui.fragments.SearchFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchFragment;

import java.util.ArrayList;

public class UniversalsStackManager {
    /**
     * Log tag used by clearUniverseStackToRoot.
     */
    private static final String TAG = "UniversalsStackManager";

    /**
     * One StackManager per universe, in constructor order, with the my-watch manager appended
     * last; every lookup walks this list comparing universe IDs with equals.
     */
    private ArrayList<StackManager> stackManagers;

    /**
     * Tag of the fragment most recently made current; the catchup and linear base builders
     * overwrite it as a side effect.
     */
    private String currentFragmentTag;

    /**
     * Starts as "" and is replaced by the constructor argument; getters and setters expose it
     * without validation.
     */
    private String UNIVERSE_ID = "";

    // Object that is temporary during an activity/fragment startup sequence
    private BaseObject tempBaseObject;


    /**
     * Universe ID held between calls; only read and written through its accessors here.
     */
    private String tempUniverseID;
    /**
     * Favorites fragments are cached so that setFavoritesData can reach the instance built by
     * handleNewFavoriteBaseFragment.
     */
    private FavoritesFragmentNew favoritesFragment;
    private FavoriteChannelsFragment favoriteChannelsFragment;
    private FavoritesFragment favoritesFragmentContainer;
    private DownloadsFragment downloadsFragment;
    /**
     * Set each time the my-watch base item is built; setMyWatchFavoritesData reads it.
     */
    private MyWatchFragment myWatchFragment;
    /**
     * Created lazily by either getSearchFragment overload and then reused.
     */
    private SearchFragment searchFragment;

    /**
     * Builds one hidden manager with an empty FragmentsStack per UniverseContent, then appends the
     * my-watch manager. For example, two contents produce three managers, the last with ID "0".
     */
    public UniversalsStackManager(ArrayList<UniverseContent> universeContent, String UNIVERSE_ID) {
        this.stackManagers = new ArrayList<>();
        StackManager stackManager;
        for (UniverseContent content : universeContent) {
            stackManager = new StackManager();
            stackManager.setUniverseID(content.getUniverseId());
            stackManager.setUniverseName(content.getUniverseName());
            stackManager.setUniverseVisible(false);
            stackManager.setFragmentsStack(new FragmentsStack());
            this.stackManagers.add(stackManager);
        }
        addMyWatchStackManager();
        setUNIVERSE_ID(UNIVERSE_ID);
    }

    /**
     * Uses universe ID "0", which getUniverseBaseStackItem maps to a MyWatchFragment base item.
     */
    private void addMyWatchStackManager() {
        StackManager stackManager = new StackManager();
        stackManager.setUniverseID(String.valueOf(0));
        stackManager.setUniverseName("my_watch_fragment");
        stackManager.setUniverseVisible(false);
        stackManager.setFragmentsStack(new FragmentsStack());
        stackManagers.add(stackManager);
    }

    /**
     * Shares the same stackManagers list object with the source, so stack edits through either
     * instance are seen by both. The cached fragments, the current tag and the temp values are not
     * carried over.
     */
    public UniversalsStackManager(UniversalsStackManager universalsStackManager) {
        this.stackManagers = universalsStackManager.stackManagers;
        setUNIVERSE_ID(universalsStackManager.UNIVERSE_ID);
    }

    public ArrayList<StackManager> getStackManagers() {
        return stackManagers;
    }

    public void setStackManagers(ArrayList<StackManager> stackManagers) {
        this.stackManagers = stackManagers;
    }

    /**
     * Returns the first visible item in the universe's stack, or builds and appends a base item
     * when none exists. Returns null only when no manager has this universe ID.
     */
    public StackItem getUniverseLastStackItem(String universeID, boolean isVOD) {

        StackItem item = null;
        StackManager manager = null;
        for (StackManager stackManager : this.stackManagers) {
            if (stackManager.getUniverseID().equals(universeID)) {
                // A favorites stack holding only its base is emptied so that a fresh favorites
                // base, built with the current isVOD, replaces it below.
                if (shouldGetNewFavoritesBaseFragment(universeID, stackManager)) {
                    stackManager.getFragmentsStack().getStackItems().clear();
                    manager = stackManager;
                    break;
                } else {
                    // Items are scanned from index 0, so the earliest visible item wins, not the
                    // most recently pushed one.
                    if (!stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                        for (StackItem stackItem : stackManager.getFragmentsStack().getStackItems()) {
                            if (stackItem.isVisible()) {
                                item = stackItem;
                                break;
                            }
                        }
                        manager = stackManager;
                    } else {
                        // An empty stack returns its new base immediately, skipping the remaining
                        // managers.
                        return getUniverseBaseStackItem(universeID, stackManager, isVOD);
                    }

                }
            }
        }
        // If the stack has items but none is visible, a base item is appended to the end, so
        // repeated calls in that state keep growing the list.
        if (item == null && manager != null) {
            item = getUniverseBaseStackItem(universeID, manager, isVOD);
        }

        return item;
    }

    /**
     * Returns null for a null or empty list, or when no universe ID matches.
     */
    public StackManager getStackManagerByUniverseID(String universeID) {
        if (this.stackManagers != null && !this.stackManagers.isEmpty()) {
            for (StackManager manager : this.stackManagers) {
                if (manager.getUniverseID().equals(universeID)) {
                    return manager;
                }
            }
        }
        return null;
    }

    /**
     * Uses an empty object ID for the lookup, so only items stored under this tag with that ID are
     * reused. Returns null when no manager matches the universe.
     */
    public Fragment getUniverseFragmentByTag(String universeID, String fragmentTag) {
        Fragment fragment = null;
        for (StackManager stackManager : this.stackManagers) {
            if (stackManager.getUniverseID().equals(universeID)) {
                if (!stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                    fragment = stackManager.getFragmentByTagAndID(fragmentTag, "");
                    if (fragment == null) {
                        fragment = stackManager.addNewStackItem(universeID, fragmentTag).getFragment();
                    }
                } else {
                    // An empty stack first gets its base item, always built with isVOD false, and
                    // then the requested fragment is pushed above it.
                    getUniverseBaseStackItem(universeID, stackManager, false);
                    return stackManager.addNewStackItem(universeID, fragmentTag).getFragment();
                }
            }
        }

        return fragment;
    }

    public Fragment getUniverseFragmentByTag(String universeID, String fragmentTag, BaseObject baseObject, boolean isVOD) {
        // Any BaseObject that is not a Node is cast to Editorial, so other subtypes throw
        // ClassCastException here.
        String id = baseObject instanceof Node ? ((Node) baseObject).getId() : ((Editorial) baseObject).getId();
        Fragment fragment = null;
        for (StackManager stackManager : this.stackManagers) {
            if (stackManager.getUniverseID().equals(universeID)) {
                if (!stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                    fragment = stackManager.getFragmentByTagAndID(fragmentTag, id);
                    if (fragment == null) {
                        fragment = stackManager.addNewStackItem(universeID, fragmentTag, baseObject, isVOD).getFragment();
                    }
                } else {
                    getUniverseBaseStackItem(universeID, stackManager, false);
                    return stackManager.addNewStackItem(universeID, fragmentTag, baseObject, isVOD).getFragment();
                }
            }
        }

        return fragment;
    }

    public Fragment getUniverseFragmentByTag(String universeID, String fragmentTag, Channel channel, boolean isVOD) {
        Fragment fragment = null;
        for (StackManager stackManager : this.stackManagers) {
            if (stackManager.getUniverseID().equals(universeID)) {
                if (!stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                    // Channels are matched by their editorial's ID, so two channels sharing an
                    // editorial ID resolve to the same stacked fragment.
                    fragment = stackManager.getFragmentByTagAndID(fragmentTag, channel.getChannelEditorial().getId());
                    if (fragment == null) {
                        fragment = stackManager.addNewStackItem(universeID, fragmentTag, channel, isVOD).getFragment();
                    }
                } else {
                    getUniverseBaseStackItem(universeID, stackManager, false);
                    return stackManager.addNewStackItem(universeID, fragmentTag, channel, isVOD).getFragment();
                }
            }
        }

        return fragment;
    }

    public Fragment getUniverseFragmentByTag(String universeID, String fragmentTag, Program program, boolean isVOD) {
        Fragment fragment = null;
        for (StackManager stackManager : this.stackManagers) {
            if (stackManager.getUniverseID().equals(universeID)) {
                if (!stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                    // Reuses a stacked fragment for the same tag and program ID instead of pushing
                    // a duplicate.
                    fragment = stackManager.getFragmentByTagAndID(fragmentTag, program.getId());
                    if (fragment == null) {
                        fragment = stackManager.addNewStackItem(universeID, fragmentTag, program, isVOD).getFragment();
                    }
                } else {
                    getUniverseBaseStackItem(universeID, stackManager, false);
                    return stackManager.addNewStackItem(universeID, fragmentTag, program, isVOD).getFragment();
                }
            }
        }

        return fragment;
    }

    /**
     * Same reuse-or-push flow as the other overloads, keyed by the download's ID.
     */
    public Fragment getUniverseFragmentByTag(final String universeID, final String fragmentTag, final SharedVodDownload download, final boolean isVOD) {
        String id = download.getId();
        Fragment fragment = null;
        for (StackManager stackManager : this.stackManagers) {
            if (stackManager.getUniverseID().equals(universeID)) {
                if (!stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                    fragment = stackManager.getFragmentByTagAndID(fragmentTag, id);
                    if (fragment == null) {
                        fragment = stackManager.addNewStackItem(universeID, fragmentTag, download, isVOD).getFragment();
                    }
                } else {
                    getUniverseBaseStackItem(universeID, stackManager, false);
                    return stackManager.addNewStackItem(universeID, fragmentTag, download, isVOD).getFragment();
                }
            }
        }

        return fragment;
    }

    /**
     * Delegates to the first non-empty stack of the universe. Returns null when the universe is
     * unknown or its stack is empty.
     */
    public StackItem onBackPressed(String universeID) {
        StackItem stackItem = null;

        for (StackManager stackManager : this.stackManagers) {
            if (stackManager.getUniverseID().equals(universeID)
                    && !stackManager.getFragmentsStack().getStackItems().isEmpty()) {
                stackItem = stackManager.getFragmentsStack().getPreviousFragmentInStack();
                break;
            }
        }
        return stackItem;
    }

    /**
     * Expects a manager with this universe ID to exist, since stackManager is dereferenced below.
     * The inserted item is built with visible false, so getUniverseLastStackItem skips it when
     * looking for the visible item.
     */
    public void addUniverseBaseStackItemAtTopOfStack(String universeID) {
        StackManager stackManager = null;
        for (StackManager manager : this.stackManagers) {
            if (manager.getUniverseID().equals(universeID)) {
                stackManager = manager;
                break;
            }
        }
        // Create a generic universal stack item, not marked as visible
        StackItem stackItem = new StackItem(new UniverseGenericFragment(), universeID, 0, false, "generic_fragment", "generic_fragment");
        if (stackManager.getFragmentsStack().getStackItems() == null) {
            stackManager.getFragmentsStack().setStackItems(new ArrayList<>());
        }
        //and force the new universal stack item at top of stack
        stackManager.getFragmentsStack().getStackItems().add(0, stackItem);
    }

    /**
     * Does nothing when no manager matches. Position must lie in 0..size, as ArrayList.add throws
     * IndexOutOfBoundsException otherwise.
     */
    public void addStackItemAtPosition(String universeID, String fragmentTag, Fragment fragment, int position) {
        StackManager stackManager = null;
        for (StackManager manager : this.stackManagers) {
            if (manager.getUniverseID().equals(universeID)) {
                stackManager = manager;
                break;
            }
        }
        if (stackManager != null) {
            StackItem stackItem = stackManager.initNewStackItem(universeID, fragmentTag, fragment);
            stackManager.getFragmentsStack().getStackItems().add(position, stackItem);
        }
    }

    /**
     * Picks the base item by universe: "0" gives my-watch, the BTV universe from the general
     * declaration gives linear, "72" gives catchup, "600" gives favorites, and anything else gives generic. The base is
     * appended to the end of the list, not inserted at index 0.
     */
    private StackItem getUniverseBaseStackItem(String universeID, StackManager universeStackManager, boolean isVOD) {

        StackItem baseFragment;
        // The "0" test runs before the BTV test, so if the BTV universe ID were "0" the my-watch
        // base would win.
        if (universeID.equals(String.valueOf(0))) {
            baseFragment = handleNewMyWatchBaseFragment(String.valueOf(0));
        }else if (ApplicationContent.getInstance().getGeneralDeclaration() != null && ApplicationContent.getInstance().getGeneralDeclaration().getData() != null && (universeID.equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId()))) {
            baseFragment = handleLinearBaseFragment(universeID);
        } else if (universeID.equals(String.valueOf(72))) {
            baseFragment = createCatchupStackitem();
        } else if (universeID.equals(String.valueOf(600))) {
            baseFragment = handleNewFavoriteBaseFragment(universeID, isVOD);
        } else {
            // create a generic base stack item for the universe
            baseFragment = new StackItem(new UniverseGenericFragment(), universeID, 0, true, "generic_fragment", "generic_fragment");
        }

        universeStackManager.getFragmentsStack().getStackItems().add(baseFragment);
        return baseFragment;
    }

    /**
     * Also records the catchup tag as the current fragment tag, so building this base changes
     * getCurrentFragmentTag.
     */
    private StackItem createCatchupStackitem() {
        currentFragmentTag = "fragment_tags_catchup_main_fragment";
        CatchupAllChannelsFragment fragment = new CatchupAllChannelsFragment();
        return new StackItem(fragment, String.valueOf(72), 0,
                true, "fragment_tags_catchup_main_fragment", "fragment_tags_catchup_main_fragment");
    }

    private StackItem handleNewD2GoBaseFragment(String universeID) {

        String downloadManagerFragmentState;
        if (AppController.isOfflineMode()) {
            downloadManagerFragmentState = "downloads_manager_fragment_state_no_network";
        } else {
            downloadManagerFragmentState = "downloads_manager_fragment_state_network_available";
        }
        if (downloadsFragment == null) {
            downloadsFragment = new DownloadsFragment();
        }
        if (!downloadsFragment.isVisible()) {
            Bundle bundle = new Bundle();
            bundle.putString("downloads_manager_fragment_state", downloadManagerFragmentState);
            downloadsFragment.setArguments(bundle);
            downloadsFragment.setDownloads(AppController.getDownload2GoManager().getSharedVodDownloads(), null);
        }


        return new StackItem(downloadsFragment, universeID, 0, true, "downloads_fragment", "downloads_fragment");
    }

    private StackItem handleLinearBaseFragment(String universeID) {
        String filter = "";
        // Sets the tag on the instance AppController returns rather than through this object's own
        // field directly.
        AppController.getUniversalsStackManager().setCurrentFragmentTag("linear_fragment");
        LinearFragment linearFragment = new LinearFragment();
        Bundle extras1 = new Bundle();
        // Passes an empty channel filter in the fragment arguments.
        extras1.putString("filterChannelList", filter);
        linearFragment.setArguments(extras1);
        return new StackItem(linearFragment, universeID, 0, true, "linear_fragment", "linear_fragment");
    }

    private StackItem handleNewFavoriteBaseFragment(String universeID, boolean isVOD) {
        if (("play".equals("play") && !Utils.isBTV()) || ("play".equals("next") && !Utils.isBTV())) {
            favoritesFragment = new FavoritesFragmentNew();
            return new StackItem(favoritesFragment, universeID, 0, true, "favorites", "favorites");
        } else {
            // These fragments are created once and reused on later calls, so the container keeps
            // its VOD and linear children across rebuilds.
            if (favoritesFragmentContainer == null) {
                favoritesFragmentContainer = new FavoritesFragment();
            }
            if (favoriteChannelsFragment == null) {
                favoriteChannelsFragment = new FavoriteChannelsFragment();
            }

            if (favoritesFragment == null) {
                favoritesFragment = new FavoritesFragmentNew();

            }
            // The showVOD argument is replaced on every call, so the latest isVOD decides which
            // tab the reused container is given.
            if (isVOD) {
                Bundle args = new Bundle();
                args.putBoolean("showVOD", true);
                favoritesFragmentContainer.setArguments(args);
            } else {
                Bundle args = new Bundle();
                args.putBoolean("showVOD", false);
                favoritesFragmentContainer.setArguments(args);
            }
            favoritesFragmentContainer.setVODFragment(favoritesFragment);
            favoritesFragmentContainer.setLinearFragment(favoriteChannelsFragment);
            return new StackItem(favoritesFragmentContainer, universeID, 0, true, "favorites", "favorites");
        }
    }

    /**
     * A new MyWatchFragment replaces the cached one on every call, so setMyWatchFavoritesData
     * targets the most recently built instance.
     */
    private StackItem handleNewMyWatchBaseFragment(String universeID) {
        myWatchFragment = new MyWatchFragment();
        return new StackItem(myWatchFragment, universeID, 0, true, "my_watch_fragment", "my_watch_fragment");
    }

    /**
     * True only for universe "600" with exactly one item. For example, size 1 gives true and the
     * base is rebuilt, while size 2 gives false and the deeper navigation is kept.
     */
    private boolean shouldGetNewFavoritesBaseFragment(String universeID, StackManager stackManager) {
        return universeID.equals(String.valueOf(600))
                && stackManager.getFragmentsStack().getStackItems().size() == 1;
    }

    /**
     * Acts only when the stack holds more than one item, so a lone base is never removed. Handles
     * just the first manager matching the ID.
     */
    public void clearUniverseStackLastVisiableItem(String universeID) {
        for (StackManager manager : this.stackManagers) {
            if (manager.getUniverseID().equals(universeID)
                    && manager.getFragmentsStack().getStackItems().size() > 1) {
                StackItem stackItem = null;
                for (StackItem si : manager.getFragmentsStack().getStackItems()) {
                    if (si.isVisible()) {
                        stackItem = si;
                        break;
                    }
                }
                // Removes the earliest visible item. If none is visible, stackItem stays null and
                // remove(null) finds nothing, so the list is left unchanged.
                manager.getFragmentsStack().getStackItems().remove(stackItem);
                return;
            }
        }
    }

    /**
     * Keeps only the item at index 0. For example, [base, details, player] becomes [base]. Null or
     * empty stacks are left as they are, and every manager with this ID is trimmed.
     */
    public void clearUniverseStackToRoot(String universeID) {

        ArrayList<StackManager> stackManagers = getStackManagers();
        StackItem base;
        for (StackManager manager : stackManagers) {
            if (manager.getUniverseID().equals(universeID)) {
                if (manager.getFragmentsStack() != null && manager.getFragmentsStack().getStackItems() != null &&
                        !manager.getFragmentsStack().getStackItems().isEmpty()) {
                    // Index 0 is the first item added unless addUniverseBaseStackItemAtTopOfStack
                    // or addStackItemAtPosition inserted at the front.
                    if (manager.getFragmentsStack().getStackItems().get(0) != null) {
                        base = manager.getFragmentsStack().getStackItems().get(0);
                        manager.getFragmentsStack().getStackItems().clear();
                        manager.getFragmentsStack().getStackItems().add(base);
                    }
                }
            }
        }
        AppLogger.d(TAG, "clearUniverseStackToRoot: END");
    }

    /**
     * Delegates to isFirstInStack for the first non-empty stack of the universe. Returns false
     * when the universe is unknown or all its stacks are empty.
     */
    public boolean isCurrentFragment(String universeID, String fragmentTag, String id) {
        for (StackManager manager : this.stackManagers) {
            if (manager.getUniverseID().equals(universeID)) {
                if (!manager.getFragmentsStack().getStackItems().isEmpty()) {
                    return manager.isFirstInStack(fragmentTag, id);
                }
            }
        }
        return false;
    }

    public String getTempUniverseID() {
        return tempUniverseID;
    }

    public void setTempUniverseID(String tempUniverseID) {
        this.tempUniverseID = tempUniverseID;
    }

    /**
     * Depends on favoritesFragment having been built by handleNewFavoriteBaseFragment. Before that
     * it is null.
     */
    public void setFavoritesData(BaseObjectsList data) {
        if ("play".equals("play") || ("play".equals("next") && !Utils.isBTV())) {
            favoritesFragment.onFavoritesLoaded(data);
        } else {
            favoritesFragmentContainer.setVODFavoritesData(data);
        }
    }

    /**
     * Requires a my-watch base item to have been built first, since myWatchFragment is only
     * assigned there.
     */
    public void setMyWatchFavoritesData(BaseObjectsList data) {
        myWatchFragment.setVodFavoritesLoaded(data);
    }

    public SearchFragment getSearchFragment() {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        return searchFragment;
    }

    public String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public void setCurrentFragmentTag(String CurrentFragmentTag) {
        this.currentFragmentTag = CurrentFragmentTag;
    }

    /**
     * Stores the object for a later startup step to read back through the matching getter. It is
     * not cleared here after being read.
     */
    public void setTempBaseObjectForStartFragmentByContextId(BaseObject baseObject) {
        this.tempBaseObject = baseObject;
    }

    public BaseObject getTempBaseObjectForStartFragmentByContextId() {
        return tempBaseObject;
    }

    /**
     * The listener is attached only when this call creates the fragment. If either overload
     * already created it, the passed listener is ignored.
     */
    public SearchFragment getSearchFragment(SearchFragment.SearchFragmentDismissListener listener) {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            searchFragment.setSearchFragmentDismissListener(listener);
        }
        return searchFragment;
    }

    public DownloadsFragment getDownloadsFragment() {
        return downloadsFragment;
    }

    public String getUNIVERSE_ID() {
        return UNIVERSE_ID;
    }

    public void setUNIVERSE_ID(String UNIVERSE_ID) {
        this.UNIVERSE_ID = UNIVERSE_ID;
    }
}
