package tiny.lib.ext.android;

import tiny.lib.log.Log2;

/**
 * Error logging tagged with the owner's class name.
 */
public final class Logs {
    private Logs() {
    }

    public static void error(Object owner, String msg, Throwable t) {
        Log2.error(owner == null ? Log2.tag : owner.getClass().getSimpleName(), msg, t);
    }
}
