/*
 * Provides one shared instance that holds the app's version name and screen density, along with
 * static helpers for detecting on-screen navigation keys and for shifting millisecond times by
 * whole hours into seconds. The constructor stores its Context in a static field shared by all
 * instances, and getInstance builds the instance from that field on its first call. The account
 * lookup returns an empty string until a constructor has supplied a Context. init fills in the
 * version name and density from an Activity; until it runs they read null and 0.
 */
package il.net.beldelix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GeneralUtils {
    private static Context context;
    private static GeneralUtils instance;
    private String versionName;
    private int screenDensity;
    private PackageInfo info = null;

    public GeneralUtils(Context context) {
        this.context = context;
    }

    public static GeneralUtils getInstance() {

        if (instance == null) {
            instance = new GeneralUtils(context);
        }
        return instance;
    }


    /**
     * Returns the account number stored in the USER_PREFERENCE file, or an empty string when no
     * Context was set or no number is stored.
     */
    public String getAccuntNumberFromSharedPrefrences() {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.USER_PREFERENCE, Context.MODE_PRIVATE);
            return sharedPreferences.getString(Constants.ACCOUNT_NUMBER, "");
        } else
            return "";
    }


    /**
     * Compares the full display size with the size left to the app, and a gap on either axis
     * counts as soft keys; e.g. a real height of 1920 against a usable height of 1794 returns
     * true.
     */
    public static boolean hasSoftKeys(WindowManager windowManager, Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    private int getDensity(Activity activity) {

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        return metrics.densityDpi;
    }

    /**
     * Looks up this package's own PackageInfo and keeps it in the info field before returning its
     * versionName.
     */
    public String getAppVersion(Activity activity) {

        PackageManager manager = activity.getPackageManager();

        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void init(Activity activity){
        setVersionName(getAppVersion(activity));
        setScreenDensity(getDensity(activity));
    }

    /**
     * Adds the hours to a millisecond time and returns whole seconds as text; e.g. 1000000000000
     * plus 2 hours gives 1000007200, since integer division drops the remainder.
     */
    public static String addHoursToUnixTime(long time, int hours){
        return String.valueOf((time +
                TimeUnit.HOURS.toMillis(hours)) / 1000);
    }

    public static long addHoursToGivenTime(long time, int hours){
        return ((time + TimeUnit.HOURS.toMillis(hours)) / 1000);
    }

    public static long reduceHoursToGivenTime(long time, int hours){
        return ((time - TimeUnit.HOURS.toMillis(hours)) / 1000);
    }
    /**
     * Returns the current time in seconds, three hours earlier than System.currentTimeMillis
     * gives, computed through reduceHoursToGivenTime.
     */
    public static long getCurrentTime(){
       long currentUnixTime = System.currentTimeMillis();
       return reduceHoursToGivenTime(currentUnixTime,3);
    }
    /**
     * Parses a full weekday name in the iw locale followed by dd.MM.yy, in the default time zone,
     * and returns milliseconds since the epoch, or 0 when the text does not match.
     */
    public static long getTimeInMilisecondsFromDate(String date){
        Locale locale = new Locale("iw");
        SimpleDateFormat sdfSource = new SimpleDateFormat("EEEE dd.MM.yy", locale);
        Date startTimeDate = null;
        try {
            startTimeDate = sdfSource.parse(date);
            return startTimeDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

    }
}
