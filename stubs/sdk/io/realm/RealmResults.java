/*
 * Stand-in for the Realm database SDK (io.realm): the rows a query found, as a list of the live
 * stored objects.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmStore store;
    private final List<E> rows;

    RealmResults(RealmStore store, List<E> rows) {
        this.store = store;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Removes every row of these results from the store; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        store.checkInWriteTransaction();
        if (rows.isEmpty()) {
            return false;
        }
        for (E row : rows) {
            store.remove(row);
        }
        rows.clear();
        return true;
    }
}
