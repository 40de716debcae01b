package dorsafen.nmp.sdk.statistics;

/**
 * Told by NetworkStatistics when a network figure changes; the new values are read back from
 * NetworkStatistics.
 */
public interface INetworkStatisticsListener {
    void availableBitratesChanged();

    void selectedBitrateChanged();

    void urlChanged();

    void errorChanged();

    void httpProcessingEnded(HTTPProcessing httpProcessing);
}
