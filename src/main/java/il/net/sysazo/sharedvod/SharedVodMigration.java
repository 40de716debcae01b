/*
 * Upgrades a stored Realm schema in steps, where each if block applies one version's changes and
 * then advances oldVersion so the next block can match. A database at version 2 therefore gets
 * every step in turn: 2 to 4, 4 to 6, 6 to 7, and then the GDParameters table. A start at 4, 6 or
 * 7 joins the chain at that block, and any other value, such as 3 or 5, changes nothing.
 * newVersion is not read.
 */
package il.net.sysazo.sharedvod;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class SharedVodMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 2) {
            // The class is fetched rather than created, so it already exists in a version-2 schema
            // and only gains a column.
            schema.get("SilentLoginDetails")
                    .addField("tvodProducts", String.class);
            schema.create("SearchHistoryItems")
                    .addField("id", long.class)
                    .addField("searchHistory", String.class);
            // Version 2 goes straight to 4; there is no separate step for version 3.
            oldVersion += 2;
        }
        // Adds three id-plus-JSON-string tables and then jumps two versions, so version 5 is never
        // a stopping point.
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
            oldVersion += 2;
        }
        if (oldVersion == 6) {
            // OfflineImage has no id field; its rows hold only a path string and raw image bytes.
            schema.create("OfflineImage")
                    .addField("imagePath", String.class)
                    .addField("imageByteArray", byte[].class);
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
        // As the last step, this block does not advance oldVersion. A later step would need to add
        // an increment here so that its own block is reached.
        if (oldVersion == 7) {
            schema.create("GDParameters")
                    .addField("id", long.class)
                    .addField("gdParameters", String.class);
        }
    }
}
