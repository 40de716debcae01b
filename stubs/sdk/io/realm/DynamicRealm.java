/*
 * Stand-in for the Realm database SDK (io.realm): the view of a store a migration gets, giving
 * access to its editable schema.
 */
package io.realm;

public class DynamicRealm {

    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}
