package dorsafen.insight.agent.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import dorsafen.nmp.sdk.NMPLog;

public class ContentTypeHelper {
    public final static int UNKNOWN = 0;
    public final static int HLS  = 1;
    public final static int DASH = 2;
    private static final String TAG = "ContentTypeHelper";

    /**
     * Only the path is used for the extension check, so a query string or fragment in the URL
     * does not affect the extension check below.
     */
    public static void getContentType(URL url, ContentTypeResponse response) {
        getContentType(url.getPath(), url.toString(), response);
    }

    public static void getContentType(URI uri, ContentTypeResponse response) throws MalformedURLException {
        URL url = uri.toURL();
        getContentType(url.getPath(), url.toString(), response);
    }

    /**
     * Reports the Content Type of an HTTP URL through the response callback
     * @param url for query
     * @param response
     */
    public static void getContentType(String url, ContentTypeResponse response) {
        getContentType(url, url, response);
    }

    private static void getContentType(String url, String requestUrl, ContentTypeResponse response) {
        // The suffix runs from the last dot to the end of the string, so for a raw string like
        // "a.mpd?x=1" it is ".mpd?x=1", which matches nothing and falls through to the HEAD
        // request.
        int dotIndex = url.lastIndexOf(".");
        String path = dotIndex >= 0 ? url.substring(dotIndex) : "";
        // Matching ignores case, so ".MPD" and ".M3U8" also count.
        if (path.equalsIgnoreCase(".mpd")) {
            response.onReponse(DASH);
        } else if (path.equalsIgnoreCase(".m3u8") || path.equalsIgnoreCase(".m3u")) {
            response.onReponse(HLS);
        } else {
            // Without a known extension the server is asked, and the result arrives later on the
            // callback.
            getHTTPHeadContentType(requestUrl, response);
        }
    }

    /**
     * Get HTTP Header for stream
     * @param url
     */
    private static void getHTTPHeadContentType(String url, final ContentTypeResponse response)  {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type","application/json");
        // With true, the handler runs its callbacks on the HTTP pool thread rather than through a
        // Looper, so the caller's thread needs no Looper.
        client.head(url, new AsyncHttpResponseHandler(true) {
            @Override
            public void onSuccess(int httpStatusCode, Header[] headers, byte[] body) {
                // Every header's value is checked whatever its name, and the first match wins. The
                // comparison is exact, so a value with parameters such as "; charset=..." does not
                // match.
                for(Header h : headers) {
                    String value = h.getValue();
                    NMPLog.d(TAG,"current header value: " + value);
                    if (value.equalsIgnoreCase("application/vnd.apple.mpegurl") || value.equalsIgnoreCase("audio/mpegurl"))  {
                        response.onReponse(HLS);
                        NMPLog.d(TAG,"return value is HLS");
                        return;
                    } else if (value.equalsIgnoreCase("application/dash+xml")) {
                        response.onReponse(DASH);
                        NMPLog.d(TAG,"return value is DASH");
                        return;
                    }
                }

                // unknown type if not DASH or HLS
                response.onReponse(UNKNOWN);
                NMPLog.e(TAG,"return value is UNKNOWN");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // unknown type if HTTP HEAD failed
                response.onReponse(UNKNOWN);
                NMPLog.e(TAG,"failed to get response with message: " + error.getMessage());
            }
        });
    }
}
