/*
 * The synchronized public calls look a Download up in mDownloads and, for work, put a Job in mJobs
 * before handing a Runnable to the thread pool; a uuid present in mJobs is busy, and startDownload
 * and resumeDownload refuse it. Workers end through finish, which drops the Job and then either
 * deletes the folder of a removed download or calls setState. setState saves the record before it
 * posts onDownloadStateChange, so the file is written before listeners hear of the change.
 * setStorage must run first, since until then registerDownload returns null.
 */
package dorsafen.nmp.sdk.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dorsafen.nmp.sdk.NMPLog;

/**
 * Downloads HLS assets for offline play.
 * <p>
 * Each download lives in &lt;storage&gt;/downloads/&lt;uuid&gt;/: its record (state, renditions,
 * private metadata) in download.json, the source master playlist in master.m3u8, and each track
 * in a folder named as Playlist names the track, holding index.m3u8 and the segments. A registered
 * download is PENDING; startDownload with any bitrate then reads the playlists (PREPARED, with one
 * MediaInfo per rendition and its estimated size), and startDownload with a rendition's bitrate
 * fetches that rendition (RUNNING). Segments already stored are kept, so resume continues where
 * pause stopped. When all are stored the playlists are rewritten to the local files and the
 * download is SUCCESSFUL. Work runs on background threads; listeners are called on the main
 * thread. Records are read back by setStorage, a download that was running coming back PAUSED.
 * </p>
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final String FOLDER = "downloads";
    private static final String RECORD = "download.json";
    private static final String MASTER = "master.m3u8";

    private final Handler mMainHandler;
    /**
     * A cached pool creates threads as needed, so several downloads can prepare or fetch at the
     * same time, each on its own thread.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Keyed by uuid and kept in insertion order, which getDownloads returns; read and changed
     * under the manager's lock.
     */
    private final Map<String, Download> mDownloads = new LinkedHashMap<String, Download>();
    /**
     * Holds at most one Job per uuid, put by prepare or fetch and removed only in finish; its
     * presence marks the download as busy.
     */
    private final Map<String, Job> mJobs = new ConcurrentHashMap<String, Job>();
    /**
     * Copy-on-write, so runnables posted to the main thread can iterate it while listeners are
     * added from another thread.
     */
    private final List<IDownloadListener> mListeners = new CopyOnWriteArrayList<IDownloadListener>();
    /**
     * Null until setStorage runs; registerDownload refuses to work without it.
     */
    private File mRoot = null;

    /**
     * A running preparation or fetch. paused stops it as PAUSED; removed stops it silently and
     * has it delete the download's folder.
     */
    private static class Job {
        /**
         * Read by fetchTracks before each segment; a preparation never reads it.
         */
        volatile boolean paused = false;
        /**
         * Read by fetchTracks before each segment, and by finish, which deletes the folder when it
         * is set.
         */
        volatile boolean removed = false;
    }

    public DownloadManager(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Sets the folder downloads are kept under and loads the downloads stored there.
     */
    public synchronized void setStorage(String path) {
        // A failed mkdirs is only logged; listFiles below then returns null and nothing is loaded.
        mRoot = new File(path, FOLDER);
        if (!mRoot.isDirectory() && !mRoot.mkdirs()) {
            NMPLog.e(TAG, "cannot create " + mRoot);
        }
        // Calling again with another path drops the downloads known so far from the map, while
        // their files stay on disk.
        mDownloads.clear();
        File[] folders = mRoot.listFiles();
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            File record = new File(folder, RECORD);
            // Folders without a record are skipped, as are records that do not parse; such folders
            // stay on disk.
            if (!record.isFile()) {
                continue;
            }
            try {
                // The folder name becomes the uuid, since the record does not store it.
                Download download = fromJson(folder.getName(), new JSONObject(new String(readFile(record), "UTF-8")));
                mDownloads.put(download.mUUID, download);
            } catch (Exception e) {
                NMPLog.e(TAG, "unreadable record " + record + ": " + e.getMessage());
            }
        }
    }

    public void registerDownloadStateListener(IDownloadListener listener) {
        // A null or already registered listener is ignored, so each listener gets each event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Registers a download of the playlist at url and returns its uuid, or null without storage
     * or URL.
     */
    public synchronized String registerDownload(String url) {
        if (mRoot == null || url == null) {
            NMPLog.e(TAG, "registerDownload needs storage and a URL");
            return null;
        }
        final Download download = new Download(UUID.randomUUID().toString(), url);
        // mkdirs also recreates the downloads folder if it has gone; it returns false when the
        // folder already exists.
        if (!folderOf(download).mkdirs()) {
            NMPLog.e(TAG, "cannot create folder for " + download.mUUID);
            return null;
        }
        mDownloads.put(download.mUUID, download);
        // The record is written before listeners are told, so the download comes back as PENDING
        // after a restart.
        save(download);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : mListeners) {
                    listener.onDownloadAdded(download);
                }
            }
        });
        return download.mUUID;
    }

    /**
     * PENDING: reads the playlists, whatever the bitrate. PREPARED: fetches the rendition of that
     * bitrate (0 takes every rendition). False for an unknown uuid, a bitrate no rendition has, a
     * download already busy, or any other state.
     */
    public synchronized boolean startDownload(String uuid, int bitrate) {
        Download download = mDownloads.get(uuid);
        // A download with a Job is refused, so a second call during preparation does not start
        // another one.
        if (download == null || mJobs.containsKey(uuid)) {
            return false;
        }
        if (download.mState == DownloadState.STATE_PENDING) {
            // Preparation keeps the state at PENDING until finish sets PREPARED or FAILED; the
            // bitrate is not used here.
            prepare(download);
            return true;
        }
        if (download.mState != DownloadState.STATE_PREPARED) {
            return false;
        }
        MediaInfo chosen = null;
        for (MediaInfo info : download.mAsset.mMediaInfos) {
            // Every rendition is set, selected or not, so a later call replaces an earlier choice,
            // and chosen is the first one selected. A media playlist has one rendition of bitrate
            // 0, so only 0 selects it.
            info.setSelected(bitrate == 0 || info.getBitrate() == bitrate);
            if (chosen == null && info.mSelected) {
                chosen = info;
            }
        }
        if (chosen == null) {
            NMPLog.e(TAG, "no rendition with bitrate " + bitrate);
            // The flags set above remain, so after this call every rendition is unselected.
            return false;
        }
        // fetchTracks passes this to getStreamInfs and, for a media playlist, uses it as the track
        // folder name, which is then "0".
        download.mBitrate = bitrate;
        fetch(download);
        return true;
    }

    /**
     * Stops a running download after the segment in progress; PAUSED is reported then.
     */
    public synchronized boolean pauseDownload(String uuid) {
        Download download = mDownloads.get(uuid);
        Job job = mJobs.get(uuid);
        // Only a fetch can be paused; a preparation runs in PENDING and ends by itself.
        if (download == null || job == null || download.mState != DownloadState.STATE_RUNNING) {
            return false;
        }
        // fetchTracks reads the flag before each segment, then returns false, and finish reports
        // PAUSED.
        job.paused = true;
        return true;
    }

    public synchronized boolean resumeDownload(String uuid) {
        Download download = mDownloads.get(uuid);
        // fetch starts again from the first track, but stored segment files are skipped, so only
        // missing ones are downloaded; the bitrate and selection come from the Download, restored
        // from its record after a restart.
        if (download == null || mJobs.containsKey(uuid) || download.mState != DownloadState.STATE_PAUSED) {
            return false;
        }
        fetch(download);
        return true;
    }

    /**
     * Forgets the download and deletes its files, stopping any work on it first.
     */
    public synchronized boolean removeDownload(final String uuid) {
        // Taking it out of the map first makes any later save a no-op, so a finishing job cannot
        // write the record back.
        Download download = mDownloads.remove(uuid);
        if (download == null) {
            return false;
        }
        Job job = mJobs.get(uuid);
        if (job != null) {
            // The job deletes the folder once it has stopped writing to it.
            job.removed = true;
        } else {
            deleteRecursively(folderOf(download));
        }
        // Listeners are told at once, even while a job is still stopping and the folder still
        // exists.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : mListeners) {
                    listener.onDownloadRemoved(uuid);
                }
            }
        });
        return true;
    }

    public synchronized Download[] getDownloads() {
        // A snapshot array, so callers can iterate it while downloads are added or removed.
        return mDownloads.values().toArray(new Download[mDownloads.size()]);
    }

    public synchronized Download getDownloadByUUID(String uuid) {
        return mDownloads.get(uuid);
    }

    /**
     * Stores the caller's own data with the download; it is kept across restarts.
     */
    public synchronized boolean setPrivateMetadata(String uuid, String metadata) {
        Download download = mDownloads.get(uuid);
        if (download == null) {
            return false;
        }
        // Saved right away, and the result tells whether the record could be written.
        download.mPrivateMetadata = metadata;
        return save(download);
    }

    public synchronized String getPrivateMetadata(String uuid) {
        Download download = mDownloads.get(uuid);
        return download == null ? null : download.mPrivateMetadata;
    }

    // ============================================================================================
    // Work
    // ============================================================================================

    private void prepare(final Download download) {
        // The Job is registered before the task is queued, so a startDownload in between is
        // refused.
        final Job job = new Job();
        mJobs.put(download.mUUID, job);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadState result;
                try {
                    readAsset(download);
                    result = DownloadState.STATE_PREPARED;
                } catch (Exception e) {
                    NMPLog.e(TAG, "prepare " + download.mUUID + " failed: " + e);
                    result = DownloadState.STATE_FAILED;
                }
                // Reached after success or any caught exception, so the Job is dropped in both
                // cases.
                finish(download, job, result);
            }
        });
    }

    private void fetch(final Download download) {
        final Job job = new Job();
        mJobs.put(download.mUUID, job);
        // RUNNING is saved and announced on the calling thread before any segment work starts.
        setState(download, DownloadState.STATE_RUNNING);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadState result;
                try {
                    // False means pause or removal; finish deals with removal before this state is
                    // used.
                    result = fetchTracks(download, job) ? DownloadState.STATE_SUCCESSFUL : DownloadState.STATE_PAUSED;
                } catch (Exception e) {
                    NMPLog.e(TAG, "download " + download.mUUID + " failed: " + e);
                    result = DownloadState.STATE_FAILED;
                }
                finish(download, job, result);
            }
        });
    }

    private void finish(Download download, Job job, DownloadState result) {
        // Sharing the lock with removeDownload means that either removeDownload sees the Job and
        // sets removed, or it sees no Job and deletes the folder itself.
        synchronized (this) {
            mJobs.remove(download.mUUID);
            if (job.removed) {
                deleteRecursively(folderOf(download));
                return;
            }
        }
        // Called outside the block; setState takes the lock again for the save and posts to
        // listeners without it.
        setState(download, result);
    }

    /**
     * Reads the source playlist and each variant's media playlist into the asset. A variant's size
     * is estimated as its BANDWIDTH times its duration.
     */
    private void readAsset(Download download) throws IOException {
        // One Downloader per preparation, stopped in finally even when reading throws.
        Downloader downloader = new Downloader();
        try {
            readAsset(download, downloader);
        } finally {
            downloader.stop();
        }
    }

    private void readAsset(Download download, Downloader downloader) throws IOException {
        File masterFile = new File(folderOf(download), MASTER);
        // The master is stored before it is parsed because this Playlist reads from the file path;
        // fetchTracks later parses this same copy again.
        writeFile(masterFile, get(downloader, download.mUrl));

        Playlist playlist = new Playlist(download.mUrl, masterFile.getPath());
        Playlist.Type type = playlist.parsePlaylist();
        ArrayList<MediaInfo> infos = new ArrayList<MediaInfo>();
        String prmSyntax = "";
        if (type == Playlist.Type.PLAYLIST_MASTER) {
            for (Playlist.VideoInf variant : playlist.getVideoInfs()) {
                Playlist media = new Playlist(variant.mAbsoluteURI);
                // Variant playlists are only parsed from memory here; fetchTracks downloads them
                // again when it fetches.
                media.parsePlaylist(new ByteArrayInputStream(get(downloader, variant.mAbsoluteURI)));
                MediaInfo info = new MediaInfo(variant.mBitrate, variant.mResolution, variant.mAbsoluteURI);
                // For example, a bitrate of 800000 and a duration of 60 give 800000 * 60 / 8 =
                // 6000000.
                info.setTotalSizeInBytesEstimate((long) variant.mBitrate * media.getMediaDuration() / 8);
                infos.add(info);
                // The PRM syntax comes from the first scrambled variant that has one.
                if (prmSyntax.isEmpty() && media.isScrambled() && media.getPrmSyntax() != null) {
                    prmSyntax = media.getPrmSyntax();
                }
            }
        } else if (type == Playlist.Type.PLAYLIST_MEDIA) {
            // A media playlist URL gives a single rendition with bitrate 0 and no resolution.
            infos.add(new MediaInfo(0, "", download.mUrl));
            if (playlist.isScrambled() && playlist.getPrmSyntax() != null) {
                prmSyntax = playlist.getPrmSyntax();
            }
        } else {
            throw new IOException("not a playlist: " + download.mUrl);
        }
        if (infos.isEmpty()) {
            throw new IOException("no supported rendition in " + download.mUrl);
        }
        // The asset changes only after every playlist has been read, so any exception before this
        // leaves it as it was; the PREPARED state saved by finish stores it.
        synchronized (this) {
            download.mAsset.mMediaInfos.clear();
            download.mAsset.mMediaInfos.addAll(infos);
            download.mAsset.mPrmSyntax = prmSyntax;
            // Where the local playlist will be: the app keeps it from PREPARED on, to play what has arrived.
            download.mLocalURI = Uri.fromFile(type == Playlist.Type.PLAYLIST_MASTER ? masterFile
                    : new File(new File(folderOf(download), "0"), MasterPlaylistModifierImpl.MEDIA_PLAYLIST_NAME)).toString();
        }
    }

    /**
     * Fetches every segment of the chosen tracks, then rewrites the playlists to the local files.
     *
     * @return false when stopped by pause or removal before the end
     */
    private boolean fetchTracks(Download download, Job job) throws IOException {
        File folder = folderOf(download);
        File masterFile = new File(folder, MASTER);
        // The stored master.m3u8 is parsed again rather than fetched, so a resume sees the same
        // variants that preparation saw.
        Playlist master = new Playlist(download.mUrl, masterFile.getPath());
        Playlist.Type type = master.parsePlaylist();

        // name and absolute URI of each track to fetch
        List<String[]> tracks = new ArrayList<String[]>();
        if (type == Playlist.Type.PLAYLIST_MASTER) {
            // getStreamInfs decides which tracks belong to the chosen bitrate; any track without
            // an absolute URI is skipped.
            for (Playlist.MediaTrack track : master.getStreamInfs(download.mBitrate)) {
                if (track.mAbsoluteURI != null) {
                    tracks.add(new String[] {track.mName, track.mAbsoluteURI});
                }
            }
        } else if (type == Playlist.Type.PLAYLIST_MEDIA) {
            tracks.add(new String[] {String.valueOf(download.mBitrate), download.mUrl});
        } else {
            throw new IOException("stored playlist is invalid");
        }

        // Progress is recorded only on the first selected rendition, summed over all tracks
        // fetched.
        MediaInfo selected = null;
        for (MediaInfo info : download.mAsset.mMediaInfos) {
            if (info.mSelected) {
                selected = info;
                break;
            }
        }
        long bytes = 0;
        int segments = 0;
        File lastPlaylist = null;
        Downloader downloader = new Downloader();
        try {
            for (String[] track : tracks) {
                File trackFolder = new File(folder, track[0]);
                if (!trackFolder.isDirectory() && !trackFolder.mkdirs()) {
                    throw new IOException("cannot create " + trackFolder);
                }
                File playlistFile = new File(trackFolder, MasterPlaylistModifierImpl.MEDIA_PLAYLIST_NAME);
                // Each media playlist is fetched again on every run and overwrites the stored copy
                // before its segments are listed.
                writeFile(playlistFile, get(downloader, track[1]));
                Playlist media = new Playlist(track[1], playlistFile.getPath());
                media.parsePlaylist();
                for (Segment segment : media.getTrackSegments()) {
                    if (job.paused || job.removed) {
                        return false;
                    }
                    File segmentFile = new File(trackFolder, segment.mFileName);
                    // A segment is written as .part and renamed, so a file under the final name
                    // was fully written and is kept; a .part left by a stop is overwritten next
                    // time.
                    if (!segmentFile.isFile()) {
                        File part = new File(trackFolder, segment.mFileName + ".part");
                        writeFile(part, getSegment(downloader, segment));
                        if (!part.renameTo(segmentFile)) {
                            throw new IOException("cannot store " + segmentFile);
                        }
                    }
                    // Kept segments are counted too, so after a resume the totals are rebuilt from
                    // disk; three kept segments of 500000 bytes put 1500000 in bytes before any
                    // new fetch.
                    bytes += segmentFile.length();
                    segments++;
                    if (selected != null) {
                        // Done under the lock that save holds while toJson reads these fields.
                        synchronized (this) {
                            selected.mTotalSizeInBytesDownloaded = bytes;
                            selected.setNumberOfSegmentsDownloaded(segments);
                        }
                        // Posted for every segment, whether it was kept or fetched.
                        notifyProgress(download);
                    }
                }
                // Rewritten only once all its segments are stored, so a stopped track keeps the
                // playlist as fetched.
                media.modifyMediaPlaylist(trackFolder.getAbsolutePath());
                lastPlaylist = playlistFile;
            }
        } finally {
            downloader.stop();
        }
        // mLocalURI is set here without a save; the setState in finish stores it together with
        // SUCCESSFUL.
        if (type == Playlist.Type.PLAYLIST_MASTER) {
            master.modifyMasterPlaylist(download.mBitrate);
            download.mLocalURI = Uri.fromFile(masterFile).toString();
        } else if (lastPlaylist != null) {
            download.mLocalURI = Uri.fromFile(lastPlaylist).toString();
        }
        return true;
    }

    private static byte[] get(Downloader downloader, String url) throws IOException {
        // A null response or any status other than 200 or 206 becomes an IOException.
        Downloader.DownloadResponse response = downloader.startSync(url);
        if (response == null || !isOk(response.getResponseCode())) {
            throw new IOException("cannot fetch " + url);
        }
        return response.getData();
    }

    /**
     * A byte-range segment is fetched through the downloader's queue, which sends the Range
     * header, and waited for.
     */
    private static byte[] getSegment(Downloader downloader, Segment segment) throws IOException {
        if (!segment.mIsByterange) {
            return get(downloader, segment.mAbsoluteURI);
        }
        // The latch and the two-slot array carry the status and body of the queued download back
        // to this worker thread, which blocks until the listener runs.
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] result = new Object[2];
        boolean started = downloader.start(segment.mAbsoluteURI, new Downloader.OnDownLoadCompleteListener() {
            @Override
            public void onDownLoadComplete(int responseCode, byte[] data, int size, String url, Object userData) {
                result[0] = responseCode;
                result[1] = data;
                done.countDown();
            }
        }, null, segment.mOffset, segment.mLength);
        if (!started) {
            throw new IOException("cannot start " + segment.mAbsoluteURI);
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is set again before failing, so the pool thread still sees it.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted");
        }
        byte[] data = (byte[]) result[1];
        // An empty or missing body also counts as a failure.
        if (!isOk((Integer) result[0]) || data == null || data.length == 0) {
            throw new IOException("cannot fetch " + segment.mAbsoluteURI + ": " + result[0]);
        }
        return data;
    }

    private static boolean isOk(int code) {
        return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL;
    }

    // ============================================================================================
    // State, records and files
    // ============================================================================================

    private void setState(final Download download, DownloadState state) {
        synchronized (this) {
            // Set and saved under the lock; the post comes after, and listeners read the Download
            // when they run, which may by then show a later state.
            download.mState = state;
            save(download);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : mListeners) {
                    listener.onDownloadStateChange(download);
                }
            }
        });
    }

    private void notifyProgress(final Download download) {
        // The post carries no values, so listeners read the MediaInfo totals when they run.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : mListeners) {
                    listener.onDownloadProgress(download);
                }
            }
        });
    }

    private File folderOf(Download download) {
        // Built from mRoot, so it gives a usable folder only after setStorage.
        return new File(mRoot, download.mUUID);
    }

    private synchronized boolean save(Download download) {
        // A removed download is not written, so a late save cannot put a record in its folder.
        if (!mDownloads.containsKey(download.mUUID)) {
            return false;
        }
        try {
            // Errors are logged and give false; the Download in memory keeps its new values.
            writeFile(new File(folderOf(download), RECORD), toJson(download).toString().getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            NMPLog.e(TAG, "cannot save " + download.mUUID + ": " + e.getMessage());
            return false;
        }
    }

    private static JSONObject toJson(Download download) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", download.mUrl);
        json.put("state", download.mState.name());
        json.put("bitrate", download.mBitrate);
        // putOpt leaves out null values, and the has checks in fromJson turn their absence back
        // into null.
        json.putOpt("localURI", download.mLocalURI);
        json.put("prmSyntax", download.mAsset.mPrmSyntax);
        json.putOpt("privateMetadata", download.mPrivateMetadata);
        JSONArray infos = new JSONArray();
        for (MediaInfo info : download.mAsset.mMediaInfos) {
            JSONObject item = new JSONObject();
            item.put("bitrate", info.mBitrate);
            item.put("resolution", info.mResolution);
            item.putOpt("uri", info.mURI);
            item.put("estimate", info.mTotalSizeInBytesEstimate);
            item.put("downloaded", info.mTotalSizeInBytesDownloaded);
            item.put("segments", info.mNumberOfSegmentsDownloaded);
            item.put("selected", info.mSelected);
            infos.put(item);
        }
        json.put("mediaInfos", infos);
        return json;
    }

    private static Download fromJson(String uuid, JSONObject json) throws JSONException {
        Download download = new Download(uuid, json.getString("url"));
        // An unknown state name throws, and setStorage then skips the record.
        DownloadState state = DownloadState.valueOf(json.getString("state"));
        // Work stops with the process: a fetch comes back paused, a preparation pending.
        if (state == DownloadState.STATE_RUNNING) {
            state = DownloadState.STATE_PAUSED;
        }
        download.mState = state;
        download.mBitrate = json.optInt("bitrate", 0);
        download.mLocalURI = json.has("localURI") ? json.getString("localURI") : null;
        download.mAsset.mPrmSyntax = json.optString("prmSyntax", "");
        download.mPrivateMetadata = json.has("privateMetadata") ? json.getString("privateMetadata") : null;
        JSONArray infos = json.optJSONArray("mediaInfos");
        for (int i = 0; infos != null && i < infos.length(); i++) {
            JSONObject item = infos.getJSONObject(i);
            MediaInfo info = new MediaInfo(item.getInt("bitrate"), item.optString("resolution", ""),
                    item.has("uri") ? item.getString("uri") : null);
            info.setTotalSizeInBytesEstimate(item.optLong("estimate", 0));
            info.mTotalSizeInBytesDownloaded = item.optLong("downloaded", 0);
            info.setNumberOfSegmentsDownloaded(item.optInt("segments", 0));
            info.setSelected(item.optBoolean("selected", false));
            download.mAsset.mMediaInfos.add(info);
        }
        return download;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Sized from the file length; the loop stops at end of stream, so a file that shrank
            // in the meantime leaves zero bytes at the end.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < data.length && (read = in.read(data, off, data.length - off)) > 0) {
                off += read;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static void deleteRecursively(File file) {
        // Children go first, since File.delete fails on a non-empty directory; listFiles is null
        // for a plain file or a missing path.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A missing file is ignored, and a failed delete is only logged.
        if (file.exists() && !file.delete()) {
            NMPLog.w(TAG, "cannot delete " + file);
        }
    }
}
