/*
 * Links download progress views to assets and pushes progress and state updates to them. An entry
 * is first keyed by drmId and screen type when a view registers. setProgressUpdateViewUuid then
 * attaches a uuid, and from then on progress, state, view replacement and removal find the entry
 * by that uuid. Every public method is synchronized on the handler, so callers on different
 * threads never touch the list at the same time. The playback threshold is read once, and
 * setProgressWithUuid fires the view's listener when an update crosses it.
 */
package il.net.sysazo.sharedvod.managers;

import il.net.sysazo.sharedvod.ui.costum_views.downloadbutton.RingProgressBar;
import il.net.beldelix.GeneralDeclaration;

import java.util.ArrayList;

public class ProgressUpdatesHandler {
    //--- members
    private int minDownloadPrecentForPlaying = 0;
    /**
     * Holds one entry per drmId and screen type pair. Entries are added only by
     * registerAssetProgressUpdates. They are removed by unRegisterAssetProgressUpdates, or when a
     * progress update finds a null view.
     */
    private ArrayList<DownloadProgress> downloadQueueListProgressViews;

    //--- constructors
    public ProgressUpdatesHandler() {
        downloadQueueListProgressViews = new ArrayList<>();

        if (GeneralDeclaration.getInstance() != null &&
                GeneralDeclaration.getInstance().getData() != null &&
                GeneralDeclaration.getInstance().getData().getGdParameters() != null) {

            minDownloadPrecentForPlaying = GeneralDeclaration.getInstance().getData().getGdParameters().getMinDownloadPercentageValForPlaying();
        }
    }

    //--- public methods
    public synchronized void registerAssetProgressUpdates(String drmId, RingProgressBar downloadView, ScreenType screenType) {
        // The key is the drmId together with the screen type, so the same asset shown on the movie
        // and downloads screens gets two entries. A null drmId never matches an entry, so each
        // such call adds another one.
        if (assetNotExist(drmId, screenType)) {
            downloadQueueListProgressViews.add(new DownloadProgress(drmId, downloadView, screenType));
        } else {
            // The existing entry takes the new view whether or not a uuid has been set yet.
            updateDownloadViewWithDrmId(drmId, downloadView, screenType);
        }
    }


    /**
     * Removes one entry whose uuid equals the argument. The loop keeps overwriting toRemove, so
     * when entries for several screen types share the uuid, only the last one in the list goes and
     * the rest remain. Entries that have no uuid yet are never removed here.
     */
    public synchronized void unRegisterAssetProgressUpdates(String uuid) {
        DownloadProgress toRemove = null;

        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress progressUpdateItem : downloadQueueListProgressViews) {
                if (progressUpdateItem.getUuid() != null && progressUpdateItem.getUuid().equals(uuid)) {
                    toRemove = progressUpdateItem;
                }
            }
        }

        if (toRemove != null) {
            downloadQueueListProgressViews.remove(toRemove);
        }
    }

    /**
     * Gives the uuid to every entry with this drmId on all screen types, replacing any uuid it
     * had. Until this runs, the uuid-keyed methods skip those entries.
     */
    public synchronized void setProgressUpdateViewUuid(String uuid, String drmId) {
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress progressUpdateItem : downloadQueueListProgressViews) {
                if (progressUpdateItem.getDrmId() != null && progressUpdateItem.getDrmId().equals(drmId)) {
                    progressUpdateItem.setUuid(uuid);
                }
            }
        }
    }

    /**
     * The listener fires on the update that reaches or passes the threshold. With a threshold of
     * 5, updates of 4 then 6 fire it at 6.
     */
    public synchronized void setProgressWithUuid(String uuid, int progress) {
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            // iterate over a copy, entries without a view are removed from the list while looping
            for (DownloadProgress progressUpdateItem : new ArrayList<>(downloadQueueListProgressViews)) {
                //update progress bar
                if (progressUpdateItem.getUuid() != null && progressUpdateItem.getUuid().equals(uuid)) {
                    if (progressUpdateItem.getDownloadView() != null) {
                        // The view's stored progress before this update is the baseline for
                        // crossing, so the listener fires once per climb. With threshold 5, after
                        // a 4 to 6 update a later 8 sees 6 and does not fire. With a threshold of
                        // 0, it fires only if the stored progress was below zero.
                        int previousProgress = progressUpdateItem.getDownloadView().getProgress();
                        progressUpdateItem.getDownloadView().setProgress(progress);
                        if(previousProgress < minDownloadPrecentForPlaying && progress >= minDownloadPrecentForPlaying) {
                            progressUpdateItem.getDownloadView().getListener().onMinProgressReadyForPlaying(progressUpdateItem.getDownloadView());
                        }

                    } else {
                        // The entry is dropped from the live list only. That screen must register
                        // again and get its uuid set again before it receives updates, while
                        // entries for other screen types keep theirs.
                        downloadQueueListProgressViews.remove(progressUpdateItem);
                    }
                }
            }
        }
    }

    /**
     * Unlike the progress path, an entry with a null view is kept here and just skipped.
     */
    public synchronized void setDownloadStateWithUuid(String uuid, RingProgressBar.DownloadState downloadState) {
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress progressUpdateItem : downloadQueueListProgressViews) {
                if (progressUpdateItem.getUuid() != null && progressUpdateItem.getUuid().equals(uuid)) {
                    if (progressUpdateItem.getDownloadView() != null)
                        progressUpdateItem.getDownloadView().setDownloadState(downloadState);
                }
            }
        }
    }


    /**
     * Replaces the view only on entries that match both uuid and screen type. Entries still
     * without a uuid are not reached; updateDownloadViewWithDrmId matches those by drmId.
     */
    public synchronized void updateDownloadViewWithUuid(String uuid, RingProgressBar downloadView, ScreenType screenType) {
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress progressUpdateItem : downloadQueueListProgressViews) {
                if (progressUpdateItem.getUuid() != null && progressUpdateItem.getUuid().equals(uuid) && progressUpdateItem.getScreenType() == screenType) {
                    progressUpdateItem.setDownloadView(downloadView);
                }
            }
        }
    }

    public synchronized void updateDownloadViewWithDrmId(String drmId, RingProgressBar downloadView, ScreenType screenType) {
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress progressUpdateItem : downloadQueueListProgressViews) {
                if (progressUpdateItem.getDrmId() != null && progressUpdateItem.getDrmId().equals(drmId) && progressUpdateItem.getScreenType() == screenType) {
                    progressUpdateItem.setDownloadView(downloadView);
                }
            }
        }
    }

    /**
     * Returns true for an empty list, for a null drmId, or when no entry has the same drmId and
     * screen type. Registration relies on this to avoid adding a duplicate entry.
     */
    public synchronized boolean assetNotExist(String drmId, ScreenType screenType) {
        if (downloadQueueListProgressViews != null && !downloadQueueListProgressViews.isEmpty()) {
            for (DownloadProgress progressUpdateItem : downloadQueueListProgressViews) {
                if (progressUpdateItem.getDrmId() != null && progressUpdateItem.getDrmId().equals(drmId) && progressUpdateItem.getScreenType() == screenType) {
                    return false;
                }
            }
        }
        return true;
    }

    //--- enums
    public enum ScreenType {
        SERIES_FRAGMENT,
        MOVIE_FRAGMENT,
        DOWNLOADS_FRAGMENT
    }

    //--- internal classes
    public static class DownloadProgress {
        private String uuid;
        private String drmId;
        private RingProgressBar downloadView;
        private ScreenType screenType;

        /**
         * Leaves every field null, so the entry matches no lookup until a drmId or uuid is set.
         */
        public DownloadProgress() {
        }

        public DownloadProgress(String drmId, RingProgressBar downloadView, ScreenType screenType) {
            this.drmId = drmId;
            this.downloadView = downloadView;
            this.screenType = screenType;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDrmId() {
            return drmId;
        }

        public void setDrmId(String drmId) {
            this.drmId = drmId;
        }

        public RingProgressBar getDownloadView() {
            return downloadView;
        }

        public void setDownloadView(RingProgressBar downloadView) {
            this.downloadView = downloadView;
        }

        public ScreenType getScreenType() {
            return screenType;
        }

        public void setScreenType(ScreenType screenType) {
            this.screenType = screenType;
        }
    }
}
