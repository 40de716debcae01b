/*
 * Validates a subtitle URL and listener, then starts a DownloadThread that carries them in a map
 * under the keys "url", "listener" and "userData". start returns as soon as the thread is running,
 * and the download result arrives later, on that thread, through the listener.
 */
package dorsafen.nmp.sdk.caption.external;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;

/**
 * class Downloader.
 */

public final class Downloader
{
    public static final String TAG = "CPDownloader";

    private Downloader()
    {
        throw new IllegalStateException(
                "CPDownloader is a static class and cannot be instantiated");
    }

    /**
     * 
     * start entry function.
     * 
     * @param urlString
     *            url String.
     * @param listener
     *            OnDownLoadCompleteListener.
     * @param userData
     *            Object.
     * @return boolean, The urlString check result.
     */
    public static boolean start(String urlString,
            OnDownLoadCompleteListener listener, Object userData)
    {
        NMPLog.d(TAG, "Enter" + " with url = " + urlString);
        // userData may be null; only the URL and listener are required.
        if (null == urlString || null == listener)
        {
            NMPLog.e(TAG, "url or Listener is null");
            return false;
        }
        try
        {
            // The URL object serves only as a syntax check and is discarded; the original string
            // is what goes into the map.
            URL url = new URL(urlString);
            NMPLog.i(TAG, "url format is correct " + url.toString());
        }
        catch (Exception e)
        {
            NMPLog.e(TAG, "url format illegal");
            return false;
        }

        Map infoMap = new HashMap();
        infoMap.put("url", urlString);
        infoMap.put("listener", listener);
        infoMap.put("userData", userData);

        DownloadThread downloadThread = new DownloadThread(infoMap);
        // The random suffix gives each concurrent download its own thread name.
        downloadThread.setName("SubtitleDownloadThread" + Math.random());
        downloadThread.start();
        NMPLog.d(TAG, "Leave");

        // true means the download was started, not that it succeeded.
        return true;
    }
}
