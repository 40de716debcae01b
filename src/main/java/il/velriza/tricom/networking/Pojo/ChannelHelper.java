package il.velriza.tricom.networking.Pojo;

/**
 * Per-channel flag telling whether the channel's programs should be fetched in the next metadata
 * request. Keyed by the TV channel number.
 */
public class ChannelHelper {

    private String channelName;
    private int channelID;
    private boolean bringDataRightNow;

    public ChannelHelper(String channelName, int channelID, boolean bringDataRightNow) {
        this.channelName = channelName;
        this.channelID = channelID;
        this.bringDataRightNow = bringDataRightNow;
    }

    public int getChannelID() {
        return channelID;
    }

    public boolean isBringDataRightNow() {
        return bringDataRightNow;
    }

    public void setBringDataRightNow(boolean bringDataRightNow) {
        this.bringDataRightNow = bringDataRightNow;
    }

    @Override
    public String toString() {
        return "ChannelHelper{" +
                "channelName='" + channelName + '\'' +
                ", channelID=" + channelID +
                ", bringDataRightNow=" + bringDataRightNow +
                '}';
    }
}
