package il.net.sysazo.sharedvod.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.networking.managers.PlayingManager;
import il.net.sysazo.sharedvod.ui.costum_views.SharedVodPlayer;

/**
 * Hosts the VOD player. The playing manager puts this fragment on the "video" back stack and,
 * once the player is built (after the XML request online, at once offline), hands it the
 * SharedVodPlayer view to show. When the user leaves the video the manager finishes the playing
 * (final bookmark, session closed).
 */
public class VodVideoFragment extends Fragment {

    private FrameLayout playerContainer;
    private SharedVodPlayer sharedVodPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vod_video_fragment, container, false);
        playerContainer = view.findViewById(R.id.vod_video_fragment_container_frame_layout);
        attachPlayer();
        return view;
    }

    /**
     * Shows the online player.
     */
    public void setSharedVodPlayer(SharedVodPlayer sharedVodPlayer) {
        this.sharedVodPlayer = sharedVodPlayer;
        attachPlayer();
    }

    /**
     * Shows the player of a downloaded asset.
     */
    public void setOfflineFlow(SharedVodPlayer sharedVodPlayer) {
        setSharedVodPlayer(sharedVodPlayer);
    }

    public void removeSharedVodPlayerView(SharedVodPlayer sharedVodPlayer) {
        if (sharedVodPlayer != null && sharedVodPlayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) sharedVodPlayer.getParent()).removeView(sharedVodPlayer);
        }
        if (this.sharedVodPlayer == sharedVodPlayer) {
            this.sharedVodPlayer = null;
        }
    }

    /**
     * Adds the player to the container once both exist; a player still in another parent is moved.
     */
    private void attachPlayer() {
        if (playerContainer == null || sharedVodPlayer == null || sharedVodPlayer.getParent() == playerContainer) {
            return;
        }
        if (sharedVodPlayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) sharedVodPlayer.getParent()).removeView(sharedVodPlayer);
        }
        playerContainer.removeAllViews();
        playerContainer.addView(sharedVodPlayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Leaving the video (back replaces this fragment, which stays on the back stack with its view
     * destroyed) ends the VOD playing this fragment shows.
     */
    @Override
    public void onDestroyView() {
        PlayingManager playingManager = AppController.getPlayingManager();
        if (isRemoving() && playingManager != null && playingManager.getVideoFragment() == this
                && playingManager.isVodPlayingFlow() && playingManager.getSharedVodPlayer() != null) {
            playingManager.finishPlayingVod();
        }
        if (sharedVodPlayer != null && sharedVodPlayer.getParent() == playerContainer) {
            playerContainer.removeView(sharedVodPlayer);
        }
        playerContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        sharedVodPlayer = null;
        super.onDestroy();
    }
}
