/*
 * Holds the timing, URL, HTTP status, MIME type and payload size of one finished HTTP exchange.
 * The constructor sets them once and they are read back through getters;
 * NetworkStatistics.httpProcessingEnded passes such an object to its listener.
 */
package dorsafen.nmp.sdk.statistics;

public class HTTPProcessing {
    private final String TAG = "HTTPProcessing";

    private String mUrl;

    private int mHttpStatus = 0;

    private String mMimeType;

    private TimeRange mTimeRange = new TimeRange();

    private HTTPTransfer mHttpTransfer = new HTTPTransfer();

    /**
     * Times go into a TimeRange and the payload size into an HTTPTransfer, and the time and size
     * getters below read them back from those holders.
     */
    public HTTPProcessing(long startTime, long endTime, long duration, int payloadSize, String url, int httpStatus, String mimeType){
        mTimeRange.setStartTime(startTime);
        mTimeRange.setEndTime(endTime);
        mTimeRange.setDuration(duration);

        mUrl = url;

        mHttpTransfer.setPayloadSize(payloadSize);

        mHttpStatus = httpStatus;

        mMimeType = mimeType;
    }

    public long getStartTime(){
        return mTimeRange.getStartTime();
    }

    public long getEndTime(){
        return mTimeRange.getEndTime();
    }

    public long getDuration(){
        return mTimeRange.getDuration();
    }

    public String getUrl(){
        return mUrl;
    }

    public String getMimeType(){
        return mMimeType;
    }

    public Integer getStatus(){
        return mHttpStatus;
    }

    /**
     * Returns the payload size given to the constructor.
     */
    public int getResponse(){
        return mHttpTransfer.getPayloadSize();
    }
}
