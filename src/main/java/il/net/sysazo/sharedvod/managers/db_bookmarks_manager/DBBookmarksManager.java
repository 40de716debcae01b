/*
 * Keeps one bookmarks record in the default Realm, always under id 1, with the bookmarks held as a
 * single JSON string. buildInsertObject turns a network response into an unmanaged object, and
 * insertOrUpdateBookmarks then uses detailsExist to either create the record synchronously or
 * overwrite its string in an asynchronous transaction. deleteBookmarks removes the record
 * asynchronously. fetchUserBookmarks returns the stored record, or an empty unmanaged one when
 * none exists.
 */
package il.net.sysazo.sharedvod.managers.db_bookmarks_manager;

import il.velriza.tricom.networking.Pojo.BookmarksResponse;

import io.realm.Realm;

public class DBBookmarksManager {

    public void insertOrUpdateBookmarks(UserBookmarks userBookmarks) {
        // A record counts as present only when its bookmarks string is non-null, so a record with
        // null bookmarks is sent down the insert path.
        if (detailsExist()) {
            updateBookmarks(userBookmarks);
        } else {
            insertBookmarks(userBookmarks);
        }
    }

    private void insertBookmarks(UserBookmarks userBookmarks) {

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            UserBookmarks userBookmarksObj = realm.createObject(UserBookmarks.class);
            // Id 1 is the fixed key that every query in this class looks up.
            userBookmarksObj.setId(1);
            userBookmarksObj.setBookmarks(userBookmarks.getBookmarks());

            realm.commitTransaction();
        } finally {
            // Reached with a transaction still open only when an exception skipped the commit, so
            // the partial write is rolled back before the instance is closed.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }

    }

    private void updateBookmarks(final UserBookmarks userBookmarks) {

        final Realm realm = Realm.getDefaultInstance();
        // The write runs on a background thread against the Realm passed to execute, which shadows
        // the outer one. The outer instance is closed only in the success or error callback, so it
        // stays open until the transaction ends.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserBookmarks userBookmarksObj = realm.where(UserBookmarks.class)
                        .equalTo("id", 1)
                        .findFirst();
                // If the record has disappeared since the existence check, the transaction writes
                // nothing.
                if (userBookmarksObj != null) {
                    userBookmarksObj.setBookmarks(userBookmarks.getBookmarks());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });

    }

    public void deleteBookmarks() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(realm1 -> {

            UserBookmarks userBookmarks = realm1.where(UserBookmarks.class)
                    .equalTo("id", 1)
                    .findFirst();

            if (userBookmarks != null) {
                // A record whose bookmarks string is null is left in place.
                if (userBookmarks.getBookmarks() != null) {
                    userBookmarks.deleteFromRealm();
                }
            }

        }, () -> realm.close(), error -> realm.close());
    }

    public boolean detailsExist() {
        Realm realm = Realm.getDefaultInstance();
        try {
            UserBookmarks userBookmarks = realm.where(UserBookmarks.class)
                    .equalTo("id", 1)
                    .findFirst();

            // Only a boolean leaves this method, so nothing reads the managed object after the
            // instance is closed in finally.
            return userBookmarks != null && userBookmarks.getBookmarks() != null;
        } finally {
            realm.close();
        }
    }

    public UserBookmarks fetchUserBookmarks() {
        Realm realm = Realm.getDefaultInstance();
        UserBookmarks userBookmarks = realm.where(UserBookmarks.class)
                .equalTo("id", 1)
                .findFirst();

        // The returned object is managed and tied to the Realm instance opened here. The fallback
        // object is unmanaged and has default fields.
        if (userBookmarks != null) {
            return userBookmarks;
        }

        return new UserBookmarks();
    }

    public UserBookmarks buildInsertObject(BookmarksResponse response) {

        UserBookmarks bookmarks = new UserBookmarks();
        // The id is left unset here; insertBookmarks assigns 1 when it copies the string.
        bookmarks.setBookmarks(response.createJsonObject().toString());

        return bookmarks;
    }

}
