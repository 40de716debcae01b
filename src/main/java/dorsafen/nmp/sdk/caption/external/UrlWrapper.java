package dorsafen.nmp.sdk.caption.external;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * class UrlWrapper.
 * <p>
 * Holds a URL so that the download thread can open it; URL itself is final.
 * </p>
 */
public class UrlWrapper
{
    private final URL mUrl;

    public UrlWrapper(String url) throws MalformedURLException
    {
        mUrl = new URL(url);
    }

    public URLConnection openConnection() throws IOException
    {
        return mUrl.openConnection();
    }

    public String getPath()
    {
        return mUrl.getPath();
    }

    @Override
    public String toString()
    {
        return mUrl.toString();
    }
}
