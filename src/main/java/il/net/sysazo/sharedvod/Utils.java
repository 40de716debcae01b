/*
 * Static helpers for the app's screens, downloads and login, plus several nested dialog classes
 * that build on them. Input validators, storage-size checks and formatters are stateless and read
 * values as they are passed in. The shared state is the progress dialog, the EPG program dialog,
 * and one counter for each of them. A show call raises a counter and a dismiss call lowers it, and
 * the dialog closes only when its counter gets back to zero. Every static synchronized method here
 * locks the Utils class, so download-size math and dialog show/dismiss calls wait on the same
 * monitor.
 */
package il.net.sysazo.sharedvod;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.networking.helpers.EditorialsComparator;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.ViewingOptionsAlertDialog;
import il.net.sysazo.sharedvod.ui.adapters.BottomNavigationBarObject;
import il.net.sysazo.sharedvod.ui.adapters.LinearNavigationMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.download.Download;
import dorsafen.nmp.sdk.download.MediaInfo;

public class Utils {

    /**
     * Starts empty and is read and written through the accessor pair below, though the field is
     * public and can also be set directly.
     */
    public static String OpvaultName = "";
    /**
     * Width in pixels, cached by setWidth; it stays 0 until that method has run once.
     */
    public static int SCREEN_WIDTH;
    /**
     * One progress dialog reused across callers: showProgressDialog builds a new one only when
     * none exists or the current one is not showing.
     */
    public static TricomProgressBar tricomProgressBar;
    public static EPGProgramDetailsDialog epgProgramDetailsDialog;
    /**
     * Counts showProgressDialog calls that have not yet been matched by dismissProgressDialog; the
     * EPG counter below does the same for the program details dialog.
     */
    public static SynchronizedCounter synchronizedCounter = new SynchronizedCounter();
    public static SynchronizedCounter epgProgramSynchronizedCounter = new SynchronizedCounter();
    /**
     * These lengths are plain static ints, not constants, so the validators below compare against
     * whatever value they hold at call time.
     */
    public static int PHONE_NUMBER_LENGTH = 11;
    public static int ACCOUNT_NUMBER_LENGTH = 10;
    public static int TOKEN_LENGTH = 6;
    public static int ID_LENGTH = 9;
    public static int PIN_LENGTH = 4;
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

    public static String getOpvaultName() {
        return OpvaultName;
    }

    public static void setOpvaultName(String opvaultName) {
        OpvaultName = opvaultName;
    }

    /**
     * Checks only the length, so any 11-character string passes, letters included; a null argument
     * throws NullPointerException.
     */
    public static boolean isValidPhone(String tempPhone) {
        return tempPhone.length() == PHONE_NUMBER_LENGTH;
    }

    public static boolean isValidAccount(String account) {
        return account.length() == ACCOUNT_NUMBER_LENGTH;
    }

    public static boolean isTokenValid(String token) {
        return token.length() == TOKEN_LENGTH;
    }

    public static boolean isIdValid(String id) {
        return id.length() == ID_LENGTH;
    }

    public static boolean isPinValid(String pin) {
        return pin.length() == PIN_LENGTH;
    }

    /**
     * @param context The activity holding the focus
     */
    public static void hideSoftKeyboard(Activity context) {
        // Needs a view in the activity to hold focus; when getCurrentFocus returns null,
        // getWindowToken throws NullPointerException.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Close down the keyboard
     *
     * @param view View that is holding the focus
     */
    public static void closeKeyboard(final View view) {
        // A null view is ignored. Otherwise the view takes focus and its window token is used to
        // hide the keyboard.
        if (null != view) {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @param nEditText EditText which will receive the soft keyboard
     */
    public static void openKeyBoard(EditText nEditText) {
        if (nEditText != null) {
            InputMethodManager imm = (InputMethodManager) nEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is only a request, and the system may decline to show the keyboard
            // when the user did not ask for input.
            imm.showSoftInput(nEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Only ASCII digits count, so "-1", "1.5" and " 7" give false. The empty string gives true
     * because the loop never runs.
     */
    public static boolean isNumber(String strPin) {
        String nums = "1234567890";
        for (int i = 0; i < strPin.length(); i++) {
            if (nums.indexOf("" + strPin.charAt(i)) == -1) {
                return false;
            }
        }
        return true;
    }

    public static void setLanguage(String languageToLoad, Activity act) {

        Locale locale = new Locale(languageToLoad);

        Resources res = act.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the shared Resources configuration in place, so only strings and resources
        // looked up after this call use the new locale; text that is already shown keeps its old
        // values.
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    public static boolean isTablet(Context context) {

        try {
            // The masked size value rises from small to xlarge, so the >= test treats both large
            // and xlarge screens as tablets. Any exception gives false.
            int check = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            if (check >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static void lockOrientationLandscape(Activity act) {

        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void fixProgramRating(Program program) {
        // Rewrites the display title from the rating code: "3" becomes 8+, "7" becomes 14+, "11"
        // becomes 18+, and any other code becomes empty. EPGProgramDetailsDialog hides its divider
        // line when the title is empty. A null code throws from the string switch.
        switch (program.getRating().getCode()) {
            case "3":
                program.getRating().setTitle("8+");
                break;
            case "7":
                program.getRating().setTitle("14+");
                break;
            case "11":
                program.getRating().setTitle("18+");
                break;
            default:
                program.getRating().setTitle("");
                break;

        }
    }

    public static void lockOrientationPortrait(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlockOrientation(Activity act) {

        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static String getLanguage() {

        if (!"play".equals("next") && !"play".equals("play") && "play".equals("tricom")) {

            return "es";
        }

        return "he";
    }

    public static CharSequence getNotificationTitle() {

        return "PLAY";
    }

    public static CharSequence getNotificationText() {

        return "Click to return";
    }

    public static String getDayHebrewName(String currentDay) {

        // The match is exact and case-sensitive on English day names, so "sunday" or an unknown
        // value returns the empty string.
        switch (currentDay) {

            case "Sunday":

                return "ראשון";

            case "Monday":

                return "שני";

            case "Tuesday":

                return "שלישי";

            case "Wednesday":

                return "רביעי";

            case "Thursday":

                return "חמישי";

            case "Friday":

                return "שישי";

            case "Saturday":

                return "שבת";

        }

        return "";
    }

    public static String convertWebUniverseIdToDynamicUniverseId(String universeId) {

        String newUniverseId = "";

        // Case-insensitive single-letter mapping, so "s" and "S" both give "2". Any other input
        // gives the empty string, and null throws.
        switch (universeId) {

            case "s":
            case "S":

                newUniverseId = "2";
                break;

            case "m":
            case "M":

                newUniverseId = "12";
                break;

            case "y":
            case "Y":

                newUniverseId = "122";
                break;
        }
        return newUniverseId;
    }

    public static String getDeviceBlueToothName(ContentResolver cr) {

        String name;

        // Up to API 31 the name comes from the secure "bluetooth_name" setting, and above that
        // from the global device name. Either lookup can return null when the setting is absent.
        if (Build.VERSION.SDK_INT <= 31) {

            name = Settings.Secure.getString(cr, "bluetooth_name");

        } else {

            name = Settings.Global.getString(cr, Settings.Global.DEVICE_NAME);
        }

        return name;
    }

    public static boolean hasEnoughSpateForDownlad(long downloadSize) {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both sides are truncated to whole mebibytes before a strict comparison. With 1.5 MiB
        // free and a 1.2 MiB download, both become 1 and the result is false.
        long bytesAvailable = (stat.getBlockSizeLong() * stat.getAvailableBlocksLong());
        long megAvailable = bytesAvailable / (1024 * 1024);
        long megDownloaSize = downloadSize / (1024 * 1024);

        return megAvailable > megDownloaSize;
    }

    public static boolean hasEnoughSpateForDownladWithQueueTotalSize(ArrayList<Download> downloads) {

        long totalSize = 0;

        // Each queued download adds its estimate under the current DQ preference, so a queue of
        // prepared and unprepared assets counts only the prepared ones.
        for (Download download : downloads) {

            totalSize += getDownloadEstimatedSize(download);
        }

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (stat.getBlockSizeLong() * stat.getAvailableBlocksLong());
        long megaAvailable = bytesAvailable / (1024 * 1024);
        long megaDownloaSize = totalSize / (1024 * 1024);

        return megaAvailable > megaDownloaSize;
    }

    /**
     * The sizes are sorted ascending. "N" (the default when the preference is absent) takes the
     * second largest, or the only one if there is just one. "H" takes the largest, and any other
     * value gives 0. For example, with sizes 300, 100 and 200, "N" gives 200 and "H" gives 300.
     * An asset still being prepared has no media info yet and counts 0.
     */
    private synchronized static long getDownloadEstimatedSize(Download download) {

        long estimatedSize = 0;

        // The DQ quality preference is read on every call, so a change to it applies to the next
        // estimate without a restart.
        SharedPreferences sharedPreferencesd2go = AppController.getInstance().getApplicationContext().getSharedPreferences("shared_pref_d2go", Context.MODE_PRIVATE);
        String DQValue = sharedPreferencesd2go.getString("DQ", "N");

        MediaInfo[] mediaInfo = download.getAsset().getMediaInfo();
        if (mediaInfo.length == 0) {
            return estimatedSize;
        }

        long[] DqSizeArray = new long[mediaInfo.length];

        for (int i = 0; i < mediaInfo.length; i++) {

            DqSizeArray[i] = mediaInfo[i].getTotalSizeEstimateWithLong();
        }

        // Sorting is what makes the last index the largest size and the one before it the second
        // largest.
        Arrays.sort(DqSizeArray);
        switch (DQValue) {

            case "N":

                if (DqSizeArray.length > 1) {

                    estimatedSize = DqSizeArray[DqSizeArray.length - 2];

                } else {

                    estimatedSize = DqSizeArray[DqSizeArray.length - 1];
                }

                break;

            case "H":

                estimatedSize = DqSizeArray[DqSizeArray.length - 1];
                break;
        }

        return estimatedSize;
    }

    public static int getInternalAvailableMemorySize() {

        // These two methods measure the data partition, while the download checks above measure
        // external storage, so the figures can differ. The int cast holds mebibytes, so overflow
        // would need petabytes.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long availableBytes = stat.getFreeBytes();
        int megAvailable = (int) (availableBytes / (1024 * 1024));

        return megAvailable;
    }

    public static int getTotalDiskSpace() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long totalBytes = stat.getTotalBytes();
        int megAvailable = (int) (totalBytes / (1024 * 1024));

        return megAvailable;
    }

    public static double convertMegaToGiga(int mbs) {

        return mbs / 1000;
    }

    public synchronized static long getDownloadSizeInMega(long downloadSize) {

        long megDownloaSize = downloadSize / (1024 * 1024);
        return megDownloaSize;
    }

    public synchronized static String getDownloadSizeFormated(long downloadSize) {

        // The division is done in long arithmetic before the widening, so the fraction is lost:
        // 5,500,000 bytes gives 5.0 and then "5MB".
        double megDownloaSize = downloadSize / (1024 * 1024);

        String sizeStr = "0";

        if (megDownloaSize > 1000) {

            sizeStr = getSizeString(megDownloaSize);

        } else {

            sizeStr = getSizeString(megDownloaSize);
        }

        return sizeStr;
    }

    private static String getSizeString(double sizeNum) {

        String localSizeStr = "0 MB";

        // Above 1000 the mebibyte count is scaled by 0.001 and labelled in gigabytes. "##.##"
        // keeps at most two decimals, so 1536 gives 1.536, formatted as "1.54GB". In RTL the unit
        // is a Hebrew word with a leading space instead of MB or GB.
        if (sizeNum > 1000) {

            sizeNum = (double) (sizeNum * 0.001);

            String typeStr = "GB";

            if (AppController.isRTL()) {

                typeStr = " ג׳יגה";
            }

            localSizeStr = new DecimalFormat("##.##").format(sizeNum) + typeStr;

        } else {

            String typeStr = "MB";

            if (AppController.isRTL()) {

                typeStr = " מגה";
            }

            localSizeStr = new DecimalFormat("##.##").format(sizeNum) + typeStr;
        }

        return localSizeStr;
    }

    public static String getInternalAviableSpaceGbFormat() {

        int megAvailable = getInternalAvailableMemorySize();
        double gigaAvailable = convertMegaToGiga(megAvailable);
        String availableTxt = gigaAvailable + " ג׳יגה פנויים";

        return availableTxt;
    }

    public static String getTotalDownloadsSize(ArrayList<SharedVodDownload> downloadsArray) {

        String totalSizeStr = "0 MB";
        double totalSize = 0;

        // Each download is truncated to whole mebibytes before it is added. A null or empty list
        // formats 0 as "0MB", or as 0 with the Hebrew unit in RTL.
        if (downloadsArray != null && !downloadsArray.isEmpty()) {

            for (SharedVodDownload sharedVodDownload : downloadsArray) {

                long currDownloadSize = sharedVodDownload.getDownloadSize();
                long currDownloadSizeMb = getDownloadSizeInMega(currDownloadSize);
                totalSize += currDownloadSizeMb;
            }

            if (totalSize > 1000) {

                totalSizeStr = getSizeString(totalSize);

            } else {

                totalSizeStr = getSizeString(totalSize);
            }

        } else {

            totalSizeStr = getSizeString(totalSize);
        }

        return totalSizeStr;
    }

    public static ArrayList<BottomNavigationBarObject> getBottomNavigationList() {

        ArrayList<BottomNavigationBarObject> navigationMenu = new ArrayList<>();

        // Without universe data the result is an empty list, and the favorites entry is not added
        // either.
        ArrayList<UniverseData.Universe> universes = ApplicationContent.getInstance().getUniversesArray();

        if (universes != null) {

            for (int i = 0; i < universes.size(); i++) {

                BottomNavigationBarObject currUniverse = new BottomNavigationBarObject();
                // The universe ID must parse as an integer, otherwise Integer.valueOf throws
                // NumberFormatException.
                currUniverse.setId(Integer.valueOf(universes.get(i).getUniverseID()));
                currUniverse.setTitle(universes.get(i).getUniverseMarketingname());
                currUniverse.setImage_off_id(universes.get(i).getImageOff());
                currUniverse.setImage_on_id(universes.get(i).getImageOn());
                currUniverse.setDisplay_order(universes.get(i).getDisplayOrder());

                // Marks as selected the universe whose ID equals the main universe ID from
                // ContentHelperUtils, so at most that one starts highlighted unless IDs repeat.
                if (universes.get(i).getUniverseID().equals(ContentHelperUtils.getMainUniverseId())) {

                    currUniverse.setSelected(true);
                }

                navigationMenu.add(currUniverse);
            }

            // Uses BottomNavigationBarObject's own ordering. The favorites entry is appended after
            // the sort, so it always ends the list whatever its id.
            Collections.sort(navigationMenu);

            // Special object for favorites button
            BottomNavigationBarObject favoriteObj = new BottomNavigationBarObject();
            favoriteObj.setId(600);
            favoriteObj.setTitle("Favorites");
            favoriteObj.setImage_off_id_int(R.drawable.ic_favorite_off);
            favoriteObj.setImage_on_id_int(R.drawable.ic_favorite_on);
            favoriteObj.setSelected(false);

            navigationMenu.add(favoriteObj);
        }

        return navigationMenu;
    }

    public static void getEditorialsSortedByID(ArrayList<Editorial> editorialsArray) {

        // Sorts the caller's list in place and returns nothing, so the caller keeps using its own
        // reference.
        Collections.sort(editorialsArray, new EditorialsComparator());
    }

    public static void setWidth(Activity act) {

        // Must run before any code reads SCREEN_WIDTH, which otherwise still holds 0.
        SCREEN_WIDTH = getWidth(act);
    }

    public synchronized static void showProgressDialog(Context context) {

        // The count goes up even when a dialog is already showing, so each show call needs its own
        // matching dismiss call.
        synchronizedCounter.increment();

        // While a dialog is showing it is reused, even when the context passed in differs from the
        // one it was built with.
        if (tricomProgressBar == null || tricomProgressBar.isShowing() == false) {

            tricomProgressBar = new TricomProgressBar(context);
        }

        try {

            tricomProgressBar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void dismissProgressDialog() {

        try {

            // A dismiss with no pending show would go to -1, so the value is clamped back to 0.
            // With two shows and one dismiss the count is 1 and the dialog stays up.
            synchronizedCounter.decrement();

            if (synchronizedCounter.value() < 0) {

                synchronizedCounter.setValue(0);
            }

            if (tricomProgressBar != null && tricomProgressBar.isShowing() && synchronizedCounter.value() == 0) {

                tricomProgressBar.dismiss();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static boolean isVisable() {

        if (tricomProgressBar != null && tricomProgressBar.isShowing()) {

            return true;
        }

        return false;
    }

    public static boolean isBTV() {

        ArrayList<UniverseData.Universe> universeArr = ApplicationContent.getInstance().getUniversesArray();

        for (UniverseData.Universe universe : universeArr) {

            // True as soon as any universe has root ID "0". A null universe array or a null root
            // ID throws NullPointerException.
            if (universe.getRootID().equals("0")) {

                return true;
            }
        }

        return false;
    }

    public static boolean pathIsUrl(String urlToCheck) {

        String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

        if (urlToCheck.matches(regex)) {

            return true;
        }

        return false;
    }

    public static String getSortKey(int LayoutId) {
        GeneralDeclaration.GdParameters p = GeneralDeclaration.getInstance().getData().getGdParameters();

        String sortKey;

        // Layout 5 takes the title sort key and 6 the descending one. Every other ID falls back to
        // the default key from the general declaration parameters.
        switch (LayoutId) {

            case 5:

                sortKey = p.getTitleSort();
                break;

            case 6:

                sortKey = p.getDescendingSort();
                break;

            default:

                sortKey = p.getDefaultSort();
                break;
        }
        return sortKey;
    }

    public static Constants.LayoutType convertContextIdToLayoutType(String contextId) {

        Constants.LayoutType layoutType;
        GeneralDeclaration.GdParameters p = GeneralDeclaration.getInstance().getData().getGdParameters();

        // A non-numeric context ID throws NumberFormatException here.
        int currentId = Integer.parseInt(contextId);

        // The checks run in order and the first match wins, so if two parameters share a value,
        // the earlier layout type is returned.
        if (currentId == p.getFirstScreenLayout()) {

            layoutType = Constants.LayoutType.Carousel;

        } else if (currentId == p.getLayoutMovieGrid()) {

            layoutType = Constants.LayoutType.editorialsGrid;

        } else if (currentId == p.getFolderScreenLayoutGrid()) {

            layoutType = Constants.LayoutType.nodeGrid;

        } else if (currentId == p.getLayoutNotMovieNotChapter()) {

            layoutType = Constants.LayoutType.assetsGrid;

        } else if (currentId == p.getLayoutSeason() || currentId == p.getLayoutChapterFromSeason()) {

            layoutType = Constants.LayoutType.seasons;

        } else if (currentId == p.getLayoutChapterFromSeasons()) {

            layoutType = Constants.LayoutType.seasons;

        } else {

            layoutType = Constants.LayoutType.error;
        }

        return layoutType;
    }

    public static String getScreenIdByContextId(Node node) {

        if (node.getContextId() == null || node.getContextId().isEmpty()) {

            return "";
        }

        // Only leading and trailing spaces are trimmed, and the trimmed value is written back to
        // the node. A space between digits still makes parseInt throw.
        if (node.getContextId().contains(" ")) {

            node.setContextId(node.getContextId().trim());
        }

        Integer currentId = Integer.parseInt(node.getContextId());

        // Writes the int big-endian, so test[0] is its most significant byte and b[1] and b[6] are
        // bits 25 and 30 of the whole int. For example, 1073741824 is 0x40000000, so only bit6 is
        // set.
        byte[] test = ByteBuffer.allocate(4).putInt(currentId).array();

        boolean[] b = bits(test[0]);

        boolean bit1 = b[1];
        boolean bit6 = b[6];

        // The result is 4 for bit1, plus 2 for bit6, plus 1 when the node has no children. With
        // bit6 alone and a non-empty child list it gives "2". A null child list gives "0" before
        // the bits are considered.
        if (node.getChildren() == null) {

            return "0";
        }

        if (!bit1 && !bit6 && node.getChildren().size() > 0) {

            return "0";
        }

        if (!bit1 && !bit6 && node.getChildren().size() == 0) {

            return "1";
        }

        if (!bit1 && bit6 && node.getChildren().size() > 0) {

            return "2";
        }

        if (!bit1 && bit6 && node.getChildren().size() == 0) {

            return "3";
        }

        if (bit1 && !bit6 && node.getChildren().size() > 0) {

            return "4";
        }

        if (bit1 && !bit6 && node.getChildren().size() == 0) {

            return "5";
        }

        if (bit1 && bit6 && node.getChildren().size() > 0) {

            return "6";
        }

        if (bit1 && bit6 && node.getChildren().size() == 0) {

            return "7";
        }

        return "";
    }

    // Index 7 holds the most significant bit, index 0 the least significant one
    public static boolean[] bits(byte value) {
        boolean[] bits = new boolean[8];
        // Each pass reads the current top bit and then shifts left, so the first bit read is
        // stored at index 7. The compound shift casts back to byte, which drops the bit that moves
        // out.
        for (int i = 7; i >= 0; --i, value <<= 1)
            bits[i] = (value & 0x80) != 0;
        return bits;
    }

    public static String buildChildrenIDsArray(List<String> ids) {

        String completeChildrenIDsString = "";

        // The last-element test compares values, not positions, to decide where the comma stops.
        for (String childId : ids) {

            if (childId.equals(ids.get(ids.size() - 1))) {

                completeChildrenIDsString += "\"" + childId + "\"";

            } else {

                completeChildrenIDsString += "\"" + childId + "\",";
            }
        }

        // Drops the very first and very last quote, so ["a","b","c"] gives a","b","c, with the
        // outer quotes left for the caller to add.
        String retString = completeChildrenIDsString.substring(1, completeChildrenIDsString.length() - 1);

        return retString;
    }

    public static String buildFavoriteChildrenIDsArray(List<String> ids) {

        String completeChildrenIDsString = "";

        // The comma rule uses the index, and the outer quotes are kept: ["1","2"] gives "1","2"
        // with all four quotes. An empty list gives the empty string.
        for (int i = 0; i < ids.size(); ) {

            if (i == ids.size() - 1) {

                completeChildrenIDsString += "\"" + ids.get(i) + "\"";

            } else {

                completeChildrenIDsString += "\"" + ids.get(i) + "\",";
            }
            i++;
        }

        return completeChildrenIDsString;
    }

    public static String fixFavoritesBody(String currentBody) {

        // Every space, tab and backslash is removed, including those inside quoted values, so "a
        // b" becomes "ab".
        String fixedStirng = currentBody.replace(" ", "");
        fixedStirng = fixedStirng.replace("\t", "");
        fixedStirng = fixedStirng.replace("\\", "");

        return fixedStirng;
    }

    public static ArrayList<String> getTagByUniverseName(String universeName) {

        ArrayList<String> interectionArray = new ArrayList<>();

        // Only the exact lowercase names match; each match gives a one-element list, and any other
        // name gives an empty list.
        switch (universeName) {

            case "series":

                interectionArray.add("2");
                break;

            case "movies":

                interectionArray.add("12");
                break;

            case "kids":

                interectionArray.add("22");
                break;
        }

        return interectionArray;
    }

    public static Date parseToDate(String stringDate) {

        // The pattern has no fraction or zone part and the device's default time zone is used.
        // DateFormat.parse stops after the pattern, so trailing text such as a zone suffix is
        // ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // A null or unparseable input returns this value, the current time, so callers cannot tell
        // a failure from a real date.
        Date date = new Date();

        if (stringDate != null) {
            try {
                date = dateFormat.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public static String getMinutsFormatedTimeIndication(long millis) {

        // Truncates toward zero, so 119,999 ms gives "1".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);

        return String.valueOf(minutes);
    }

    public static String getFormatedTimeIndication(long millis) {

        String formatedTime = "";

        long hours = 0;
        long minutes = 0;
        long seconds = 0;

        // Hours, then the minutes and seconds left over. For 3,725,000 ms that is 1 h, 2 min, 5 s,
        // giving "01:02:05"; for 65,000 ms there are no hours, so it gives "01:05".
        hours = TimeUnit.MILLISECONDS.toHours(millis);
        minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        if (hours > 0) {

            formatedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        } else {

            formatedTime = String.format("%02d:%02d", minutes, seconds);
        }

        return formatedTime;
    }

    public static boolean isVirtualLinkMetaDataId(String metaDataId) {

        // Membership is decided by String.equals against the general declaration's virtual-link ID
        // list, so the case must match.
        String[] virtualLinkMetaDataIds = ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getMetadataIds().getVirtualLink();

        for (String virtualLinkId : virtualLinkMetaDataIds) {

            if (metaDataId.equals(virtualLinkId)) {

                return true;
            }
        }

        return false;
    }

    public static boolean isContentAllowed(List<Editorial.Product> editorialProducts, AccountUidResponse accountUidResponse) {

        boolean allowed = false;

        // Collects the content's product IDs and the account's purchased origin keys, then looks
        // for any shared value. Either list being empty gives false.
        String[] contentProducts = new String[editorialProducts.size()];

        for (int i = 0; i < editorialProducts.size(); i++) {

            contentProducts[i] = editorialProducts.get(i).getId();
        }

        String[] accountProducts = new String[accountUidResponse.getResult().size()];

        for (int i = 0; i < accountUidResponse.getResult().size(); i++) {

            accountProducts[i] = accountUidResponse.getResult().get(i).getPurchasedItemOriginKey();
        }

        // Stops at the first account key found among the content products; one shared ID is enough
        // to allow the content.
        for (int i = 0; i < accountProducts.length; i++) {

            if (Arrays.asList(contentProducts).contains(accountProducts[i])) {

                allowed = true;
                break;
            }
        }

        return allowed;
    }

    public static int getSmsListSize(Activity act) {

        // Counts every row in the SMS inbox provider; the query has no filter and reading it needs
        // SMS read access.
        Uri uri = Uri.parse("content://sms/inbox");
        String[] reqCols = new String[]{"_id", "address", "body"};
        ContentResolver cr = act.getContentResolver();
        Cursor c = cr.query(uri, reqCols, null, null, null);
        int totalSMS = c.getCount();

        return totalSMS;
    }

    public static String getSmsToken(Activity act) {

        ArrayList<String> smsDetails = new ArrayList<String>();

        Uri uri = Uri.parse("content://sms/inbox");
        String[] reqCols = new String[]{"_id", "address", "body"};
        ContentResolver cr = act.getContentResolver();
        Cursor c = cr.query(uri, reqCols, null, null, null);
        int totalSMS = c.getCount();

        // Only the first row of the unsorted query is read, in the provider's default order.
        if (c.moveToNext()) {

            smsDetails.add(c.getString(2));
        }

        // Expects at least one message; with an empty inbox nothing is added and get(0) throws
        // IndexOutOfBoundsException.
        String token = getTokenFromMessage(smsDetails.get(0));

        return token;
    }

    private static String getTokenFromMessage(String smsMessage) {

        // Words are split on single spaces only, so a token next to a line break or tab stays
        // joined to its neighbour.
        String[] splittedMessage = smsMessage.split(" ");

        for (int i = 0; i < splittedMessage.length; i++) {

            // Empty and one-character words leave nothing to check once the dot is dropped.
            if (splittedMessage[i].length() < 2) continue;
            // The last character of each word is dropped before the digit test, and the word
            // returned keeps it: "482913." passes as 482913 and is returned as "482913.". The
            // first passing word wins, and with none the result is empty.
            String currentWordWithoutDot = splittedMessage[i].substring(0, splittedMessage[i].length() - 1);

            if (isNumber(currentWordWithoutDot)) {

                return splittedMessage[i];
            }
        }

        return "";
    }

    public synchronized static void showEpgProgramDialog(Activity context, Program program) {

        // Same counting scheme as the progress dialog. A dialog that is already showing is shown
        // again as it is, so a second program passed in at that time is not displayed.
        epgProgramSynchronizedCounter.increment();

        if (epgProgramDetailsDialog == null || epgProgramDetailsDialog.isShowing() == false) {

            epgProgramDetailsDialog = new EPGProgramDetailsDialog(context, program);
        }

        try {

            epgProgramDetailsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void dismissEpgProgramDialog() {

        try {

            // The clamp keeps an extra dismiss from pushing the count below zero. The dialog's
            // dismiss listener also resets the count to 0 however it closes.
            epgProgramSynchronizedCounter.decrement();

            if (epgProgramSynchronizedCounter.value() < 0) {

                epgProgramSynchronizedCounter.setValue(0);
            }

            if (epgProgramDetailsDialog != null && epgProgramDetailsDialog.isShowing() && epgProgramSynchronizedCounter.value() == 0) {

                epgProgramDetailsDialog.dismiss();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static String getDeviceName() {

        String deviceBlueTooth = getDeviceBlueToothName(AppController.getInstance().getApplicationContext().getContentResolver());
        String manufacter = Build.MANUFACTURER;
        // Concatenation turns a null Bluetooth name into the text "null" before the manufacturer.
        String fullName = deviceBlueTooth + " " + manufacter;

        return fullName;
    }

    /**
     * Reads the activity's default display metrics in pixels each time; setWidth caches this value
     * in SCREEN_WIDTH.
     */
    public static int getWidth(Activity act) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getHeight(Activity act) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static void increaseTouchHitArea(View clickableLayout, int top, int left, int bottom, int right) {

        // increase touch area for button to make it easier for clicks
        View parent = (View) clickableLayout.getParent();
        // getHitRect is in the parent's coordinates and is empty before layout, so this needs a
        // laid-out view whose parent is a View. A 48x48 view at (10,10) grown by 20 on each side
        // covers (-10,-10) to (78,78).
        Rect touchRect = new Rect();
        clickableLayout.getHitRect(touchRect);

        touchRect.top -= top;
        touchRect.left -= left;
        touchRect.bottom += bottom;
        touchRect.right += right;

        // A parent holds one TouchDelegate, so a second call for another child of the same parent
        // replaces the first.
        parent.setTouchDelegate(new TouchDelegate(touchRect, clickableLayout));
    }

    public static String removeSpecialCharacters(String originalString) {

        // Keeps ASCII letters, digits, spaces and characters in U+0590 to U+05FE, and removes
        // everything else; "a-b!c" becomes "abc".
        String hebrewIncluded = originalString.replaceAll("[^a-zA-Z0-9\\u0590-\\u05fe ]", "");

        return hebrewIncluded;
    }

    /**
     * One-method callback for passing a single result back from dialogs and other asynchronous
     * work.
     */
    public interface GenericCompletion<T> {
        void onComplete(T result);
    }

    /**
     * Confirmation dialog for parental control. The ACTIVE state requires answering a
     * multiplication question before approving, while NOT_ACTIVE approves directly. The listener
     * gets true from approve and false from cancel or close, and each button dismisses the dialog
     * after calling it.
     */
    public static class ParentalControlDialog extends Dialog {

        public enum ParentalControlState {ACTIVE, NOT_ACTIVE};

        private TextView titleTextView, messageTextView, questionTextView, errorTextView, bottomMessageTextView;
        private Button approveButton, dismissButton;
        private ImageView closeImageView;
        private LinearLayoutCompat questionContainerLayout;
        private EditText answerEditText;
        /**
         * Operands of the current question, set by getRandomQuestion and read by validateAnswer.
         */
        private Integer x = 0, y = 0;

        public ParentalControlDialog(Activity act, ParentalControlState state, GenericCompletion<Boolean> listener) {

            super(act);

            // The title feature must be requested before setContentView, because Android rejects
            // feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.parental_control_dialog_layout);
            setWindowSize(act);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);

            titleTextView = findViewById(R.id.parental_control_dialog_title_tv);
            messageTextView = findViewById(R.id.parental_control_dialog_message_tv);
            errorTextView = findViewById(R.id.parental_control_dialog_error_tv);

            approveButton = findViewById(R.id.parental_control_dialog_approve_button);
            dismissButton = findViewById(R.id.parental_control_dialog_dismiss_button);
            closeImageView = findViewById(R.id.parental_control_dialog_close_btn);
            questionContainerLayout = findViewById(R.id.parental_control_dialog_question_container_layout);
            questionTextView = findViewById(R.id.parental_control_dialog_question_tv);
            bottomMessageTextView = findViewById(R.id.parental_control_dialog_under_buttons_msg_tv);
            answerEditText = findViewById(R.id.parental_control_dialog_answer_et);

            if (state == ParentalControlState.ACTIVE) {

                questionContainerLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Cancelation_TitleText"));
                messageTextView.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Cancelation_MessageText"));
                approveButton.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Cancelation_OkText"));
                dismissButton.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Cancelation_CancelText"));
                errorTextView.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Cancelation_FailureText"));
                // Sets x and y as a side effect, so validateAnswer checks against the question
                // shown here.
                questionTextView.setText(getRandomQuestion());
                bottomMessageTextView.setVisibility(View.GONE);

                answerEditText.requestFocus();
                answerEditText.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so the answer
                // can be typed straight away.
                imm.showSoftInput(answerEditText, InputMethodManager.SHOW_FORCED);

                approveButton.setOnClickListener(v -> {

                    // An empty or wrong answer leaves the dialog open and shows the error text.
                    // Nothing hides that text again, so it stays visible until the dialog closes.
                    if (!answerEditText.getText().toString().isEmpty() && validateAnswer(answerEditText.getText().toString())) {

                        listener.onComplete(true);
                        dismiss();

                    } else {

                        errorTextView.setVisibility(View.VISIBLE);
                    }
                });

            } else {

                questionContainerLayout.setVisibility(View.GONE);
                titleTextView.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Activation_TitleText"));
                messageTextView.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Activation_MessageText"));
                approveButton.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Activation_OkText"));
                dismissButton.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Activation_CancelText"));
                bottomMessageTextView.setText(ContentHelperUtils.getTranslationByKey("ParentalControlPopup_Activation_DisclaimerText"));

                // Without a question, approve reports true at once.
                approveButton.setOnClickListener(v -> {

                    listener.onComplete(true);
                    dismiss();
                });
            }

            // Cancel and close both report false; together with approve these buttons are the way
            // out, since back and outside touches are ignored.
            dismissButton.setOnClickListener(v -> {

                listener.onComplete(false);
                dismiss();
            });

            closeImageView.setOnClickListener(v -> {

                listener.onComplete(false);
                dismiss();
            });
        }

        private String getRandomQuestion() {

            Random random = new Random();
            // nextInt(5) + 5 gives 5 to 9, so products run from 25 to 81; "7 x 8 =" needs the
            // answer 56.
            x = random.nextInt(5) + 5;
            y = random.nextInt(5) + 5;

            return x + " x " + y + " =";
        }

        private boolean validateAnswer(String answer) {

            int intAnswer;

            try {

                // Non-numeric input such as "56a" counts as a wrong answer rather than throwing.
                intAnswer = Integer.parseInt(answer);

            } catch (NumberFormatException e) {

                return false;
            }

            return intAnswer == (x * y);
        }

        private void setWindowSize(Activity act) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            WindowManager.LayoutParams lp = getWindow().getAttributes();

            // Tablets get half the screen width; both layouts get three quarters of the height, so
            // a 1920x1200 tablet gets 960x900.
            if (isTablet(act)) {

                lp.width = width / 2;
                lp.height = height * 3 / 4;

            } else {

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = height * 3 / 4;
            }

            getWindow().setAttributes(lp);
        }

        /**
         * With outside touches also disabled, closing has to go through the dialog's buttons.
         */
        @Override
        public void onBackPressed() {
            // do nothing!
        }
    }

    /**
     * Message dialog with an action button and optional dismiss and close buttons. The action
     * reports true, the others report false, and each closes the dialog. AutoComplete can press
     * one of the buttons after a fixed delay.
     */
    public static class CallBackDialog extends Dialog {

        public enum AutoComplete {NONE, WITH_POSITIVE_HANDLER_10SEC, WITH_NEGATIVE_HANDLER_10SEC, WITH_POSITIVE_HANDLER_20SEC, WITH_NEGATIVE_HANDLER_20SEC};

        private TextView messageTextView;
        private Button actionButton, dismissButton;
        private ImageView closeImageView;
        /**
         * Created with no Looper argument, so it binds to the constructing thread's looper, which
         * must exist. The delayed clicks run on that thread.
         */
        Handler handler = new Handler();

        public CallBackDialog(Activity activity, String message, String actionButtonTxt, Boolean hasDismissButton, Boolean hasCloseButton, AutoComplete autoComplete, GenericCompletion<Boolean> listener) {

            super(activity);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.callback_dialog_layout);
            setWindowSize(activity);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);

            messageTextView = findViewById(R.id.callback_dialog_message_tv);
            actionButton = findViewById(R.id.callback_dialog_action_button);
            dismissButton = findViewById(R.id.callback_dialog_dismiss_button);
            closeImageView = findViewById(R.id.callback_dialog_close_btn);

            messageTextView.setText(message);
            actionButton.setText(actionButtonTxt);

            // Hidden buttons still exist, and performClick runs their listener regardless of
            // visibility, so a NEGATIVE auto-complete works even without a visible dismiss button.
            dismissButton.setVisibility(hasDismissButton ? View.VISIBLE : View.GONE);
            closeImageView.setVisibility(hasCloseButton ? View.VISIBLE : View.GONE);

            actionButton.setOnClickListener(v -> {

                listener.onComplete(true);
                dismiss();
            });

            dismissButton.setOnClickListener(v -> {

                listener.onComplete(false);
                dismiss();
            });

            closeImageView.setOnClickListener(v -> {

                listener.onComplete(false);
                dismiss();
            });

            // Runs after the listeners are attached, so a timed click always has a listener to
            // reach.
            handleAutoComplete(autoComplete);
        }

        private void handleAutoComplete(AutoComplete autoComplete) {

            switch (autoComplete) {

                case NONE:

                    break;

                case WITH_POSITIVE_HANDLER_10SEC:

                    // After 10 s this presses the action button, reporting true and closing the
                    // dialog as a user tap would.
                    handler.postDelayed(() -> actionButton.performClick(), 10000L);
                    break;

                case WITH_NEGATIVE_HANDLER_10SEC:

                    handler.postDelayed(() -> dismissButton.performClick(), 10000L);
                    break;

                case WITH_POSITIVE_HANDLER_20SEC:

                    handler.postDelayed(() -> actionButton.performClick(), 20000L);
                    break;

                case WITH_NEGATIVE_HANDLER_20SEC:

                    handler.postDelayed(() -> dismissButton.performClick(), 20000L);
                    break;
            }
        }

        private void setWindowSize(Activity act) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            WindowManager.LayoutParams lp = getWindow().getAttributes();

            if (isTablet(act)) {

                lp.width = width / 2;
                lp.height = height * 3 / 4;

            } else {

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = height * 3 / 4;
            }

            getWindow().setAttributes(lp);
        }

        @Override
        protected void onStop() {

            // Removes pending timed clicks so none fires after the dialog has stopped. The handler
            // is nulled afterwards, so this dialog cannot schedule more.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            super.onStop();
        }

        @Override
        public void onBackPressed() {
            //do nothing
        }
    }

    /**
     * Animates a ProgressBar between two values; it runs once started on a view with a duration
     * set.
     */
    public static class ProgressBarAnimation extends Animation {

        private ProgressBar progressBar;
        private int from;
        private int to;

        public ProgressBarAnimation(ProgressBar progressBar, int from, int to) {

            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            super.applyTransformation(interpolatedTime, t);
            // Linear interpolation: from 20 to 80 at time 0.5 gives 50; the int cast truncates
            // fractional values.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }

    /**
     * Menu dialog that shows the linear navigation entries in a grid. The adapter receives this
     * dialog as its listener and calls dismissOnItemClick after an item is chosen.
     */
    public static class LinearScreensTopMenu extends Dialog implements LinearNavigationMenuAdapter.LinearNavigationMenuAdapterListenerDismiss {

        private RecyclerView recyclerView;
        private LinearNavigationMenuAdapter navigationMenuAdapter;

        public LinearScreensTopMenu(Activity act, int themeResId) {

            super(act, themeResId);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.linear_menu_dialog_layout);
            setWindowSize(act);

            recyclerView = findViewById(R.id.linear_screens_top_menu_recycler_view);
            recyclerView.setHasFixedSize(true);
            // Three columns on tablets and two on phones.
            recyclerView.setLayoutManager(new SupportRTLGridLayoutManager(act, isTablet(act) ? 3 : 2));
            navigationMenuAdapter = new LinearNavigationMenuAdapter(act, recyclerView, AppController.getLinearNavigationManager(), this);
            recyclerView.setAdapter(navigationMenuAdapter);
        }

        private void setWindowSize(Activity act) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            WindowManager.LayoutParams lp = getWindow().getAttributes();

            if (isTablet(act)) {

                // Tablets get two thirds of the width and half the height. Phones get the width
                // minus 30 px and two thirds of the height, so a 1080x2340 phone gets 1050x1560.
                lp.width = (int) (width / 1.5f);
                lp.height = height / 2;

            } else {

                width = width - 30;
                lp.width = width;
                lp.height = (int) (height / 1.5f);
            }

            getWindow().setAttributes(lp);
        }

        @Override
        public void onBackPressed() {
            dismiss();
        }

        @Override
        public void dismissOnItemClick() {
            dismiss();
        }

        public LinearNavigationMenuAdapter getNavigationMenuAdapter() {
            return navigationMenuAdapter;
        }
    }

    /**
     * Dialog with one EPG program's title, genre, rating, day, date, time span, synopsis and
     * image. Back, an outside touch and the close button all close it, and the dismiss listener
     * resets the shared EPG counter in each case.
     */
    public static class EPGProgramDetailsDialog extends Dialog {

        private ImageView closeButton, currentProgramImageView;
        private TextView programName, dayTextView, dateTextView, timeTextView, genereTextView, ratingTextView, synopsisTextView;
        private FrameLayout frameLayout;
        private LinearLayout moreInfoLayout, item_container;
        private View viewLine;
        private Activity activity;
        private Program program;

        public EPGProgramDetailsDialog(Activity activity, Program program) {

            super(activity);

            this.activity = activity;
            this.program = program;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Window animations are set before content is attached, so they apply when the dialog
            // is first shown.
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
            setCanceledOnTouchOutside(true);
            // Back and a touch outside close the dialog without the close button, so every close
            // clears the shared counter.
            setOnDismissListener(dialog -> epgProgramSynchronizedCounter.setValue(0));
            setContentView(R.layout.epg_program_details_dialog);
            setWindowSize(activity);

            // The activity field must be set before this runs, because findViewsByID sizes the
            // image frame from that activity.
            findViewsByID();
            setUpUiElements();
        }

        private void setUpUiElements() {

            // The constant comparison is true, so the rating title is always rewritten through
            // fixProgramRating before it is shown.
            if (!"play".equals("tricom")) Utils.fixProgramRating(program);

            programName.setText(program.getTitle());
            // Needs a genre with at least one language entry; an empty list throws
            // IndexOutOfBoundsException.
            genereTextView.setText(program.getGenre().getLang().get(0).getTitle());
            ratingTextView.setText(program.getRating().getTitle());

            if (program.getRating().getTitle().isEmpty()) {

                viewLine.setVisibility(View.GONE);
            }

            String start = ContentHelperUtils.getDateFromMilli(program.getPeriod().getStart(), "HH:mm");
            String end = ContentHelperUtils.getDateFromMilli(program.getPeriod().getEnd(), "HH:mm");
            String dayName = ContentHelperUtils.getDayNameFromMilli(program.getPeriod().getStart());

            if (AppController.getFlavoreName().equals("tricom")) {

                dayTextView.setText(dayName);

            } else {

                // Takes the second space-separated word of the day name, so the name must have at
                // least two words; a single word throws ArrayIndexOutOfBoundsException.
                String dayOfWeek = dayName.split(" ")[1];

                if (dayOfWeek != null) {

                    dayTextView.setText(dayOfWeek);

                } else {

                    dayTextView.setText(dayName);
                }
            }

            dateTextView.setText(ContentHelperUtils.getDateFromMilli(program.getPeriod().getStart(), "dd/MM/yyyy"));
            timeTextView.setText(start + "-" + end);
            synopsisTextView.setText(program.getSynopsis());

            String path = "";

            // With no promo images the path stays empty and Glide is given an empty string, so the
            // placeholder chosen by PhotoManager is what shows.
            if ((program.getPromoImages() != null && program.getPromoImages().size() > 0)) {

                path = PhotoManager.concatenateChannelCurrentProgramImagePath(program);
            }

            if (activity != null) {

                Glide.with(activity).load(path)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .fitCenter()
                                .placeholder(PhotoManager.getPlaceHolderByFlavore(2, activity)))
                        .into(currentProgramImageView);
            }
        }

        private void findViewsByID() {

            item_container = findViewById(R.id.epg_program_details_dialog_container);
            frameLayout = findViewById(R.id.epg_program_details_dialog_frame_layout);
            programName = findViewById(R.id.epg_program_details_dialog_program_name_tv);
            dayTextView = findViewById(R.id.epg_program_details_dialog_day_tv);
            dateTextView = findViewById(R.id.epg_program_details_dialog_date_tv);
            timeTextView = findViewById(R.id.epg_program_details_dialog_time_tv);
            genereTextView = findViewById(R.id.epg_program_details_dialog_genere_tv);
            ratingTextView = findViewById(R.id.epg_program_details_dialog_age_restrictions_tv);
            synopsisTextView = findViewById(R.id.epg_program_details_dialog_synopsis);
            moreInfoLayout = findViewById(R.id.epg_program_details_dialog_more_info_layout);
            currentProgramImageView = findViewById(R.id.epg_program_details_dialog_image_view);
            viewLine = findViewById(R.id.view_line);

            int currectWidth = Utils.isTablet(activity) ? Utils.getWidth(activity) / 2 : Utils.getWidth(activity);

            // The image frame is 16:9 at full width on phones and half width on tablets; a 1080 px
            // width gives a height of 607.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(currectWidth, currectWidth * 9 / 16);
            frameLayout.setLayoutParams(params);

            closeButton = findViewById(R.id.epg_program_details_dialog_close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Goes through the counter path, so the dialog closes only when the EPG count
                    // reaches 0, which the dismiss listener then resets anyway.
                    Utils.dismissEpgProgramDialog();
                }
            });
        }

        private void setWindowSize(Activity act) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            WindowManager.LayoutParams lp = getWindow().getAttributes();

            // Height wraps the content, and width is half the screen on tablets and full width on
            // phones.
            if (isTablet(act)) {

                lp.width = width / 2;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            } else {

                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            getWindow().setAttributes(lp);
        }

        @Override
        public void onBackPressed() {
            dismiss();
        }
    }

    /**
     * Spinner-style dialog used by showProgressDialog and dismissProgressDialog. The user cannot
     * close it with back or an outside touch, so it stays up until code dismisses it.
     */
    public static class TricomProgressBar extends Dialog {

        public TricomProgressBar(Context context) {

            // The context is passed through AppController.checkWhichActivityContextNeed before the
            // dialog is built.
            super(AppController.checkWhichActivityContextNeed(context));

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.tricom_prog_bar_dialog_layout);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onBackPressed() {
            // Do nothing
        }
    }

    /**
     * Lists account names for the user to choose one during login. A choice continues the login
     * sequence, while the dismiss button closes the dialog without continuing.
     */
    public static class AccountsPickerDialog extends Dialog {

        private TextView titelTv;
        private ListView listView;
        private ImageView accounts_picker_dismiss_btn;
        private Activity activity;

        public AccountsPickerDialog(Activity activity, ArrayList<String> accountsArray) {

            super(activity);
            this.activity = activity;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.accounts_picker_diaolg);
            setCanceledOnTouchOutside(false);

            titelTv = findViewById(R.id.accounts_picker_title_tv);
            listView = findViewById(R.id.accounts_dialog_list_view);
            accounts_picker_dismiss_btn = findViewById(R.id.accounts_picker_dismiss_btn);

            titelTv.setText(ContentHelperUtils.getTranslationByKey("Login_chooseSiteTitle"));
            listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.account_picker_item_layout, accountsArray));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The list position becomes the current account index, so accountsArray must
                    // be in the same order as the user's accounts. The stored account is cleared
                    // before the login manager continues.
                    UserLoginData.getUser().setAccount(null);
                    UserLoginData.getUser().setCurrentAccount(position);
                    AppController.getLoginManager().serviceActionContinueLoginSequenceWithChosenAccount();
                    dismiss();
                }
            });

            accounts_picker_dismiss_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes without touching the user's account or the login flow.
                    dismiss();
                }
            });
        }

        @Override
        public void onBackPressed() {
            // Do nothing
        }
    }

    /**
     * Int counter whose operations all lock the instance. It can go negative, which is why the
     * dismiss methods clamp it to 0.
     */
    public static class SynchronizedCounter {
        private int c = 0;

        public synchronized void increment() {
            c++;
        }

        public synchronized void decrement() {
            c--;
        }

        public synchronized int value() {
            return c;
        }

        synchronized public void setValue(int counter) {
            c = counter;
        }
    }

    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // The added 0.5 rounds to nearest when the caller truncates to int; at density 2.75, 10 dp
        // gives 28.0, while convertDpToPx gives 27.5.
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so the same sp value grows when the
        // system font is enlarged.
        return sp * scale;
    }

    public static boolean fileExist(String name) {

        String currentFilesPath = Utils.getBottomBarPhotosDir();

        // The directory path has no trailing separator and the name is appended directly, so name
        // must start with "/" to land inside offlineImages.
        File currentFile = new File(currentFilesPath + name + ".jpg");
        if (currentFile.exists()) {

            return true;
        }

        return false;
    }

    public static boolean isExternalStorageWritable() {

        String state = Environment.getExternalStorageState();

        // Writing needs the fully mounted state; reading below also accepts read-only media.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            return true;
        }

        return false;
    }

    public static boolean isExternalStorageReadable() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static void setBottomBarPhotoDirectory() {

        // Builds the path under the app's folder in external storage; getBottomBarPhotosDir builds
        // the same string, so both must change together.
        String filePath = Environment.getExternalStorageDirectory() + "/Android/data/" + AppController.getInstance().getApplicationContext().getPackageName() + "/Files/offlineImages";

        File dir = new File(filePath);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked, so a failure
            // surfaces only when files are written.
            dir.mkdirs();
        }
    }

    public static String getBottomBarPhotosDir() {

        String filePath = Environment.getExternalStorageDirectory() + "/Android/data/" + AppController.getInstance().getApplicationContext().getPackageName() + "/Files/offlineImages";

        return filePath;
    }

    public static void setSideMenuPhotoDirectory() {

        // Same layout as the bottom-bar folder, under sideMenuOfflineImages; getSideMenuPhotosDir
        // must stay in step with it.
        String filePath = Environment.getExternalStorageDirectory() + "/Android/data/" + AppController.getInstance().getApplicationContext().getPackageName() + "/Files/sideMenuOfflineImages";

        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String getSideMenuPhotosDir() {

        String filePath = Environment.getExternalStorageDirectory() + "/Android/data/" + AppController.getInstance().getApplicationContext().getPackageName() + "/Files/sideMenuOfflineImages";

        return filePath;
    }

    public static synchronized boolean checkPhoneStatePermissions(Context context) {

        return true;
    }

    private static boolean checkPermission(Context context, String[] permissions) {

        for (String permission : permissions) {

            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }

        return true;
    }

    public static synchronized boolean checkStoragePermissions(Context context) {

        // Only write access to external storage is checked, and it is checked against the
        // application context.
        String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        return Utils.checkstorage(context, storagePermissions);
    }

    private static boolean checkstorage(Context context, String[] permissions) {

        // Returns false at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {

            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }
        return true;
    }

    public static float convertDpToPx(Context context, float dp) {

        // Plain scaling with no rounding term, unlike dp2px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void buildAlertForViewingOptions(Context context, Editorial editorial, String title, ViewingOptionsAlertDialog.IViewingOptionsListener viewingOptionsListener) {

        List<String> technicalTitlesArray = new ArrayList<String>();

        // Titles keep the order of the editorial's technicals, so the dialog's positions line up
        // with that list.
        for (Editorial.Technical technical : editorial.getTechnicals()) {
            technicalTitlesArray.add(technical.getTitle());
        }

        ViewingOptionsAlertDialog dialog = new ViewingOptionsAlertDialog(context, R.style.LinearMenuDialogTheme, technicalTitlesArray, title);
        // The listener is attached before show, so any choice made is delivered.
        dialog.setListener(viewingOptionsListener);
        dialog.show();
    }

    public static int getPendingIntentsFlags(int flags) {

        // Adds FLAG_MUTABLE to the caller's flags without clearing any of them, so a caller's
        // FLAG_IMMUTABLE would remain set alongside it.
        return flags | PendingIntent.FLAG_MUTABLE;
    }
}
