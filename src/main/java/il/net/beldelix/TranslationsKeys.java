/*
 * Holds named string constants, grouped by screen or popup, with no methods or state. Most values
 * are short identifier-like keys that often repeat the field name. Any code matching them against
 * stored entries compares the value, not the field name, so a value must keep its exact case and
 * spelling. Some values differ from their field names by case, a suffix or another group's prefix,
 * and two pairs of fields share one value. The download permission group is different: it holds
 * finished message and button text in two variants rather than keys.
 */
package il.net.beldelix;

/**
 * Every member is a public static final String set from a literal, so each is a compile-time
 * constant that Java copies into the classes that use it. If a value changes, those classes must
 * be recompiled, or they keep the old string. The class itself carries no instance data.
 */
public class TranslationsKeys {
    //Lead-Form
    public static final String LEAD_FORM_HEADER = "Leadform_header";
    public static final String LEAD_FORM_SUR_NAME_HOLDER= "LeadForm_SurNameHolder";
    public static final String LEAD_FORM_NAME_HOLDER= "LeadForm_NameHolder";
    public static final String LEAD_FORM_EMAIL_HOLDER= "LeadForm_EmailHolder";
    public static final String LEAD_FORM_MOBILE_HOLDER= "LeadForm_MobileHolder";
    /**
     * This value also uses the "Leadform_" spelling, like the header key above, and differs from
     * the "LeadForm_TOU" key on the next line only by its suffix.
     */
    public static final String LEAD_FORM_TOU_LINK_STRING= "Leadform_TOU_LinkString";
    public static final String LEAD_FORM_TOU= "LeadForm_TOU";
    public static final String LEAD_FORM_BUTTON= "LeadForm_Button";
    public static final String LEAD_FORM_TEXT= "LeadForm_text";
    public static final String LEAD_FORM_MARKETING_CONSENT= "LeadForm_MarketingConsent";

    //fast login keys
    public static final String FreshLoginDisclaimerMessageText= "FreshLoginDisclaimerMessageText";
    public static final String FreshLoginDisclaimerButtonText= "FreshLoginDisclaimerButtonText";


    //MyWatch
    public static final String MyWatch_NoInternetConnection_ForeignIP_PopupMessage="MyWatch_NoInternetConnection_ForeignIP_PopupMessage";
    public static final String MY_WATCH_NO_INTERNET_CONNECTION_FOREIGN_IP_POPUP_MESSAGE="MyWatch_NoInternetConnection_ForeignIP_PopupMessage";

    //Downloads
    public static final String D2GO_state_running = "D2GO_state_running";
    public static final String D2GO_state_success = "D2GO_state_success";
    public static final String D2GO_state_pause = "D2GO_state_pause";
    //download permission popup
    public static final String D2GO_Permission_popup_description = "\u05d4\u05d9\u05d9,\n\n\u05e9\u05e0\u05d9\u05d9\u05d4 \u05dc\u05e4\u05e0\u05d9 \u05e9\u05de\u05ea\u05d7\u05d9\u05dc\u05d9\u05dd ...\u05db\u05d3\u05d9 \u05dc\u05d0\u05e4\u05e9\u05e8 \u05dc\u05e0\u05d5 \u05dc\u05e0\u05d4\u05dc \u05d0\u05ea \u05d4\u05d7\u05d9\u05d1\u05d5\u05e8 \u05e9\u05dc\u05da \u05d1\u05e6\u05d5\u05e8\u05d4 \u05de\u05d0\u05d5\u05d1\u05d8\u05d7\u05ea \u05d5\u05e8\u05e6\u05d9\u05e4\u05d4 \u05e0\u05e6\u05d8\u05e8\u05da \u05de\u05de\u05da \u05d2\u05d9\u05e9\u05d4 \u05dc\u05e7\u05e8\u05d9\u05d0\u05ea \u05de\u05e6\u05d1 \u05d4\u05d8\u05dc\u05e4\u05d5\u05df.\n\n\u05d0\u05e0\u05d0 \u05d0\u05e9\u05e8 \u05d0\u05ea \u05d4\u05d2\u05d9\u05e9\u05d4 \u05d1\u05d1\u05e7\u05e9\u05ea \u05d4\u05d4\u05e8\u05e9\u05d0\u05d4 \u05e9\u05ea\u05d5\u05e4\u05d9\u05e2 \u05dc\u05d0\u05d7\u05e8 \u05d4\u05d5\u05d3\u05e2\u05d4 \u05d6\u05d5.";
    /**
     * This holds the literal button text that goes with the message above, and is not a key.
     */
    public static final String D2GO_Permission_popup_description_btn = "\u05de\u05d0\u05e9\u05e8";
    public static final String D2GO_Permission_popup_description_ES = "Nova TV solicita acceso a su tel\u00e9fono garantizar una mejor experiencia en el uso de esta aplicaci\u00f3n. Presione aceptar para continuar.";
    /**
     * This holds the literal button label that goes with the message above.
     */
    public static final String D2GO_Permission_popup_description_btn_ES = "Confirmar";

    /**
     * This variant is for the case where the permission was denied. Its first two paragraphs are
     * identical to the request message above, and only the last paragraph differs. That paragraph
     * contains escaped double quotes (\"), which end up inside the string as literal quote marks.
     */
    public static final String D2GO_Permission_denied_popup_description = "\u05d4\u05d9\u05d9,\n\n\u05e9\u05e0\u05d9\u05d9\u05d4 \u05dc\u05e4\u05e0\u05d9 \u05e9\u05de\u05ea\u05d7\u05d9\u05dc\u05d9\u05dd ...\u05db\u05d3\u05d9 \u05dc\u05d0\u05e4\u05e9\u05e8 \u05dc\u05e0\u05d5 \u05dc\u05e0\u05d4\u05dc \u05d0\u05ea \u05d4\u05d7\u05d9\u05d1\u05d5\u05e8 \u05e9\u05dc\u05da \u05d1\u05e6\u05d5\u05e8\u05d4 \u05de\u05d0\u05d5\u05d1\u05d8\u05d7\u05ea \u05d5\u05e8\u05e6\u05d9\u05e4\u05d4 \u05e0\u05e6\u05d8\u05e8\u05da \u05de\u05de\u05da \u05d2\u05d9\u05e9\u05d4 \u05dc\u05e7\u05e8\u05d9\u05d0\u05ea \u05de\u05e6\u05d1 \u05d4\u05d8\u05dc\u05e4\u05d5\u05df.\n\n\u05d0\u05e0\u05d0 \u05d0\u05e9\u05e8 \u05d0\u05ea \u05d4\u05d2\u05d9\u05e9\u05d4 \u05dc-\"\u05d8\u05dc\u05e4\u05d5\u05df\" \u05d1\u05ea\u05e4\u05e8\u05d9\u05d8 \u05d4\u05e8\u05e9\u05d0\u05d5\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4 \u05e9\u05d1\u05de\u05e1\u05da \u05d4\u05d2\u05d3\u05e8\u05d5\u05ea \u05d4\u05de\u05db\u05e9\u05d9\u05e8";
    /**
     * This holds the literal button text for the denied popup, and is not a key.
     */
    public static final String D2GO_Permission_denied_popup_description_btn = "\u05dc\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea";
    /**
     * This holds the second-language denied text. It opens with the same sentence as the request
     * variant, then adds a \n\n break and a paragraph with literal quote marks around two menu
     * names.
     */
    public static final String D2GO_Permission_denied_popup_description_ES = "Nova TV solicita acceso a su tel\u00e9fono garantizar una mejor experiencia en el uso de esta aplicaci\u00f3n.\n\nPermita el acceso al \"tel\u00e9fono\" en la pantalla de permisos de la aplicaci\u00f3n Nova TV en el men\u00fa \"configuraci\u00f3n del dispositivo\" de su dispositivo m\u00f3vil";
    /**
     * This holds the literal button label for the second-language denied popup.
     */
    public static final String D2GO_Permission_denied_popup_description_btn_ES = "Configuraci\u00f3n";

    /**
     * Unlike the permission fields around it, this one holds a key whose value equals its name,
     * not finished text.
     */
    public static final String D2GO_storagePermission_denied_popup_description = "D2GO_storagePermission_denied_popup_description";

    //downloads common
    public static final String D2GO_DownloadItem_UnknownDownloadSizeText="D2GO_DownloadItem_UnknownDownloadSizeText";
    public static final String D2GO_DownloadFlow_DownloadFailurePopup_TopTitle="D2GO_DownloadFlow_DownloadFailurePopup_TopTitle";
    public static final String D2GO_DownloadFlow_DownloadExpiredPopup_TopTitle="D2GO_DownloadFlow_DownloadExpiredPopup_TopTitle";
    public static final String D2GO_DownloadFlow_DownloadExpiredPopup_SubTitle="D2GO_DownloadFlow_DownloadExpiredPopup_SubTitle";
    public static final String D2GO_DownloadFlow_InsufficientStorageSize_Title="D2GO_DownloadFlow_InsufficientStorageSize_Title";

    //Playing Stopped Error
    public static final String D2GO_PlayingStopedError_message = "D2GO_PlayingStopedError_message";
    public static final String D2GO_PlayingStopedError_btn_text = "D2GO_PlayingStopedError_btn_text";

    //download items screen
    public static final String D2GO_DownloadsItemsScreen_DeleteActionTitle="D2GO_DownloadsItemsScreen_DeleteActionTitle";
    public static final String D2GO_DownloadsItemsScreen_TopTitle="D2GO_DownloadsItemsScreen_TopTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_TopTitle="D2GO_DownloadsItemsScreen_NoDownloads_TopTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_InsufficientStorageTitle="D2GO_DownloadsItemsScreen_NoDownloads_InsufficientStorageTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_SufficientStorageTitle="D2GO_DownloadsItemsScreen_NoDownloads_SufficientStorageTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadPrefixTitle="D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadPrefixTitle";
    public static final String D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadSuffixTitle="D2GO_DownloadsItemsScreen_NoDownloads_HowToDownloadSuffixTitle";

    //download flow - download clicked
    public static final String D2GO_DownloadFlow_DownloadClicked_PopupCancelAction_BTN="D2GO_DownloadFlow_DownloadClicked_PopupCancelAction_BTN";

    //download flow - finished download clicked
    public static final String D2GO_DownloadFlow_FinishedDownloadClicked_PopupDeleteAction_BTN="D2GO_DownloadFlow_FinishedDownloadClicked_PopupDeleteAction_BTN";

    //download flow - continue download clicked
    public static final String D2GO_DownloadFlow_ContinueDownloadClicked_PopupDeleteAction_BTN="D2GO_DownloadFlow_ContinueDownloadClicked_PopupDeleteAction_BTN";
    public static final String D2GO_DownloadFlow_ContinueDownloadClicked_PopupContinueAction_BTN="D2GO_DownloadFlow_ContinueDownloadClicked_PopupContinueAction_BTN";


    //pause download clicked
    public static final String D2GO_DownloadFlow_PauseDownloadClicked_PopupDeleteAction_BTN="D2GO_DownloadFlow_PauseDownloadClicked_PopupDeleteAction_BTN";
    public static final String D2GO_DownloadFlow_PauseDownloadClicked_PopupPauseAction_BTN="D2GO_DownloadFlow_PauseDownloadClicked_PopupPauseAction_BTN";

    //download settings screen
    public static final String D2GO_DownloadsSettingsScreen_TopTitle="D2GO_DownloadsSettingsScreen_TopTitle";
    public static final String D2GO_DownloadsSettingsScreen_StorageAvailable_Title="D2GO_DownloadsSettingsScreen_StorageAvailable_Title";
    public static final String D2GO_DownloadsSettingsScreen_InternalStorage_Title="D2GO_DownloadsSettingsScreen_InternalStorage_Title";
    public static final String D2GO_DownloadsSettingsScreen_ExternalStorage_Title="D2GO_DownloadsSettingsScreen_ExternalStorage_Title";
    public static final String D2GO_DownloadsSettingsScreen_ExternalStorage_Missing="D2GO_DownloadsSettingsScreen_ExternalStorage_Missing";
    /**
     * The value spells "Selelction" just as the field name does; since only the value is compared,
     * renaming the field is harmless, but editing the value changes which entry it finds.
     */
    public static final String D2GO_DownloadsSettingsScreen_DownloadStorageSelelction_Title="D2GO_DownloadsSettingsScreen_DownloadStorageSelelction_Title";
    public static final String D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnly ="D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnly";
    public static final String D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnlyInfo ="D2GO_DownloadsSettingsScreen_NetworkDownload_WifiOnlyInfo";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_TopTitle="D2GO_DownloadsSettingsScreen_VideoQuality_TopTitle";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_MediumTitle="D2GO_DownloadsSettingsScreen_VideoQuality_MediumTitle";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_MediumInfoTitle="D2GO_DownloadsSettingsScreen_VideoQuality_MediumInfoTitle";
    /**
     * The value repeats the field name with "Screenn"; the same rule applies as for the
     * storage-selection key above.
     */
    public static final String D2GO_DownloadsSettingsScreenn_VideoQuality_HighTitle="D2GO_DownloadsSettingsScreenn_VideoQuality_HighTitle";
    public static final String D2GO_DownloadsSettingsScreen_VideoQuality_HighInfoTitle="D2GO_DownloadsSettingsScreen_VideoQuality_HighInfoTitle";


    //download settings dialog
    public static final String D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_Title="D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_Title";
    public static final String D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_SettingsBTN="D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_SettingsBTN";
    public static final String D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_CancelBTN="D2GO_DownloadFlow_DownloadsSettings_DoesntMatchCurrentConnection_CancelBTN";

    //end of buffer
    public static final String D2GO_EndOfBuffer_Online_btn = "D2GO_EndOfBuffer_Online_btn";
    public static final String D2GO_EndOfBuffer_Online_message = "D2GO_EndOfBuffer_Online_message";

    //license expired
    public static final String D2GO_LicenseExpired_OnlinePopup_MessageText = "D2GO_LicenseExpired_OnlinePopup_MessageText";
    public static final String D2GO_LicenseExpired_OnlinePopup_RenewLicenseBTN = "D2GO_LicenseExpired_OnlinePopup_RenewLicenseBTN";
    public static final String D2GO_LicenseExpired_OfflinePopup_MessageText = "D2GO_LicenseExpired_OfflinePopup_MessageText";
    public static final String D2GO_LicenseExpired_OfflinePopup_SettingsBTN = "D2GO_LicenseExpired_OfflinePopup_SettingsBTN";
    /**
     * The value uses "OnlinePopup" although the field name says Offline, so this field reaches the
     * entry stored under the online key string.
     */
    public static final String D2GO_LicenseExpired_OfflinePopup_DeleteDownloadBTN = "D2GO_LicenseExpired_OnlinePopup_DeleteDownloadBTN";
    public static final String D2GO_LicenseExpired_RenewSuccessPopup_MessageText = "D2GO_LicenseExpired_RenewSuccessPopup_MessageText";
    /**
     * The value is "D2GO_LicenseExpired_OnlinePopup_DismissBTN", not a RenewSuccessPopup name, so
     * it matches whatever entry is stored under that string.
     */
    public static final String D2GO_LicenseExpired_RenewSuccessPopup_DismissBTN = "D2GO_LicenseExpired_OnlinePopup_DismissBTN";
    public static final String D2GO_LicenseExpired_RenewFailurePopup_MessageText = "D2GO_LicenseExpired_RenewFailurePopup_MessageText";
    public static final String D2GO_LicenseExpired_RenewFailurePopup_DismissBTN = "D2GO_LicenseExpired_RenewFailurePopup_DismissBTN";

    //no internet connection
    public static final String D2GO_NoInternetConnection_PopupTitle="D2GO_NoInternetConnection_PopupTitle";
    public static final String D2GO_NoInternetConnection_PopupMessage="D2GO_NoInternetConnection_PopupMessage";
    /**
     * The value ends in "_NEW", which the field name does not show, so this field reaches the
     * "_NEW" entry.
     */
    public static final String D2GO_NoInternetConnection_PopupActionBTN="D2GO_NoInternetConnection_PopupActionBTN_NEW";
    public static final String D2GO_NoInternetConnection_PopupFallbackBTN="D2GO_NoInternetConnection_PopupFallbackBTN";

    public static final String D2GO_NoInternetConnection_ForeignIP_PopupTitle="D2GO_NoInternetConnection_ForeignIP_PopupTitle";
    public static final String D2GO_NoInternetConnection_ForeignIP_PopupMessage="D2GO_NoInternetConnection_ForeignIP_PopupMessage";
    public static final String D2GO_NoInternetConnection_ForeignIP_PopupMessage_new="D2GO_NoInternetConnection_ForeignIP_PopupMessage_new";

    //no internet connection - main screen
    public static final String D2GO_NoInternetConnection_MainScreen_NoDataTitle="D2GO_NoInternetConnection_MainScreen_NoDataTitle";
    public static final String D2GO_NoInternetConnection_MainScreen_RecoveryTitle="D2GO_NoInternetConnection_MainScreen_RecoveryTitle";

    /**
     * These values are short and mostly lower case, without a group prefix, so each one must not
     * collide with a key elsewhere.
     */
    public static final String ALL = "all";
    public static final String FAVORITE_EMPTY_LINEAR = "Favorite_Empty_Linear";
    public static final String MORE_BTN = "more_btn";

    // Play side menu
    public static final String Play_Side_Menu_Download_Settings = "Play_sideMenu_downloadSettings";

    // Side menu
    public static final String SideMenu_VisitUs_Title = "SideMenu_VisitUs_Title";
    public static final String SideMenu_PoweredBy_Title = "SideMenu_PoweredBy_Title";


    /**
     * A bare lower-case key with no group prefix.
     */
    public static final String EPG = "epg";

    public static final String NO_CURRENT_PROGRAMS = "no_current_program";
    public static final String FILTER = "filter";

    public static final String SMALL_PLAYER_LIVE = "small_player_live";
    /**
     * The field name says MORE_INFO but the value spells "more_information".
     */
    public static final String SMALL_PLAYER_MORE_INFO = "small_player_more_information";

    /**
     * Here the value is "Flight_mode_alert", while the field name says MESSAGE.
     */
    public static final String FLIGHT_MODE_MESSAGE = "Flight_mode_alert";
    public static final String POP_UP_ATTENTION = "popup_attention";
    public static final String POP_UP_OK = "popup_ok";
    /**
     * The value is "popup_content_not_in_package", which does not mirror the field name.
     */
    public static final String POP_UP_CONTENT_MESSAGE_NOT_ACQUIRED = "popup_content_not_in_package";
    public static final String SEARCH_HINT = "Search_hint";
    public static final String SEARCH_HISTORY = "Search_history";
    public static final String SEARCH_CLEAR_HISTORY_BTN = "Search_clear_history_btn";
    public static final String SEARCH_NO_RESULTS = "Search_no_results";
    /**
     * These values mix cases: "startover" is all lower case, while the catch-up keys start with
     * capitals.
     */
    public static final String START_OVER = "startover";
    public static final String CATCHUP_YESTERDAY = "CatchUp_Yesterday";
    public static final String CATCHUP_TODAY = "CatchUp_Today";
    public static final String CATCHUP_CONTINUE_WATCHING = "CatchUp_ContinueWatching";
    public static final String SET_REMINDER = "set_reminder";
    public static final String SET_RECORD = "set_record";
    /**
     * These two values key the choice between viewing and downloading.
     */
    public static final String VIEWING_OPTIONS_CHOOSE = "choose_ViewOption";
    public static final String VIEWING_OPTIONS_DOWNLOAD = "choose_DownloadOption";
    /**
     * These carousel title keys share the "MyWatch_Carousel_" prefix. The "Empty" keys below are
     * the counterparts used when a carousel has no items.
     */
    public static final String MY_WATCH_CAROUSEL_ALL_TITLE = "MyWatch_Carousel_All_Title";
    public static final String MY_WATCH_CAROUSEL_DOWNLOADS_TITLE = "MyWatch_Carousel_Downloads";
    public static final String MY_WATCH_CAROUSEL_FAVORITE_CHANNELS_TITLE = "MyWatch_Carousel_FavoriteChannels";
    public static final String MY_WATCH_CAROUSEL_FAVORITE_VOD_TITLE = "MyWatch_Carousel_FavoriteVOD";

    public static final String MY_WATCH_CAROUSEL_EMPTY_DOWNLOADS_TITLE = "MyWatch_Carousel_Empty_Downloads";
    public static final String MY_WATCH_CAROUSEL_EMPTY_FAVORITE_CHANNELS_TITLE = "MyWatch_Carousel_Empty_FavoriteChannels";
    public static final String MY_WATCH_CAROUSEL_EMPTY_FAVORITE_VOD_TITLE = "MyWatch_Carousel_Empty_FavoriteVOD";

    // Translations Asset Keys
    public static final String TranslationAsset_Season = "Season";
    public static final String TranslationAsset_Chapter = "Chapter";
    public static final String TranslationAsset_Minutes = "Minutes";

    //Disconnect account popup translations keys
    public static final String DISCONNECT_DESCRIPTION_TEXT = "Disconnect_descriptionTex";
    public static final String DISCONNECT_CANCEL_BTN = "Disconnect_cancelBtn";
    public static final String DISCONNECT_OK_BTN = "Disconnect_confirmBtn";

    //Login
    public static final String RESEND_TOKEN = "Resend_token";

    //Fresh login
    public static final String LOGIN_NOT_REGIASTERED_TITLE = "Login_not_registered_title";
    public static final String LOGIN_NOT_REGIASTERED_BUTTON = "Login_not_registerd_button";
    public static final String LOGIN_NOT_SIGN_IN = "Login_notSignIn";

    //Fresh login
    public static final String LOGIN_SEND_TOKEN_BUTTON = "Login_sendtokenbutton";

    public static final String BIG_PLAYER_CHANNEL = "big_player_channel";
    public static final String FAVORITES_CHANNEL_TITLE = "favorite_channel_title";

    public static final String LOGIN_SIGN_UP_BUTTON = "Login_signUpButton";
    public static final String REGISTER_BUTTON_TEXT = "RegisterButtonText";
    public static final String LOGIN_RESEND_SMS_TOKEN= "Login_resendsmstoken";
    public static final String LOGIN_TOKEN_CODE_PLACEHOLDER= "Login_tokencode_placeholder";
    public static final String BACKPRESS_TOAST= "Backpress_toast";


    //translations login

    public static final String TranslationLogin_LoginButton = "Login_loginButton";
    public static final String TranslationLogin_FirstFieldPlaceHolder = "Login_firstFieldPlaceHolder";
    public static final String TranslationLogin_SecondFieldPlaceHolder = "Login_secondFieldPlaceHolder";
    public static final String TranslationLogin_TermsCheckbox = "Login_termsCheckbox";
    /**
     * This field and the next share the value "General_popupBtnOk", so they are two names for one
     * entry.
     */
    public static final String TranslationGeneral_popupBtn = "General_popupBtnOk";
    public static final String General_popupBtnOk = "General_popupBtnOk";
    /**
     * The value "Login_chooseSiteTitle" is unrelated to the field name, so search by the value
     * when tracing its use.
     */
    public static final String ACCOUNTS_PICKER_DIALOG_TITLE = "Login_chooseSiteTitle";

    // Favorites
    public static final String TranslationFavorite_Empty = "Favorite_Empty";

    /**
     * The value is "play_contentlocked", in lower case.
     */
    public static final String TranslationGeneralContentLocked = "play_contentlocked";

    //linear live-only popup
    public static final String LinearPlayerDisabledRollingBufferTitle = "LinearChannel_LiveOnlyPopup_Title";
    public static final String LinearPlayerDisabledRollingBufferMessage = "LinearChannel_LiveOnlyPopup_Message";

    //Parental Control Popup
    //Activation
    public static final String ParentalControlPopup_Activation_TitleText = "ParentalControlPopup_Activation_TitleText";
    public static final String ParentalControlPopup_Activation_MessageText ="ParentalControlPopup_Activation_MessageText";
    public static final String ParentalControlPopup_Activation_DisclaimerText ="ParentalControlPopup_Activation_DisclaimerText";
    public static final String ParentalControlPopup_Activation_OkText ="ParentalControlPopup_Activation_OkText";
    public static final String ParentalControlPopup_Activation_CancelText ="ParentalControlPopup_Activation_CancelText";




    //Cancel
    public static final String ParentalControlPopup_Cancelation_TitleText = "ParentalControlPopup_Cancelation_TitleText";
    public static final String ParentalControlPopup_Cancelation_MessageText ="ParentalControlPopup_Cancelation_MessageText";
    public static final String ParentalControlPopup_Cancelation_FailureText ="ParentalControlPopup_Cancelation_FailureText";
    public static final String ParentalControlPopup_Cancelation_OkText ="ParentalControlPopup_Cancelation_OkText";
    public static final String ParentalControlPopup_Cancelation_CancelText ="ParentalControlPopup_Cancelation_CancelText";

    //PurchaseChannel
    public static final String PurchaseChannelPopup_Title ="PurchaseChannelPopup_Title";

    //Universe Locked
    public static final String ParentalControlPopup_UniverseLocked_TitleText ="ParentalControlPopup_UniverseLocked_TitleText";
    public static final String ParentalControlPopup_UniverseLocked_MessageText ="ParentalControlPopup_UniverseLocked_MessageText";
    public static final String ParentalControlPopup_UniverseLocked_OkText ="ParentalControlPopup_UniverseLocked_OkText";


}
