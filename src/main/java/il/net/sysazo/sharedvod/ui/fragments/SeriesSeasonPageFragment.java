/*
 * Shows one season's episodes as a vertical list and forwards each episode tap, together with the
 * page's full episode list, to the listener given in setData. The episodes come from setData, or
 * from a parceled node when the arguments hold one under episodes_list_key. onCreateView builds
 * the list adapter and registers it with the download manager only if
 * setFirstTimeSeriesListSetListener(true) was called after setData, because setData resets that
 * flag to false.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.SeriesListAdapter;

import java.util.ArrayList;

public class SeriesSeasonPageFragment extends BaseFragment implements SeriesListAdapter.SeriesListAdapterListener {


    private RecyclerView recyclerView;
    private SeriesListAdapter seriesListAdapter;
    private Node node;
    private ArrayList<Editorial> editorialArrayList;
    private SeriesSeasonPageFragmentListener listener;

    private boolean firstTimeSeriesListSetListener;

    public SeriesSeasonPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before onCreateView so the list has data and onSeriesClick has a listener.
     */
    public void setData(Node node , ArrayList<Editorial> editorialArrayList , SeriesSeasonPageFragmentListener seriesSeasonPageFragmentListener) {
        this.node = node;
        this.editorialArrayList = editorialArrayList ;
        listener = seriesSeasonPageFragmentListener;
        setSeasonNameToChildren();
        firstTimeSeriesListSetListener = false;
    }

    /**
     * The season title is stamped on each episode only when the title is non-empty and there is at
     * least one episode.
     */
    private void setSeasonNameToChildren() {
        if (node != null) {
            if (node.getTitle() != null && !node.getTitle().isEmpty()) {
                if (editorialArrayList != null && !editorialArrayList.isEmpty()) {
                    for (Editorial editorial: editorialArrayList) {
                        editorial.setSeasonName(node.getTitle());
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.series_page_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.page_recyclerview);

        // Arguments take priority over setData: the parceled node replaces both the node and the
        // episode list, and each episode gets that node's id as its parent id.
        if ( getArguments() != null && getArguments().containsKey("episodes_list_key") ){
            node = getArguments().getParcelable("episodes_list_key");
            if(node.getEditorials() != null){
                for(Editorial editorial : node.getEditorials()){
                    editorial.setParent_id(node.getId());
                }
            }
            editorialArrayList = node.getEditorials();
        }
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created here, so getAdapter returns null and refreshData cannot be used
        // until the view exists.
        seriesListAdapter = new SeriesListAdapter(recyclerView, getActivity(), editorialArrayList, this);
        recyclerView.setAdapter(seriesListAdapter);
        setDownload2GoManagerListenerForSeriesAdapterIfFirstTime();
        return view;
    }

    private void setDownload2GoManagerListenerForSeriesAdapterIfFirstTime() {
        if (isFirstTimeSeriesListSetListener())
            AppController.getDownload2GoManager().setSeriesListListener(seriesListAdapter);
    }

    private boolean isFirstTimeSeriesListSetListener(){
        return firstTimeSeriesListSetListener;
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onSeriesClick(Editorial item) {
        // Sends the page's full episode list along with the tapped item.
        listener.onSeriesClick(item,editorialArrayList);
    }

    @Override
    public void onFavoriteBtnClick(Editorial series, boolean isFavoriteSeries, ImageButton favoriteButton) {
        // The caller supplies the current favorite state and the button, so the favorites manager
        // can flip the state and update that button.
        AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(series, isFavoriteSeries, favoriteButton);
    }

    @Override
    public void onDataLoad(Node node) {

    }

    public void refreshData(){
        seriesListAdapter.notifyDataSetChanged();
    }

    public SeriesListAdapter getAdapter(){
        return seriesListAdapter;
    }

    public interface SeriesSeasonPageFragmentListener {
        void onSeriesClick(Editorial item, ArrayList<Editorial> editorials);
    }

    public void setFirstTimeSeriesListSetListener(boolean firstTimeSeriesListSetListener) {
        this.firstTimeSeriesListSetListener = firstTimeSeriesListSetListener;
    }
}
