/*
 * Lists subtitle edge styles, each with an int code. fromValue returns the constant whose code
 * equals the argument, so -1 gives EDGE_DEFAULT and any code outside -1 to 4 gives null.
 */
package dorsafen.nmp.sdk.subtitle.settings;

public enum SubtitleEdgeAttribute {
    EDGE_DEFAULT (-1),
    EDGE_NONE (0),
    EDGE_UNIFORM (1),
    EDGE_DROP_SHADOW (2),
    EDGE_RAISED (3),
    EDGE_DEPRESSED (4);

    private final int mValue;

    SubtitleEdgeAttribute(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static SubtitleEdgeAttribute fromValue(int value){
        SubtitleEdgeAttribute [] types = SubtitleEdgeAttribute.values();
        for(SubtitleEdgeAttribute att : types){
            if(att.getValue() == value){
                return att;
            }
        }
        return null;
    }
}
