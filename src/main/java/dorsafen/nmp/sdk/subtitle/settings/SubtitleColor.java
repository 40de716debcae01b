/*
 * Maps a fixed set of color names to packed int color values, and fromName turns a stored name
 * string back into its constant.
 */
package dorsafen.nmp.sdk.subtitle.settings;

public enum SubtitleColor{
    DORSAFEN_DEFAULT ("dorsafenDefault", 0x7F000000),
    DEFAULT ("Default", 0xFFFFFF),
    TRANSPARENT ("transparent", 0x000000),
    WHITE ("white", 0xFFFFFFFF),
    CYAN ("cyan", 0xFF00FFFF),
    BLUE ("blue", 0xFF0000FF),
    GREEN ("green", 0xFF008000),
    YELLOW ("yellow", 0xFFFFFF00),
    MAGENTA ("magenta", 0xFFFF00FF),
    RED ("red", 0xFFFF0000),
    BLACK ("black", 0xFF000000),
    SILVER ("silver", 0xFFC0C0C0),
    GRAY ("gray", 0xFF808080),
    MAROON ("maroon", 0xFF800000),
    PURPLE ("purple", 0xFF800080),
    FUCHSIA ("fuchsia", 0xFFFF00FF),
    LIME ("lime", 0xFF00FF00),
    OLIVE ("olive", 0xff808000),
    NAVY ("navy", 0xff000080),
    TEAL ("teal", 0xff008080),
    AQUA ("aqua", 0xff00ffff);

    private final String mName;
    private final int mValue;
    SubtitleColor(String name, int value) {
        this.mName = name;
        this.mValue = value;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Matching is exact and case-sensitive against getName, not the constant name, so "Default"
     * finds DEFAULT but "DEFAULT" returns null, as does a null name. MAGENTA and FUCHSIA share a
     * value, and so do CYAN and AQUA, but each pair has distinct names.
     */
    public static SubtitleColor fromName(String name){
        SubtitleColor [] types = SubtitleColor.values();
        for(SubtitleColor subtitleColor : types){
            if(subtitleColor.getName().equals(name)){
                return subtitleColor;
            }
        }
        return null;
    }
}
