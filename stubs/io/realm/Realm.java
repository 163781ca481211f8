// Stand-in for io.realm.Realm (Realm Java 10.4.0, io.realm:realm-android-library), whose native
// library (librealm-jni.so) only loads on Android. A small in-memory store instead: one per
// configuration name, living as long as the process; it keeps its own copies of the app's model
// objects, and queries read their fields by the names the app passes. Like Realm, an instance is
// used on the thread that opened it, writes need a transaction (rolled back when it throws),
// copyToRealmOrUpdate replaces the row with the same @PrimaryKey, a store opened with another
// encryption key fails, deleteRealm refuses while instances are open, and a closed instance can't
// be used. Only the members the app calls.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmFileException;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Realm implements Closeable {

    private static final Map<String, Store> stores = new HashMap<>();
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final Store store;
    private final Thread thread = Thread.currentThread();
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        // Without setDefaultConfiguration this throws even after init, whereas Realm.init itself
        // sets a default configuration.
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /** Opens the store of the configuration's name, making it on first use. */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            Store store = stores.get(configuration.name);
            if (store == null) {
                store = new Store(configuration);
                stores.put(configuration.name, store);
            } else {
                store.open(configuration);
            }
            store.openInstances++;
            // Each call makes a new instance with its own transaction flag and its own close.
            // Realm instead hands back the thread's cached instance and counts references to it.
            return new Realm(configuration, store);
        }
    }

    /** Drops the store of the configuration's name; false when there was none. */
    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        Store store = stores.get(configuration.name);
        if (store == null) {
            return false;
        }
        if (store.openInstances > 0) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                    + "Remember to close() all the instances of the Realm before deleting its file: " + configuration.name);
        }
        stores.remove(configuration.name);
        return true;
    }

    /** Runs the transaction holding the store's write lock; if it throws, the store is put back. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkThread();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.name);
        }
        synchronized (store) {
            Map<Class<?>, List<RealmModel>> saved = store.snapshot();
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                // The store now holds the snapshot's copies, so objects returned before this
                // transaction are no longer its rows. In Realm, such managed objects stay valid
                // and show the rolled-back values.
                store.restore(saved);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkThread();
        store.checkSchema(clazz);
        return new RealmQuery<>(this, clazz);
    }

    /** Copies the object (and the objects it links) into the store as new rows. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite(object);
        synchronized (store) {
            // The result is the stored row itself, not a managed proxy, so setters on it change
            // the store even outside a transaction, which Realm refuses with an exception.
            return store.copy(object, false);
        }
    }

    /** Like copyToRealm, but an object whose primary key is stored replaces that row. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite(object);
        Store.primaryKey(object.getClass());
        synchronized (store) {
            return store.copy(object, true);
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                managed.add(copyToRealmOrUpdate(object));
            }
        }
        return managed;
    }

    void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. "
                    + "Realm objects can only be accessed on the thread they were created.");
        }
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Releases this instance; the store is kept, and can be deleted once no instance is open. */
    @Override
    public void close() {
        checkThread();
        synchronized (Realm.class) {
            closed = true;
            store.openInstances--;
        }
    }

    void checkInTransaction() {
        checkThread();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void checkWrite(RealmModel object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.checkSchema(object.getClass());
    }

    /** The rows of one configuration name: per model class, the stored objects in insertion order. */
    static final class Store {

        private final byte[] key;
        private long schemaVersion;
        private final Set<Class<?>> schema;
        int openInstances;
        private Map<Class<?>, List<RealmModel>> tables = new HashMap<>();

        Store(RealmConfiguration configuration) {
            key = configuration.key;
            schemaVersion = configuration.schemaVersion;
            schema = configuration.schema;
        }

        /** Opening an existing store checks the key and the schema version, as opening a file does. */
        synchronized void open(RealmConfiguration configuration) {
            if (!Arrays.equals(key, configuration.key)) {
                throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR,
                        "Realm file decryption failed Path: " + configuration.name);
            }
            if (schemaVersion != configuration.schemaVersion) {
                if (!configuration.deleteRealmIfMigrationNeeded) {
                    throw new IllegalStateException("Migration is required due to the following errors:\n"
                            + "- Schema version changed from " + schemaVersion + " to " + configuration.schemaVersion);
                }
                tables = new HashMap<>();
                schemaVersion = configuration.schemaVersion;
            }
        }

        void checkSchema(Class<?> clazz) {
            if (schema != null && !schema.contains(clazz)) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
            }
        }

        synchronized List<RealmModel> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
        }

        synchronized Map<Class<?>, List<RealmModel>> snapshot() {
            Map<Class<?>, List<RealmModel>> saved = new HashMap<>();
            Map<RealmModel, RealmModel> copies = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> entry : tables.entrySet()) {
                List<RealmModel> rows = new ArrayList<>();
                for (RealmModel row : entry.getValue()) {
                    rows.add(duplicate(row, copies));
                }
                saved.put(entry.getKey(), rows);
            }
            return saved;
        }

        synchronized void restore(Map<Class<?>, List<RealmModel>> saved) {
            tables = saved;
        }

        synchronized void delete(RealmModel row) {
            List<RealmModel> rows = table(row.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == row) {
                    rows.remove(i);
                    return;
                }
            }
        }

        private boolean isRow(Object object) {
            for (RealmModel row : table(object.getClass())) {
                if (row == object) {
                    return true;
                }
            }
            return false;
        }

        /** Stores a copy of the object; linked models are stored (or updated) the same way. */
        @SuppressWarnings("unchecked")
        synchronized <E extends RealmModel> E copy(E object, boolean update) {
            if (isRow(object)) {
                return object;
            }
            Class<?> clazz = object.getClass();
            checkSchema(clazz);
            E row = (E) newInstance(clazz);
            for (Field field : fields(clazz)) {
                set(field, row, copyValue(get(field, object), update));
            }
            Field primaryKey = primaryKeyOrNull(clazz);
            if (primaryKey != null) {
                Object id = get(primaryKey, row);
                for (RealmModel existing : table(clazz)) {
                    if (Objects.equals(get(primaryKey, existing), id)) {
                        if (!update) {
                            // This throws IllegalArgumentException, where Realm throws its
                            // RealmPrimaryKeyConstraintException.
                            throw new IllegalArgumentException("Primary key value already exists: " + id
                                    + " in " + clazz.getSimpleName());
                        }
                        for (Field field : fields(clazz)) {
                            set(field, existing, get(field, row));
                        }
                        return (E) existing;
                    }
                }
            }
            table(clazz).add(row);
            return row;
        }

        private Object copyValue(Object value, boolean update) {
            if (value instanceof RealmModel) {
                return copy((RealmModel) value, update);
            }
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(copyValue(item, update));
                }
                return list;
            }
            if (value instanceof byte[]) {
                return ((byte[]) value).clone();
            }
            return value;
        }

        /** A copy of a row for the rollback snapshot; links point at the copies of their rows. */
        private static RealmModel duplicate(RealmModel row, Map<RealmModel, RealmModel> copies) {
            RealmModel copy = copies.get(row);
            if (copy != null) {
                return copy;
            }
            copy = (RealmModel) newInstance(row.getClass());
            copies.put(row, copy);
            for (Field field : fields(row.getClass())) {
                Object value = get(field, row);
                if (value instanceof RealmModel) {
                    value = duplicate((RealmModel) value, copies);
                } else if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(item instanceof RealmModel ? duplicate((RealmModel) item, copies) : item);
                    }
                    value = list;
                }
                set(field, copy, value);
            }
            return copy;
        }

        static List<Field> fields(Class<?> clazz) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields marked @Ignore are copied and kept like any other field here, whereas
                    // Realm does not store them.
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        }

        /** The field a query names; like Realm, an unknown name is an error. */
        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + clazz.getSimpleName() + "'.");
        }

        private static Field primaryKeyOrNull(Class<?> clazz) {
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
            return null;
        }

        static Field primaryKey(Class<?> clazz) {
            Field field = primaryKeyOrNull(clazz);
            if (field == null) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
            }
            return field;
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object newInstance(Class<?> clazz) {
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not create an object of " + clazz.getSimpleName(), e);
            }
        }
    }
}
