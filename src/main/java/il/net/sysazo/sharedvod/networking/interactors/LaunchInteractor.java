/*
 * Runs the app's start-up sequence: an Israeli-IP check, session reset and settings call when
 * nobody is logged in, then loading three core data sets (default user data, the general
 * declaration, and universe data) from a Realm-backed cache or from the network. loadCoreData
 * compares each cached update timestamp with the server's to set three shared flags; the per-set
 * loaders read those flags and the shared isOffline field to pick cache first or network first,
 * falling back to the other source. Network copies are written back to the cache only after they
 * parse successfully. The results are pushed into global singletons: AppController, UserLoginData,
 * ApplicationContent, GeneralDeclaration, PhotoManager and ApplicationUrls. The three sets load in
 * a fixed order, and the database manager is released once loading ends.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.managers.DbCoreDataManager;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.universe_stack_manager.UniversalsStackManager;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.models.MDUpdateTime;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbGeneralDeclarationJson;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbUniverseDataJson;
import il.net.sysazo.sharedvod.networking.models.core_data_db.DbUsersDefaultDataJson;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

public class LaunchInteractor {
    /**
     * Log tag passed to every AppLogger call in this class.
     */
    private static final String TAG = "LaunchInteractor";
    /**
     * Set by each loadCoreData call and read by the per-set loaders: when true, a cache miss is
     * final and no network fetch is tried.
     */
    private boolean isOffline;
    /**
     * Recreated on every loadCoreData call and released at its end, so the per-set loaders may
     * only be used while loadCoreData is running.
     */
    private DbCoreDataManager dbCoreDataManager;
    /**
     * True means the cached copy matches the server's update time, so the cache is read first.
     * False means the network is tried first and the cache is the fallback.
     */
    private boolean isDefaultUserDataUpToDate;
    private boolean isGeneralDeclarationDataUpToDate;
    private boolean isUniverseDataUpToDate;

    /**
     * Initialises the network manager as soon as the interactor is built, before any request
     * method here can run.
     */
    public LaunchInteractor() {
        LaunchNetworkManager.init();
    }

    /**
     * Returns true only if every step succeeded. A failed IP check returns false straight away. A
     * logged-in user goes straight to loading core data. Otherwise the session is cleared and
     * settings are sent, in that order and each only if the one before succeeded, before core data
     * loads. Any exception, including IOException from the network calls, is caught and turned
     * into false.
     */
    public boolean launch(boolean hasConnection) {
        boolean result;
        try {

            // build flavor "play"; the Israeli IP check is skipped only for the "tricom" flavor
            if("play".equals("tricom")) {
                result = true;
            }
            else {
                // Besides returning the result, this call also records it in AppController, so the
                // flag is set before any early return.
                result = isIsraeliIp();

                if(!result) {
                    AppController.setIsIsraeliIp(false);
                    return false;
                }
            }

            // For a logged-in user the session is kept as it is, and only core data is refreshed.
            if(AppController.getLoginManager().isLoggedIn()) {
                result = loadCoreData(false);
                return result;
            }
            else {
                result = clearSession();
                // setSettings runs only after clearSession succeeded; if either one fails, launch
                // returns false without loading core data.
                if (result) result = setSettings();
                if (!result) return false;
            }

            result = loadCoreData(false);

        }
        catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads core data using only the local cache. Failure is logged and not returned to the
     * caller. The flags set here are set again by loadCoreData(true), which treats every data set
     * as up to date, so only cached JSON is parsed.
     */
    public void loadOfflineCoreData() {
        boolean result = true;
        isDefaultUserDataUpToDate = true;
        isGeneralDeclarationDataUpToDate = true;
        isUniverseDataUpToDate = true;
        try {
            if (result) result = loadCoreData(true);
        } catch (IOException e) {
            AppLogger.e(TAG, "loading core data OFFLINE: END -> FAILURE => IOException\n");

        }
        if (result) return;
        AppLogger.e(TAG, "loading core data OFFLINE: END -> FAILURE\n");
    }

    /**
     * A null response counts as not Israeli, and the same boolean is both stored in AppController
     * and returned.
     */
    private boolean isIsraeliIp() throws IOException {
        ResponseInfo response = LaunchNetworkManager.isIsraeliIp();
        AppController.setIsIsraeliIp(response != null && response.isIsraelIpCheck());
        return response != null && response.isIsraelIpCheck();
    }

    /**
     * Success requires a non-null response with its success flag set. IOException propagates to
     * launch, which turns it into false.
     */
    private boolean clearSession() throws IOException {
        ResponseInfo response = LaunchNetworkManager.clearSession();
        return response != null && response.isSuccess();
    }

    private boolean setSettings() throws IOException {
        ResponseInfo response = LaunchNetworkManager.setSettings();
        return response != null && response.isSuccess();
    }

    /**
     * Returns true only when all three data sets load. If the default Realm instance cannot be
     * opened, it returns false before any data is touched.
     */
    private boolean loadCoreData(boolean isOffline) throws IOException {
        boolean result = true;

        this.isOffline = isOffline;

        try {
            dbCoreDataManager = new DbCoreDataManager(Realm.getDefaultInstance());
        }
        catch (Exception e) {
            AppLogger.e(TAG,String.valueOf(e));
            return false;
        }


        // Online, each flag becomes true only when a cached timestamp exists and equals the
        // server's. For example, cached "A" and remote "A" gives true, so the cache is read.
        // Cached null, or "A" against "B", gives false, so the network is tried first.
        if (!isOffline) {
            String defaultUsersDataTimestamp = null;
            String generalDeclarationTimestamp = null;
            String universeTimestamp = null;
            if (dbCoreDataManager.getDbUsersDefaultDataTimestamp() != null) {
                defaultUsersDataTimestamp = dbCoreDataManager.getDbUsersDefaultDataTimestamp().getTimestamp();
            }
            if (dbCoreDataManager.getDbGeneralDeclarationTimestamp() != null) {
                generalDeclarationTimestamp = dbCoreDataManager.getDbGeneralDeclarationTimestamp().getTimestamp();
            }
            if (dbCoreDataManager.getDbUniverseDataTimestamp() != null) {
                universeTimestamp = dbCoreDataManager.getDbUniverseDataTimestamp().getTimestamp();
            }

            MDUpdateTime remoteMDUpdateTime = LaunchNetworkManager.getRemoteMDUpdateTime();


            // If the remote update-time request fails or has no data, all three flags are cleared.
            // Each loader then tries the network first and falls back to whatever is cached.
            if (remoteMDUpdateTime != null && remoteMDUpdateTime.isSuccess() && remoteMDUpdateTime.getData() != null) {
                isDefaultUserDataUpToDate = defaultUsersDataTimestamp != null && defaultUsersDataTimestamp.equals(remoteMDUpdateTime.getData().getUserdataUpdateTime());
                if (isDefaultUserDataUpToDate)
                    AppLogger.d(TAG, "remoteUsersDefaultDataTimestamp: " + remoteMDUpdateTime.getData().getUserdataUpdateTime());
                else {
                    AppLogger.i(TAG, "**localUsersDefaultDataTimestamp:** " + (defaultUsersDataTimestamp == null ? "null" : defaultUsersDataTimestamp));
                    AppLogger.i(TAG, "**remoteUsersDefaultDataTimestamp:** " + (remoteMDUpdateTime.getData().getUserdataUpdateTime() != null ? remoteMDUpdateTime.getData().getUserdataUpdateTime() : "null"));
                }
                isGeneralDeclarationDataUpToDate = generalDeclarationTimestamp != null && generalDeclarationTimestamp.equals(remoteMDUpdateTime.getData().getStaticGlobalUdateTime());
                if (isGeneralDeclarationDataUpToDate) {
                    AppLogger.d(TAG, "localGeneralDeclarationTimestamp: " + generalDeclarationTimestamp);
                    AppLogger.d(TAG, "remoteGeneralDeclarationTimestamp: " + remoteMDUpdateTime.getData().getStaticGlobalUdateTime());
                }
                else {
                    AppLogger.i(TAG,"**localGeneralDeclarationTimestamp**: " + (generalDeclarationTimestamp == null ? "null" : generalDeclarationTimestamp));
                    AppLogger.i(TAG,"**remoteGeneralDeclarationTimestamp**: " + (remoteMDUpdateTime.getData().getStaticGlobalUdateTime() != null ? remoteMDUpdateTime.getData().getStaticGlobalUdateTime() : "null"));
                }
                isUniverseDataUpToDate = universeTimestamp != null && universeTimestamp.equals(remoteMDUpdateTime.getData().getUniverseUpdateTime());
                if (isUniverseDataUpToDate)
                    AppLogger.d(TAG, "remoteUniverseDataTimestamp: " +remoteMDUpdateTime.getData().getUniverseUpdateTime());
                else {
                    AppLogger.i(TAG,"**localUniverseDataTimestamp**: " + (universeTimestamp == null ? "null" : universeTimestamp));
                    AppLogger.i(TAG,"**remoteUniverseDataTimestamp**: " + (remoteMDUpdateTime.getData().getUniverseUpdateTime() != null ? remoteMDUpdateTime.getData().getUniverseUpdateTime() : "null"));
                }


                // Only sets already judged up to date are written here, so the stored timestamp is
                // set to the remote value it already matched. Sets that are out of date get their
                // timestamp written by the remote loaders after a successful download.
                if (isDefaultUserDataUpToDate)
                    dbCoreDataManager.setDbUsersDefaultDataTimestamp(remoteMDUpdateTime.getData().getUserdataUpdateTime());
                if (isGeneralDeclarationDataUpToDate)
                    dbCoreDataManager.setDbGeneralDeclarationTimestamp(remoteMDUpdateTime.getData().getStaticGlobalUdateTime());
                if (isUniverseDataUpToDate)
                    dbCoreDataManager.setDbUniverseDataTimestamp(remoteMDUpdateTime.getData().getUniverseUpdateTime());
            } else {
                AppLogger.e(TAG, "getRemoteMDUpdateTime: END -> FAILURE");
                isDefaultUserDataUpToDate = false;
                isGeneralDeclarationDataUpToDate = false;
                isUniverseDataUpToDate = false;
            }
        } else {
            // Offline, every set is treated as up to date, so the loaders read only the cache, and
            // a missing cache entry makes them fail.
            isDefaultUserDataUpToDate = true;
            isGeneralDeclarationDataUpToDate = true;
            isUniverseDataUpToDate = true;
        }

        try {

            // The order matters: users data first, then the general declaration, then universes.
            // The chain stops at the first failure, and the manager is released on success, on
            // failure and on exception.
            if (result)
                result = loadDefaultUsersData();
            if (result) result = loadGeneralDeclaration();
            if (result) result = loadUniverseData();
            if (result) {
                dbCoreDataManager.releaseDbCoreDataManager();
                return result;
            }

            AppLogger.e(TAG, "loadCoreData: END -> FAILURE\n");
            dbCoreDataManager.releaseDbCoreDataManager();
            return result;
        } catch (Exception e) {
            AppLogger.e(TAG, "loadCoreData: END -> FAILURE => Exception: " + e.getMessage() + "\n");
            dbCoreDataManager.releaseDbCoreDataManager();
            return false;
        }
    }

    /**
     * Picks the source from isDefaultUserDataUpToDate. Up to date: cache first, then the network
     * (online only). Out of date: network first, then the cache. A cached copy is used without
     * checking its success flag. A network copy must report success.
     */
    private boolean loadDefaultUsersData() {
        UsersDefaultData usersDefaultData = null;

        if (isDefaultUserDataUpToDate) {
            usersDefaultData = getLocalDefaultUsersData();
            if (usersDefaultData == null) {
                if (isOffline) {
                    return false;
                }
                usersDefaultData = getRemoteDefaultUsersData();
                if (usersDefaultData == null || !usersDefaultData.isSuccess()) {
                    AppLogger.e(TAG, "loadDefaultUsersData: END -> FAILURE\n");
                    return false;
                }
            }
        } else {
            usersDefaultData = getRemoteDefaultUsersData();
            if (usersDefaultData == null || !usersDefaultData.isSuccess()) {
                usersDefaultData = getLocalDefaultUsersData();
                if (usersDefaultData == null) {
                    AppLogger.e(TAG, "loadDefaultUsersData: END -> FAILURE\n");
                    return false;
                }
            }
        }

        // Takes the password field of the first user in the list and stores it as the user ID. An
        // empty list throws here, and loadCoreData catches the exception and returns false.
        String PSN = usersDefaultData.getData().getUsers().get(0).getPassword();
        UserLoginData.getUser().setUserID(PSN);
        UserLoginData.getUser().setDefaultUsersData(usersDefaultData);
        // The content version uses a fixed platform ID in place of the one the server sends in the
        // client data.
        if (!AppController.getIsContentVersion())
            AppController.setPlatformID(usersDefaultData.getData().getClient().getPlatformID());
        else
            AppController.setPlatformID("100");

        return true;
    }

    /**
     * Returns null when there is no cache row or the cached JSON is null or blank. Otherwise it
     * returns whatever the converter parses.
     */
    private UsersDefaultData getLocalDefaultUsersData() {
        DbUsersDefaultDataJson dbUsersDefaultDataJson = dbCoreDataManager.getDbUsersDefaultDataJson();

        if (dbUsersDefaultDataJson == null || dbUsersDefaultDataJson.getJson() == null || dbUsersDefaultDataJson.getJson().isBlank()) {
            AppLogger.e(TAG, "getLocalDefaultUsersData: END -> FAILURE\n");
            return null;
        }

        UsersDefaultData usersDefaultData = BodyToObjectConverter.getUsersDefaultDataFromBody(dbUsersDefaultDataJson.getJson());
        return usersDefaultData;
    }

    /**
     * The JSON and its timestamp are stored only after the body parses and reports success, so a
     * bad download never overwrites the cached copy.
     */
    private UsersDefaultData getRemoteDefaultUsersData() {
        String json = LaunchNetworkManager.getRemoteUsersDefaultDataJson();

        if (json == null || json.isBlank()) {
            AppLogger.e(TAG, "getLocalDefaultUsersData: END -> FAILURE\n");
            return null;
        }

        UsersDefaultData usersDefaultData = BodyToObjectConverter.getUsersDefaultDataFromBody(json);

        if (usersDefaultData == null || !usersDefaultData.isSuccess()) {
            AppLogger.e(TAG, "getLocalDefaultUsersData: END -> FAILURE\n");
            return null;
        }

        dbCoreDataManager.setDbUsersDefaultDataJson(json);

        // The timestamp stored comes from the downloaded body itself, and the next online launch
        // compares it with the server's update time.
        dbCoreDataManager.setDbUsersDefaultDataTimestamp(String.valueOf(usersDefaultData.getData().getUserdataUpdateTime()));

        return usersDefaultData;
    }

    /**
     * Follows the same cache/network order as the users data, driven by
     * isGeneralDeclarationDataUpToDate. Whichever source succeeds, configureGd runs after it,
     * because parsing fills the GeneralDeclaration singleton that configureGd reads.
     */
    private boolean loadGeneralDeclaration() throws IOException {
        if(isGeneralDeclarationDataUpToDate) {
            if(!loadLocalGeneralDeclaration()) {
                if(!isOffline) {
                    if (loadRemoteGeneralDeclaration()) {
                        configureGd();
                        return true;
                    }
                    AppLogger.e(TAG, "loadGeneralDeclaration: END -> FAILURE\n");
                    return false;
                }
                // Offline with no usable cached copy: fails without logging and without trying the
                // network.
                return false;
            }
            configureGd();
        }
        else {
            if(loadRemoteGeneralDeclaration()) {
                configureGd();
            }
            else if(loadLocalGeneralDeclaration()) {
                configureGd();
            }
            else {
                AppLogger.e(TAG, "loadGeneralDeclaration: END -> FAILURE\n");
                return false;
            }
        }

        return true;
    }


    /**
     * Parses the cached JSON straight into the GeneralDeclaration singleton and returns whether
     * that parse succeeded.
     */
    private boolean loadLocalGeneralDeclaration() {
        DbGeneralDeclarationJson dbGeneralDeclarationJson = dbCoreDataManager.getDbGeneralDeclarationJson();

        if(dbGeneralDeclarationJson == null || dbGeneralDeclarationJson.getJson() == null || dbGeneralDeclarationJson.getJson().isBlank()) {
            AppLogger.e(TAG, "loadLocalGeneralDeclaration: END -> FAILURE\n");
            return false;
        }

        return GeneralDeclaration.getInstance().parcelGDJSONObject(dbGeneralDeclarationJson.getJson());
    }

    /**
     * The singleton is filled by parsing before anything is cached, so the JSON and timestamp are
     * stored only if the parse succeeded.
     */
    private boolean loadRemoteGeneralDeclaration() {
        String json = LaunchNetworkManager.getRemoteGeneralDeclarationJson();

        if(json == null || json.isBlank()) {
            AppLogger.e(TAG, "loadRemoteGeneralDeclaration: END -> FAILURE\n");
            return false;
        }

        if(!GeneralDeclaration.getInstance().parcelGDJSONObject(json)) {
            AppLogger.e(TAG, "loadRemoteGeneralDeclaration: END -> FAILURE\n");
            return false;
        }

        dbCoreDataManager.setDbGeneralDeclarationJson(json);

        // The timestamp is read back from the freshly parsed singleton, not from the update-time
        // response.
        dbCoreDataManager.setDbGeneralDeclarationTimestamp(String.valueOf(GeneralDeclaration.getInstance().getData().getStaticGlobalUdateTime()));
        return true;
    }

    /**
     * ApplicationContent must receive the general declaration before initializePhotoManager and
     * the Dorsafen URL read it back through ApplicationContent.
     */
    private void configureGd() {
        // Flavor and language come from AppController and are applied to the singleton before it
        // is handed to ApplicationContent.
        GeneralDeclaration.getInstance().setFlavorName(AppController.getFlavoreName());
        GeneralDeclaration.getInstance().getData().setLanguage(AppController.getLanguageByFlavore());
        ApplicationContent.getInstance().setGeneralDeclaration(GeneralDeclaration.getInstance());
        initializePhotoManager();
        // The CDR URL is set on every load. The Dorsafen base URL is set only in the content version.
        ApplicationUrls.setCdrUrl(GeneralDeclaration.getInstance().getData().getGdParameters().getCdrUrl());

        if (AppController.getIsContentVersion()) {
            // A trailing slash is appended to the Dorsafen URL. For example, a value ending in "/api"
            // becomes one ending in "/api/".
            ApplicationUrls.setDorsafenBaseUrl(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getDorsafenURL() + "/");
        }
    }

    /**
     * Copies image URL parts from the general declaration's parameter collection into static
     * PhotoManager fields, reading them back through ApplicationContent. Each value is cast to
     * String, so a value of any other type throws, and loadCoreData turns that into a false
     * result.
     */
    private void initializePhotoManager() {
        //VOD
        PhotoManager.PlayP1 = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP1");
        PhotoManager.PlayP2 = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP2");
        PhotoManager.PlayP3 = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP3");
        PhotoManager.PlayPromotionLarge = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayPromotionLarge");
        PhotoManager.PlayPromotionSmall = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayPromotionSmall");
        PhotoManager.PlayP1EndingPath = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP1End");
        PhotoManager.PlayP2EndingPath = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("PlayP2End");

        //linear channels
        PhotoManager.ChannelLogo = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("LinearChannelsLogoURL");

        //EPG
        PhotoManager.EpgPosterUrl = (String) ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParametersArr().get("EPG_Poster_URL");
    }

    /**
     * Same cache/network choice as the other loaders, driven by isUniverseDataUpToDate. Whichever
     * copy wins is passed to setUniverseContent, and only then does the method report success.
     */
    private boolean loadUniverseData() throws IOException{
        UniverseData universeData = null;

        if (isUniverseDataUpToDate) {
            universeData = getLocalUniverseData();

            if (universeData == null) {
                if (isOffline) {
                    return false;
                }
                universeData = getRemoteUniverseData();
                if (universeData == null || !universeData.isSuccess()) {
                    AppLogger.e(TAG, "loadUniverseData: END -> FAILURE\n");
                    return false;
                }
            }
        } else {
            universeData = getRemoteUniverseData();
            if (universeData == null || !universeData.isSuccess()) {
                // A cached copy is used here even when the network copy failed. Its success flag
                // is not checked.
                universeData = getLocalUniverseData();
                if (universeData == null) {
                    AppLogger.e(TAG, "loadUniverseData: END -> FAILURE\n");
                    return false;
                }
                AppLogger.d(TAG, "getLocalUniverseData: END -> SUCCESS\n");
            }
        }
        setUniverseContent(universeData);
        AppLogger.d(TAG, "loadUniverseData: END->SUCCESS\n");
        return true;
    }

    /**
     * Public, but it reads dbCoreDataManager, which exists only while loadCoreData is running.
     */
    public UniverseData getLocalUniverseData() {
        AppLogger.d(TAG, "getLocalUniverseData: START");
        DbUniverseDataJson dbUniverseDataJson = dbCoreDataManager.getDbUniverseDataJson();

        if (dbUniverseDataJson == null || dbUniverseDataJson.getJson() == null || dbUniverseDataJson.getJson().isBlank()) {
            AppLogger.e(TAG, "getLocalUniverseData: END -> FAILURE\n");
            return null;
        }

        UniverseData universeData = BodyToObjectConverter.getUniverseDataResponseFromBody(dbUniverseDataJson.getJson());
        return universeData;
    }

    /**
     * Public, but it writes through dbCoreDataManager, which exists only while loadCoreData is
     * running. The JSON and timestamp are cached only after the body parses and reports success.
     */
    public UniverseData getRemoteUniverseData() {
        AppLogger.d(TAG, "getRemoteUniverseData: START");
        String json = LaunchNetworkManager.getRemoteUniverseDataJson();

        if (json == null || json.isBlank()) {
            AppLogger.e(TAG, "getRemoteUniverseData: END -> FAILURE\n");
            return null;
        }

        UniverseData universeData = BodyToObjectConverter.getUniverseDataResponseFromBody(json);

        if (universeData == null || !universeData.isSuccess()) {
            AppLogger.e(TAG, "getRemoteUniverseData: END -> FAILURE\n");
            return null;
        }

        dbCoreDataManager.setDbUniverseDataJson(json);

        dbCoreDataManager.setDbUniverseDataTimestamp(String.valueOf(universeData.getData().getUniverseUpdateTime()));

        return universeData;
    }

    /**
     * Makes two passes over the universe list. The first tags every metadata entry with its
     * universe's ID, sets the colours, and stores the array and platform data. The second builds
     * one UniverseContent per universe in the same order and uses it to create the universal stack
     * manager.
     */
    private void setUniverseContent(UniverseData universeData) {

        ArrayList<UniverseContent> universeContentArrayList = new ArrayList<>();
        if (universeData.getData() != null && universeData.getData().getUniverseArr() != null) {
            // Each metadata entry under every screen type gets the ID of the universe it belongs
            // to. For example, a universe with ID "7" stamps "7" into each entry.
            for (UniverseData.Universe universe : universeData.getData().getUniverseArr()) {
                String currentUniverseId = universe.getUniverseID();
                // The players' seek bars take their gradient from the universe's colours.
                universe.setColorsByEditorNote();
                for (UniverseData.ScreenType screenType : universe.getScreenTypes()) {
                    for (UniverseData.Metadata MD : screenType.getMetadata())
                        MD.setUniversId(currentUniverseId);
                }
            }
            ApplicationContent.getInstance().setUniversesArray(universeData.getData().getUniverseArr());
            ApplicationContent.getInstance().setPlatformData(universeData.getData().getPlatformId());
        }
        if (universeData != null) {
            if (universeData.getData() != null && universeData.getData().getUniverseArr() != null) {
                for (UniverseData.Universe universe : universeData.getData().getUniverseArr()) {
                    String universeID = universe.getUniverseID();
                    String marketName = universe.getUniverseMarketingname();
                    String rootID = universe.getRootID();
                    universeContentArrayList.add(new UniverseContent(universeID, marketName, rootID));
                }

                ApplicationContent.getInstance().setUniverseContentArrayList(universeContentArrayList);
                // The stack manager is built only after the universes array and the content list
                // have been stored in ApplicationContent.
                AppController.setUniversalsStackManager(new UniversalsStackManager(universeContentArrayList, ContentHelperUtils.getMainUniverseId()));
            }
        }

    }

    /**
     * Passes the lock state to the network manager unchanged; no core data is involved.
     */
    public void logParentalControlState(boolean isAppLocked) {
        LaunchNetworkManager.logParentalControlState(isAppLocked);
    }
}
