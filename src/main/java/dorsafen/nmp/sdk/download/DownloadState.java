package dorsafen.nmp.sdk.download;

/**
 * Where a download stands. PENDING: registered, playlists not read yet. PREPARED: renditions and
 * sizes known, nothing fetched. RUNNING, PAUSED, then SUCCESSFUL once playable offline, or FAILED.
 */
public enum DownloadState {
    STATE_PENDING,
    STATE_PREPARED,
    STATE_RUNNING,
    STATE_PAUSED,
    STATE_SUCCESSFUL,
    STATE_FAILED
}
