package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

/**
 * Hears the seek bar's value when the user lets go of its thumb.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number value);
}
