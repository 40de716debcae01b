/*
 * Stand-in for the player core's video view (dorsafen.nmp.sdk.NMPVideoView), a native renderer
 * with the device's decoders that cannot be had here. It decodes nothing: it reads the HLS
 * playlist it is given (http(s), a local file or a content URI; a master playlist is followed to
 * its first variant) to learn the duration (the sum of #EXTINF), whether the stream is live (no
 * #EXT-X-ENDLIST) and the video size (the variant's RESOLUTION). As the real player does, it
 * reports what it read to the statistics (NetworkStatistics, PlaybackStatistics): the variants'
 * bandwidths, the one it plays and its resolution, the stream's addresses and the bytes it
 * fetched. Like the real player it opens a DRM session for the stream with the device's DRM
 * agent and is prepared only once that session is opened, that is once the app has set the
 * entitlement the backend granted. While playing,
 * the position moves with time; prepared, info, error and completion are reported through
 * MediaPlayer-style listeners on the main thread (the MediaPlayer argument is null: there is
 * none). It is a FrameLayout whose child 0 is the video surface.
 */
package dorsafen.nmp.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dorsafen.cpak.api.IPakCoreNotifListener;
import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.nmp.sdk.statistics.INetworkInnerListener;
import dorsafen.nmp.sdk.statistics.NetworkStatistics;
import dorsafen.nmp.sdk.statistics.PlaybackStatistics;

public class NMPVideoView extends FrameLayout {

    private static final String TAG = "NMPVideoView";

    /** Event types of addEventListener. */
    private static final int EVENT_PLAYBACK = 5;
    private static final int EVENT_SCALING_MODE = 6;

    /** What codes given to OnPlaybackListener. */
    private static final int PLAYBACK_PLAYING = 100;
    private static final int PLAYBACK_PAUSED = 101;
    private static final int PLAYBACK_SEEKING = 102;
    private static final int PLAYBACK_ABORTED = 103;

    private static final int TIMEOUT_MS = 10_000;
    private static final Pattern EXTINF = Pattern.compile("^#EXTINF:\\s*([0-9.]+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");

    /** Told of playback changes: what is 100 playing, 101 paused, 102 seeking, 103 aborted. */
    public interface OnPlaybackListener {
        boolean onPlayback(int what, int extra);
    }

    public interface OnScalingModeChangedListener {
        void onScalingModeChanged(int mode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NMPVideoSurfaceView surfaceView;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private final List<MediaPlayer.OnVideoSizeChangedListener> videoSizeListeners = new CopyOnWriteArrayList<>();
    private final List<OnPlaybackListener> playbackListeners = new CopyOnWriteArrayList<>();
    private final List<OnScalingModeChangedListener> scalingModeListeners = new CopyOnWriteArrayList<>();

    private Uri uri;
    /** Raised each time the stream changes or stops, so late results of an older one are dropped. */
    private int generation;
    private boolean playlistLoaded;
    private boolean drmOpened;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared = -1;
    private boolean playing;
    private boolean renderingStarted;
    private boolean live;
    /** VOD: the whole duration; live: the length of the playlist's window. */
    private long durationMs;
    /** Live: when the stream was prepared, the origin of its timeline. */
    private long preparedAtMs;
    /** The position at positionAtMs; it moves on from there while playing. */
    private long positionMs;
    private long positionAtMs;
    private int scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    private PakCoreDrmAgent drmAgent;
    private PakCoreDrmSession drmSession;
    private final IPakCoreNotifListener drmSessionsListener = () -> mainHandler.post(this::checkDrmSession);
    private final Runnable completionTask = this::onPlaybackEnd;

    /** What NetworkStatistics reads of the stream being played: its addresses and what was fetched. */
    private Playlist loaded;
    private final INetworkInnerListener networkFigures = new INetworkInnerListener() {
        @Override public String getContentUrl() { return uri == null ? "" : uri.toString(); }
        @Override public String getFinalUrl() { return loaded == null ? "" : loaded.finalUrl; }
        @Override public String getFinalIPAddress() { return loaded == null ? "" : loaded.finalIPAddress; }
        @Override public int getBytesDownloaded() { return loaded == null ? 0 : (int) loaded.bytes; }
        @Override public int getDownloadBitrate() { return loaded == null ? 0 : loaded.lastBitrate; }
        @Override public int getDownloadBitrateAverage() { return loaded == null ? 0 : (int) (loaded.bytes * 8_000_000_000L / loaded.nanos); }
    };

    public NMPVideoView(Context context) {
        super(context);
        init(context);
    }

    public NMPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        surfaceView = new NMPVideoSurfaceView(context);
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    // region listeners

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void addOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListeners.add(listener);
    }

    public void removeOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        videoSizeListeners.remove(listener);
    }

    public void addEventListener(int type, OnPlaybackListener listener) {
        checkEventType(type, EVENT_PLAYBACK);
        playbackListeners.add(listener);
    }

    public void removeEventListener(int type, OnPlaybackListener listener) {
        checkEventType(type, EVENT_PLAYBACK);
        playbackListeners.remove(listener);
    }

    public void addEventListener(int type, OnScalingModeChangedListener listener) {
        checkEventType(type, EVENT_SCALING_MODE);
        scalingModeListeners.add(listener);
    }

    public void removeEventListener(int type, OnScalingModeChangedListener listener) {
        checkEventType(type, EVENT_SCALING_MODE);
        scalingModeListeners.remove(listener);
    }

    private static void checkEventType(int type, int expected) {
        if (type != expected) {
            throw new IllegalArgumentException("Event type " + type + " does not take this listener (expected " + expected + ")");
        }
    }

    // endregion

    // region opening a stream

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /** Opens the stream: its DRM session, and its playlist read on a background thread. */
    public void setVideoURI(Uri uri) {
        release();
        this.uri = uri;
        final int current = generation;
        openDrmSession(uri.toString());
        new Thread(() -> {
            try {
                final Playlist playlist = loadPlaylist(uri);
                postIfCurrent(current, () -> onPlaylistLoaded(playlist));
            } catch (MalformedPlaylistException e) {
                Log.e(TAG, "Malformed playlist " + uri + ": " + e.getMessage());
                postIfCurrent(current, () -> fail(MediaPlayer.MEDIA_ERROR_MALFORMED));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot read playlist " + uri + ": " + e);
                postIfCurrent(current, () -> fail(MediaPlayer.MEDIA_ERROR_IO));
            }
        }, "NMPVideoView-playlist").start();
    }

    private void openDrmSession(String privateData) {
        PakCore pakCore = PakCore.getInstance();
        if (pakCore == null || pakCore.getDrmAgent() == null) {
            Log.e(TAG, "No DRM agent to open a session for " + privateData);
            final int current = generation;
            postIfCurrent(current, () -> fail(MediaPlayer.MEDIA_ERROR_UNSUPPORTED));
            return;
        }
        drmAgent = pakCore.getDrmAgent();
        drmAgent.addSessionsChangedListener(drmSessionsListener);
        drmSession = drmAgent.openDrmSession(privateData);
        mainHandler.post(this::checkDrmSession);
    }

    private void checkDrmSession() {
        PakCoreDrmSession session = drmSession;
        if (session == null) {
            return;
        }
        switch (session.getStatus()) {
            case OPENED:
                if (!drmOpened) {
                    drmOpened = true;
                    onReadyPart();
                }
                break;
            case FAILED:
            case FAILED_NOT_ALLOWED:
                fail(MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
                break;
            default:
                break;
        }
    }

    private void onPlaylistLoaded(Playlist playlist) {
        playlistLoaded = true;
        loaded = playlist;
        live = playlist.live;
        durationMs = playlist.durationMs;
        NetworkStatistics.setINetworkInnerListener(networkFigures);
        NetworkStatistics.urlChanged(uri.toString());
        if (playlist.bitrates != null) {
            NetworkStatistics.availableBitratesChanged(playlist.bitrates);
            NetworkStatistics.selectedBitrateChanged(playlist.bitrate);
            PlaybackStatistics.streamBitrateChanged(playlist.bitrate);
        }
        if (playlist.width > 0 && playlist.height > 0) {
            PlaybackStatistics.resolutionChanged(playlist.width, playlist.height);
            surfaceView.setVideoSize(playlist.width, playlist.height);
            for (MediaPlayer.OnVideoSizeChangedListener listener : videoSizeListeners) {
                listener.onVideoSizeChanged(null, playlist.width, playlist.height);
            }
        }
        onReadyPart();
    }

    /** Prepared once both the playlist is read and the DRM session is opened. */
    private void onReadyPart() {
        if (prepared || !playlistLoaded || !drmOpened) {
            return;
        }
        prepared = true;
        preparedAtMs = now();
        positionMs = live ? durationMs : 0;
        positionAtMs = preparedAtMs;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(null);
        }
        if (seekWhenPrepared >= 0) {
            int seek = seekWhenPrepared;
            seekWhenPrepared = -1;
            seekTo(seek);
        }
        if (startWhenPrepared) {
            start();
        }
    }

    // endregion

    // region playback

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (playing) {
            return;
        }
        positionMs = currentPositionMs();
        positionAtMs = now();
        playing = true;
        dispatchPlayback(PLAYBACK_PLAYING);
        if (!renderingStarted) {
            renderingStarted = true;
            final int current = generation;
            postIfCurrent(current, () -> {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
        scheduleCompletion();
    }

    /** Continues after pause. */
    public void resume() {
        start();
    }

    public void pause() {
        startWhenPrepared = false;
        if (!playing) {
            return;
        }
        positionMs = currentPositionMs();
        positionAtMs = now();
        playing = false;
        mainHandler.removeCallbacks(completionTask);
        dispatchPlayback(PLAYBACK_PAUSED);
    }

    /** Moves to the position, kept inside the seekable range. */
    public void seekTo(int msec) {
        if (!prepared) {
            seekWhenPrepared = msec;
            return;
        }
        long[] range = getSeekableRangeInfo();
        positionMs = Math.max(range[0], Math.min(range[1], msec));
        positionAtMs = now();
        dispatchPlayback(PLAYBACK_SEEKING);
        if (playing) {
            scheduleCompletion();
        }
    }

    public void stopPlayback() {
        if (uri != null) {
            dispatchPlayback(PLAYBACK_ABORTED);
        }
        release();
        uri = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The duration in ms; -1 before the stream is prepared and for a live stream. */
    public int getDuration() {
        return prepared && !live ? (int) durationMs : -1;
    }

    public int getCurrentPosition() {
        return prepared ? (int) currentPositionMs() : 0;
    }

    /**
     * The range that can be played, {start, end} in ms on the position's timeline: the whole
     * stream for VOD; for live, the playlist's window moving on with time. {0, 0} before the
     * stream is prepared.
     */
    public long[] getSeekableRangeInfo() {
        if (!prepared) {
            return new long[]{0, 0};
        }
        if (!live) {
            return new long[]{0, durationMs};
        }
        long start = now() - preparedAtMs;
        return new long[]{start, start + durationMs};
    }

    public void setVideoScalingMode(int mode) {
        surfaceView.setVideoScalingMode(mode);
        if (mode != scalingMode) {
            scalingMode = mode;
            for (OnScalingModeChangedListener listener : scalingModeListeners) {
                listener.onScalingModeChanged(mode);
            }
        }
    }

    private long currentPositionMs() {
        long position = playing ? positionMs + (now() - positionAtMs) : positionMs;
        if (!live) {
            return Math.min(position, durationMs);
        }
        long[] range = getSeekableRangeInfo();
        return Math.max(range[0], Math.min(range[1], position));
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionTask);
        if (playing && !live) {
            mainHandler.postDelayed(completionTask, Math.max(0, durationMs - currentPositionMs()));
        }
    }

    private void onPlaybackEnd() {
        if (!playing || live) {
            return;
        }
        positionMs = durationMs;
        positionAtMs = now();
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(null);
        }
    }

    private void dispatchPlayback(int what) {
        for (OnPlaybackListener listener : playbackListeners) {
            listener.onPlayback(what, 0);
        }
    }

    // endregion

    /** Stops the stream after an error and tells the error listener. */
    private void fail(int extra) {
        release();
        if (onErrorListener != null) {
            onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, extra);
        }
    }

    /** Drops the current stream's state and lets go of its DRM session. */
    private void release() {
        generation++;
        mainHandler.removeCallbacks(completionTask);
        playlistLoaded = false;
        drmOpened = false;
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = -1;
        playing = false;
        renderingStarted = false;
        positionMs = 0;
        loaded = null;
        if (drmAgent != null) {
            drmAgent.removeSessionsChangedListener(drmSessionsListener);
            if (drmSession != null) {
                drmAgent.closeDrmSession(drmSession);
            }
        }
        drmAgent = null;
        drmSession = null;
    }

    private void postIfCurrent(final int forGeneration, final Runnable action) {
        mainHandler.post(() -> {
            if (forGeneration == generation) {
                action.run();
            }
        });
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    // region playlist reading (background thread)

    private static final class Playlist {
        long durationMs;
        boolean live;
        int width;
        int height;
        /** A master playlist's variant bandwidths, in its order, and the one played; null for a media playlist. */
        int[] bitrates;
        int bitrate;
        String finalUrl = "";
        String finalIPAddress = "";
        /** Bytes read and the time reading took, and the rate of the last read in bit/s. */
        long bytes;
        long nanos;
        int lastBitrate;
    }

    private static final class MalformedPlaylistException extends IOException {
        MalformedPlaylistException(String message) {
            super(message);
        }
    }

    private Playlist loadPlaylist(Uri uri) throws IOException {
        Playlist playlist = new Playlist();
        String text = read(uri, playlist);
        String[] lines = checkPlaylist(text);
        Uri played = uri;
        if (text.contains("#EXT-X-STREAM-INF")) {
            Uri variant = null;
            List<Integer> bitrates = new ArrayList<>();
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                    Matcher bandwidth = BANDWIDTH.matcher(lines[i]);
                    bitrates.add(bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : 0);
                    if (variant != null) {
                        continue;
                    }
                    playlist.bitrate = bitrates.get(bitrates.size() - 1);
                    Matcher resolution = RESOLUTION.matcher(lines[i]);
                    if (resolution.find()) {
                        playlist.width = Integer.parseInt(resolution.group(1));
                        playlist.height = Integer.parseInt(resolution.group(2));
                    }
                    for (int j = i + 1; j < lines.length; j++) {
                        if (!lines[j].isEmpty() && !lines[j].startsWith("#")) {
                            variant = resolve(uri, lines[j]);
                            break;
                        }
                    }
                }
            }
            if (variant == null) {
                throw new MalformedPlaylistException("master playlist without a variant");
            }
            playlist.bitrates = new int[bitrates.size()];
            for (int i = 0; i < playlist.bitrates.length; i++) {
                playlist.bitrates[i] = bitrates.get(i);
            }
            lines = checkPlaylist(read(variant, playlist));
            played = variant;
        }
        playlist.finalUrl = played.toString();
        if ("http".equalsIgnoreCase(played.getScheme()) || "https".equalsIgnoreCase(played.getScheme())) {
            playlist.finalIPAddress = InetAddress.getByName(played.getHost()).getHostAddress();
        }
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            Matcher extinf = EXTINF.matcher(line);
            if (extinf.find()) {
                seconds += Double.parseDouble(extinf.group(1));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        playlist.durationMs = Math.round(seconds * 1000);
        playlist.live = !ended;
        return playlist;
    }

    private static String[] checkPlaylist(String text) throws MalformedPlaylistException {
        String[] lines = text.trim().split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        if (!lines[0].startsWith("#EXTM3U")) {
            throw new MalformedPlaylistException("not an HLS playlist");
        }
        return lines;
    }

    private Uri resolve(Uri base, String reference) throws IOException {
        Uri ref = Uri.parse(reference);
        if (ref.getScheme() != null) {
            return ref;
        }
        String scheme = base.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return Uri.parse(new URL(new URL(base.toString()), reference).toString());
        }
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            File file = reference.startsWith("/") ? new File(reference)
                    : new File(new File(base.getPath()).getParentFile(), reference);
            return scheme == null ? Uri.parse(file.getPath()) : Uri.fromFile(file);
        }
        throw new IOException("Cannot resolve " + reference + " against " + base);
    }

    private String read(Uri uri, Playlist figures) throws IOException {
        long start = System.nanoTime();
        String scheme = uri.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = connection.getInputStream();
        } else if ("content".equalsIgnoreCase(scheme)) {
            in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
        } else {
            in = new FileInputStream(new File(uri.getPath()));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            long nanos = Math.max(1, System.nanoTime() - start);
            figures.bytes += out.size();
            figures.nanos += nanos;
            figures.lastBitrate = (int) (out.size() * 8_000_000_000L / nanos);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // endregion
}
