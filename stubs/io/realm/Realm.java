/*
 * Stand-in for Realm Java (io.realm). The real library needs its Android-only native library,
 * which no JVM here loads, so this in-memory replacement keeps just the members that the app
 * calls, with Realm's meaning: one row per primary key, queries on the stored fields, and writes
 * only inside a transaction, undone when the transaction fails. Rows live as long as the app's
 * process (its Application object), as if the database were opened anew there.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    private static Context application;

    private Map<Class<?>, Map<Object, RealmObject>> before;

    public static void init(Context context) {
        if (context.getApplicationContext() != application) {
            application = context.getApplicationContext();
            tables = new HashMap<>();
        }
    }

    public static Realm getDefaultInstance() {
        if (application == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return new Realm();
    }

    @Override
    public void close() {
    }

    public void beginTransaction() {
        if (before != null) {
            throw new IllegalStateException("A transaction is already open");
        }
        before = new HashMap<>();
        tables.forEach((clazz, rows) -> before.put(clazz, new LinkedHashMap<>(rows)));
    }

    public void commitTransaction() {
        checkInTransaction();
        before = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            tables = before;
            before = null;
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        checkInTransaction();
        if (table(clazz).containsKey(primaryKey)) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
        }
        try {
            E row = clazz.getDeclaredConstructor().newInstance();
            primaryKeyField(clazz).set(row, primaryKey);
            table(clazz).put(primaryKey, row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The given objects themselves are stored, so later changes to them show in the table; Realm
     * copies their values and leaves the passed objects unmanaged.
     */
    public void insertOrUpdate(Collection<? extends RealmObject> rows) {
        checkInTransaction();
        for (RealmObject row : rows) {
            table(row.getClass()).put(read(row, primaryKeyField(row.getClass()).getName()), row);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    void checkInTransaction() {
        if (before == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }
    }

    static Map<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    static Object read(Object row, String name) {
        try {
            Field field = row.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown field " + name, e);
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }
}
