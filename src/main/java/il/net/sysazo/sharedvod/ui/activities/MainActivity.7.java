package il.net.sysazo.sharedvod.ui.activities;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;

import il.velriza.tricom.login.UserLoginData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.IncomingSmsReceiver;
import il.net.sysazo.sharedvod.LogoutPopup;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.BookMarksCoordinator;
import il.net.sysazo.sharedvod.networking.managers.ErrorManager;
import il.net.sysazo.sharedvod.networking.managers.FavoritesManager;
import il.net.sysazo.sharedvod.networking.managers.LoginManager;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.networking.managers.PostLoginActionsManager;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.receivers.LoginReceiver;
import il.net.sysazo.sharedvod.networking.receivers.MetaDataReceiver;
import il.net.sysazo.sharedvod.ui.LegalConditionsFragment;
import il.net.sysazo.sharedvod.ui.LoginTokenPopup;
import il.net.sysazo.sharedvod.ui.adapters.BottomNavigationBarObject;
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
import il.net.sysazo.sharedvod.ui.fragments.CatchupChannelFragment;
import il.net.sysazo.sharedvod.ui.fragments.CatchupTvshowFragment;
import il.net.sysazo.sharedvod.ui.fragments.LoginFragment;
import il.net.sysazo.sharedvod.ui.fragments.MovieFragment;
import il.net.sysazo.sharedvod.ui.fragments.MoviesGridFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesFragment;
import il.net.sysazo.sharedvod.ui.fragments.SeriesGridFragment;
import il.net.beldelix.GeneralDeclaration;
import java.util.ArrayList;

public class MainActivity extends BaseActivity
									implements
									NavigationView.OnNavigationItemSelectedListener,
									MovieFragment.MovieFragmentListener,
									MoviesGridFragment.MoviesGridFragmentListener,
									SeriesGridFragment.SeriesGridFragmentListener,
									SeriesFragment.SeriesItemListener,
									LogoutPopup.LogoutListener,
									OptionsBarAdapter.OptionsBarAdapterListener,
									PromotionsAdapterSeries.PromotionsAdapterListener,
									PromotionsAdapterMovies.PromotionsAdapterMoviesListener,
									HorizontalScrollSeriesAdapter.HorizontalScrollSeriesAdapterListener
									,FavoritesAdapterGrid.FavoritesAdapterListener,
									HorizontalScrollMoviesAdapter.HorizontalScrollMoviesAdapterListener,
									NavigationDrawerMenuAdapter.NevigationDrawerMenuAdapterListener,GenericAdapterList.GenericAdapterListener,GenericAdapterGrid.GenericGridAdapterListener,
									IncomingSmsReceiver.IncomingSmsReceiverListener,LegalConditionsFragment.LegalConditionsFragmentListener,
									HorizontalScrollAssetsAdapter.HorizontalScrollAssetsAdapterListener,
									AssetsFragment.AssetsGridFragmentListener,
									LoginReceiver.DataReceiverListener,
									MetaDataReceiver.MetaDataReceiverListener,
									LoginManager.LoginManagerCallbacks, ErrorManager.ErrorManagerListener, FavoritesManager.FavoritesManagerListener,
									TopBarIconView.TopBarIconViewOnClickListener
									,MyWatchAdapterList.OnMyWatchAllItemsClickListener,
									MyWatchAdapterList.OnMyWatchCarouselItemClickListener,
									CatchupAllChannelsFragment.CatchupListener
{


    private DrawerLayout drawer;

    private static OptionsBarAdapter   optionsBarAdapter;

    private static TextView categoryTextView;
    private static ImageView logoImageView;

    private NavigationDrawerMenuAdapter drawerMenuAdapter;
    private RecyclerView               navigation_drawer_recycler_view;

    private LoginTokenPopup            tokenPopup; 
    private LoginFragment              loginFragment;

	private LoginManager loginManager;
    private PlayingManager playingManager;
    private Utils.LinearScreensTopMenu linearScreensTopMenu;

    // The dialog is created on the first call and reused afterwards. Only a reopen of an existing
    // dialog restores the BTV channels and reloads the menu list; the first show does neither.
    private void toggleLinearMenu()
    {
        if(linearScreensTopMenu == null)
        {
            linearScreensTopMenu = new Utils.LinearScreensTopMenu(MainActivity.this, R.style.LinearMenuDialogTheme);
            linearScreensTopMenu.show();
        }
        else
        {
            if (linearScreensTopMenu.isShowing()) {
                linearScreensTopMenu.dismiss();
            }
            else {
                linearScreensTopMenu.show();
                // restore the saved channels of the BTV universe
                for(UniverseContent universeContent : ApplicationContent.getInstance().getUniverseContentArrayList())
                {
                    // On every reopen, the channels of the universe matching the BTV universe id
                    // are reset from its temp copy. Other universes are left untouched.
                    if(universeContent.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId()))
                    {
                        universeContent.setChannels(universeContent.getTempChannels());
                    }
                }
                linearScreensTopMenu.getNavigationMenuAdapter().setList(AppController.getLinearNavigationManager().getLinearNavigationScreens());
            }
        }
    }

	// Works on static views, so it affects whichever views were last assigned to these fields.
	// Calling it before they are set throws a NullPointerException. True shows the category text
	// in place of the logo; false restores the logo.
	public static void setCategoryName(boolean setVisibility , String categoryName) {
		if(setVisibility){
			logoImageView.setVisibility(View.GONE);
			categoryTextView.setVisibility(View.VISIBLE);
			categoryTextView.setText(categoryName);
		}else {
			categoryTextView.setVisibility(View.GONE);
			logoImageView.setVisibility(View.VISIBLE);
		}

	}	
	
	@Override
	public void onSmsReceived(String token) throws Exception {
		// A token that arrives while no popup exists is dropped.
		if(tokenPopup!=null){
			tokenPopup.setToken(token);
		}
	}

	public void setLanguageByFlavore() {
		SharedPreferences prefs = getSharedPreferences("userPreference", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

        // RTL builds store "iw" and all others store "en". commit writes synchronously.
        if(AppController.isRTL()) {
            editor.putString("user_language_prefrence", "iw").commit();
        }else{
            editor.putString("user_language_prefrence", "en").commit();
        }



	}

	
	@Override
	public void dismissProgresssBar() {
		Utils.dismissProgressDialog();

	}
	
	public void hideSideMenu(){
        // Close on the side the drawer opens from (right when RTL), then lock it closed so it
        // cannot be swiped open until showSideMenu unlocks it.
        drawer.closeDrawer(AppController.isRTL() ? Gravity.RIGHT : Gravity.LEFT);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	public void showSideMenu(){
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void    handleBackFromOfflineMode(boolean pShowOfflineUi){
		/**
		 * Leave offline mode and restore the online content
		 */
		if(pShowOfflineUi
				&& AppController.isOfflineMode()){
			AppController.setOfflineMode(false);
			// Menu objects are replaced only when both the data and its menu list are non-null.
			// Otherwise the current menu stays as it is.
			if(GeneralDeclaration.getInstance().getData() != null && GeneralDeclaration.getInstance().getData().getMenuObjects() != null)
			ApplicationContent.getInstance().setMenuObjects(GeneralDeclaration.getInstance().getData().getMenuObjects());
			if(ApplicationContent.getInstance().getFallbackUniverseContent() != null){
				ApplicationContent.getInstance().setUniverseContentArrayList(ApplicationContent.getInstance().getFallbackUniverseContent());
			}
			// Read the last universe before the stack manager may be swapped below, so the id can
			// be carried onto whichever manager is active afterwards.
			String lastUniverse = getLastUniverse();
			// The fallback stack manager is adopted only when it exists and holds at least one
			// stack manager. An empty fallback keeps the current one.
			if(ApplicationContent.getInstance().getFallbackStackManager() != null
					&& !ApplicationContent.getInstance().getFallbackStackManager().getStackManagers().isEmpty()){
                AppController.setUniversalsStackManager(ApplicationContent.getInstance().getFallbackStackManager());
			}
            AppController.getUniversalsStackManager().setUNIVERSE_ID(lastUniverse);
            /**
             * Hide the "Data Not Available" Page
             */
            showDataNotAvailableMessage(false);
            toggleBottomNavigationBarVisibility(true);
            setBottomNavigationBarAdapter();
            setUpSideMenuAdapter();
            /**
             * While something is playing:
             *
             *      - hide bottom navigation bar
             *      - set universe to 0
             *
             */
            if(playingManager != null &&
                    !playingManager.isCurrentlyPlaying()) {
                setPrimaryUniverseIconSelected(lastUniverse);
            }
            else if(playingManager != null &&
                    playingManager.isCurrentlyPlaying()) {
                toggleBottomNavigationBarVisibility(false);
                // While playing, the universe id becomes "0" and the options bar is matched
                // against "0".
                AppController.getUniversalsStackManager().setUNIVERSE_ID(String.valueOf(0));
                setSelectedItemOnOpionsBarMenu(String.valueOf(0));
            }
				Utils.dismissProgressDialog();
		}
	}

    public void setSelectedItemOnOpionsBarMenu(String pUniverseId){
        // Ids are compared as strings. Every matching entry is selected, and if none matches, the
        // selection is not changed.
        for(int index = 0 ; index < (optionsBarAdapter.getList()).size() ; ++index){
            if(String.valueOf(((BottomNavigationBarObject) optionsBarAdapter.getList().get(index)).getId()).equals(pUniverseId)){
                optionsBarAdapter.setSelectedItem(index, false);
            }
        }
    }
	@Override
	public void upDateUi(String action, Intent intent) {
		// Each action reads a boolean extra of the same name. Failures are caught and printed, so
		// an exception in one action never leaves this method.
		switch (action) {
			case "dismiss_progress_bar":
				try{
					if(intent.getBooleanExtra("dismiss_progress_bar", false)){
						Utils.dismissProgressDialog();
						/**
						 * Outside Israel, show an error unless the downloads screen is shown
						 */
						if(!AppController.getIsIsraeliIp()) {
							showErrorIfCurrentFragmentIsNotDownloads();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case "continue_login_with_sms_token":
				try {
					if (intent.getBooleanExtra("continue_login_with_sms_token", false)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (tokenPopup != null) {
									tokenPopup.dismiss();
								}
								Utils.dismissProgressDialog();
							}
						});

						// With more than one account, only the progress dialog is dismissed and no
						// disclaimer is shown. A null or single-account list goes on to the
						// disclaimer.
						if (UserLoginData.getUser().getAccountsArray() != null
								&& UserLoginData.getUser().getAccountsArray().size() > 1) {
							Utils.dismissProgressDialog();
						} else {
							runOnUiThread(() -> new Utils.CallBackDialog(MainActivity.this,
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerMessageText"),
									ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerButtonText"),
									false,
									true,
									Utils.CallBackDialog.AutoComplete.WITH_POSITIVE_HANDLER_20SEC,
									pPositive -> {
										loginFragment.dismiss();
										toggleSilentLoginNavigationDrawerProgressBar(false);
										setUpSideMenuAdapter();
										invalidateView();
										if (!AppController.getFlavoreName().equals("tricom")) {

											Utils.dismissProgressDialog();
										}
										//Catchup UC
										if (getCurrentFragment() instanceof CatchupTvshowFragment) {
											PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.LOAD_CATCHUP_MEDIA_PLAYER);
											((CatchupTvshowFragment) getCurrentFragment()).onPlayCatchup();
										} else if (getCurrentFragment() instanceof CatchupChannelFragment) {
											PostLoginActionsManager.getInstance().setActionToExecuteOnLoginSuccess(PostLoginActionsManager.ACTION_TO_EXECUTE.UPDATE_CATCHUP_CHANNEL_UI);
										}
										if (PostLoginActionsManager.getInstance().hasActionToExecute()) {
											PostLoginActionsManager.getInstance().executeAction();
										}
										if (!AppController.getFlavoreName().equals("tricom")) {

											BookMarksCoordinator.mergeAllBookmarks();
											ArrayList<SharedVodDownload> downloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();

											if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) {
												reloadDownloadsData(downloads);
											}
										}
									}

							).show());
						}
					} else {
						Utils.dismissProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "continue_login_sequence_with_chosen_account":
				try {
					if (intent.getBooleanExtra("continue_login_sequence_with_chosen_account", false)) {
						Utils.dismissProgressDialog();
						runOnUiThread(() -> new Utils.CallBackDialog(MainActivity.this,
								ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerMessageText"),
								ContentHelperUtils.getTranslationByKey("FreshLoginDisclaimerButtonText"),
								false,
								true,
								Utils.CallBackDialog.AutoComplete.WITH_POSITIVE_HANDLER_20SEC,
								pPositive -> {
									loginFragment.dismiss();
									toggleSilentLoginNavigationDrawerProgressBar(false);
									setUpSideMenuAdapter();
									invalidateView();
									// When the favorites universe "600" is active, its list is
									// reloaded after login.
									if (AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(600))) {
										showFavorites(false);
									}
									if (PostLoginActionsManager.getInstance().hasActionToExecute()) {

										PostLoginActionsManager.getInstance().executeAction();
									}

									if (!AppController.getFlavoreName().equals("tricom")) {
										BookMarksCoordinator.mergeAllBookmarks();
										ArrayList<SharedVodDownload> downloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();
										if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) {

											AppController.getUniversalsStackManager().getDownloadsFragment().reloadDownloadsData(downloads);
										}
									}
								}

						).show());
					} else {
						Utils.dismissProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "executeAnonymousLogin":
				// The progress dialog is dismissed before the extra is checked, so it closes even
				// when the extra is false.
				Utils.dismissProgressDialog();
				try {
					if (intent.getBooleanExtra("executeAnonymousLogin", false)) {
						invalidateView();
						setUpSideMenuAdapter();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "launch_login":
				Utils.dismissProgressDialog();
				try {
					if(intent.getBooleanExtra("launch_login", false)) {
                        if("play".equals("next") ||
                                "play".equals("tricom")){
							if( loginFragment != null){
								loginFragment.dismiss();
								setUpSideMenuAdapter();

							}
                        }
					}
					else if(tokenPopup != null && tokenPopup.isShowing()) {
						tokenPopup.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
                break;
			case "get_terms_of_service":
				try {
					if (intent.getBooleanExtra("get_terms_of_service", false)) {


						showTermsDialog();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{

					// Runs whether or not the terms dialog threw, so the progress dialog never
					// stays up.
					Utils.dismissProgressDialog();
				}
				break;
			case "launch_app":
				// In offline mode the progress dialog is deliberately left up.
				if(!AppController.isOfflineMode()){
					Utils.dismissProgressDialog();
				}
				try{
					if(intent.getBooleanExtra("launch_app", false)){
						// the app is launched normally, nothing more to do
					}else if(intent.hasExtra("GO_OFFLINE") && intent.getBooleanExtra("GO_OFFLINE", false)){
						super.enterOfflineMode();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
					break;
				case "logout":

					Utils.dismissProgressDialog();
					try{
						if(intent.getBooleanExtra("logout", false)){
							// The logged-in flag is cleared before the anonymous login is started.
							AppController.setIsLoggedIn(false);
							AppController.getLoginManager().serviceActionExecuteAnonymousLogin();
							setUpSideMenuAdapter();

							// Leaving the favorites universe on logout, because the favorites list
							// is emptied just below.
							if((AppController.getUniversalsStackManager().getUNIVERSE_ID()).equals(String.valueOf(600))){
								setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());
							}
							invalidateView();

							ApplicationContent.getInstance().setFavouritesLists(new ArrayList<>());

							if (!"play".equals("tricom")) {

								ArrayList<SharedVodDownload> downloads = AppController.getDownload2GoManager().fetchSharedVodDownloads();
								if (AppController.getUniversalsStackManager().getDownloadsFragment() != null) {
									reloadDownloadsData(downloads);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;

            case "startSilentLoginOrAnonymousSignIn":
                try{
                    if(intent.getBooleanExtra("startSilentLoginOrAnonymousSignIn", false)) {
						// The extra holds shouldFetchAppData, and the negation is passed on. A
						// missing or false extra therefore leaves offline mode here, while true
						// keeps the offline content in place.
						handleBackFromOfflineMode(!(intent.hasExtra("shouldFetchAppData")?intent.getBooleanExtra("shouldFetchAppData", false):false));
                        toggleSilentLoginNavigationDrawerProgressBar(false);
                        setUpSideMenuAdapter();
                        if (PostLoginActionsManager.getInstance().hasActionToExecute()) {
                            PostLoginActionsManager.getInstance().executeAction();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case "startSilentLoginSessionOpenFromSessionManager":
                Utils.dismissProgressDialog();
                try{
                    if(intent.getBooleanExtra("startSilentLoginSessionOpenFromSessionManager", false)) {
                        invalidateView();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case "startSilentLoginSessionClosedFromSessionManager":
                Utils.dismissProgressDialog();
                try{
                    if(intent.getBooleanExtra("startSilentLoginSessionClosedFromSessionManager", false)) {

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
			default:
				break;
		}

	}

	private void setUpSideMenuAdapter(){
        // While silent login runs, the drawer is not rebuilt and its progress bar is shown
        // instead. Callers turn that bar off and call this again once login finishes.
        if (loginManager != null && !loginManager.isInSilentLoginMode()) {
            drawerMenuAdapter = new NavigationDrawerMenuAdapter(MainActivity.this, initDrawerMenuList(), navigation_drawer_recycler_view);
            navigation_drawer_recycler_view.setAdapter(drawerMenuAdapter);
            navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
            navigation_drawer_recycler_view.getAdapter().notifyDataSetChanged();
        }
        else
        {
            toggleSilentLoginNavigationDrawerProgressBar(true);
        }
	}



}
