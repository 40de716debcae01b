/*
 * Describes one media track: its track type, an encoding code, name, language, characteristics and
 * whether it is active. All fields except the active flag are final, so setActive is the only
 * change possible after construction.
 */
package dorsafen.nmp.sdk;

/**
 * Information about a particular track.
 */
public class NMPTrackInfo {
    public static final int MEDIA_TRACK_TYPE_UNKNOWN     = 0;
    public static final int MEDIA_TRACK_TYPE_VIDEO       = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO       = 2;
    public static final int MEDIA_TRACK_TYPE_TIMEDTEXT   = 3;
    public static final int MEDIA_TRACK_TYPE_SUBTITLE    = 4;

    /**
     * Encoding codes reuse values across track types, so mEncodeType only has meaning together
     * with mType. For example, 0 means AVC for a video track, AAC for an audio track and DVB
     * bitmap for a subtitle track.
     */
    public static final int VIDEO_TRACK_ENCODING_TYPE_AVC = 0;

    public static final int AUDIO_TRACK_ENCODING_TYPE_AAC = 0;

    public static final int SUBTITLE_TRACK_ENCODING_TYPE_DVB_BITMAP   = 0;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_EIA_608      = 1;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_EIA_708      = 2;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_ID3          = 3;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_WEBVTT       = 4;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_SRT          = 5;
    public static final int SUBTITLE_TRACK_ENCODING_TYPE_SMPTE        = 6;


    public static final String DEFAULT_TRACK_NAME = "";

    /**
     * One of the MEDIA_TRACK_TYPE constants as supplied; the constructor does not validate it.
     */
    private final int mType;
    private final int mEncodeType;
    private final String mName;
    private final String mLanguage;
    private final String mCharacteristics;
    private boolean mActive;

    public NMPTrackInfo(int type, int encodeType, String name, String language, boolean active) {
        // Passes DEFAULT_TRACK_NAME, the empty string, as the characteristics.
        this(type, encodeType, name, language, DEFAULT_TRACK_NAME, active);
    }

    public NMPTrackInfo(int type, int encodeType, String name, String language, String characteristics, boolean active) {
        mType = type;
        mEncodeType = encodeType;
        mName = name;
        mLanguage = language;
        mActive = active;
        mCharacteristics = characteristics;
    }

    /**
     * The only mutator. getActive and isActive both read the value set here or in the constructor.
     */
    public void setActive(boolean active) {
        mActive = active;
    }

    public int getTrackType() {
        return mType;
    }

    public int getEncodeType() {
        return mEncodeType;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCharacteristics() {
        return mCharacteristics;
    }

    /** @deprecated Use {@link #isActive()} instead.
     */
    @Deprecated
    public boolean getActive() {
        return mActive;
    }

    /** Whether this track is marked as active.
     */
    public boolean isActive() {
        return mActive;
    }
}
