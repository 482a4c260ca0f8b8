package tiny.lib.ext.android;

import tiny.lib.async.Diagnostics;

/**
 * Error logging tagged with the owner's class name.
 */
public final class Logs {
    private Logs() {
    }

    public static void error(Object owner, String msg, Throwable t) {
        Diagnostics.error(owner, msg, t);
    }
}
