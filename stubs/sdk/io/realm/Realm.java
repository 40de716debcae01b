/*
 * Stand-in for the Realm database SDK (io.realm), whose native library cannot load on a desktop
 * JVM. A Realm instance is a handle on the in-memory store of its configuration (see RealmStore);
 * every instance opened with the same configuration sees the same rows. Asynchronous transactions
 * run on the calling thread, and their success or error callback is posted to the caller's Looper (or the
 * main Looper) when there is one.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class Realm {

    private static final String TAG = "Realm";

    private static File directory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        directory = context.getFilesDir();
    }

    static synchronized File getDirectory() {
        return directory;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration before calling this method.");
        }
        return open(configuration);
    }

    private static Realm open(RealmConfiguration configuration) {
        return new Realm(configuration, RealmStore.open(configuration));
    }

    // region transactions

    public void beginTransaction() {
        checkOpen();
        store.beginTransaction();
    }

    public void commitTransaction() {
        checkOpen();
        store.commitTransaction();
    }

    public void cancelTransaction() {
        checkOpen();
        store.cancelTransaction();
    }

    public boolean isInTransaction() {
        checkOpen();
        return store.isInTransaction();
    }

    /** Runs the transaction in a write transaction; if it throws, its writes are undone. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /**
     * Runs the transaction on its own Realm instance and, once committed, posts onSuccess. A
     * failing transaction is undone and logged, and onSuccess is not called.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /** As above; a failing transaction is undone and its error posted to onError. */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Realm transactionRealm = open(configuration);
        try {
            transactionRealm.executeTransaction(transaction);
        } catch (RuntimeException e) {
            Log.e(TAG, "Async transaction failed", e);
            if (onError != null) {
                post(() -> onError.onError(e));
            }
            return;
        } finally {
            transactionRealm.close();
        }
        if (onSuccess != null) {
            post(onSuccess::onSuccess);
        }
    }

    private static void post(Runnable callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        if (looper != null) {
            new Handler(looper).post(callback);
        } else {
            callback.run();
        }
    }

    // endregion

    // region objects

    public <E> E createObject(Class<E> clazz) {
        checkOpen();
        return store.createObject(clazz, null, false);
    }

    public <E> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.createObject(clazz, primaryKeyValue, true);
    }

    /** Stores a copy of the object; its primary key must not be in use yet. */
    public void insert(Object object) {
        checkOpen();
        store.insert(object, false);
    }

    /** Stores a copy of the object, or copies its fields onto the row with the same primary key. */
    public void insertOrUpdate(Object object) {
        checkOpen();
        store.insert(object, true);
    }

    /** An unmanaged copy of a managed object: its fields are copied, and it stays usable after close. */
    public <E> E copyFromRealm(E realmObject) {
        checkOpen();
        return store.copyFromRealm(realmObject);
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    // endregion

    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
