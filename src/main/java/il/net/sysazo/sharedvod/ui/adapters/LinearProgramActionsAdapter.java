/*
 * Shows program actions as a list of rows, each titled with one ProgramAction's name. The
 * constructor turns a null list into an empty one, so getItemCount starts at 0. setList later
 * swaps in a new list and redraws every row. Rows are inflated from
 * item_view_holder_program_action and bound with text only.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.LinearProgramActionsManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderProgramAction;

import java.util.ArrayList;

public class LinearProgramActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;
    private ArrayList<LinearProgramActionsManager.ProgramAction> programActions;
    private Activity activity;

    private LinearProgramActionsAdapterListener callback;

    public LinearProgramActionsAdapter(Activity activity, ArrayList<LinearProgramActionsManager.ProgramAction> programActions, RecyclerView recyclerView){
        this.programActions = programActions;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // Runs after the field is set, so a null argument leaves an empty list rather than null.
        fixList();
    }

    private void fixList(){
        if(programActions == null)
            programActions = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_program_action, parent, false);
        return new ItemViewHolderProgramAction(activity, view, new ItemViewHolderProgramAction.MyViewHolderClicks() {
            @Override
            public void onShortClick(View view) {
                 recyclerView.getChildLayoutPosition(view);
            }

            @Override
            public void onLongClick(View view) {
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemViewHolderProgramAction programGuideItemViewHolder = (ItemViewHolderProgramAction) holder;
        // Only the action name is bound, so a recycled row keeps nothing from its previous action
        // except what this call overwrites.
        programGuideItemViewHolder.item_title_text_view.setText(programActions.get(position).getActionName());

    }

    @Override
    public int getItemCount() {
        return programActions.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ArrayList<LinearProgramActionsManager.ProgramAction> getList(){
        return programActions;
    }

    /**
     * Takes a raw ArrayList and stores it as given. No null guard runs here, unlike in the
     * constructor.
     */
    public void setList(ArrayList programProgramActionsNodeList){
        this.programActions = programProgramActionsNodeList;
        notifyDataSetChanged();
    }

    public interface LinearProgramActionsAdapterListener{
        void onProgramActionClicked(LinearProgramActionsManager.ProgramAction programAction);
    }
}
