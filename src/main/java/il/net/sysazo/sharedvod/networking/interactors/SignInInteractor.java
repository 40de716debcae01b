/*
 * Makes the server calls that set up a signed-in device: the current context, the product lists,
 * device initialization with the SDK payload, a token refresh and the media player name, plus
 * bookmarks, favorites, anonymous sign-in and the SDK logout request. Each step reads its token
 * from the shared UserLoginData user and writes its results there, so later steps use what earlier
 * ones stored. anonymousSignIn and updateToken both replace that token. The initialize sequence
 * runs the context, then the PLG product lookup, then on one version type an extra PKG lookup,
 * then device initialization and the token update. The device secret id from initializeDevice is
 * kept in a field for the later updateToken and updateMpName calls on the same instance.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.AnonymousLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.ContextResponseInfo;
import il.velriza.tricom.networking.Pojo.FavouritesResponse;
import il.velriza.tricom.networking.Pojo.InitializeDeviceResponse;
import il.velriza.tricom.networking.Pojo.UpdateMpResponse;
import il.velriza.tricom.networking.Pojo.UpdateTokenWithMediaPlayerResponse;
import il.velriza.tricom.networking.Pojo.UsersDefaultData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.DorsafenSdkInstance;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.network_managers.SignInNetworkManager;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;

public class SignInInteractor {

    /**
     * Set only when initialization is granted and returns a device. Before that it stays null and
     * is passed as it is to updateToken and updateMpName.
     */
    private String deviceSercretId;
    private ErrorManager errorManager;

    /**
     * Sets up the sign-in network manager before any request.
     */
    public SignInInteractor() {
        SignInNetworkManager.init();
        errorManager = ErrorManager.getInstance();
    }

    /**
     * Anonymous sign-in stores a new token, which the initialize sequence then reads.
     * Initialization is skipped if sign-in fails, and an IOException gives false.
     */
    public boolean performAnonymousSignInSequence() {
        try {
            boolean isSuccessful = anonymousSignIn() && performInitializeSequence();

            return isSuccessful;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean performUserLoginSequence() {
        try {
            boolean isSuccessful = false;
            // Success depends only on the initialize sequence.
            if (performInitializeSequence()) {
                // the media player name update result does not affect the outcome
                updateMpName();
                isSuccessful = true;
            }

            return isSuccessful;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


    }


    /**
     * The token is read once here. updateToken later replaces it on the user, but initializeDevice
     * and updateToken both receive this first value. An IOException in any step is logged and
     * gives false.
     */
    private boolean performInitializeSequence() {
        String dorsafenToken = UserLoginData.getUser().getDorsafenToken();
        boolean done = false;

        try {
            // && stops at the first failure, so products are fetched only after the context
            // succeeded; getByAccountUid reads the account uid from that stored context.
            if (getCurrentContext(dorsafenToken) && getByAccountUid("PLG")) {
                done = continueSequenceForFlavorAndVersionType(dorsafenToken);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return done;

    }

    private boolean continueSequenceForFlavorAndVersionType(String dorsafenToken) throws IOException {
        boolean continueSequenceSuccessful;

        // When Utils.isBTV() is true, a PKG product lookup runs before device initialization.
        if (Utils.isBTV())
        {
            continueSequenceSuccessful = continueSequenceForLinearVersion(dorsafenToken);
        } else
        {
            continueSequenceSuccessful = continueSequenceForNonLinearVersion(dorsafenToken);
        }

        return continueSequenceSuccessful;
    }

    private boolean continueSequenceForNonLinearVersion(String dorsafenToken) throws IOException {
        // updateToken runs only after device initialization succeeded, because it sends the device
        // secret id.
        boolean continueSequenceSuccessful = initializeDevice(dorsafenToken) && updateToken(dorsafenToken);
        return continueSequenceSuccessful;
    }

    private boolean continueSequenceForLinearVersion(String dorsafenToken) throws IOException {
        boolean continueSequenceSuccessful;
        if (getByAccountUid("PKG")) {
            continueSequenceSuccessful = continueSequenceForNonLinearVersion(dorsafenToken);
        } else {
            continueSequenceSuccessful = false;
        }
        return continueSequenceSuccessful;
    }

    private boolean getCurrentContext(String token) throws IOException {
        ContextResponseInfo contextResponseInfo = SignInNetworkManager.getCurrentContext(token);

        // The context is stored even when the call failed or returned null, replacing any earlier
        // one.
        boolean isSuccessful = contextResponseInfo != null && contextResponseInfo.isSuccess();
        UserLoginData.getUser().setContextServiceInfo(contextResponseInfo);

        return isSuccessful;
    }

    private boolean getByAccountUid(String productCode) throws IOException {
        AccountUidResponse response = null;

        // When AppController.isIsDownload2GoDev() is true, the fixed uid "69" is sent instead of
        // the one from the stored context.
        if (AppController.isIsDownload2GoDev()) {
            response = SignInNetworkManager.getByAccountUid(UserLoginData.getUser().getDorsafenToken(), "69", productCode);
        } else {
            response = SignInNetworkManager.getByAccountUid(UserLoginData.getUser().getDorsafenToken(),
                    UserLoginData.getUser().getContextServiceInfo().getResult().getAccountUid(), productCode);
        }

        if (response != null) {
            // PLG results replace the product list, and any other code goes to the linear products
            // with the linear package list from GeneralDeclaration. Results are stored even when
            // the response reports failure.
            if (productCode.equals("PLG")) {
                UserLoginData.getUser().setProducts(response);
            } else {
                UserLoginData.getUser().setLinearProductsAndAssignCorrectCust(response,
                        GeneralDeclaration.getInstance().getData().getLinearPackages());
            }
        }

        boolean isSuccessful = response != null && response.isSuccess();

        return isSuccessful;
    }

    private boolean initializeDevice(String token) throws IOException {
        InitializeDeviceResponse initializeDeviceResponse = SignInNetworkManager.initializeDevice(
                DorsafenSdkInstance.getInstance().getInitializationPayloadForServer(), token, DorsafenSdkInstance.getInstance().getDorsafenSDkVersion());

        // A null response fails before any state changes.
        if (initializeDeviceResponse == null) {
            return false;
        }

        // On GRANTED the secret id and the whole response are stored only if a device came back,
        // while the DRM agent is initialized either way.
        if (initializeDeviceResponse.getClientInitialiseDeviceResponse().getAuthStatus().equals("GRANTED")) {
            if (initializeDeviceResponse.getClientInitialiseDeviceResponse().getDevice() != null) {
                deviceSercretId = initializeDeviceResponse.getClientInitialiseDeviceResponse().getDevice().getSecretId();
                UserLoginData.getUser().setDeviceInitialization(initializeDeviceResponse);
            }

            if(DorsafenSdkInstance.getInstance() != null) {
                DorsafenSdkInstance.getInstance().initializeDrmAgent();
            }

        }

        // A "204" status is passed to the error manager with the URL and auth status, whether or
        // not access was granted.
        if (initializeDeviceResponse.getClientInitialiseDeviceResponse().getStatus().equals("204")) {
            errorManager.handle204Status(initializeDeviceResponse.getUrl(), initializeDeviceResponse.getClientInitialiseDeviceResponse().getAuthStatus());
        }

        // The result is the inner response's success flag, not its auth status.
        boolean isSuccessful = initializeDeviceResponse != null && initializeDeviceResponse.getClientInitialiseDeviceResponse().isSuccess();

        return isSuccessful;
    }

    private boolean updateToken(String token) throws IOException {

        UpdateTokenWithMediaPlayerResponse response = SignInNetworkManager.updateToken(deviceSercretId, token);

        if (response == null) {
            return false;
        }

        // The token is replaced before the success check, so a failed update that still returns a
        // response overwrites it.
        String newToken = response.getToken();
        UserLoginData.getUser().setDorsafenToken(newToken);

        boolean isSuccessful = response != null && response.isSuccess();

        return isSuccessful;
    }

    private  boolean updateMpName() throws IOException {
        // Sent with the current token from the user object, which updateToken may already have
        // replaced.
        String mediaPlayerName = Utils.getDeviceName();

        UpdateMpResponse updateMpResponse = SignInNetworkManager.updateMpName(deviceSercretId, mediaPlayerName,
                UserLoginData.getUser().getDorsafenToken());

        boolean isSuccessful = updateMpResponse != null && updateMpResponse.isSuccess();

        return isSuccessful;
    }

    public boolean anonymousSignIn() throws IOException {
        // Uses the billing account number and password of the first default user.
        AnonymousLoginData anonymousLoginData = SignInNetworkManager.anonymousSignIn(
                ((UsersDefaultData.User) UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0)).getBillingAccountNumber(),
                ((UsersDefaultData.User) UserLoginData.getUser().getDefaultUsersData().getData().getUsers().get(0)).getPassword());

        if (anonymousLoginData == null) {
            return false;
        }

        // The token is stored before the success check, so a response that reports failure still
        // replaces it.
        UserLoginData.getUser().setDorsafenToken(anonymousLoginData.getToken());

        boolean isSuccessful = anonymousLoginData != null && anonymousLoginData.isSuccess();

        return isSuccessful;
    }


    public boolean getBookmarks() throws IOException {

        // Uses the current token and account. The response is stored on the user, and its
        // bookmarks are then written to the local database through the bookmarks manager.
        BookmarksResponse bookmarks = SignInNetworkManager.getBookmarks(UserLoginData.getUser().getDorsafenToken(),
                UserLoginData.getUser().getCurrentAccount());
        if (bookmarks == null) {
            return false;
        }

        UserLoginData.getUser().setBookmarks(bookmarks);

        AppController.getDbBookmarksManager().insertOrUpdateBookmarks(AppController.getDbBookmarksManager().buildInsertObject(UserLoginData.getUser().getBookmarks()));

        // True for any non-null response; its success flag is not checked.
        return bookmarks != null;
    }

    public boolean getFavorites() throws IOException{

        FavouritesResponse favorites = SignInNetworkManager.getFavorites(UserLoginData.getUser().getDorsafenToken(),
                UserLoginData.getUser().getCurrentAccount());

        if (favorites == null) {
            return false;
        }

        // Only the favourites lists are kept, in ApplicationContent; the success flag is not
        // checked.
        ApplicationContent.getInstance().setFavouritesLists(favorites.getFavouritesLists());

        return favorites != null;
    }

    /**
     * Returns the raw response text, which RootLoginInteractor.dorsafenLogout parses as JSON.
     */
    public String dorsafenLogut(String phone, String pin, String account) throws IOException {
        String dorsafenLogoutResponse = SignInNetworkManager.dorsafenLogOut(phone, pin,account);
        return dorsafenLogoutResponse;
    }
}
