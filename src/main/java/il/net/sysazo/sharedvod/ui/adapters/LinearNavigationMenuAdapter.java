/*
 * Lists linear navigation screens as a text menu in which the selected entry is drawn white and
 * the others grey. A click marks that screen as the only one selected by id and updates
 * MainActivity's category title when hosted there. It then notifies the LinearNavigationManager,
 * rebinds all rows and asks the top menu to dismiss. The initial list comes from the manager, and
 * refreshData or setList swap it later. restSelected resets the selection to the first entry.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.LinearNavigationManager;
import il.net.sysazo.sharedvod.ui.LinearNavigationScreen;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderLinearNavigationMenu;

import java.util.ArrayList;

public class LinearNavigationMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    private ArrayList<LinearNavigationScreen> linearNavigationScreens;
    private Activity activity;

    private LinearNavigationMenuAdapterListener callback;
    private LinearNavigationMenuAdapterListenerDismiss dismissCallback;


    public void refreshData(ArrayList<LinearNavigationScreen> linearNavigationScreens) {
        this.linearNavigationScreens = linearNavigationScreens;
        notifyDataSetChanged();
    }

    /**
     * The manager and the top menu are stored as the two listener interfaces, which these
     * parameter types implement. The list is taken from the manager without a null check, so it
     * must be non-null for getItemCount.
     */
    public LinearNavigationMenuAdapter(Activity activity, RecyclerView recyclerView, LinearNavigationManager callback,Utils.LinearScreensTopMenu dismissCallback) {
        linearNavigationScreens = callback.getLinearNavigationScreens();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.callback = callback;
        this.dismissCallback = dismissCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_linear_navigation_menu, parent, false);

        // The holder receives the item count as it stands when the holder is created, which can
        // differ after a later refreshData.
        return new ItemViewHolderLinearNavigationMenu(activity, view, recyclerView,linearNavigationScreens.size(),new ItemViewHolderLinearNavigationMenu.MyViewHolderClicks() {

            @Override
            public void onShortClick(View view) {
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                // Selection is exclusive by id: every screen whose id differs from the clicked one
                // is cleared, so screens sharing that id all stay selected.
                linearNavigationScreens.get(itemPosition).setSelected(true);
                for (LinearNavigationScreen item: linearNavigationScreens) {
                    if (item.getId() != linearNavigationScreens.get(itemPosition).getId())
                        item.setSelected(false);
                }
                if(activity instanceof MainActivity) {
                    String title = linearNavigationScreens.get(itemPosition).getName();
                    // Long names are cut to fit the title. Example: a 25-character name becomes
                    // its first 18 characters plus '...', 21 in total. Names of 20 characters or
                    // fewer pass unchanged.
                    if (title.length() > 20)
                        title = title.substring(0, 18) + "...";
                   MainActivity.setCategoryName(true, title);
                }

                // The manager is told before the rebind and the dismiss, and by then the selection
                // flags are already updated.
                callback.onLinearNavigationScreenClicked(linearNavigationScreens.get(itemPosition));
                notifyDataSetChanged();
                dismissCallback.dismissOnItemClick();
            }

            @Override
            public void onLongClick(View view) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolderLinearNavigationMenu linearSeriesItemViewHolder = (ItemViewHolderLinearNavigationMenu) holder;
        linearSeriesItemViewHolder.item_title_text_view.setText(linearNavigationScreens.get(position).getName());

        // Colour comes only from the stored selected flag, so a rebind after any selection change
        // recolours every row.
        if (linearNavigationScreens.get(position).isSelected())
            linearSeriesItemViewHolder.item_title_text_view.setTextColor(ContextCompat.getColor(activity, R.color.white));
        else
            linearSeriesItemViewHolder.item_title_text_view.setTextColor(ContextCompat.getColor(activity, R.color.grey));
    }

    /**
     * Selects index 0 and clears all the others. On an empty list nothing is selected.
     */
    public void restSelected( ) {
        for (int i = 0; i < linearNavigationScreens.size(); i++) {
            if(i==0)
                linearNavigationScreens.get(i).setSelected(true);
            else
                linearNavigationScreens.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }
    
    

    @Override
    public int getItemCount() {
        return linearNavigationScreens.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ArrayList<LinearNavigationScreen> getList() {
        return linearNavigationScreens;
    }

    public void setList(ArrayList<LinearNavigationScreen> linearNavigationScreens) {
        this.linearNavigationScreens = linearNavigationScreens;
        notifyDataSetChanged();
    }

    public interface LinearNavigationMenuAdapterListener {
        void onLinearNavigationScreenClicked(LinearNavigationScreen linearNavigationScreen);
    }

    public interface LinearNavigationMenuAdapterListenerDismiss {
        void dismissOnItemClick();
    }

}
