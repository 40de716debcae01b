package dorsafen.insight.agent.utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import dorsafen.nmp.sdk.NMPLog;

/**
 * Tracks wall-clock view time plus seek and buffering totals, derived from the millisecond values
 * the caller passes in.
 */
public class TimeManager {

    private static final String TAG = "InsightTimeManager";
    // This is used to track position changes over the execution of the SDK
    private final AtomicLong lastReportedValue = new AtomicLong();

    // These values are used to keep track of seek times
    private final AtomicLong seekTimeStart = new AtomicLong();
    private final AtomicLong seekTimeStop = new AtomicLong();
    private final AtomicLong totalSeekTime = new AtomicLong();

    // These values are used to keep track of buffer times
    private final AtomicLong totalBufferingTime = new AtomicLong();
    private final AtomicLong bufferingTimeStart = new AtomicLong();
    private final AtomicLong bufferingTimeStop = new AtomicLong();


    private final AtomicLong mAccumulatedViewTime = new AtomicLong();
    private final AtomicLong mAccumulatedTimeOffset = new AtomicLong();
    private AtomicBoolean mIsPaused = new AtomicBoolean();

    public synchronized void initTime() {
        // Stores a wall-clock timestamp, which stays until updateLastReportedValue replaces it
        // with a playhead position.
        lastReportedValue.getAndSet(System.currentTimeMillis());
    }

    public synchronized void startViewTime() {
        NMPLog.v(TAG,"Start View Time");
        mAccumulatedViewTime.getAndSet(0);
        mAccumulatedTimeOffset.getAndSet(System.currentTimeMillis());
    }

    public synchronized void pauseViewTime() {
        // Accumulate before setting the flag so that the time up to the pause is counted.
        accumulateViewTime();
        NMPLog.v(TAG,"Pause View Time (Acc:)" + mAccumulatedViewTime.get());
        mIsPaused.set(true);
    }

    public synchronized void resumeViewTime() {
        // Moving the offset to now excludes the paused span. Example: play 0–10 s, pause until 15
        // s, query at 20 s gives 15000.
        mAccumulatedTimeOffset.set(System.currentTimeMillis());
        NMPLog.v(TAG,"Resume View Time (Acc:)" + mAccumulatedViewTime.get());
        mIsPaused.set(false);
    }

    public synchronized double getAccumulatedViewTime() {
        accumulateViewTime();
        NMPLog.v(TAG,"Getting Accumulated View Time(Acc:)" + mAccumulatedViewTime.get());
        return mAccumulatedViewTime.get();
    }

    private synchronized void accumulateViewTime() {
        // Accumulate view time only while not paused
        if (!mIsPaused.get()) {
            long mCurrentTime = System.currentTimeMillis();
            // getAndSet moves the offset to now, so repeated calls never count the same interval
            // twice.
            long delta = mCurrentTime - mAccumulatedTimeOffset.getAndSet(mCurrentTime);
            mAccumulatedViewTime.set(delta + mAccumulatedViewTime.get());
        }
    }
    /**
     * Update the last reported value
     *
     * @param playheadPositionMS current playback position in milliseconds
     */
    public synchronized void updateLastReportedValue(long playheadPositionMS) {
        lastReportedValue.getAndSet(playheadPositionMS);
    }

    /**
     * Extract latest reported value
     * @return the last reported value
     */
    public synchronized long getLastReportedValue() {
        return lastReportedValue.get();
    }

    /**
     * Record the start of a seek
     * @param playheadPositionMs the playback position when the seek command was issued
     */
    public synchronized void setSeekTimeStart(long playheadPositionMs) {
        seekTimeStart.getAndSet(playheadPositionMs);
    }

    /**
     * Record the end of a seek
     * @param playheadPositionMs the playback position when the seek was complete
     */
    public synchronized void setSeekTimeStop(long playheadPositionMs) {
        seekTimeStop.getAndSet(playheadPositionMs);
        calculateSeekTime();
    }

    /**
     * Calculate the total seek time
     */
    public synchronized void calculateSeekTime() {

        // This is the playhead difference, so a backward seek from 5000 to 2000 adds -3000.
        // Nothing checks for unset values: a stop at 4000 with no start adds 4000.
        Long temp = totalSeekTime.get() + (seekTimeStop.get() - seekTimeStart.get());
        totalSeekTime.getAndSet(temp);

        // Reset for next call
        seekTimeStart.getAndSet(0);
        seekTimeStop.getAndSet(0);
    }

    /**
     * Calculate the total buffering time
     */
    private synchronized void calculateBufferingTime() {
        // A start or stop at position 0 counts as unset, and that interval is dropped.
        if ((bufferingTimeStart.get() != 0) && (bufferingTimeStop.get() != 0)) {
            Long temp2 = totalBufferingTime.get() + (bufferingTimeStop.get() - bufferingTimeStart.get());
            totalBufferingTime.set(temp2);
        }
        // Reset for next call
        bufferingTimeStop.set(0);
        bufferingTimeStart.set(0);
    }

    public synchronized void setBufferingTimeStart(long playheadPositionMs) {
        bufferingTimeStart.set(playheadPositionMs);
    }

    public synchronized void setBufferingTimeStop(long playheadPositionMs) {
        bufferingTimeStop.set(playheadPositionMs);
        calculateBufferingTime();
    }

    public void resetBufferingTime() {
        totalBufferingTime.set(0);
        bufferingTimeStop.set(0);
        bufferingTimeStart.set(0);
    }

    public long getBufferingTime() {
        return totalBufferingTime.get();
    }

    public void resetSeekTime() {
        totalSeekTime.getAndSet(0);
    }

    /**
     * Get the total seek time
     */
    public synchronized long getSeekTime() {
        return totalSeekTime.get();
    }

}
