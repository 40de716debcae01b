package dorsafen.nmp.sdk.thumbnails;

import android.util.Pair;

import java.util.Arrays;
import java.util.Map;

/**
 * Seek preview thumbnails for one asset. The WebVTT index at the given URL and the sprites it names
 * are fetched by a ThumbnailCreator; once the listener hears prepared(), getThumbnail answers for
 * any playback position.
 */
public class ThumbnailPreview {
    private final ThumbnailCreator mCreator;
    private volatile Long[] mStartTimes = null;
    private volatile Map<Long, Thumbnail> mThumbnails = null;

    private final ThumbnailsListener mInternalListener = new ThumbnailsListener() {
        @Override
        public void prepared() {
            // Runs before the client's prepared(), so the client can ask for thumbnails at once.
            Pair<Long[], Map<Long, Thumbnail>> thumbnails = mCreator.getThumbnails();
            if (thumbnails != null) {
                mThumbnails = thumbnails.second;
                mStartTimes = thumbnails.first;
            }
        }

        @Override
        public void failed(ThumbnailError error, String message) {
            mCreator.terminate();
        }
    };

    public ThumbnailPreview(String webVTTUrl, ThumbnailsListener listener) {
        mCreator = new ThumbnailCreator(webVTTUrl, mInternalListener, listener);
    }

    /**
     * The thumbnail whose cue starts last at or before positionMs. Null before prepared(), after
     * release(), or for a position before the first cue.
     */
    public Thumbnail getThumbnail(long positionMs) {
        Long[] startTimes = mStartTimes;
        Map<Long, Thumbnail> thumbnails = mThumbnails;
        if (startTimes == null || thumbnails == null || startTimes.length == 0) {
            return null;
        }
        int index = Arrays.binarySearch(startTimes, positionMs);
        if (index < 0) {
            // Not found: -(insertion point) - 1, and the cue before the insertion point holds it.
            index = -index - 2;
        }
        if (index < 0) {
            return null;
        }
        return thumbnails.get(startTimes[index]);
    }

    /**
     * Stops any fetch still running and drops the thumbnails.
     */
    public void release() {
        mCreator.terminate();
        mStartTimes = null;
        mThumbnails = null;
    }
}
