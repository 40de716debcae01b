package dorsafen.nmp.sdk.watermarking;

/**
 * Told of each message the watermark view reports.
 */
public interface WatermarkMessageListener {
    void onMessage(String message);
}
