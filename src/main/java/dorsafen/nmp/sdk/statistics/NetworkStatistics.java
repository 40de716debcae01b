/*
 * Keeps network statistics in static fields and forwards player events to listeners. Event methods
 * update counters and then notify the main listener set by setNetworkListener; bitrate and URL
 * changes also reach every object added by addEventListener. Three singleton nested classes give
 * read access: AdaptiveStreaming reads bitrates stored here, while ContentServer and NetworkUsage
 * ask the inner listener and fall back to empty or zero when none is set. The HTTP error fields
 * keep what setHttpStatus last stored until resetHttpError clears them.
 */
package dorsafen.nmp.sdk.statistics;

import java.util.ArrayList;

import dorsafen.nmp.sdk.NMPLog;

public class NetworkStatistics {
    private static INetworkStatisticsListener netWorkStatisticsListener;
    private static INetworkInnerListener networkInnerListener;

    /**
     * Objects here are cast to INetworkStatisticsListener when events fire, so each one must
     * implement that interface.
     */
    private static ArrayList<Object> mListenerObj = new ArrayList<>();
    private static int mError;
    private static int mHttpCode;
    private static String mHttpMessage = "";

    public static AdaptiveStreaming getAdaptiveStreaming() {
        return AdaptiveStreaming.getInstance();
    }

    public static ContentServer getContentServer() {
        return ContentServer.getInstance();
    }

    public static NetworkUsage getUsage() {
        return NetworkUsage.getInstance();
    }

    public static void setNetworkListener(INetworkStatisticsListener listener) {
        netWorkStatisticsListener = listener;
    }

    public static void setINetworkInnerListener(INetworkInnerListener listener) {
        networkInnerListener = listener;
    }

    /**
     * Duplicates are found with contains, which uses equals, so adding an equal object again is
     * only logged.
     */
    public static void addEventListener(Object obj) {
        if (mListenerObj.contains(obj)) {
            NMPLog.i("NetworkStatistics", "Listener object already exists");
            return;
        }

        mListenerObj.add(obj);
    }

    public static void removeEventListener(Object obj) {
        mListenerObj.remove(obj);
    }

    /**
     * A new bitrate list starts a fresh tally by zeroing the switch count, downgrade count, last
     * bitrate and running total, so later averages cover only selections made after this call.
     */
    public static void availableBitratesChanged(int[] rates) {
        AdaptiveStreaming.mAvailableBitrates = rates;
        mBitrateSwitches = 0;
        mBitrateDowngrades = 0;
        mLastBitrate = 0;
        mTotalBitrates = 0L;
        if (netWorkStatisticsListener != null)
            netWorkStatisticsListener.availableBitratesChanged();
    }

    private static long mTotalBitrates;
    private static int mBitrateSwitches;
    private static int mLastBitrate;
    private static int mBitrateDowngrades;

    /**
     * Each call counts as one switch, even when the rate is unchanged. Example after a reset:
     * 3000, 1500 and 4500 give a total of 9000, three switches, one downgrade and an average of
     * 3000.
     */
    public static void selectedBitrateChanged(int rate) {
        AdaptiveStreaming.mCurBitrate = rate;

        mTotalBitrates += rate;
        mBitrateSwitches += 1;
        // The first call after a reset compares against 0, so a non-negative rate is never counted
        // as a downgrade there.
        if(rate < mLastBitrate ) {
            mBitrateDowngrades++;
        }
        mLastBitrate = rate;

        if (netWorkStatisticsListener != null)
            netWorkStatisticsListener.selectedBitrateChanged();

        if (mListenerObj.size() > 0) {
            for (int i= 0; i< mListenerObj.size(); i++) {
                INetworkStatisticsListener mNetworkStatisticsListener = (INetworkStatisticsListener)mListenerObj.get(i);
                mNetworkStatisticsListener.selectedBitrateChanged();
            }
        }
    }

    public static void urlChanged(String url) {
        if (netWorkStatisticsListener != null)
            netWorkStatisticsListener.urlChanged();

        if (mListenerObj.size() > 0) {
            for (int i= 0; i< mListenerObj.size(); i++) {
                INetworkStatisticsListener mNetworkStatisticsListener = (INetworkStatisticsListener)mListenerObj.get(i);
                mNetworkStatisticsListener.urlChanged();
            }
        }
    }

    /**
     * Errors and finished HTTP exchanges go only to the main listener, not to the added objects.
     */
    public static void errorChanged() {
        if (netWorkStatisticsListener != null)
            netWorkStatisticsListener.errorChanged();
    }

    public static void httpProcessingEnded(HTTPProcessing httpProcessing){
        if (netWorkStatisticsListener != null)
            netWorkStatisticsListener.httpProcessingEnded(httpProcessing);
    }

    public static void setHttpStatus(int error, int code, String message){
        mError = error;
        mHttpCode = code;
        mHttpMessage = message;
    }

    public static void resetHttpError() {
        NMPLog.i("NetworkStatistics", "resetHttpError()");
        mHttpCode = 0;
        mError = 0;
        mHttpMessage = "";
    }

    public static int getHttpError() {
        return mHttpCode;
    }

    public static String getHttpMessage() {
        return mHttpMessage;
    }
    public static int getError() {
        return mError;
    }

    public static int getBitrateSwitches() {
        return mBitrateSwitches;
    }

    /**
     * Integer division truncates, so a total of 10000 over 3 switches gives 3333. With no switches
     * the total itself is returned, which is 0 after a reset.
     */
    public static long getAverageBitrate() {
        return mBitrateSwitches == 0 ? mTotalBitrates : mTotalBitrates/mBitrateSwitches;
    }

    public static int getBitrateDowngrades() {
        return mBitrateDowngrades;
    }

    /**
     * The outer class writes these package-level statics directly. getAvailableBitrates returns
     * the array reference given to availableBitratesChanged and is null before the first call.
     */
    public static class AdaptiveStreaming {
        static int mCurBitrate = 0;
        static int[] mAvailableBitrates;
        private static AdaptiveStreaming instance = new AdaptiveStreaming();

        private AdaptiveStreaming() {
        }

        private static AdaptiveStreaming getInstance() {
            return instance;
        }

        public int getSelectedBitrate() {
            return mCurBitrate;
        }

        public int[] getAvailableBitrates() {
            return mAvailableBitrates;
        }

        public int getAveragePlaylistBitrate() {
            return 0;
        }
    }

    public static class ContentServer {
        private static ContentServer instance = new ContentServer();

        private ContentServer() {
        }

        private static ContentServer getInstance() {
            return instance;
        }

        /**
         * Each ContentServer getter delegates to the inner listener and returns an empty string
         * when none is set.
         */
        public String getUrl() {
            if (networkInnerListener != null)
                return networkInnerListener.getContentUrl();
            else
                return "";
        }

        public String getFinalUrl() {
            if (networkInnerListener != null)
                return networkInnerListener.getFinalUrl();
            else
                return "";
        }

        public String getFinalIPAddress() {
            if (networkInnerListener != null)
                return networkInnerListener.getFinalIPAddress();
            else
                return "";
        }
    }

    public static class NetworkUsage {
        private static NetworkUsage instance = new NetworkUsage();

        private NetworkUsage() {
        }

        private static NetworkUsage getInstance() {
            return instance;
        }

        /**
         * Each NetworkUsage getter returns 0 when no inner listener is set, which looks the same
         * as a real zero reading.
         */
        public int getBytesDownloaded() {
            if (networkInnerListener != null)
                return networkInnerListener.getBytesDownloaded();
            else
                return 0;
        }

        public int getDownloadBitrate() {
            if (networkInnerListener != null)
                return networkInnerListener.getDownloadBitrate();
            else
                return 0;
        }

        public int getDownloadBitrateAverage() {
            if (networkInnerListener != null)
                return networkInnerListener.getDownloadBitrateAverage();
            else
                return 0;
        }
    }
}
