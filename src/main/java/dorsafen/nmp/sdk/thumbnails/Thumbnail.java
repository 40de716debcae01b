package dorsafen.nmp.sdk.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One thumbnail image, kept as its compressed (JPEG) bytes and decoded on demand.
 */
public class Thumbnail {
    private final byte[] mImageData;

    /* package */ Thumbnail(byte[] imageData) {
        mImageData = imageData;
    }

    /**
     * A new bitmap on every call; null when the bytes cannot be decoded.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(mImageData, 0, mImageData.length);
    }
}
