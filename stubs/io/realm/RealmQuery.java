/*
 * Stand-in for Realm Java's RealmQuery (see Realm.java in this folder for why Realm is replaced):
 * conditions on the stored fields, by their Java field names, all of which a row must meet.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * An unknown field name fails only when findAll runs, whereas Realm rejects it as soon as the
     * condition is added.
     */
    public RealmQuery<E> equalTo(String field, Object value) {
        conditions.add(row -> Objects.equals(Realm.read(row, field), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        conditions.add(row -> !Objects.equals(Realm.read(row, field), value));
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : Realm.table(clazz).values()) {
            E e = clazz.cast(row);
            if (conditions.stream().allMatch(c -> c.test(e))) {
                rows.add(e);
            }
        }
        return new RealmResults<>(realm, clazz, rows);
    }

    public Number max(String field) {
        Number max = null;
        for (E row : findAll()) {
            Number value = (Number) Realm.read(row, field);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }
}
