/*
 * Holds one playlist segment: its duration, optional byte range, resolved URI and local file name,
 * with package-private fields that Playlist's parser sets directly.
 */
package dorsafen.nmp.sdk.download;

public class Segment {

	int mDuration;
	boolean mIsByterange = false;
    long mLength = 0;
    long mOffset = 0;
    String mAbsoluteURI = null;
    String mFileName = "";
    
    public Segment() {
    	mDuration = 0;
    }
    public Segment(int duration) {
        mDuration = duration;
    }

    public Segment(int duration, String abUrl, String fileName) {
        mDuration = duration;
        mAbsoluteURI = abUrl;
        mFileName = fileName;
    }

    /**
     * Marks the segment as a byte range.
     */
    public Segment(int duration, long length, long offset) {
        mIsByterange = true;
        mDuration = duration;
        mLength = length;
        mOffset = offset;
    } 
    
    /**
     * The output leaves out mFileName.
     */
    @Override
    public final String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("Segment duration: ").append(mDuration);
    	sb.append("\nisByterange: ").append(mIsByterange);
    	sb.append("\nLength: ").append(mLength);
    	sb.append("\nOffset: ").append(mOffset);
    	sb.append("\nabsoluteURI: ").append(mAbsoluteURI);
    	return sb.toString();
    }
}
