/*
 * Shared string and int constants for the UI: the language preference key and values, fragment tag
 * strings, catch-up and My Watch keys, video fragment states, universe ids, placeholder kinds,
 * RecyclerView view types and one request code. It has no state or logic. Every member is a
 * compile-time constant, so Java copies its value into the classes that use it, and those classes
 * must be recompiled after a value changes.
 */
package il.net.sysazo.sharedvod.ui;

public class UIConstants {

    /**
     * Key name for the language preference. If values are saved under it, changing this string
     * leaves them unreachable.
     */
    public static final String LANGUAGE_PREFRENCES = "user_language_prefrence";
    /**
     * iw is the older ISO 639 code for Hebrew and he is the current one, so any comparison against
     * this value must use iw.
     */
    public static final String LANGUAGE_PREFRENCES_Hebrew = "iw";
    public static final String LANGUAGE_PREFRENCES_English = "en";
    /**
     * The default is the same string as the English value, so code comparing against either one
     * treats the default as English.
     */
    public static final String LANGUAGE_PREFRENCES_Default = "en";

    /**
     * Fragment tag strings. If fragments are found by tag, each value must stay unique, since two
     * equal tags would match the same fragment.
     */
    public static final String FRAGMENT_TAGS_More = "more";
    public static final String FRAGMENT_TAGS_Young = "young";
    public static final String FRAGMENT_TAGS_Genre1 = "genre1";
    public static final String FRAGMENT_TAGS_Radio = "radio";
    public static final String FRAGMENT_TAGS_Movie = "movie";
    public static final String FRAGMENT_TAGS_Series = "series";
    public static final String FRAGMENT_TAGS_Series_one = "series_one";
    public static final String FRAGMENT_TAGS_Linear = "linear_fragment";
    public static final String FRAGMENT_TAGS_Video = "video";
    public static final String FRAGMENT_TAGS_All_Channels_grid = "all_channels_grid_fragment";
    public static final String FRAGMENT_TAGS_Movies_grid = "movies_grid";
    public static final String FRAGMENT_TAGS_Series_grid = "series_grid";
    public static final String FRAGMENT_TAGS_Favorites = "favorites";
    public static final String FRAGMENT_TAGS_NEW_Video_fragment = "new_video_fragment";
    public static final String FRAGMENT_TAGS_Carousels = "carousels_fragment";
    public static final String FRAGMENT_TAGS_Assets_grid = "assets_grid";
    public static final String FRAGMENT_TAGS_Favorite_linear_channels = "favorite_linear_channels";
    public static final String FRAGMENT_TAGS_Generic_fragment = "generic_fragment";
    public static final String FRAGMENT_TAGS_ANDROID_TV_Login_fragment = "tv_login_fragment";
    public static final String FRAGMENT_TAGS_Catchup_Main_Fragment = "fragment_tags_catchup_main_fragment";

    public static final String FRAGMENT_TAGS_MyWatch_Fragment = "my_watch_fragment";
    public static final String FRAGMENT_TAGS_MyWatch_Downloads_Fragment = "my_watch_downloads_fragment";
    public static final String FRAGMENT_TAGS_MyWatch_Download_Item_Details_fragment = "my_watch_download_item_details_fragment";
    public static final String FRAGMENT_TAGS_MyWatch_Favorite_Vods_Grid_Fragment = "my_watch_favorite_vods_grid_fragment";
    public static final String FRAGMENT_TAGS_MyWatch_Favorite_Channels_Grid_Fragment = "my_watch_favorite_channels_grid_fragment";


    public static final String FRAGMENT_TAGS_Downloads_Fragment = "downloads_fragment";
    public static final String FRAGMENT_TAGS_Downloads_Manager = "downloads_manager";
    public static final String FRAGMENT_TAGS_Downloads_Manager_settings_Fragment = "downloads_manager_settings";
    public static final String FRAGMENT_TAGS_Shows_listings = "shows_listings";
    public static final String FRAGMENT_TAGS_Web_view = "web_view_fragment";
    public static final String FRAGMENT_TAGS_Notifications_And_Reminders_fragment = "notifications_and_reminders_fragment";
    public static final String FRAGMENT_TAGS_ANDROID_TV_Young_universe = "young_universe";
    public static final String FRAGMENT_TAGS_ANDROID_TV_Movies_universe = "movies_universe";
    public static final String FRAGMENT_TAGS_ANDROID_TV_Series_universe = "series_universe";
    public static final String FRAGMENT_TAGS_ANDROID_TV_Support = "support_fragment";
    public static final String FRAGMENT_TAGS_ANDROID_TV_Massages_and_remainders = "massages_and_remainders_fragment";
    public static final String FRAGMENT_TAGS_ANDROID_TV_Terms_and_conditions = "terms_and_conditions_fragment";
    public static final String Fragment_TAGS_ChannelCatchup = "fragment_tags_channelcatchup";


    //related to Catch Up
    public static final String FRAGMENT_TASG_CATCHUP_TVSHOW_FRAGMENT = "TV_SHOW_FRAGMENT";

    //related to Video flow
    public static final int VIDEO_FRAGMENT_STATE_CHANNEL_EVENTS_ACTIVITY = 0;
    /**
     * Only two states exist, 0 and 1, and any other int matches neither constant.
     */
    public static final int VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY = 1;

    //Related to Universes Ids
    public static final int FAVORITES_UNIVERSE_ID = 600;
    /**
     * My Watch uses 0, the same value as an unset int field. An id left at its default, such as in
     * a LinearNavigationScreen built with no arguments, therefore compares equal to it.
     */
    public static final int MY_WATCH_UNIVERSE_ID = 0;
    public static final int DOWNLOADS_2_GO_UNIVERSE_ID = 500;
    public static final int CATCH_UP = 72;
    public static final int LINEAR_UNIVERSE_ID = 42;

    //related to My Watch
    public static final String FRAGMENT_MY_WATCH_ALL_ITEMS_FROM_CAROUSEL_CLICK = "fragment_my_watch_all_items_from_carousel_click";
    public static final String FRAGMENT_MY_WATCH_BACK_FROM_ALL_ITEMS = "fragment_my_watch_back_from_all_items";








    /**
     * Placeholder kinds 0 to 3 overlap the view type numbers below. They are separate sets, so
     * values from the two sets must not be compared with each other.
     */
    public static final int PLACEHOLDERS_PROMOTION = 0;
    public static final int PLACEHOLDERS_MOVIE = 1;
    public static final int PLACEHOLDERS_SERIES = 2;
    public static final int PLACEHOLDERS_LARGE = 3;
    /**
     * View type ids must be distinct within any adapter that mixes them; 2 and 6 to 8 are not
     * assigned here.
     */
    public static final int VIEW_HOLDERS_VIEW_TYPES_Promoted_node = 0;
    public static final int VIEW_HOLDERS_VIEW_TYPES_Promoted_editorial = 1;
    public static final int VIEW_HOLDERS_VIEW_TYPES_Horizontal_scroll_generic = 3;
    public static final int VIEW_HOLDERS_VIEW_TYPES_GRID_editorial = 4;
    public static final int VIEW_HOLDERS_VIEW_TYPES_GRID_node = 5;
    public static final int PUSH_NOTIFICATIONS_REQUEST = 9990;

    /**
     * The values 9 to 13 come after a gap above 5, so they do not collide with the earlier view
     * types.
     */
    public static final int VIEW_HOLDERS_VIEW_TYPES_CHANNEL_CURRENT_Program = 9;
    public static final int VIEW_HOLDERS_VIEW_TYPES_CHANNEL_Program = 10;
    public static final int VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_LINEAR_FAVORITE = 11;
    public static final int VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_VOD_FAVORITE = 12;
    public static final int VIEW_HOLDERS_VIEW_TYPES_MY_WATCH_DOWNLOADS = 13;
}
