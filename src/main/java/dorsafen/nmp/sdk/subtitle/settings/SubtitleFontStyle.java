/*
 * Pairs each subtitle font style with two strings: a name that fromName looks up and a separate
 * value string returned by getValue.
 */
package dorsafen.nmp.sdk.subtitle.settings;

public enum SubtitleFontStyle {
    STYLE_DEFAULT ("default", ""),
    STYLE_MONOSPACE ("monospace", "monospace"),
    STYLE_MONOSPACE_SERIF ("monospaceSerif", "serif-monospace"),
    STYLE_PROPORTIONAL_SERIF ("proportionalSerif", "serif"),
    STYLE_MONOSPACE_SANS_SERIF ("monospaceSansSerif", "sans-serif-monospace"),
    STYLE_PROPORTIONAL_SANS_SERIF ("proportionalSansSerif", "sans-serif"),
    STYLE_CASUAL ("casual", "casual"),
    STYLE_CURSIVE ("cursive", "cursive"),
    STYLE_SMALL_CAPITALS ("smallCaps", "sans-serif-smallcaps");

    private final String mName;
    private final String mValue;

    SubtitleFontStyle(String name, String value){
        mName = name;
        mValue = value;
    }

    public String getName(){
        return mName;
    }

    public String getValue(){
        return mValue;
    }

    /**
     * The lookup is exact and case-sensitive on the name. So "smallCaps" finds
     * STYLE_SMALL_CAPITALS, while its value "sans-serif-smallcaps" returns null, as does any
     * unknown or null name.
     */
    public static SubtitleFontStyle fromName(String name){
        SubtitleFontStyle [] types = SubtitleFontStyle.values();
        for(SubtitleFontStyle subtitleFontStyle : types){
            if(subtitleFontStyle.getName().equals(name)){
                return subtitleFontStyle;
            }
        }
        return null;
    }
}
