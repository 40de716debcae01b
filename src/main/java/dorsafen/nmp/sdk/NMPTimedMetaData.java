/*
 * Pairs a metadata byte array with its timestamp; the array is stored and returned as the same
 * reference, uncopied.
 */
package dorsafen.nmp.sdk;

public class NMPTimedMetaData {

    private byte[] mMetaData;
    private long mTimeStamp;

    NMPTimedMetaData(byte[] metaData, long timeStamp){
        mMetaData = metaData;
        mTimeStamp = timeStamp;
    }

    public byte[] getMetaData(){
        return mMetaData;
    }

    public long getTimeStamp(){
        return mTimeStamp;
    }
}
