/*
 * Shows one category's movies as a grid and passes taps and play requests on to the host activity.
 * The host calls setData with a category, which clears its editorials, starts a fetch through the
 * base class and shows the category title in MainActivity. The fetched editorials come back
 * through onDataLoad, which rebuilds the grid adapter. onPause clears the MainActivity title and
 * onResume shows it again while a category is set.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.MoviesGridAdapter;
import il.net.sysazo.sharedvod.ui.adapters.SupportRTLGridLayoutManager;

import java.util.ArrayList;

public class MoviesGridFragment extends BaseFragment implements MoviesGridAdapter.MoviesGridAdapterListener,
        MovieFragment.MovieFragmentListener {
    public static final String MOVIE_ITEM_KEY = "movie_item_key";
    MoviesGridAdapter moviesGridAdapter;
    RecyclerView recyclerView;
    Node category;
    MoviesGridFragmentListener listener;
    FragmentManager fragmentManager;
    FrameLayout frameLayout;

    /**
     * Clears the category's editorials before the fetch, so the grid holds no stale items until
     * onDataLoad fills it. The category must not be null.
     */
    public void setData(Node category) {
        this.category = category;
        category.setEditorials(new ArrayList<Editorial>());
        fetchData(this.category, true);
        MainActivity.setCategoryName(true, this.category.getTitle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MoviesGridFragmentListener, or this cast throws
        // ClassCastException when the fragment attaches.
        listener = (MoviesGridFragmentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.movies_grid, container, false);
        fragmentManager = getFragmentManager();
        recyclerView = (RecyclerView) view.findViewById(R.id.movies_grid_recyclerview);
        recyclerView.setHasFixedSize(true);
        // Tablets get 6 columns and phones 3.
        SupportRTLGridLayoutManager staggeredGridLayoutManager = Utils.isTablet(getActivity()) ? new SupportRTLGridLayoutManager(getActivity(), 6)
                : new SupportRTLGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // This first adapter uses whatever category setData stored; onDataLoad swaps in a new
        // adapter once the editorials arrive.
        moviesGridAdapter = new MoviesGridAdapter(getActivity(), category, this, recyclerView);
        recyclerView.setAdapter(moviesGridAdapter);
        frameLayout = (FrameLayout) view.findViewById(R.id.item_fragment_container);
        return view;
    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onItemClick(Editorial editorial) {
        listener.onMovieItemClicked(editorial);
    }


    /**
     * Shows the grid again and hides the item container.
     */
    @Override
    public void onItemCloseClicked() {
        recyclerView.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPlayClick(Editorial editorial, ArrayList<Editorial> watchList) {
        listener.onPlayClick(editorial);
    }


    @Override
    public void onFavoriteButtonClicked(Editorial editorial, boolean isFavorite) {

    }

    public interface MoviesGridFragmentListener {
        void onMovieItemClicked(Editorial editorial);

        void onPlayClick(Editorial editorial);
    }

    public void invalidateViews() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Copies the loaded editorials into the stored category and attaches a fresh adapter built
     * from it. recyclerView must already exist, so this has to run after onCreateView. It also
     * dismisses the progress dialog.
     */
    @Override
    public void onDataLoad(Node node) {
        category.setEditorials(node.getEditorials());
        MoviesGridAdapter adapter = new MoviesGridAdapter(getActivity(), category, this, recyclerView);
        adapter.setData(category);
        recyclerView.setAdapter(adapter);
        Utils.dismissProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the title so it stays hidden while the fragment is paused.
        MainActivity.setCategoryName(false, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before setData has run, category is null and no title is shown.
        if (category != null) {
            MainActivity.setCategoryName(true, category.getTitle());
        }
    }
}
