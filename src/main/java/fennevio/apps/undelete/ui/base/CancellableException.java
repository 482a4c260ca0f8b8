/*
 * Unchecked exception with a cancelled flag, which callers read through isCancelled.
 */
package fennevio.apps.undelete.ui.base;

public final class CancellableException extends RuntimeException {
    private boolean cancelled;

    public final boolean isCancelled() {
        return cancelled;
    }
}
