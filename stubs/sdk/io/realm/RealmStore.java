/*
 * Stand-in for the Realm database SDK (io.realm): the in-memory store behind one configuration.
 * One store exists per files directory and configuration name, shared by every Realm instance in
 * the process. Rows are the model objects themselves, read and written through their fields by
 * reflection. Writes happen inside a write transaction held by one thread at a time; cancelling a
 * transaction undoes the rows it added, removed or replaced (changes made through setters of live
 * objects stay).
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final RealmSchema schema = new RealmSchema();
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<Runnable> undoLog = new ArrayList<>();
    private final byte[] encryptionKey;
    private long schemaVersion;
    private Thread writer;

    private RealmStore(RealmConfiguration configuration) {
        this.encryptionKey = configuration.getEncryptionKey();
        this.schemaVersion = configuration.getSchemaVersion();
    }

    /** Opens the store of the configuration, migrating it when its stored version is older. */
    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration);
                STORES.put(configuration.getPath(), store);
                return store;
            }
        }
        if (!Arrays.equals(store.encryptionKey, configuration.getEncryptionKey())) {
            throw new IllegalArgumentException("Wrong encryption key for " + configuration.getPath());
        }
        store.writeLock.lock();
        try {
            long storedVersion = store.schemaVersion;
            long newVersion = configuration.getSchemaVersion();
            if (storedVersion > newVersion) {
                throw new IllegalArgumentException("Provided schema version " + newVersion
                        + " is less than last set version " + storedVersion + ".");
            }
            if (storedVersion < newVersion) {
                RealmMigration migration = configuration.getMigration();
                if (migration == null) {
                    throw new IllegalStateException("Migration is required: schema version "
                            + storedVersion + " is older than " + newVersion + " and no migration is set.");
                }
                migration.migrate(new DynamicRealm(store), storedVersion, newVersion);
                store.schemaVersion = newVersion;
            }
        } finally {
            store.writeLock.unlock();
        }
        return store;
    }

    // region transactions

    void beginTransaction() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        writer = Thread.currentThread();
        undoLog.clear();
    }

    void commitTransaction() {
        checkInWriteTransaction();
        undoLog.clear();
        endTransaction();
    }

    void cancelTransaction() {
        checkInWriteTransaction();
        synchronized (this) {
            for (int i = undoLog.size() - 1; i >= 0; i--) {
                undoLog.get(i).run();
            }
        }
        undoLog.clear();
        endTransaction();
    }

    private void endTransaction() {
        writer = null;
        writeLock.unlock();
    }

    boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    void checkInWriteTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // endregion

    // region rows

    synchronized <E> E createObject(Class<E> clazz, Object primaryKeyValue, boolean withPrimaryKey) {
        checkInWriteTransaction();
        Field primaryKey = primaryKeyField(clazz);
        if (withPrimaryKey && primaryKey == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined.");
        }
        if (!withPrimaryKey && primaryKey != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = newInstance(clazz);
        if (primaryKey != null) {
            Object key = coerce(primaryKeyValue, primaryKey.getType());
            if (findByPrimaryKey(clazz, primaryKey, key) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            setField(primaryKey, object, key);
        }
        add(clazz, object);
        return object;
    }

    synchronized void insert(Object source, boolean updateExisting) {
        checkInWriteTransaction();
        Class<?> clazz = source.getClass();
        Field primaryKey = primaryKeyField(clazz);
        if (primaryKey != null) {
            final Object existing = findByPrimaryKey(clazz, primaryKey, getField(primaryKey, source));
            if (existing != null) {
                if (!updateExisting) {
                    throw new IllegalArgumentException("Primary key value already exists: "
                            + getField(primaryKey, source));
                }
                if (existing != source) {
                    final Object before = copyOf(existing);
                    copyFields(source, existing);
                    undoLog.add(() -> copyFields(before, existing));
                }
                return;
            }
        }
        add(clazz, copyOf(source));
    }

    synchronized void remove(Object object) {
        checkInWriteTransaction();
        final Class<?> clazz = object.getClass();
        final List<Object> table = table(clazz);
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                final int index = i;
                table.remove(i);
                setStore(object, null);
                undoLog.add(() -> {
                    table.add(Math.min(index, table.size()), object);
                    setStore(object, this);
                });
                return;
            }
        }
    }

    /** Returns the stored rows of the class, in insertion order, as a new list. */
    synchronized <E> List<E> rows(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (Object row : table(clazz)) {
            rows.add(clazz.cast(row));
        }
        return rows;
    }

    private void add(Class<?> clazz, final Object object) {
        final List<Object> table = table(clazz);
        table.add(object);
        setStore(object, this);
        undoLog.add(() -> {
            table.remove(object);
            setStore(object, null);
        });
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            RealmObjectSchema objectSchema = schema.create(clazz.getSimpleName());
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    objectSchema.addField(field.getName(), field.getType(), FieldAttribute.PRIMARY_KEY);
                } else {
                    objectSchema.addField(field.getName(), field.getType());
                }
            }
        }
        return table;
    }

    private Object findByPrimaryKey(Class<?> clazz, Field primaryKey, Object key) {
        for (Object row : table(clazz)) {
            if (valuesEqual(getField(primaryKey, row), key)) {
                return row;
            }
        }
        return null;
    }

    private static void setStore(Object object, RealmStore store) {
        if (object instanceof RealmObject) {
            ((RealmObject) object).realmStore = store;
        }
    }

    // endregion

    // region reflection

    /** The persisted fields of a model class: its own and its superclasses' below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object getField(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName()
                    + "; a model class needs a no-argument constructor.", e);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E> E copyFromRealm(E object) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).realmStore != this) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        // Unlike Realm's copyFromRealm, which also turns linked objects and lists into unmanaged
        // copies down to a depth, this copies only the field values, so a linked object or list in
        // the copy is the same instance the stored row refers to.
        return (E) copyOf(object);
    }

    private static Object copyOf(Object source) {
        Object copy = newInstance(source.getClass());
        copyFields(source, copy);
        return copy;
    }

    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from.getClass())) {
            setField(field, to, getField(field, from));
        }
    }

    /** Converts a number to the primitive or boxed numeric type of a field. */
    private static Object coerce(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return value;
    }

    /** Equality as queries see it: numbers are compared by value whatever their boxed type. */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isFloating(a) || isFloating(b)) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    static boolean isFloating(Object number) {
        return number instanceof Double || number instanceof Float;
    }

    // endregion
}
