package dorsafen.nmp.sdk.download;

import java.util.ArrayList;

/**
 * One download known to DownloadManager: the source playlist URL, its state, the asset's
 * renditions and, once complete, the local playlist to play.
 */
public class Download {

    /**
     * What was found in the source playlists: one MediaInfo per rendition, and the PRM syntax of
     * the key tag when the content is scrambled ("" otherwise).
     */
    public static class Asset {
        final ArrayList<MediaInfo> mMediaInfos = new ArrayList<MediaInfo>();
        String mPrmSyntax = "";

        public String getPRMSyntax() {
            return mPrmSyntax;
        }

        public MediaInfo[] getMediaInfo() {
            return mMediaInfos.toArray(new MediaInfo[mMediaInfos.size()]);
        }
    }

    final String mUUID;
    final String mUrl;
    volatile DownloadState mState = DownloadState.STATE_PENDING;
    final Asset mAsset = new Asset();
    String mLocalURI = null;
    /**
     * The rendition chosen by startDownload; 0 until then.
     */
    int mBitrate = 0;
    String mPrivateMetadata = null;

    Download(String uuid, String url) {
        mUUID = uuid;
        mUrl = url;
    }

    public String getUUID() {
        return mUUID;
    }

    public DownloadState getState() {
        return mState;
    }

    public Asset getAsset() {
        return mAsset;
    }

    /**
     * The file URI of the local playlist, known once the download is prepared; it is rewritten to
     * the local files when the download succeeds.
     */
    public String getlocalURI() {
        return mLocalURI;
    }
}
