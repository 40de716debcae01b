/*
 * Holds the ordered list of StackItem entries for one navigation stack, with the newest at the
 * end. Back navigation drops the visible entry and makes the last remaining one visible. A list
 * passed to the constructor or setter is stored as given, so StackManager and this class change
 * the same list.
 */
package il.net.sysazo.sharedvod.managers.universe_stack_manager;

import il.net.sysazo.sharedvod.AppLogger;

import java.util.ArrayList;

public class FragmentsStack {

    private ArrayList<StackItem> stackItems;

    public FragmentsStack() {
        this.stackItems = new ArrayList<>();
    }

    public FragmentsStack(ArrayList<StackItem> stackItems) {
        this.stackItems = stackItems;
    }

    public ArrayList<StackItem> getStackItems() {
        return stackItems;
    }

    public void setStackItems(ArrayList<StackItem> stackItems) {
        this.stackItems = stackItems;
    }

    // Removes the visible item, shows the last remaining one and returns it
    public StackItem getPreviousFragmentInStack(){
        AppLogger.d("FragmentsStack", "getPreviousFragmentInStack: START");
        StackItem previousFragment = null;
        // Example: [A hidden, B hidden, C visible] becomes [A hidden, B visible] and B is
        // returned. Only the first visible item is removed. If none is visible, the last item is
        // still made visible and returned.
        if(getStackSize() > 0) {
            StackItem currentFragment = null;
            for(StackItem stackItem : stackItems){
                if(stackItem.isVisible()){
                    currentFragment =  stackItem;
                    break;
                }
            }
            stackItems.remove(currentFragment);
            if(getStackSize() > 0) {
                stackItems.get(getStackSize() - 1).setVisible(true);
            }
        }
        if(getStackSize() > 0){
            previousFragment = stackItems.get(getStackSize() - 1);
        }
        AppLogger.d("FragmentsStack", "getPreviousFragmentInStack: END => " + (previousFragment == null ? "null stackItem" : previousFragment.getFragmentTag()));
        return previousFragment;
    }


    public int getStackSize(){
        return stackItems.size();
    }

    //////////////////////// override methods ///////////////////////

    @Override
    public String toString() {
        return "FragmentsStack{" +
                "stackItems=" + stackItems +
                '}';
    }
}
