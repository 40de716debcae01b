/*
 * Loads VOD catalogue metadata (universes, folder nodes, editorials, promotions, channels and
 * program schedules) through the static MetaDataNetworkManager calls and writes most results into
 * the UniverseContent entries of the ApplicationContent singleton, matching each entry by root ID
 * or universe ID. fetchPrimaryUniverseContent loads the main universe first;
 * continueFetchAppContentAfterPrimaryUniverseFetched then loads the BTV channels if the main
 * universe was not BTV, and the promotions and nodes or editorials of every remaining universe.
 * Both entry points catch any exception, print it and report false. The other public methods throw
 * instead. Settings come from GeneralDeclaration parameters and request bodies come from the
 * logged-in UserLoginData user, so both must be loaded before these calls run.
 */
package il.net.sysazo.sharedvod.networking.interactors;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.Channels;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Editorials;
import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.Nodes;
import il.velriza.tricom.networking.Pojo.Program;
import il.velriza.tricom.networking.Pojo.Programs;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.managers.MetaDataManager;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.networking.network_managers.MetaDataNetworkManager;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds no catalogue state of its own apart from callBack; every fetch either returns its result
 * or mutates objects owned by ApplicationContent, so two calls for the same universe overwrite
 * each other's stored data.
 */
public class MetaDataInteractor {

    /**
     * Holds the MetaDataManager given to the constructor, typed through the listener interface
     * declared at the end of this class.
     */
    public MetaDataInteractorListener callBack;

    /**
     * MetaDataNetworkManager.init() runs on every construction, before the callback is stored, so
     * the network layer is set up before any fetch method of this instance is called.
     */
    public MetaDataInteractor(MetaDataManager callBack) {
        MetaDataNetworkManager.init();
        this.callBack = callBack;
    }


    /**
     * Returns true on the BTV path only when channels came back with a non-null list for the
     * user's customer; on the other path it returns true once the loops finish, even when no
     * screen type was found. Any exception gives false.
     */
    public boolean fetchPrimaryUniverseContent() {

        try {

            // The screen type for the first-screen layout may be null; that is checked only on the
            // non-BTV path below.
            UniverseData.Universe requestedUniverse = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getMainUniverseId());
            UniverseData.ScreenType requestedScreenType = ContentHelperUtils.getRequestedScreenType(requestedUniverse,String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));

            // The BTV universe ID or the literal "72" both take the channels path. For "72" the
            // universe is replaced by "62" before the channel-list screen type is looked up.
            if (requestedUniverse.getUniverseID().equals(GeneralDeclaration.getInstance().getData().getGdParameters().getBtvUniverseId()) || requestedUniverse.getUniverseID().equals("72")) {

                if (requestedUniverse.getUniverseID().equals("72")) {
                    requestedUniverse = ContentHelperUtils.getRequestedUniverse("62");
                }
                // This screen type is not null-checked, so a universe without the channel-list
                // layout throws here, and the catch below turns that into false.
                UniverseData.ScreenType requestedScreenType1 = ContentHelperUtils.getRequestedScreenType(requestedUniverse, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getChannelList()));
                // If no channels metadata matches, this empty Metadata is what gets sent to the
                // channels request.
                UniverseData.Metadata relevanteMetaData = new UniverseData.Metadata();

                for (UniverseData.Metadata metadata : requestedScreenType1.getMetadata()) {
                    if (ContentHelperUtils.isChannelsMetadataId(metadata.getMetadataID())) {
                        // With the string fixed to "play", the search stops at the first channels
                        // metadata whose ID is "59".
                        String relevantTestTestOrProd = "play";

                        if ((relevantTestTestOrProd.equals("play"))) {
                            if (metadata.getMetadataID().equals("59")) {
                                relevanteMetaData = metadata;
                                // The metadata object belongs to the screen type and is changed in
                                // place; the universe ID set here is what getUniversId returns to
                                // later editorial handling.
                                relevanteMetaData.setUniversId(requestedUniverse.getUniverseID());
                                break;
                            }
                        } else {
                            if (metadata.getMetadataID().equals("40")) {
                                relevanteMetaData = metadata;
                                relevanteMetaData.setUniversId(requestedUniverse.getUniverseID());
                                break;
                            }
                        }
                    }
                }

                // Besides returning the channels, this call stores them in the BTV universe
                // content entry.
                Channels channels = getChannelsForMetaDataAndParentId(relevanteMetaData);
                return channels != null && channels.getChannelArrayList(UserLoginData.getUser().getCust()) != null;
            }
          else {

                // A null screen type skips both loops, but true is still returned below.
                if(requestedScreenType != null) {

                    // Two passes over the same metadata list: promotions metadata first, then all
                    // other metadata. Virtual-link metadata IDs are skipped in both passes.
                    for (UniverseData.Metadata metadata : requestedScreenType.getMetadata()) {

                        if (ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {
                            if (Utils.isVirtualLinkMetaDataId(metadata.getMetadataID()))
                                continue;

                            getPromotionsForMetaDataAndParentNodeId(metadata, requestedUniverse.getRootID());
                        }
                    }

                    for (UniverseData.Metadata metadata : requestedScreenType.getMetadata()) {

                        if (!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {
                            if (Utils.isVirtualLinkMetaDataId(metadata.getMetadataID()))
                                continue;

                            // The nodes are stored into the universe content whose root ID matches
                            // as a side effect, so the returned value is only checked for null
                            // here.
                            Nodes rootNodes = getNodesForMetaDataAndParentNodeId(metadata, requestedUniverse.getRootID(), requestedScreenType.getContextID());
                            if (rootNodes != null) {
                                rootNodes.getNodes();
                            }
                        }
                    }
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs only after the primary fetch. Phase one fetches BTV channels if the main universe is
     * not BTV. Phase two loads every other universe. The first exception stops the remaining work
     * and returns false.
     */
    public boolean continueFetchAppContentAfterPrimaryUniverseFetched() {

        try {

            // When the main universe is the BTV one, the primary fetch already loaded channels and
            // phase one is skipped. A main universe of "72" does not count as BTV here.
            boolean isBTVUniverseFetched  = ContentHelperUtils.getMainUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId());

            if(!isBTVUniverseFetched) {
                // Only the first universe carrying the BTV ID is handled, because of the break
                // after the channels fetch.
                for (UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()) {

                    if (universe.getUniverseID().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {

                        UniverseData.ScreenType requestedScreenType = ContentHelperUtils.getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getChannelList()));
                        UniverseData.Metadata relevanteMetaData = new UniverseData.Metadata();

                        // Same search as in the primary fetch: the first channels metadata with ID
                        // "59" is chosen and tagged with this universe's ID.
                        for (UniverseData.Metadata metadata : requestedScreenType.getMetadata()) {
                            if (ContentHelperUtils.isChannelsMetadataId(metadata.getMetadataID())) {
                                String relevantTestTestOrProd = "play";

                                if ((relevantTestTestOrProd.equals("play"))) {
                                    if (metadata.getMetadataID().equals("59")) {
                                        relevanteMetaData = metadata;
                                        relevanteMetaData.setUniversId(universe.getUniverseID());
                                        break;
                                    }
                                } else {
                                    if (metadata.getMetadataID().equals("40")) {
                                        relevanteMetaData = metadata;
                                        relevanteMetaData.setUniversId(universe.getUniverseID());
                                        break;
                                    }
                                }
                            }
                        }
                        // fetch channels and programs.
                        getChannelsForMetaDataAndParentId(relevanteMetaData);
                        break;
                    }
                }
            }

            // Example: with main universe "10" and BTV universe "20", the universes "10", "20" and
            // "72" are skipped and a universe "30" is loaded.
            for (UniverseData.Universe universe : ApplicationContent.getInstance().getUniversesArray()) {

                boolean loadUniverse = isNotFirstScreen(universe) && isNotBtvUniverse(universe) && (!universe.getUniverseID().equals("72"));
                if (loadUniverse) {

                    // A universe without the first-screen layout gives a null screen type and is
                    // skipped.
                    UniverseData.ScreenType requestedScreenType = ContentHelperUtils.getRequestedScreenType(universe, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));
                    if (requestedScreenType == null)
                        continue;

                    // Promotions of a universe are fetched before its nodes or editorials, in two
                    // separate passes as in the primary fetch.
                    for (UniverseData.Metadata metadata : requestedScreenType.getMetadata()) {

                        if (ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {

                            if (Utils.isVirtualLinkMetaDataId(metadata.getMetadataID()))
                                continue;

                            getPromotionsForMetaDataAndParentNodeId(metadata, universe.getRootID());
                        }
                    }

                    for (UniverseData.Metadata metadata : requestedScreenType.getMetadata()) {

                        if (!ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) {

                            if (Utils.isVirtualLinkMetaDataId(metadata.getMetadataID()))
                                continue;

                                // Node-type metadata goes through the full node fetch; any other
                                // non-promotion metadata is treated as a flat list of editorials.
                                if (ContentHelperUtils.isNodesMetadataId(metadata.getMetadataID())) {
                                    getNodesForMetaDataAndParentNodeId(metadata, universe.getRootID(), requestedScreenType.getContextID());
                                } else {
                                    // The -1 is forwarded unchanged as parentSort to the network
                                    // request.
                                    Editorials editorialsForMetaDataAndParentNodeId = getEditorialsForMetaDataAndParentNodeId(metadata, universe.getRootID(), -1);

                                    // The editorials are wrapped in one synthetic root node so
                                    // they can be stored as root categories like fetched nodes.
                                    Node rootFodler = new Node();
                                    ArrayList<Editorial> allEditorials = editorialsForMetaDataAndParentNodeId.getEditorials();
                                    rootFodler.setEditorials(allEditorials);

                                    Nodes nodes = new Nodes();
                                    // The synthetic node becomes element 0 of this list, which the
                                    // layout loop below reads back.
                                    ArrayList<Node> nodesList = nodes.getNodes();
                                    nodesList.add(rootFodler);

                                    for (UniverseContent content : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                                        if (content.getUniverseRootID().equals(universe.getRootID())) {

                                            // The layout marker is the first character of the
                                            // universe name, so a name "Movies" gives "M". An
                                            // empty name throws here, and the method then returns
                                            // false.
                                            String layoutInfo = String.valueOf(content.getUniverseName().charAt(0));
                                            for (Editorial editorial : nodes.getNodes().get(0).getEditorials()) {
                                                editorial.setEditorialLayoutInfo(layoutInfo);
                                            }
                                            // Each editorials or nodes metadata of a universe
                                            // calls setRootCategories again, so the last one
                                            // processed that writes decides what is stored.
                                            content.setRootCategories(nodes.getNodes());
                                        }
                                    }
                                }
                            }
                        }
                 }
            }
            // True is returned once every universe is processed, including when some of them were
            // skipped for lacking the first-screen layout.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the BTV ID through ApplicationContent's GeneralDeclaration, where the fetch methods
     * above read it through GeneralDeclaration.getInstance().
     */
    private static boolean isNotBtvUniverse(UniverseData.Universe universe) {
        return !universe.getUniverseID().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId()) ;
    }

    /**
     * Compares against the main universe ID, the one loaded by fetchPrimaryUniverseContent.
     */
    private static boolean isNotFirstScreen(UniverseData.Universe universe) {
        return !universe.getUniverseID().equals(ContentHelperUtils.getMainUniverseId());
    }

    /**
     * Fetches the top nodes under rootId, then fills each node by the layout type derived from
     * contextId. A node with children gets its child nodes as sub-folders, and a leaf node gets
     * its editorials. When contextId is non-empty, the result is stored into the matching universe
     * content. A missing response becomes an empty Nodes, so the result is never null.
     */
    public Nodes getNodesForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String rootId, String contextId) throws Exception {

        Nodes nodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, rootId, false);

        // Normalising both the response and its list lets the loop and the storage step below run
        // on an empty list instead of failing.
        if (nodes == null) {
            nodes = new Nodes();
        }

        if (nodes.getNodes() == null) {
            nodes.setNodes(new ArrayList<>());
        }

        for (Node node : nodes.getNodes()) {

            UniverseData.Metadata metaDataForChildren = metaData;
            Editorials childrenEditorials = null;
            Nodes childrenNodes = null;
            // An empty contextId leaves every node without children or editorials, and the storage
            // step below is skipped as well.
            if (contextId.isEmpty())
                continue;

            // Only the Carousel and seasons layout types fetch anything; any other layout type
            // leaves the node as fetched.
            Constants.LayoutType layoutType = Utils.convertContextIdToLayoutType(contextId);

            switch (layoutType) {
                case Carousel:


                    if (node.getChildren() != null && node.getChildren().size() > 0) {

                        // For a virtual-link node, the link target replaces the children IDs as
                        // the parent of the child request.
                        String combinedIds = node.isVirtualLink() ? node.getVirtualLink() : Utils.buildChildrenIDsArray(node.getChildren());
                        if (node.isVirtualLink())
                            metaDataForChildren = ContentHelperUtils.getMetadata(node);
                        // ContentHelperUtils.getMetadata may give no metadata for the link, in
                        // which case the caller's metadata is used.
                        if (metaDataForChildren == null)
                            metaDataForChildren = metaData;


                        // Carousel children are requested with the flag set to true, where the
                        // seasons layout below passes false. The response is not null-checked
                        // before getNodes.
                        childrenNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaDataForChildren, combinedIds, true);
                        // The child list is copied into a new ArrayList, so the node's sub-folders
                        // are a separate list from the response's list.
                        node.setSubFolders(childrenNodes.getNodes() != null ? new ArrayList<>(childrenNodes.getNodes()) : new ArrayList<>());
                    } else {

                        // Carousel leaves pick their metadata by root ID, while seasons leaves
                        // pick it by the metadata's universe ID.
                        UniverseData.Metadata relevanteChildrenMetaData = ContentHelperUtils.getRelevanteMetadataForRoot(rootId, node);
                        childrenEditorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(relevanteChildrenMetaData, node.getId(), node.getSort(), true);
                        node.setEditorials(childrenEditorials.getEditorials() != null ? childrenEditorials.getEditorials() : new ArrayList<>());
                        // Only the first editorial is inspected. If its universe ID is null, every
                        // editorial gets the caller's universe ID. If it is set, none are changed,
                        // even when later ones are null.
                        if (node.getEditorials().size() > 0 && node.getEditorials().get(0).getUniverseId() == null) {
                            for (Editorial editorial : node.getEditorials()) {
                                editorial.setUniverseId(metaData.getUniversId());
                            }
                        }
                    }

                    break;

                case seasons:

                    if (node.getChildren() != null && node.getChildren().size() > 0) {

                        // The seasons layout always uses the children IDs, even for virtual-link
                        // nodes, unlike the Carousel layout.
                        String combinedIds = Utils.buildChildrenIDsArray(node.getChildren());
                        childrenNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, combinedIds, false);
                        node.setSubFolders(childrenNodes.getNodes() != null ? new ArrayList<>(childrenNodes.getNodes()) : new ArrayList<>());
                    } else {

                        // A virtual-link leaf uses its link target as the parent ID of the
                        // editorials request.
                        String parentId = node.isVirtualLink() ? node.getVirtualLink() : node.getId();
                        UniverseData.Metadata relevanteChildrenMetaData = ContentHelperUtils.getRelevanteMetadata(metaData.getUniversId(), node);
                        childrenEditorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(relevanteChildrenMetaData, parentId, node.getSort(), false);
                        node.setEditorials(childrenEditorials.getEditorials() != null ? childrenEditorials.getEditorials() : new ArrayList<>());
                        if (node.getEditorials().size() > 0 && node.getEditorials().get(0).getUniverseId() == null) {

                            for (Editorial editorial : node.getEditorials()) {
                                editorial.setUniverseId(metaData.getUniversId());
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        //save the layout the app will display a view from...
        if (contextId.length() != 0) {

            for (UniverseContent content : ApplicationContent.getInstance().getUniverseContentArrayList()) {

                if (content.getUniverseRootID().equals(rootId)) {
                    content.setVersionCode(nodes.getVersion());
                    for (Node node : nodes.getNodes())
                        node.setNodeLayoutInfo("G");
                    content.setRootCategories(nodes.getNodes());
                }
            }
        }


        if (nodes != null) {
            return nodes;
        } else {
            return new Nodes();
        }
    }

    /**
     * Works in two passes. The first resolves each virtual-link node to its linked node. The
     * second copies each linked node's data over the node it replaces. The replaced node is found
     * by the original ID recorded in the first pass.
     */
    private void handleVirtualLinksIfNeeded(UniverseData.Metadata metadata, Nodes targetNodes) throws IOException {

        Nodes virtuals = new Nodes();
        if (targetNodes != null) {

            for (Node node : targetNodes.getNodes()) {

                if (node.isVirtualLink()) {

                    // The link node's ID and promo images are kept before the lookup, so the
                    // linked node can be traced back to it and still shows the link node's images.
                    String baseNodeId = node.getId();
                    String[] baseNodeImages = node.getPromoImages();
                    Node linked = MetaDataNetworkManager.getVirtualLinkedNode(metadata, node.getVirtualLink());

                    // A link that resolves to null leaves the original node unchanged.
                    if (linked != null) {
                        linked.setOriginalId(baseNodeId);
                        linked.setPromoImages(baseNodeImages);
                        virtuals.getNodes().add(linked);
                    }
                }
            }

            // copy each linked node's data into the original node it replaces
            for (Node virtual : virtuals.getNodes()) {

                for (int i = 0; i < targetNodes.getNodes().size(); i++) {
                    if (virtual.getOriginalId().equals(targetNodes.getNodes().get(i).getId())) {
                        // The copy goes through a JSON round trip, serialising the linked node and
                        // parsing the result into the existing node object. Other references to
                        // that node therefore see the new data.
                        targetNodes.getNodes().get(i).parcleJsonObject(virtual.createJsonObject().toString());
                    }
                }
            }
        }
    }

    /**
     * Returns an empty Editorials when the network gives null. The universe ID is filled in by the
     * same first-editorial rule as in the node fetch.
     */
    public Editorials getEditorialsForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String parentId, int parentSort) throws IOException {

        Editorials editorials = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(metaData, parentId, parentSort, false);

        if (editorials == null) {
            editorials = new Editorials();
        }

        if (editorials.getEditorials().size() > 0 && editorials.getEditorials().get(0).getUniverseId() == null) {

            for (Editorial editorial : editorials.getEditorials()) {
                editorial.setUniverseId(metaData.getUniversId());
            }
        }
        return editorials;
    }

    /**
     * The type of the first element decides the branch. Node results are resolved through virtual
     * links and stored as a "KN" promotions root. All other results, including an empty list, are
     * cast to Editorial and stored as a "KE" root. The returned list is never null.
     */
    public ArrayList<BaseObject> getPromotionsForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String parentId) throws IOException {

        // the result holds either nodes (KN) or editorials (KE)
        ArrayList<BaseObject> promotionsList = MetaDataNetworkManager.getPromotionsForMetaDataAndParentNodeId(metaData, parentId);

        if (promotionsList.size() > 0 && (promotionsList.get(0) instanceof Node)) {

            // The resolved list can contain Editorial objects produced from fake promotion nodes,
            // which is why only Node children are marked below.
            ArrayList<BaseObject> promotionsNodes = handlePromotionsVirtualLinksIfNeeded(promotionsList, metaData.getUniversId());
            Node rootFodler = new Node();
            rootFodler.setSubFolders(promotionsNodes);

            for (UniverseContent content : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                if (content.getUniverseRootID().equals(parentId)) {
                    // Every matching content entry receives the same root node object.
                    rootFodler.setNodeLayoutInfo("KN");
                    for (BaseObject obj : rootFodler.getSubFolders()) {
                        if (obj instanceof Node)
                            ((Node) obj).setNodeLayoutInfo("KN");
                    }
                    content.setPromotions(rootFodler);
                }
            }
            // The caller gets the resolved list rather than the raw network list, which is emptied
            // here.
            promotionsList.clear();
            promotionsList = new ArrayList<>(promotionsNodes);

        } else {
            //save all promotions to root universe id
            ArrayList<Editorial> allEditorials = new ArrayList<>();
            for (int i = 0; i < promotionsList.size(); i++) {
                // Every element is cast to Editorial, so a Node anywhere in this list throws a
                // ClassCastException.
                Editorial editorial = (Editorial) promotionsList.get(i);
                allEditorials.add(editorial);
                //parent id
                if (editorial.getParent_id() == null || editorial.getParent_id().isEmpty()) {
                    editorial.setParent_id(parentId);
                }
            }


            // An empty response still reaches this point and stores a "KE" root node with no
            // editorials.
            Node rootFodler = new Node();
            rootFodler.setEditorials(allEditorials);

            for (UniverseContent content : ApplicationContent.getInstance().getUniverseContentArrayList()) {
                if (content.getUniverseRootID().equals(parentId)) {
                    rootFodler.setNodeLayoutInfo("KE");
                    content.setPromotions(rootFodler);
                }
            }
        }


        if (promotionsList != null) {
            return promotionsList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Resolves promotion nodes in order. Fake promotion nodes become a single search-result
     * editorial, and virtual links become their linked node with the original ID, promo images and
     * screen ID copied over. Plain nodes get their screen ID and pass through. A link that
     * resolves to null adds nothing to the list.
     */
    private ArrayList<BaseObject> handlePromotionsVirtualLinksIfNeeded(ArrayList<BaseObject> nodes, String universId) throws IOException {

        ArrayList<BaseObject> promotionsNodesList = new ArrayList<>();
        UniverseData.Metadata relevanteMetaData = new UniverseData.Metadata();

        //find relevant metaData
        UniverseData.Universe relevantUniverse = ContentHelperUtils.getRequestedUniverse(universId);
        // A universe without the first-screen layout gives a null screen type, and the loop below
        // then throws.
        UniverseData.ScreenType relevantScreenType = ContentHelperUtils.getRequestedScreenType(relevantUniverse, String.valueOf(GeneralDeclaration.getInstance().getData().getGdParameters().getFirstScreenLayout()));

        // The loop has no break, so the last match wins. For metadata A (promotions), B and C in
        // that order, C is used. With no match, the empty Metadata is used.
        for (UniverseData.Metadata metadata : relevantScreenType.getMetadata()) {
            if (!(ContentHelperUtils.isPromotionsMetadataId(metadata.getMetadataID())) && !(Utils.isVirtualLinkMetaDataId(metadata.getMetadataID()))) {
                relevanteMetaData = metadata;
            }
        }


        if (nodes != null) {
            for (BaseObject obj : nodes) {
                // Every element must be a Node; the caller only takes this path when the first
                // element is one.
                Node node = (Node) obj;

                // The fake check comes first because fake promotion nodes are also virtual links
                // and would otherwise take the next branch.
                if (isFakePromotionNode(node)) {
                    //promotions built from search api creates a fake promotions node with virtual link
                    handleFakePromotionNode(promotionsNodesList, node);
                }else if (node.isVirtualLink()) {

                    String baseNodeId = node.getId();
                    String[] baseNodeImages = node.getPromoImages();

                    Node linkedNode = MetaDataNetworkManager.getVirtualLinkedNode(relevanteMetaData, node.getVirtualLink());
                    if (linkedNode != null) {
                        linkedNode.setOriginalId(baseNodeId);
                        linkedNode.setPromoImages(baseNodeImages);
                        // The screen ID is derived from the original promotion node, not from the
                        // linked node that replaces it.
                        String screenId = Utils.getScreenIdByContextId(node);
                        linkedNode.setContextId(screenId);

                        // Gives the linked node a non-null layout marker;
                        // getPromotionsForMetaDataAndParentNodeId later sets it to "KN".
                        if (linkedNode.getNodeLayoutInfo() == null) {
                            linkedNode.setNodeLayoutInfo("");
                        }
                        promotionsNodesList.add(linkedNode);
                    }

                }else {
                    String screenId = Utils.getScreenIdByContextId(node);
                    node.setContextId(screenId);
                    promotionsNodesList.add(node);
                }
            }

        }



        return promotionsNodesList;
    }

    /**
     * Looks up the virtual-link target as a node ID through the editorials search. It then adds
     * only the first result, tagged with the promotion node's ID. An empty search adds nothing.
     */
    private void handleFakePromotionNode(ArrayList<BaseObject> promotionsNodesList, Node node) throws IOException {
        String befId = node.getVirtualLink();
        // Empty parent and universe IDs are passed, so the search results get "" as their parent
        // and universe IDs.
        Editorials promotionEditorialsList = getEditorialsForSearchResult(befId, "", "");
        if (promotionEditorialsList.getEditorials().size() > 0) {
            Editorial fakePromotionNode = promotionEditorialsList.getEditorials().get(0);
            fakePromotionNode.setNodeId(node.getId());
            promotionsNodesList.add(fakePromotionNode);
        }
    }

    private boolean isFakePromotionNode(Node node) {
        // A fake promotion node is a virtual link whose display type is "1".
        return (node.isVirtualLink() && node.getDisplayType().equals("1"));
    }

    /**
     * Replaces the node's data in place with its linked node, keeping the original ID and promo
     * images. A null lookup leaves the node untouched.
     */
    public void getNodeFromVirtualLink(Node node, UniverseData.Metadata relevanteNodeMetaData) throws IOException {

        String baseNodeId = node.getId();
        String[] baseNodeImages = node.getPromoImages();
        Node linkedNode = MetaDataNetworkManager.getVirtualLinkedNode(relevanteNodeMetaData, node.getVirtualLink());
        if (linkedNode != null) {
            linkedNode.setOriginalId(baseNodeId);
            linkedNode.setPromoImages(baseNodeImages);
            node.parcleJsonObject(linkedNode.createJsonObject().toString());
        }
    }

    /**
     * Same child and editorial filling as the Carousel case of the node fetch, but applied to
     * every node with the metadata chosen by universe ID. Nothing is stored in universe content
     * and no universe IDs are filled in. The top-level request passes true where the node fetch
     * passes false.
     */
    public Nodes getCarouselsNodesForMetaDataAndParentNodeId(UniverseData.Metadata metaData, String rootId, String contextId) throws Exception {

        Nodes nodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, rootId, true);

        for (Node node : nodes.getNodes()) {

            // The children metadata is looked up for each node, but only the leaf branch uses it.
            UniverseData.Metadata relevanteChildrenMetaData = ContentHelperUtils.getRelevanteMetadata(metaData.getUniversId(), node);

            if (node.getChildren() != null && node.getChildren().size() > 0) {

                String combinedIds = Utils.buildChildrenIDsArray(node.getChildren());
                Nodes subNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, combinedIds, false);
                if (subNodes.getNodes() != null) {
                    node.setSubFolders(new ArrayList<>(subNodes.getNodes()));
                } else {
                    node.setSubFolders(new ArrayList<>());
                }

            } else {
                Editorials editorialsForMetaDataAndParentNodeId = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(relevanteChildrenMetaData, node.getId(), node.getSort(), false);
                node.setEditorials((editorialsForMetaDataAndParentNodeId.getEditorials()) != null ? editorialsForMetaDataAndParentNodeId.getEditorials() : new ArrayList<>());
            }
        }

        if (nodes != null) {
            return nodes;
        } else {
            return new Nodes();
        }
    }

    /**
     * Identical to getCarouselsNodesForMetaDataAndParentNodeId except that the top-level nodes
     * come from a separate network request.
     */
    public Nodes getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(UniverseData.Metadata metaData, String rootId, String contextId) throws Exception {

        Nodes nodes = MetaDataNetworkManager.getCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metaData, rootId);

        for (Node node : nodes.getNodes()) {

            UniverseData.Metadata relevanteChildrenMetaData = ContentHelperUtils.getRelevanteMetadata(metaData.getUniversId(), node);

            if (node.getChildren() != null && node.getChildren().size() > 0) {

                String combinedIds = Utils.buildChildrenIDsArray(node.getChildren());
                Nodes subNodes = MetaDataNetworkManager.getNodesForMetaDataAndParentNodeId(metaData, combinedIds, false);
                if (subNodes.getNodes() != null) {
                    node.setSubFolders(new ArrayList<>(subNodes.getNodes()));
                } else {
                    node.setSubFolders(new ArrayList<>());
                }

            } else {
                Editorials editorialsForMetaDataAndParentNodeId = MetaDataNetworkManager.getEditorialsForMetaDataAndParentNodeId(relevanteChildrenMetaData, node.getId(), node.getSort(), false);
                node.setEditorials((editorialsForMetaDataAndParentNodeId.getEditorials()) != null ? editorialsForMetaDataAndParentNodeId.getEditorials() : new ArrayList<>());
            }
        }

        if (nodes != null) {
            return nodes;
        } else {
            return new Nodes();
        }
    }

    /**
     * Builds the request body from the user's node search template. The GeneralDeclaration node-ID
     * token is replaced with the ID array built from nodeId, and the unix-time token with the
     * current time in seconds.
     */
    public Nodes getNodesForSearchResult(String nodeId, String parentId, String universeId) throws Exception {

        ArrayList<String> playListarray = new ArrayList<>();
        playListarray.add(nodeId);

        String searchRequestNody = Utils.fixFavoritesBody(UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestNode());
        // String.replace substitutes every occurrence of the token, not just the first.
        searchRequestNody = searchRequestNody.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(), Utils.buildFavoriteChildrenIDsArray(playListarray));
        // Whole seconds are taken from milliseconds, so 123456789 ms becomes "123456".
        long unixTime = System.currentTimeMillis() / 1000L;
        searchRequestNody = searchRequestNody.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(unixTime));

        Nodes nodesResult = MetaDataNetworkManager.getNodesForSearchResult(searchRequestNody);
        if (nodesResult != null) {

            return nodesResult;
        } else {
            return new Nodes();
        }
    }

    /**
     * Same template substitution as the node search, using the editorials template. Each result is
     * then stamped with the given universe and parent IDs, overwriting any values from the
     * response.
     */
    public Editorials getEditorialsForSearchResult(String nodeId, String parentId, String universeId) throws IOException {

        ArrayList<String> playListarray = new ArrayList<>();
        playListarray.add(nodeId);

        String searchRequestNody = Utils.fixFavoritesBody(UserLoginData.getUser().getDefaultUsersData().getData().getClient().getUAVRequestEditorials());
        searchRequestNody = searchRequestNody.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getNodeId(), Utils.buildFavoriteChildrenIDsArray(playListarray));
        long unixTime = System.currentTimeMillis() / 1000L;
        searchRequestNody = searchRequestNody.replace(GeneralDeclaration.getInstance().getData().getGdParameters().getUnixTime(), String.valueOf(unixTime));

        Editorials editorialsForSearchResult = MetaDataNetworkManager.getEditorialsForSearchResult(searchRequestNody);
        if (editorialsForSearchResult != null && editorialsForSearchResult.getEditorials() != null) {

            for (Editorial edi : editorialsForSearchResult.getEditorials()) {
                edi.setUniverseId(universeId);
                edi.setParent_id(parentId);
            }
        }


        if (editorialsForSearchResult != null) {
            return editorialsForSearchResult;
        } else {
            return new Editorials();
        }
    }

    /**
     * The same Channels object, null included, is stored as both channels and temp channels in
     * every content entry whose universe ID equals the BTV ID.
     */
    public Channels getChannelsForMetaDataAndParentId(UniverseData.Metadata metaData) throws IOException {

        Channels channelsForMetaDataAndParentId = MetaDataNetworkManager.getChannelsForMetaDataAndParentId(metaData);

        //save channels in universe content for BTV universe
        for (UniverseContent content : ApplicationContent.getInstance().getUniverseContentArrayList()) {
            if (content.getUniverseId().equals(ApplicationContent.getInstance().getGeneralDeclaration().getData().getGdParameters().getBtvUniverseId())) {

                content.setChannels(channelsForMetaDataAndParentId);
                content.setTempChannels(channelsForMetaDataAndParentId);
            }
        }

        return channelsForMetaDataAndParentId;
    }

    public Programs getChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, Channel channel, Program program) throws IOException {

        // Schedules start at the given program's period start, or at the current time in seconds
        // when no program is given. The channel is identified by its editorial TV channel number.
        return MetaDataNetworkManager.getChannelProgramsForMetaDataAndParentId(metaData, program != null ? program.getPeriod().getStart() : System.currentTimeMillis() / 1000L, channel.getChannelEditorial().getTvChannel());
    }

    /**
     * Only the first program's zap number is compared. The whole list goes to the first BTV EPG
     * channel with that zap, and an empty or null result changes no channel.
     */
    public Programs getEPGChannelProgramsForChannelAndMetaData(UniverseData.Metadata metaData, int channelZap, long startUnixTime, long endUnixTime) throws IOException {


        Programs epgProgramList = MetaDataNetworkManager.getEPGChannelProgramsForMetaDataAndParentId(metaData, startUnixTime, endUnixTime, channelZap);
        if (epgProgramList != null && epgProgramList.getProgramArrayList() != null && epgProgramList.getProgramArrayList().size() > 0) {

            if (ApplicationContent.getInstance().getEpgBtvUniverseContent() != null) {

                if (ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels() != null) {

                    for (Channel c : ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels().getChannelArrayList(UserLoginData.getUser().getCust())) {

                        if (epgProgramList.getProgramArrayList().get(0).getZapNumber().equals(String.valueOf(c.getChannelEditorial().getTvChannel()))) {

                            c.setProgramArrayList(epgProgramList.getProgramArrayList());
                            break;
                        }
                    }
                }
            }
        }
        return epgProgramList;
    }


    /**
     * Every channel whose zap matches any program gets the programs with its own zap. A channel
     * with no matching program keeps its previous list.
     */
    public Programs getEPGDayProgramsForAllChannelsAndMetaData(UniverseData.Metadata metaData, String[] includedChannelZapsArray, long startUnixTime, long endUnixTime) throws IOException {

        Programs epgAllChannelsProgramList = MetaDataNetworkManager.getEPGDayProgramsForAllChannelsAndMetaData(metaData, startUnixTime, endUnixTime, includedChannelZapsArray);
        if (epgAllChannelsProgramList != null && epgAllChannelsProgramList.getProgramArrayList() != null) {

            if(ApplicationContent.getInstance().getEpgBtvUniverseContent() != null){

                if(ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels() != null){

                    // save the programs in channel array of program in universe content in assosiction to the channel
                    for (Channel c : ApplicationContent.getInstance().getEpgBtvUniverseContent().getChannels().getChannelArrayList(UserLoginData.getUser().getCust())) {
                        // Example: programs with zaps 5, 5 and 7 against channels 5, 7 and 9 give
                        // channel 5 two programs and channel 7 one, while channel 9 keeps its
                        // list.
                        ArrayList<Program> channelPrograms = new ArrayList<>();
                        for (Program p : epgAllChannelsProgramList.getProgramArrayList()) {
                            String pZap = p.getZapNumber();
                            // The channel number is turned into a string before comparing, so TV
                            // channel 12 matches "12" but not "012".
                            String cZap = String.valueOf(c.getChannelEditorial().getTvChannel());

                            if (pZap.equals(cZap)) {
                                channelPrograms.add(p);
                            }
                        }
                        if (!channelPrograms.isEmpty()) {
                            c.setProgramArrayList(channelPrograms);
                        }
                    }
                }
            }
        }
        return epgAllChannelsProgramList;
    }

    public Programs getChannelCurrentProgramForChannelAndMetaData(UniverseData.Metadata metaData, Channel channel, String includedChannelZaps) throws IOException {

        // The channel is sent to the request as its editorial ID together with its TV channel
        // number.
        return MetaDataNetworkManager.getChannelCurrentProgramForMetaDataAndParentId(metaData, channel.getChannelEditorial().getId(), channel.getChannelEditorial().getTvChannel());
    }

    public Programs getAllChannelsCurrentProgramForMetaData(UniverseData.Metadata metaData, String[] includedChannelZapsArray, String includedChannelZaps) throws IOException {

        // Only the zap array is forwarded to the request.
        return MetaDataNetworkManager.getAllChannelsCurrentProgramForMetaDataAndParentId(metaData, includedChannelZapsArray);
    }

    public boolean checkMetaDataVersionCodeAndFetchRootIfNeeded(String versionCode) throws Exception {
        // on a changed version, rebuild universe content and fetch the app content again
        boolean shouldFetchAppContent = MetaDataNetworkManager.checkMetaDataVersionCodeAndFetchRootIfNeeded(versionCode);
        if (shouldFetchAppContent) {
            ApplicationContent.getInstance().setUpUniverseContentFromUniverseArray();
            // Universe content is rebuilt before the app content fetch is triggered, so the fetch
            // writes into the rebuilt entries.
            AppController.getMetaDataManager().serviceActionFetchAppContent();
        }
        return shouldFetchAppContent;
    }

    /**
     * An IOException is printed and gives null, so callers must handle a null result as well as a
     * null returned by the network call.
     */
    public Programs getChannelPrograms(UniverseData.Metadata metaData, Channel channel) {
        Programs channelProgramsForCatchup = null;
        try {
            channelProgramsForCatchup = MetaDataNetworkManager.getChannelProgramsForCatchup(metaData, channel);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return channelProgramsForCatchup;
    }

    /**
     * Declares no methods. The constructor assigns a MetaDataManager to a field of this type, so
     * MetaDataManager must be assignable to it.
     */
    public interface MetaDataInteractorListener {

    }
}
