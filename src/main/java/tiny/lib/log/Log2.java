/*
 * Static logger in which every call reaches println. Varargs calls pass through write first, which
 * drops messages below level and may split off a tag. println appends any stack trace and hands
 * the text to android.util.Log. setLevel updates level and enabled together. init only records the
 * folder and the tag; this class never writes to the folder itself.
 */
package tiny.lib.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

/**
 * Static logger over android.util.Log. Levels follow 10 debug, 20 info, 30 warn, 40 error: messages
 * below the set level are dropped; errors are always written.
 */
public final class Log2 {
	/**
	 * Lies below the default level of 10, so verbose messages are dropped until setLevel(0) is
	 * called.
	 */
	public static final int LEVEL_VERBOSE = 0;
	public static final int LEVEL_DEBUG = 10;
	public static final int LEVEL_INFO = 20;
	public static final int LEVEL_WARN = 30;
	public static final int LEVEL_ERROR = 40;

	/**
	 * True while debug messages are written; callers test it before building costly messages.
	 */
	public static volatile boolean enabled = true;

	/**
	 * Tag for messages that name none.
	 */
	public static volatile String tag = "Log2";

	/**
	 * Starts at debug, which matches enabled starting true.
	 */
	private static volatile int level = LEVEL_DEBUG;
	/**
	 * Stays null until init runs, so getLogDir returns null before that.
	 */
	private static volatile File logDir;

	private Log2() {
	}

	public static void init(Context context) {
		init(context, null);
	}

	/**
	 * The log folder is filesDir/logs; a non-null defaultTag replaces the tag.
	 */
	public static void init(Context context, String defaultTag) {
		logDir = new File(context.getApplicationContext().getFilesDir(), "logs");
		if (defaultTag != null) {
			tag = defaultTag;
		}
	}

	public static File getLogDir() {
		return logDir;
	}

	public static void setLevel(int newLevel) {
		level = newLevel;
		// Only levels 10 and below keep debug on. For example, setLevel(20) sets enabled to false.
		enabled = newLevel <= LEVEL_DEBUG;
	}

	public static void setLogLevel(int newLevel) {
		setLevel(newLevel);
	}

	/**
	 * The message is formatted only on failure. It is logged as an error, and the same text is
	 * then thrown as an IllegalStateException.
	 */
	public static void check(boolean condition, String fmt, Object[] args) {
		if (!condition) {
			String msg = format(fmt, args);
			error(msg);
			throw new IllegalStateException(msg);
		}
	}

	/**
	 * Called as (fmt, args...) and as (tag, fmt, args...): a first string with no format specifier
	 * followed by a string is taken as the tag.
	 */
	public static void debug(String first, Object... args) {
		// debug("Net", "got %d", 5) logs "got 5" under tag Net. debug("got %d", 5) logs "got 5"
		// under the default tag.
		write(Log.DEBUG, LEVEL_DEBUG, first, args, null);
	}

	public static void debug(String msg, Throwable t) {
		// Overloads with a Throwable skip write's tag detection and pass tag and text as given.
		println(Log.DEBUG, LEVEL_DEBUG, tag, msg, t);
	}

	public static void debug(String logTag, String msg, Throwable t) {
		println(Log.DEBUG, LEVEL_DEBUG, logTag, msg, t);
	}

	public static void d(String logTag, String msg) {
		println(Log.DEBUG, LEVEL_DEBUG, logTag, msg, null);
	}

	public static void verbose(String first, Object... args) {
		write(Log.VERBOSE, LEVEL_VERBOSE, first, args, null);
	}

	public static void print(String first, Object... args) {
		write(Log.INFO, LEVEL_INFO, first, args, null);
	}

	public static void info(String first, Object... args) {
		write(Log.INFO, LEVEL_INFO, first, args, null);
	}

	public static void i(String logTag, String msg) {
		println(Log.INFO, LEVEL_INFO, logTag, msg, null);
	}

	public static void log(String logTag, String msg) {
		println(Log.INFO, LEVEL_INFO, logTag, msg, null);
	}

	public static void warn(String first, Object... args) {
		write(Log.WARN, LEVEL_WARN, first, args, null);
	}

	public static void error(String msg) {
		println(Log.ERROR, LEVEL_ERROR, tag, msg, null);
	}

	public static void error(String msg, Throwable t) {
		println(Log.ERROR, LEVEL_ERROR, tag, msg, t);
	}

	public static void error(String fmt, Throwable t, Object... args) {
		println(Log.ERROR, LEVEL_ERROR, tag, format(fmt, args), t);
	}

	public static void error(String logTag, String msg, Throwable t) {
		println(Log.ERROR, LEVEL_ERROR, logTag, msg, t);
	}

	public static void error(String logTag, String fmt, Throwable t, Object... args) {
		println(Log.ERROR, LEVEL_ERROR, logTag, format(fmt, args), t);
	}

	private static void write(int priority, int msgLevel, String first, Object[] args, Throwable t) {
		// The level is tested before formatting so that dropped messages cost no String.format.
		if (msgLevel < level) {
			return;
		}
		// The tag rule: the first argument is a String and first holds no '%'. The remaining args,
		// minus that string, become the format arguments.
		if (args != null && args.length > 0 && args[0] instanceof String && first != null && first.indexOf('%') < 0) {
			println(priority, msgLevel, first, format((String) args[0], Arrays.copyOfRange(args, 1, args.length)), t);
		} else {
			println(priority, msgLevel, tag, format(first, args), t);
		}
	}

	private static void println(int priority, int msgLevel, String logTag, String msg, Throwable t) {
		// Repeats the level test for callers that skip write, but lets LEVEL_ERROR through even
		// when level is set above 40.
		if (msgLevel < level && msgLevel < LEVEL_ERROR) {
			return;
		}
		// A null message is written as the text "null".
		String text = String.valueOf(msg);
		if (t != null) {
			text = text + '\n' + Log.getStackTraceString(t);
		}
		// A null tag falls back to the default tag.
		Log.println(priority, logTag != null ? logTag : tag, text);
	}

	private static String format(String fmt, Object[] args) {
		// With no args the text is returned as it is, so a literal '%' in a plain message never
		// reaches String.format.
		if (args == null || args.length == 0) {
			return fmt;
		}
		try {
			return String.format(fmt, args);
		} catch (RuntimeException e) {
			// A bad format or a wrong argument type falls back to plain text. For example,
			// format("%d", ["x"]) fails and gives "%d [x]".
			return fmt + ' ' + Arrays.toString(args);
		}
	}
}
