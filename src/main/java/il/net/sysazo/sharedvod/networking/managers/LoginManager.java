/*
 * Runs user login. Stored credentials get a silent login, with anonymous sign-in as the fallback,
 * and a new user goes through the phone-and-PIN, SMS token and account-choice sequence, all
 * through LoginInteractor. UI events come in through the LoginFragment and LoginTokenPopup
 * listener methods and are handed to the bound service (serviceMethods). LoginInteractor reports
 * back through the RootLoginInteractorListener methods, which this class passes on to
 * LoginManagerCallbacks. The tokenSession, pin, phone and account fields are shared: isLoggedIn
 * loads them from the login-details database, and saveSilentLoginDetails writes a successful login
 * back. setServiceBinder, setloginManagerCallbacks and setAdvertise must be called before the
 * methods that use those references, since none of them is null-checked.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.db_login_manager.SilentLoginDetails;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineLoggerItem;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interactors.LoginInteractor;
import il.net.sysazo.sharedvod.networking.interactors.RootLoginInteractor;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance listens to the interactor, the login fragment and the token popup, so all three
 * share the credential fields below.
 */
public class LoginManager implements RootLoginInteractor.RootLoginInteractorListener, LoginFragment.LoginFragmentListener, LoginTokenPopup.LoginTokenPopoupListener {

    private static final String TAG = "LoginManager";

    /**
     * Built in the constructor with this as its listener, so interactor events arrive at
     * startSessionManager, showSmsTokenPopup, showAccountsPopup and onLoginSequenceSuccess.
     */
    private LoginInteractor loginInteractor;

    /**
     * Null until setServiceBinder; every serviceAction method, launchLogin and the token popup
     * handlers dereference it.
     */
    private LaunchAndLoginService.IFetchDataService serviceMethods;

    /**
     * Filled either from the database by initSilentLoginParamsFromDataBase or from user input by
     * launchLogin and startLaunchLogin; later calls overwrite earlier values.
     */
    private String tokenSession;
    private String pin;
    private String phone;
    private String account;
    /**
     * Set by tokenConnectButtonClick and read here only through getSmsToken.
     */
    private String smsToken;

    /**
     * True only while loginInteractor.silentLogin runs; each outcome of
     * startSilentLoginOrAnonymousSignIn, including an exception, resets it to false.
     */
    private boolean isInSilentLoginMode;

    public interface OnLoggerItemSent{
        /**
         * Passed unchanged to sendLogForOfflineItem for every pending offline logger item.
         */
        void onItemSent(long itemId);
    }

    /**
     * UI side of the login flow; every call on it assumes setloginManagerCallbacks has run.
     */
    public interface LoginManagerCallbacks{
        void onLoginFragmentDismissed();
        void showSmsTokenPopup();
        void showAccountsPopup(ArrayList<String> accountsArray);
        void showProgressBar();
        void startMainActivityWithRoot();
        void showRegistrationWebView();
        void showFirstStepLogin();
    }

    private LoginManagerCallbacks loginManagerCallbacks;

    private IAdvertiseUI iAdvertiseUI;

    public LoginManager() {
        loginInteractor = new LoginInteractor(this);
    }

    public void serviceActionStartSilentLoginOrAnonymousSignIn(boolean shouldFetchAppContent){
        AppLogger.d(TAG,"serviceActionStartSilentLoginOrAnonymousSignIn: START");
        serviceMethods.startSilentLoginOrAnonymousSignIn(shouldFetchAppContent);
        AppLogger.d(TAG,"serviceActionStartSilentLoginOrAnonymousSignIn: END");
    }

    public void serviceActionContinueLoginSequenceWithChosenAccount(){
        // The progress bar is shown before the request goes to the service, so the UI reflects the
        // wait at once.
        loginManagerCallbacks.showProgressBar();
        serviceMethods.continueLoginSequenceWithChosenAccount();
    }

    public void serviceActionExecuteAnonymousLogin(){
        // clear any existing login before the anonymous login
        forceLogout();
        // forceLogout above runs on the caller's thread, so local details and bookmarks are
        // already deleted when the service starts the anonymous login.
        serviceMethods.executeAnonymousLogin();
    }

    public void serviceActionLogout(){
        serviceMethods.logout();
    }

    public void serviceActionStartSilentLoginSessionOpenFromSessionManager(){
        serviceMethods.startSilentLoginSessionOpenFromSessionManager();
    }

    public void serviceActionStartSilentLoginSessionClosedFromSessionManager(){
        serviceMethods.startSilentLoginSessionClosedFromSessionManager();
    }

    public void serviceActionGetTermsOfService(){
        serviceMethods.getTermsOfService();
    }

    public void serviceActionSendOfflineLoggerPendingItems(){
        serviceMethods.sendOfflineLoggerPendingItems();
    }

    /**
     * Returns true when either the silent login or the fallback anonymous login succeeds, and
     * false only when the anonymous login fails. An IOException leaves the method only from the
     * Dorsafen logout inside the catch block.
     */
    public boolean startSilentLoginOrAnonymousSignIn(Context context, boolean shouldFetchAppContent) throws IOException {
        // isLoggedIn() also loads tokenSession, pin, phone and account from the database. It must
        // run before the Dorsafen logout and silentLogin below, which read those fields.
        boolean userLoggedIn = isLoggedIn();
        AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: user logged in " + userLoggedIn + " START");

        try {
            executeDorsafenLogoutInAndroidTen(context, userLoggedIn);

            if (userLoggedIn) {
                // Marks the silent attempt in progress so other code can check isInSilentLoginMode
                // while it runs.
                setInSilentLoginMode(true);
                boolean silentLoginSucceeded = loginInteractor.silentLogin(tokenSession, pin, phone, account);
                if (silentLoginSucceeded) {
                    setInSilentLoginMode(false);
                    AppLogger.d(TAG, "successful silent login -> saveSilentLoginDetails");
                    // Writes back what silentLogin put into UserLoginData, such as a refreshed
                    // session token and product lists.
                    saveSilentLoginDetails();
                    AppController.setIsLoggedIn(true);
                    showAdvertiseByFlavor();

                    // After a silent login, content is fetched only when no root content is stored
                    // yet; the anonymous paths below fetch whenever shouldFetchAppContent is true.
                    if (!AppController.getDbUniverseContentManager().rootContentExist() && shouldFetchAppContent) {
                        AppController.getMetaDataManager().serviceActionFetchAppContent();
                    }
                    // Only the silent-login success path reports a MAC here; a full login reports
                    // it in onLoginSequenceSuccess.
                    sendMacIfNeeded();
                    AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: successful silentLogin END");
                    return true;
                } else {
                    AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: failed silentLogin attempting anonymous login");
                    setInSilentLoginMode(false);
                    // The stored details were refused: they are cleared, as before any anonymous login.
                    forceLogout();
                    boolean anonymousLoginSucceeded = executeAnonymousLogin();
                    if (anonymousLoginSucceeded) {
                        showAdvertiseOrLoginByFlavor();
                        if (shouldFetchAppContent) {
                            AppController.getMetaDataManager().serviceActionFetchAppContent();
                        }
                        AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: successful anonymous login END");
                        return true;
                    } else {
                        AppLogger.e(TAG, "startSilentLoginOrAnonymousSignIn: failed anonymous login END");
                        return false;
                    }
                }
            } else {
                // No stored credentials: nothing is cleared, and anonymous sign-in is tried
                // directly.
                setInSilentLoginMode(false);
                boolean anonymousLoginSucceeded = executeAnonymousLogin();

                if (anonymousLoginSucceeded) {
                    AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: executing anonymous login");
                    showAdvertiseOrLoginByFlavor();
                    if (shouldFetchAppContent) {
                        AppController.getMetaDataManager().serviceActionFetchAppContent();
                    }
                    AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: successful anonymous login END");
                    return true;
                } else {
                    AppLogger.e(TAG, "startSilentLoginOrAnonymousSignIn: failed anonymous login END");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "startSilentLoginOrAnonymousSignIn: exception " + e.getMessage() + " attempting anonymous login");
            // Runs the Dorsafen step again with the same userLoggedIn value; if it throws
            // IOException, the method exits without trying anonymous login.
            executeDorsafenLogoutInAndroidTen(context, userLoggedIn);
            setInSilentLoginMode(false);
            boolean anonymousLoginSucceeded = executeAnonymousLogin();

            if (anonymousLoginSucceeded) {
                showAdvertiseByFlavor();
                if (shouldFetchAppContent) {
                    AppController.getMetaDataManager().serviceActionFetchAppContent();
                }

                // Only this exception path also opens the first login step for the play flavour
                // after the advertisement.
                if (AppController.getFlavoreName().equals("play")) {
                    showFirstStepLogin();
                }

                AppLogger.d(TAG, "startSilentLoginOrAnonymousSignIn: successful anonymous login END");
                return true;
            } else {
                AppLogger.e(TAG, "startSilentLoginOrAnonymousSignIn: failed anonymous login END");
                return false;
            }
        }
    }

    /**
     * Reports a MAC only when the general parameters ask for it. On a mobile network the fixed
     * value "cellTower" is sent in place of an address; on other networks the address is read
     * asynchronously from a page.
     */
    private void sendMacIfNeeded(){
        if(GeneralDeclaration.getInstance().getData().getGdParameters().getShouldSendUserMac()){
            if(AppController.getNetworkType()== ConnectivityManager.TYPE_MOBILE){
                ErrorManager.getInstance().sendMacLog("cellTower");
            }else{
                getMacFromHiddenPage();
            }
        }
    }

    /**
     * SDK_INT above P means Android 10 and later. With stored credentials it logs out of Dorsafen
     * using them. Otherwise it only writes the logout shared preferences.
     */
    private void executeDorsafenLogoutInAndroidTen(Context context, boolean userLoggedIn) throws IOException {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (userLoggedIn) {
                loginInteractor.dorsafenLogout(context, account, tokenSession, AppController.getDeviceIdFromSystem());
            } else {
                loginInteractor.saveDorsafenLogoutSharedPreferences(context);
            }
        }
    }

    /**
     * Shows the advertisement only for the play flavour and only while MainActivity.getInstance()
     * returns null. iAdvertiseUI must already be set through setAdvertise.
     */
    private void showAdvertiseByFlavor(){
        if(AppController.getFlavoreName().equals("play")){
            if(MainActivity.getInstance() == null){
                iAdvertiseUI.showAdvertise();
            }
        }
    }

    /**
     * Same check as showAdvertiseByFlavor; finishAdvertise is the step that opens the login screen
     * afterwards for a play user who is not logged in.
     */
    private void showAdvertiseOrLoginByFlavor(){
        if(AppController.getFlavoreName().equals("play")){
            if(MainActivity.getInstance() == null){
                iAdvertiseUI.showAdvertise();
            }
        }
    }


    /*----------------------------------------
    * Methods Section
    *---------------------------------------*/

    public boolean startLaunchLogin(String phone, String pin){
        // Kept so that onLoginSequenceSuccess can save them and resendTokenClicked can start the
        // sequence again.
        this.phone = phone;
        this.pin = pin;

        return loginInteractor.startLoginSequenceForId(pin,phone);
    }

    public boolean continueLoginWithSmsToken(String smsToken){
        return loginInteractor.continueLoginSequenceForSmsToken(smsToken);
    }

    public boolean continueLoginSequenceWithChosenAccount(){
        return loginInteractor.continueLoginSequenceWithChosenAccount();
    }

    /**
     * Any exception is printed and turned into false, so callers cannot tell failure from an
     * exception.
     */
    public boolean getTermsOfService(){
        boolean result = false;

        try {
            result = loginInteractor.getTermsOfService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each stored item is handed to Download2GoManager in a separate call. The handling flag is
     * cleared after the loop in every case, including when the fetch returns null or an empty
     * list.
     */
    public void sendOfflineLoggerPendingItems(LoginManager.OnLoggerItemSent onLoggerItemSent){
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        ArrayList<OfflineLoggerItem> offlineLoggerItems = dbOfflineDataManager.fetchOfflineLoggerItemsArray();
        if(offlineLoggerItems != null && !offlineLoggerItems.isEmpty()){
            for(OfflineLoggerItem item: offlineLoggerItems){
                AppController.getDownload2GoManager().sendLogForOfflineItem(item, onLoggerItemSent);
            }
        }
        // mark that the logger items have been processed
        AppController.setCurrentlyHandlingOfflineLoggerItems(false);
    }

    public void showFirstStepLogin(){
        loginManagerCallbacks.showFirstStepLogin();
    }

    /**
     * Exceptions from the anonymous sign-in sequence are swallowed and reported as false.
     */
    public boolean executeAnonymousLogin() {
        boolean result = false;

        try {
            result = loginInteractor.anonymousSignInSequence();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Session token, Dorsafen token, current account and product lists come from UserLoginData,
     * while pin and phone come from this object's fields.
     */
    private void saveSilentLoginDetails(){
        AppLogger.d(TAG, "saveSilentLoginDetails: START");
        SilentLoginDetails userDetails = AppController.getDbLoginDetailsManager().buildInsertObject(
                UserLoginData.getUser().getTokenSession(),
                UserLoginData.getUser().getDorsafenToken(),
                UserLoginData.getUser().getCurrentAccount(),
                pin,
                phone,
                UserLoginData.getUser().getProducts(),
                UserLoginData.getUser().getLinearProducts(),
                UserLoginData.getUser().getTvodProducts());

        // The accounts list is stored only when it has more than one entry, in Arrays.toString
        // form: accounts 111 and 222 become "[111, 222]". initSilentLoginParamsFromDataBase parses
        // that format back, and with a single account it rebuilds the list from the account field.
        if(UserLoginData.getUser().getAccountsArray().size() > 1){
            userDetails.setAccountsArray(Arrays.toString(UserLoginData.getUser().getAccountsArray().toArray(new String[UserLoginData.getUser().getAccountsArray().size()])));
        }

        AppController.getDbLoginDetailsManager().insertOrUpdateLoginDetails(userDetails);

        AppLogger.d(TAG, "saveSilentLoginDetails: END");
    }

    /**
     * Has side effects: each call reloads the four credential fields and overwrites UserLoginData
     * from the database before checking them.
     */
    public boolean isLoggedIn(){
        initSilentLoginParamsFromDataBase();
        return silentLoginParamsNotEmpty();
    }

    public boolean silentLoginParamsNotEmpty(){
        // All four values must be non-null and non-empty; a stored record with an empty pin, for
        // example, counts as logged out.
        return  tokenSession != null && !tokenSession.isEmpty() &&
                pin != null && !pin.isEmpty() &&
                phone != null && !phone.isEmpty() &&
                account != null && !account.isEmpty();
    }

    public void initSilentLoginParamsFromDataBase(){
        // The returned details object is dereferenced without a null check, so fetchUserDetails
        // must return an object even when nothing is stored.
        SilentLoginDetails details = AppController.getDbLoginDetailsManager().fetchUserDetails();
        tokenSession = details.getSessionToken();
        pin = details.getPinNumber();
        phone = details.getPhoneNumber();
        account = details.getAccountNumber();
        UserLoginData.getUser().setAccount(account);
        UserLoginData.getUser().setTokenSession(tokenSession);
        // The pin value goes into UserLoginData as the user ID.
        UserLoginData.getUser().setUserID(pin);

        if(details.getAccountsArray() != null && !details.getAccountsArray().isEmpty()){
            // Reverses the saved format: "[111, 222]" loses its brackets to give "111, 222", which
            // splits on ", " into 111 and 222. Account numbers containing ", " or brackets would
            // not survive this round trip.
            String[] accountsArray = details.getAccountsArray().replace("[","").replace("]","").split(", ");
            ArrayList<String> accountsList = new ArrayList<>(accountsArray.length);
            Collections.addAll(accountsList, accountsArray);
            UserLoginData.getUser().setAccountsArray(accountsList);
        }else{

            // Without a saved list, a one-element list holding the account field is used, even
            // when that field is null.
            ArrayList<String> accountsList = new ArrayList<>();
            accountsList.add(account);
            UserLoginData.getUser().setAccountsArray(accountsList);
        }
    }

    /**
     * Clears the global logged-in flag and logs out through the interactor, but leaves the stored
     * login details and bookmarks in place, unlike forceLogout.
     */
    public boolean logout(){
        AppController.setIsLoggedIn(false);
        return loginInteractor.logout();
    }

    public void forceLogout(){
        // The flag is cleared first, then stored details, interactor state and bookmarks are
        // removed in that order.
        AppController.setIsLoggedIn(false);
        // delete local login details
        AppController.getDbLoginDetailsManager().deleteLoginDetails();
        loginInteractor.forceLogout();
        // delete bookmarks
        AppController.getDbBookmarksManager().deleteBookmarks();
    }

    private void initLocalDataIfExist() {
    }

    //----------------------------------------


    /*----------------------------------------
    * RootLoginInteractorListener methods
    *---------------------------------------*/

    @Override
    public void startSessionManager() {
        AppController.getSessionManager().startMonitoringState();
    }

    @Override
    public void showSmsTokenPopup() {
        loginManagerCallbacks.showSmsTokenPopup();
    }

    @Override
    public void showAccountsPopup(ArrayList<String> accountsArray) {
        loginManagerCallbacks.showAccountsPopup(accountsArray);
    }

    /**
     * Runs after a full interactive login: it sets the flag, starts session monitoring, reports a
     * MAC if asked, and then stores the credentials for future silent logins.
     */
    @Override
    public void onLoginSequenceSuccess(){
        AppController.setIsLoggedIn(true);
        startSessionManager();

        sendMacIfNeeded();

        AppLogger.d(TAG, "successful full login -> saveLoginDetails");

        saveSilentLoginDetails();
    }

    //----------------------------------------


    /*----------------------------------------
    * LoginFragmentListener methods
    *---------------------------------------*/

    @Override
    public void launchLogin(String phone, String pin) {
        // Stored for resendTokenClicked and for saveSilentLoginDetails after the sequence
        // succeeds.
        this.phone = phone;
        this.pin = pin;
        serviceMethods.launchLogin(phone, pin);
    }

    @Override
    public void onLoginDismiss(boolean shouldFetchCategoriesButNoContent) throws Exception {
        // The logged-in flag is cleared on every dismissal. When asked, content is fetched for
        // each loaded universe matching the main universe ID whose promotions are null or whose
        // root categories are null or empty, so several matches would start several fetches.
        AppController.setIsLoggedIn(false);

        if(shouldFetchCategoriesButNoContent){
            UniverseData.Universe universe = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());
            for (UniverseContent fetchedUniverse : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                if (universe.getUniverseID().equals(fetchedUniverse.getUniverseId())) {
                    if (fetchedUniverse.getPromotions() == null || fetchedUniverse.getRootCategories() == null
                            || fetchedUniverse.getRootCategories().size() == 0) {
                        AppController.getMetaDataManager().serviceActionFetchAppContent();
                    }
                }
            }
        }

        // The UI is told about the dismissal after any content fetch has been requested.
        loginManagerCallbacks.onLoginFragmentDismissed();
    }

    @Override
    public void onRegisterClick() {
        loginManagerCallbacks.showRegistrationWebView();
    }

    //----------------------------------------

    /*----------------------------------------
    * TokenPopoupListener
    *---------------------------------------*/

    @Override
    public void tokenConnectButtonClick(String token) {
        smsToken = token;
        // The token goes to the service as given; smsToken keeps a copy only for getSmsToken.
        serviceMethods.continueLoginSequenceForSmsToken(token);
    }

    @Override
    public void resendTokenClicked() {
        // A resend starts the whole sequence again with the phone and pin from the last
        // launchLogin or startLaunchLogin.
        serviceMethods.launchLogin(phone, pin);
    }

    @Override
    public void tokenPopupCanceled() {
        Utils.dismissProgressDialog();
        serviceActionExecuteAnonymousLogin();
    }

    //----------------------------------------

    public LoginInteractor getLoginInteractor() {
        return loginInteractor;
    }

    /**
     * Must be called before any serviceAction method and before the fragment or popup callbacks
     * fire.
     */
    public void setServiceBinder(LaunchAndLoginService.IFetchDataService serviceBinder) {
        this.serviceMethods = serviceBinder;
    }

    public String getTokenSession() {
        return tokenSession;
    }

    public void setTokenSession(String tokenSession) {
        this.tokenSession = tokenSession;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setloginManagerCallbacks(LoginManagerCallbacks loginManagerCallbacks) {
        this.loginManagerCallbacks = loginManagerCallbacks;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }


    public boolean isInSilentLoginMode() {
        return isInSilentLoginMode;
    }

    public void setInSilentLoginMode(boolean inSilentLoginMode) {
        isInSilentLoginMode = inSilentLoginMode;
    }

    public interface IAdvertiseUI{
        void showAdvertise();
    }

    /**
     * For the play flavour, isLoggedIn reloads credentials from the database, and the first login
     * step opens only when none are complete.
     */
    public void finishAdvertise(){
        if(AppController.getFlavoreName().equals("play")){
            if(!isLoggedIn()){
                showFirstStepLogin();
            }
        }
    }

    public void setAdvertise(IAdvertiseUI iAdvertiseUI){
        this.iAdvertiseUI = iAdvertiseUI;
    }

    /*----------------------------------------
    * get mac if needed
    *---------------------------------------*/
    private String getMacFromHiddenPage(){
        // The request is queued with Retrofit, and this method returns before any response
        // arrives. The MAC is delivered only through sendMacLog in the callbacks.
        NetworkService.getHiddenPageNetworkService("http://192.168.100.1/").getHiddenPage().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    if(response.body() != null){
                        String mac = "";
                        try {
                            String htmlResponse = response.body();
                            // A body of exactly 17 or 18 characters is taken as the address
                            // itself, and newlines are removed before it is sent.
                            if(htmlResponse.length() == 17 || htmlResponse.length() == 18){
                                    mac = htmlResponse.replace("\n","");
                                //send log
                                ErrorManager.getInstance().sendMacLog(mac);
                            }else{
                                // Finds an address as six colon- or hyphen-separated hex pairs, or
                                // as three dot-separated groups of four hex digits.
                                Matcher matcher = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})|([0-9a-fA-F]{4}\\.[0-9a-fA-F]{4}\\.[0-9a-fA-F]{4})$").matcher(htmlResponse);
                                matcher.find();
                                // If find() found nothing, group() throws, and the empty catch
                                // below drops it, so nothing is sent.
                                String macnotFormated = matcher.group().replace(":","").replace("-","").replace(".","");
                                //Getting last mac (MAC - 3 then hex)
                                String lastMac = Long.toString(Long.parseLong(macnotFormated, 16) - 3,16);
                                //restoring leading 0s dropped by the hex conversion
                                String result = "";
                                // Copies leading '0' characters of the original digits until the
                                // first non-zero one: for "001A2B3C4D5E" that adds "00", giving
                                // "001a2b3c4d5b".
                                for(int i = 0; i < lastMac.length(); i++){
                                    if(macnotFormated.charAt(i) == '0'){
                                        result = result + "0";
                                    }else{
                                        break;
                                    }
                                }
                                result = result + lastMac;
                                StringBuilder builder = new StringBuilder(result);
                                // Inserting at 10, 8, 6, 4 and 2, from the right, keeps earlier
                                // positions valid: "001a2b3c4d5b" becomes "00:1a:2b:3c:4d:5b",
                                // then "00:1A:2B:3C:4D:5B" after upper-casing.
                                for(int i = 10; i > 0; i = i -2){
                                    builder.insert(i,":");
                                }
                                //sending mac log to Error Manager to send it
                                ErrorManager.getInstance().sendMacLog(builder.toString().toUpperCase());
                            }
                        } catch (Exception ignored){}
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request is reported as "Wifi" only on a Wi-Fi connection; on other
                // networks nothing is sent.
                if(AppController.getNetworkType() == ConnectivityManager.TYPE_WIFI){
                    ErrorManager.getInstance().sendMacLog("Wifi");
                }
            }
        });
        // The returned value is always empty, because the address is known only later inside the
        // callback.
        return "";
    }
}
