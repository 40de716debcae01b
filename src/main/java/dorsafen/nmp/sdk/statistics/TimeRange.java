package dorsafen.nmp.sdk.statistics;

/**
 * Start, end and duration of one timed operation, in the units the caller gives.
 */
public class TimeRange {
    private long mStartTime = 0;
    private long mEndTime = 0;
    private long mDuration = 0;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
