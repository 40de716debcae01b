/*
 * Shows a category node's editorial items in a grid with four columns on tablets and two
 * otherwise. setData stores the category, shows its title and starts BaseFragment.fetchData.
 * onDataLoad copies the loaded editorials into the stored category and rebuilds the adapter. Item
 * clicks go to the host activity through AssetsGridFragmentListener.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.AssetsGridAdapter;

public class AssetsFragment extends BaseFragment implements AssetsGridAdapter.AssetsGridAdapterListener {
    RecyclerView recyclerView;
    AssetsGridFragmentListener listener;
    Node category;
    AssetsGridAdapter assetsGridAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement AssetsGridFragmentListener; otherwise this cast throws
        // ClassCastException at attach time.
        listener = (AssetsGridFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView =  inflater.inflate(R.layout.assets_grid_fragment_layout, container, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.assets_grid_fragment_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager;
        if (Utils.isTablet(getActivity())) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter only when the category already has editorials, for example when the
        // fragment is shown again after a load.
        if (category != null && category.getEditorials() != null) {
            assetsGridAdapter = new AssetsGridAdapter(getActivity(), category, this, recyclerView);
            recyclerView.setAdapter(assetsGridAdapter);
            MainActivity.setCategoryName(true, category.getTitle());
        }
    }

    /**
     * category must be non-null, because its title and node data are read at once.
     */
    public void setData(Node category, boolean isVirtualLink) {
        this.category = category;
        MainActivity.setCategoryName(true, category.getTitle());
        fetchData(category, true);
    }

    @Override
    public void onItemClick(Editorial editorial) {
        listener.onMovieItemClicked(editorial);
    }

    public void invalidateViews() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the category title shown by MainActivity while the fragment is paused.
        MainActivity.setCategoryName(false, "");
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onDataLoad(Node category) {
        // Only the editorials are copied, so the stored category keeps its own title and other
        // fields; setData must have been called first.
        this.category.setEditorials(category.getEditorials());
        assetsGridAdapter = new AssetsGridAdapter(getActivity(), this.category, this, recyclerView);
        recyclerView.setAdapter(assetsGridAdapter);
        // Closes the progress dialog once the grid has its new data.
        Utils.dismissProgressDialog();
    }


    public interface AssetsGridFragmentListener {
        void onMovieItemClicked(Editorial editorial);
    }
}
