package tiny.lib.log;

/**
 * Debug log with a tag and a format string.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String fmt, Object... args) {
        Log2.d(tag, args.length == 0 ? fmt : String.format(fmt, args));
    }
}
