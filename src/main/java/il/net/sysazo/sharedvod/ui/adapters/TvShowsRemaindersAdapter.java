/*
 * Lists programs from a Programs object in a RecyclerView and gives each row a settings button
 * that opens a small record/delete menu. Clicks on a row's container or settings button reach the
 * view holder's onClick, which forwards them with the adapter position to an OnMyClick callback
 * built in onCreateViewHolder. A single PopupWindow is shared by all rows. Opening it for one row
 * first dismisses it for any other row, its dismiss listener restores the settings icon of the row
 * that opened it, and scrolling the RecyclerView dismisses it.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.R;

public class TvShowsRemaindersAdapter extends RecyclerView.Adapter<TvShowsRemaindersAdapter.TvShowsRemindersViewHolder> {

    private Programs allPrograms;
    public RecyclerView recyclerView ;
    private Context context ;
    /**
     * Created once per adapter and reused for every row, with the content view and dismiss
     * listener replaced each time a menu opens, so only one menu window exists at a time.
     */
    private PopupWindow popupWindow;

    /**
     * Leaves allPrograms null, so getItemCount reports 0 rows until setAllPrograms is called.
     */
    public TvShowsRemaindersAdapter(Context context, RecyclerView rv) {
        this(context,rv,null);
    }


    public TvShowsRemaindersAdapter(Context context,final RecyclerView rv , Programs allPrograms) {
        this.allPrograms = allPrograms;
        this.recyclerView = rv ;
        this.context = context ;
        popupWindow =new PopupWindow(context);
        // Any scroll dismisses the menu, which also fires the current dismiss listener and resets
        // the settings icon of the row that opened it.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Replaces the whole data set and redraws every row; passing null empties the list because
     * getItemCount treats null as zero rows.
     */
    public void setAllPrograms(Programs toSet) {
        this.allPrograms = toSet;
        notifyDataSetChanged();
    }


    @Override
    public TvShowsRemindersViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.tvshows_view_holder_layout, null, false);
        return new TvShowsRemindersViewHolder(view,new OnMyClick() {
            @Override
            public void settingsClick(View v, int position) {
                // The image button is looked up in this holder's own item view, while v, the
                // settings Button, is used only as the popup anchor.
                ImageButton ib = view.findViewById(R.id.ib_settings);
                // The pressed icon is set before the selected check, so both branches apply it; in
                // the closing branch the dismiss listener then sets the normal icon back.
                ib.setBackgroundResource(R.drawable.remove_more_event);
                // Selected means this row's menu is currently open, so a second tap closes it
                // instead of opening it again.
                if (!ib.isSelected())
                {
                    // Dismissing before popupWindowRecordAndDelete installs a new listener lets
                    // the old listener reset the other row's button first.
                    if (popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                    popupWindowRecordAndDelete(v,position, ib) ;
                }
                else
                {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void tvShowClick(View v, int position) {

            }
        });
    }

    /**
     * Builds the menu for one row; both entries only show a short toast containing the row
     * position captured at open time.
     */
    private void popupWindowRecordAndDelete(View anchor , final int position , final ImageButton ib) {
        View myLayout = LayoutInflater.from(context).inflate(R.layout.tvshows_reminders_menu, null , false);
        TextView tvRecord = myLayout.findViewById(R.id.tv_record);
        TextView tvDelete = myLayout.findViewById(R.id.tv_delete);

        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, position  + " תקליט אותי!!!!", Toast.LENGTH_SHORT).show();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, position  + " מחק אותי!!!!!", Toast.LENGTH_SHORT).show();
            }
        });

        // Replaced on every open, so the listener always targets the button of the row whose menu
        // is showing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ib.setBackgroundResource(R.drawable.more_event);
                ib.setSelected(false);
            }
        });

        popupWindow.setContentView(myLayout);
        // Drops the menu below the anchor, shifted 100 px right and 107 px up from its bottom-left
        // corner.
        popupWindow.showAsDropDown(anchor, 100 , -107 );
        // Marked selected only after showing; this flag is what the next settingsClick checks to
        // choose between closing and reopening.
        ib.setSelected(true);
    }


    @Override
    public int getItemCount() {
        return allPrograms == null ? 0 : allPrograms.getProgramArrayList().size();
    }

    @Override
    public void onBindViewHolder(@NonNull TvShowsRemindersViewHolder tvShowsRemindersViewHolder, int i) {

    }


    public class TvShowsRemindersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvNameOfTvShow;
        public TextView tvTimeOfTvShow;
        public ImageButton ivSettingsTvShow;
        public ImageView ivTvShow;
        private OnMyClick onMyClick ;

        private RelativeLayout tvshowsContainer ;




        private Button btnSettings ;

        public TvShowsRemindersViewHolder(View itemView, OnMyClick onMyClick) {

            super(itemView);
            tvNameOfTvShow = itemView.findViewById(R.id.tv_name_of_show);
            tvTimeOfTvShow = itemView.findViewById(R.id.tv_time_of_show);
            ivSettingsTvShow = itemView.findViewById(R.id.ib_settings);
            ivTvShow = itemView.findViewById(R.id.iv_tvShows);
            btnSettings = itemView.findViewById(R.id.btn_settings);
            tvshowsContainer = itemView.findViewById(R.id.tvshows_container);
            this.onMyClick = onMyClick ;
            // Only the container and the settings Button get listeners; onClick tells them apart
            // by view id.
            tvshowsContainer.setOnClickListener(this);
            btnSettings.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at click time so it matches the current data; it can be
            // RecyclerView.NO_POSITION while the row is being changed, and it is forwarded
            // unchanged.
            int position = getAdapterPosition();
            int id = v.getId();
            if (id == R.id.btn_settings)
            {
                onMyClick.settingsClick(btnSettings,position);
            }
            else if (id == R.id.tvshows_container)
            {
                onMyClick.tvShowClick(tvshowsContainer,position);
            }
        }
    }


    /**
     * Package-private callback from view holder to adapter; each holder gets its own anonymous
     * instance from onCreateViewHolder.
     */
    interface OnMyClick {
        void settingsClick(View v , int position);
        void tvShowClick(View v , int position);
    }
}
