/*
 * Wraps a native handle number and shows it in hex after the default object text, as in
 * "NativeHandle@1a2b@7F00".
 */
package fennevio.apps.undelete.storage;

public class NativeHandle {
    protected final long handle;

    public NativeHandle(long handle) {
        this.handle = handle;
    }

    public String toString() {
        return String.format("%s@%X", new Object[]{super.toString(), Long.valueOf(this.handle)});
    }
}
