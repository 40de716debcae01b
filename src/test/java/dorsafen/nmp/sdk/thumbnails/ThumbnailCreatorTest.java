/*
 * Serves a WebVTT thumbnail index and a PNG sprite from a local HTTP server, then checks that
 * ThumbnailCreator fetches both in the background and cuts one bitmap per cue, and that a missing
 * index fails. Each test waits on the Listener latches, which count down on either prepared or
 * failed, before it reads any result. The sprite's left half is red and its right half blue, so
 * the colour at a thumbnail's centre shows which region its cue's xywh picked. A last test drives
 * ThumbnailWebVTTParser directly on valid, gapped and wrongly headed input.
 */
package dorsafen.nmp.sdk.thumbnails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailCreatorTest {

    /**
     * Two back-to-back cues, 0 to 5 s and 5 to 10 s, pointing at the left and right 16x9 regions
     * of the 32x9 sprite. The sprite name is given relative to the index, and the server offers
     * both files under /t/.
     */
    private static final String VTT = "WEBVTT\n\n00:00.000 --> 00:05.000\nsprite.png#xywh=0,0,16,9\n\n"
            + "00:05.000 --> 00:10.000\nsprite.png#xywh=16,0,16,9\n";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // The bitmap starts all red; columns 16 to 31 are then painted blue, matching the two cue
        // regions.
        Bitmap sprite = Bitmap.createBitmap(32, 9, Bitmap.Config.ARGB_8888);
        sprite.eraseColor(Color.RED);
        for (int x = 16; x < 32; x++) {
            for (int y = 0; y < 9; y++) {
                sprite.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sprite.compress(Bitmap.CompressFormat.PNG, 100, png);

        // Port 0 lets the system pick a free port, so base is built from the port the server
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/t/web.vtt", VTT.getBytes(StandardCharsets.UTF_8));
        serve("/t/sprite.png", png.toByteArray());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            // Each body goes out with status 200 and its exact length. A path with no context gets
            // the server's own 404, and the missing-index test relies on that.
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

    private static class Listener implements ThumbnailsListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the creator's callback thread and read on the test thread, hence volatile.
         */
        volatile boolean prepared;
        volatile ThumbnailError error;

        @Override
        public void prepared() {
            prepared = true;
            done.countDown();
        }

        @Override
        public void failed(ThumbnailError error, String message) {
            this.error = error;
            done.countDown();
        }
    }

    private static int centre(Thumbnail thumbnail) {
        Bitmap bitmap = thumbnail.getBitmap();
        // Takes the middle pixel, which is (8, 4) for a 16x9 thumbnail.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Job 29: the WebVTT index and its sprite are fetched and cut into one thumbnail per cue. */
    @Test
    public void thumbnailsAreCutFromTheSpriteByTheWebVttCues() throws Exception {
        Listener internal = new Listener();
        Listener client = new Listener();
        ThumbnailCreator creator = new ThumbnailCreator(base + "/t/web.vtt", internal, client);

        // Only the client latch is awaited, so the next line expects the internal listener to have
        // been told by then as well.
        assertTrue(client.done.await(10, TimeUnit.SECONDS));
        assertTrue(internal.prepared && client.prepared);
        Pair<Long[], Map<Long, Thumbnail>> thumbnails = creator.getThumbnails();
        // Cue start times are in milliseconds: 00:05.000 becomes 5000.
        assertArrayEquals(new Long[] {0L, 5000L}, thumbnails.first);
        assertEquals(16, thumbnails.second.get(0L).getBitmap().getWidth());
        assertTrue(Color.blue(centre(thumbnails.second.get(5000L))) > 200);
        assertTrue(Color.red(centre(thumbnails.second.get(0L))) > 200);
        // The thumbnails are handed over once.
        assertNull(creator.getThumbnails());
    }

    /** A missing index is a communication error for the client. */
    @Test
    public void missingIndexFailsWithCommunicationError() throws Exception {
        Listener internal = new Listener();
        Listener client = new Listener();
        new ThumbnailCreator(base + "/none/web.vtt", internal, client);

        assertTrue(client.done.await(10, TimeUnit.SECONDS));
        assertTrue(internal.done.await(10, TimeUnit.SECONDS)); // told right after the client
        assertEquals(ThumbnailError.COMMUNICATION_ERROR, client.error);
        assertEquals(ThumbnailError.COMMUNICATION_ERROR, internal.error);
    }

    /** Cues must follow on from each other; a gap rejects the whole file, as does a wrong header. */
    @Test
    public void parserRejectsGapsAndBadHeader() {
        ThumbnailWebVTTParser parser = new ThumbnailWebVTTParser();
        assertEquals(2, parser.parse(VTT.getBytes(StandardCharsets.UTF_8)).size());

        // The second cue starts at 6 s while the first ends at 5 s; this single gap makes parse
        // return an empty list rather than just the first cue.
        String gap = "WEBVTT\n\n00:00.000 --> 00:05.000\ns.png#xywh=0,0,16,9\n\n"
                + "00:06.000 --> 00:10.000\ns.png#xywh=16,0,16,9\n";
        assertTrue(new ThumbnailWebVTTParser().parse(gap.getBytes(StandardCharsets.UTF_8)).isEmpty());
        // substring(6) drops the leading WEBVTT, so the header line here reads "WEBVTT x".
        assertTrue(new ThumbnailWebVTTParser().parse(("WEBVTT x" + VTT.substring(6)).getBytes(StandardCharsets.UTF_8)).isEmpty());
    }
}
