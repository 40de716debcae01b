/*
 * Runs the app-launch requests against the development host through LaunchApi. They cover a region
 * check, session clearing, device settings upload, the last metadata update time, and downloads of
 * the raw JSON for default user data, the general declaration and universe data, plus a
 * parental-control log call. init must run first, because every request uses the launchApi it
 * creates. Failures are handled in three ways. The first four methods let IOException propagate,
 * and a missing body surfaces as an exception from body().string(). The three JSON getters catch
 * everything and return null. The log call ignores every error.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import com.google.gson.JsonSyntaxException;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.login.UserSetting;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.LaunchApi;
import il.net.sysazo.sharedvod.networking.models.MDUpdateTime;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralUtils;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class LaunchNetworkManager {

    private static final String TAG = "LaunchNetworkManager";
    private static LaunchApi launchApi;
    private static MDUpdateTime mockRemoteMDUpdateTime;

    public static void init() {
        launchApi = NetworkService.getLaunchApi(ApplicationUrls.HOST_BASE_DEV_URL);
    }


    /**
     * Passes a full URL built from the base URL, not a relative path like the other calls. It
     * returns whatever ResponseInfo the converter parses from the body.
     */
    public static ResponseInfo isIsraeliIp() throws IOException {
        // The timeout check flag is set only around this request. The reset below runs in a
        // finally block, so it happens on every path.
        NetworkService.setShouldCheckTimeOut(true);
        try {
        Call<ResponseBody> call = launchApi.isIsraeliIp(ApplicationUrls.HOST_BASE_DEV_URL + "wsdwsd123/check_if_il" );
        Response<ResponseBody> rawResponse = call.execute();
        String response = rawResponse.body().string();
        ResponseInfo infoBody = BodyToObjectConverter.getInfoFromBody(response);
        return infoBody;
        } finally {
        NetworkService.setShouldCheckTimeOut(false);
        }
    }


    public static ResponseInfo clearSession() throws IOException {
        // Uses the same set-and-reset pattern as isIsraeliIp, so the timeout check is on only
        // during these two requests.
        NetworkService.setShouldCheckTimeOut(true);
        try {
        Call<ResponseBody> call = launchApi.LoginClearSession("api/android/1.0/ottClearSession/");
        Response<ResponseBody> rawResponse = call.execute();
        String response = rawResponse.body().string();
        ResponseInfo infoBody = BodyToObjectConverter.getInfoFromBody(response);
        return infoBody;
        } finally {
        NetworkService.setShouldCheckTimeOut(false);
        }
    }

    public static ResponseInfo setSettings() throws IOException {
        // UserSetting is built from the screen density and version name. Its getters supply the
        // language id, language, resolution, version, device name and device type, and the numeric
        // ones are sent as strings.
        UserSetting userSetting = new UserSetting(GeneralUtils.getInstance().getScreenDensity(),GeneralUtils.getInstance().getVersionName());

        Call<ResponseBody> call = launchApi.setSettings("api/android/1.0/setSettings/",  String.valueOf(userSetting.getLang_id()),userSetting.getLang(),String.valueOf(userSetting.getResolution()),userSetting.getApplication_version(),userSetting.getDeviceName(),userSetting.getDeviceType());
        Response<ResponseBody> rawResponse = call.execute();
        String responseString = rawResponse.body().string();
        ResponseInfo info =  BodyToObjectConverter.getInfoFromBody(responseString);
        return info;

    }

    public static MDUpdateTime getRemoteMDUpdateTime() throws IOException {
        AppLogger.d(TAG, "getRemoteMDUpdateTime: START");
        MDUpdateTime responseT;
        Call<ResponseBody> call = launchApi.getLastMDUpdateTime("api/android/1.0/getLastMDUpdateTime/");
        Response<ResponseBody> rawResponse = call.execute();
        // The body is read outside the try, so network errors still propagate as IOException. Only
        // malformed JSON is caught below.
        String bodyJson = rawResponse.body().string();

        try {
            responseT = BodyToObjectConverter.getMDUpdateTimeResponseFromBody(bodyJson);
        } catch (JsonSyntaxException e) {
            AppLogger.d(TAG, "getRemoteMDUpdateTime: END -> FAILURE: " + e.getMessage());
            // A null result means the payload could not be parsed, so callers must handle null as
            // well as exceptions.
            return null;
        }

        return responseT;
    }


    /**
     * Returns the response text unparsed. Catching Exception also covers a missing body, so the
     * only failure signal is a null return.
     */
    public static String getRemoteUsersDefaultDataJson() {
        String response = null;
        try {
            Call<ResponseBody> call = launchApi.GetDefaultUsersData("api/android/1.0/GetDefaultUsersData/", AppController.getClientID());
            Response<ResponseBody> rawResponse = call.execute();
             response = rawResponse.body().string();

        } catch (Exception e) {
            AppLogger.e(TAG, "getRemoteUsersDefaultData: END -> FAILURE: " + e + "\n");
        }


        return response;
    }


    public static String getRemoteGeneralDeclarationJson() {
        String response = null;
        try {
            Call<ResponseBody> call = launchApi.GeneralDeclaration("api/android/1.0/generaldeclaration/");
            Response<ResponseBody> rawResponse = call.execute();
            response = rawResponse.body().string();
        } catch (Exception e) {
            AppLogger.e(TAG, "getRemoteGeneralDeclarationJson: END -> FAILURE: " + e.getMessage() + "\n");
        }

        return response;

    }

    public static String getRemoteUniverseDataJson() {
        String response = null;
        // "play" and "tricom" are different literals, so the condition is always true and
        // verticalID is always "2".
        String verticalID = !"play".equals("tricom") ? "2" : "1";
          try {
            Call<ResponseBody> call = launchApi.GetUniverseData("api/android/1.0/GetUniverseData/", AppController.getPlatformID(), verticalID,"1","1","1");
            Response<ResponseBody> rawResponse = call.execute();
            response = rawResponse.body().string();
        } catch (Exception e) {
            AppLogger.e(TAG, "getRemoteUniverseDataJson: END -> FAILURE: " + e.getMessage() + "\n");

        }

        return response;
    }


    /**
     * param1 is "1" when parental control is active and "0" otherwise. The account and phone
     * values come from helpers that return "" instead of null.
     */
    public static void logParentalControlState(boolean isActive) {

        try {

            String request = "api/android/1.0/loger/?accountNumber=" + getCurrentAccount() + "&eventID=414&param1="
                    + (isActive ? "1" : "0") + "&param2=" + AppController.getDeviceIdFromSystem() + "&param3=android" + "&phone=" + getPhone();
            // The response is never read, and the empty catch swallows every exception, so the
            // caller cannot tell whether the log was sent.
            launchApi.logParentalControlState(request).execute();

        } catch (Exception e) {

        }


    }


    /**
     * Returns "" when the playing manager or the login manager is null, or when the phone is null
     * or empty. Otherwise it returns the login manager's phone.
     */
    public static String getPhone() {
        return ((AppController.getPlayingManager() == null || AppController.getLoginManager() == null || AppController.getLoginManager().getPhone() == null || AppController.getLoginManager().getPhone().isEmpty()) ? "" : AppController.getLoginManager().getPhone());
    }


    /**
     * Returns "" when there is no user or no current account, so it never returns null.
     */
    public static String getCurrentAccount() {
        if (UserLoginData.getUser() == null)
            return "";

        if (UserLoginData.getUser().getCurrentAccount() == null)
            return "";

        return UserLoginData.getUser().getCurrentAccount();
    }


}
