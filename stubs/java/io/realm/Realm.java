/*
 * Stand-in for the Realm database (io.realm), whose native core can't load on a JVM. It keeps the
 * objects of each database folder in memory and answers the queries RealmManager makes.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {
    private static final Map<String, Realm> instances = new HashMap<>();
    private static String currentPath;

    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    /** Opens the database kept for this app's files folder. */
    public static synchronized void init(Context context) {
        currentPath = context.getFilesDir().getAbsolutePath();
    }

    public static synchronized Realm getDefaultInstance() {
        if (currentPath == null) throw new IllegalStateException("Call Realm.init(context) first");
        Realm realm = instances.get(currentPath);
        if (realm == null) {
            realm = new Realm();
            instances.put(currentPath, realm);
        }
        return realm;
    }

    synchronized List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Empty here, unlike Realm, where writes must happen inside a transaction that this begins.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * Stores and returns the argument itself, whereas Realm returns a new managed copy.
     */
    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        table(object.getClass()).add(object);
        return object;
    }
}
