/*
 * Wraps a native handle and forwards block size, block count, allocation, block read and write,
 * mount, writeability and close to native methods. Block enumeration, the journal scan, both
 * verifications and flush never reach native code. Instead they return fixed values: 0, true, true
 * and true, and flush does nothing. For block reads and writes, a native result greater than zero
 * means success. Instances come from open, which returns null when the native open yields 0.
 */
package fennevio.apps.undelete.storage.f2;

import fennevio.apps.undelete.storage.NativeHandle;
import fennevio.apps.undelete.storage.base.BlockEnumListener;
import fennevio.apps.undelete.storage.base.DeletedFileListener;
import fennevio.apps.undelete.storage.base.FileSink;
import fennevio.apps.undelete.storage.base.FileSystem;

public class F2FileSystem extends NativeHandle implements FileSystem {

    /**
     * Takes the handle as given; open is the path that rejects a zero handle.
     */
    public F2FileSystem(final long handle) {
        super(handle);
    }

    public static F2FileSystem open(final String device) {
        long handle = nativeOpen(device);
        // A zero handle from nativeOpen means the open failed, and it becomes null here.
        return (handle != 0) ? new F2FileSystem(handle) : null;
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
    public int getBlockAllocation(final long blockNo) {
        return nativeGetBlockAllocation(this.handle, blockNo);
    }

    @Override
    public long enumerateBlocks(int allocationState, long baseBlock, BlockEnumListener listener) {
        return 0;
    }

    @Override
    public synchronized boolean readBlock(final long block, final byte[] data) {
        // Success needs a native result above zero, so both 0 and negative values count as
        // failure.
        return nativeReadBlock(this.handle, block, data) > 0;
    }

    @Override
    public boolean writeBlock(long block, byte[] data) {
        // Uses the same greater-than-zero success rule as readBlock.
        return nativeWriteBlock(this.handle, block, data) > 0;
    }

    @Override
    public boolean scanJournalForDeletedFiles(DeletedFileListener listener, FileSink sink) {
        return true;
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
        // Passes the arguments unchanged to the native call and returns its int status.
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

    private native long nativeClose(final long handle);

    private native int nativeGetBlockAllocation(final long handle, final long blockNo);

    private native long nativeGetBlockSize(final long handle);

    private native long nativeGetBlocksCount(final long handle);

    private native boolean nativeIsWriteable(final long handle);

    private native int nativeMount(final long handle, final String dev, final String dir, final int mountFlags,
                                   final int rofs, final int flags);

    /**
     * Static because it is called before an instance exists.
     */
    private static native long nativeOpen(final String path);

    private native long nativeReadBlock(final long handle, final long block, final byte[] buffer);

    private native long nativeWriteBlock(final long handle, final long block, final byte[] buffer);

}
