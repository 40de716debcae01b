package il.net.sysazo.sharedvod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import il.net.beldelix.ApplicationUrls;
import il.net.sysazo.sharedvod.backend.StandInBackend;
import il.net.sysazo.sharedvod.managers.db_login_manager.SilentLoginDetails;
import il.net.sysazo.sharedvod.networking.services.LaunchAndLoginService;
import il.net.sysazo.sharedvod.networking.services.MetaDataService;
import il.net.sysazo.sharedvod.networking.services.PlayingService;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.activities.SplashActivity;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.advertise.AdvertiseDialogFragment;

import il.velriza.tricom.networking.Pojo.Editorial;

import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the app's tests share: the backend stand-in on this machine with the app pointed at it, and the app's
 * start (AppController, then SplashActivity) up to MainActivity, as a phone user or as a guest.
 */
public final class AppTestSupport {

    public static final String PHONE = "0521111111";
    public static final String PIN = "012345678";
    public static final String SMS_TOKEN = "424242";
    public static final String ACCOUNT = "200000001";

    public final StandInBackend backend;
    public final String baseUrl;

    private AppTestSupport() throws Exception {
        // The app keeps its session, its player and its download manager in statics, which outlive one test's
        // Android environment.
        AppController.setIsLoggedIn(false);
        MainActivity.killInstance();
        AppController.setPlayingManager(null);
        Field downloads = AppController.class.getDeclaredField("download2GoManager");
        downloads.setAccessible(true);
        downloads.set(null, null);
        backend = new StandInBackend();
        baseUrl = backend.start();
        ApplicationUrls.setServerUrl(baseUrl);
    }

    /** Starts the backend stand-in and points every address of the app at it. */
    public static AppTestSupport startBackend() throws Exception {
        return new AppTestSupport();
    }

    /** Stops the backend; the app stays pointed at this machine, so a request still under way fails here. */
    public void stop() {
        backend.stop();
    }

    /** Leaves on the device what an earlier phone sign-in leaves, so the start signs in silently. */
    public String rememberPhoneUser() throws Exception {
        String tokenSession = request("POST", "api/android/1.0/ottLoginInit/", "phone=" + PHONE + "&userPid=" + PIN + "&udid=device-1")
                .getJSONObject("data").getString("tokenSession");
        request("POST", "api/android/1.0/userLoginAccount/", "token=" + SMS_TOKEN + "&tokenSession=" + URLEncoder.encode(tokenSession, "UTF-8"));
        Application app = ApplicationProvider.getApplicationContext();
        // That run also did the one-time DRM logout check, which is done once per installation.
        app.getSharedPreferences("dorsafen_logout", Context.MODE_PRIVATE).edit().putBoolean("execute_dorsafen_logout", true).commit();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insert(new SilentLoginDetails(1, tokenSession, null, PIN, PHONE, ACCOUNT));
        realm.commitTransaction();
        return tokenSession;
    }

    /** SplashActivity started as the launcher starts it, the services it binds answering. */
    public static ActivityController<SplashActivity> startSplash() {
        return startSplash(null);
    }

    /** SplashActivity started from this intent (a tapped link or push; null: as the launcher starts it). */
    public static ActivityController<SplashActivity> startSplash(Intent launch) {
        Application app = ApplicationProvider.getApplicationContext();
        bindable(app, LaunchAndLoginService.class);
        bindable(app, MetaDataService.class);
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** The start's advertisement on the splash, or null while none is shown. */
    public static Fragment advertisement(SplashActivity splash) {
        return splash.getSupportFragmentManager().findFragmentByTag(AdvertiseDialogFragment.class.getName());
    }

    /** Whether the activity's next started activity is MainActivity. */
    public static boolean startedMain(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Runs SplashActivity until it starts MainActivity, and returns that intent. */
    public Intent splashUntilMain() throws Exception {
        return splashUntilMain((Intent) null);
    }

    /** Runs SplashActivity, started from this intent, until it starts MainActivity, and returns that intent. */
    public Intent splashUntilMain(Intent launch) throws Exception {
        return splashUntilMain(startSplash(launch));
    }

    /** Runs this started SplashActivity until it starts MainActivity, and returns that intent. */
    public Intent splashUntilMain(ActivityController<SplashActivity> controller) throws Exception {
        SplashActivity splash = controller.get();
        waitFor(() -> startedMain(splash));
        Intent next = shadowOf(splash).peekNextStartedActivity();
        // The user closes the start's advertisement; left open, its timer ends it seconds later, reloading
        // the stored sign-in over whatever the test has begun by then.
        Fragment advertisement = advertisement(splash);
        if (advertisement != null) {
            waitFor(() -> advertisement.getView() != null);
            advertisement.getView().findViewById(R.id.ib_close).performClick();
            idle();
        }
        // The splash finishes once it has started MainActivity: the next start in this JVM launches again.
        controller.pause().stop().destroy();
        // Only MainActivity binds the playing service: it is created once the splash has set up the DRM agent.
        bindable(ApplicationProvider.getApplicationContext(), PlayingService.class);
        return next;
    }

    /** The whole start, then MainActivity created from the intent SplashActivity sent. */
    public ActivityController<MainActivity> startMain() throws Exception {
        return startMain(null);
    }

    /** The whole start from this intent (a tapped link or push; null: the launcher's). */
    public ActivityController<MainActivity> startMain(Intent launch) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, splashUntilMain(launch)).setup();
        idle();
        return controller;
    }

    /** Robolectric runs no service by itself: the real service answers the activity's binding. */
    public static void bindable(Application app, Class<? extends Service> serviceClass) {
        Service service = Robolectric.setupService(serviceClass);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** A request to the backend as the app's clients send it; form is null for none. */
    public JSONObject request(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** How many requests the backend had whose line contains the path. */
    public long count(String path) {
        return backend.requests().stream().filter(r -> r.contains(path)).count();
    }

    /**
     * The meta-data the Play services library's manifest adds to the app's when manifests are merged (this build
     * merges none, and Robolectric leaves the manifest's resource reference unresolved): without it the SMS retriever
     * refuses to start.
     */
    public static void playServicesDeclared() {
        Application app = ApplicationProvider.getApplicationContext();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putInt("com.google.android.gms.version", app.getResources().getInteger(R.integer.google_play_services_version));
    }

    /** What getRunningTasks answers on a device: the task with this activity on top (the progress dialog asks). */
    public static void onTop(Activity activity) {
        onTop(activity, activity.getComponentName());
    }

    /** The same for MainActivity before it exists: started from a link, it shows the progress dialog as it is created. */
    public static void mainOnTop() {
        Application app = ApplicationProvider.getApplicationContext();
        onTop(app, new ComponentName(app, MainActivity.class));
    }

    private static void onTop(Context context, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** A push with this text and link, received by the messaging service; returns its notification. */
    public static Notification push(String message, String deepLink) throws InterruptedException {
        // The app numbers its notifications by the time to the millisecond (NotificationHandler.createID):
        // pushes a test sends back to back come a little apart, as they do on a device.
        Thread.sleep(2);
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("deeplink", deepLink);
        Robolectric.setupService(SharedVodMessagingService.class).onMessageReceived(new RemoteMessage(data, null));
        Application app = ApplicationProvider.getApplicationContext();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (message.contentEquals(shadowOf(notification).getContentText())) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + message);
    }

    /** The user taps the notification: returns what the system starts. */
    public static Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    /** Opens the drawer from the menu icon, unless it is still open, and taps its entry with this title. */
    public static void clickDrawerItem(MainActivity main, String title) {
        // The drawer opens from the right; its slide is run to its end.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(Gravity.RIGHT)) {
            shadowOf(main).clickMenuItem(R.id.menu_icon_right);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawer.computeScroll();
            idle();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        RecyclerView list = main.findViewById(R.id.navigation_drawer_recycler_view);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.navigation_drawer_item_title_tv)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The carousel row of a catalogue screen with this title, laid out with its items bound. */
    public static il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel carousel(
            RecyclerView rows, String title) {
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object holder = rows.getChildViewHolder(rows.getChildAt(i));
            if (holder instanceof il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel) {
                il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel row =
                        (il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel) holder;
                if (title.contentEquals(row.category_item_name.getText())) {
                    layout(row.horizontal_recycler);
                    return row;
                }
            }
        }
        throw new AssertionError("no carousel " + title);
    }

    /** Taps the bottom bar's item of a universe. */
    public static void clickBottomBarItem(MainActivity main, String universeId) {
        RecyclerView bar = main.findViewById(R.id.next_tv_activity_bottom_navigation_recycler_view);
        layout(bar);
        OptionsBarAdapter adapter = (OptionsBarAdapter) bar.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (universeId.equals(String.valueOf(adapter.getList().get(i).getId()))) {
                bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.optionBarItemContainer).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no bottom bar item " + universeId);
    }

    /** Opens the live universe from the bottom bar and returns its channels grid, laid out. */
    public static RecyclerView openLiveGrid(MainActivity main) throws InterruptedException {
        clickBottomBarItem(main, "62");
        waitFor(() -> main.linearFragment != null && main.linearFragment.getAllLinearChannelsGridFragment() != null
                && main.linearFragment.getAllLinearChannelsGridFragment().getChannelsGridAdapter() != null);
        RecyclerView grid = main.linearFragment.getAllLinearChannelsGridFragment().getAllLinearChannelsGridRecyclerView();
        layout(grid);
        return grid;
    }

    /** Opens a movie's page as a tapped push's deep link does, and returns the page once it shows that movie. */
    public static MovieFragment openMovie(ActivityController<MainActivity> controller, String id) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("DEEP_LINK", "deeplink/universeId:61?eventId:" + id + "?isEditorial:1");
        controller.newIntent(new Intent().putExtra("DEEP_LINK_BUNDLE", bundle));
        waitFor(() -> showsMovie(controller.get(), id));
        return (MovieFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }

    /** Whether the main screen shows the page of the movie with this id. */
    public static boolean showsMovie(MainActivity main, String id) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
        return shown instanceof MovieFragment && shown.getView() != null
                && id.equals(((Editorial) shown.getArguments().getParcelable("movie_item_key")).getId());
    }

    /** A dialog of this type once it shows: the error dialog is posted with a short delay. */
    public static Dialog shownAfterItsDelay(Class<? extends Dialog> type) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return shown(type);
    }

    /** The showing dialog of this type, or null. */
    public static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a view out at a phone's size, so a RecyclerView binds its items. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The services and the network work on their own threads and answer through the main looper. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
