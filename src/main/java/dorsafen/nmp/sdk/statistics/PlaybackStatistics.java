/*
 * Keeps the last stream bitrate and video resolution in static fields and notifies the playback
 * listener only when a reported value differs from the stored one. Buffered duration is not stored
 * here; each call reads it from the inner listener and gives 0 when none is set.
 */
package dorsafen.nmp.sdk.statistics;

import android.util.Pair;

public class PlaybackStatistics {
    private static int mStreamBitrate = 0;
    private static Pair<Integer, Integer> mResolution = new Pair<>(0, 0);
    private static IPlaybackStatisticsListener playbackStatisticsListener;
    private static IPlaybackInnerListener playbackInnerListener;

    public static int getBufferedDuration() {
        if (playbackInnerListener == null) {
            return 0;
        } else {
            return playbackInnerListener.getBufferedDuration();
        }
    }

    public static int getStreamBitrate() {
        return mStreamBitrate;
    }

    public static Pair<Integer, Integer> getResolution() {
        return mResolution;
    }

    public static void setPlaybackListener(IPlaybackStatisticsListener listener) {
        playbackStatisticsListener = listener;
    }

    public static void setPlaybackInnerListener(IPlaybackInnerListener listener) {
        playbackInnerListener = listener;
    }

    public static void streamBitrateChanged(int bitrate) {
        if (bitrate != mStreamBitrate) {
            mStreamBitrate = bitrate;
            if (playbackStatisticsListener != null)
                playbackStatisticsListener.streamBitrateChanged();
        }
    }

    public static void resolutionChanged(int width, int height) {
        // The Integer fields are unboxed against the int arguments, so values are compared, not
        // references. A change in either dimension replaces the whole Pair and fires one callback.
        if (mResolution.first != width || mResolution.second != height) {
            mResolution = new Pair<>(width, height);
            if (playbackStatisticsListener != null)
                playbackStatisticsListener.resolutionChanged();
        }
    }
}
