package dorsafen.nmp.sdk.watermarking;

/**
 * List of values for Watermark error codes.
 *
 */
public enum WatermarkErrorId {
    /**
     * Watermark maps QuickMark error ids by their integer value, so these numbers must match
     * QuickMark's values.
     */
    NO_ERROR(0),
    INVALID_TOKEN(1),
    INVALID_URL(2),
    CANNOT_CONTACT_SERVER(3),
    INVALID_SERVER_ANSWER(4);

    private final int mValue;
    private WatermarkErrorId(int value) { mValue = value; }

    /**
     * Returns value of error.
     */
    public int getValue() { return mValue; }

    /**
     * Returns WatermarkErrorId value for integer error, or null if none matches.
     * @param value integer value of WatermarkErrorId
     */
    public static WatermarkErrorId fromValue(int value) {
        // Linear scan over five constants. Unknown values fall through to null.
        for (WatermarkErrorId err : WatermarkErrorId.values()) {
            if (err.getValue() == value)
                return err;
        }
        return null;
    }
}
