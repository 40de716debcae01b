/*
 * Shows a node's subfolders as a vertical list of rows, one row per subfolder, through
 * GenericAdapterList. setData stores the node, and the loaded subfolders arrive in onDataLoad,
 * which builds the list once and closes the progress dialog opened on attach. Both onDataLoad and
 * onResume take the same three steps: mark each subfolder with layout info "G", make sure the
 * shared RecyclerViewsStateManager has a state entry for each row, then attach a new adapter. The
 * state entries and the adapter share one key, "carousels_fragment-" plus the node ID (for example
 * "carousels_fragment-15"), and the entries are paired with the universe ID read in onCreateView.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.BaseObject;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterList;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerStateInfo;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerViewsStateManager;
import il.net.sysazo.sharedvod.ui.adapters.ScreenListInfo;

import java.util.ArrayList;

public class CarouselsFragment extends BaseFragment {
    private Node node;
    private RecyclerView recyclerView;
    private RecyclerViewsStateManager recyclerViewsStateManager;
    private GenericAdapterList genericAdapterList;
    private String universeId;


    /**
     * Set by the first non-empty onDataLoad, after which further loads are ignored, while onResume
     * still rebuilds from the stored node.
     */
    boolean isDataReady = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The dialog opened here is dismissed in onDataLoad, once the subfolder list arrives.
        Utils.showProgressDialog(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.carousels_fragment_layout, container, false);
        recyclerView = view.findViewById(R.id.carousels_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume once subfolders are present, so the adapter is built again every
        // time, while state entries are added only when the screen has none yet.
        if (node != null && node.getSubFolders() != null) {
            ArrayList<Node> dt = initList(node);
            initRecyclerViewStateManager(dt);
            setSeriesFragmentRecyclerAdapterList(dt);
        }
    }


    public void setData(Node node, boolean remote) {
        this.node = node;
        fetchData(node,false);
    }




    /**
     * Returns the node's own subfolder list, cast through a raw ArrayList because it is typed as
     * BaseObject, so no copy is made here and each element must be a Node or the cast in the loop
     * throws.
     */
    private ArrayList<Node> initList(Node node) {
        for (BaseObject baseObject: node.getSubFolders()){
           ((Node) baseObject).setNodeLayoutInfo("G");
        }
        if (node.getSubFolders() == null) {
            return new ArrayList<>();
        }
        return (ArrayList<Node>) (ArrayList) node.getSubFolders();

    }

    private void setSeriesFragmentRecyclerAdapterList(ArrayList<Node> data) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        genericAdapterList = new GenericAdapterList(getActivity(), data, recyclerView, "carousels_fragment-" + node.getId());
        recyclerView.setAdapter(genericAdapterList);
    }


    private void initRecyclerViewStateManager(ArrayList<Node> data) {
        recyclerViewsStateManager = RecyclerViewsStateManager.getInstance();

        // The same key string is given to the adapter in setSeriesFragmentRecyclerAdapterList, so
        // state stored on earlier visits to this node is found again.
        ScreenListInfo fragmentScreenListInfo = recyclerViewsStateManager.getFragmentScreenListInfo("carousels_fragment-" + node.getId(), universeId);

        if (fragmentScreenListInfo == null) {
            fragmentScreenListInfo = new ScreenListInfo("carousels_fragment-" + node.getId(), universeId);
            recyclerViewsStateManager.getScreenListInfos().add(fragmentScreenListInfo);
        }
        // Appends one RecyclerStateInfo for each row that has none yet, indexed by position and
        // titled by the row title.
        for (int i = fragmentScreenListInfo.getRecyclersStateList().size(); i < data.size(); i++) {
            // For example, with 3 entries kept from an earlier visit and 5 rows now, only entries
            // 3 and 4 are added; with fewer rows than entries, nothing is added or removed.
            RecyclerStateInfo recyclerStateInfo = new RecyclerStateInfo(i, data.get(i).getTitle());
            fragmentScreenListInfo.getRecyclersStateList().add(recyclerStateInfo);
        }
    }


    @Override
    public void onDataLoad(Node node) {

            if(node.getSubFolders().size() != 0 && !isDataReady){
                isDataReady = true;
                // The loaded subfolders replace those of the node given to setData, so a later
                // onResume rebuilds from them.
                this.node.setSubFolders(node.getSubFolders());
                ArrayList<Node> dt = initList(this.node);
                initRecyclerViewStateManager(dt);
                setSeriesFragmentRecyclerAdapterList(dt);
                Utils.dismissProgressDialog();
            } else if (!isDataReady) {
                // An empty result builds nothing, but the dialog from onAttach still closes.
                Utils.dismissProgressDialog();
            }
    }

    @Override
    public void onBackPress() {

    }

}
