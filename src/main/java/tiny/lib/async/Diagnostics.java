package tiny.lib.async;

import tiny.lib.log.Log2;

/**
 * Logging tagged with the owner's class name.
 */
public final class Diagnostics {

	private Diagnostics() {
	}

	public static void debug(Object owner, String msg, Throwable t) {
		Log2.debug(tagOf(owner), msg, t);
	}

	public static void log(Object owner, String msg, Throwable t) {
		debug(owner, msg, t);
	}

	/**
	 * Kotlin's default-argument form of log(owner, msg, t = null): bit 4 of mask means t was left out.
	 */
	public static void log(Object owner, String msg, Throwable t, int mask, Object marker) {
		log(owner, msg, (mask & 4) != 0 ? null : t);
	}

	public static void error(Object owner, Object msg) {
		error(owner, msg, null);
	}

	public static void error(Object owner, Object msg, Throwable t) {
		Log2.error(tagOf(owner), String.valueOf(msg), t);
	}

	private static String tagOf(Object owner) {
		return owner == null ? Log2.tag : owner.getClass().getSimpleName();
	}
}
