/*
 * Checks the static network and playback statistics through a Recorder that implements both
 * listener interfaces and appends one tagged string per callback to the shared calls list, so each
 * test can assert the order of notifications as a single string. The statistics classes keep their
 * listeners in statics, so reset clears every listener after each test. It clears only listeners,
 * not counters or bitrates, so the network test supplies its own bitrate set before it counts.
 */
package dorsafen.nmp.sdk.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsTest {

    /**
     * Shared by every Recorder, so callbacks to main and extra show up in one list in the order
     * they were made.
     */
    private final List<String> calls = new ArrayList<>();

    private class Recorder implements INetworkStatisticsListener, IPlaybackStatisticsListener {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override public void availableBitratesChanged() { calls.add(name + ":available"); }
        @Override public void selectedBitrateChanged() { calls.add(name + ":selected"); }
        @Override public void urlChanged() { calls.add(name + ":url"); }
        @Override public void errorChanged() { calls.add(name + ":error"); }
        @Override public void httpProcessingEnded(HTTPProcessing httpProcessing) {
            // Records url, duration and response; for the request sent in the network test the
            // expected string holds 30 and 512.
            calls.add(name + ":http " + httpProcessing.getUrl() + " " + httpProcessing.getDuration()
                    + " " + httpProcessing.getResponse());
        }
        @Override public void streamBitrateChanged() { calls.add(name + ":stream"); }
        @Override public void resolutionChanged() { calls.add(name + ":resolution"); }
    }

    @After
    public void reset() {
        // Runs after each test: the listeners sit in statics that outlive the test instance, so a
        // Recorder left registered would keep being called in later tests.
        NetworkStatistics.setNetworkListener(null);
        NetworkStatistics.setINetworkInnerListener(null);
        PlaybackStatistics.setPlaybackListener(null);
        PlaybackStatistics.setPlaybackInnerListener(null);
        RenderingStatistics.setRenderingInnerListener(null);
    }

    /** Job 31: bitrate switches are counted per bitrate set, and listeners hear each change. */
    @Test
    public void networkStatisticsCountSwitchesAndNotifyListeners() {
        Recorder main = new Recorder("main");
        Recorder extra = new Recorder("extra");
        NetworkStatistics.setNetworkListener(main);
        NetworkStatistics.addEventListener(extra);
        // Added twice on purpose. The expected string shows extra once per selection, so a
        // duplicate add is heard once, and extra hears no bitrate-set or HTTP events.
        NetworkStatistics.addEventListener(extra);

        NetworkStatistics.availableBitratesChanged(new int[] {400, 800, 1200});
        NetworkStatistics.selectedBitrateChanged(800);
        NetworkStatistics.selectedBitrateChanged(400);
        NetworkStatistics.selectedBitrateChanged(1200);
        NetworkStatistics.httpProcessingEnded(new HTTPProcessing(10, 40, 30, 512, "http://cdn/seg1.ts", 200, "video/mp2t"));
        NetworkStatistics.removeEventListener(extra);

        assertArrayEquals(new int[] {400, 800, 1200}, NetworkStatistics.getAdaptiveStreaming().getAvailableBitrates());
        assertEquals(1200, NetworkStatistics.getAdaptiveStreaming().getSelectedBitrate());
        // Three selections give three switches, and only 800 to 400 is a downgrade; the average is
        // (800 + 400 + 1200) / 3 = 800.
        assertEquals(3, NetworkStatistics.getBitrateSwitches());
        assertEquals(1, NetworkStatistics.getBitrateDowngrades());
        assertEquals(800, NetworkStatistics.getAverageBitrate());
        assertEquals("[main:available, main:selected, extra:selected, main:selected, extra:selected,"
                + " main:selected, extra:selected, main:http http://cdn/seg1.ts 30 512]", calls.toString());

        // A new set of bitrates starts the counters again.
        NetworkStatistics.availableBitratesChanged(new int[] {600});
        // The average drops to 0 rather than 600, since nothing has been selected within the new
        // set yet.
        assertEquals(0, NetworkStatistics.getBitrateSwitches());
        assertEquals(0, NetworkStatistics.getAverageBitrate());
    }

    /** Playback listeners hear only real changes. */
    @Test
    public void playbackListenersHearOnlyRealChanges() {
        Recorder main = new Recorder("main");
        PlaybackStatistics.setPlaybackListener(main);
        PlaybackStatistics.streamBitrateChanged(900);
        // The same value again must not call the listener a second time; the repeated resolution
        // below is treated the same way.
        PlaybackStatistics.streamBitrateChanged(900);
        PlaybackStatistics.resolutionChanged(1280, 720);
        PlaybackStatistics.resolutionChanged(1280, 720);
        assertEquals("[main:stream, main:resolution]", calls.toString());
        // The resolution is a width, height pair, so second holds the height.
        assertEquals(Integer.valueOf(720), PlaybackStatistics.getResolution().second);
    }
}
