// Stand-in for io.realm.RealmQuery (Realm Java 10.4.0): see Realm.java. Conditions read the
// model's fields by name and are ANDed; not() negates the condition after it.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean negateNext;
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    private RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        Field field = field(fieldName, String.class);
        return add(row -> {
            String stored = (String) Realm.Store.get(field, row);
            if (stored == null || value == null) {
                return stored == value;
            }
            return casing == Case.SENSITIVE ? stored.equals(value) : stored.equalsIgnoreCase(value);
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        Field field = field(fieldName, Number.class);
        return add(row -> {
            Number stored = (Number) Realm.Store.get(field, row);
            if (stored == null || value == null) {
                return stored == value;
            }
            return stored.longValue() == value;
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    /** Matches a value equal to any of the values; none at all matches nothing. */
    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        List<RealmQuery<E>> alternatives = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                alternatives.add(new RealmQuery<>(realm, clazz).equalTo(fieldName, value, casing));
            }
        } else {
            field(fieldName, String.class);
        }
        return add(row -> {
            for (RealmQuery<E> alternative : alternatives) {
                if (alternative.matches(row)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compare(fieldName, stored -> stored > value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compare(fieldName, stored -> stored > value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, stored -> stored >= value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compare(fieldName, stored -> stored < value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, stored -> stored <= value);
    }

    /** Both ends included. */
    public RealmQuery<E> between(String fieldName, long from, long to) {
        return compare(fieldName, stored -> stored >= from && stored <= to);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = field(fieldName, Object.class);
        Comparator<Object> ascending = Comparator.comparing(row -> (Comparable) Realm.Store.get(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    /** The matching rows, in insertion order unless sorted (a stable sort). */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkThread();
        List<E> rows = new ArrayList<>();
        synchronized (realm.store) {
            for (RealmModel row : realm.store.table(clazz)) {
                if (matches(row)) {
                    rows.add((E) row);
                }
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        // The results are a list copied now. Realm's RealmResults are live and change as later
        // writes change the matching rows.
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Sum of an integer field as a Long, of a floating-point field as a Double. */
    public Number sum(String fieldName) {
        Field field = field(fieldName, Number.class);
        long longSum = 0;
        double doubleSum = 0;
        boolean floating = false;
        for (E row : findAll()) {
            Number value = (Number) Realm.Store.get(field, row);
            if (value instanceof Double || value instanceof Float) {
                floating = true;
                doubleSum += value.doubleValue();
            } else if (value != null) {
                longSum += value.longValue();
            }
        }
        return floating ? (Number) (doubleSum + longSum) : (Number) longSum;
    }

    private boolean matches(Object row) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(row)) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    private interface LongTest {
        boolean test(long stored);
    }

    /** A comparison on an integer field; a null value matches none. */
    private RealmQuery<E> compare(String fieldName, LongTest test) {
        Field field = field(fieldName, Number.class);
        return add(row -> {
            Number stored = (Number) Realm.Store.get(field, row);
            return stored != null && test.test(stored.longValue());
        });
    }

    /** The named field, which must hold the given type, as Realm checks a query's field types. */
    private Field field(String fieldName, Class<?> type) {
        realm.checkThread();
        Field field = Realm.Store.field(clazz, fieldName);
        Class<?> fieldType = field.getType().isPrimitive() ? box(field.getType()) : field.getType();
        if (!type.isAssignableFrom(fieldType)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was "
                    + type.getSimpleName() + ", expected " + fieldType.getSimpleName() + ".");
        }
        return field;
    }

    private static Class<?> box(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == double.class) return Double.class;
        if (primitive == float.class) return Float.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        return Character.class;
    }
}
