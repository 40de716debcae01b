/*
 * Mutable holder for a subtitle edge's color int and attribute, starting from
 * SubtitleColor.TRANSPARENT and EDGE_DEFAULT; the setters store values without checks.
 */
package dorsafen.nmp.sdk.subtitle.settings;

public class SubtitleEdge {
    private int mColor = SubtitleColor.TRANSPARENT.getValue();

    private SubtitleEdgeAttribute mAttribute = SubtitleEdgeAttribute.EDGE_DEFAULT;

    public void setAttribute(SubtitleEdgeAttribute attribute) {
        mAttribute = attribute;
    }

    public SubtitleEdgeAttribute getAttribute() {
        return mAttribute;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

}
