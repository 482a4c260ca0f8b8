/*
 * Wraps a native handle and forwards open, close, block enumeration, size, count, allocation,
 * block reads, mount, writeability and the deleted-file scan to native methods. writeBlock always
 * returns false and declares no native write. flush does nothing, and both verifications always
 * pass. Unlike the other wrappers here, enumerateBlocks forwards the baseBlock argument to native
 * code. Instances come from open, which returns null when the native open yields 0.
 */
package fennevio.apps.undelete.storage.fat;

import fennevio.apps.undelete.storage.NativeHandle;
import fennevio.apps.undelete.storage.base.BlockEnumListener;
import fennevio.apps.undelete.storage.base.DeletedFileListener;
import fennevio.apps.undelete.storage.base.FileSink;
import fennevio.apps.undelete.storage.base.FileSystem;

public class FatFileSystem extends NativeHandle implements FileSystem {

    /**
     * Takes the handle unchecked; open performs the zero check.
     */
    public FatFileSystem(final long handle) {
        super(handle);
    }

    /**
     * Returns null instead of throwing when nativeOpen gives a zero handle.
     */
    public static FatFileSystem open(final String path) {
        long handle = nativeOpen(path);
        return (handle != 0) ? new FatFileSystem(handle) : null;
    }

    @Override
    public void close() {
        nativeClose(this.handle);
    }

    @Override
    public long enumerateBlocks(final int allocationState, final long baseBlock, final BlockEnumListener listener) {
        // Passes the allocation state, base block and listener to the native enumeration and
        // returns its long result.
        return nativeEnumBlocks(this.handle, allocationState, baseBlock, listener);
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
        // Returns the native allocation value for blockNo unchanged.
        return nativeGetBlockAllocation(this.handle, blockNo);
    }

    @Override
    public boolean writeBlock(long block, byte[] data) {
        return false;
    }

    @Override
    public boolean scanJournalForDeletedFiles(final DeletedFileListener filter, final FileSink sink) {
        // Only the handle and the filter are passed to the native scan.
        return nativeScanJournalForDeletedFiles(this.handle, filter);
    }

    @Override
    public boolean verifyMetadata() {
        // Always true; no native metadata check is made.
        return true;
    }

    @Override
    public boolean verifyJournal() {
        // Always true; no native journal check is made.
        return true;
    }

    @Override
    public void flush() {
    }

    @Override
    public int mount(final String source, final String target, final int fsType, final int mountFlags,
                     final int retryCount) {
        // Forwards the arguments unchanged and returns the native int status.
        return nativeMount(this.handle, source, target, fsType, mountFlags, retryCount);
    }

    @Override
    public boolean isWriteable() {
        return nativeIsWriteable(this.handle);
    }

    @Override
    public synchronized boolean readBlock(final long block, final byte[] data) {
        // Any nonzero native result counts as a successful read, and only 0 is a failure.
        return nativeReadBlock(this.handle, block, data) != 0;
    }

    /**
     * Declared static here, but close still passes the instance handle to it.
     */
    private static native long nativeClose(final long handle);

    private native long nativeEnumBlocks(final long handle, final int allocationState, final long baseBlock,
                                         final BlockEnumListener listener);

    private native int nativeGetBlockAllocation(final long handle, final long blockNo);

    private native long nativeGetBlockSize(final long handle);

    private native long nativeGetBlocksCount(final long handle);

    private native boolean nativeIsWriteable(final long handle);

    private native int nativeMount(final long handle, final String dev, final String dir, final int mountFlags,
                                   final int rofs, final int flags);

    private static native long nativeOpen(final String path);

    private native long nativeReadBlock(final long handle, final long block, final byte[] buffer);

    private native boolean nativeScanJournalForDeletedFiles(final long handle, final DeletedFileListener listener);

}
