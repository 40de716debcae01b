/*
 * Keeps a sound button icon in step with the music stream's volume and mute state for one
 * activity. The constructor registers a receiver for volume-changed broadcasts. Each broadcast
 * tells the listener which icon to show and, when the app had muted the stream, ends that mute.
 * toggleSound, validateSoundState and setDisableMute change the mute state and set the icon
 * directly, and isInMuteMode records the app's own mute so the receiver can undo it. Call
 * setVolumeStateListener soon after construction, and unregisterVolumeReceiver before the activity
 * goes away.
 */
package il.net.sysazo.sharedvod.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;

public class VolumeStateManager {

    /**
     * Tracks only mutes made through this manager and is never read back from the system. A volume
     * broadcast while it is true clears it.
     */
    private boolean isInMuteMode;
    private VolumeStateBroadcastReceiver myReceiver;
    private AudioManager audioManager;
    /**
     * Last volume seen in a broadcast, 0 before the first one. It tells a real volume change apart
     * from a repeat while muted.
     */
    private int currentVolume;
    private VolumeStateManagerListener listener;
    private Activity activity;

    public VolumeStateManager(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        isInMuteMode = false;
        // Registered before any listener can be set, so a broadcast that arrives first hits a null
        // listener; that exception is caught and printed below.
        registerVolumeReceiver();
    }

    public void setVolumeStateListener(VolumeStateManagerListener listener){
        this.listener = listener;
    }

    private void registerVolumeReceiver(){
        myReceiver = new VolumeStateBroadcastReceiver();
        myReceiver.setListener(new VolumeStateBroadcastReceiver.OnVolumeStateChangedListener() {
            @Override
            public void onVolumeStateChanged(Context context, Intent broadcastIntent) {
                try {
                    Bundle bu = broadcastIntent.getExtras();
                    // Missing extras or a missing value, including unboxing a null, throw here and
                    // end in the catch with currentVolume unchanged. The filter matches on the
                    // action only, so changes on any stream arrive here.
                    int volume = (Integer) bu.get("android.media.EXTRA_VOLUME_STREAM_VALUE");
                    if (volume == 0){
                        listener.setSoundOffIcon();
                    } else if (volume > 0 && !isInMuteMode){
                        listener.setSoundOnIcon();
                    } else {
                        // Reached for a positive volume while muted. The stream is unmuted only
                        // when the volume moved or sits at the maximum. For example, if it was
                        // muted at 7, a broadcast of 8 unmutes because 7 != 8, and a broadcast of
                        // 15 with a maximum of 15 unmutes even if currentVolume was already 15.
                        if (isInMuteMode){
                            isInMuteMode = false;
                            listener.setSoundOnIcon();
                            if (currentVolume != volume || volume == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                        }
                    }
                    currentVolume = volume;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        activity.registerReceiver(myReceiver, filter);
    }

    public void unregisterVolumeReceiver(){
        if(activity != null && myReceiver != null){
            activity.unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    public void toggleSound(ImageView imageView){
        // Decides by the stream volume, not by isInMuteMode: a volume of 0 counts as muted and is
        // unmuted, and anything else is muted.
        if (audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) == 0){
            isInMuteMode = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            // The tricom flavor uses its own icon set, and getFlavoreName must not return null
            // here.
            if(AppController.getFlavoreName().equals("tricom"))
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
            else
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));

        } else {
            isInMuteMode = true;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if(AppController.getFlavoreName().equals("tricom"))
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
            else
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui));
        }
    }

    /**
     * Uses the reverse test of toggleSound: it brings the mute state and icon into line with the
     * current volume instead of flipping them, so 0 mutes and any nonzero volume unmutes.
     */
    public void validateSoundState(ImageView imageView){
        if (audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) != 0){
            isInMuteMode = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            if(AppController.getFlavoreName().equals("tricom"))
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
            else
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));

        } else {
            isInMuteMode = true;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            if(AppController.getFlavoreName().equals("tricom"))
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
            else
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_off_new_shared_vod_ui));
        }
    }

    /**
     * Always unmutes and shows the on icon, whatever the volume.
     */
    public void setDisableMute(ImageView imageView){
            isInMuteMode = false;
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            if(AppController.getFlavoreName().equals("tricom"))
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
            else
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.volume_on_new_shared_vod_ui));
    }

    public boolean isInMuteMode() {
        return isInMuteMode;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Static and independent of any instance: it unmutes the music stream only when its volume
     * reads 0, and touches neither an icon nor isInMuteMode.
     */
    public static void initApplicationSoundState(Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    }

    /**
     * Implemented by the screen that owns the icon; the receiver calls these to switch it.
     */
    public interface VolumeStateManagerListener{
        void setSoundOnIcon();
        void setSoundOffIcon();
    }
}
