package il.net.sysazo.sharedvod.managers;

import android.app.Activity;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.models.SearchItem;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;

/**
 * All methods are static and read the flavor on every call. Each URL is a base from
 * GeneralDeclaration, then one of the segments below, then a name. The segments must be set before
 * any path is built; while they are empty, the name sits right after the base.
 */
public class PhotoManager {

    /**
     * These are mutable static path segments, empty until assigned elsewhere. A non-empty
     * "EndingPath" value replaces the default ".jpg" suffix for the matching directory.
     */
    public static String PlayP1 = "";
    public static String PlayP1EndingPath = "";
    public static String PlayP2 = "";
    public static String PlayP2EndingPath = "";
    public static String PlayP3 = "";
    public static String EpgPosterUrl = "";
    public static String PlayPromotionLarge = "";
    public static String PlayPromotionSmall = "";
    public static String ChannelLogo = "";

    /**
     * This enumeration is holding all available asset types
     */
    public enum ASSET_TYPE {
        EDITORIAL,
        NODE,
    }

    /**
     * This function return the URL for the preview image of an asset.
     * Nodes are using the p3 directory with format of f{id}-p3.jpg, editorials are using the p2 directory.
     *
     * @param id   Item ID for the image to be set.
     * @param type The type of asset.
     * @return STRING: The image URL string.
     */
    public static String getPreviewImagePath(String id, ASSET_TYPE type) {
        String format = ".jpg";
        switch (type) {
            case NODE:
                // A switch on a String throws NullPointerException if the flavor name is null.
                // This holds for every flavor switch in this class.
                switch (AppController.getFlavoreName()) {
                    case "next":
                    case "play":
                        id = id.toLowerCase();
                        return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "f" + id + "-p3" + format;
                    default:
                        // Other flavors ignore the id, so every node maps to the same path.
                        return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "".toLowerCase() + format;
                }
            case EDITORIAL:
                // A non-empty PlayP2EndingPath replaces ".jpg" entirely, so it must carry its own
                // dot and extension.
                if (PlayP2EndingPath != null && !PlayP2EndingPath.equals(""))
                    format = PlayP2EndingPath;
                switch (AppController.getFlavoreName()) {
                    case "play":
                        return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + id.toLowerCase() + format;
                    case "next":
                        // The next flavor shards by the last character of the id, taken before
                        // lowercasing, so "Ab1C" gives "C/ab1c" plus the format. An empty id
                        // throws StringIndexOutOfBoundsException here.
                        return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + format;
                    case "tricom":
                    default:
                        return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + "".toLowerCase() + format;
                }
            // This is reached only for an enum value with no case of its own; a null type throws
            // before the switch. No extension is appended here.
            default:
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "".toLowerCase();
        }
    }

    /**
     * This function will return for next specific URL the right node image.
     * If in node there is virtual-link object, the id field for image will be taken from this field.
     *
     * @param node The node object that represent the relevant series.
     */
    public static String concatenateSeriesImagePath(Node node) {
        String id;
        switch (AppController.getFlavoreName()) {
            case "tricom":
                /*
                 * Tricom logic for display the series poster
                 *
                 * We will take the first object in promo_image and will look for images with
                 * this name if there is no images we will look for ID name.
                 */
                if (node.getPromoImages() != null && node.getPromoImages().length != 0)
                    id = node.getPromoImages()[0].toLowerCase();
                else
                    id = node.getId().toLowerCase();

                // Tricom always ends with ".jpg"; no EndingPath applies to nodes.
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + id.toLowerCase() + ".jpg";
            case "next":
            case "play":
                // When present, a virtual link names the image instead of the node id. For
                // example, "AB12" gives "fab12-p3.jpg" under PlayP3.
                if (node.isVirtualLink())
                    id = node.getVirtualLink().toLowerCase();
                else
                    id = node.getId().toLowerCase();

                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "f" + id + "-p3.jpg";
            default:
                 return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "".toLowerCase() + ".jpg";
        }
    }


    /**
     * This function takes the relevant ID and adds th needed prefix for images URL,
     * The returned stringing will bw used when displaying the relevant ID cover image.
     *
     * @param editorial The editorial object containing the image id.
     * @return STRING: the displayed complete path to the cover image.
     */
    public static String concatenateMovieImagePath(Editorial editorial) {
        String format = ".jpg";
        // The ending path applies to play, next and the default, but tricom below always uses
        // ".jpg".
        if (PlayP2EndingPath != null && !PlayP2EndingPath.equals(""))
            format = PlayP2EndingPath;

        String id;
        switch (AppController.getFlavoreName()) {
            case "play":
                id = editorial.getId();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + id.toLowerCase() + format;
            case "next":
                id = editorial.getId();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + format;
            case "tricom":
                /*
                 * Tricom logic for display the movie covers
                 *
                 * We will take the first object in promo_image and will look for images with
                 * this name if there is no images we will look for ID name.
                 */
                if (editorial.getPromoImages() != null && editorial.getPromoImages().length != 0)
                    id = editorial.getPromoImages()[0].toLowerCase();
                else
                    id = editorial.getId().toLowerCase();

                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + id.toLowerCase() + ".jpg";
            default:
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP2 + "".toLowerCase() + format;
        }
    }

    /**
     * This function takes the relevant ID and adds th needed prefix for images URL,
     * The returned stringing will bw used when displaying the relevant ID cover image.
     *
     * @param editorial The editorial object containing the image id.
     * @return STRING: the displayed complete path to the cover image.
     */
    public static String concatenateEditorialSqueredImagePath(Editorial editorial) {
        String format = ".jpg";
        // Squared images use the P1 directory and PlayP1EndingPath. Unlike
        // concatenateMovieImagePath, play here also shards by the last id character.
        if (PlayP1EndingPath != null && !PlayP1EndingPath.equals(""))
            format = PlayP1EndingPath;
        String id;
        switch (AppController.getFlavoreName()) {
            case "play":
                id = editorial.getId();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + format;
            case "next":
                id = editorial.getId();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + format;
            case "tricom":
                /*
                 * Tricom logic for display the movie covers
                 *
                 * We will take the first object in promo_image and will look for images with
                 * this name if there is no images we will look for ID name.
                 */
                if (editorial.getPromoImages() != null && editorial.getPromoImages().length != 0)
                    id = editorial.getPromoImages()[0].toLowerCase();
                else
                    id = editorial.getId().toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + ".jpg";

            default:
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + "".toLowerCase() + format;
        }
    }


    /**
     * This function takes the relevant ID and adds th needed prefix for images URL,
     * The returned stringing will bw used when displaying the relevant ID cover image.
     *
     * @param id The asset ID to be used for build the complete path for th cover image.
     * @return STRING: the displayed complete path to the cover image.
     */
    public static String concatenateAssetImagePath(String id) {
        String format = ".jpg";
        if (PlayP1EndingPath != null && !PlayP1EndingPath.equals(""))
            format = PlayP1EndingPath;

        switch (AppController.getFlavoreName()) {
            case "play":
                id = id.toLowerCase();
                // Play does not shard here, unlike the squared editorial path. Tricom and unknown
                // flavors also keep the id, unlike the other methods, where the default drops it.
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + format;
            case "next":
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + format;
            case "tricom":
            default:
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + format;
        }
    }


    /**
     * This function takes the relevant ID and adds th needed prefix for images URL,
     * The returned stringing will be used when displaying the relevant ID cover image.
     *
     * @param id The asset ID to be used for build the complete path for th cover image.
     * @return STRING: the displayed complete path to the cover image.
     */
    public static String concatenatePromotionSmallImagePath(String id) {
        // Every flavor builds the same URL, the lowercased id plus ".jpg", with no EndingPath
        // override. A null id throws NullPointerException. The three promotion methods below
        // behave the same way.
        switch (AppController.getFlavoreName()) {
            case "play":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
            case "next":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
            case "tricom":
            default:
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
        }
    }

    /**
     * This function takes the relevant ID and adds th needed prefix for images URL,
     * The returned stringing will bw used when displaying the relevant ID cover image.
     *
     * @param id The asset ID to be used for build the complete path for th cover image.
     * @return STRING: the displayed complete path to the cover image.
     */
    public static String concatenatePromotionLargeImagePath(String id) {
        switch (AppController.getFlavoreName()) {
            case "play":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
            case "next":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
            case "tricom":
            default:
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
        }
    }

    /**
     * This function takes the relevant ID and adds th needed prefix for images URL,
     * The returned stringing will bw used when displaying the relevant ID cover image.
     *
     * @param id The asset ID to be used for build the complete path for th cover image.
     * @return STRING: the displayed complete path to the cover image.
     */
    public static String concatenateMoviePromotionLargeImagePath(String id) {
        switch (AppController.getFlavoreName()) {
            case "play":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
            case "next":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
            case "tricom":
            default:
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionLarge + id.toLowerCase() + ".jpg";
        }
    }

    /**
     * This function takes the relevant ID and adds th needed prefix for images URL,
     * The returned stringing will bw used when displaying the relevant ID cover image.
     *
     * @param id The asset ID to be used for build the complete path for th cover image.
     * @return STRING: the displayed complete path to the cover image.
     */
    public static String concatenateMoviePromotionSmallImagePath(String id) {
        switch (AppController.getFlavoreName()) {
            case "play":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
            case "next":
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
            case "tricom":
            default:
                id = id.toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayPromotionSmall + id.toLowerCase() + ".jpg";
        }
    }

    /**
     * This function return the location of the place holder image each flavore have different
     * place holder and this method will return the relevant image to be displayed in case
     * of no image is set.
     *
     * This method will return the right placeholder image according to the flavore and the
     * ratio of space in which the image is going to be presented
     *
     * @param placeholder The type of image place holder to be set, one of 0 to 3.
     * @return INT: the id of the relevant place holder image, 0 is def value to be used in case of error.
     */
    public static int getPlaceHolderByFlavore(int placeholder, Activity activity) {
        // Cases match by value, so their order does not matter. A return of 0 means no drawable.
        // It comes back for any placeholder outside 0 to 3 and for any unknown flavor, and callers
        // must handle it.
        switch (placeholder) {
            case 0:
                switch (AppController.getFlavoreName()) {
                    case "play":
                        // Both branches return the same drawable, so play ignores the device type.
                        if (Utils.isTablet(activity))
                            return R.drawable.play_series_placeholder;
                        else
                            return R.drawable.play_series_placeholder;
                    case "next":
                        if (Utils.isTablet(activity))
                            return R.drawable.next_extra_wide_placeholder;
                        else
                            return R.drawable.next_placeholder_squere;
                    case "tricom":
                        if (Utils.isTablet(activity))
                            return R.drawable.altice_extra_wide_placeholder;
                        else
                            return R.drawable.placeholder_large;
                    default:
                        return 0;
                }
            case 1:
                switch (AppController.getFlavoreName()) {
                    case "play":
                        return R.drawable.play_movie_placeholder;
                    case "next":
                        return R.drawable.next_portrait_placeholder;
                    case "tricom":
                        return R.drawable.placeholder_rectangle;
                    default:
                        return 0;
                }
            case 3:
                switch (AppController.getFlavoreName()) {
                    case "play":
                        return R.drawable.play_promotions_placeholder_large;
                    case "next":
                        return R.drawable.next_placeholder_squere;
                    case "tricom":
                        return R.drawable.placeholder_large;
                    default:
                        return 0;
                }
            case 2:
                switch (AppController.getFlavoreName()) {
                    case "play":
                        return R.drawable.play_series_placeholder;
                    case "next":
                        return R.drawable.next_small_squere_placeholder;
                    case "tricom":
                        return R.drawable.placeholder_squered;
                    default:
                        return 0;
                }
            default:
                return 0;
        }
    }


    /**
     * This method is dealing with displaying the relevant icon to a bottom bar menu according to the flavore.
     *
     * @param isSelected The active state for the favorite menu item.
     * @return INT: the value of relevant image ID.
     */
    public static int getFavoritesButtomBarIconByFlavore(boolean isSelected) {
        // Unknown flavors get the "on" icon whatever isSelected is.
        switch (AppController.getFlavoreName()) {
            case "play":
                return isSelected ? R.drawable.favorite_red_play : R.drawable.favorite_white_play;
            case "next":
                return isSelected ? R.drawable.favorite_red_next : R.drawable.favorite_white_next;
            case "tricom":
                return isSelected ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
            default:
                return R.drawable.ic_favorite_on;
        }
    }

    /**
     * This method is dealing with displaying the relevant icon to a favorite button according to the flavore.
     *
     * @param isFavorite The active state for the favorite item
     * @return INT: the value of relevant image ID.
     */
    public static int getFavoritesIconByFlavore(boolean isFavorite) {
        switch (AppController.getFlavoreName()) {
            case "play":
                // Play and unknown flavors share the next icons.
                return isFavorite ? R.drawable.next_item_fav_on : R.drawable.next_item_fav_off;
            case "next":
                return isFavorite ? R.drawable.next_item_fav_on : R.drawable.next_item_fav_off;
            case "tricom":
                return isFavorite ? R.drawable.favorite_on : R.drawable.favorite_off;
            default:
                return isFavorite ? R.drawable.next_item_fav_on : R.drawable.next_item_fav_off;
        }
    }

    /**
     * Handles the different images response compared to editorial or node for next and play
     *
     * @param item relevant fields to be processed
     * @return STRING: the full path for the cover fetch of the relevant content
     */
    public static String concatenateSearchItemImagePath(SearchItem item) {
        String format = ".jpg";
        String id;
        // Editorial items use the P1 directory and PlayP1EndingPath, matching
        // concatenateEditorialSqueredImagePath.
        if (item.isEditorial()) {
            if (PlayP1EndingPath != null && !PlayP1EndingPath.equals(""))
                format = PlayP1EndingPath;
            switch (AppController.getFlavoreName()) {
                case "next":
                    id = item.getId();
                    // Next and play both shard by the last id character here, e.g. "x7" gives
                    // "7/x7" plus the format.
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + format;
                case "tricom":
                    // Here getPromoImages is a single string, not an array. Only null falls back
                    // to the id, so an empty string yields PlayP1 + ".jpg". Tricom ignores
                    // PlayP1EndingPath.
                    if (item.getPromoImages() == null)
                        id = item.getId().toLowerCase();
                    else
                        id = item.getPromoImages().toLowerCase();
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.toLowerCase() + ".jpg";

                case "play":
                    id = item.getId();
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + id.charAt(id.length() - 1) + "/" + id.toLowerCase() + format;
                default:
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP1 + "".toLowerCase() + format;
            }
        } else {
            // Non-editorial results ignore the flavor. A non-empty promo image is appended as it
            // is, with no extension added, so the value must already end with one. A null or empty
            // value falls back to "f{id}-p3.jpg".
            if (item.getPromoImages() != null && !item.getPromoImages().isEmpty()) {
                id = item.getPromoImages().toLowerCase();
                return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + id.toLowerCase();
            }
            id = item.getId().toLowerCase();
            return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + PlayP3 + "f" + id.toLowerCase() + "-p3.jpg";
        }
    }

    /**
     * Channel images are not available for any flavore, so an empty path is returned.
     */
    public static String concatenateChannelImagePath(Channel channel) {
        // Every flavor, including unlisted ones, returns an empty path, and the channel is never
        // read.
        switch (AppController.getFlavoreName()) {
            case "tricom":
            case "play":
            default:
                return "";
        }
    }

    /**
     * This function is took the channel ID and concatenate the string path to the channel logo
     *
     * @param channel The channel whose technical ID names the logo.
     * @return STRING: the logo path, or an empty string for an unknown flavore.
     */
    public static String concatenateChannelLogoPath(Channel channel) {
        switch (AppController.getFlavoreName()) {
            case "tricom":
                // Logos come from the media server, not the domain. Tricom joins ChannelLogo
                // straight to the id and adds ".png". Next and play insert "/" and use
                // "_xxxhdpi.png", so technical id 12 gives mediaServer + "/" + ChannelLogo +
                // "12_xxxhdpi.png".
                return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + ChannelLogo + channel.getTechnical().getId() + ".png";
            case "next":
            case "play":
                return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + "/" + ChannelLogo + channel.getTechnical().getId() + "_xxxhdpi.png";
            default:
                return "";
        }
    }

    /**
     * This function takes the first promo image of the program and concatenate the string path to the epg poster
     *
     * @param program The program currently shown on the channel.
     * @return STRING: the poster path, or an empty string when it cannot be built.
     */
    public static String concatenateChannelCurrentProgramImagePath(Program program) {
        // The catch turns any failure into "". That includes a null program, a null or empty promo
        // list (get(0) throws), and a null link in the GeneralDeclaration chain. Only the first
        // promo image is used.
        try {
            switch (AppController.getFlavoreName()) {
                case "next":
                case "play":
                    // Next and play put "event_0x" before the promo value. Tricom uses the value
                    // alone.
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + "/" + EpgPosterUrl + "event_0x" + program.getPromoImages().get(0) + ".jpg";
                case "tricom":
                    return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + "/" + EpgPosterUrl + program.getPromoImages().get(0) + ".jpg";
                default:
                    return "";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * There is no flavor switch and no extension: image_on is appended to the domain as it is.
     */
    public static String concatenateSideMenuImagePath(SideMenuObject item) {
        return GeneralDeclaration.getInstance().getData().getGdParameters().getDomain() + item.getImage_on();
    }
}
