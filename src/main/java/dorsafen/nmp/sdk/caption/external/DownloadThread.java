/*
 * Fetches one subtitle resource over HTTP on its own thread and reports the outcome through the
 * listener stored in a shared map. The constructor reads the map keys "url", "listener" and
 * "userData" and builds the URL wrapper; if the URL is malformed, it clears the map. run then
 * opens a GET connection, buffers the whole body in memory and hands the bytes to
 * onDownLoadComplete. Failures are mapped to a response code, and the finally block calls
 * onDownloadError whenever that code is neither 200 nor 206.
 */
package dorsafen.nmp.sdk.caption.external;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;

/**
 * class DownloadThread.
 */
public class DownloadThread extends Thread
{
    /**
     * Holds the request's url, listener and userData; set to null when the URL can't be parsed,
     * which makes the download return before any callback.
     */
    private Map infoMap;
    private UrlWrapper url;

    public static final String TAG = "DownloadThread";

    //http code send by local when there's too many redirections for the subtitle url
    private static final int RESPONSE_TOO_MANY_DIRECTIONS = 5;
    //http code send by locale when there's no newtork reachable
    private static final int RESPONSE_ENETUNREACH = 6;

    /**
     * Milliseconds allowed to establish the connection; READ_TIMEOUT bounds each blocking read of
     * the body, and expiry of either surfaces as SocketTimeoutException.
     */
    private final static int CONNECT_TIMEOUT = 5000;
    private final static int READ_TIMEOUT = 60000;

    /**
     * 
     * Construction.
     * 
     * @param infoMap
     *            Map.
     */
    public DownloadThread(Map infoMap)
    {
        url = null;
        this.infoMap = infoMap;
        NMPLog.d(TAG, "Enter" + " urlString = " + this.infoMap.get("url"));
        try
        {
            url = new UrlWrapper((String) this.infoMap.get("url"));
        }
        catch (MalformedURLException e)
        {
            NMPLog.e(TAG, "MalformedURLException: " + e.getMessage());
            // The null map is the signal doDownloadingAndNotify checks to skip the download
            // entirely.
            this.infoMap = null;
        }
        NMPLog.d(TAG, "Leave");
    }

    /**
     * 
     * Running the thread
     */
    public void run()
    {
        doDownloadingAndNotify();
    }

    private void doDownloadingAndNotify()
    {
        NMPLog.d(TAG, "Enter");
        if (infoMap == null)
        {
            NMPLog.e(TAG, "infoMap==null");
            return;
        }
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        ByteArrayOutputStream outByteStream = null;
        // Starting at 0 means a failure that sets no other code still reaches onDownloadError,
        // with code 0.
        int rc = 0;
        try
        {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            rc = conn.getResponseCode();
            NMPLog.d(TAG, "getResponseCode..." + rc);
            if (rc != HttpURLConnection.HTTP_OK && rc != HttpURLConnection.HTTP_PARTIAL)
            {
                // Returning here still runs the finally block, which reports this status code
                // through onDownloadError.
                return;
            }
            NMPLog.d(TAG, "connection.getURL().toString()" + conn.getURL().toString());
            NMPLog.d(TAG, "url " + url.toString());
            //compare the url of the connection with the original url, after a redirection they are not equal
            if (!this.url.toString().equals(conn.getURL().toString()))
            {
                //keep the redirected url
                infoMap.put("url", conn.getURL().toString());
            }
            inputStream = conn.getInputStream();
            outByteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Copies 1024-byte chunks until read returns -1 at end of stream, so the entire body
            // is held in memory before the listener sees it.
            while ((read = inputStream.read(buffer, 0, buffer.length)) > 0)
            {
                outByteStream.write(buffer, 0, read);
            }

            byte[] tmpbyte = outByteStream.toByteArray();
            int length = tmpbyte.length;
            // An empty body with status 200 or 206 gets neither callback, since the finally block
            // only reports other codes.
            if (length > 0)
            {
                ((OnDownLoadCompleteListener) infoMap.get("listener")).onDownLoadComplete(rc, tmpbyte, length, url
                        .getPath(), infoMap.get("userData"));
                NMPLog.i(TAG, "size: " + length);
            }
        }
        catch (ProtocolException e)
        {
            NMPLog.e(TAG, "getMessage: " + e.getMessage());
            //set response code value to the corresponding value in order to send an Error to the UI
            if (e.getMessage().contains("Too many redirects"))
            {
                rc = RESPONSE_TOO_MANY_DIRECTIONS;
            }
        }
        catch (SocketTimeoutException e)
        {
            NMPLog.e(TAG, "SocketTimeoutException: " + e.getMessage());
            // A connect or read timeout is reported with the local code 6.
            rc = RESPONSE_ENETUNREACH;
        }
        catch (FileNotFoundException e)
        {
            NMPLog.e(TAG, "FileNotFoundException: " + e.getMessage());
        }
        catch (IOException e)
        {
            NMPLog.e(TAG, "IOException: " + e.getMessage());
            // An IOException without a message leaves rc unchanged.
            if(null != e.getMessage())
            {
                rc = RESPONSE_ENETUNREACH;
            }
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outByteStream != null)
                {
                    outByteStream.close();
                }
            }
            catch (IOException e)
            {
                NMPLog.e(TAG, "IOException: " + e.getMessage());
            }
            if (conn != null)
            {
                conn.disconnect();
            }
            // At this point rc holds the HTTP status or a local code 5 or 6, so a path through the
            // try block that leaves rc other than 200 or 206 ends in exactly one error callback
            // here.
            if (rc != HttpURLConnection.HTTP_OK && rc != HttpURLConnection.HTTP_PARTIAL)
            {
                ((OnDownLoadCompleteListener) infoMap.get("listener")).onDownloadError(rc, infoMap.get("userData"));
            }
            NMPLog.d(TAG, "Leave");
        }
    }
}
