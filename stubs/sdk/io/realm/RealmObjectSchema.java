/*
 * Stand-in for the Realm database SDK (io.realm): the schema of one stored class, as a list of
 * field names with their types and attributes.
 */
package io.realm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    private final String className;
    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();
    private final Map<String, Set<FieldAttribute>> fieldAttributes = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        synchronized (fieldTypes) {
            fieldTypes.put(fieldName, fieldType);
            Set<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
            set.addAll(Arrays.asList(attributes));
            fieldAttributes.put(fieldName, set);
        }
        return this;
    }
}
