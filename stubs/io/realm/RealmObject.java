/*
 * Stand-in for Realm Java's RealmObject (see Realm.java in this folder for why Realm is replaced).
 * It holds no state, so the models stay plain objects that Gson can read and write.
 */
package io.realm;

/**
 * Realm's RealmObject also offers instance methods such as isValid and deleteFromRealm, which this
 * empty class lacks.
 */
public abstract class RealmObject {
}
