/*
 * Mutable holder for a subtitle background's color int and opacity, starting from
 * SubtitleColor.DEFAULT and OPACITY_DEFAULT; the setters store values without checks.
 */
package dorsafen.nmp.sdk.subtitle.settings;

public class SubtitleBackground {
    private int mColor = SubtitleColor.DEFAULT.getValue();
    private SubtitleOpacity mOpacity = SubtitleOpacity.OPACITY_DEFAULT;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setOpacity(SubtitleOpacity opacity) {
        mOpacity = opacity;
    }

    public SubtitleOpacity getOpacity() {
        return mOpacity;
    }
}
