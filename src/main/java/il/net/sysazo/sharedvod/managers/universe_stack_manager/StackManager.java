/*
 * Manages the fragment navigation stack of one universe: it creates the fragment for a tag, wraps
 * it in a StackItem, appends it to the shared FragmentsStack and tracks which entry is visible.
 * Each addNewStackItem overload builds the entry the same way: its index is the current stack
 * size, it starts visible, absoluteTag is the bare tag and the lookup key is the tag plus "-" plus
 * the content id. Every other entry is then hidden. getFragmentByTagAndID reuses an existing entry
 * by that key, and isFirstInStack checks the top one. A FragmentsStack must be set before any of
 * these calls, because the no-argument constructor leaves it null.
 */
package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CarouselsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupChannelFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupTvshowFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsFragment;
import il.net.sysazo.sharedvod.ui.fragments.DownloadsManagerSettingsFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.UniverseGenericFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteChannelsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteVodsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchDownloadItemDetailsFragment;

public class StackManager {

    private static final String TAG = "StackManager";
    /**
     * The manager's own universe id. The add methods store the universeID argument they are given
     * rather than this value.
     */
    private String universeID;
    private String universeName;
    private FragmentsStack fragmentsStack;
    private boolean isUniverseVisible;

    public StackManager() {
    }

    public StackManager(String universeID, String universeName, FragmentsStack fragmentsStack, boolean isUniverseVisible) {
        this.universeID = universeID;
        this.universeName = universeName;
        this.fragmentsStack = fragmentsStack;
        this.isUniverseVisible = isUniverseVisible;
    }


    public String getUniverseID() {
        return universeID;
    }

    public void setUniverseID(String universeID) {
        this.universeID = universeID;
    }

    public String getUniverseName() {
        return universeName;
    }

    public void setUniverseName(String universeName) {
        this.universeName = universeName;
    }

    public FragmentsStack getFragmentsStack() {
        return fragmentsStack;
    }

    public void setFragmentsStack(FragmentsStack fragmentsStack) {
        this.fragmentsStack = fragmentsStack;
    }

    public boolean isUniverseVisible() {
        return isUniverseVisible;
    }

    public void setUniverseVisible(boolean universeVisible) {
        isUniverseVisible = universeVisible;
    }

    /**
     * Adds an entry whose fragment is built with no content and isFirst false, keyed by the tag
     * plus a trailing "-", for example "generic_fragment-". getFragmentByTagAndID finds it only
     * with an empty id. Tags whose fragments take content, such as "movies_grid", receive null.
     */
    public StackItem addNewStackItem(String universeID, String fragmentTag) {
        StackItem stackItem = new StackItem(getNewFragmentByTag(fragmentTag, null, false),
                universeID,
                getFragmentsStack().getStackItems().size(),
                true,
                fragmentTag,
                fragmentTag + "-");
        // Appending to the list returned by getStackItems changes the FragmentsStack directly,
        // because that getter returns its own list.
        getFragmentsStack().getStackItems().add(stackItem);
        notifyStackChanged(fragmentTag + "-");
        return stackItem;
    }

    /**
     * Takes the id from a Node and otherwise casts the content to Editorial, so any other
     * BaseObject type throws a ClassCastException. Example: tag "series" with a Node of id "7"
     * gives the key "series-7" and a SeriesFragment set up with that Node.
     */
    public StackItem addNewStackItem(String universeID, String fragmentTag, BaseObject content, boolean isFirst) {
        String objectID;
        if (content instanceof Node)
            objectID = ((Node) content).getId();
        else
            objectID = ((Editorial) content).getId();
        StackItem stackItem = new StackItem(getNewFragmentByTag(fragmentTag, content, isFirst),
                universeID,
                getFragmentsStack().getStackItems().size(),
                true,
                fragmentTag,
                fragmentTag + "-" + objectID);
        getFragmentsStack().getStackItems().add(stackItem);
        notifyStackChanged(fragmentTag + "-" + objectID);
        return stackItem;
    }

    /**
     * Keys the entry by the id of the channel's editorial, for example
     * "fragment_tags_channelcatchup-" plus that id.
     */
    public StackItem addNewStackItem(String universeID, String fragmentTag, Channel channel, boolean isFirst) {

        StackItem stackItem = new StackItem(getNewFragmentByTag(fragmentTag, channel, isFirst),
                universeID,
                getFragmentsStack().getStackItems().size(),
                true,
                fragmentTag,
                fragmentTag + "-" + channel.getChannelEditorial().getId());
        getFragmentsStack().getStackItems().add(stackItem);
        notifyStackChanged(fragmentTag + "-" + channel.getChannelEditorial().getId());
        return stackItem;
    }

    /**
     * Keys the entry by the program id. Only the "TV_SHOW_FRAGMENT" tag passes the program to a
     * fragment constructor; the grid tags cast their content to Node instead.
     */
    public StackItem addNewStackItem(String universeID, String fragmentTag, Program program, boolean isFirst) {

        StackItem stackItem = new StackItem(getNewFragmentByTag(fragmentTag, program, isFirst),
                universeID,
                getFragmentsStack().getStackItems().size(),
                true,
                fragmentTag,
                fragmentTag + "-" + program.getId());
        getFragmentsStack().getStackItems().add(stackItem);
        notifyStackChanged(fragmentTag + "-" + program.getId());
        return stackItem;
    }

    /**
     * Keys the entry by the download id. With the tag "downloads_fragment", the new fragment also
     * receives the download's children and id.
     */
    public StackItem addNewStackItem(String universeID, String fragmentTag, SharedVodDownload download, boolean isFirst) {

        String objectID = download.getId();

        StackItem stackItem = new StackItem(getNewFragmentByTag(fragmentTag, download, isFirst),
                universeID,
                getFragmentsStack().getStackItems().size(),
                true,
                fragmentTag,
                fragmentTag + "-" + objectID);
        getFragmentsStack().getStackItems().add(stackItem);
        notifyStackChanged(fragmentTag + "-" + objectID);
        return stackItem;
    }

    /**
     * Builds an entry for a fragment created elsewhere, with the bare tag in both tag fields. It
     * neither appends the entry to the stack nor hides other entries. The key lacks the "-" plus
     * id form that the lookups build, so they match it only if the bare tag already has that form.
     */
    public StackItem initNewStackItem(String universeID, String fragmentTag, Fragment fragment) {
        AppLogger.d(TAG, "initNewStackItem: START --> fragmentTag: " + fragmentTag + " universeID: " + universeID);
        StackItem stackItem = new StackItem(fragment,
                universeID,
                getFragmentsStack().getStackItems().size(),
                true,
                fragmentTag,
                fragmentTag);
        return stackItem;
    }

    /**
     * Scans every entry without stopping, so if several share the key, the last one's fragment is
     * returned. On a match the other entries are hidden, while matching entries keep their current
     * visibility flag, so a hidden match is not made visible here. When nothing matches, it
     * returns null and changes nothing.
     */
    public Fragment getFragmentByTagAndID(String fragmentTag, String id) {
        AppLogger.d(TAG, "getFragmentByTagAndID: START --> fragmentTag: " + fragmentTag + " objectId: " + id);
        Fragment fragment = null;
        for (StackItem stackItem : getFragmentsStack().getStackItems()) {
            if (stackItem.getFragmentTag().equals(fragmentTag + "-" + id)) {
                fragment = stackItem.getFragment();
            }
        }
        if(fragment != null){
            notifyStackChanged(fragmentTag + "-" + id);
        }
        return fragment;
    }

    // Hides every stack item except the one with the given tag
    private void notifyStackChanged(String fragmentTag){
        // Entries sharing the given key, including the one an addNewStackItem overload has just
        // added, are left untouched.
        for (StackItem stackItem : getFragmentsStack().getStackItems()) {
            if (!stackItem.getFragmentTag().equals(fragmentTag)) {
                stackItem.setVisible(false);
            }
        }
    }

    /**
     * Looks only at the last appended entry, the top of the stack. Example: with entries keyed
     * "series-7" then "movie-42", isFirstInStack("movie", "42") is true and
     * isFirstInStack("series", "7") is false. A null stack, a null or empty list, or a null last
     * entry gives false.
     */
    public boolean isFirstInStack(String fragmentTag, String id){
        AppLogger.d(TAG, "isFirstInStack: START --> fragmentTag: " + fragmentTag + " objectId: " + id);
        if(getFragmentsStack() != null && getFragmentsStack().getStackItems() != null
                && !getFragmentsStack().getStackItems().isEmpty()
                && getFragmentsStack().getStackItems().get(getFragmentsStack().getStackItems().size() - 1) != null){
            if(getFragmentsStack().getStackItems().get(getFragmentsStack().getStackItems().size() - 1).getFragmentTag().equals(fragmentTag + "-" + id)){
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a bare tag to a new fragment instance and casts the content to the type that tag
     * expects, so content of another type throws a ClassCastException. isFirst reaches only the
     * series grid, assets grid, carousels and series fragments. A null tag makes the String switch
     * throw a NullPointerException.
     */
    private Fragment getNewFragmentByTag(String fragmentTag, Object content, boolean isFirst) {
        AppLogger.d(TAG, "getNewFragmentByTag: START --> fragmentTag: " + fragmentTag);
        Fragment fragment;
        switch (fragmentTag) {
            case "my_watch_favorite_vods_grid_fragment":
                MyWatchAllFavoriteVodsGridFragment myWatchAllFavoriteVodsGridFragment = new MyWatchAllFavoriteVodsGridFragment();
                AppLogger.d(TAG, "getNewFragmentByTag: END => MyWatchAllFavoriteVodsGridFragment");
                return myWatchAllFavoriteVodsGridFragment;

            case "downloads_manager_settings":
                DownloadsManagerSettingsFragment downloadsManagerSettingsFragment = new DownloadsManagerSettingsFragment();
                AppLogger.d(TAG, "getNewFragmentByTag: END => DownloadsManagerSettingsFragment");
                return downloadsManagerSettingsFragment;

            // The download is applied only when the content is a SharedVodDownload; otherwise the
            // fragment is returned without downloads set.
            case "downloads_fragment":
                AppLogger.d(TAG, "getNewFragmentByTag: END => DownloadsFragment");
                DownloadsFragment downloadsFragment = new DownloadsFragment();
                if(content != null && content instanceof SharedVodDownload){
                    SharedVodDownload sharedVodDownload = (SharedVodDownload) content;
                    downloadsFragment.setDownloads(sharedVodDownload.getChildren(), sharedVodDownload.getId());
                }
                return downloadsFragment;

            case "my_watch_download_item_details_fragment":
                MyWatchDownloadItemDetailsFragment myWatchDownloadItemDetailsFragment = new MyWatchDownloadItemDetailsFragment();
                AppLogger.d(TAG, "getNewFragmentByTag: END => MyWatchDownloadItemDetailsFragment");
                return myWatchDownloadItemDetailsFragment;

            case "my_watch_favorite_channels_grid_fragment":
                MyWatchAllFavoriteChannelsGridFragment myWatchAllFavoriteChannelsGridFragment = new MyWatchAllFavoriteChannelsGridFragment();
                AppLogger.d(TAG, "getNewFragmentByTag: END => MyWatchAllFavoriteChannelsGridFragment");
                return myWatchAllFavoriteChannelsGridFragment;

            // Unlike the other cases, this case and the next pass the content to the fragment
            // constructor and log no end message.
            case "fragment_tags_channelcatchup":
                fragment = new CatchupChannelFragment((Channel) content);
                return fragment;

            case "TV_SHOW_FRAGMENT":
                fragment = new CatchupTvshowFragment((Program) content);
                return fragment;

            case "movies_grid":
                MoviesGridFragment moviesGridFragment = new MoviesGridFragment();
                moviesGridFragment.setData((Node) content);
                AppLogger.d(TAG, "getNewFragmentByTag: END => MoviesGridFragment");
                return moviesGridFragment;

            // The content travels in the fragment arguments under "movie_item_key", so it must be
            // Parcelable; null content is stored as null.
            case "movie":
                MovieFragment movieFragment = new MovieFragment();
                Bundle args = new Bundle();
                args.putParcelable("movie_item_key", (Parcelable) content);
                movieFragment.setArguments(args);
                AppLogger.d(TAG, "getNewFragmentByTag: END => MovieFragment");
                return movieFragment;

            case "series_grid":
                SeriesGridFragment seriesGridFragment = new SeriesGridFragment();
                seriesGridFragment.setData((Node) content, isFirst);
                AppLogger.d(TAG, "getNewFragmentByTag: END => SeriesGridFragment");
                return seriesGridFragment;

            case "assets_grid":
                AssetsFragment assetsFragment = new AssetsFragment();
                assetsFragment.setData((Node) content, isFirst);
                AppLogger.d(TAG, "getNewFragmentByTag: END => AssetsFragment");
                return assetsFragment;

            case "carousels_fragment":
                CarouselsFragment carouselsFragment = new CarouselsFragment();
                carouselsFragment.setData((Node) content, isFirst);
                AppLogger.d(TAG, "getNewFragmentByTag: END => CarouselsFragment");
                return carouselsFragment;

            case "series":
                SeriesFragment seriesFragment = new SeriesFragment();
                seriesFragment.setData((Node) content, isFirst);
                AppLogger.d(TAG, "getNewFragmentByTag: END => SeriesFragment");
                return seriesFragment;

            case "generic_fragment":
                UniverseGenericFragment universeGenericFragment = new UniverseGenericFragment();
                AppLogger.d(TAG, "getNewFragmentByTag: END => UniverseGenericFragment");
                return universeGenericFragment;

            case "video":
                VodVideoFragment vodVideoFragment = new VodVideoFragment();
                AppLogger.d(TAG, "getNewFragmentByTag: END => VodVideoFragment");
                return vodVideoFragment;

            // An unknown tag yields null, which the add overloads still wrap in a visible
            // StackItem.
            default:
                AppLogger.d(TAG, "getNewFragmentByTag: END => null fragment");
                return null;
        }
    }

    //////////////////////// override methods ///////////////////////
    @Override
    public String toString() {
        return "StackManager{" +
                "universeID='" + universeID + '\'' +
                ", universeName='" + universeName + '\'' +
                ", fragmentsStack=" + fragmentsStack +
                ", isUniverseVisible=" + isUniverseVisible +
                '}';
    }
}
