package dorsafen.nmp.sdk.thumbnails;

/**
 * Told once when every thumbnail has been extracted, or when preparing them failed.
 */
public interface ThumbnailsListener {
    void prepared();

    void failed(ThumbnailError error, String message);
}
