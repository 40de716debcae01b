package dorsafen.nmp.sdk.statistics;

/**
 * Implemented by the player so that RenderingStatistics can read its frame figures.
 */
public interface IRenderingInnerListener {
    int getFramesPerSecondNominal();

    int getFramesPerSecond();

    int getFrameDrops();

    int getFrameDropsPerSecond();
}
