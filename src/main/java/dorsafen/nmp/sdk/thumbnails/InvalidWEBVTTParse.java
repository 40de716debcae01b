package dorsafen.nmp.sdk.thumbnails;

/**
 * Thrown by ThumbnailWebVTTParser for a line that breaks the thumbnail WebVTT layout.
 */
/* package */ class InvalidWEBVTTParse extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidWEBVTTParse(String message) {
        super(message);
    }
}
