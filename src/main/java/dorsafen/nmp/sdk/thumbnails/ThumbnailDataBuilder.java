/*
 * Gathers one thumbnail cue's image name, its time span in milliseconds and its sprite rectangle
 * through setters, then turns them into a ThumbnailData with build(). reset() returns every field
 * to its empty value, so one builder can serve cue after cue.
 */
package dorsafen.nmp.sdk.thumbnails;

/**
 * Collects the fields of one WebVTT thumbnail cue; build() applies ThumbnailData's checks.
 */
/* package */ class ThumbnailDataBuilder {
    private String mImageName;
    private long   mStartTimeMs;
    private long   mEndTimeMs;
    private int    mOriginX;
    private int    mOriginY;
    private int    mWidth;
    private int    mHeight;

    public ThumbnailDataBuilder() {
        // Starts from the same empty values reset() gives, so a new builder and a reset one behave
        // alike.
        reset();
    }

    /**
     * Must run between cues when the builder is reused: any field not set again would otherwise
     * carry over from the previous cue into the next build().
     */
    public void reset() {
        mImageName = null;
        mStartTimeMs = 0;
        mEndTimeMs = 0;
        mOriginX = 0;
        mOriginY = 0;
        mWidth = 0;
        mHeight = 0;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public void setStartTime(long startTimeMs) {
        mStartTimeMs = startTimeMs;
    }

    public void setEndTime(long endTimeMs) {
        mEndTimeMs = endTimeMs;
    }

    public void setOriginX(int originX) {
        mOriginX = originX;
    }

    public void setOriginY(int originY) {
        mOriginY = originY;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Throws IllegalArgumentException when the times or the size are invalid.
     */
    public ThumbnailData build() {
        return new ThumbnailData(mImageName, mStartTimeMs, mEndTimeMs, mOriginX, mOriginY, mWidth, mHeight);
    }
}
