package il.net.sysazo.sharedvod.ui.adapters;

import java.util.ArrayList;

/**
 * Keeps, for the whole app, the scroll state of the carousel rows of every screen, so a screen
 * opened again finds its rows where the user left them.
 */
public class RecyclerViewsStateManager {

    private static RecyclerViewsStateManager instance;
    private final ArrayList<ScreenListInfo> screenListInfos = new ArrayList<>();

    private RecyclerViewsStateManager() {
    }

    public static synchronized RecyclerViewsStateManager getInstance() {
        if (instance == null) {
            instance = new RecyclerViewsStateManager();
        }
        return instance;
    }

    public ArrayList<ScreenListInfo> getScreenListInfos() {
        return screenListInfos;
    }

    /**
     * The screen's saved state, or null when none was saved under this tag and universe.
     */
    public ScreenListInfo getFragmentScreenListInfo(String screenTag, String universeId) {
        for (ScreenListInfo screenListInfo : screenListInfos) {
            if (screenListInfo.getScreenTag().equals(screenTag)
                    && (screenListInfo.getUniverseId() == null ? universeId == null : screenListInfo.getUniverseId().equals(universeId))) {
                return screenListInfo;
            }
        }
        return null;
    }
}
