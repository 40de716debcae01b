/*
 * Abstract base for content fragments that load a node's data. fetchData picks the universe for
 * the node and resolves a virtual link by waiting up to 8 seconds on a single-thread executor. It
 * then asks the metadata manager for either the child nodes (plus carousel data) or the node's
 * editorials. Nothing is returned from fetchData; subclasses implement onDataLoad for the loaded
 * node and onBackPress for back handling.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import androidx.fragment.app.Fragment;

import il.velriza.tricom.networking.Pojo.Node;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.networking.network_managers.MetaDataNetworkManager;
import il.net.beldelix.Constants;
import il.net.beldelix.GeneralDeclaration;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BaseFragment extends Fragment {

    public abstract void onBackPress();

    public void fetchData(Node parentNode, boolean isVirtualLink) {
        UniverseData.Universe universe;
        // When the current universe ID is the string "600", the universe is looked up through the
        // favorite universe ID for the node's ID instead of the current ID.
        if(AppController.getUniversalsStackManager().getUNIVERSE_ID() != null &&
                (AppController.getUniversalsStackManager().getUNIVERSE_ID()).equals(String.valueOf(600))) {
            universe = ContentHelperUtils.getRequestedUniverse(ContentHelperUtils.getFavoriteUniverseID(parentNode.getId()));
        } else {
            universe = ContentHelperUtils.getRequestedUniverse(AppController.getUniversalsStackManager().getUNIVERSE_ID());
        }
        // Without a universe, no request is sent and only the progress dialog is dismissed.
        if (universe != null) {
            UniverseData.ScreenType screenType = ContentHelperUtils.getRequestedScreenType(universe, parentNode.getContextId());
            UniverseData.Metadata metadata = new UniverseData.Metadata();
            // A new executor is made on each call and shut down after the lookup below; shutdown
            // lets a task that timed out keep running to its end.
            ExecutorService ex = Executors.newSingleThreadExecutor();
            // Blocks the calling thread for up to 8 seconds while a virtual link is resolved.
            Node node = getRealNode(parentNode, universe, ex);
            // A node with children takes the nodes path; a leaf node takes the editorials path.
            if (node.getChildren().size() != 0) {
                Constants.LayoutType layoutType = Utils.convertContextIdToLayoutType(node.getContextId());
                // Uses the first metadata entry with a nodes metadata ID. That same entry, tagged
                // with the universe ID, is reused for the carousel request; if no entry matches,
                // metadata stays the new empty instance.
                for (UniverseData.Metadata singleMetadata : screenType.getMetadata()) {
                    if (ContentHelperUtils.isNodesMetadataId(singleMetadata.getMetadataID())) {
                        AppController.getMetaDataManager().serviceActionGetNodesForMetaDataAndParentNodeId(singleMetadata, Utils.buildChildrenIDsArray(node.getChildren()), node.getContextId());
                        singleMetadata.setUniversId(universe.getUniverseID());
                        metadata = singleMetadata;
                        break;
                    }
                }

                if (layoutType.equals(Constants.LayoutType.Carousel)) {
                    // The first test is always true, so the choice rests on isVirtualLink alone:
                    // the unfiltered call without a virtual link, the filtered call with one.
                    if ("play".equals("play") && !isVirtualLink) {
                        AppController.getMetaDataManager()
                                .serviceActionGetCarouselsNodesForMetaDataAndParentNodeIdWithoutFilter(metadata,
                                        Utils.buildChildrenIDsArray(node.getChildren()),
                                        node.getContextId());
                    } else {
                        AppController.getMetaDataManager()
                                .serviceActionGetCarouselsNodesForMetaDataAndParentNodeId(metadata,
                                        Utils.buildChildrenIDsArray(node.getChildren()),
                                        node.getContextId());
                    }
                }
            } else {
                // Uses the first entry with an editorial metadata ID, then requests editorials for
                // the node's ID, context and sort.
                for (UniverseData.Metadata singleMetadata : screenType.getMetadata()) {
                    if (ContentHelperUtils.isEditorialMetadataId(singleMetadata.getMetadataID())) {
                        singleMetadata.setUniversId(universe.getUniverseID());
                        metadata = singleMetadata;
                        break;
                    }
                }
                AppController.getMetaDataManager()
                        .serviceActionGetEditorialsForMetaDataAndParentNodeId(metadata, node.getId(), node.getContextId(), node.getSort());
            }
            ex.shutdown();

        } else {
            Utils.dismissProgressDialog();
        }
    }

    /**
     * For a virtual link, fetches the linked node on the executor. On timeout, interruption or an
     * execution error, the original node is returned. If the lookup hits an IOException, the
     * original node is returned as well.
     */
    private Node getRealNode(Node node, UniverseData.Universe universe, ExecutorService ex) {
        if (node.isVirtualLink()) {
            try {
                UniverseData.ScreenType rootScreenType = ContentHelperUtils.getRootRequestedScreenType(universe);
                // Resolution needs a non-empty context ID, a root screen type and a metadata entry
                // that matches a configured virtual-link ID; if any is missing, the node is
                // returned unchanged.
                if (node.isVirtualLink() && !node.getContextId().isEmpty() && rootScreenType != null) {
                    UniverseData.Metadata metadata = getMetadataForVirtualLink(rootScreenType);
                    if (metadata != null) {
                        // Resolve the linked node off the calling thread, waiting up to 8 seconds
                        Future f = ex.submit(() -> {
                            try {
                                return MetaDataNetworkManager.getVirtualLinkedNode(metadata, node.getVirtualLink());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        });
                        // get does not cancel the task on timeout. A null result from the
                        // IOException path falls through to return the original node.
                        Node realNode = (Node) f.get(8l, TimeUnit.SECONDS);
                        if (realNode != null) return realNode;
                    }
                }
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
            }
        }
        return node;
    }

    /**
     * Returns the first root metadata entry, in root order, whose ID matches any configured
     * virtual-link ID, or null if none matches.
     */
    private UniverseData.Metadata getMetadataForVirtualLink(UniverseData.ScreenType rootScreenType) {
        for (UniverseData.Metadata metadata : rootScreenType.getMetadata()) {
            for (String virtualLinkId : GeneralDeclaration.getInstance().getData().getGdParameters().getMetadataIds().getVirtualLink()) {
                if (metadata.getMetadataID().equals(virtualLinkId)) return metadata;
            }
        }
        return null;
    }

    public abstract void onDataLoad(Node node);
}
