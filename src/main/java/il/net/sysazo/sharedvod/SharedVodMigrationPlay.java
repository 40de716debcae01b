/*
 * Upgrades a stored Realm schema through the chain 2 to 4, 4 to 5, 5 to 6 and a final step at 6.
 * Each if block checks oldVersion after the earlier blocks have changed it. A start at 5 runs only
 * the last two steps, a start at 6 runs only the last one, and a start at 3 or at 7 or above
 * changes nothing. newVersion is not read.
 */
package il.net.sysazo.sharedvod;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class SharedVodMigrationPlay implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();
        // The version-4 step is a separate if, so a start at 2 continues through 4, 5 and 6. A start
        // at 4 continues through 5 and then 6.
        if (oldVersion == 2) {
            schema.get("SilentLoginDetails")
                    .addField("tvodProducts", String.class);
            schema.create("SearchHistoryItems")
                    .addField("id", long.class)
                    .addField("searchHistory", String.class);
            oldVersion = oldVersion + 2;

        }
        // This one step creates five tables, the three id-plus-JSON-string tables plus
        // OfflineImage and OfflineLoggerItem, yet advances the version by only one.
        if (oldVersion == 4) {
            schema.create("SideMenuItems")
                    .addField("id", long.class)
                    .addField("sideMenuItems", String.class);
            schema.create("UniverseArrayItems")
                    .addField("id", long.class)
                    .addField("universeArray", String.class);
            schema.create("TranslationsItems")
                    .addField("id", long.class)
                    .addField("translationsItems", String.class);
            schema.create("OfflineImage")
                    .addField("imagePath", String.class)
                    .addField("imageByteArray", byte[].class);
            // Every OfflineLoggerItem column other than id is a nullable String, so a logged event
            // may leave any of them empty.
            schema.create("OfflineLoggerItem")
                    .addField("id", long.class)
                    .addField("accountNumber", String.class)
                    .addField("eventId", String.class)
                    .addField("param1", String.class)
                    .addField("assetID", String.class)
                    .addField("assetName", String.class)
                    .addField("phone", String.class);
            oldVersion++;
        }
        // GDParameters follows the same id-plus-JSON-string shape as the tables created at version
        // 4.
        if (oldVersion == 5) {
            schema.create("GDParameters")
                    .addField("id", long.class)
                    .addField("gdParameters", String.class);
            oldVersion++;
        }
        // Creates three pairs of tables, each pair holding a JSON string and a timestamp string.
        // Every table is keyed by a "name" primary key, so each name can appear in at most one row
        // per table. Because the timestamp is stored as a String, readers must parse it
        // themselves.
        if (oldVersion == 6) {
            schema.create("DbGeneralDeclarationJson")
                    .addField("name",String.class,FieldAttribute.PRIMARY_KEY)
                    .addField("json", String.class);
            schema.create("DbGeneralDeclarationTimestamp")
                    .addField("name",String.class,FieldAttribute.PRIMARY_KEY)
                    .addField("timestamp", String.class);
            schema.create("DbUniverseDataJson")
                    .addField("name",String.class,FieldAttribute.PRIMARY_KEY)
                    .addField("json", String.class);
            schema.create("DbUniverseDataTimestamp")
                    .addField("name",String.class,FieldAttribute.PRIMARY_KEY)
                    .addField("timestamp", String.class);
            schema.create("DbUsersDefaultDataJson")
                    .addField("name",String.class,FieldAttribute.PRIMARY_KEY)
                    .addField("json", String.class);
            schema.create("DbUsersDefaultDataTimestamp")
                    .addField("name",String.class,FieldAttribute.PRIMARY_KEY)
                    .addField("timestamp", String.class);
            // SilentLoginDetails gains a long column here, which is its second change after the
            // tvodProducts column added at version 2.
            schema
                    .get("SilentLoginDetails")
                    .addField("lastLoginTimestampMs",long.class);
        }
    }
}
