/*
 * Stand-in for Realm's queries (see Realm.java). Conditions are joined by AND; or() starts a new
 * group, so AND binds tighter than or(), as in Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    Class<E> clazz() {
        return clazz;
    }

    static Object valueOf(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getSimpleName(), e);
        }
    }

    private RealmQuery<E> add(Condition condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(final String fieldName, final Object value) {
        // A null value throws NullPointerException here, while Realm's equalTo accepts null and
        // matches fields holding null.
        return add(object -> value.equals(valueOf(object, fieldName)));
    }

    public RealmQuery<E> contains(final String fieldName, final String value) {
        // A null field becomes the text "null" here, so contains("ul") matches it; Realm matches
        // no null field.
        return add(object -> String.valueOf(valueOf(object, fieldName)).contains(value));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    boolean matches(Object object) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                all = all && condition.matches(object);
            }
            if (all) return true;
        }
        return false;
    }

    /** The rows that match now; RealmResults call this again on every read. */
    List<E> run() {
        List<E> rows = new ArrayList<>();
        synchronized (realm) {
            for (Object object : realm.table(clazz)) {
                if (matches(object)) rows.add(clazz.cast(object));
            }
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null, null);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
