package il.net.sysazo.sharedvod.networking.managers;

import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;

/**
 * Holds the running instance of each of the three background services. A service sets itself in
 * onCreate and clears itself in onDestroy, so a getter returns null while its service is not
 * running.
 */
public class ServicesManager {

    private static LaunchAndLoginService launchAndLoginService;
    private static MetaDataService metaDataService;
    private static PlayingService playingService;

    public static LaunchAndLoginService getLaunchAndLoginService() {
        return launchAndLoginService;
    }

    public static void setLaunchAndLoginService(LaunchAndLoginService service) {
        launchAndLoginService = service;
    }

    public static MetaDataService getMetaDataService() {
        return metaDataService;
    }

    public static void setMetaDataService(MetaDataService service) {
        metaDataService = service;
    }

    public static PlayingService getPlayingService() {
        return playingService;
    }

    public static void setPlayingService(PlayingService service) {
        playingService = service;
    }
}
