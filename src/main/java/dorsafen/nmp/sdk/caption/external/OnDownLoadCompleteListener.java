package dorsafen.nmp.sdk.caption.external;

/**
 * interface OnDownLoadCompleteListener.
 * <p>
 * Called on the download thread: onDownLoadComplete with the body of a 200 or 206 reply,
 * onDownloadError with the HTTP status, or 5 (too many redirects) or 6 (network unreachable).
 * </p>
 */
public interface OnDownLoadCompleteListener
{
    void onDownLoadComplete(int responseCode, byte[] data, int size, String url, Object userData);

    void onDownloadError(int responseCode, Object userData);
}
