/*
 * Lists subtitle opacity levels as int values. fromValue returns the first constant whose value
 * equals the argument, or null when none does.
 */
package dorsafen.nmp.sdk.subtitle.settings;

public enum SubtitleOpacity {
    OPACITY_DEFAULT (0x000000),
    OPACITY_OPAQUE (0xFFFFFFFF),
    OPACITY_SEMI_TRANSPARENT_75 (0xC0FFFFFF),
    OPACITY_SEMI_TRANSPARENT_50 (0x80FFFFFF),
    OPACITY_SEMI_TRANSPARENT_25 (0x40FFFFFF),
    OPACITY_TRANSPARENT(0x00FFFFFF);

    private final int mValue;
    SubtitleOpacity(int value) {
        mValue = value;
    }

    /**
     * All six values differ, so each constant round-trips through getValue and fromValue.
     */
    public static SubtitleOpacity fromValue(int value){
        SubtitleOpacity [] types = SubtitleOpacity.values();
        for(SubtitleOpacity subtitleOpacity : types){
            if(subtitleOpacity.getValue() == value){
                return subtitleOpacity;
            }
        }
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
