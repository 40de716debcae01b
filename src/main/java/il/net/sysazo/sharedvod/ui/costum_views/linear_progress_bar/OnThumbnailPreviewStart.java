package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

/**
 * Hears the moment the user touches the seek bar's thumb, with the value under it.
 */
public interface OnThumbnailPreviewStart {
    void onThumbnailPreviewStart(Number value);
}
