/*
 * Stand-in for the Realm database SDK (io.realm): base class of the app's model classes. An
 * object returned by createObject or a query is managed: it is the stored row itself, so what its
 * setters change stays in the store.
 */
package io.realm;

public abstract class RealmObject {

    /** The store holding this object, or null while it is unmanaged. */
    transient RealmStore realmStore;

    /** Removes this managed object from its store; needs a write transaction on this thread. */
    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.checkInWriteTransaction();
        store.remove(this);
    }
}
