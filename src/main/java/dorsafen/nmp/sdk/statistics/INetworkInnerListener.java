package dorsafen.nmp.sdk.statistics;

/**
 * Implemented by the player so that NetworkStatistics can read its live network figures.
 */
public interface INetworkInnerListener {
    String getContentUrl();

    String getFinalUrl();

    String getFinalIPAddress();

    int getBytesDownloaded();

    int getDownloadBitrate();

    int getDownloadBitrateAverage();
}
