package il.net.sysazo.sharedvod.ui.adapters;

import java.util.ArrayList;

/**
 * The saved scroll state of the carousel rows of one screen, keyed by the screen's tag and its
 * universe id.
 */
public class ScreenListInfo {

    private String screenTag;
    private String universeId;
    private ArrayList<RecyclerStateInfo> recyclersStateList = new ArrayList<>();

    public ScreenListInfo(String screenTag, String universeId) {
        this.screenTag = screenTag;
        this.universeId = universeId;
    }

    public String getScreenTag() {
        return screenTag;
    }

    public String getUniverseId() {
        return universeId;
    }

    public ArrayList<RecyclerStateInfo> getRecyclersStateList() {
        return recyclersStateList;
    }
}
