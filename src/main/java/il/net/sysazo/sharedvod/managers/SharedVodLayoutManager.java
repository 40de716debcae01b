/*
 * Maps a screen or view id, one of the CLASS_LAYOUT_ID constants, to the layout resource to
 * inflate. It picks the international variant when isInternationalVersion is true.
 * getLayoutForClass is the only lookup, and only the player case also branches on the build
 * flavor.
 */
package il.net.sysazo.sharedvod.managers;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

/**
 * This class will manage internationalization of layouts.
 */

public class SharedVodLayoutManager {

    /**
     * Keys for getLayoutForClass. The values must stay distinct because they are switch labels,
     * and 9 is the tablet counterpart of the channel events screen (5).
     */
    public static final int CLASS_LAYOUT_ID_MAIN_ACTIVITY = 0;
    public static final int CLASS_LAYOUT_ID_NAVIGATION_DRAWER_ITEM_LAYOUT = 1;
    public static final int CLASS_LAYOUT_ID_ITEMS_VIEW_HOLDER_HORIZONTAL_SCROLL_CAROUSEL = 2;
    public static final int CLASS_LAYOUT_ID_MOVIE_FRAGMENT = 3;
    public static final int CLASS_LAYOUT_ID_SERIES_SEASON_PAGE_FRAGMENT_ITEM = 4;
    public static final int CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY = 5;
    public static final int CLASS_LAYOUT_ID_SHARED_LINEAR_PLAYER = 6;
    public static final int CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_CURRENT_PROGRAM_LAYOUT = 7;
    public static final int CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_PROGRAM_LAYOUT = 8;
    public static final int CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY_TABLETS = 9;


    public static boolean isInternationalVersion() {
        // Compares two different string literals, so the first test is always false and the method
        // returns false whatever the language direction. getLayoutForClass therefore hands back
        // only the non-international layouts.
        return "play".equals("next") && !AppController.isRTL();
    }

    public static int getLayoutForClass(int classLayoutId) {

        // Every case returns from both branches, so no case falls through to the next one.
        switch (classLayoutId) {

            case CLASS_LAYOUT_ID_MAIN_ACTIVITY: {
                if (isInternationalVersion()) {
                    return R.layout.next_tv_avtivity_layout_international_ver;
                } else {
                    return R.layout.next_tv_avtivity_layout;
                }
            }

            case CLASS_LAYOUT_ID_NAVIGATION_DRAWER_ITEM_LAYOUT: {
                if (isInternationalVersion()) {
                    return R.layout.item_view_holder_navigation_drawer_international_ver;
                } else {
                    return R.layout.item_view_holder_navigation_drawer;
                }

            }

            case CLASS_LAYOUT_ID_ITEMS_VIEW_HOLDER_HORIZONTAL_SCROLL_CAROUSEL: {
                if (isInternationalVersion()) {
                    return R.layout.item_view_holder_horizontal_scroll_series_international_ver;
                } else {
                    return R.layout.item_view_holder_horizontal_scroll_series;
                }

            }

            case CLASS_LAYOUT_ID_MOVIE_FRAGMENT: {

                if (isInternationalVersion()) {
                    return R.layout.movie_fragment_international_ver;
                } else {
                    return R.layout.movie_fragment;
                }
            }

            case CLASS_LAYOUT_ID_SERIES_SEASON_PAGE_FRAGMENT_ITEM: {
                if (isInternationalVersion()) {
                    return R.layout.pager_list_item_international_ver;
                } else {
                    return R.layout.pager_list_item;
                }

            }

            case CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY: {
                if (isInternationalVersion()) {
                    return R.layout.channel_events_activity_layout_international_ver;
                } else {
                    return R.layout.channel_events_avtivity_layout;
                }
            }

            // Tablets get their own id instead of a check inside the phone case, so callers choose
            // 5 or 9 themselves.
            case CLASS_LAYOUT_ID_CHANNEL_EVENTS_ACTIVITY_TABLETS: {
                if (isInternationalVersion()) {
                    return R.layout.channel_events_activity_tablets_layout_international_ver;
                } else {
                    return R.layout.channel_events_activity_tablets_layout;
                }
            }

            // Only the player adds a flavor check. The "tricom" flavor gets the dorsafen layout in
            // both variants, and getFlavoreName must not be null here.
            case CLASS_LAYOUT_ID_SHARED_LINEAR_PLAYER: {
                if (isInternationalVersion()) {
                    if(AppController.getFlavoreName().equals("tricom")){
                        return R.layout.video_fragment_dorsafen_international_ver;
                    }
                    return R.layout.shared_linear_player_new_design_international_ver;
                } else {
                    if(AppController.getFlavoreName().equals("tricom")){
                        return R.layout.video_fragment_dorsafen;
                    }
                    return R.layout.shared_linear_player_new_design_layout;
                }
            }

            // The current program row (7) and other program rows (8) have separate ids and
            // separate layouts in both variants.
            case CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_CURRENT_PROGRAM_LAYOUT: {
                if (isInternationalVersion()) {
                    return R.layout.item_view_holder_channel_current_program_layout_international_ver;
                } else {
                    return R.layout.item_view_holder_channel_current_program_layout;
                }
            }

            case CLASS_LAYOUT_ID_ITEM_VIEW_HOLDER_CHANNEL_PROGRAM_LAYOUT: {
                if (isInternationalVersion()) {
                    return R.layout.item_view_holder_channel_program_layout_international_ver;
                } else {
                    return R.layout.item_view_holder_channel_program_layout;
                }
            }
        }

        // Ids outside 0 to 9 return 0, which Android never assigns as a resource id. Inflating it
        // throws, so callers must pass one of the constants.
        return 0;
    }
}
