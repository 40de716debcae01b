/*
 * Turns service error payloads and network failures into dialogs on screen and into calls to a
 * remote log endpoint. checkForErrors parses a JSON error into one of several shapes. getErrorText
 * then asks the errors endpoint for display text, keyed by the method code found in
 * GeneralDeclaration, and shows it with showErrorDialog, while sendLogErrors reports the same
 * failure to the loger endpoint. The single instance comes from getInstance and depends on a
 * static context set earlier by the constructor or setContext; the dialogs use that same context.
 * Dialogs are created and dismissed on the main looper, and sysErrorOrHttpCode, lastTime and
 * isComeFromErrorManger hold state shared between calls.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.ErrorsApi;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.PlayerFragment;
import il.net.sysazo.sharedvod.ui.activities.BaseActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivity;
import il.net.sysazo.sharedvod.ui.activities.ChannelEventsActivityTablets;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import il.net.sysazo.sharedvod.ui.activities.VideoPlayerActivity;
import il.net.sysazo.sharedvod.ui.fragments.CatchupTvshowFragment;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * It is used as a singleton reached through getInstance. Although it extends BaseActivity, it is
 * built with its own constructor, and its one override, performSilentLoginBackFromBackground, does
 * nothing.
 */
public class ErrorManager extends BaseActivity {
    private static ErrorManager instance;
    /**
     * This static context is shared by every instance and by the dialogs created here. setContext
     * replaces it, so dialogs created after that call attach to the new context.
     */
    private static Context context;
    /**
     * This is static and written by setGeneralOkText. When it is non-empty, ErrorDialog uses it as
     * the button text instead of the flavor default.
     */
    private static String generalOkText = null;
    private AlertDialog alertDialog =null;
    private NetworkConnectivityErrorDialog connectivityErrorDialog = null;
    private D2GoLicenseExpierdDialog d2GoLicenseExpierdDialog = null;
    private AirplaneModeErrorDialog airplaneModeErrorDialog = null;
    private LoginFailErrorDialog loginFailErrorDialog = null;
    /**
     * This holds the dialog last shown by showErrorDialog. It is dismissed before the next one is
     * created, so at most one of these is open at a time.
     */
    private ErrorDialog errorDialog;
    private ErrorsApi errorsApi;
    private GeneralDeclaration generalDeclaration;
    private Handler mainHandler;
    /**
     * This is the time of the last keep-alive log that was sent. Zero means none has been sent
     * yet, so the first keep-alive is never throttled.
     */
    private long lastTime = 0;
    /**
     * Keep-alive logs are limited to one per 60 * 1000 = 60,000 ms; see sendLogErrors.
     */
    private final long LOGGER_INTERVAL_MS = 60 * 1000;
    /**
     * sendLogErrors compares this with the event ID, which callers pass as a method code from
     * getMethodCodeByNameFromGD. Only this code is validated and throttled.
     */
    private final String KEEP_ALIVE_METHOD_ERROR_CODE = "10034";
    // const
    public static final String UPDATE_TOKEN_WITH_MEDIA_PLAYER = "updateTokenWithMediaPlayer";
    public static final String UPDATE_MP = "updateMp ";
    public static final String EDITORIALS = "editorials";
    public static final String BOOKMARKS = "bookmarks";
    public static final String NODES = "nodes";
    public static final String CDR = "JSonReserveExWMaster";
    /**
     * handleSessionError turns this name into a method code and compares it with the failing
     * request's code to recognise a sessions failure.
     */
    public static final String SRM_SESSIONS_URL = "sessions";

    public static final String DORSAFEN_LOGIN_URL = "signonByUser";
    public static final String DORSAFEN_GET_CONTEXT_SERVICE = "getCurrentContext";
    public static final String DORSAFEN_GET_BY_ACCOUNT_UID = "getByAccountUIDAndItemTypeWithDate";

    private ErrorManagerListener errorManagerListener;

    /**
     * exitFromCatchupTvShowFragment sets this to true just before it triggers a back press. Only
     * setComeFromErrorManager clears it, so readers must reset it after use.
     */
    private boolean isComeFromErrorManger =false;
    /**
     * This holds the digits of the latest Dorsafen1 error code and is shared by all requests. A URL
     * takes whatever value is current when getErrorText is called.
     */
    private String sysErrorOrHttpCode = "";

    public interface ErrorManagerListener {
        void onThrowToRegistrationError();
    }

    /**
     * Stores the context in the static field, creates errorsApi against
     * ApplicationUrls.HOST_BASE_DEV_URL, keeps the GeneralDeclaration singleton, and passes the
     * app flavor name into it.
     */
    public ErrorManager(Context context) {
        ErrorManager.context = context;
        this.errorsApi = NetworkService.getErrorsApi(ApplicationUrls.HOST_BASE_DEV_URL);
        this.generalDeclaration = GeneralDeclaration.getInstance();
        String flavorName = AppController.getFlavoreName();
        GeneralDeclaration.getInstance().setFlavorName(flavorName);
    }

    /**
     * Creates the instance lazily, with no locking. If neither the constructor nor setContext has
     * run before the first call, the instance is built with a null context.
     */
    public static ErrorManager getInstance() {
        if (instance == null)
            instance = new ErrorManager(context);

        return instance;
    }

    public void setErrorManagerListener (ErrorManagerListener errorManagerListener){
        this.errorManagerListener = errorManagerListener;
    }

    /**
     * Returns an empty string when there is no user or no account. For keep-alive events, that
     * makes doesSendLogErrorsMethodHasValidArguments reject the log.
     */
    public String getCurrentAccount(){
        if(UserLoginData.getUser()==null)
            return "";
      String currentAccount =UserLoginData.getUser().getCurrentAccount();
      if (currentAccount==null)
          return "";

      return currentAccount;
    }

    public void setContext(Context context) {
        ErrorManager.context = context;
    }

    /**
     * Returns true only when the status string is exactly "1". It calls equals on the status, so a
     * null status throws here.
     */
    public boolean isStatusOkHot(ResponseInfo statusCode) {
        String status = statusCode.getStatus();

        if (status.equals("1"))
            return true;

        return false;
    }

    /**
     * The parsers are tried in a fixed order: Hot, Dorsafen3, Dorsafen1, Dorsafen2. The first one that
     * accepts the JSON wins, so a payload that fits several shapes is handled by the earliest. Any
     * exception is swallowed, and then no dialog or log call follows.
     */
    public void checkForErrors(String strJson, String methodName) {
        try {
            il.velriza.tricom.networking.Pojo.Error error = new il.velriza.tricom.networking.Pojo.Error();
            // Checked before any parsing, so a method name containing updateMpName never produces
            // a dialog, log or registration callback.
            if (methodName.contains("updateMpName"))
                return;

            // Hot shape. Each entry in the throw-to-registration array that equals the error id
            // calls the listener and blocks the text lookup. The loop does not break, so an array
            // like [5, 5] with id 5 calls the listener twice.
            if (error.getHotError().parcleJsonObject(strJson)) {
                boolean isSucceed = true;
                for (int i = 0; i < generalDeclaration.getData().getThrowToRegistrationArr().length; i++) {

                    if (error.getHotError().id == generalDeclaration.getData().getThrowToRegistrationArr()[i]) {
                        errorManagerListener.onThrowToRegistrationError();
                        isSucceed = false;
                    }
                }

                // logOrder is tested after the registration scan, so a registration redirect still
                // happens for it, but no error text is fetched or shown.
                if (methodName.contains("logOrder")) {
                    return;
                }

                if (isSucceed)
                    getErrorText(methodName, error.getHotError().getContent());

                return;

            }
            // Dorsafen3 shape. Its message is the fallback dialog text, and its code is sent as
            // param2 to the log endpoint.
            if (error.getDorsafenError3().parcleJsonObject(strJson)) {
                getErrorText(methodName, error.getDorsafenError3().getMassage());
                sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(methodName), error.getDorsafenError3().getCode(), error.getDorsafenError3().getMassage());

                return;
            }

            // Dorsafen1 shape. The 84113 check runs first. The digits of the code are then stored
            // so that the getErrorText request built next carries them as errorReason; for
            // example, "E-84113" gives "84113".
            if (error.getDorsafenError1().parcleJsonObject(strJson)) {
               shouldThrowToRegistration(error.getDorsafenError1().getErrorCode());
                sysErrorOrHttpCode = getSystemErrorOrHttpCode(error.getDorsafenError1().getErrorCode());
                getErrorText(methodName, error.getDorsafenError1().getErrorMessage());
                sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(methodName), error.getDorsafenError1().getErrorCode(), error.getDorsafenError1().getErrorMessage());

                return;
            }
            // Dorsafen2 shape. Its locale message is the fallback dialog text.
            if (error.getDorsafenError2().parcleJsonObject(strJson)) {
                getErrorText(methodName, error.getDorsafenError2().getLocaleMessage());
                sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(methodName), error.getDorsafenError1().getErrorCode(), error.getDorsafenError1().getErrorMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the exact code "84113" calls the listener. A null or empty code, or a missing listener,
     * does nothing.
     */
    private void shouldThrowToRegistration(String errorCode) {
        if((errorCode != null) && (!errorCode.isEmpty())){
            if(errorCode.equals("84113")){
                if(errorManagerListener != null)
                    errorManagerListener.onThrowToRegistrationError();
            }
        }
    }

    /**
     * Looks up the method code for methodName and requests its display text asynchronously. The
     * URL is built at call time from sysErrorOrHttpCode. When errorsApi is null, nothing is
     * requested or shown.
     */
    public void getErrorText(final String methodName, final String errorMessge) {
        final String errorCode = getMethodCodeByNameFromGD(methodName);

        if (errorsApi != null) {
            errorsApi.getErrorText(concatenateRequestUrlForErrorText(errorCode,sysErrorOrHttpCode)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Retrofit gives a null body for a non-2xx response, so the call throws
                        // here and the catch shows the local message instead.
                        String responseData = response.body().string();
                        JSONObject json = new JSONObject(responseData);
                        // Each field stays empty when its key or the data object is missing, so a
                        // reply without data shows a dialog with empty code and text.
                        String id = "",  ireason ="",  description ="",  icode="",  smsg="";
                        if (json.has("data")) {
                            json = json.getJSONObject("data");

                            if (json.has("id"))
                                id = json.getString("id");

                            if (json.has("icode"))
                                icode = json.getString("icode");

                            if (json.has("ireason"))
                                ireason = json.getString("ireason");

                            if (json.has("description"))
                                description = json.getString("description");

                            if (json.has("smsg"))
                                smsg = json.getString("smsg");

                        }
                        // The dialog is queued first, and handleSessionError may then leave the
                        // current screen through a back press. The progress dialog is cleared
                        // last.
                        showErrorDialog(icode, smsg);
                        handleSessionError(errorCode);
                        Utils.dismissProgressDialog();
                    } catch (java.lang.Exception e) {

                        // When methodName contains loger/, a failed text lookup shows no local
                        // fallback dialog.
                        if (!methodName.contains("loger/"))
                            showErrorDialog(errorCode, errorMessge);

                    }
                    // This clears the reason after either path, so the next request sends an empty
                    // errorReason unless a Dorsafen1 error sets it again.
                    sysErrorOrHttpCode = "";
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Any transport failure shows the no-connection dialog, whatever the method
                    // was.
                    showNoConnectionError();
                }
            });
        }
    }

    /**
     * Acts only when errorCode equals the sessions method code. It casts the static context to
     * Activity, so a context that is not an Activity throws here.
     */
    private void handleSessionError(final String errorCode) {
        Activity activity = (Activity) context;
        List<Fragment> fragments = new ArrayList<Fragment>();


        // The checks run in order: channel events on phone, then on tablet, then MainActivity with
        // a catchup screen on top. Any other activity falls through to a back press, which in
        // VideoPlayerActivity is preceded by setting the full-screen session error flag.
        if (getMethodCodeByNameFromGD(SRM_SESSIONS_URL).equals(errorCode)) {
            if (activity instanceof ChannelEventsActivity) {
                ((ChannelEventsActivity) activity).prepareToOnStop();
                return;
            }

            if (activity instanceof ChannelEventsActivityTablets) {
                ((ChannelEventsActivityTablets) activity).prepareToOnStop();
                return;
            }

            if ((activity instanceof MainActivity)) {
                MainActivity mainActivity = (MainActivity) activity;
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                fragments = fragmentManager.getFragments();
                if ((fragments != null && !fragments.isEmpty())) {
                    // The top fragment is taken as the last entry of the support fragment list.
                    Fragment currFragment = fragments.get(fragments.size() - 1);
                    if ((currFragment instanceof CatchupTvshowFragment)) {
                        exitFromCatchupTvShowFragment();
                        return;
                    }
                }

            }

            if(activity instanceof VideoPlayerActivity) {
                AppController.getPlayingManager().setErrorSessionOnFullScreen(true);
            }

            activity.onBackPressed();
            return;
        }

        if (activity instanceof SplashActivity) {
        }
    }

    /**
     * Triggers a back press only when the catchup fragment on top hosts a PlayerFragment as its
     * first child. The flag is set before the back press so the code handling that press can tell
     * where it came from.
     */
    private void exitFromCatchupTvShowFragment() {

        Activity activity = (Activity) context;
        FragmentManager fragmentManager = null;

        List<Fragment> fragments = new ArrayList<Fragment>();

        if ((activity instanceof MainActivity)) {
            MainActivity mainActivity = (MainActivity) activity;
            fragmentManager = mainActivity.getSupportFragmentManager();
            fragments = (List<Fragment>) fragmentManager.getFragments();
        }

        boolean isCatchupPlayerFragment = isCatchupPlayerFragment(fragments);

        if (!isCatchupPlayerFragment)
            return;

        isComeFromErrorManger = true;
        activity.onBackPressed();
    }

    /**
     * The list must be non-empty, because the last element is read without a size check. It
     * returns true only when that last fragment is a CatchupTvshowFragment whose first child
     * fragment is a PlayerFragment.
     */
    private boolean isCatchupPlayerFragment(List<Fragment> fragments) {
        Fragment fragment = fragments.get(fragments.size() - 1);

        if (fragment instanceof CatchupTvshowFragment) {
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            if ((fragmentManager.getFragments() != null && !fragmentManager.getFragments().isEmpty()) && fragmentManager.getFragments().get(0) instanceof PlayerFragment)
                return true;
        }

        return false;
    }

    public void setComeFromErrorManager(boolean comeFromErrorManger) {
        isComeFromErrorManger = comeFromErrorManger;
    }

    public boolean isComeFromErrorManger() {
        return isComeFromErrorManger;
    }

    @Override
    public void performSilentLoginBackFromBackground() {
    }

    /**
     * The log is sent asynchronously and both callbacks ignore the result. A null eventID throws
     * on equals, before any request is made.
     */
    public void sendLogErrors(String accountNumber, String eventID, String param2, String param3) {

        if(eventID.equals(KEEP_ALIVE_METHOD_ERROR_CODE)){
            if(!doesSendLogErrorsMethodHasValidArguments(accountNumber, eventID, param2, param3))
                return;
            // Keep-alive throttle: with lastTime 0, a call at t=0 s is sent, one at t=30 s is
            // dropped, and one at t=75 s is sent and sets lastTime to 75 s. Other event IDs skip
            // this block and are always sent.
            long timeNow = System.currentTimeMillis();
            if(lastTime == 0) {
                lastTime = timeNow;
            }else{
                if((timeNow - lastTime) < LOGGER_INTERVAL_MS)
                    return;

                lastTime = timeNow;
            }
        }

        if (errorsApi != null) {

            errorsApi.sendLogErrors(concatenateRequestUrlForLoger(accountNumber, eventID, param2, param3)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    /**
     * All four arguments must be non-null and non-empty; any empty one rejects the whole log.
     */
    private boolean doesSendLogErrorsMethodHasValidArguments(String accountNumber, String eventID, String param2, String param3) {
        boolean isAccountNumberValid = (accountNumber != null) && !accountNumber.isEmpty();
        boolean isEventIDValid = (eventID != null) && !eventID.isEmpty();
        boolean isParam2Valid = (param2 != null) && !param2.isEmpty();
        boolean isParam3Valid = (param3 != null) && !param3.isEmpty();

        boolean isArgumetsValid = isAccountNumberValid && isEventIDValid && isParam2Valid && isParam3Valid;
        return isArgumetsValid;
    }

    /**
     * The URL builder reads UserLoginData.getUser() without a null check, so there must be a
     * logged-in user before this is called. Both callbacks only write a debug log.
     */
    public void sendMacLog(final String macLog) {

        if (errorsApi != null) {
            errorsApi.sendLogErrors(concatenateRequestUrlForMacLoger(macLog)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    AppLogger.d("bla", "bla");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppLogger.d("bla", "blaaaa");
                }
            });
        }
    }

    /**
     * genLog is used as the whole relative request URL, so the caller must supply the path and
     * query.
     */
    public void sendGeneralLog(final String genLog) {

        if (errorsApi != null) {
            errorsApi.sendLogErrors(genLog).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    AppLogger.d("Log", "Log sent successfully");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppLogger.d("Log", "Error sending log: " + t.getMessage());
                }
            });
        }
    }


    /**
     * The values are joined without URL encoding. For example, errorCode "12" with an empty reason
     * gives "api/android/1.0/getErrorText/?errorCode=12&errorReason=".
     */
    public String concatenateRequestUrlForErrorText(String errorCode, String errorReason) {
        String requestUrl = "api/android/1.0/getErrorText/?errorCode=" + errorCode + "&errorReason=" + errorReason;
        return requestUrl;
    }

    /**
     * eventID is always sent as 555, and the caller's eventID moves to param1. For example,
     * account "A1", event "10034", param2 "x" and a null param3 give the short form with no param3
     * or phone.
     */
    public String concatenateRequestUrlForLoger(String accountNumber, String eventID, String param2, String param3) {
        String requestUrl = "";
        if (param3 == null)
            requestUrl = "api/android/1.0/loger/?accountNumber=" + accountNumber + "&eventID=" + "555" + "&param1=" + eventID + "&param2=" + param2;
        else
            requestUrl = "api/android/1.0/loger/?accountNumber=" + accountNumber + "&eventID=" + "555" + "&param1=" + eventID + "&param2=" + param2 + "&param3=" + param3 + "&phone=" + getPhone();

        return requestUrl;
    }

    /**
     * Builds a loger URL with event 559, the MAC text as param1, "android" as param2, and the
     * device model and device ID joined by "~" as param3.
     */
    public String concatenateRequestUrlForMacLoger(String macLog) {


        String requestUrl = "";
        requestUrl = "api/android/1.0/loger/?accountNumber=" + UserLoginData.getUser().getCurrentAccount() + "&eventID=" + "559" + "&param1=" + macLog + "&param2=" + "android" + "&param3=" + Build.MODEL+"~"+AppController.getDeviceIdFromSystem() ;

        return requestUrl;
    }

    /**
     * Keeps only the digits, so "E-500x" becomes "500" and a code with no digits becomes an empty
     * string.
     */
    private String getSystemErrorOrHttpCode(String code){
        String str = code.replaceAll("[^0-9]", "");
       return str;
    }



    /**
     * Returns the login manager's phone, or an empty string when the manager or the phone is
     * missing or the phone is empty.
     */
    private String getPhone() {

        String phone = "";
        if ((AppController.getLoginManager() != null) && (AppController.getLoginManager().getPhone() != null) && (!AppController.getLoginManager().getPhone().isEmpty()))
            phone = AppController.getLoginManager().getPhone();
        else
            return "";
        return phone;
    }

    /**
     * The first entry whose method name is a substring of serviceName wins, so list order decides
     * between overlapping names. For example, "getCurrentContext?x" matches an entry named
     * getCurrentContext. It returns "0" when nothing matches or there is no GeneralDeclaration.
     */
    public String getMethodCodeByNameFromGD(String serviceName) {
        if (generalDeclaration != null) {
            for (GeneralDeclaration.MethodDetails md : generalDeclaration.getData().getMethodsDetailsList()) {
                if (serviceName.contains(md.getMethodName()))
                    return md.getMethodId();
            }
        }
        return "0";
    }

    /**
     * Shows nothing unless an activity is visible. The dialog is created 200 ms later on the main
     * looper, after the previous one is dismissed, and failures while showing are caught and
     * printed.
     */
    public void showErrorDialog(final String errorCode, final String massage) {
        if(AppController.isActivityVisible()){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissErrorDialog();
                    final Context ctx = AppController.checkWhichActivityContextNeed(context);
                    try {
                        // ErrorDialog takes a title and then a message, so here the message text
                        // fills the title view and errorCode fills the message view.
                        errorDialog = new ErrorDialog(ctx, massage, errorCode);
                        errorDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }

    }

    /**
     * A new dialog is created only when none exists or the held one is hidden. While one is
     * showing, the call is ignored and the old text stays.
     */
    public void showNetworkConnectivityErrorDialog(final String errorCode, final String massage) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                
                if (connectivityErrorDialog==null){
                    connectivityErrorDialog = new NetworkConnectivityErrorDialog(context, massage, errorCode);
                    connectivityErrorDialog.show();
                }else if (!connectivityErrorDialog.isShowing()){
                    connectivityErrorDialog = new NetworkConnectivityErrorDialog(context, massage, errorCode);
                    connectivityErrorDialog.show();
                }

            }
        });

    }

    private boolean  userLoggedIn(){

        if (AppController.getLoginManager() == null || ! AppController.getLoginManager().isLoggedIn()) {
            return false;
        }
        return true;
    }

    public void dismissNetworkConnectivityErrorDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectivityErrorDialog!=null)
                    connectivityErrorDialog.dismiss();
            }
        });
    }

    /**
     * Passes an empty code, so only the message text appears.
     */
    public void showErrorDialogWithMessage(String message) {
        showErrorDialog("", message);
    }

    /**
     * Picks the text by flavor. A flavor other than play, tricom or next leaves the text empty,
     * and an empty dialog is shown. The progress dialog is cleared first.
     */
    public void showGenericErrorMsg() {
        String genericError = "";
        switch (NetworkService.FLAVORE_NAME) {
            case "play":
                genericError = "אירעה שגיאה , אנא נסה שנית. לתמיכה פנה אלינו באמצעות שירות ותמיכה בתפריט";
                break;
            case "tricom":
                genericError = "Se ha producido un error, intente de nuevo. Para soporte contáctese con nuestro centro de servicio al cliente";
                break;
            case "next":
                genericError = "אופס. משהו השתבש. נסה שנית. לא מסתדר לך? לתמיכה הקש על ''שירות ותמיכה'' בתפריט";
                break;
        }
        Utils.dismissProgressDialog();
        showErrorDialog("", genericError);
    }


    /**
     * Known flavors get their own text; any other flavor falls back to noInternet, which is itself
     * chosen by flavor.
     */
    private String getGenericErrorMsg() {
        String noInternet = "היי, כדי להשתמש באפליקציה צריך חיבור אינטרנט פעיל";
        if (NetworkService.FLAVORE_NAME.equals("tricom")) {
            noInternet = "No Internet";
        }
        String s = "";
        switch (NetworkService.FLAVORE_NAME) {
            case "play":
                s = "כדי להשתמש באפליקציה צריך חיבור אינטרנט פעיל.";
                break;
            case "tricom":
                s = "Se necesita conexión a Internet para usar la aplicación";
                break;
            case "next":
                s = "היי. כדי להשתמש באפליקציה צריך חיבור אינטרנט פעיל.";
                break;
            default:
                s = noInternet;
                break;
        }
        return s;
    }


    /**
     * Uses the translated Flight_mode_alert text, or the generic flavor text when the translation
     * is empty, and shows it in the connectivity dialog. Nothing is shown when no activity is
     * visible.
     */
    public void showNoConnectionError() {
        if (AppController.isActivityVisible()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String noConnect = ContentHelperUtils.getTranslationByKey("Flight_mode_alert");
                    if (noConnect.isEmpty()) {
                        noConnect = getGenericErrorMsg();
                    }
                    showNetworkConnectivityErrorDialog("", noConnect);
                }
            });
        }
    }

    /**
     * Shows the location restriction string resource in the connectivity dialog, and only while an
     * activity is visible.
     */
    public void showNotInIsraelError() {
        if (AppController.isActivityVisible()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String noConnect = context.getString(R.string.location_restriction_message);
                    showNetworkConnectivityErrorDialog("", noConnect);
                }
            });
        }
    }

    /**
     * Any exception from dismiss is swallowed, so this can be called at any time without a check.
     */
    public void dismissErrorDialog() {
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }catch (Exception ex){

        }
    }

    /**
     * Static nested dialog. Its downloads button uses ErrorManager's static context, not con, to
     * decide how to navigate.
     */
    public static class NetworkConnectivityErrorDialog extends Dialog {
        private TextView titleTv;
        private TextView massageTv;
        private Button dismissBtn;
        private Button goToSettings;
        private Button goToDownloadsManager;
        private Context con;

        public NetworkConnectivityErrorDialog(Context context, String title, String massage) {
            super(context);
            this.con = context;
            setContentView(R.layout.network_connectivity_error_dialog_layout);
            setCanceledOnTouchOutside(false);
            this.titleTv = (TextView) findViewById(R.id.network_connectivity_error_dialog_title_tv);
            this.massageTv = (TextView) findViewById(R.id.network_connectivity_error_dialog_massage_tv);
            this.goToSettings = (Button) findViewById(R.id.network_connectivity_error_dialog_go_to_settings_btn);
            this.goToDownloadsManager = (Button) findViewById(R.id.network_connectivity_error_go_to_downloads_manager_btn);
            if (dismissBtn != null && generalOkText != null && !generalOkText.isEmpty())
                dismissBtn.setText(generalOkText);

            this.titleTv.setText(title);
            this.massageTv.setText(massage);

            // This first sets the message by the IP check. The login branch below then overwrites
            // both the title and the message.
            if (!AppController.getIsIsraeliIp()){
                this.massageTv.setText("לא ניתן להתחבר לאפליקציה מרשת זו.\n\nכדי להתחבר לרשת אחרת לחץ על הגדרות רשת\n\n");
                this.titleTv.setVisibility(View.GONE);
            }else{
                this.titleTv.setVisibility(View.VISIBLE);
            }
            String setting = "הגדרות רשת";
            if(NetworkService.FLAVORE_NAME.equals("tricom"))
                setting = "NETWORK SETTINGS";

            goToSettings.setText(setting);

            // Logged-in users on flavors other than tricom get translated texts chosen by IP and a
            // visible downloads button. Everyone else gets the location restriction string as the
            // title, an empty message, and no downloads button.
            if(AppController.getLoginManager().isLoggedIn() && (!NetworkService.FLAVORE_NAME.equals("tricom")) ) {

                String networkErrorTitle = "";
                String networkErrorMsg = "";
                if (AppController.getIsIsraeliIp()) {
                     networkErrorTitle = ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_PopupTitle");
                     networkErrorMsg = ContentHelperUtils.getTranslationByKey("MyWatch_NoInternetConnection_ForeignIP_PopupMessage");
                }else {
                    networkErrorTitle = ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_ForeignIP_PopupTitle");
                    networkErrorMsg = ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_ForeignIP_PopupMessage_new");
                }

                goToDownloadsManager.setVisibility(View.VISIBLE);
                this.titleTv.setText(networkErrorTitle);
                this.massageTv.setText(networkErrorMsg);
                goToDownloadsManager.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_PopupActionBTN_NEW"));
                goToSettings.setText(ContentHelperUtils.getTranslationByKey("D2GO_NoInternetConnection_PopupFallbackBTN"));
                configurationDownloadsManager(goToDownloadsManager,this, "downloads_manager_fragment_state_no_network");

            }else {
                goToDownloadsManager.setVisibility(View.GONE);
                String noConnect = con.getString(R.string.location_restriction_message);
                this.titleTv.setText(noConnect);
                this.massageTv.setText("");
                this.titleTv.setVisibility(View.VISIBLE);
            }

            // Marks the app as being in settings before opening the system settings screen. The
            // dialog is not dismissed on this tap.
            goToSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.setInSettings(true);
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    con.startActivity(myIntent);
                }
            });

        }


        /**
         * Back is ignored and touching outside does not cancel, so the dialog closes only through
         * a dismiss call in code or the downloads button.
         */
        @Override
        public void onBackPressed() {
            //no on back pressed
        }

        /**
         * If the static context is MainActivity, the switch happens in place; otherwise
         * MainActivity is started. The dialog is dismissed in both cases.
         */
        private void configurationDownloadsManager(Button goToDownloadsManager, final NetworkConnectivityErrorDialog errorDialog1, final String downloadManagerStateNoNetwork) {
            goToDownloadsManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(context!=null){
                        if(context instanceof MainActivity){
                            handleGoToDownloads();
                        }else {
                            Intent intent = new Intent(context,MainActivity.class);

                            context.startActivity(intent);
                        }
                    }
                    errorDialog1.dismiss();
                }
            });
        }

        /**
         * Does nothing when MainActivity has no instance. Otherwise it hides the side menu, sets
         * universe id "0" in the stack manager, loads that universe, and hides the no-data
         * message.
         */
        private void handleGoToDownloads() {

            if(MainActivity.getInstance()!=null){
                MainActivity.getInstance().hideSideMenu();
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(0));
                MainActivity.getInstance().loadUniverseWithUniverseId(String.valueOf(0));
                MainActivity.getInstance().showDataNotAvailableMessage(false);
            }
        }
    }

    /**
     * Inner class, so it can read generalOkText. The button text is set first by flavor and then
     * replaced by generalOkText when that is non-empty; the button only dismisses.
     */
    public class ErrorDialog extends Dialog {
        private TextView titleTv;
        private TextView massageTv;
        private Button dismissBtn;

        public ErrorDialog(Context context, String title, String massage) {
            super(context);
            setContentView(R.layout.error_dialog_layout);
            setCanceledOnTouchOutside(false);
            this.titleTv = (TextView) findViewById(R.id.error_dialog_title_tv);
            this.massageTv = (TextView) findViewById(R.id.error_dialog_massage_tv);
            this.dismissBtn = (Button) findViewById(R.id.error_dialog_btn);
            String ok = "אוקיי";
            if (NetworkService.FLAVORE_NAME.equals("tricom")) {
                ok = "OK";
            }
            this.dismissBtn.setText(ok);
            if (generalOkText != null && !generalOkText.isEmpty())
                dismissBtn.setText(generalOkText);

            this.titleTv.setText(title);
            this.massageTv.setText(massage);
            this.dismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        /**
         * Replaces the button text after construction, overriding both the flavor default and
         * generalOkText.
         */
        public void setButtonText(String text) {
            dismissBtn.setText(text);
        }

    }

    /**
     * Unlike the other dialogs here, touching outside cancels it. Button taps are passed to the
     * completion handler and do not dismiss the dialog; dismissD2GoLicenseExpiredDialog does that.
     */
    public static class D2GoLicenseExpierdDialog extends Dialog {
        private TextView massageTv;
        private Button renewButton;
        private Button deleteButton;
        private Button settingsButton;
        private Context con;

        public D2GoLicenseExpierdDialog(Context context, final SharedVodDownload download, final DialogCompleationHandler compleationHandler) {
            super(context);
            this.con = context;
            setContentView(R.layout.d2go_license_exierd_dialog_layout);
            setCanceledOnTouchOutside(true);
            this.massageTv = (TextView) findViewById(R.id.d2go_license_exierd_dialog_massage_tv);
            this.renewButton = (Button) findViewById(R.id.d2go_license_exierd_dialog_renew_btn);
            this.deleteButton = (Button) findViewById(R.id.d2go_license_exierd_dialog_remove_btn);
            this.settingsButton = (Button) findViewById(R.id.d2go_license_exierd_dialog_go_to_settings_btn);



            // The device counts as online only when the network type is not -1 and getIsIsraeliIp
            // is true. Online shows renew and delete; offline shows delete and settings.
            boolean isOffline = true;
            if(AppController.getNetworkType()!=-1 && AppController.getIsIsraeliIp())
                isOffline = false;

            if(!isOffline){
                massageTv.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OnlinePopup_MessageText"));
                this.renewButton.setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.VISIBLE);
                this.settingsButton.setVisibility(View.GONE);
            }else{
                massageTv.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OfflinePopup_MessageText"));
                this.renewButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.VISIBLE);
                this.settingsButton.setVisibility(View.VISIBLE);
            }



            // All three texts are set whether or not the button is visible.
            this.renewButton.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OnlinePopup_RenewLicenseBTN"));
            this.deleteButton.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OnlinePopup_DismissBTN"));
            this.settingsButton.setText(ContentHelperUtils.getTranslationByKey("D2GO_LicenseExpired_OfflinePopup_SettingsBTN"));

            this.renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    compleationHandler.onRenewLicenseClicked(download);
                }
            });

            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  compleationHandler.onRemoveDownloadClicked(download);

                }
            });

            this.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    compleationHandler.onGoToSettingsClicked();

                }
            });

        }

        public interface DialogCompleationHandler{
            void onRemoveDownloadClicked(SharedVodDownload download);

            void onRenewLicenseClicked(SharedVodDownload download);

            void onGoToSettingsClicked();
        }
    }

    /**
     * Follows the same reuse rule as the connectivity dialog: while one is showing, a new call is
     * ignored, even for a different download.
     */
    public void showD2GoLicenseExpiredDialog(final SharedVodDownload download, final D2GoLicenseExpierdDialog.DialogCompleationHandler compleationHandler) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (d2GoLicenseExpierdDialog ==null){
                    d2GoLicenseExpierdDialog = new D2GoLicenseExpierdDialog(context, download, compleationHandler);
                    d2GoLicenseExpierdDialog.show();
                }else if (!d2GoLicenseExpierdDialog.isShowing()){
                    d2GoLicenseExpierdDialog = new D2GoLicenseExpierdDialog(context, download, compleationHandler);
                    d2GoLicenseExpierdDialog.show();
                }

            }
        });

    }

    public void dismissD2GoLicenseExpiredDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (d2GoLicenseExpierdDialog!=null)
                    d2GoLicenseExpierdDialog.dismiss();
            }
        });
    }

    /**
     * Its OK button restarts the app: it dismisses, schedules SplashActivity with AlarmManager for
     * 100 ms later, and then ends the process with System.exit(0). The alarm must be set before
     * the exit, or nothing would relaunch.
     */
    public static class LoginFailErrorDialog extends Dialog {
        private TextView massageTv;
        private Button okButton;
        private Context con;

        public LoginFailErrorDialog(final Context context, String massage) {
            super(context);
            this.con = context;
            setContentView(R.layout.login_fail_error_dialog_layout);
            setCanceledOnTouchOutside(false);
            this.massageTv = (TextView) findViewById(R.id.login_fail_error_dialog_massage_tv);
            this.okButton = (Button) findViewById(R.id.login_fail_error_dialog_go_to_settings_btn);
            massageTv.setText(massage);

            okButton.setText(ContentHelperUtils.getTranslationByKey("General_popupBtnOk"));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                    Intent intent = new Intent(context, SplashActivity.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, intent, Utils.getPendingIntentsFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                            pendingIntent);
                    System.exit(0);
                }

            });

        }

        @Override
        public void onBackPressed() {
            //no on back pressed
        }

    }

    /**
     * Inner class, so its dismiss can clear ErrorManager's airplaneModeErrorDialog field. The
     * button label depends on login state.
     */
    public class AirplaneModeErrorDialog extends Dialog {
        private TextView massageTv;
        private Button okButton;
        private Context con;

        public AirplaneModeErrorDialog(Context context, String massage) {
            super(context);
            this.con = context;
            setContentView(R.layout.flight_mode_error_dialog_layout);
            setCanceledOnTouchOutside(false);
            this.massageTv = (TextView) findViewById(R.id.flight_mode_error_dialog_massage_tv);
            this.okButton = (Button) findViewById(R.id.flight_mode_error_dialog_go_to_settings_btn);
            massageTv.setText(massage);

            if(AppController.getIsLoggedIn()) {
                String setting = "הגדרות רשת";
                if (NetworkService.FLAVORE_NAME.equals("tricom"))
                    setting = "NETWORK SETTINGS";
                okButton.setText(setting);
            }else
                okButton.setText(ContentHelperUtils.getTranslationByKey("General_popupBtnOk"));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While airplane mode is still on, the tap leaves the dialog open; it closes
                    // only once the setting is off.
                    if(!isAirplaneModeOn(con))
                        dismiss();

                }
            });

        }

        /**
         * Reads the global airplane mode setting, treating a missing value as 0, which means off.
         */
        private boolean isAirplaneModeOn(Context context) {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }

        /**
         * Clearing the field means the next showFlightModeError builds a new dialog with current
         * text instead of reusing this one.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            airplaneModeErrorDialog = null;
        }

        @Override
        public void onBackPressed() {
            //no on back pressed
        }

    }

    /**
     * The field is static, so this changes the OK text for every ErrorDialog created afterwards.
     */
    public void setGeneralOkText(String generalOkText) {
        this.generalOkText = generalOkText;
    }

    /**
     * Fetches and shows the error text, then logs the event with "0" as param2 and the content
     * message as param3.
     */
    public void handle204Status( String methodName, String contentMassage) {
        getErrorText(methodName, contentMassage);
        sendLogErrors(getCurrentAccount(), getMethodCodeByNameFromGD(methodName), "0", contentMassage );
    }

    public void showFlightModeError() {

        if(AppController.isActivityVisible()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String noConnect = ContentHelperUtils.getTranslationByKey("Flight_mode_alert");
                    if (noConnect.isEmpty()) {
                        noConnect = getGenericErrorMsg();
                    }

                    // A held dialog that is hidden but not dismissed is shown again with its old
                    // text. Only after dismiss has cleared the field is a new dialog built.
                    if (airplaneModeErrorDialog == null) {
                        airplaneModeErrorDialog = new AirplaneModeErrorDialog(context, noConnect);
                        airplaneModeErrorDialog.show();
                    } else if (!airplaneModeErrorDialog.isShowing()) {
                        airplaneModeErrorDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Calls dismiss only on a showing dialog. The AirplaneModeErrorDialog override then clears the
     * field.
     */
    public void dismissFlightModeError() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (airplaneModeErrorDialog != null && airplaneModeErrorDialog.isShowing()) {
                    airplaneModeErrorDialog.dismiss();
                }
            }
        });
    }

    /**
     * Always builds a new dialog, with no visibility or existing-dialog check. A flavor other than
     * play, tricom or next gets empty text.
     */
    public void showLoginFailError() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String s = "";
                switch (NetworkService.FLAVORE_NAME) {
                    case "play":
                        s = "אירעה שגיאה , אנא נסה שנית. לתמיכה פנה אלינו באמצעות שירות ותמיכה בתפריט";
                        break;
                    case "tricom":
                        s = "Se ha producido un error, intente de nuevo. Para soporte contáctese con nuestro centro de servicio al cliente";
                        break;
                    case "next":
                        s = "אופס. משהו השתבש. נסה שנית. לא מסתדר לך? לתמיכה הקש על ''שירות ותמיכה'' בתפריט";
                        break;
                }

                loginFailErrorDialog = new LoginFailErrorDialog(context, s);
                loginFailErrorDialog.show();
            }
        });
    }

    /**
     * Treats only 1, 200 and 201 as success; for example, 202 or 204 returns false.
     */
    public boolean isStatusOkHot(int statusCode ) {
        if (statusCode == 1 ||statusCode == 200 ||statusCode == 201 )
            return true;

        return false;
    }
}
