/*
 * Stand-in for the Realm database SDK (io.realm): the app's step from an older stored schema
 * version to the configured one.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
