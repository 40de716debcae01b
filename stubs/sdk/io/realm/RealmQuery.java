/*
 * Stand-in for the Realm database SDK (io.realm): a query over the rows of one class, filtered by
 * field equality. Numbers are compared by value, so an int matches a long field.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, value);
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fields.add(RealmStore.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** The first matching row, in insertion order, or null when none matches. */
    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, matches());
    }

    /** The largest value of the numeric field among the matching rows, or null when none match. */
    public Number max(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean floating = type == double.class || type == Double.class || type == float.class || type == Float.class;
        if (!floating && !(type.isPrimitive() && type != boolean.class && type != char.class)
                && !Number.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
        }
        Number max = null;
        for (E row : matches()) {
            Number value = (Number) RealmStore.getField(field, row);
            if (value == null) {
                continue;
            }
            if (floating) {
                if (max == null || value.doubleValue() > max.doubleValue()) {
                    max = value.doubleValue();
                }
            } else if (max == null || value.longValue() > max.longValue()) {
                max = value.longValue();
            }
        }
        return max;
    }

    private List<E> matches() {
        List<E> matches = new ArrayList<>();
        for (E row : store.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = RealmStore.valuesEqual(RealmStore.getField(fields.get(i), row), values.get(i));
            }
            if (match) {
                matches.add(row);
            }
        }
        return matches;
    }
}
