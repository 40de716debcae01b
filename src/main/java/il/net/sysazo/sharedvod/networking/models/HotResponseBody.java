/*
 * OkHttp ResponseBody subclass that also carries an id, a typed result, an error object, the
 * originating Request, success flags and a server name. Instances built directly have no content.
 * The create factories wrap real content in an anonymous subclass and copy the request, server
 * name and both success flags from an existing body. Equality and hashing use only id, result and
 * error.
 */
package il.net.sysazo.sharedvod.networking.models;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class HotResponseBody<T> extends ResponseBody {

    /**
     * id, result and error are public and are not copied by the create factories.
     */
    public long id;
    public T result;
    public Object error;
    private Request request;
    private boolean isSuccess;
    private boolean isNetworkSuccess;
    private String serverName;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isNetworkSuccess() {
        return isNetworkSuccess;
    }

    public void setNetworkSuccess(boolean networkSuccess) {
        isNetworkSuccess = networkSuccess;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Encodes the string using the charset of contentType. If contentType has no charset, UTF-8 is
     * used and the type is rewritten, e.g. "application/json" becomes "application/json;
     * charset=utf-8". A null contentType stays null and the text is encoded as UTF-8.
     */
    public static HotResponseBody create(MediaType contentType, String content,
                                         HotResponseBody oldResponseBody) {
        Charset charset = StandardCharsets.UTF_8;
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        Buffer buffer = new Buffer().writeString(content, charset);
        // The buffer's size is the encoded byte count, which becomes the declared content length.
        return create(contentType, buffer.size(), buffer, oldResponseBody);
    }

    /**
     * Throws NullPointerException for null content; oldResponseBody must also be non-null, because
     * its metadata is read without a check.
     */
    public static HotResponseBody create(final MediaType contentType, final long contentLength,
                                         final BufferedSource content, HotResponseBody oldResponseBody) {
        if (content == null) throw new NullPointerException("source == null");
        // The anonymous subclass overrides the three content methods to return the values captured
        // here, so this body can be read, unlike a plain instance.
        HotResponseBody body = new HotResponseBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public BufferedSource source() {
                return content;
            }
        };
        body.setRequest(oldResponseBody.getRequest());
        body.setServerName(oldResponseBody.getServerName());
        body.setSuccess(oldResponseBody.isSuccess());
        body.setNetworkSuccess(oldResponseBody.isNetworkSuccess());
        return body;
    }

    /**
     * The base implementations report no type, zero length and a null source; only bodies made by
     * create supply content.
     */
    @Override
    public MediaType contentType() {
        return null;
    }

    @Override
    public long contentLength() {
        return 0;
    }

    @Override
    public BufferedSource source() {
        return null;
    }

    /**
     * Request, success flags and server name are ignored, so two bodies with the same id, result
     * and error are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotResponseBody<?> that = (HotResponseBody<?>) o;

        if (id != that.id) return false;
        if (result != null ? !result.equals(that.result) : that.result != null) return false;
        return error != null ? error.equals(that.error) : that.error == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, then mixes in result and error with multiplier 31,
        // using the same fields as equals.
        int result1 = (int) (id ^ (id >>> 32));
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        result1 = 31 * result1 + (error != null ? error.hashCode() : 0);
        return result1;
    }
}
