/*
 * Mutable holder for subtitle text color, opacity, font style, optional Typeface and relative
 * size; the size is kept within the range of the SIZE_ constants.
 */
package dorsafen.nmp.sdk.subtitle.settings;

import android.graphics.Typeface;

public class SubtitleText {
    /**
     * Relative size factors. setSize clamps into the range from SIZE_VERY_SMALL to
     * SIZE_VERY_LARGE, and the values in between are only named presets.
     */
    public static final float SIZE_VERY_SMALL = 0.25f;
    public static final float SIZE_SMALL      = 0.5f;
    public static final float SIZE_NORMAL     = 1.0f;
    public static final float SIZE_LARGE      = 1.5f;
    public static final float SIZE_VERY_LARGE = 2.0f;

    private int mColor = SubtitleColor.DEFAULT.getValue();
    private SubtitleOpacity mOpacity = SubtitleOpacity.OPACITY_OPAQUE;
    private SubtitleFontStyle mFont = SubtitleFontStyle.STYLE_DEFAULT;
    private Typeface mTypeface = null;
    private float mSize = SIZE_NORMAL;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setOpacity(SubtitleOpacity textOpacity) {
        mOpacity = textOpacity;
    }

    public SubtitleOpacity getOpacity() {
        return mOpacity;
    }

    public void setFont(SubtitleFontStyle font) {
        mFont = font;
    }

    public SubtitleFontStyle getFont() {
        return mFont;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    /**
     * Out-of-range values are clamped, not rejected: 3.0 becomes 2.0, 0.1 becomes 0.25, and 1.2 is
     * kept. A NaN fails both comparisons and is stored unchanged.
     */
    public void setSize(float size) {
        if(size > SubtitleText.SIZE_VERY_LARGE) {
            mSize = SubtitleText.SIZE_VERY_LARGE;
        }
        else if(size < SubtitleText.SIZE_VERY_SMALL) {
            mSize = SubtitleText.SIZE_VERY_SMALL;
        }
        else {
            mSize = size;
        }
    }

    public float getSize() {
        return mSize;
    }
}
