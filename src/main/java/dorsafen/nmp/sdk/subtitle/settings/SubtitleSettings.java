/*
 * Bundles the text, edge, background and window settings into one shared instance created on first
 * use. The first getInstance call builds it from default parts and every later call returns that
 * same object. Changes made through a part returned by any getter are therefore seen by every
 * holder of the instance.
 */
package dorsafen.nmp.sdk.subtitle.settings;

public class SubtitleSettings {
    private SubtitleText mText;
    private SubtitleEdge mEdge;
    private SubtitleBackground mBackground;
    private SubtitleWindow mWindow;

    private static SubtitleSettings sNMPSubtitleSettings = null;

    public static SubtitleSettings getInstance() {
        if(sNMPSubtitleSettings == null) {
            sNMPSubtitleSettings = new SubtitleSettings(
                new SubtitleText(),
                new SubtitleEdge(),
                new SubtitleBackground(),
                new SubtitleWindow()
            );
        }
        return sNMPSubtitleSettings;
    }

    /**
     * Package-private, so code outside this package can reach settings only through getInstance.
     */
    SubtitleSettings(SubtitleText text, SubtitleEdge edge, SubtitleBackground background, SubtitleWindow window) {
        mText = text;
        mEdge = edge;
        mBackground = background;
        mWindow = window;
    }

    public SubtitleText getText() {
        return mText;
    }

    public SubtitleBackground getBackground() {
        return mBackground;
    }

    public SubtitleWindow getWindow() {
        return mWindow;
    }

    public SubtitleEdge getEdge() {
        return mEdge;
    }

}
