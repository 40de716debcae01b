package il.net.sysazo.sharedvod.managers;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.BookmarksResponse;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.models.SharedVodDownload;

import java.util.ArrayList;

/**
 * Keeps the bookmarks of the downloaded content (kept in each download's metadata, used when
 * playing offline) in step with the account's bookmarks on the backend. Positions are in seconds
 * on both sides.
 */
public class BookMarksCoordinator {

    /**
     * After a login: a download whose content has a backend bookmark takes its position; a
     * download watched offline whose content has none sends its own bookmark to the backend.
     */
    public static void mergeAllBookmarks() {
        BookmarksResponse accountBookmarks = UserLoginData.getUser().getBookmarks();
        ArrayList<SharedVodDownload> bookmarksToSend = new ArrayList<>();

        for (SharedVodDownload download : AppController.getDownload2GoManager().getSharedVodDownloadsFromDb()) {
            BookmarksResponse.Bookmark bookmark = findBookmark(accountBookmarks, download.getId());
            if (bookmark != null) {
                if (bookmark.getPosition() != download.getBookmark()) {
                    download.setBookmark(bookmark.getPosition());
                    saveDownload(download);
                }
            } else if (download.getBookmark() > 0 && download.getEditorial() != null) {
                bookmarksToSend.add(download);
            }
        }

        if (!bookmarksToSend.isEmpty() && AppController.getPlayingManager() != null) {
            AppController.getPlayingManager().serviceActionSendBookmarksUpdates(bookmarksToSend);
        }
    }

    /**
     * A bookmark sent for content played online is also kept on the download of that content,
     * if there is one.
     */
    public static void mergeBookmark(Editorial editorial, int position) {
        if (editorial == null || editorial.getId() == null) {
            return;
        }
        for (SharedVodDownload download : AppController.getDownload2GoManager().getSharedVodDownloadsFromDb()) {
            if (editorial.getId().equals(download.getId()) && download.getBookmark() != position) {
                download.setBookmark(position);
                saveDownload(download);
            }
        }
    }

    private static BookmarksResponse.Bookmark findBookmark(BookmarksResponse bookmarks, String contentId) {
        if (bookmarks == null || bookmarks.getBookmarks() == null || contentId == null) {
            return null;
        }
        for (BookmarksResponse.Bookmark bookmark : bookmarks.getBookmarks()) {
            if (contentId.equals(bookmark.getContentId())) {
                return bookmark;
            }
        }
        return null;
    }

    private static void saveDownload(SharedVodDownload download) {
        AppController.getDownload2GoManager().getDownloadManager().setPrivateMetadata(download.getUuid(), download.createJsonObject().toString());
    }
}
