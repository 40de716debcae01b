/*
 * Exercises offline HLS download end to end against a local HTTP server. DownloadManager registers
 * a master playlist URL. A first startDownload with bitrate 0 reads the playlists into MediaInfo
 * renditions, and a second with a listed bitrate fetches that rendition and its audio group into
 * storage, rewriting the playlists to point at the local files. A wrapping listener writes every
 * added, state, progress and removed callback into events, which await polls while idling the main
 * looper. Further tests cover a missing playlist and Downloader's ranged and synchronous fetches.
 */
package dorsafen.nmp.sdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    /**
     * The two supported variants share audio group aud. The third lists only an HEVC codec, with
     * no resolution or audio, and is left out of the renditions.
     */
    private static final String MASTER = "#EXTM3U\n#EXT-X-VERSION:3\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"en\",URI=\"audio/en.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.4d401e,mp4a.40.2\",AUDIO=\"aud\"\n"
            + "low/index.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=1600000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\"\n"
            + "high/index.m3u8?token=1\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=3000000,CODECS=\"hvc1.1.6.L93.B0\"\n"
            + "hevc/index.m3u8\n";
    /**
     * Three 10 s segments make 30 s in all, with a key line that must survive rewriting. The
     * segment URIs mix a subfolder, a query and a bare name, so both their resolution against
     * /v/low/ and their local names can be checked.
     */
    private static final String VIDEO = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXT-X-KEY:METHOD=AES-128,URI=\"skd://k1\",contentID=\"c1\",prmSyntax=\"prm-abc\"\n"
            + "#EXTINF:10.0,\nseg/a0.ts\n#EXTINF:10.0,\nseg/a1.ts?t=1\n#EXTINF:10.0,\na2.ts?part=x\n#EXT-X-ENDLIST\n";
    /**
     * Both segments are 4-byte ranges of one file. 4@0 is bytes 0 to 3, and 4 without an offset
     * continues right after, at bytes 4 to 7.
     */
    private static final String AUDIO = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
            + "#EXTINF:10.0,\n#EXT-X-BYTERANGE:4@0\nall.aac\n#EXTINF:10.0,\n#EXT-X-BYTERANGE:4\nall.aac\n#EXT-X-ENDLIST\n";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/v/master.m3u8", MASTER);
        serve("/v/low/index.m3u8", VIDEO);
        serve("/v/high/index.m3u8", VIDEO);
        serve("/v/audio/en.m3u8", AUDIO);
        // The more specific index.m3u8 context still serves the playlist. Any other path under
        // /v/low/ answers with its own request path, so each segment file holds the URL path it
        // was fetched from, without the query.
        server.createContext("/v/low/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/v/audio/all.aac", exchange -> {
            byte[] all = "AAAABBBB".getBytes(StandardCharsets.UTF_8);
            String range = exchange.getRequestHeaders().getFirst("Range");
            byte[] body = all;
            int status = 200;
            if (range != null) {
                // Reads an inclusive range bytes=from-to, so bytes=4-7 returns the 4 bytes BBBB
                // with 206. Without a Range header, all 8 bytes come back with 200.
                String[] ends = range.substring("bytes=".length()).split("-");
                int from = Integer.parseInt(ends[0]);
                int to = Integer.parseInt(ends[1]);
                body = new byte[to - from + 1];
                System.arraycopy(all, from, body, 0, body.length);
                status = 206;
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, String text) {
        final byte[] body = text.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Each manager stores under the test's temporary folder, so a second manager on the same root
     * can read back what the first saved.
     */
    private DownloadManager manager(IDownloadListener extra) {
        DownloadManager manager = new DownloadManager(ApplicationProvider.getApplicationContext());
        manager.setStorage(storage.getRoot().getPath());
        manager.registerDownloadStateListener(new IDownloadListener() {
            @Override
            public void onDownloadStateChange(Download download) {
                events.add(download.getState().name());
                if (extra != null) extra.onDownloadStateChange(download);
            }

            @Override
            public void onDownloadProgress(Download download) {
                events.add("progress");
                if (extra != null) extra.onDownloadProgress(download);
            }

            @Override
            public void onDownloadAdded(Download download) {
                events.add("added");
            }

            @Override
            public void onDownloadRemoved(String uuid) {
                events.add("removed");
            }
        });
        return manager;
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so listener callbacks queued
     * there are delivered. On timeout, the events seen so far go into the error.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out; events " + events);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Job 30: the master and media playlists are read into renditions, the chosen rendition and
     * its audio are fetched (byte ranges included), and the playlists are rewritten to the local
     * files; the record survives a restart and removal deletes everything.
     */
    @Test
    public void downloadsChosenRenditionForOfflinePlay() throws Exception {
        DownloadManager manager = manager(null);
        String uuid = manager.registerDownload(base + "/v/master.m3u8");
        Download download = manager.getDownloadByUUID(uuid);
        assertEquals(DownloadState.STATE_PENDING, download.getState());

        assertTrue(manager.startDownload(uuid, 0));
        await(() -> events.contains("STATE_PREPARED"));
        MediaInfo[] infos = download.getAsset().getMediaInfo();
        assertEquals(2, infos.length); // the HEVC variant is not supported
        assertEquals(800000, infos[0].getBitrate());
        assertEquals("640x360", infos[0].getResolution());
        assertEquals(3000000L, infos[0].getTotalSizeEstimateWithLong()); // 800 kbit/s for 30 s
        // 1,600,000 bit/s x 30 s / 8 = 6,000,000 bytes, by the same formula as the line above.
        assertEquals(6000000L, infos[1].getTotalSizeEstimateWithLong());
        // The PRM syntax is taken from the key line of the media playlist.
        assertEquals("prm-abc", download.getAsset().getPRMSyntax());
        // No rendition has bitrate 1234, so this choice is refused.
        assertFalse(manager.startDownload(uuid, 1234));

        assertTrue(manager.setPrivateMetadata(uuid, "{\"id\":\"m1\"}"));
        assertTrue(manager.startDownload(uuid, 800000));
        await(() -> events.contains("STATE_SUCCESSFUL"));
        // Only the first three events are checked, so later progress and state callbacks do not
        // affect this.
        assertEquals("[added, STATE_PREPARED, STATE_RUNNING]", events.subList(0, 3).toString());

        File master = new File(Uri.parse(download.getlocalURI()).getPath());
        String localMaster = read(master);
        // The chosen rendition goes into a folder named by its bitrate and the audio group into
        // aud_0. The unchosen 1600000 variant is dropped from the local master.
        assertTrue(localMaster, localMaster.contains("800000/index.m3u8"));
        assertTrue(localMaster.contains("URI=\"aud_0/index.m3u8\""));
        assertFalse(localMaster.contains("1600000"));

        File video = new File(master.getParentFile(), "800000");
        String localVideo = read(new File(video, "index.m3u8"));
        assertTrue(localVideo.contains("#EXT-X-KEY"));
        // Segment files are named by index and base name, with the query removed. seg/a1.ts?t=1
        // becomes 1_a1.ts holding /v/low/seg/a1.ts, and a2.ts?part=x becomes 2_a2.ts fetched from
        // /v/low/a2.ts.
        assertTrue(localVideo.contains(new File(video, "1_a1.ts").getAbsolutePath()));
        assertEquals("/v/low/seg/a1.ts", read(new File(video, "1_a1.ts")));
        assertTrue(localVideo.contains(new File(video, "2_a2.ts").getAbsolutePath() + "\n"));
        assertEquals("/v/low/a2.ts", read(new File(video, "2_a2.ts")));
        File audio = new File(master.getParentFile(), "aud_0");
        assertEquals("AAAA", read(new File(audio, "0_all.aac")));
        assertEquals("BBBB", read(new File(audio, "1_all.aac")));
        // Each byte range became its own file, so the local audio playlist has no BYTERANGE tags.
        assertFalse(read(new File(audio, "index.m3u8")).contains("BYTERANGE"));

        // The rewritten playlists read back as local ones.
        Playlist local = new Playlist(download.getlocalURI(), master.getPath());
        assertEquals(Playlist.Type.PLAYLIST_MASTER, local.parsePlaylist());
        // Parsing the rewritten media playlist as a local one gives back its three segments, and
        // it is not live.
        Playlist localMedia = new Playlist(Uri.fromFile(video).toString() + "/index.m3u8", new File(video, "index.m3u8").getPath());
        localMedia.parsePlaylist();
        assertEquals(3, localMedia.getTrackSegments().length);
        assertFalse(localMedia.isLive());

        MediaInfo chosen = download.getAsset().getMediaInfo()[0];
        // Five segments: three video and two audio. The size 52 is 16 (/v/low/seg/a0.ts) + 16
        // (/v/low/seg/a1.ts) + 12 (/v/low/a2.ts) + 8 audio bytes.
        assertEquals(5, chosen.getNumberOfSegmentsDownloaded());
        assertEquals(16 + 16 + 12 + 8, chosen.getTotalSizeDownloadWithLong());

        // A new manager on the same storage rebuilds the record from disk, including state,
        // private metadata and local URI.
        DownloadManager restarted = new DownloadManager(ApplicationProvider.getApplicationContext());
        restarted.setStorage(storage.getRoot().getPath());
        assertEquals(1, restarted.getDownloads().length);
        assertEquals(DownloadState.STATE_SUCCESSFUL, restarted.getDownloadByUUID(uuid).getState());
        assertEquals("{\"id\":\"m1\"}", restarted.getPrivateMetadata(uuid));
        assertEquals(download.getlocalURI(), restarted.getDownloadByUUID(uuid).getlocalURI());

        assertTrue(manager.removeDownload(uuid));
        await(() -> events.contains("removed"));
        // Removal deletes the download's whole folder, the parent of the local master.
        assertFalse(master.getParentFile().exists());
        assertEquals(0, manager.getDownloads().length);
    }

    /** A playlist that cannot be fetched fails the download. */
    @Test
    public void unreachablePlaylistFailsTheDownload() throws Exception {
        DownloadManager manager = manager(null);
        // No context matches this path, so the server answers 404.
        String uuid = manager.registerDownload(base + "/v/missing.m3u8");
        manager.startDownload(uuid, 0);
        await(() -> events.contains("STATE_FAILED"));
        // A failed download cannot then be started with a bitrate, and it never got a local URI.
        assertFalse(manager.startDownload(uuid, 800000));
        assertNull(manager.getDownloadByUUID(uuid).getlocalURI());
    }

    /** The downloader asks for an inclusive byte range and reports the 206 reply; a sync 404 gives nothing. */
    @Test
    public void downloaderFetchesByteRangesAndReportsMissingFiles() throws Exception {
        Downloader downloader = new Downloader();
        CountDownLatch done = new CountDownLatch(1);
        Object[] reply = new Object[2];
        // With 2 and 4, the reply is bytes 2 to 5 of AAAABBBB, that is AABB, with 206, so the
        // header sent was bytes=2-5.
        assertTrue(downloader.start(base + "/v/audio/all.aac", (code, data, size, url, userData) -> {
            reply[0] = code;
            reply[1] = data;
            done.countDown();
        }, null, 2, 4));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(206, reply[0]);
        assertArrayEquals("AABB".getBytes(StandardCharsets.UTF_8), (byte[]) reply[1]);

        // startSync returns null for the 404 of a missing file.
        assertNull(downloader.startSync(base + "/v/missing.m3u8"));
        assertTrue(downloader.stop());
        // After stop, start refuses new work.
        assertFalse(downloader.start(base + "/v/audio/all.aac", (code, data, size, url, userData) -> { }, null));
    }
}
