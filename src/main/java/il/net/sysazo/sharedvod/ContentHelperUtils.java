/*
 * Static lookups over app-wide state held in the ApplicationContent, GeneralDeclaration and
 * UserLoginData singletons. They find universes, screen types and metadata in the loaded universe
 * list, and test metadata IDs against the ID arrays configured in the general declaration. They
 * also map context IDs to layout types or screen codes, check a user's purchased products against
 * an asset's products, and do live-program timing in whole epoch seconds. The class keeps no state
 * of its own, so each method depends on those singletons being populated before it is called;
 * several methods also write the resolved universe ID back onto the metadata objects they return.
 */
package il.net.sysazo.sharedvod;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.AccountUidResponse;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.FavouriteBody;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ContentHelperUtils {
    /**
     * Scans the loaded universes for an exact ID match. When nothing matches it returns the first
     * universe instead of null, so callers always get a universe while the list is non-empty; an
     * empty list makes get(0) throw. Example: with universes "5" and "7", asking for "9" returns
     * universe "5".
     */
    public static UniverseData.Universe getRequestedUniverse(String universeID) {
        for (UniverseData.Universe u : ApplicationContent.getInstance().getUniversesArray()) {
            if (u.getUniverseID().equals(universeID))
                return u;
        }

        return ApplicationContent.getInstance().getUniversesArray().get(0);
    }

    /**
     * Normalises a universe ID: a known ID comes back unchanged, and an unknown one becomes the
     * first universe's ID, by the same fallback as getRequestedUniverse.
     */
    public static String getRequestedUniverseID(String universeID) {
        for (UniverseData.Universe u : ApplicationContent.getInstance().getUniversesArray()) {
            if (u.getUniverseID().equals(universeID))
                return u.getUniverseID();
        }

        return ApplicationContent.getInstance().getUniversesArray().get(0).getUniverseID();
    }

    /**
     * Unlike the two lookups above, this one tolerates a null universe list and reports absence as
     * false instead of falling back to the first universe.
     */
    public static boolean isUniverseIDExists(String universeID) {
        if (ApplicationContent.getInstance().getUniversesArray() == null)
            return false;

        for (UniverseData.Universe u : ApplicationContent.getInstance().getUniversesArray()) {
            if (u.getUniverseID().equals(universeID))
                return true;
        }

        return false;
    }

    /**
     * Matches on root ID rather than universe ID and has no fallback, so an unknown root ID yields
     * null.
     */
    public static UniverseData.Universe getRequestedUniverseByRootID(String rootID) {
        for (UniverseData.Universe u : ApplicationContent.getInstance().getUniversesArray()) {
            if (u.getRootID().equals(rootID))
                return u;
        }

        return null;
    }

    /**
     * The root screen type is the first one whose context ID is the string "0"; null when none has
     * it.
     */
    public static UniverseData.ScreenType getRootRequestedScreenType(UniverseData.Universe u) {
        for (UniverseData.ScreenType s : u.getScreenTypes()) {
            String contextID = s.getContextID();
            if (contextID.equals("0")) {
                return s;
            }
        }

        return null;
    }

    /**
     * Returns the first screen type whose category string equals the argument, or null; callers
     * pass a node's context ID or a fixed category such as "14".
     */
    public static UniverseData.ScreenType getRequestedScreenType(UniverseData.Universe u,
            String screenTypeCategory) {
        for (UniverseData.ScreenType s : u.getScreenTypes()) {
            if (s.getScreenTypeCategory().equals(screenTypeCategory)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Linear search of one screen type's metadata by exact ID; null when absent.
     */
    public static UniverseData.Metadata getRequestedMetadata(UniverseData.ScreenType
            requestedScreenType, String metadataID) {
        for (UniverseData.Metadata m : requestedScreenType.getMetadata()) {
            if (m.getMetadataID().equals(metadataID)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Precondition: rootID must belong to a universe, and the node's context ID must match one of
     * that universe's screen type categories. Only the first metadata entry of that screen type is
     * returned.
     */
    public static UniverseData.Metadata getRelevanteMetadataForRoot(String rootID, Node node) {
        UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverseByRootID(
                rootID);
        UniverseData.ScreenType requestedST = ContentHelperUtils.getRequestedScreenType(
                requestedUniverse, node.getContextId());

        return requestedST.getMetadata().get(0);
    }

    /**
     * Treats the node's own ID as a universe ID. It then walks the metadata of the screen type
     * matching the node's context ID and returns the first entry in the right ID list, stamping
     * the universe ID onto that shared metadata object. Returns null when no entry qualifies.
     */
    public static UniverseData.Metadata getMetadata(Node node) {
        UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(
                node.getId());
        if (requestedUniverse != null) {
            UniverseData.ScreenType requestedST = ContentHelperUtils.getRequestedScreenType(
                    requestedUniverse, node.getContextId());

            Utils.convertContextIdToLayoutType(node.getContextId());
            for (UniverseData.Metadata m : requestedST.getMetadata()) {
                // Virtual-link nodes accept only metadata IDs from the configured virtual-link
                // list; every other node accepts only IDs from the node list.
                if(node.isVirtualLink()) {
                    if (ContentHelperUtils.isVirtualLinkMetadataId(m.getMetadataID())) {
                        m.setUniversId(requestedUniverse.getUniverseID());
                        return m;
                    }
                }
                else {
                    if (ContentHelperUtils.isNodesMetadataId(m.getMetadataID())) {
                        m.setUniversId(requestedUniverse.getUniverseID());
                        return m;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same chain as getRelevanteMetadataForRoot, but keyed by universe ID, so an unknown ID falls
     * back to the first universe instead of failing the lookup.
     */
    public static UniverseData.Metadata getRelevanteMetadata(String universId, Node node) {
        UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(universId);
        UniverseData.ScreenType requestedST = ContentHelperUtils.getRequestedScreenType(
                requestedUniverse, node.getContextId());

        return requestedST.getMetadata().get(0);
    }

    /**
     * Starts from a fresh empty Metadata so the caller gets a non-null object even when nothing
     * matches. The universe comes from the configured BTV universe ID and the screen type from
     * category "14". The chosen entry must both appear in the BTV metadata ID list and equal "54".
     */
    public static UniverseData.Metadata getProgramsMetadata() {
        UniverseData.Metadata metadata = new UniverseData.Metadata();
        UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(
                ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId());
        if (requestedUniverse != null) {
            UniverseData.ScreenType requestedST = ContentHelperUtils.getRequestedScreenType(
                    requestedUniverse, "14");
            for (UniverseData.Metadata  m : requestedST.getMetadata()) {
                if (ContentHelperUtils.isChannelsMetadataId(m.getMetadataID())) {

                    if(m.getMetadataID().equals("54")) {
                        metadata = m;
                        metadata.setUniversId(requestedUniverse.getUniverseID());
                        break;
                    }
                }
            }
        }

        return metadata;
    }

    /**
     * Takes the first metadata of the BTV universe's category "14" screen type with no ID
     * filtering, and stamps the universe ID on it.
     */
    public static UniverseData.Metadata getEpgProgramsMetadata() {
        UniverseData.Metadata metadata = new UniverseData.Metadata();
        UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(
                ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId());
        if (requestedUniverse != null) {
            UniverseData.ScreenType requestedST = ContentHelperUtils.getRequestedScreenType(requestedUniverse, "14");
            metadata = requestedST.getMetadata().get(0);
            metadata.setUniversId(requestedUniverse.getUniverseID());
        }

        return metadata;
    }

    /**
     * Same pattern as getProgramsMetadata. The screen type category here is the configured
     * current-program value turned into a string, and the accepted metadata ID is "60".
     */
    public static UniverseData.Metadata getCurrnetProgramMetadata() {
        UniverseData.Metadata metadata = new UniverseData.Metadata();
        UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(
                ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId());
        if (requestedUniverse != null) {
            UniverseData.ScreenType requestedST = ContentHelperUtils.getRequestedScreenType(
                    requestedUniverse,
                    String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getCurrent_program()));
            for (UniverseData.Metadata m : requestedST.getMetadata()) {
                if (ContentHelperUtils.isChannelsMetadataId(m.getMetadataID())) {
                    if(m.getMetadataID().equals("60")) {
                        metadata = m;
                        metadata.setUniversId(requestedUniverse.getUniverseID());
                        break;
                    }
                }
            }
        }

        return metadata;
    }

    /**
     * Returns the platform data's primary universe, or "0" when the platform data or its primary
     * universe is missing.
     */
    public static String getMainUniverseId() {
        if(ApplicationContent.getInstance().getPlatformData() != null
                && ApplicationContent.getInstance().getPlatformData().getPrimaryUniverse() != null) {
            return ApplicationContent.getInstance().getPlatformData().getPrimaryUniverse();
        }

        return "0";
    }

    /**
     * Null, "NULL" and empty strings map to error before parsing; any other non-numeric text makes
     * parseInt throw. The parsed number is compared with the configured layout IDs in order, and
     * the first equal one wins, so two parameters sharing a value resolve to the earlier branch.
     * Three different season parameters all map to seasons. Example: if the season layout is 12
     * and no earlier parameter is 12, "12" gives seasons.
     */
    public static Constants.LayoutType convertContextIdToLayoutType(String contextId) {
        if(contextId == null || contextId.equals("NULL") || contextId.equals(""))
            return Constants.LayoutType.error;
        GeneralDeclaration.GdParameters parameters = GeneralDeclaration.getInstance()
                .getData().getGdParameters();

        int intContextId = Integer.parseInt(contextId);
        if (intContextId == parameters.getFirstScreenLayout()) {
            return Constants.LayoutType.Carousel;
        } else if (intContextId == parameters.getLayoutMovieGrid()) {
            return Constants.LayoutType.editorialsGrid;
        } else if (intContextId == parameters.getFolderScreenLayoutGrid()) {
            return Constants.LayoutType.nodeGrid;
        } else if (intContextId == parameters.getLayoutNotMovieNotChapter()) {
            return Constants.LayoutType.assetsGrid;
        } else if (intContextId == parameters.getLayoutSeason()) {
            return Constants.LayoutType.seasons;
        } else if (intContextId == parameters.getLayoutChapterFromSeason()) {
            return Constants.LayoutType.seasons;
        } else if (intContextId == parameters.getLayoutChapterFromSeasons()) {
            return Constants.LayoutType.seasons;
        }

        return Constants.LayoutType.error;
    }

    /**
     * Unpacks a byte into eight flags, where index i holds bit i counted from the least
     * significant end. The shift binds tighter than the mask, so each step tests (bytre & (1 <<
     * i)). Example: 0x42 (binary 01000010) sets only indexes 1 and 6.
     */
    public static boolean[] bits(byte bytre) {
        boolean[] array = new boolean[8];
        for (int i = 8; --i >= 0; )
            array[i] = (bytre & 1 << i) != 0;
        return array;
    }


    /**
     * Derives a screen code "0" to "7" from two flag bits in the top byte of the numeric context
     * ID, plus whether the node has children. Surrounding spaces are trimmed and written back onto
     * the node before parsing. A null or empty context ID returns "", and the node's children list
     * must be non-null. Example: context ID 1107296256 (0x42000000) has both flags set, so a node
     * with children gets "6".
     */
    public static String getScreenIdByContextId(Node node) {
        if (node.getContextId() != null && !node.getContextId().isEmpty()) {
            if (node.getContextId().contains(" ")) {
                node.setContextId(node.getContextId().trim());
            }
            Integer cid = Integer.parseInt(node.getContextId());
            // ByteBuffer writes big-endian by default, so bytes[0] is the most significant byte.
            // Any context ID below 16777216 therefore has both flags clear and yields "0" or "1".
            ByteBuffer dbuf = ByteBuffer.allocate(4);
            dbuf.putInt(cid);
            byte[] bytes = dbuf.array();
            boolean[] boolArray = ContentHelperUtils.bits(bytes[0]);
            // Index 1 of the top byte is bit 25 of the int, and index 6 is bit 30.
            boolean isBinge = boolArray[1];
            boolean isDeferredTag = boolArray[6];
            // The result equals binge*4 + deferred*2 + (no children ? 1 : 0).
            if (!isBinge && !isDeferredTag && node.getChildren().size() > 0) {
                return "0";
            } else if (!isBinge && !isDeferredTag && node.getChildren().size() == 0) {
                return "1";

            } else if (!isBinge && isDeferredTag && node.getChildren().size() > 0) {
                return "2";
            } else if (!isBinge && isDeferredTag && node.getChildren().size() == 0) {
                return "3";

            } else if (isBinge && !isDeferredTag && node.getChildren().size() > 0) {
                return "4";
            } else if (isBinge && !isDeferredTag && node.getChildren().size() == 0) {
                return "5";

            } else if (isBinge && isDeferredTag && node.getChildren().size() > 0) {
                return "6";
            } else if (isBinge && isDeferredTag && node.getChildren().size() == 0) {
                return "7";
            }

        }
        return "";
    }

    /**
     * Each of these five predicates reads one configured metadata ID array and tests exact string
     * equality. A null argument simply never matches, and one ID may belong to several lists at
     * once.
     */
    public static boolean isPromotionsMetadataId(String metadata) {
        String[] promotionsMetadataIds = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getPromotion();
        for (String id : promotionsMetadataIds) {
            if (id.equals(metadata)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides which metadata getMetadata accepts for virtual-link nodes.
     */
    public static boolean isVirtualLinkMetadataId(String metadata) {
        String[] virtualLinkMetadataIds = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getVirtualLink();
        for (String id : virtualLinkMetadataIds) {
            if (id.equals(metadata)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Decides which metadata getMetadata accepts for ordinary nodes.
     */
    public static boolean isNodesMetadataId(String metadata) {
        String[] nodesMetadataIds = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getNode();
        for (String id : nodesMetadataIds) {
            if (id.equals(metadata)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Filters the BTV screen type's metadata before the fixed-ID checks in getProgramsMetadata and
     * getCurrnetProgramMetadata.
     */
    public static boolean isChannelsMetadataId(String metadata) {
        String[] channelsMetadataIds = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getBtv();
        for (String id : channelsMetadataIds) {
            if (id.equals(metadata)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isEditorialMetadataId(String metadata) {
        String[] editorialsMetadataIds = GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getEditorials();
        for (String id : editorialsMetadataIds) {
            if (id.equals(metadata)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Favourite check by editorial ID alone, passing an empty string as the second argument.
     */
    public static boolean isFavoriteContent(Editorial data) {
        return ApplicationContent.getInstance().isFavoriteContent(data.getId(), "");
    }

    /**
     * Returns "" when the general declaration has no data or the key is absent. Stored values are
     * returned through toString, so non-string values come back in their text form.
     */
    public static String getTranslationByKey(String key) {
        if (GeneralDeclaration.getInstance().getData() != null) {
            Map<String, Object> tags = GeneralDeclaration.getInstance().getData().getTranslationsArr();
            if (tags.containsKey(key)) {
                return tags.get(key).toString();
            }
        }

        return "";
    }

    /**
     * Returns the universe ID recorded on the first favourite whose metadata ID equals contentID,
     * or "" when none matches.
     */
    public static String getFavoriteUniverseID(String contentID) {
        String universeId = "";
        for (FavouriteBody favouriteBody : ApplicationContent.getInstance()
                .getFavouritesLists()) {
            if (contentID.equals(favouriteBody.getMetadata().getId())) {
                return favouriteBody.getMetadata().getUniverseID();
            }
        }

        return universeId;
    }

    /**
     * Copies the parent's ID onto every child editorial. The parent's context ID is copied only
     * when it is non-null, so otherwise each editorial keeps its existing parent context.
     */
    public static void setParentIdForChieldrenEditorials(Node parentNode) {
        if (parentNode.getEditorials() != null) {
            for (Editorial editorial : parentNode.getEditorials()) {
                editorial.setParent_id(parentNode.getId());
                if (parentNode.getContextId() != null) {
                    editorial.setParentContextId(parentNode.getContextId());
                }
            }
        }
    }

    /**
     * Returns the saved position of the first bookmark whose content ID matches. A result of 0
     * covers three cases: no bookmarks, no match, and a bookmark actually at 0.
     */
    public static int getBookmarkDuration(String editorialID) {
        if (UserLoginData.getUser().getBookmarks() != null
                && UserLoginData.getUser().getBookmarks().getBookmarks() != null) {
            for (BookmarksResponse.Bookmark bookmark : UserLoginData.getUser()
                    .getBookmarks().getBookmarks()) {
                if (editorialID.equals(bookmark.getContentId())) {
                    return bookmark.getPosition();
                }
            }
        }

        return 0;
    }

    /**
     * The current program's duration, truncated to int; 0 when the channel has no current program.
     */
    public static int getChannelBookmarkMax(Channel channel) {
        if (channel.getCurrentProgram() != null) {
            return (int) channel.getCurrentProgram().getPeriod().getDuration();
        }

        return 0;
    }

    /**
     * Seconds elapsed since the current program started. Example: start 1000 and now 1600 give
     * 600.
     */
    public static int getChannelBookmarkPosition(Channel channel) {
        long seconds = System.currentTimeMillis() / 1000;
        if (channel.getCurrentProgram() != null) {
            return (int) (seconds - channel.getCurrentProgram().getPeriod().getStart());
        }

        return 0;
    }

    /**
     * Computes the same elapsed seconds as getChannelBookmarkPosition; the value is in seconds,
     * not milliseconds.
     */
    public static int getCurrentLiveStreamPositionInMilis(Channel channel) {
        if (channel.getCurrentProgram() != null) {
            long seconds = System.currentTimeMillis() / 1000
                    - channel.getCurrentProgram().getPeriod().getStart();
            return (int) seconds;
        }

        return 0;
    }

    /**
     * With no current program this reports true. Otherwise it checks that elapsed time is still
     * under the duration. Example: start 1000, duration 1800 and now 2500 give 1500 < 1800, so
     * true.
     */
    public static boolean currentProgramDidntEnd(Channel channel) {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        if (channel.getCurrentProgram() == null)
            return true;
        return (seconds - channel.getCurrentProgram().getPeriod().getStart()) <
                getChannelBookmarkMax(channel);
    }

    /**
     * Returns the index of the first program whose inclusive [start, end] window contains now. An
     * empty list or no match also gives 0, which looks the same as a match at index 0.
     */
    public static int getPositionOfCurrentProgramByTime(ArrayList<Program> programArrayList) {
        int currentSecond = (int) (System.currentTimeMillis() / 1000);

        for (int i = 0; i < programArrayList.size(); i++) {
            if (programArrayList.get(i).getPeriod().getStart() <= currentSecond &&
                    currentSecond <= programArrayList.get(i).getPeriod().getEnd())
                return i;
        }

        return 0;
    }

    /**
     * Current epoch time in whole seconds, truncated to int.
     */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Now plus 86400 seconds: 86400000 ms are added before dividing by 1000.
     */
    public static int getCurrentTimePlusOneDay() {
        int oneDayPlusInSeconds = (int) ((1000 * 60 * 60 * 24 + System.currentTimeMillis()) / 1000);
        return oneDayPlusInSeconds;
    }

    /**
     * Now minus 43200 seconds (twelve hours), relative to the current instant rather than a
     * calendar midnight.
     */
    public static int getMidnightTime() {
        int oneDayMinusInSeconds = (int) ((System.currentTimeMillis() -
                TimeUnit.SECONDS.toMillis(60 * 60 * 12)) / 1000);
        return oneDayMinusInSeconds;
    }

    /**
     * Now plus 43200 seconds, the mirror of getMidnightTime.
     */
    public static int getMidnightTimePlusHalfDay() {
        int oneDayPlusInSeconds = (int) ((System.currentTimeMillis() +
                TimeUnit.SECONDS.toMillis(60 * 60 * 12)) / 1000);
        return oneDayPlusInSeconds;
    }

    /**
     * True only while the program is airing, that is start ≤ now ≤ end, both bounds inclusive. A
     * null program gives false.
     */
    public static boolean isCurrentProgramDidEnd(Program currentProgram) {
        int currentSecond = (int) (System.currentTimeMillis() / 1000);
        if (currentProgram != null) {
            if (currentProgram.getPeriod().getStart() <= currentSecond && currentSecond <= currentProgram.getPeriod().getEnd()) {
                return true;
            }
        }
        return false;

    }

    /**
     * The result depends only on the program's period and the offset: true while start +
     * bufferPosition is before end. Example: start 1000, end 4600 and buffer 3000 give 4000 <
     * 4600, so true.
     */
    public static boolean isCurrentProgramDidWithBufferPositionEnd(Program currentProgram, long bufferPosition) {
        long currentSecond = System.currentTimeMillis() / 1000;
        return currentProgram.getPeriod().getStart() + bufferPosition < currentProgram.getPeriod().getEnd();
    }



    /**
     * Truncating conversion: 119 seconds gives 1 minute.
     */
    public static int convertTimeFromSecToMin(int timeInSec) {
        long minutes = TimeUnit.SECONDS.toMinutes(timeInSec);
        return (int) minutes;
    }

    /**
     * Truncating conversion: 90000 ms gives 1 minute.
     */
    public static int convertTimeFromMiliToMin(int timeInMil) {
        return (int)TimeUnit.MILLISECONDS.toMinutes(timeInMil);
    }

    /**
     * Merges the user's subscription results with any TVOD results, then returns true on the first
     * match between a product ID of the editorial's chosen technical entry and a purchased item's
     * origin key. This variant does not check TVOD expiry.
     */
    public static boolean isAllowedContentForUser(Editorial e){
        if (UserLoginData.getUser() != null
                && UserLoginData.getUser().getProducts() != null
                && UserLoginData.getUser().getProducts().getResult() != null) {
            ArrayList<AccountUidResponse.Result> result = new ArrayList<>();
            result.addAll(UserLoginData.getUser().getProducts().getResult());
            if(UserLoginData.getUser().getTvodProducts().getResult() != null){
                result.addAll(UserLoginData.getUser().getTvodProducts().getResult());
            }
            for (int i = 0; i < e.getChosenTechnical().getProducts().size(); i++) {
                for (int j = 0; j < result.size(); j++) {
                    if (e.getChosenTechnical().getProducts().get(i).getId().equals(result.get(j).getPurchasedItemOriginKey())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Null products or account data give false, while the TVOD response is optional. Scanning goes
     * product by product and, within each, through account results first, then TVOD results. The
     * first matching pair decides: a TVOD purchase counts only before its expiry, and any other
     * purchase counts outright.
     */
    public static boolean isContentAllowed(List<Editorial.Product> products, AccountUidResponse accountUidResponse, AccountUidResponse tvodUidResponse){
        if (products != null
                && accountUidResponse != null
                && accountUidResponse.getResult() != null) {
            ArrayList<AccountUidResponse.Result> result = new ArrayList<>();
            result.addAll(accountUidResponse.getResult());
            if(tvodUidResponse != null && tvodUidResponse.getResult() != null){
                result.addAll(tvodUidResponse.getResult());
            }
            for (int i = 0; i < products.size(); i++) {
                for (int j = 0; j < result.size(); j++) {
                    if (products.get(i).getId().equals(result.get(j).getPurchasedItemOriginKey())) {
                       if(result.get(j).isTvodProduct()){
                          return contentExpiryDateValid(result.get(j));
                       }else {
                           return true;
                       }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Mirror of isContentAllowed over a single response. It returns true when there are no
     * results, no product matches, or the first match is an expired TVOD purchase. A non-TVOD
     * match or an unexpired TVOD match gives false. products must be non-null whenever results
     * exist.
     */
    public static boolean isCanDeleteTVODAsset(List<Editorial.Product> products, AccountUidResponse accountUidResponse){
        if (accountUidResponse != null
                && accountUidResponse.getResult() != null
                && !accountUidResponse.getResult().isEmpty()) {
            ArrayList<AccountUidResponse.Result> result = new ArrayList<>();
            result.addAll(accountUidResponse.getResult());
            for (int i = 0; i < products.size(); i++) {
                for (int j = 0; j < result.size(); j++) {
                    if (products.get(i).getId().equals(result.get(j).getPurchasedItemOriginKey())) {
                        if(result.get(j).isTvodProduct()){
                            return !contentExpiryDateValid(result.get(j));
                        }else {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * The expiry string is parsed as epoch milliseconds, so non-numeric text throws
     * NumberFormatException. Content stays valid only while now is strictly before that instant.
     */
    private static boolean contentExpiryDateValid(AccountUidResponse.Result tvodContent){
        Date currentDate = new Date();
        currentDate.setTime(System.currentTimeMillis());
        Date expiryDate = new Date();
        expiryDate.setTime(Long.parseLong(tvodContent.getExpiryDate()));
        return currentDate.before(expiryDate);
    }

    /**
     * Wraps each channel's TV channel number in double quotes, in the order of the user's channel
     * list; for example 12 becomes "12" with its quotes kept in the string.
     */
    public static  String[] buildChannelNumbersStringArray(Channels channelObj) {
        ArrayList<Channel> channelArray = channelObj.getChannelArrayList(UserLoginData.getUser().getCust());
        String[] channelNumbersArr = new String[channelArray.size()];

        for(int i = 0; i < channelArray.size(); i++) {
            channelNumbersArr[i] = "\"" + String.valueOf(channelArray.get(i).getChannelEditorial().getTvChannel()) + "\"";
        }

        return channelNumbersArr;
    }


    /**
     * The milli argument is multiplied by 1000, so it is taken as epoch seconds. The
     * daylight-savings offset in seconds becomes whole hours by integer division that truncates
     * toward zero. Examples: 10800 gives GMT+3, 5400 gives GMT+1, -3600 gives GMT-1 because the
     * minus sign is already in the number, and 0 gives GMT0, which is still a zero offset.
     */
    public static String getDateFromMilli(long milli,String dateFormat) {
        int offsetInSec = GeneralDeclaration.getInstance().getData().getGdParameters().getDaylight_savings_offset();
        int offsetInHour = offsetInSec / 3600;
        String daySaving;
        if (offsetInHour > 0) {
            daySaving = "GMT" + "+" + offsetInHour;
        } else {
            daySaving = "GMT" + offsetInHour;
        }
        SimpleDateFormat simple = new SimpleDateFormat(dateFormat);
        simple.setTimeZone(TimeZone.getTimeZone(daySaving));
        Date date = new Date(milli * 1000L);
        return simple.format(date.getTime());
    }

    /**
     * Gives the full weekday name, in the "iw" locale when the app is right-to-left and in English
     * otherwise. The input is epoch seconds, and unlike getDateFromMilli it uses the default time
     * zone.
     */
    public static String getDayNameFromMilli(long milli){
        Locale locale = new Locale(AppController.isRTL() ? "iw" : "en");
        SimpleDateFormat simple = new SimpleDateFormat("EEEE", locale);
        Date date = new Date(milli * 1000L);
        return simple.format(date.getTime());
    }

   /**
    * Returns "" for every input; the context ID is not consulted.
    */
   public static String getRatingByFlavore(String contextId){
        return "";
    }

    /**
     * Maps context IDs "2", "3", "4" and "5" to age labels; any other ID gives "". A null ID
     * throws, because a switch on a null string does.
     */
    private static String getRatingForTricomAsset(String contextId){
        switch (contextId){
            case "2":
                return "8+";
            case "3":
                return "14+";
            case "4":
            case "5":
                return "18+";
                default:
                    return "";
        }
    }

    /**
     * Maps "8" to 8+, "14" to 14+, and "18" plus "9" through "12" to 18+; every other ID gives "".
     */
    private static String getRatingForPlayOrNextAsset(String contextId){
        switch (contextId){
            case "8":
               return "8+";
            case"14":
                return "14+";
            case "18":
            case "9":
            case "10":
            case "11":
            case "12":
                 return "18+";
            default:
                return "";
        }
    }
}
