package dorsafen.nmp.sdk.statistics;

/**
 * Size of the payload carried by one HTTP exchange, in bytes.
 */
public class HTTPTransfer {
    private int mPayloadSize = 0;

    public int getPayloadSize() {
        return mPayloadSize;
    }

    public void setPayloadSize(int payloadSize) {
        mPayloadSize = payloadSize;
    }
}
