package il.net.sysazo.sharedvod.ui.costum_views.linear_progress_bar;

/**
 * Hears the seek bar's value while the user drags its thumb.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number value);
}
