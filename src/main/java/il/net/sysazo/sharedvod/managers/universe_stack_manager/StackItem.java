/*
 * Plain holder for one stack entry: the fragment instance, the universe it belongs to, its index
 * at creation, a visibility flag and two tags. StackManager matches entries by fragmentTag.
 * Whenever it adds an entry or finds one by key, it clears the visibility flag on every entry with
 * a different key.
 */
package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import androidx.fragment.app.Fragment;

public class StackItem {

    private Fragment fragment;
    private String universeID;
    /**
     * StackManager sets this to the list size when the item is created, and it is not updated when
     * earlier items are removed.
     */
    private int positionInStack;
    private boolean isVisible;
    /**
     * The bare fragment type tag, for example "movie", as passed to StackManager.
     */
    private String absoluteTag;
    /**
     * Lookup key: the type tag plus "-" plus the content id, for example "movie-42" for a content
     * id of 42. initNewStackItem stores the bare tag here instead.
     */
    private String fragmentTag;

    public StackItem() {
    }

    public StackItem(Fragment fragment, String id, int positionInStack, boolean isVisible, String absoluteTag, String fragmentTag) {
        this.fragment = fragment;
        universeID = id;
        this.positionInStack = positionInStack;
        this.isVisible = isVisible;
        this.absoluteTag = absoluteTag;
        this.fragmentTag = fragmentTag;
    }


    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getUniverseID() {
        return universeID;
    }

    public void setUniverseID(String universeID) {
        this.universeID = universeID;
    }

    public int getPositionInStack() {
        return positionInStack;
    }

    public void setPositionInStack(int positionInStack) {
        this.positionInStack = positionInStack;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String getAbsoluteTag() {
        return absoluteTag;
    }

    public void setAbsoluteTag(String absoluteTag) {
        this.absoluteTag = absoluteTag;
    }


    /////////////////////// override methods ///////////////////////
    @Override
    public String toString() {
        return "StackItem{" +
                "universeID='" + universeID + '\'' +
                ", fragment=" + fragment +
                ", fragmentTag='" + fragmentTag + '\'' +
                ", absoluteTag='" + absoluteTag + '\'' +
                ", positionInStack=" + positionInStack +
                ", isVisible=" + isVisible +
                '}';
    }
}
