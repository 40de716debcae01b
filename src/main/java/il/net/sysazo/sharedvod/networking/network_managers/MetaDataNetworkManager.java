/*
 * Fetches catalogue data (nodes, editorials, promotions, channels, program listings) by joining
 * the metadata's fixed URL head to a body built for the request, sometimes rewriting placeholders
 * or limits in that URL first. The body of each response is parsed with BodyToObjectConverter.
 * Several node methods then stamp each node with a context id computed by
 * Utils.getScreenIdByContextId and with the metadata's universe id, and the main node fetch drops
 * nodes whose context id comes out empty. checkMetaDataVersionCodeAndFetchRootIfNeeded only
 * compares the server's catalogue version with a local one.
 */
package il.net.sysazo.sharedvod.networking.network_managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.helpers.BodyToObjectConverter;
import il.net.sysazo.sharedvod.networking.helpers.NetworkService;
import il.net.sysazo.sharedvod.networking.interfaces.MetaDataApi;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.GeneralUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper over MetaDataApi. Every request is sent with execute() on the calling thread and
 * carries the user's getDorsafenToken value. init() must run before any call.
 */
public class MetaDataNetworkManager {


    /**
     * Null until init() runs; each fetch method dereferences it.
     */
    private static MetaDataApi metaDataApi;

    public static void init() {
        metaDataApi = NetworkService.getMetaDataApi(ApplicationUrls.DORSAFEN_BASE_URL);
    }


    /**
     * Builds the URL from the metadata head and a root-id body using the default sort from the
     * general declaration, fetches and parses the nodes, then keeps only nodes that resolve to a
     * context id.
     */
    public static Nodes getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String nodeId, boolean isFeed) throws Exception {
        String resultUrl = null;
        resultUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(nodeId, GeneralDeclaration.getInstance().
                getData().getGdParameters().getDefaultSort());
        // The two literals differ, so feeds always get the shorter URL. The replacements run
        // longest first: replacing "limit=500" first would turn "limit=50000" into "limit=1600"
        // and "limit=5000" into "limit=160" instead of "limit=16".
        if(!"play".equals("tricom") && isFeed) {
            resultUrl = resultUrl.replace("limit=50000", "limit=16").replace("limit=5000", "limit=16").replace("limit=500", "limit=16");
        }
        Nodes data = null;
        // With a null or empty URL no request is made and the method returns null.
        if (resultUrl != null && !resultUrl.isEmpty()) {
            String body = metaDataApi.getNodes(resultUrl, UserLoginData.getUser().
                    getDorsafenToken()).execute().body().string();
            data = BodyToObjectConverter.getNodesFromBody(body);
        }

            /*for each node set context id and universe id*/
        if (data != null && data.getNodes() != null) {
            ArrayList<Integer> emptyContextNodeIndexes = new ArrayList<>();
            int i = 0;
            // Each node's context id is computed before the filter below reads it; the universe id
            // is set only when the metadata has one, so existing node values are not cleared.
            for (Node node : data.getNodes()) {
                node.setContextId(Utils.getScreenIdByContextId(node));
                if(metadata.getUniversId() != null){
                    node.setUniverseId(metadata.getUniversId());
                }
                if (node.getContextId().isEmpty()) {
                    emptyContextNodeIndexes.add(i);
                }
                i++;
            }
            // Runs after the loop, because removing from the list inside the for-each would throw
            // ConcurrentModificationException.
            removeNodesWithoutContextId(data);
        }

        return data;
    }

    /**
     * Removes in place through Iterator.remove, the only way to delete while iterating that avoids
     * ConcurrentModificationException. It relies on every node's context id being non-null, which
     * the caller ensures by setting it first.
     */
    private static void removeNodesWithoutContextId(Nodes data) {
        ArrayList<Node> nodeArrayList = data.getNodes();
        for (Iterator<Node> iterator = nodeArrayList.iterator(); iterator.hasNext(); ) {
            Node node = iterator.next();
            if (node.getContextId().isEmpty()) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
            }
        }
    }

    /**
     * Same request and context/universe stamping as getNodesForMetaDataAndParentNodeId, but the
     * feed limit is not shortened and nodes with an empty context id are kept.
     */
    public static Nodes getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metadata, String nodeId) throws Exception {
        String resultUrl = null;
        resultUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(nodeId, GeneralDeclaration.getInstance().
                getData().getGdParameters().getDefaultSort());

        Nodes data = null;
        if (resultUrl != null && !resultUrl.isEmpty()) {
            String body = metaDataApi.getNodes(resultUrl, UserLoginData.getUser().
                    getDorsafenToken()).execute().body().string();
            data = BodyToObjectConverter.getNodesFromBody(body);
        }

            /*for each node set context id and universe id*/
        if (data != null && data.getNodes() != null) {
            for (Node node : data.getNodes()) {
                node.setContextId(Utils.getScreenIdByContextId(node));
                if(metadata.getUniversId() != null){
                    node.setUniverseId(metadata.getUniversId());
                }
            }
        }

        return data;
    }

    /**
     * Returns only the first parsed node, with its context id set, or null when the response has
     * no nodes or the first one is null.
     */
    public static Node getVirtualLinkedNode(UniverseData.Metadata metadata, String nodeId)
            throws IOException {
        String resultUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(nodeId, GeneralDeclaration.getInstance().
                getData().getGdParameters().getDefaultSort());
        String body = metaDataApi.getVirtualLinkedNode(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        Nodes data = BodyToObjectConverter.getNodesFromBody(body);

            /*set context id of the first node*/
        if(data != null  && data.getNodes() != null && data.getNodes().size() != 0 && data.getNodes().get(0) != null) {
            data.getNodes().get(0).setContextId(Utils.getScreenIdByContextId(data.getNodes().get(0)));
        }
        if(data != null && data.getNodes() != null && data.getNodes().size() != 0 && data.getNodes().get(0) != null){
            return data.getNodes().get(0);
        } else {
            return null;
        }
    }

    public static Editorials getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String nodeId, int sortKeyIndex, boolean isFeed) throws IOException {
        // The sort key comes from Utils.getSortKey for the given index instead of the default sort
        // from the general declaration.
        String resultUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(nodeId, Utils.getSortKey(sortKeyIndex));
        // Same feed limit shortening as the node fetch, longest limit replaced first.
        if(!"play".equals("tricom") && isFeed) {
            resultUrl = resultUrl.replace("limit=50000", "limit=16").replace("limit=5000", "limit=16").replace("limit=500", "limit=16");
        }
        String body = BodyToObjectConverter.getStringFromResponse(metaDataApi.getEditorials(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute());
        Editorials data = BodyToObjectConverter.getEditorialsFromBody(body);

        return data;
    }

    /**
     * The caller supplies the full search URL; only the token is added, and each returned node
     * gets its context id but no universe id.
     */
    public static Nodes getNodesForSearchResult(String resultUrl) throws IOException {
        String body = metaDataApi.getNodes(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();

        Nodes data = BodyToObjectConverter.getNodesFromBody(body);

        /*for each node set context id*/
        if (data != null && data.getNodes() != null) {
            for (Node node : data.getNodes()) {
                node.setContextId(Utils.getScreenIdByContextId(node));
            }
        }

        return data;
    }


    /**
     * Passes the caller's URL through unchanged and returns the parsed editorials as they are.
     */
    public static Editorials getEditorialsForSearchResult(String resultUrl) throws IOException {
        String body = BodyToObjectConverter.getStringFromResponse(metaDataApi.getEditorials(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute());

        Editorials data = BodyToObjectConverter.getEditorialsFromBody(body);

        return data;
    }


    public static ArrayList<BaseObject> getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metadata, String nodeId) throws IOException {
        String resultUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForRootId(nodeId, GeneralDeclaration.getInstance().getData().getGdParameters().getDefaultSort());
        String body = metaDataApi.getPromotions(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        ArrayList<BaseObject> data = BodyToObjectConverter.getBaseObjectListFromBody(body);
        // Every promotion is stamped with the metadata's universe id, even when that id is null.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setUniverseId(metadata.getUniversId());
        }

        return data;
    }

    public static Channels getChannelsForMetaDataAndParentId(UniverseData.Metadata metadata) throws IOException {
        String resultUrl = metadata.getfixedMetadataHead() + metadata.getFixedMetadataBodyForChannels("1");
        String body = metaDataApi.getChannels(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();

        return BodyToObjectConverter.getChannelsFromBody(body);
    }

    public static Programs getChannelProgramsForMetaDataAndParentId(UniverseData.Metadata metadata, long interval, int serviceRef) throws IOException {
        // The program-grid body is built first, then handleLinupHoursInterval puts the current
        // time plus an hour offset into it, and only then is the head prepended.
        String resultUrl = metadata.getfixedMetadataHead() + handleLinupHoursInterval(metadata.getfixedMetadataBodyForChannelProgramsGrid(String.valueOf(serviceRef), interval));
        String body = metaDataApi.getChannelPrograms(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        return BodyToObjectConverter.getProgramsFromBody(body);
    }

    /**
     * Puts "now plus N hours" in place of the general declaration's Unix-time placeholder in the
     * URL. N comes from the general declaration, or for the "tricom" flavor from the URL text
     * itself.
     */
    private static String handleLinupHoursInterval(String replacedUrl) {
        int numOfHoursInterval = 0;
        if (!AppController.getFlavoreName().equals("tricom")) {
            numOfHoursInterval = GeneralDeclaration.getInstance().getData().getGdParameters().getLinupHoursInterval();
        } else {
            // For the "tricom" flavor the hour count is the text after the first "###", e.g.
            // "grid###6" splits into ["grid","6"] and gives 6. The text must be a plain integer,
            // and a URL without "###" has no second element.
            String str[] = replacedUrl.split("###");
            if (str != null) {
                numOfHoursInterval = Integer.valueOf(str[1]);
            }
        }

        String unixTimeSearchPass = GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTimeHoursChannel();
        String unixTimeToAdd = GeneralUtils.addHoursToUnixTime(System.currentTimeMillis(), numOfHoursInterval);
        // Replaces every occurrence of the placeholder text; when the placeholder is absent the
        // URL comes back unchanged.
        return replacedUrl.replace(unixTimeSearchPass, unixTimeToAdd);
    }

    public static Programs getEPGChannelProgramsForMetaDataAndParentId(UniverseData.Metadata metadata, long timeStart, long timeEnd, int serviceRef) throws IOException {
        // The service reference and the caller's start and end times go straight into the EPG body
        // template.
        String resultUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForChannelProgramsEPG(String.valueOf(serviceRef), timeStart, timeEnd);
        String body = metaDataApi.getChannelPrograms(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        return BodyToObjectConverter.getProgramsFromBody(body);
    }

    public static Programs getChannelProgramsForCatchup(UniverseData.Metadata metadata, Channel channel) throws IOException {
        String resultUrl = metadata.getfixedMetadataHead() + metadata.getChannelProgramsForCatchup(channel);
        String body = metaDataApi.getChannelPrograms(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        return BodyToObjectConverter.getProgramsFromBody(body);
    }

    public static Programs getEPGDayProgramsForAllChannelsAndMetaData(UniverseData.Metadata metadata, long timeStart, long timeEnd, String[] serviceRefArray) throws IOException {

        String resultUrl = metadata.getfixedMetadataHead();

        // The caller's array is changed in place: each reference is wrapped in double quotes.
        for (int i = 0; i < serviceRefArray.length; i++) {
            serviceRefArray[i] = "\"" + serviceRefArray[i] + "\"";
        }
        String servciceRefString = Arrays.toString(serviceRefArray);
        // For references 5 and 7, Arrays.toString gives ["5", "7"] and the substring drops the
        // leading [" and trailing "], leaving 5", "7 for the template. The array needs at least
        // one entry, since for an empty one "[]" makes substring(2, 0) throw.
        String bodyStringFromArray = servciceRefString.substring(2, servciceRefString.length() - 2);
        resultUrl += metadata.getfixedMetadataBodyForChannelProgramsEPG(bodyStringFromArray, timeStart, timeEnd);
        String body = metaDataApi.getChannelPrograms(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        return BodyToObjectConverter.getProgramsFromBody(body);
    }

    public static Programs getChannelCurrentProgramForMetaDataAndParentId (UniverseData.Metadata metadata, String universeId, int serviceRefArray) throws IOException {
        String resultUrl = metadata.getfixedMetadataHead();
        // A single reference is passed as a one-element array to the current-program body builder.
        String bodyUrl = metadata.getfixedMetadataBodyForChannelCurrentProgram( new String[]{String.valueOf(serviceRefArray)});
        // The rewrite happens only when the body contains both "[GTE" and "[LTE]". Then
        // "serviceRef" becomes "ZapNumber" and "CHANNELS" becomes the quoted reference.
        if (bodyUrl.contains("[GTE") && bodyUrl.contains("[LTE]")) {
            bodyUrl = bodyUrl.replace("serviceRef","ZapNumber").replace("CHANNELS", "\"" + String.valueOf(serviceRefArray) + "\"");
            Date now = new Date();
            // Milliseconds divided by 1000 give Unix seconds, matching the window bounds below.
            long nowNumber = now.getTime() / 1000;
            String nowNumberStrig = String.valueOf(nowNumber);
            // The window runs from one week (604800 seconds, 7 × 24 × 3600) before now up to now,
            // e.g. now 1700000000 gives GTE 1699395200.
            bodyUrl = bodyUrl.replace("[GTE]", String.valueOf(nowNumber - 604800)).replace("[LTE]", nowNumberStrig);
        }
        resultUrl += bodyUrl;

        String body = metaDataApi.getCurrentProgram(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        return BodyToObjectConverter.getProgramsFromBody(body);
    }

    public static Programs getAllChannelsCurrentProgramForMetaDataAndParentId(UniverseData.Metadata metadata, String[] serviceRefArray) throws IOException {
        // All references go to the body builder as one array, with no quoting or placeholder
        // rewriting here.
        String resultUrl = metadata.getfixedMetadataHead() + metadata.getfixedMetadataBodyForChannelCurrentProgram( serviceRefArray);
        String body = metaDataApi.getChannelPrograms(resultUrl, UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        return BodyToObjectConverter.getProgramsFromBody(body);
    }

    /**
     * Returns true only when the server reports a non-empty "version" that differs from the local
     * code. It returns false on an empty body, a missing or empty version, an equal version or
     * unparseable JSON, whose JSONException is caught and ignored. No root data is fetched here.
     */
    public static boolean checkMetaDataVersionCodeAndFetchRootIfNeeded(String localMetadataVersionCode) throws Exception {
        String metaDataId = "";
        String body = metaDataApi.checkMetaDataVersionCode("metadata/delivery/GLOBAL/vod/version", UserLoginData.getUser().
                getDorsafenToken()).execute().body().string();
        if (body != null && !body.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.has("version")) {
                    metaDataId = jsonObject.getString("version");
                }

                if (metaDataId != null && !metaDataId.isEmpty()) {
                    // Compares strings exactly, so a null local code with any server version
                    // returns true.
                    if (!metaDataId.equals(localMetadataVersionCode)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

}
