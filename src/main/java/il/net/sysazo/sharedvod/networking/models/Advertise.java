/*
 * Holds an advertisement's display delay, image location and link fields. Setters turn null or
 * empty strings into null, and the image path gets the media-server prefix from the
 * GeneralDeclaration singleton.
 */
package il.net.sysazo.sharedvod.networking.models;

import il.net.beldelix.GeneralDeclaration;

public class Advertise {

    /**
     * Stored in milliseconds, although the constructor argument and getter name say seconds.
     */
    private int delayTime;
    private String imagePath;
    private String urlDeepLink;
    private String urlType;
    private String externalUrl;

    public Advertise(int delayTimeInSec, String imagePath, String urlType, String urlDeepLink, String externalUrl) {
        setDelayTimeInSec(delayTimeInSec);
        setImagePath(imagePath);
        setUrlType(urlType);
        setUrlDeepLink(urlDeepLink);
        setExternalUrl(externalUrl);
    }

    public int getDelayTimeInSec() {
        return delayTime;
    }

    /**
     * Example: 3 becomes 3000; 0 is replaced by the 5-second default and becomes 5000. Negative
     * values are converted without a check.
     */
    private void setDelayTimeInSec(int delayTimeInSec) {
        if (delayTimeInSec == 0) {
            delayTimeInSec = 5;
        }

        this.delayTime = delayTimeInSec * 1000;

    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Requires GeneralDeclaration data to be loaded whenever the path is non-empty; for "ad.png"
     * the result is the media-server string followed by "ad.png".
     */
    public void setImagePath(String imagePath) {
        // The check runs before concatenation, so a null or empty imagePath produces null.
        imagePath = getFallbackIfNeeded(imagePath);
        this.imagePath = imagePath == null ? null
                : GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + imagePath;
    }

    public String getUrlDeepLink() {
        return urlDeepLink;
    }

    public void setUrlDeepLink(String urlDeepLink) {
        this.urlDeepLink = getFallbackIfNeeded(urlDeepLink);
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = getFallbackIfNeeded(urlType);
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = getFallbackIfNeeded(externalUrl);
    }

    /**
     * Normalises null and "" to null, so getters return null rather than an empty string for
     * missing values.
     */
    private String getFallbackIfNeeded(String s) {
        if(s == null || s.isEmpty()) {
            return null;
        }
        return s;
    }
}
