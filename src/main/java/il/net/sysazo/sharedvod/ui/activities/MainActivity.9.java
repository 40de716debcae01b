package il.net.sysazo.sharedvod.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.AppLogger;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.network_managers.LaunchNetworkManager;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.adapters.FavoritesAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterGrid;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterList;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollAssetsAdapter;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollMoviesAdapter;
import il.net.sysazo.sharedvod.ui.adapters.HorizontalScrollSeriesAdapter;
import il.net.sysazo.sharedvod.ui.adapters.NavigationDrawerMenuAdapter;
import il.net.sysazo.sharedvod.ui.adapters.OptionsBarAdapter;
import il.net.sysazo.sharedvod.ui.adapters.PromotionsAdapterMovies;
import il.net.sysazo.sharedvod.ui.adapters.PromotionsAdapterSeries;
import il.net.sysazo.sharedvod.ui.adapters.my_watch_adapters.MyWatchAdapterList;
import il.net.sysazo.sharedvod.ui.costum_views.TopBarIconView;
import il.net.sysazo.sharedvod.ui.fragments.AssetsFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupAllChannelsFragment;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteChannelsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchAllFavoriteVodsGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.my_watch_fragments.MyWatchDownloadItemDetailsFragment;
import il.net.beldelix.GeneralUtils;
import java.util.List;

public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, MovieFragment.MovieFragmentListener,
        MoviesGridFragment.MoviesGridFragmentListener, SeriesGridFragment.SeriesGridFragmentListener,
        SeriesFragment.SeriesItemListener,
        LogoutPopup.LogoutListener,
        OptionsBarAdapter.OptionsBarAdapterListener,
        PromotionsAdapterSeries.PromotionsAdapterListener,
        PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
        HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener,
        FavoritesAdapterGrid.FavoritesAdapterListener,
        HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener,
        NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener,
        GenericAdapterList.GenericAdapterListener,
        GenericAdapterGrid.GenericGridAdapterListener,
        IncomingSmsReceiver.IncomingSmsReceiverListener,
        LegalConditionsFragment.LegalConditionsFragmentListener,
        HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener,
        AssetsFragment.AssetsGridFragmentListener,
        LoginReceiver.DataReceiverListener,
        MetaDataReceiver.MetaDataReceiverListener,
        LoginManager.LoginManagerCallbacks,
        ErrorManager.ErrorManagerListener,
        FavoritesManager.FavoritesManagerListener,
        TopBarIconView.TopBarIconViewOnClickListener,
        MyWatchAdapterList.OnMyWatchAllItemsClickListener,
        MyWatchAdapterList.OnMyWatchCarouselItemClickListener,
        CatchupAllChannelsFragment.CatchupListener {

    private static final String[] PERMISSIONS_REQUIRED = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // These are static, so they are shared by every instance. Until they are set, the height
    // getters return 0.
    private static Toolbar toolbar;
    private static RecyclerView bottomNavigationRecycler;
    private LoginFragment loginFragment;
    private ImageView backButton;

    private TopBarIconView linearMenuEpgTopBarIconView;

    private PlayingManager playingManager;
    private MyWatchAllFavoriteChannelsGridFragment myWatchAllFavoriteChannelsGridFragment;
    private MyWatchAllFavoriteVodsGridFragment myWatchAllFavoriteVodsGridFragment;
    private MyWatchDownloadItemDetailsFragment myWatchDownloadItemDetailsFragment;

    //hide/show the epg linear menu top bar icon
    public void toggleEpgLinearMenu(boolean flag) {
        // The flag is inverted: true hides the icon and false shows it.
        if (flag) linearMenuEpgTopBarIconView.setVisibility(View.GONE);
        else {
            linearMenuEpgTopBarIconView.setVisibility(View.VISIBLE);
        }
    }

    public int getBottomNavigationRecyclerHeight() {
        if (bottomNavigationRecycler != null) {
            // This is the layout height, not a measured one. It can be a negative constant such as
            // MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead of pixels.
            return bottomNavigationRecycler.getLayoutParams().height;
        }

        return 0;
    }

    public int getTopNavigationHeight() {
        if (toolbar != null) {
            return toolbar.getLayoutParams().height;
        }

        return 0;
    }

    public static Context getContext() {
        // This is the same as returning getInstance(), and it is null whenever that is null.
        return getInstance() != null ? getInstance() : null;
    }

    public static String getClassName() {
        return MainActivity.class.getName();
    }

    @Override
    public void showProgressBar() {
        // This is posted to the UI thread so it can be called from background callbacks.
        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Utils.showProgressDialog(MainActivity.this);
            }
        });
    }

    @Override
    public void onThrowToRegistrationError() {
        // A registration error falls back to an anonymous login.
        AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is the storage request made in checkStoragePermissions. A grant resumes
        // the download whose editorial, view and screen type are already held by the download
        // manager, so these must be set before that check runs. Only grantResults[0] is read,
        // which covers everything because PERMISSIONS_REQUIRED holds a single permission.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Progress updates are registered before initDownload so the current view receives
                // progress from the start of the download.
                AppController.getDownload2GoManager().registerProgressUpdates(
                        AppController.getDownload2GoManager().getCurrentEditorial().
                                getChosenTechnical().getMedia().getAV_PlaylistName().getDrmId(),
                        AppController.getDownload2GoManager().getCurrentDownloadView(),
                        AppController.getDownload2GoManager().getCurrentScreenType());
                Utils.showProgressDialog(this);

                AppController.getDownload2GoManager().initDownload(
                        AppController.getDownload2GoManager().getCurrentEditorial(),
                        AppController.getDownload2GoManager().getCurrentDownloadView(),
                        AppController.getDownload2GoManager().getCurrentScreenType());
                // new Handler() binds to the main looper, because permission results arrive on the
                // main thread. The view is redrawn 1500 ms after the download starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidateView();
                    }
                }, 1500);
            }
        } else if (requestCode == 1) {
            // Request code 1 is forwarded to the login fragment whatever the grant result was.
            // Results for 9990, the notification request, reach only super.
            if (loginFragment != null) {
                loginFragment.callLoginButtonClickAfterSmsPermissionGranted();
            }
        }
    }

    public boolean checkStoragePermissions() {
        // From Android 12 (API 31) this is treated as granted and no prompt is ever shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true;
        }

        boolean isGranted = checkPermission(PERMISSIONS_REQUIRED);
        if (!isGranted) {
            // The "STR" flag defaults to true, so the first call asks for the permission directly
            // and then clears the flag. After that, the app asks again only when the system
            // reports that a rationale should be shown. Otherwise the system would not show its
            // dialog, so the user is sent to the app settings instead.
            SharedPreferences sharedPreferences = getSharedPreferences("shared_pref_d2go",
                    Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("STR", true)) {
                SharedPreferences.Editor editor =
                        getSharedPreferences("shared_pref_d2go", Context.MODE_PRIVATE).edit();
                editor.putBoolean("STR", false);
                editor.apply();
                ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED,
                        100);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED,
                            100);
                } else {
                    String message =
                            ContentHelperUtils.getTranslationByKey("D2GO_storagePermission_denied_" +
                                    "popup_description");
                    new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(
                                    "\u05dc\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            // This opens the system details screen for this
                                            // package, where the user can grant the permission by
                                            // hand.
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    })
                            .create()
                            .show();
                }
            }
        }
        // This returns the grant state as it was before any request. A caller gets false while the
        // request is pending, and a later grant is handled in onRequestPermissionsResult.
        return isGranted;
    }

    private void checkForPushNotificationsPermission() {
        // Below API 33 this does nothing. When already granted, or when a rationale is due, only
        // the progress bar is dismissed. On the request path the progress bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                dismissProgresssBar();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    dismissProgresssBar();
                } else {

                    //just show the system permission request dialog
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            9990);
                }
            }
        }
    }

    // This stops at the first permission that is not granted. An empty array counts as granted.
    private boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Deep links are ignored in offline mode. A missing bundle, missing key or empty link is
        // skipped. The link is parsed before it is handled.
        if (!AppController.isOfflineMode() && intent != null) {
            Bundle bundle = intent.getBundleExtra("DEEP_LINK_BUNDLE");
            if (bundle != null) {
                String deepLink = bundle.getString("DEEP_LINK", "");
                if (!deepLink.isEmpty()) {
                    AppController.getDeepLinkManager().parseDeepLink(deepLink);
                    handleDeepLinkOrExternalURL();
                }
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfiguration) {
        // A state of only CREATED means the activity is stopped, so playback is resumed before
        // super runs.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            playingManager.resumeContentWithParams();
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfiguration);

        // Entering picture-in-picture with nothing playing finishes the activity and ends the
        // process.
        if (!playingManager.isCurrentlyPlaying() && isInPictureInPictureMode) {
            finish();
            System.exit(0);
            return;
        }

        // Leaving picture-in-picture with nothing playing acts as a back press. Only while playing
        // is the change passed on to playingManager.
        if (!playingManager.isCurrentlyPlaying() && !isInPictureInPictureMode) {
            onBackPressed();
            return;
        }

        playingManager.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfiguration);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        // playingManager must be set before the first configuration change, or this throws.
        playingManager.adjustFullScreen(newConfiguration);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    private void enteringToTheCategoryFromTheMyWatchLog(String eventID, String param3) {
        String param1 = AppController.getDeviceIdFromSystem();
        String param2 = GeneralUtils.getInstance().getAppVersion(this);
        // Values are appended to the query as they are, without encoding. param1 is the device id,
        // param2 the app version and param3 comes from the caller.
        ErrorManager.getInstance().sendGeneralLog(
                "api/android/1.0/loger/"
                        + "?accountNumber=" + LaunchNetworkManager.getCurrentAccount()
                        + "&eventID=" + eventID
                        + "&param1=" + param1
                        + "&param2=" + param2
                        + "&param3=" + param3
                        + "&phone=" + LaunchNetworkManager.getPhone());
    }

    @Override
    public void onMyWatchAllItemsFavoriteChannelsClicked(List<Channel> favoriteChannels) {
        // Event 2206 is shared by the three My Watch entries, and param3 tells them apart: 1 is
        // channels, 2 is VODs, 3 is downloads.
        enteringToTheCategoryFromTheMyWatchLog("2206", "1");
        setCategoryName(true,
                ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteChannels"));
        // Only a back button that is GONE is shown. An INVISIBLE one is left as it is.
        if (backButton != null && backButton.getVisibility() == View.GONE)
            backButton.setVisibility(View.VISIBLE);
        openMyWatchAllFavoriteChannelsGridFragment(favoriteChannels);
    }

    @Override
    public void onMyWatchAllItemsFavoriteVODClicked(List<BaseObject> favoriteVods) {
        enteringToTheCategoryFromTheMyWatchLog("2206", "2");
        setCategoryName(true,
                ContentHelperUtils.getTranslationByKey("MyWatch_Carousel_FavoriteVOD"));
        if (backButton != null && backButton.getVisibility() == View.GONE)
            backButton.setVisibility(View.VISIBLE);
        openMyWatchAllFavoriteVodsGridFragment(favoriteVods);
    }

    @Override
    public void onMyWatchAllItemsDownloadsClicked(List<SharedVodDownload> downloads) {
        enteringToTheCategoryFromTheMyWatchLog("2206", "3");
        if (backButton != null && backButton.getVisibility() == View.GONE)
            backButton.setVisibility(View.VISIBLE);
        // Unlike the two favorites paths, no category name is set here.
        showDownload2GoFragment();
    }

    private void openMyWatchAllFavoriteChannelsGridFragment(List<Channel> favoriteChannels) {
        setCurrentVisibleFragmentTag("my_watch_favorite_channels_grid_fragment");
        String UNIVERSE_ID = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        // The fragment comes from the universe stack for the current universe id. The tag must map
        // to this class or the cast throws.
        myWatchAllFavoriteChannelsGridFragment =
                (MyWatchAllFavoriteChannelsGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(UNIVERSE_ID, "my_watch_favorite_channels_grid_fragment");

        Bundle args = new Bundle();
        args.putBoolean("fragment_my_watch_all_items_from_carousel_click", true);
        // Arguments are set before the transaction. Fragment.setArguments throws if the fragment
        // is already added and its state is saved.
        myWatchAllFavoriteChannelsGridFragment.setArguments(args);
        myWatchAllFavoriteChannelsGridFragment.setFavoriteChannels(favoriteChannels);

        setCurrentVisibleFragmentTag("my_watch_favorite_channels_grid_fragment");
        // The back-stack name equals the tag. Pop animations are 0, so going back is not animated.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, myWatchAllFavoriteChannelsGridFragment)
                .addToBackStack("my_watch_favorite_channels_grid_fragment").commit();
    }

    private void openMyWatchAllFavoriteVodsGridFragment(List<BaseObject> myWatchFavoriteVODs) {
        setCurrentVisibleFragmentTag("my_watch_favorite_vods_grid_fragment");
        String UNIVERSE_ID = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        myWatchAllFavoriteVodsGridFragment =
                (MyWatchAllFavoriteVodsGridFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(UNIVERSE_ID, "my_watch_favorite_vods_grid_fragment");

        Bundle args = new Bundle();
        args.putBoolean("fragment_my_watch_all_items_from_carousel_click", true);
        myWatchAllFavoriteVodsGridFragment.setArguments(args);
        myWatchAllFavoriteVodsGridFragment.setFavoriteVods(myWatchFavoriteVODs);

        setCurrentVisibleFragmentTag("my_watch_favorite_vods_grid_fragment");
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, myWatchAllFavoriteVodsGridFragment)
                .addToBackStack("my_watch_favorite_vods_grid_fragment").commit();
    }


    @Override
    public void onOnMyWatchDownloadCarouselItemClicked(SharedVodDownload sharedVodDownload) {
        if (sharedVodDownload != null) {
            AppLogger.d("MainActivity", "onOnMyWatchDownloadCarouselItemClicked: " + sharedVodDownload.getTitle());

            if (sharedVodDownload.getEditorial() != null) {
                // An item with an editorial opens details. Otherwise, an item with non-empty
                // children opens as a folder. An item with neither does nothing.
                openMyWatchDownloadItemDetailsFragment(sharedVodDownload);
            } else if (sharedVodDownload.getChildren() != null && !sharedVodDownload.getChildren().isEmpty()) {
                showDownload2GoChildrenFolder(sharedVodDownload);
            }
        } else {
            AppLogger.d("MainActivity", "onOnMyWatchDownloadCarouselItemClicked: item is null");
        }
    }

    public void openMyWatchDownloadItemDetailsFragment(SharedVodDownload sharedVodDownload) {
        setCurrentVisibleFragmentTag("my_watch_download_item_details_fragment");
        String UNIVERSE_ID = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        myWatchDownloadItemDetailsFragment =
                (MyWatchDownloadItemDetailsFragment) AppController.getUniversalsStackManager().getUniverseFragmentByTag(UNIVERSE_ID, "my_watch_download_item_details_fragment");
        // Unlike the grid fragments, this one receives no arguments bundle, only the download.
        myWatchDownloadItemDetailsFragment.setSharedVodDownload(sharedVodDownload);

        setCurrentVisibleFragmentTag("my_watch_download_item_details_fragment");
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
                .replace(R.id.next_tv_activity_frame_layout, myWatchDownloadItemDetailsFragment)
                .addToBackStack("my_watch_download_item_details_fragment").commit();
    }

    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacksListener;

    private void setFragmentLifecycleCallbacksListener() {
        // Each fragment view creation reconfigures the toolbar back button and title. The other
        // callbacks only log.
        fragmentLifecycleCallbacksListener = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                super.onFragmentAttached(fm, f, context);
                AppLogger.d("MainActivity", "onFragmentAttached: ");
            }

            @Override
            public void onFragmentPreCreated(FragmentManager fm, Fragment f,
                                             @Nullable Bundle savedInstanceState) {
                super.onFragmentPreCreated(fm, f, savedInstanceState);
                AppLogger.d("MainActivity", "onFragmentPreCreated: ");
            }

            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f,
                                          @Nullable Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                AppLogger.d("MainActivity", "onFragmentCreated: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                                              @Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                AppLogger.d("MainActivity", "onFragmentViewCreated: " + f.getClass().getSimpleName());
                configureToolbarBackButtonVisibilityForFragments(f);
                configureToolbarTextForFragments(f);
            }

            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                super.onFragmentStarted(fm, f);
                AppLogger.d("MainActivity", "onFragmentStarted: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
                AppLogger.d("MainActivity", "onFragmentResumed: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                super.onFragmentPaused(fm, f);
                AppLogger.d("MainActivity", "onFragmentPaused: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentStopped(FragmentManager fm, Fragment f) {
                super.onFragmentStopped(fm, f);
                AppLogger.d("MainActivity", "onFragmentStopped: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
                AppLogger.d("MainActivity", "onFragmentViewDestroyed: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentDestroyed(fm, f);
                AppLogger.d("MainActivity", "onFragmentDestroyed: " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                super.onFragmentDetached(fm, f);
                AppLogger.d("MainActivity", "onFragmentDetached: ");
            }
        };

        // Registration is recursive, so child fragments are reported too. Each call adds another
        // listener while earlier ones stay registered.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacksListener, true);
    }

}
