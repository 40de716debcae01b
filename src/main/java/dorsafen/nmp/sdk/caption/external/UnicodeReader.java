package dorsafen.nmp.sdk.caption.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * class UnicodeReader.
 * <p>
 * Reads text in the encoding its byte order mark names (UTF-8, UTF-16 or UTF-32, big or little
 * endian) and skips the mark. Without a mark the default encoding is used, or the platform's when
 * that is null. The stream is examined on the first read.
 * </p>
 */
public class UnicodeReader extends Reader
{
    private static final int BOM_SIZE = 4;

    private final PushbackInputStream mInput;
    private final String mDefaultEncoding;
    private InputStreamReader mReader = null;

    public UnicodeReader(InputStream in, String defaultEncoding)
    {
        mInput = new PushbackInputStream(in, BOM_SIZE);
        mDefaultEncoding = defaultEncoding;
    }

    /**
     * Null until the first read has looked for a byte order mark.
     */
    public String getEncoding()
    {
        return mReader == null ? null : mReader.getEncoding();
    }

    private void init() throws IOException
    {
        if (mReader != null)
        {
            return;
        }
        byte[] bom = new byte[BOM_SIZE];
        int n = 0;
        int read;
        while (n < BOM_SIZE && (read = mInput.read(bom, n, BOM_SIZE - n)) > 0)
        {
            n += read;
        }

        String encoding;
        int unread;
        // UTF-32 LE is tested before UTF-16 LE, because its mark starts with the UTF-16 LE mark.
        if (n >= 4 && (bom[0] == (byte) 0x00) && (bom[1] == (byte) 0x00)
                && (bom[2] == (byte) 0xFE) && (bom[3] == (byte) 0xFF))
        {
            encoding = "UTF-32BE";
            unread = n - 4;
        }
        else if (n >= 4 && (bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)
                && (bom[2] == (byte) 0x00) && (bom[3] == (byte) 0x00))
        {
            encoding = "UTF-32LE";
            unread = n - 4;
        }
        else if (n >= 3 && (bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB)
                && (bom[2] == (byte) 0xBF))
        {
            encoding = "UTF-8";
            unread = n - 3;
        }
        else if (n >= 2 && (bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF))
        {
            encoding = "UTF-16BE";
            unread = n - 2;
        }
        else if (n >= 2 && (bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE))
        {
            encoding = "UTF-16LE";
            unread = n - 2;
        }
        else
        {
            encoding = mDefaultEncoding;
            unread = n;
        }

        // Bytes after the mark go back to the stream to be decoded as text.
        if (unread > 0)
        {
            mInput.unread(bom, n - unread, unread);
        }
        mReader = encoding == null ? new InputStreamReader(mInput)
                : new InputStreamReader(mInput, encoding);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        init();
        return mReader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException
    {
        if (mReader != null)
        {
            mReader.close();
        }
        else
        {
            mInput.close();
        }
    }
}
