/*
 * Holds one thumbnail cue: the sprite image name, the time span it covers and the pixel rectangle
 * to crop from that sprite. The parser builds one per cue and checks isContinuation against the
 * previous cue. ThumbnailCreator later calls createThumbnail with the decoded sprite to get a JPEG
 * keyed by the start time.
 */
package dorsafen.nmp.sdk.thumbnails;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.ByteArrayOutputStream;

/* package */ class ThumbnailData {
    private String mImageName;
    private long   mStartTimeMs;
    private long   mEndTimeMs;
    private int    mOriginX;
    private int    mOriginY;
    private int    mWidth;
    private int    mHeight;
    
    public ThumbnailData(String imageName, long startTimeMs, long endTimeMs,
            int originX, int originY, int width, int height) {
        mImageName = imageName;
        mStartTimeMs = startTimeMs;
        mEndTimeMs = endTimeMs;
        mOriginX = originX;
        mOriginY = originY;
        mWidth = width;
        mHeight = height;

        // Parameter validation: start time always less than end time
        // and dimensions positives
        if (startTimeMs >= endTimeMs  || width <= 0 || height <= 0){
            throw new IllegalArgumentException("Invalid argument to build ThumbnailData");
        }
    }

    @Override
    public boolean equals(Object compareObj)
    {
        boolean areEqual = false;
        if (compareObj == this)
            areEqual = true;
        else if (compareObj instanceof ThumbnailData)
        {
            ThumbnailData oData = (ThumbnailData)compareObj;
            areEqual =
                    (oData.mImageName == null ? mImageName == null : oData.mImageName.equals(mImageName))
                    && oData.mStartTimeMs == mStartTimeMs
                    && oData.mEndTimeMs == mEndTimeMs
                    && oData.mOriginX == mOriginX
                    && oData.mOriginY == mOriginY
                    && oData.mWidth == mWidth
                    && oData.mHeight == mHeight;
        }
        return areEqual;
    }

    @Override
    public int hashCode()
    {
        // Combines every field compared in equals(), in the same order, so equal objects get equal
        // hashes.
        int iHash = 31 + (mImageName == null ? 0 : mImageName.hashCode());
        iHash = 31 * iHash + (Long.valueOf(mStartTimeMs)).hashCode();
        iHash = 31 * iHash + (Long.valueOf(mEndTimeMs)).hashCode();
        iHash = 31 * iHash + (Integer.valueOf(mOriginX)).hashCode();
        iHash = 31 * iHash + (Integer.valueOf(mOriginY)).hashCode();
        iHash = 31 * iHash + (Integer.valueOf(mWidth)).hashCode();
        iHash = 31 * iHash + (Integer.valueOf(mHeight)).hashCode();
        return iHash;
    }

    public String getImageName() {
        return mImageName;
    }

    public Pair<Long, Thumbnail> createThumbnail(Bitmap sprite) {
        // Bitmap.createBitmap throws IllegalArgumentException when the rectangle falls outside the
        // sprite; the crop is recycled once it has been compressed to JPEG at quality 100.
        Bitmap thumbnailImage = Bitmap.createBitmap(sprite, mOriginX, mOriginY, mWidth, mHeight);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbnailImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        thumbnailImage.recycle();
        byte[] byteArray = stream.toByteArray();
        return new Pair<Long, Thumbnail>(mStartTimeMs,
                new Thumbnail(byteArray));
    }

    public boolean isOverlapping(ThumbnailData data) {
        // The bounds are strict: with this cue at 0-1000, another at 500-1500 overlaps, while
        // 1000-2000 or an identical 0-1000 span does not.
        return (data.mStartTimeMs > mStartTimeMs && data.mStartTimeMs < mEndTimeMs)
                || (data.mEndTimeMs < mEndTimeMs && data.mEndTimeMs > mStartTimeMs);
    }

    public boolean isContinuation(ThumbnailData next) {
        // Adjacency is checked in either direction, so with this cue at 1000-2000, a next cue of
        // 2000-3000 and a next cue of 0-1000 both count.
        return mEndTimeMs == next.mStartTimeMs || mStartTimeMs == next.mEndTimeMs;
    }
}
