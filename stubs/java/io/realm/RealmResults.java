/*
 * Stand-in for Realm's live query results (see Realm.java): every read runs the query again, so
 * the results follow the stored objects as Realm's do.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<E> rows() {
        List<E> rows = query.run();
        if (sortField != null) {
            Collections.sort(rows, (a, b) -> {
                int order = ((Comparable) RealmQuery.valueOf(a, sortField)).compareTo(RealmQuery.valueOf(b, sortField));
                return sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, query, fieldName, sortOrder);
    }

    /** The first row, or null when there is none. */
    public E first() {
        // Realm's own first() and last() throw IndexOutOfBoundsException on empty results; here
        // both give null.
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The last row, or null when there is none. */
    public E last() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** Removes the matching rows from the database. */
    public boolean deleteAllFromRealm() {
        // Needs no open transaction here, unlike Realm, which throws IllegalStateException outside
        // one.
        List<E> rows = rows();
        synchronized (realm) {
            realm.table(query.clazz()).removeAll(rows);
        }
        return !rows.isEmpty();
    }
}
