/*
 * Polls the host's SessionOpen endpoint on a background HandlerThread and turns a successful reply
 * into a silent-login action on the app's LoginManager. getSessionState(true) is the entry point:
 * on a successful response it starts the periodic loop. The loop's runs call
 * getSessionState(false), so they only send the request. A flag held in AppController lets
 * startMonitoringState begin the loop once, and stopAllProcesses ends the thread and drops queued
 * runs.
 */
package il.net.sysazo.sharedvod.managers;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;

import il.velriza.tricom.networking.HostAPIService;
import il.velriza.tricom.networking.Pojo.ResponseInfo;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionManager {

    private Handler handler;
    private HandlerThread thread;
    /**
     * Built when the manager is constructed, against the dev host URL returned by getHostBaseUrl.
     */
    private HostAPIService hostAPIService = NetworkService.getHostNetworkService(getHostBaseUrl());
    private LoginManager loginManager = AppController.getLoginManager();


    public void startMonitoringState() {
        // The flag lives in AppController, so a second SessionManager will not start a second
        // loop. stopAllProcesses leaves the flag set, so later calls do nothing until
        // setMonitoringSessionState(false) is called.
        if (!AppController.isMonitoringSessionState()) {
            AppController.setMonitoringSessionState(true);
            thread = getNewThread();
            thread.start();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // getLooper waits until the just-started thread has its looper, so the handler can be
            // created right away.
            handler = new Handler(thread.getLooper());
            final int delay;
            // The timer is in minutes and is converted to milliseconds. A value of 0 means the
            // default of 14 minutes (840000 ms), and 5 gives 300000 ms. The parameter chain is not
            // null-checked, so the shared data must be loaded before this runs.
            if (GeneralDeclaration.getInstance().getData().getGdParameters().getOpenSessionTimerAtMin() == 0) {
                delay = 14 * (60 * 1000); // Default run every 14 minutes.
            } else {
                delay = GeneralDeclaration.getInstance().getData().getGdParameters().getOpenSessionTimerAtMin() * (60 * 1000);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSessionState(false);
                    // The runnable reposts itself, so runs repeat every delay until the handler's
                    // callbacks are removed. The first run comes one delay after the start, not at
                    // once.
                    handler.postDelayed(this, delay);
                }
            }, delay);
        }
    }

    public void getSessionState(final boolean updateSessionMonitoringState) {
        Call<ResponseBody> sessionOpenCall = hostAPIService.SessionOpen("api/android/1.0/SessionOpen/");
        sessionOpenCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (updateSessionMonitoringState) {
                        try {
                            // Does nothing when monitoring is already on, so repeated successful
                            // calls with true do not add loops.
                            startMonitoringState();
                            JSONObject dataObj;
                            // The body can be read only once. A null body, a reply without data,
                            // or malformed JSON throws; the exception is swallowed below, leaving
                            // the login state untouched.
                            ResponseInfo responseInfo = new Gson().fromJson(response.body().string(), ResponseInfo.class);
                            dataObj = new JSONObject(responseInfo.getData().toString());
                            // A value of true triggers the session-open action and false the
                            // session-closed one. Without the key, neither is called.
                            if (dataObj.has("value")) {
                                if (dataObj.getBoolean("value")){
                                    loginManager.serviceActionStartSilentLoginSessionOpenFromSessionManager();
                                }
                                else{
                                    loginManager.serviceActionStartSilentLoginSessionClosedFromSessionManager();
                                }
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            }

            // Network failures are ignored; a running loop simply sends the next request one delay
            // later.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Also stores the new thread in the field, replacing the previous reference without quitting
     * that thread.
     */
    public HandlerThread getNewThread() {
        thread = new HandlerThread("SessionStateThread");
        return thread;
    }

    public HandlerThread getThread() {
        return thread;
    }

    private String getHostBaseUrl() {
        return ApplicationUrls.HOST_BASE_DEV_URL;
    }

    /**
     * The field is cleared before quit, so getThread returns null afterwards. Quit stops the
     * looper without running messages still queued, and the removal below clears the handler's
     * queue as well.
     */
    public void stopAllProcesses() {
        if (thread != null) {
            HandlerThread moribund = thread;
            thread = null;
            moribund.quit();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
