package by.bratetra.catalogue.utils;

/**
 * Logging stub; all calls are no-ops.
 */
public class Logger {

    /**
     * The Throwable overload also discards its argument, so no stack trace is ever printed.
     */
    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable error) {
    }

    public static void d(String tag, String msg) {
    }
}
