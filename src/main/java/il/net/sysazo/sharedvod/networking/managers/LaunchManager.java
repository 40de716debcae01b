/*
 * Keeps launch-time settings in the "shared_pref_user_prefs" preferences and starts the app
 * launch. The constructor loads the parental control state. initPrimaryUniverseId then uses that
 * state to choose the primary universe and pushes it into the ApplicationContent platform data.
 * serviceActionLaunchApp goes through the bound LaunchAndLoginService, so setServiceBinder must be
 * called first. launchApp runs the LaunchInteractor directly and then either starts login or falls
 * back to offline core data. Each setter writes the preference and the in-memory field together.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.interactors.LaunchInteractor;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LaunchManager {

    private LaunchAndLoginService.IFetchDataService serviceMethods;
    private boolean launchInProgress = false;
    private LaunchInteractor launchInteractor;
    /**
     * Loaded in the constructor, so it is already set when initPrimaryUniverseId reads it.
     */
    private Utils.ParentalControlDialog.ParentalControlState parentalControlState;
    /**
     * Null until initPrimaryUniverseId or setPrimaryUniverseId runs.
     */
    private String primaryUniverseId;


    public LaunchManager(WeakReference<Context> weakContext) {
        launchInteractor = new LaunchInteractor();

        /**
         * get the current state of parental control before calling the services.
         */
        if ("play".equals("play")) {
            initParentalControlState(weakContext);
        }
    }

    /**
     * @param iFetchDataService
     * @see LaunchAndLoginService bindService listener, encapsulation of service methods.
     */
    public void setServiceBinder(LaunchAndLoginService.IFetchDataService iFetchDataService) {
        this.serviceMethods = iFetchDataService;
    }


    /**
     * Read the parental control state from the user preferences,
     * not active when nothing is stored.
     */
    private void initParentalControlState(WeakReference<Context> weakContext) {
        // The context must still be alive here, since get() on a cleared reference returns null.
        SharedPreferences sharedPreferences = weakContext.get().getSharedPreferences("shared_pref_user_prefs", Context.MODE_PRIVATE);
        // The state is stored under "PCST" as an enum constant name and defaults to NOT_ACTIVE.
        // valueOf throws for a stored name that matches no constant.
        String pcst = sharedPreferences.getString("PCST", Utils.ParentalControlDialog.ParentalControlState.NOT_ACTIVE.name());
        parentalControlState = Utils.ParentalControlDialog.ParentalControlState.valueOf(pcst);
    }

    public Utils.ParentalControlDialog.ParentalControlState getParentalControlState() {
        return parentalControlState;
    }

    public void setParentalControlState(WeakReference<Activity> weakActivity, Utils.ParentalControlDialog.ParentalControlState parentalControlState) {
        SharedPreferences sharedPreferences = weakActivity.get().getSharedPreferences("shared_pref_user_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PCST", parentalControlState.name());
        // apply writes in the background; the field is updated right away, so
        // getParentalControlState sees the new state at once.
        editor.apply();
        this.parentalControlState = parentalControlState;
    }


    public void initPrimaryUniverseId(WeakReference<Context> weakContext) {
        SharedPreferences sharedPreferences = weakContext.get().getSharedPreferences("shared_pref_user_prefs", Context.MODE_PRIVATE);
        // With parental control active, the primary universe is forced to "22" and saved under
        // "LASUNI". Otherwise the saved value is used, falling back to the platform's current
        // primary universe.
        if (parentalControlState == Utils.ParentalControlDialog.ParentalControlState.ACTIVE) {
            setPrimaryUniverseId(weakContext, "22");
            this.primaryUniverseId = "22";
        } else {
            this.primaryUniverseId = sharedPreferences.getString("LASUNI", ApplicationContent.getInstance().getPlatformData().getPrimaryUniverse());
        }
        // The chosen id is written back so the platform data matches this manager.
        ApplicationContent.getInstance().getPlatformData().setPrimaryUniverse(getPrimaryUniverseId());
    }

    public String getPrimaryUniverseId() {
        return primaryUniverseId;
    }

    public void setPrimaryUniverseId(WeakReference<Context> weakContext, String primaryUniverseId) {
        SharedPreferences sharedPreferences = weakContext.get().getSharedPreferences("shared_pref_user_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saved under "LASUNI", the key initPrimaryUniverseId reads when parental control is not
        // active.
        editor.putString("LASUNI", primaryUniverseId);
        editor.apply();
        this.primaryUniverseId = primaryUniverseId;
    }


    /**
     * call the service and ask to fetch Data from backend, do the silent login
     * after the data response.
     */
    public void serviceActionLaunchApp(boolean isColdStart) {
        // serviceMethods must already have been set by setServiceBinder.
        serviceMethods.launchApp(isColdStart);
    }

    /**
     * Launches the app; on success starts the silent or anonymous login,
     * otherwise loads the offline core data.
     *
     * @return - boolean
     */
    public boolean launchApp(boolean isColdStart) throws IOException {
        // A true result starts the silent or anonymous login through the login manager. A false
        // one loads offline core data and returns false. An IOException from launch reaches the
        // caller without the offline fallback.
        if (launchInteractor.launch(isColdStart)) {
            AppController.getLoginManager().serviceActionStartSilentLoginOrAnonymousSignIn(isColdStart);
            return true;
        }
        launchInteractor.loadOfflineCoreData();
        return false;
    }

    public void logParentalControlState(boolean isParentalActive) {
        launchInteractor.logParentalControlState(isParentalActive);
    }

}
