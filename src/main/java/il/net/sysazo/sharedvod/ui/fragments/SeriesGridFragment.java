/*
 * Shows the sub-folders of a category node as a grid of series, four columns on tablets and two on
 * phones, and passes a tapped series to the host's SeriesGridFragmentListener. setData stores the
 * category, hands it to the inherited fetchData and shows its title through MainActivity.
 * onDataLoad copies the loaded sub-folders into that category and installs a new adapter. onResume
 * reinstalls an adapter when sub-folders are already present and shows the title again, and
 * onPause clears it.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.SeriesGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

public class SeriesGridFragment extends BaseFragment implements SeriesGridAdapter.SeriesGridAdapterListener {

    RecyclerView recyclerView;
    Node category;
    SeriesGridFragmentListener listener;

    public void setData(Node category, boolean isFromSearch) {
        this.category = category;
        fetchData(category, true);

        // A null category leaves the displayed category name unchanged.
        if (this.category != null)
            MainActivity.setCategoryName(true, this.category.getTitle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the hosting activity implements
        // SeriesGridFragmentListener.
        listener = (SeriesGridFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.series_grid, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.series_grid_recyclerview);
        recyclerView.setHasFixedSize(true);
        SupportRTLGridLayoutManager gridLayoutManager;
        if (Utils.isTablet(getActivity())) {
            gridLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 4);
        } else {
            gridLayoutManager = new SupportRTLGridLayoutManager(getActivity(), 2);
        }

        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An adapter is built only for a non-empty sub-folder list; an empty or missing list
        // leaves the grid as it was.
        if (category != null) {
            if (category.getSubFolders() != null && category.getSubFolders().size() > 0) {
                SeriesGridAdapter seriesGridAdapter = new SeriesGridAdapter(getActivity(), category, this, recyclerView);
                recyclerView.setAdapter(seriesGridAdapter);
            }
        }

        if (this.category != null)
            MainActivity.setCategoryName(true, this.category.getTitle());
    }

    @Override
    public void onItemClick(Node series) {
        listener.onNodeClick(series);
    }

    @Override
    public void onBackPress() {

    }

    /**
     * Refreshes the existing adapter without rebuilding it; does nothing before onCreateView or
     * before any adapter has been set.
     */
    public void invalidateViews() {
        if (recyclerView != null)
            if (this.recyclerView.getAdapter() != null) {
                this.recyclerView.getAdapter().notifyDataSetChanged();
            }
    }

    @Override
    public void onDataLoad(Node node) {
        // Only the sub-folders are copied; the category's other fields keep the values set in
        // setData.
        category.setSubFolders(node.getSubFolders());
        SeriesGridAdapter seriesGridAdapter = new SeriesGridAdapter(getActivity(), category, this, recyclerView);
        recyclerView.setAdapter(seriesGridAdapter);
        Utils.dismissProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.setCategoryName(false, "");
    }

    public interface SeriesGridFragmentListener {
        void onNodeClick(Node item);
    }
}
