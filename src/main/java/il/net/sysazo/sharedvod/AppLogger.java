/*
 * Gives the app one static logging front with a method per level. Each method forwards the tag,
 * the message and a LogType to a single private method, so that method's body alone decides what
 * every logging call does.
 */
package il.net.sysazo.sharedvod;

public class AppLogger {

    private enum LogType {VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT}

    public static void v(String tag, String message) {
        logMessage(tag, message, LogType.VERBOSE);
    }

    public static void d(String tag, String message) {
        logMessage(tag, message, LogType.DEBUG);
    }

    public static void i(String tag, String message) {
        logMessage(tag, message, LogType.INFO);
    }

    public static void w(String tag, String message) {
        logMessage(tag, message, LogType.WARN);
    }

    public static void e(String tag, String message) {
        logMessage(tag, message, LogType.ERROR);
    }

    // Logging is disabled; messages are discarded.
    private static void logMessage(String tag, String message, LogType logType) {
    }
}
