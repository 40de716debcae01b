package dorsafen.nmp.sdk.thumbnails;

/**
 * Why thumbnails could not be prepared: a failed download, an unreadable WebVTT index, or a sprite
 * that could not be decoded or cut.
 */
public enum ThumbnailError {
    COMMUNICATION_ERROR,
    PARSE_ERROR,
    DATA_ERROR
}
