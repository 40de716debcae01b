package dorsafen.nmp.sdk.statistics;

/**
 * Implemented by the player so that PlaybackStatistics can read how much is buffered.
 */
public interface IPlaybackInnerListener {
    int getBufferedDuration();
}
