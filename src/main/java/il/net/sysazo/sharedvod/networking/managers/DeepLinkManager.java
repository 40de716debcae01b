/*
 * Turns a raw deep link string into a DeepLink stored on the app-wide manager, and separately
 * holds an optional external URL. parseDeepLink cuts away everything before the first "universeId"
 * marker. It then splits the rest on "?" into key:value pieces, loads them into a HashMap, and
 * builds the DeepLink from the isEditorial, eventId and universeId entries. deepLinkIsAvailable
 * and handleDeepLink work from that stored link. The external URL has its own setter, getter and
 * clear, with null meaning none.
 */
package il.net.sysazo.sharedvod.networking.managers;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLink;
import il.net.sysazo.sharedvod.networking.models.deep_link.DeepLinkType;
import il.net.sysazo.sharedvod.networking.network_managers.DeepLinkNetworkManager;

import java.util.HashMap;

public class DeepLinkManager {

    public static final String DEEP_LINK = "deeplink";
    public static final String DEEP_LINK_MANAGER = "DEEP_LINK";
    public static final String DEEP_LINK_MANAGER_BUNDLE = "DEEP_LINK_BUNDLE";
    /**
     * Key looked up in the parsed map by initialDeepLinkObject, like the universe and editorial
     * keys below.
     */
    private static final String DEEP_LINK_EVENT_ID = "eventId";
    /**
     * Last parsed link; it stays null until parseDeepLink yields at least one key:value pair.
     */
    private DeepLink deepLink;
    /**
     * Also serves as the marker where the real link text starts, and as the test that the first
     * piece holds the universe pair.
     */
    private static final String DEEP_LINK_UNIVERSE_ID = "universeId";
    private static final String DEEP_LINK_IS_EDITORIAL = "isEditorial";

    /**
     * Kept apart from the deep link; null means no external link is pending.
     */
    private String externalUrl = null;

    public DeepLinkManager() {
        DeepLinkNetworkManager.init();//Initialise the network manager
    }

    /**
     * DeepLinkManager object set and get
     */
    public void setDeepLink(DeepLink deepLink) {
        this.deepLink = deepLink;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    /**
     * Hand the deep link to the metadata manager
     */
    public void handleDeepLink() {
        AppController.getMetaDataManager().handlerDeepLink();
    }

    /**
     * Check if there is a deep link whose universe exists
     */
    public boolean deepLinkIsAvailable() {

        // With no parsed link there is nothing to open; otherwise the link counts only when
        // ContentHelperUtils knows its universe id.
        if (deepLink == null) {
            return false;
        } else {
            return ContentHelperUtils.isUniverseIDExists(deepLink.getUniverseID());
        }
    }

    /**
     * Start deep link to parse
     */
    public void parseDeepLink(String deepLinkStr) {
        //get the real string without the prefix string
        deepLinkStr = getRealStringWithoutPrefix(deepLinkStr);
        // An empty result means the input had no universeId marker, because stripping then removes
        // the whole string, or the input was empty.
        if (deepLinkStr == null || deepLinkStr.isEmpty()) {
            return;
        }
        // split the param from deep
        String[] deepLinkInput = splitBy(deepLinkStr, "\\?");

        //split the deep link param - key value
        if (deepLinkInput[0].contains(DEEP_LINK_UNIVERSE_ID)) {
            // Parsing goes ahead only when the first piece holds the universe key. For example,
            // "universeId:5?eventId:7?isEditorial:1" gives the map {universeId=5, eventId=7,
            // isEditorial=1}.
            HashMap<String, String> deepLinkInputMap = setKeyValueFromString(deepLinkInput);
            if (!deepLinkInputMap.isEmpty()) {
                DeepLink deepLink = initialDeepLinkObject(deepLinkInputMap);
                // The link is stored on the manager held by AppController. A string that gives no
                // pairs leaves any previous link in place.
                AppController.getDeepLinkManager().setDeepLink(deepLink);
            }
        }
    }

    /**
     * @param deepLinkStr this param set even without "deeplink" string
     *                    the method find the real deep link string
     */
    private String getRealStringWithoutPrefix(String deepLinkStr) {

        String[] deepLinkInputWithoutDescription = splitBy(deepLinkStr, DEEP_LINK_UNIVERSE_ID);
        String realDeepLinkPrefix = deepLinkInputWithoutDescription[0];
        if (realDeepLinkPrefix != null) {
            // replace removes every occurrence of the prefix, not only the leading one.
            deepLinkStr = deepLinkStr.replace(realDeepLinkPrefix, "");
        } else {
            deepLinkStr = null;
        }
        return deepLinkStr;

    }

    /**
     * @param deepLinkStr split regular expression
     *                    split String by expression
     */
    private String[] splitBy(String deepLinkStr, String splitBy) {

        // The separator is a regular expression, which is why parseDeepLink passes an escaped
        // question mark; trailing empty pieces are dropped.
        return deepLinkStr.split(splitBy);
    }

    private HashMap<String, String> setKeyValueFromString(String[] deepLinkInput) {
        HashMap<String, String> deepLinkInputMap = new HashMap<>();
        for (String aDeepLinkInputMap : deepLinkInput) {
            if (aDeepLinkInputMap != null) {
                // Only the first two parts count, so "eventId:7:x" gives key eventId and value 7.
                // A piece without a colon is skipped, and a repeated key keeps its last value.
                String[] keyValueArray = aDeepLinkInputMap.split(":");
                String key = keyValueArray[0];
                if (key != null && keyValueArray.length > 1) {
                    String value = keyValueArray[1];
                    if (value != null) {
                        deepLinkInputMap.put(key, value);
                    }
                }
            }
        }
        return deepLinkInputMap;
    }

    private DeepLink initialDeepLinkObject(HashMap<String, String> deepLinkInputMap) {
        DeepLinkType type = null;
        // An isEditorial value of "1" gives EDITORIAL and any other value gives NODE; a missing
        // key leaves the type null.
        if (deepLinkInputMap.get(DEEP_LINK_IS_EDITORIAL) != null) {
            if ("1".equals(deepLinkInputMap.get(DEEP_LINK_IS_EDITORIAL))) {
                type = DeepLinkType.EDITORIAL;
            } else {
                type = DeepLinkType.NODE;
            }
        }
        // Missing keys pass null ids into the DeepLink.
        String eventId = deepLinkInputMap.get(DEEP_LINK_EVENT_ID);
        String universeId = deepLinkInputMap.get(DEEP_LINK_UNIVERSE_ID);

        return new DeepLink(type, eventId, universeId);

    }

    /**
     * external link object set and get
     */
    public boolean externalLinkIsAvailable() {
        return externalUrl != null;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void clearExternalUrl() {
        this.externalUrl = null;
    }


}
