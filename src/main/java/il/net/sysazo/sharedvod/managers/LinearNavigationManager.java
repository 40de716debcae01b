/*
 * Builds the list of screens for the linear channel menu and routes menu clicks to a listener. The
 * no-argument constructor finds the universe whose id matches the configured BTV universe id. Once
 * that universe has a non-empty channel list for the logged-in customer, it builds a fixed "all"
 * screen, an optional "epg" screen and one filter screen per distinct channel filter. Clicks from
 * the menu adapter either change the current screen and report its fragment tag, or report a
 * filter name and its last visible position. A listener must be set before any click arrives.
 */
package il.net.sysazo.sharedvod.managers;

import android.os.Handler;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Channel;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.LinearNavigationScreen;
import il.net.sysazo.sharedvod.ui.adapters.LinearNavigationMenuAdapter;
import il.net.sysazo.sharedvod.ui.fragments.LinearFragment;

import java.util.ArrayList;

public class LinearNavigationManager implements LinearNavigationMenuAdapter.LinearNavigationMenuAdapterListener {

    private ArrayList<LinearNavigationScreen> linearNavigationScreens;
    private LinearNavigationScreen currentScreen;
    private LinearNavigationManagerListener callBack;
    /**
     * Distinct filter names in first-seen order, filled by setUpList and turned into filter
     * screens.
     */
    private ArrayList<String> tempList;
    private UniverseContent btvUniverse;

    /**
     * The screen list stays null until setUpList runs, which may happen later on a posted
     * callback. setUpList assigns a new list, so an empty list handed out earlier by
     * getLinearNavigationScreens will not receive the screens.
     */
    public LinearNavigationManager() {
        initScreenList();
    }

    public LinearNavigationManager(ArrayList<LinearNavigationScreen> linearNavigationScreens) {
        this.linearNavigationScreens = linearNavigationScreens;
    }

    public LinearNavigationManager(ArrayList<LinearNavigationScreen> linearNavigationScreens, LinearNavigationScreen currentScreen,
                                   LinearNavigationManagerListener callBack) {
        this.linearNavigationScreens = linearNavigationScreens;
        this.currentScreen = currentScreen;
        this.callBack = callBack;

    }

    /**
     * Creates an empty list on first call when none exists yet, so callers never get null.
     */
    public ArrayList<LinearNavigationScreen> getLinearNavigationScreens() {
        if (linearNavigationScreens == null)
            linearNavigationScreens = new ArrayList<>();
        return linearNavigationScreens;
    }

    public void setLinearNavigationScreens(ArrayList<LinearNavigationScreen> linearNavigationScreens) {
        this.linearNavigationScreens = linearNavigationScreens;
    }

    public LinearNavigationScreen getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(LinearNavigationScreen currentScreen) {
        this.currentScreen = currentScreen;
    }

    public LinearNavigationManagerListener getCallBack() {
        return callBack;
    }

    /**
     * The parameter is a LinearFragment, so that class must implement
     * LinearNavigationManagerListener for this assignment to compile.
     */
    public void setCallBack(LinearFragment callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onLinearNavigationScreenClicked(LinearNavigationScreen linearNavigationScreen) {
        // Filter screens leave currentScreen unchanged; only non-filter screens become current.
        if (!linearNavigationScreen.isFilter()) {
            currentScreen = linearNavigationScreen;
            callBack.onLinearNavigationScreenClicked(linearNavigationScreen.getFragmentTag());
        } else {
            callBack.onLinearNavigationFilterClicked(linearNavigationScreen.getFilterName(), linearNavigationScreen.getLastLinearVisibleItemPosition());
        }
    }

    private void initScreenList() {
        tempList = new ArrayList<>();
        btvUniverse = new UniverseContent();

        // The loop does not stop at the first match, so if several universes share the id, the
        // last one wins.
        for (int i = 0; i < ApplicationContent.getInstance().getUniverseContentArrayList().size(); i++) {
            if (ApplicationContent.getInstance().getUniverseContentArrayList().get(i).getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId()))
                btvUniverse = ApplicationContent.getInstance().getUniverseContentArrayList().get(i);
        }

        if (btvUniverse.getChannels() == null || btvUniverse.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) == null ||
                btvUniverse.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).isEmpty()) {

            // Channels are not loaded yet: keep polling until they arrive
            final Handler handler = new Handler();
            // The first check runs after 100 ms, then every 500 ms for as long as the list is
            // missing or empty. It re-reads the same btvUniverse object, so it only succeeds if
            // that object's channels are filled in place. A Handler built with no Looper argument
            // binds to the calling thread, which must have a Looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btvUniverse.getChannels() == null || btvUniverse.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()) == null ||
                            btvUniverse.getChannels().getChannelArrayList(UserLoginData.getUser().getCust()).isEmpty()) {
                        handler.postDelayed(this, 500);
                    } else {
                        setUpList();
                    }
                }
            }, 100);
        } else {
            setUpList();
        }
    }

    private void setUpList() {
        for (Channel channel : btvUniverse.getChannels().getChannelArrayList(UserLoginData.getUser().getCust())) {
            boolean isRepeat = false;
            // Flavor "tricom" passes 1 to extractFilter; every other flavor passes 0.
            String filter = channel.extractFilter(AppController.getFlavoreName().equals("tricom") ? 1 : 0);
            // Skips a filter equal to the translated "all" label, since the fixed first screen
            // already covers it.
            if (ContentHelperUtils.getTranslationByKey("all").equals(filter))
                continue;
            // Linear duplicate check; filters News, Sports, News give tempList [News, Sports].
            for (String currentLink : tempList) {
                if (currentLink.equals(filter))
                    isRepeat = true;
            }
            if (!isRepeat)
                tempList.add(filter);
        }

        linearNavigationScreens = new ArrayList<>();
        linearNavigationScreens.add(new LinearNavigationScreen(
                0, ContentHelperUtils.getTranslationByKey("all"), "all_channels_grid_fragment",
                true, R.color.textColor, R.color.redTextColor));

        // The "next" flavor gets no EPG screen.
        if (!(AppController.getFlavoreName().equals("next")))
            linearNavigationScreens.add(new LinearNavigationScreen(
                    1, ContentHelperUtils.getTranslationByKey("epg"), "shows_listings",
                    false, R.color.textColor, R.color.redTextColor));

        // Filter ids start at 3 whether or not the EPG screen exists, so [News, Sports] gets ids 3
        // and 4.
        for (int i = 0; i < tempList.size(); i++) {
            linearNavigationScreens.add(new LinearNavigationScreen(
                    (3 + i), tempList.get(i), "Filter",
                    false, R.color.textColor, R.color.redTextColor,
                    true, tempList.get(i)
                    , 0));
        }
    }

    /**
     * Implemented by the owner of the manager to receive the results of menu clicks.
     */
    public interface LinearNavigationManagerListener {

        void onLinearNavigationFilterClicked(String filterName, int lastVisibleItem);

        void onLinearNavigationScreenClicked(String fragmentName);
    }

}
