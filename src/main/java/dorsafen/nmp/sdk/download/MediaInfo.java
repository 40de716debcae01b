/*
 * Holds per-rendition media details (bitrate, resolution, URI, selection flag and download
 * counters) behind public read-only getters, with protected setters and constructors for package
 * or subclass code to update them. Byte counts are kept as long; the int getters return -1 when a
 * count does not fit in an int.
 */
package dorsafen.nmp.sdk.download;

public class MediaInfo
{
    protected boolean mSelected = false;
    
    protected int mBitrate = 0;
    protected String mResolution = "";
    protected String mURI = null;

    /**
     * Stays 0 until setTotalSizeInBytesEstimate or the copy constructor sets it.
     */
    protected long mTotalSizeInBytesEstimate = 0;           /* Estimate size. */

    protected long mTotalSizeInBytesDownloaded = 0;
    
    protected int mNumberOfSegmentsDownloaded = 0;
    
    /**
     * Copies every field; mURI goes through setUri, so a subclass overriding setUri sees it.
     * mResolution and mURI share the same String references.
     */
    protected MediaInfo(final MediaInfo mediaInfo)
    {
        mBitrate = mediaInfo.mBitrate;
        this.mResolution = mediaInfo.mResolution;
        mTotalSizeInBytesEstimate = mediaInfo.mTotalSizeInBytesEstimate;
        mTotalSizeInBytesDownloaded = mediaInfo.mTotalSizeInBytesDownloaded;
        mNumberOfSegmentsDownloaded = mediaInfo.mNumberOfSegmentsDownloaded;
        mSelected = mediaInfo.mSelected;
        setUri(mediaInfo.mURI);
    }
    
    protected MediaInfo(final int bitrate, final String reso, final String uri)
    {
        mBitrate = bitrate;
        mResolution = reso;
        setUri(uri);
    }
    
    public final int getBitrate()
    {
        return mBitrate;
    }
    
    public final String getResolution()
    {
        return mResolution;
    }
    
    /**
     * Values in 0..2147483647 are returned as they are; anything else, such as a negative count or
     * 3000000000, gives -1. Use the long variant for large files.
     */
    public final int getTotalSizeEstimate()
    {
        return mTotalSizeInBytesEstimate >= 0 && mTotalSizeInBytesEstimate <= 0x7fffffff ? (int) mTotalSizeInBytesEstimate : -1;
    }

    public final long getTotalSizeEstimateWithLong()
    {
    	return mTotalSizeInBytesEstimate;
    }
    
    /**
     * Applies the same int range rule as getTotalSizeEstimate.
     */
    public final int getTotalSizeDownload()
    {
        return mTotalSizeInBytesDownloaded >= 0 && mTotalSizeInBytesDownloaded <= 0x7fffffff ? (int) mTotalSizeInBytesDownloaded : -1;
    }
    
    public final long getTotalSizeDownloadWithLong()
    {
    	return mTotalSizeInBytesDownloaded;
    }
    
    public final int getNumberOfSegmentsDownloaded()
    {
        return mNumberOfSegmentsDownloaded;
    }

    @Override
    public final String toString()
    {
        return "MediaInfo birate: " + mBitrate + "\n" +
               "resolution: " + mResolution + "\n" +
               "selected: " + mSelected + "\n" +
               "totalSizeInBytesEstimate: " + mTotalSizeInBytesEstimate + "\n" +
               "totalSizeInBytesDownloaded: " + mTotalSizeInBytesDownloaded + "\n" +
               "numberOfSegmentsDownloaded: " + mNumberOfSegmentsDownloaded;
    }
    
    protected void setUri(String uri)
    {
        this.mURI = uri;
    }
    
    protected void setTotalSizeInBytesEstimate(long size)
    {
        this.mTotalSizeInBytesEstimate = size;
    }
    
    protected void setSelected(boolean selected)
    {
        this.mSelected = selected;
    }
    
    protected void setNumberOfSegmentsDownloaded(int count)
    {
        this.mNumberOfSegmentsDownloaded = count;
    }
}
