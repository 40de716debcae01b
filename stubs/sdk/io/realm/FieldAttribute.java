/*
 * Stand-in for the Realm database SDK (io.realm): attributes a migration can give a field.
 */
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
