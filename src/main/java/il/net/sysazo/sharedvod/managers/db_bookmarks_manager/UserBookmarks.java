package il.net.sysazo.sharedvod.managers.db_bookmarks_manager;

import io.realm.RealmObject;

/**
 * Realm row holding the user's bookmarks as the JSON array text of BookmarksResponse. Only id 1
 * is written or read; id is a plain field (no primary key), as DBBookmarksManager creates the row
 * without a key and sets the id afterwards.
 */
public class UserBookmarks extends RealmObject {

    private long id;

    private String bookmarks;

    public UserBookmarks() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(String bookmarks) {
        this.bookmarks = bookmarks;
    }
}
