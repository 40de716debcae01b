package dorsafen.nmp.sdk.download;

/**
 * Told of DownloadManager events, on the main thread.
 */
public interface IDownloadListener {
    void onDownloadStateChange(Download download);

    void onDownloadProgress(Download download);

    void onDownloadAdded(Download download);

    void onDownloadRemoved(String uuid);
}
