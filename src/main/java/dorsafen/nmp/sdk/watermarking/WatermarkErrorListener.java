package dorsafen.nmp.sdk.watermarking;

/**
 * Told of each error the watermark view reports; the id is null for a value WatermarkErrorId does
 * not know.
 */
public interface WatermarkErrorListener {
    void onError(WatermarkErrorId errorId, String message);
}
