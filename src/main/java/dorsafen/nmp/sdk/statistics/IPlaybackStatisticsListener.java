package dorsafen.nmp.sdk.statistics;

/**
 * Told by PlaybackStatistics when the stream bitrate or the resolution really changes.
 */
public interface IPlaybackStatisticsListener {
    void streamBitrateChanged();

    void resolutionChanged();
}
