/*
 * Wraps each login-related server call in one static method: the method builds the request from
 * the user's session token, the SMS token from the app's login manager, the current account and
 * device settings, then runs it with execute() on the calling thread and turns the body into a
 * ResponseInfo, CrmData or AccountsArrayInfo through BodyToObjectConverter. Every method reads the
 * static loginApi, so init() must run before any request. ottLoginInit also keeps the phone and
 * pin it was given in public static fields.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.login.UserSetting;
import il.velriza.tricom.networking.Pojo.AccountsArrayInfo;
import il.velriza.tricom.networking.Pojo.CrmData;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.DbCoreDataManager;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.LoginApi;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralUtils;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class LoginNetworkManager {
    private static final String TAG = LoginNetworkManager.class.getSimpleName();
    /**
     * Stays null until init() assigns it, and each request method dereferences it.
     */
    private static LoginApi loginApi;

    public static void init() {
        loginApi = NetworkService.getLoginApi(ApplicationUrls.HOST_BASE_DEV_URL);
    }

    public static ResponseInfo loginClearSession() throws IOException {
       // Sends only the endpoint path and no user credentials, then parses the body like most
       // other calls here.
       String body = BodyToObjectConverter.getStringFromResponse(loginApi.loginClearSession("api/android/1.0/ottClearSession/").execute());
       return BodyToObjectConverter.getInfoFromBody(body);
    }

    public static ResponseInfo silentLogin(String sessionToken, String smsToken, String refreshToken, String userId, ArrayList<String> accounts) throws IOException {

        // Opens a manager on the default Realm instance only to read the stored
        // general-declaration timestamp; the finally block releases it even when the read throws,
        // so no Realm handle is left open.
        DbCoreDataManager manager= new DbCoreDataManager(Realm.getDefaultInstance());
        String timeStampNumber;
        try {
            timeStampNumber=String.valueOf(manager.getDbGeneralDeclarationTimestamp().getTimestamp());
        } finally {
            manager.releaseDbCoreDataManager();
        }

        // Gives the resolution, application version, device name, device type and language id and
        // name sent below, all derived from the screen density and version name.
        UserSetting userSetting = new UserSetting(GeneralUtils.getInstance().getScreenDensity(), GeneralUtils.getInstance().getVersionName());
        String currentAccount = UserLoginData.getUser().getCurrentAccount();
        String account;

        // The stored current account wins; only when it is null or empty is the first entry of
        // accounts used, e.g. current "" with accounts ["A1","A2"] sends "A1", and an empty list
        // then throws IndexOutOfBoundsException.
        if (currentAccount != null && !currentAccount.isEmpty()) {
            account = currentAccount;
        } else {
            account = accounts.get(0);
        }

        // The literals "play" and "tricom" differ, so the negated comparison is true and "2" is
        // sent in that position. The local timestamp read above travels with the request, and
        // refreshToken is not among the arguments.
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.silentLogin("api/android/1.0/silentLogin/", String.valueOf(userSetting.getResolution()), userSetting.getApplication_version(), userSetting.getDeviceName(), AppController.getDeviceIdFromSystem(), userId,
                account,AppController.getPlatformID(),"1",!"play".equals("tricom") ? "2" : "1",
                AppController.getClientID(), timeStampNumber,userSetting.getDeviceType(), sessionToken, smsToken,
                String.valueOf(userSetting.getLang_id()), userSetting.getLang()).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }

    public static ResponseInfo getMediaPlayerId(String smsToken, String refreshToken, String tokenUID)throws IOException {
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.getMediaPlayerId("api/android/1.0/GetMediaPlayerId/",smsToken, refreshToken, tokenUID).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }

    /**
     * Filled in by ottLoginInit with the last phone and pin it was called with.
     */
    public static String phone;
    public static String pin;



    public static ResponseInfo logout() throws IOException {
        // The account list sent to logout holds just the current account, wrapped in a one-element
        // array.
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.logout("api/android/1.0/logout/",new String[] {UserLoginData.getUser().getCurrentAccount()},
                UserLoginData.getUser().getTokenSession(), AppController.getDeviceIdFromSystem()).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }

    public static String accountNumber;

    public static ResponseInfo ottLoginInit(String phone, String pin) throws IOException {

        // Assigned before the request runs, so the values stay stored even if the call below
        // throws IOException.
        LoginNetworkManager.phone = phone;
        LoginNetworkManager.pin = pin;

        UserSetting userSetting = new UserSetting(GeneralUtils.getInstance().getScreenDensity(), GeneralUtils.getInstance().getVersionName());
        // The device name sent is the Bluetooth name read through the content resolver, a space,
        // then the UserSetting device name.
        String body = BodyToObjectConverter.getStringFromResponse(loginApi.loginInit("api/android/1.0/ottLoginInit/", String.valueOf(userSetting.getLang_id()),
                userSetting.getLang(), String.valueOf(userSetting.getResolution()), userSetting.getApplication_version(), Utils.getDeviceBlueToothName(AppController.getInstance().getApplicationContext().getContentResolver()) + " " +
                        userSetting.getDeviceName(), userSetting.getDeviceType(), AppController.getDeviceIdFromSystem(), pin, phone).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }

    public static ResponseInfo ottLoginData() throws IOException {
        // Needs both the SMS token from the login manager and the session token, so it only makes
        // sense after the earlier login steps have stored them.
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.ottUserLoginData("api/android/1.0/ottLoginData/", AppController.getLoginManager().getSmsToken(), UserLoginData.getUser().
                getTokenSession()).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }

    public static ResponseInfo ottUserLoginAccount() throws IOException {
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.ottUserLoginAccount("api/android/1.0/userLoginAccount/", AppController.getLoginManager().getSmsToken(),
                UserLoginData.getUser().getTokenSession()).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }


    public static CrmData getSitesCrm() throws IOException {
        ArrayList<String> accounts=UserLoginData.getUser().getAccountsArray();
        // Serializes the accounts list and strips spaces, e.g. ["123","456"] gives "[123, 456]"
        // and then "[123,456]"; an empty list gives "[]".
        String accountsString= Arrays.toString(accounts.toArray(new String[accounts.size()])).replaceAll(" ","");

        String body=BodyToObjectConverter.getStringFromResponse(loginApi.getSitesCrm("api/android/1.0/userLoginInfoSitesCrm/",UserLoginData.getUser().getTokenSession(),
                accountsString,AppController.getLoginManager().getSmsToken()).execute());
        // Unlike the other calls, the body is parsed into CrmData.
        return BodyToObjectConverter.getCrmDataFromBody(body);
    }


    public static ResponseInfo userLoginInfo() throws IOException {

        ArrayList<String> accounts=UserLoginData.getUser().getAccountsArray();
        // Builds the same space-free bracketed list as getSitesCrm, e.g. "[123,456]".
        String accountsString= Arrays.toString(accounts.toArray(new String[accounts.size()])).replaceAll(" ","");

        String body=BodyToObjectConverter.getStringFromResponse(loginApi.userLoginInfo("api/android/1.0/userLoginInfo/", AppController.getLoginManager().getSmsToken(),UserLoginData.getUser().
                getTokenSession(),accountsString).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }

    public static ResponseInfo setAccount() throws IOException {
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.setAccount("api/android/1.0/setAccount/",UserLoginData.getUser().getCurrentAccount(),UserLoginData.getUser().
                getTokenSession()).execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }


    public static ResponseInfo eligibilityCheck() throws IOException {
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.eligibilityCheck("api/android/1.0/EligibilityCheckAndAction/", AppController.getLoginManager().getSmsToken(),
                UserLoginData.getUser().getTokenSession(),UserLoginData.getUser().
                getCurrentAccount()).execute());

        return BodyToObjectConverter.getInfoFromBody(body);

    }

    public static AccountsArrayInfo ottUserLoginInfoBalance() throws IOException {
        // Uses the bracket format of the multi-account calls but with only the current account,
        // e.g. "[123]".
        String accountsString= Arrays.toString(new String[]{UserLoginData.getUser().getCurrentAccount()}).replaceAll(" ","");
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.ottUserLoginInfoBalance("api/android/1.0/userLoginInfoBalanceStatus/",
                UserLoginData.getUser().getTokenSession(),accountsString,
                AppController.getLoginManager().getSmsToken()).execute());
        // Parsed as AccountsArrayInfo rather than a generic ResponseInfo.
        return BodyToObjectConverter.getAccountsArrayFromBody(body);
    }


    public static ResponseInfo getTermsOfService() throws IOException {
        // The terms text comes from the general-content endpoint, with no user parameters.
        String body=BodyToObjectConverter.getStringFromResponse(loginApi.getGeneralContent("api/android/1.0/GetGeneralContent/").execute());
        return BodyToObjectConverter.getInfoFromBody(body);
    }

}
