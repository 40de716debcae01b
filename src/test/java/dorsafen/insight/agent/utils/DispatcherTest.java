/*
 * Runs Dispatcher against a local HTTP server on a free port. One path accepts playback events
 * with 202 and records the X-Operator-Id header and body it got; the other refuses every metrics
 * post with 503. A shared listener turns each success or failure callback into a short string in
 * results. awaitResults drives the Robolectric main looper until the expected count arrives, so
 * each test checks both what was sent and how the outcome was reported.
 */
package dorsafen.insight.agent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatcherTest {

    private HttpServer server;
    private String base;
    private final List<String> received = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the real port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/playback_events", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    body.write(buffer, 0, read);
                }
                // The handler runs on the server's thread while the test reads received, so
                // additions are synchronized.
                synchronized (received) {
                    received.add(exchange.getRequestHeaders().getFirst("X-Operator-Id") + " "
                            + body.toString("UTF-8"));
                }
            }
            byte[] reply = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(202, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/api/v1/playback_metrics", exchange -> {
            byte[] reply = "busy".getBytes(StandardCharsets.UTF_8);
            // Every metrics post gets 503 with the body busy, whatever it carries.
            exchange.sendResponseHeaders(503, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls for up to 15 seconds, idling the main looper each round so any callbacks queued on it
     * run. It asserts the exact count, so an extra result also fails.
     */
    private void awaitResults(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
    }

    private final IAgentDispatchListener listener = new IAgentDispatchListener() {
        @Override
        public void onSubmissionSuccess(String type, int statusCode, JSONObject body, Header[] headers, byte[] responseBody) {
            // A success becomes "ok", the type, the status and the reply text; the first test
            // expects type events, 202 and the handler's JSON reply here.
            results.add("ok " + type + " " + statusCode + " " + new String(responseBody, StandardCharsets.UTF_8));
        }

        @Override
        public void onSubmissionFailure(String type, int statusCode, JSONObject body, Header[] headers, byte[] responseBody, Throwable error) {
            results.add("failed " + type + " " + statusCode);
        }
    };

    /** Job 31: events are posted as JSON with the operator header and the listener hears the reply. */
    @Test
    public void eventsArePostedAndSuccessReported() throws Exception {
        Dispatcher dispatcher = new Dispatcher(ApplicationProvider.getApplicationContext(), base, "op-7");
        dispatcher.addAgentDispatchListener(listener);

        dispatcher.toPlaybackEvents(new JSONObject().put("event", "play"));
        awaitResults(1);

        assertEquals("ok events 202 {\"ok\":true}", results.get(0));
        // Each received entry is the header value, a space and the raw body, so this checks both
        // the operator id given to the constructor and the JSON sent.
        assertEquals("[op-7 {\"event\":\"play\"}]", received.toString());
        assertEquals(0, dispatcher.getNumberOfSubmissionErrors());
    }

    /** A refused metrics post is reported and kept in the submission error log. */
    @Test
    public void refusedMetricsAreLoggedAsSubmissionErrors() throws Exception {
        Dispatcher dispatcher = new Dispatcher(ApplicationProvider.getApplicationContext(), base, "op-7");
        dispatcher.addAgentDispatchListener(listener);

        dispatcher.toPlaybackMetrics(new JSONObject().put("bitrate", 800));
        awaitResults(1);

        assertEquals("failed metrics 503", results.get(0));
        // Only the metrics handler answers with an error, so the one logged error is its 503, kept
        // as the text 503.
        assertEquals(1, dispatcher.getNumberOfSubmissionErrors());
        assertTrue(dispatcher.getSubmissionErrors().get(0).equals("503"));
    }
}
