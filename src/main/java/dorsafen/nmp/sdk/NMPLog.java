/*
 * Thin static wrappers over android.util.Log, one per priority, passing each message through
 * String.valueOf so that a null message is logged as the text "null"; the private constructor
 * keeps the class from being created.
 */
package dorsafen.nmp.sdk;

import android.util.Log;

/**
 * The player SDK's log: every line goes to android.util.Log under the caller's tag.
 */
public final class NMPLog {

    private NMPLog() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Uses Log.println with Log.ASSERT, the highest priority Log defines, rather than one of the
     * level methods.
     */
    public static void always(String tag, String message) {
        Log.println(Log.ASSERT, tag, String.valueOf(message));
    }
}
