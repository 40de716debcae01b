package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.UniverseContent;
import il.net.sysazo.sharedvod.ui.adapters.GenericAdapterList;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerStateInfo;
import il.net.sysazo.sharedvod.ui.adapters.RecyclerViewsStateManager;
import il.net.sysazo.sharedvod.ui.adapters.ScreenListInfo;
import il.velriza.tricom.networking.Pojo.Node;

import java.util.ArrayList;

/**
 * The landing screen of every universe that isn't My Watch, live or catch-up (movies, series and
 * the like): the universe's promotions on top, then a carousel for each of its root categories,
 * as the launch loaded them into the universe's content. Series universes use the series layout,
 * all others the movies layout.
 */
public class UniverseGenericFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private GenericAdapterList genericAdapterList;
    private String universeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        universeId = AppController.getUniversalsStackManager().getUNIVERSE_ID();
        UniverseContent universeContent = getUniverseContent();
        View view;
        if (universeContent != null && universeContent.getUniverseName() != null
                && universeContent.getUniverseName().startsWith("S")) {
            view = inflater.inflate(R.layout.series_fragment_new_layout, container, false);
            recyclerView = view.findViewById(R.id.series_fragment_new_recycler_view);
        } else {
            view = inflater.inflate(R.layout.movies_fragment_new_layout, container, false);
            recyclerView = view.findViewById(R.id.movies_fragment_new_recycler_view);
        }
        progressBar = view.findViewById(R.id.universe_generic_fragment_progress_bar);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        genericAdapterList = null;
        invalidateViews();
        return view;
    }

    /**
     * Rebuilds the rows from the universe's content, for example after the app content was fetched
     * again.
     */
    public void invalidateViews() {
        if (recyclerView == null || getActivity() == null) {
            return;
        }
        UniverseContent universeContent = getUniverseContent();
        ArrayList<Node> rows = buildRows(universeContent);
        // The spinner stays until the universe's content has been loaded.
        if (progressBar != null) {
            progressBar.setVisibility(universeContent == null ? View.VISIBLE : View.GONE);
        }
        initRecyclerViewStateManager(rows);
        if (genericAdapterList == null) {
            genericAdapterList = new GenericAdapterList(getActivity(), rows, recyclerView, getScreenTag());
            recyclerView.setAdapter(genericAdapterList);
        } else {
            genericAdapterList.setList(rows);
        }
    }

    private String getScreenTag() {
        return "universe_generic_fragment-" + universeId;
    }

    private UniverseContent getUniverseContent() {
        ArrayList<UniverseContent> contents = ApplicationContent.getInstance().getUniverseContentArrayList();
        if (contents == null || universeId == null) {
            return null;
        }
        for (UniverseContent content : contents) {
            if (universeId.equals(content.getUniverseId())) {
                return content;
            }
        }
        return null;
    }

    /**
     * The promotions row (when the universe has promotions) followed by the root categories. Rows
     * without a layout can't be shown and are left out.
     */
    private ArrayList<Node> buildRows(UniverseContent universeContent) {
        ArrayList<Node> rows = new ArrayList<>();
        if (universeContent == null) {
            return rows;
        }
        Node promotions = universeContent.getPromotions();
        if (promotions != null && promotions.getNodeLayoutInfo() != null
                && ((promotions.getSubFolders() != null && !promotions.getSubFolders().isEmpty())
                || (promotions.getEditorials() != null && !promotions.getEditorials().isEmpty()))) {
            rows.add(promotions);
        }
        if (universeContent.getRootCategories() != null) {
            for (Node category : universeContent.getRootCategories()) {
                if (category.getNodeLayoutInfo() != null) {
                    rows.add(category);
                }
            }
        }
        return rows;
    }

    /**
     * GenericAdapterList keeps each carousel row's scroll position in the screen's state entry, one
     * per row; the entry is made once per screen and grown when rows are added.
     */
    private void initRecyclerViewStateManager(ArrayList<Node> rows) {
        RecyclerViewsStateManager manager = RecyclerViewsStateManager.getInstance();
        ScreenListInfo screenListInfo = manager.getFragmentScreenListInfo(getScreenTag(), universeId);
        if (screenListInfo == null) {
            screenListInfo = new ScreenListInfo(getScreenTag(), universeId);
            manager.getScreenListInfos().add(screenListInfo);
        }
        for (int i = screenListInfo.getRecyclersStateList().size(); i < rows.size(); i++) {
            screenListInfo.getRecyclersStateList().add(new RecyclerStateInfo(i, rows.get(i).getTitle()));
        }
    }
}
