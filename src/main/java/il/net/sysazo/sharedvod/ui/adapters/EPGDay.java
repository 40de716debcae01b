package il.net.sysazo.sharedvod.ui.adapters;

/**
 * One day of the EPG day row: its 1-based id, its title (for example "Monday 16.12.26"), its date,
 * the start and end of the period its programs are fetched for, and whether it is selected.
 */
public class EPGDay {

    private int id;
    private String title;
    private String date;
    private long startTime;
    private long endTime;
    private boolean selected;

    public EPGDay(int id, String title, String date, long startTime, long endTime, boolean selected) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
