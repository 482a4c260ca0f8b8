/*
 * Wraps a native handle that supports block reads, size and count queries, mount, writeability and
 * close through native methods. The other file-system operations return fixed values. Allocation
 * is always 1, enumeration returns 0 without calling the listener, writes always fail, and the
 * journal scan and both verifications always succeed. It also offers static helpers that work on a
 * device or directory path and need no handle: a block-device check, a write-open check and
 * unmount. Instances come from open, which returns null when the native open yields 0.
 */
package fennevio.apps.undelete.storage.generic;

import fennevio.apps.undelete.storage.NativeHandle;
import fennevio.apps.undelete.storage.base.BlockEnumListener;
import fennevio.apps.undelete.storage.base.DeletedFileListener;
import fennevio.apps.undelete.storage.base.FileSink;
import fennevio.apps.undelete.storage.base.FileSystem;

public class GenericFileSystem extends NativeHandle implements FileSystem {

    /**
     * Accepts the handle unchecked; open rejects a zero handle.
     */
    public GenericFileSystem(final long handle) {
        super(handle);
    }

    public static GenericFileSystem open(final String device) {
        // A zero handle from nativeOpen is reported as null.
        long handle = nativeOpen(device);
        return (handle != 0) ? new GenericFileSystem(handle) : null;
    }

    @Override
    public long getBlockSize() {
        return nativeGetBlockSize(this.handle);
    }

    @Override
    public long getBlocksCount() {
        return nativeGetBlocksCount(this.handle);
    }

    @Override
    public int getBlockAllocation(long blockNo) {
        return 1;
    }

    @Override
    public long enumerateBlocks(int allocationState, long baseBlock, BlockEnumListener listener) {
        return 0;
    }

    @Override
    public boolean scanJournalForDeletedFiles(DeletedFileListener listener, FileSink sink) {
        return true;
    }

    @Override
    public synchronized boolean readBlock(final long block, final byte[] data) {
        return nativeReadBlock(this.handle, block, data) > 0;
    }

    @Override
    public boolean writeBlock(final long block, final byte[] data) {
        return false;
    }

    @Override
    public boolean verifyMetadata() {
        return true;
    }

    @Override
    public boolean verifyJournal() {
        return true;
    }

    @Override
    public void flush() {
    }

    @Override
    public int mount(final String source, final String target, final int fsType, final int mountFlags,
                     final int retryCount) {
        // The arguments go to the native call unchanged, and its int status is returned.
        return nativeMount(this.handle, source, target, fsType, mountFlags, retryCount);
    }

    @Override
    public boolean isWriteable() {
        return nativeIsWriteable(this.handle);
    }

    @Override
    public void close() {
        // The result of nativeClose is discarded.
        nativeClose(this.handle);
    }

    private static native boolean nativeCanOpenWrite(final String deviceName);

    private native long nativeClose(final long handle);

    private native long nativeGetBlockSize(final long handle);

    private native long nativeGetBlocksCount(final long handle);

    private static native boolean nativeIsBlockDevice(final String deviceName);

    private native boolean nativeIsWriteable(final long handle);

    private native int nativeMount(final long handle, final String dev, final String dir, final int mountFlags,
                                   final int rofs, final int flags);

    private static native long nativeOpen(final String path);

    private native long nativeReadBlock(long handle, long block, byte[] data);

    private static native int nativeUnMount(final String path);

    /**
     * Static, so it can be called on a device path before anything is opened.
     */
    public static boolean isBlockDevice(final String device) {
        return nativeIsBlockDevice(device);
    }

    /**
     * Static; it checks the device path directly, without a handle.
     */
    public static boolean canOpenWrite(final String device) {
        return nativeCanOpenWrite(device);
    }

    /**
     * Returns the native int status unchanged; it works on a directory path, not an open handle.
     */
    public static int unmount(final String dir) {
        return nativeUnMount(dir);
    }

}
