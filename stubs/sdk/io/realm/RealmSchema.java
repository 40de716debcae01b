/*
 * Stand-in for the Realm database SDK (io.realm): the classes a store holds. A class enters the
 * schema when a migration creates it or when the app first stores or queries it.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /** Returns the schema of the named class, or null when the store does not hold that class. */
    public RealmObjectSchema get(String className) {
        synchronized (classes) {
            return classes.get(className);
        }
    }

    /** Adds the named class; if the store already holds it, its schema is returned. */
    public RealmObjectSchema create(String className) {
        synchronized (classes) {
            RealmObjectSchema schema = classes.get(className);
            if (schema == null) {
                schema = new RealmObjectSchema(className);
                classes.put(className, schema);
            }
            return schema;
        }
    }
}
