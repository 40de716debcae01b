/*
 * Exercises VolumeStateManager on a real Robolectric activity. Volume-changed broadcasts reach the
 * manager's receiver and call the listener's icon methods, and toggleSound mutes or unmutes the
 * music stream depending on its current volume. The icon calls are collected in order, so one
 * assertion checks both which methods ran and their sequence.
 */
package il.net.sysazo.sharedvod.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Mute follows the volume (job 21): the player's sound icon follows the volume broadcasts, and the
 * sound button mutes while there is volume and unmutes at volume 0.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeStateManagerTest {

    @Test
    public void iconFollowsTheVolumeAndTheButtonMutesOrUnmutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VolumeStateManager volume = new VolumeStateManager(activity);
        List<String> icons = new ArrayList<>();
        volume.setVolumeStateListener(new VolumeStateManager.VolumeStateManagerListener() {
            @Override
            public void setSoundOnIcon() {
                icons.add("on");
            }

            @Override
            public void setSoundOffIcon() {
                icons.add("off");
            }
        });

        // Volume 0 gives the off icon and 7 gives on, so the list must read off, then on.
        volumeChanged(activity, 0);
        volumeChanged(activity, 7);
        assertEquals(List.of("off", "on"), icons);

        AudioManager audio = volume.getAudioManager();
        ImageView button = new ImageView(activity);
        // Volume 7 is set first so the toggle sees sound and mutes. With volume 0 the next toggle
        // unmutes instead.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        volume.toggleSound(button);
        assertTrue(volume.isInMuteMode());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        volume.toggleSound(button);
        assertFalse(volume.isInMuteMode());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Removes the receiver the manager registered with the activity.
        volume.unregisterVolumeReceiver();
    }

    /**
     * Sends the broadcast with the volume extra, then idles the main looper, because the receiver
     * runs only as queued main-thread work. Without the idle the icons list would still be empty
     * at the assertion.
     */
    private static void volumeChanged(Activity activity, int value) {
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
