/*
 * Drives downloads through the UI of a real MainActivity. Each test remembers a phone user, opens
 * a movie or series page, presses the RingProgressBar and waits for its state to move. It then
 * checks the backend's request counts, the files on disk, the DRM agent's stored entitlements and
 * the manager's download list. Purchases are added on the backend before the button is pressed.
 * holdSegments holds segment replies so a download can be caught while running. controller and
 * main are set when a test opens the main screen and are torn down in stop.
 */
package il.net.sysazo.sharedvod.networking.managers;

import static il.net.sysazo.sharedvod.AppTestSupport.ACCOUNT;
import static il.net.sysazo.sharedvod.AppTestSupport.idle;
import static il.net.sysazo.sharedvod.AppTestSupport.layout;
import static il.net.sysazo.sharedvod.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppTestSupport;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.DownloadsManagerAdapter;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar.DownloadState;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesSeasonPageFragment;
import il.net.sysazo.sharedvod.ui.fragments.VodVideoFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import dorsafen.cpak.api.PakCore;

/**
 * Downloads (job 24) from the movie page of the signed-in phone user, against the backend stand-in:
 * a download needs the account's purchase and the entitlement the backend grants, and offline play
 * uses the licence kept with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "iw-rIL-ldrtl") // a Hebrew device: the drawer opens from the right
public class Download2GoManagerTest {

    private AppTestSupport app;
    /**
     * Null until a test opens the main screen; stop checks it before destroying.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        app = AppTestSupport.startBackend();
        app.rememberPhoneUser();
        // The device's free space: 4 GB in 4 KB blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void stop() {
        // Releases held segment replies first, so a request a test left waiting is answered before
        // the backend stops.
        app.backend.holdSegments(false);
        // A test that never opened the main screen leaves controller null, and a destroyed
        // activity is not driven through destroy again.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    @Test
    public void boughtMovieIsDownloadedAndPlaysOfflineWithItsLicence() throws Exception {
        // Without this purchase the entitlement is refused, as rentalNotBoughtIsNotDownloaded
        // shows.
        app.backend.addPurchase(ACCOUNT, "E_RIVER");
        RingProgressBar button = openMovie("E_RIVER");
        button.performClick();
        waitFor(() -> button.getDownloadState() == DownloadState.STATE_SUCCESSFUL);

        SharedVodDownload download = AppController.getDownload2GoManager().getDownloadWithID("E_RIVER");
        // The download's url is a file URI, and its path must name a file actually written.
        assertTrue(new File(Uri.parse(download.getUrl()).getPath()).isFile());
        // Exactly one entitlement is stored for the download's syntax; offline play depends on it.
        assertEquals(1, PakCore.getInstance().getDrmAgent().generateListOfStoredDrmEntitlements(null, download.getPrmSyntax()).size());

        playFromItsPage(download);
        waitFor(() -> AppController.getPlayingManager().isCurrentlyPlaying());
        // VodVideoFragment in the main frame shows playback opened the player screen.
        assertTrue(currentFragment() instanceof VodVideoFragment);
        // The play of downloaded content is logged (event 6, param1 2).
        waitFor(() -> app.backend.logs().stream().anyMatch(l -> "6".equals(l.get("eventID")) && "2".equals(l.get("param1"))));
    }

    @Test
    public void rentalNotBoughtIsNotDownloaded() throws Exception {
        // E_NIGHT has no purchase added, so the backend refuses its entitlement.
        RingProgressBar button = openMovie("E_NIGHT");
        button.performClick();
        // The backend's error text for the refused entitlement shows.
        waitFor(() -> AppTestSupport.shownAfterItsDelay(ErrorManager.ErrorDialog.class) != null);
        // The title must equal the backend's own text for this refusal, so a change to that text
        // must be matched here.
        assertEquals("התוכן אינו כלול במנוי", ((TextView) AppTestSupport.shown(ErrorManager.ErrorDialog.class)
                .findViewById(R.id.error_dialog_title_tv)).getText().toString());
        // No /hls/ request was made and no record exists under the id, so the refusal stopped the
        // download before any fetch.
        assertEquals(0, app.count("/hls/"));
        assertEquals(0, AppController.getDownload2GoManager().fetchDorsafenDownloadList().size());
        assertNull(AppController.getDownload2GoManager().getDownloadWithID("E_NIGHT"));
    }

    @Test
    public void pausedDownloadKeepsItsSegmentsAndResumesThenIsDeleted() throws Exception {
        app.backend.addPurchase(ACCOUNT, "E_RIVER");
        RingProgressBar button = openMovie("E_RIVER");
        // Holding segment replies keeps the download in STATE_RUNNING long enough to pause it.
        app.backend.holdSegments(true);
        button.performClick();
        // Running, and its first segment on the way (the media playlist was read again to fetch it).
        waitFor(() -> button.getDownloadState() == DownloadState.STATE_RUNNING && app.count("/lo/index.m3u8") == 2);
        // Gives the held first segment request time to be in flight before the pause is chosen;
        // waitFor returns as soon as the count reaches 2.
        Thread.sleep(300);

        // tv_first is the menu's first entry, which is pause, resume and delete in turn as the
        // state changes.
        menuItem(button, R.id.tv_first); // pause
        app.backend.holdSegments(false);
        waitFor(() -> button.getDownloadState() == DownloadState.STATE_PAUSED);
        // s0 was asked for once and s1 never, so the pause stopped after the first segment.
        assertEquals(1, app.count("/s0.ts"));
        assertEquals(0, app.count("/s1.ts"));

        menuItem(button, R.id.tv_first); // resume
        waitFor(() -> button.getDownloadState() == DownloadState.STATE_SUCCESSFUL);
        // s0 is still counted once after resume, so the kept segment was not fetched again, and
        // the last segment s2 was fetched.
        assertEquals(1, app.count("/s0.ts"));
        assertEquals(1, app.count("/s2.ts"));

        // The folder is read before deleting, since the record is gone afterwards.
        File folder = new File(Uri.parse(AppController.getDownload2GoManager().getDownloadWithID("E_RIVER").getUrl()).getPath()).getParentFile();
        menuItem(button, R.id.tv_first); // delete
        waitFor(() -> !folder.exists());
        waitFor(() -> AppController.getDownload2GoManager().getDownloadWithID("E_RIVER") == null);
        // Its page no longer shows the download as done.
        waitFor(() -> button.getDownloadState() == DownloadState.STATE_PREPARED);
    }

    @Test
    public void runningDownloadOnTheDownloadsScreenCanPlayOncePastItsMinimum() throws Exception {
        app.backend.addPurchase(ACCOUNT, "E_RIVER");
        RingProgressBar button = openMovie("E_RIVER");
        app.backend.holdSegments(true);
        button.performClick();
        waitFor(() -> button.getDownloadState() == DownloadState.STATE_RUNNING);
        // Calling the handler with a null view opens the downloads screen; idle lets its fragment
        // transaction run.
        main.onMyWatchAllItemsDownloadsClicked(null);
        idle();
        RecyclerView rows = currentFragment().getView().findViewById(R.id.downloads_fragment_recycler_view_downloads_manager);
        // Measures and lays out the list so its rows and adapter are ready to read.
        layout(rows);
        // Each of its three segments adds a third: 33 % passes the 15 % from which a download can play.
        app.backend.holdSegments(false);
        // Row 0 is the only download, the running E_RIVER.
        waitFor(() -> ((DownloadsManagerAdapter) rows.getAdapter()).getList().get(0).isReadyForPlaying());
    }

    @Test
    public void expiredLicenceDoesNotPlayOffline() throws Exception {
        // A two-day rental bought two days ago, less five seconds.
        RingProgressBar button = openMovie("E_NIGHT");
        // 172800_000 ms is 48 hours, so adding 5000 leaves five seconds of rental when the test
        // starts.
        long boughtAt = System.currentTimeMillis() - 172800_000L + 5000;
        app.backend.addPurchase(ACCOUNT, "E_NIGHT", boughtAt);
        button.performClick();
        waitFor(() -> button.getDownloadState() == DownloadState.STATE_SUCCESSFUL);
        // Sleeps until 100 ms past boughtAt plus 48 hours, never a negative time, so the licence
        // has expired before play is tried.
        Thread.sleep(Math.max(0, boughtAt + 172800_000L + 100 - System.currentTimeMillis()));

        playFromItsPage(AppController.getDownload2GoManager().getDownloadWithID("E_NIGHT"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorManager.D2GoLicenseExpierdDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The expired-licence dialog replaces playback, so nothing plays.
        assertFalse(AppController.getPlayingManager().isCurrentlyPlaying());

        // Renewing fails, as the rental is over: the app's error text for it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.d2go_license_exierd_dialog_renew_btn).performClick();
        waitFor(() -> AppTestSupport.shownAfterItsDelay(ErrorManager.ErrorDialog.class) != null);
        assertEquals("התוכן אינו כלול במנוי", ((TextView) AppTestSupport.shown(ErrorManager.ErrorDialog.class)
                .findViewById(R.id.error_dialog_title_tv)).getText().toString());
    }

    @Test
    public void wifiOnlySettingRefusesADownloadOnTheMobileNetwork() throws Exception {
        app.backend.addPurchase(ACCOUNT, "E_RIVER");
        RingProgressBar button = openMovie("E_RIVER");
        // Opens the download settings dialog by its drawer label.
        AppTestSupport.clickDrawerItem(main, "הגדרות הורדה");
        View settings = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("downloads_manager_settings")).getView();
        ((CompoundButton) settings.findViewById(R.id.switch_wifi)).setChecked(true);

        assertEquals(0, main.getNetworkType()); // the device is on its mobile network
        button.performClick();
        idle();
        // The button stays prepared and no /shls/ request is made, so the wifi-only switch stopped
        // the download before any network work.
        assertEquals(DownloadState.STATE_PREPARED, button.getDownloadState());
        assertEquals(0, app.count("/shls/"));
    }

    @Test
    public void downloadWithoutRoomOnTheDeviceIsRemoved() throws Exception {
        // Zero free and zero available blocks leave no room at all.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        app.backend.addPurchase(ACCOUNT, "E_RIVER");
        RingProgressBar button = openMovie("E_RIVER");
        button.performClick();
        // Waits for the first playlist request, so the download has really started before its
        // removal is checked.
        waitFor(() -> app.count("/hls/vod/") > 0);
        waitFor(() -> AppController.getDownload2GoManager().fetchDorsafenDownloadList().isEmpty());
        // No segment was ever fetched.
        assertEquals(0, app.count(".ts"));
    }

    @Test
    public void episodesOfOneSeriesAreKeptInOneFolder() throws Exception {
        // The series purchase lets its episodes be downloaded.
        app.backend.addPurchase(ACCOUNT, "P_SVOD_SERIES");
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
        // Switches the app to universe 63; waiting on getUNIVERSE_ID confirms the switch before
        // the screen is read.
        main.loadUniverseWithUniverseId("63");
        waitFor(() -> "63".equals(AppController.getUniversalsStackManager().getUNIVERSE_ID()));
        idle();
        RecyclerView rows = currentFragment().getView().findViewById(R.id.series_fragment_new_recycler_view);
        // The series list id is tried first and the movies list is used when it is absent. The
        // carousel found by its Hebrew label gives the first series.
        AppTestSupport.carousel(rows != null ? rows : currentFragment().getView().findViewById(R.id.movies_fragment_new_recycler_view), "סדרות")
                .horizontal_recycler.getChildAt(0).performClick();
        waitFor(() -> currentFragment() instanceof SeriesFragment);
        ViewPager pager = currentFragment().getView().findViewById(R.id.htab_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        idle();
        SeriesSeasonPageFragment season = (SeriesSeasonPageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView episodes = season.getView().findViewById(R.id.page_recyclerview);
        layout(episodes);
        // Clicks the download buttons of the first two episodes, idling after each so each click's
        // work runs before the next.
        for (int i = 0; i < 2; i++) {
            episodes.getChildAt(i).findViewById(R.id.episode_download_btn).performClick();
            idle();
        }
        waitFor(() -> AppController.getDownload2GoManager().fetchDorsafenDownloadList().stream()
                .filter(d -> d.getState() == dorsafen.nmp.sdk.download.DownloadState.STATE_SUCCESSFUL).count() == 2);
        idle();

        SharedVodDownload folder = AppController.getDownload2GoManager().getSharedVodDownloads().get(0);
        // The two finished episodes appear as one entry, a parent folder holding both.
        assertEquals(1, AppController.getDownload2GoManager().getSharedVodDownloads().size());
        assertTrue(folder.isParentFolder());
        assertEquals(2, folder.getChildren().size());
    }

    // ---- the screens ----

    private RingProgressBar openMovie(String id) throws Exception {
        // Also sets controller and main for the test and for stop.
        controller = app.startMain();
        main = controller.get();
        AppTestSupport.onTop(main);
        return AppTestSupport.openMovie(controller, id).getView().findViewById(R.id.download_btn);
    }

    /** From the My Watch downloads row: the item's page, then its play button. */
    private void playFromItsPage(SharedVodDownload download) {
        // Opens the download's details page; idle lets the transaction commit before the play
        // button is looked up.
        main.onOnMyWatchDownloadCarouselItemClicked(download);
        idle();
        currentFragment().getView().findViewById(R.id.download_details_play_btn).performClick();
        idle();
    }

    /** The download button's menu (pause/resume, delete). */
    private void menuItem(RingProgressBar button, int item) {
        // The click opens the button's menu dialog, which getLatestDialog then returns.
        button.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle();
    }

    private Fragment currentFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.next_tv_activity_frame_layout);
    }
}
