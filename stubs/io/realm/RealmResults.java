/*
 * Stand-in for Realm Java's RealmResults (see Realm.java in this folder for why Realm is replaced):
 * the rows that a query found, in the order they were stored.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A fixed copy of the rows found, unlike Realm's results, which follow later changes.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, Collection<E> rows) {
        super(rows);
        this.realm = realm;
        this.clazz = clazz;
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        for (E row : this) {
            Realm.table(clazz).values().remove(row);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
