/*
 * Shows a horizontal row of programs and hands the tapped program to the consumer, using the
 * position its view holder reports. For logged-in users each bound row also gets a progress bar.
 * Programs that have ended show their stored bookmark, and ones still running show the time
 * elapsed since their start.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.CatchupTvShowViewHolder;

import java.util.ArrayList;
import java.util.function.Consumer;

public class CatchupHorizontalScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference, so changes made elsewhere appear only after the caller
     * notifies this adapter.
     */
    private final ArrayList<Program> programs;

    private final Consumer<Program> listener;

    public CatchupHorizontalScrollAdapter(ArrayList<Program> programs, Consumer<Program> listener) {

        this.programs = programs;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catchup_tvshow_viewhodler, parent, false);

        return new CatchupTvShowViewHolder(view, (pos) -> listener.accept(programs.get(pos)));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CatchupTvShowViewHolder catchupTvShowViewHolder = (CatchupTvShowViewHolder) holder;

        catchupTvShowViewHolder.bind(programs.get(position));

        if (AppController.getIsLoggedIn())
            handleCatchupBookmarks(position, catchupTvShowViewHolder);
    }

    @Override
    public int getItemCount() {

        return programs.size();
    }

    //****************************************** Private methods **************************************************//

    private void handleCatchupBookmarks(int position, CatchupTvShowViewHolder catchupTvShowViewHolder) {

        int progress = 0;

        if (programs.get(position).isCurrentProgramDidEnd())
            progress = ContentHelperUtils.getBookmarkDuration(programs.get(position).getId());

        else
            progress = getCurrentProgramPosition(position);

        // The bar's max is the period duration cast to int, with a negative duration clamped to 0.
        int max = (int) programs.get(position).getPeriod().getDuration();

        if (max <= 0)
            max = 0;

        catchupTvShowViewHolder.tvShowBookmarksPB.setMax(max);
        catchupTvShowViewHolder.tvShowBookmarksPB.setProgress(progress);
    }

    private int getCurrentProgramPosition(int position) {

        // Current epoch seconds minus the period start: with now at 5000 and a start of 4400 the
        // result is 600, and a start in the future gives a negative value.
        int startTime = (int) (System.currentTimeMillis() / 1000);
        startTime = startTime - (int) programs.get(position).getPeriod().getStart();

        return startTime;
    }
}
