/*
 * Builds a vertical list with one row per CatchupDay, each row a titled horizontal carousel of
 * that day's programs. A row's title depends on its position and on whether the first day has a
 * date, and a program tap in any carousel goes to the listener given to the constructor.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Program;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.models.CatchupDay;
import il.net.sysazo.sharedvod.ui.adapters.CatchupHorizontalScrollAdapter;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderHorizontalScrollCarousel;

import java.util.ArrayList;
import java.util.function.Consumer;

public class CatchupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context activity;

    private final ArrayList<CatchupDay> catchupDays;

    private final Consumer<Program> listener;

    public CatchupAdapter(
            FragmentActivity activity,
            ArrayList<CatchupDay> catchupDays,
            Consumer<Program> listener) {
        this.activity = activity;
        this.catchupDays = catchupDays;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View myView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_horizontal_scroll_series, parent, false);

        RecyclerView recycler = myView.findViewById(R.id.item_view_holder_horizontal_scroll_series_recycler_view);
        recycler.setHasFixedSize(true);
        // The third argument reverses the layout, so items are placed from the end of the row
        // instead of its start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
        recycler.setLayoutManager(layoutManager);

        // The holder's own click callbacks do nothing; program taps are handled by the inner
        // adapter attached in onBindViewHolder.
        return new ItemsViewHolderHorizontalScrollCarousel(activity, myView, new ItemsViewHolderHorizontalScrollCarousel.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {
            }

            @Override
            public void onLongClick(View v) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemsViewHolderHorizontalScrollCarousel categoryViewHolder = (ItemsViewHolderHorizontalScrollCarousel) holder;
        // Kept out of the recycled pool, and a new CatchupHorizontalScrollAdapter is attached on
        // every bind.
        categoryViewHolder.setIsRecyclable( false);
        categoryViewHolder.hideArrowImage();

        String carouselName;

        // When the first day has a date, positions 0 and 1 take fixed labels and positions from 2
        // on show the formatted date; without one, position 0 takes its own fixed label and the
        // other two labels move down to positions 1 and 2, so dates start at 3. For example, with
        // an undated first day, position 2 shows the label position 1 would otherwise show.
        if (position == 0){
            if(isCatchupDayDateNull()){
                carouselName = "המשך צפייה";
            }else{
                carouselName = "היום";
            }
        }else if(position == 1){

            if (!isCatchupDayDateNull()){
                carouselName = "אתמול";
            }else carouselName = "היום";
        }else if(position != 2){
            carouselName = catchupDays.get(position).getFormattedDate();
        }else if(!isCatchupDayDateNull()){
            carouselName = catchupDays.get(position).getFormattedDate();
        }else{
            carouselName = "אתמול";
        }

        categoryViewHolder.category_item_name.setText(carouselName);

        categoryViewHolder.horizontal_recycler.setAdapter(new CatchupHorizontalScrollAdapter(catchupDays.get(position).getPrograms(), program -> listener.accept(program)));
    }

    /**
     * Reads only the first day, so the list must not be empty; it is reached only from
     * onBindViewHolder, where at least one item exists.
     */
    private boolean isCatchupDayDateNull(){
        return catchupDays.get(0).getDate() == null;
    }

    @Override
    public int getItemCount() {
        return catchupDays.size();
    }

}
