package il.net.sysazo.sharedvod.ui.costum_views.downloadbutton;

/**
 * The download button's own state changes for the pause, cancel, continue and delete actions.
 */
public interface OnClickBarItem {

    void onClickPausedDownload();

    void onClickCancelDownload();

    void onClickContinueDownload();

    void onClickDeleteDownload();
}
