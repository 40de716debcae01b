package dorsafen.nmp.sdk.watermarking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dorsafen.nmp.sdk.NMPVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatermarkTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private NMPVideoView player() {
        FrameLayout screen = new FrameLayout(context);
        NMPVideoView player = new NMPVideoView(context);
        screen.addView(player, new FrameLayout.LayoutParams(640, 360));
        return player;
    }

    /** Job 31: the overlay follows the player: it starts on bind, follows the scaling mode, and stops on unbind. */
    @Test
    public void watermarkOverlayFollowsTheBoundPlayer() {
        Watermark watermark = new Watermark(context);
        watermark.setToken("token-1");
        watermark.setUrl("https://watermark.invalid/api");
        NMPVideoView player = player();

        watermark.bind(player);
        assertSame(player, watermark.boundPlayer());
        assertEquals(2, player.getChildCount());
        assertSame(player.getChildAt(0).getLayoutParams(), player.getChildAt(1).getLayoutParams());

        // Mode 2 lays the overlay over the whole player view.
        player.setVideoScalingMode(2);
        assertSame(player.getLayoutParams(), player.getChildAt(1).getLayoutParams());

        // A second player is refused while one is bound.
        watermark.bind(player());
        assertSame(player, watermark.boundPlayer());

        watermark.unbind(player);
        assertEquals(1, player.getChildCount());
        assertEquals(null, watermark.boundPlayer());
    }

    /** A watermark error reaches the listeners with the SDK's own error id. */
    @Test
    public void watermarkErrorIsHandedOnWithTheSdkErrorId() {
        Watermark watermark = new Watermark(context);
        List<WatermarkErrorId> errors = new ArrayList<>();
        watermark.addErrorListener((id, message) -> errors.add(id));
        watermark.bind(player());
        assertEquals(1, errors.size());
        assertEquals(WatermarkErrorId.INVALID_TOKEN, errors.get(0));
    }
}
