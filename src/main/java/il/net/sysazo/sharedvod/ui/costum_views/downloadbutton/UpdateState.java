package il.net.sysazo.sharedvod.ui.costum_views.downloadbutton;

import android.view.View;

/**
 * Receives the download button's actions: the tap that prepares a download (and may ask for a
 * viewing option), the start, pause, resume and delete of a download, the moment enough is
 * downloaded to play, and the request to refresh the progress dialog.
 */
public interface UpdateState {

    void onPreparingDownloadClicked(RingProgressBar v);

    void onStartDownloadClicked(RingProgressBar v);

    void onPauseDownloadClicked(RingProgressBar v);

    void onResumeDownloadClicked(RingProgressBar v);

    void onDeleteDownloadClicked(RingProgressBar v);

    void onMinProgressReadyForPlaying(View v);

    void updateProgressDialog(View v);
}
