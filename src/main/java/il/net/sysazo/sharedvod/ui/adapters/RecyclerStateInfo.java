/*
 * Mutable holder for restoring a list's position: an index, a carousel title, a LayoutManager and
 * a Parcelable state. Each constructor fills a different subset, and every field left out stays
 * null or 0 until a setter fills it.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerStateInfo {

    private RecyclerView.LayoutManager layoutManager;
    private int listPosition;
    private String carouselTitle;
    /**
     * No constructor sets this, so it stays null until setState is called.
     */
    private Parcelable state;


    public RecyclerStateInfo(RecyclerView.LayoutManager layoutManager) {

        this.layoutManager = layoutManager;
    }

    /**
     * This form leaves layoutManager and state null.
     */
    public RecyclerStateInfo(int listPosition, String carouselTitle) {

        this.listPosition = listPosition;
        this.carouselTitle = carouselTitle;
    }

    /**
     * This form leaves carouselTitle and state null.
     */
    public RecyclerStateInfo(int listPosition, RecyclerView.LayoutManager layoutManager) {

        this.listPosition = listPosition;
        this.layoutManager = layoutManager;
    }

    public int getListPosition() {

        return listPosition;
    }

    public void setListPosition(int listPosition) {

        this.listPosition = listPosition;
    }


    public String getCarouselTitle() {

        return carouselTitle;
    }

    public void setCarouselTitle(String carouselTitle) {

        this.carouselTitle = carouselTitle;
    }


    public RecyclerView.LayoutManager getLayoutManager() {

        return layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {

        this.layoutManager = layoutManager;
    }

    public Parcelable getState() {

        return state;
    }

    public void setState(Parcelable state) {

        this.state = state;
    }
}
