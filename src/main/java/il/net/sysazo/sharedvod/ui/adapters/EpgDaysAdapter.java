/*
 * Shows a list of EPG days in which a tap marks exactly one day as selected. The tap clears the
 * flag on every other day and then passes the chosen day to the listener. Binding splits each day
 * title over two lines and shows the selected indicator from the model's flag. The tap only
 * changes the models, so the indicator moves only when the rows are bound again.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderEpgDay;

import java.util.ArrayList;

public class EpgDaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    // Campos
    private Activity mContext;
    /**
     * The selection lives in these EPGDay objects, not in the adapter.
     */
    private ArrayList<EPGDay> daysArrayList;
    private EpgDaysAdapterListener listener;
    private RecyclerView recyclerView;


    //Constructor
    public EpgDaysAdapter(Activity mContext, ArrayList<EPGDay> daysArrayList, EpgDaysAdapterListener listener, RecyclerView recyclerView ) {
        this.mContext = mContext;
        this.daysArrayList = daysArrayList;
        this.listener = listener;
        this.recyclerView = recyclerView;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_epg_day, parent, false);

        // The tapped view is mapped back to its list index through getChildLayoutPosition on the
        // RecyclerView passed to the constructor.
        return new ItemViewHolderEpgDay(mContext, view, new ItemViewHolderEpgDay.MyViewHolderClicks() {
            @Override
            public void onShortClick(View v) {
                // Getting the current position of the item
                int position = recyclerView.getChildLayoutPosition(v);

                // Changing the list
                daysArrayList.get(position).setSelected(true);//data model

                // Changing all the other list items
                for (int i = 0; i < daysArrayList.size(); i++) {
                    // Every other day is cleared, so at most one day stays selected after each
                    // tap.
                    if (!(i == position)) {
                        daysArrayList.get(i).setSelected(false);
                    }
                }

                // The listener is called after the flags are updated, so it sees the new
                // selection. Redrawing the rows is left to the listener.
                listener.onDayItemClick(daysArrayList.get(position));
            }

            @Override
            public void onLongClick(View v) {

            }
        });
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolderEpgDay itemViewHolderEpgDay = (ItemViewHolderEpgDay) holder;

        //Update Date of this days item
        String fixedTitle = fixTitle(this.daysArrayList.get(position));//to split into two lines
        itemViewHolderEpgDay.item_title_text_view.setText(fixedTitle);

        //Update if it's selected now
        if (this.daysArrayList.get(position).isSelected())
            itemViewHolderEpgDay.item_selected_indicator.setVisibility(View.VISIBLE);
        else
            itemViewHolderEpgDay.item_selected_indicator.setVisibility(View.GONE);
    }

    private String fixTitle(EPGDay epgDay){

        String dateAsString = "";

        // Splits on single spaces, so a double space adds an empty word and changes the count. A
        // three-word title "A B C" becomes "B" and "C" on two lines, dropping the first word. A
        // two-word title "A B" becomes "A" and "B" on two lines. Any other word count keeps the
        // title as it is.
        String[] words =  epgDay.getTitle().split(" ");
        if( words.length == 3 ){//when there are 3 parts, the last two go on separate lines
            if(words[1] != null && words[2] != null){
               dateAsString = words[1] + "\n" + words[2];
            } else {
                dateAsString = epgDay.getTitle();
            }
        } else if  (words.length == 2){//when there are 2 parts, each goes on its own line
            if(words[0] != null && words[1] != null){
                dateAsString = words[0] + "\n" + words[1];
            } else {
                dateAsString = epgDay.getTitle();
            }
        }
        else {
            dateAsString = epgDay.getTitle();
        }

        return dateAsString;
    }


    @Override
    public int getItemCount() {
        return this.daysArrayList.size();
    }



    //Callback Listener Interface
    public interface EpgDaysAdapterListener {
        void onDayItemClick(EPGDay day);
    }


}
