/*
 * Reads frame-rate and frame-drop figures on demand from an inner listener registered through
 * setRenderingInnerListener. Nothing is cached here, and every getter returns 0 while no listener
 * is set, including after it has been set to null.
 */
package dorsafen.nmp.sdk.statistics;

public class RenderingStatistics {

    private static IRenderingInnerListener mInnerListener;

    public static int getFramesPerSecondNominal() {
        if (mInnerListener == null) {
            return 0;
        } else {
            return mInnerListener.getFramesPerSecondNominal();
        }
    }

    public static int getFramesPerSecond() {
        if (mInnerListener == null) {
            return 0;
        } else {
            return mInnerListener.getFramesPerSecond();
        }
    }

    public static int getFrameDrops() {
        if (mInnerListener == null) {
            return 0;
        } else {
            return mInnerListener.getFrameDrops();
        }
    }

    public static int getFrameDropsPerSecond() {
        if (mInnerListener == null) {
            return 0;
        } else {
            return mInnerListener.getFrameDropsPerSecond();
        }
    }

    public static void setRenderingInnerListener(IRenderingInnerListener listener) {
        mInnerListener = listener;
    }
}
