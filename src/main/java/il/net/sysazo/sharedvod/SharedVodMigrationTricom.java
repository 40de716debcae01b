package il.net.sysazo.sharedvod;

/**
 * The "tricom" flavour keeps the same schema history as "play" (schema version 7), so it runs the
 * same migration steps.
 */
public class SharedVodMigrationTricom extends SharedVodMigrationPlay {
}
