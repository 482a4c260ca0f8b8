/*
 * Wraps a native file-system handle and forwards each operation to a native method, with the
 * handle as the first argument. open is the checked way to get an instance, and it returns null
 * when the native open yields 0. The verification methods map native int results to EntryKind and
 * compare them with Success. verifyMetadata loads the superblock and then the metadata in that
 * order. Block reads and writes are synchronized on the instance, so block I/O through one object
 * runs one call at a time.
 */
package fennevio.apps.undelete.storage.ext;

import fennevio.apps.undelete.storage.NativeHandle;
import fennevio.apps.undelete.storage.base.BlockEnumListener;
import fennevio.apps.undelete.storage.base.DeletedFileListener;
import fennevio.apps.undelete.storage.base.EntryKind;
import fennevio.apps.undelete.storage.base.FileSink;
import fennevio.apps.undelete.storage.base.FileSystem;

public class ExtFileSystem extends NativeHandle implements FileSystem {

    /**
     * Accepts any handle without checking it; use open to get the zero check.
     */
    public ExtFileSystem(final long handle) {
        super(handle);
    }

    /**
     * Reports failure as null rather than an exception, so callers must null-check the result.
     */
    public static ExtFileSystem open(final String device) {
        long handle = nativeOpen(device);
        return (handle != 0) ? new ExtFileSystem(handle) : null;
    }

    @Override
    public void close() {
        nativeClose(this.handle);
    }

    @Override
    public long enumerateBlocks(final int allocationState, final long baseBlock, final BlockEnumListener listener) {
        return nativeEnumBlocks(this.handle, allocationState, listener);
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

    /**
     * The native status int is turned into an EntryKind through EntryKind.fromValue.
     */
    public EntryKind loadSuperBlock() {
        return EntryKind.fromValue(nativeLoadSuperBlock(this.handle));
    }

    public EntryKind loadMetaData() {
        return EntryKind.fromValue(nativeLoadMetaData(this.handle));
    }

    public EntryKind readJournal() {
        return EntryKind.fromValue(nativeReadJournal(this.handle));
    }

    @Override
    public boolean scanJournalForDeletedFiles(final DeletedFileListener filter, final FileSink sink) {
        return nativeScanJournalForDeletedFiles(this.handle, filter, sink);
    }

    @Override
    public boolean verifyMetadata() {
        // Metadata is loaded only after the superblock loads successfully; the first result other
        // than Success ends the check with false.
        if (loadSuperBlock() != EntryKind.Success) return false;
        if (loadMetaData() != EntryKind.Success) return false;
        return true;
    }

    @Override
    public boolean verifyJournal() {
        // Succeeds only when the native journal read maps to EntryKind.Success.
        return readJournal() == EntryKind.Success;
    }

    @Override
    public int mount(final String source, final String target, final int fsType, final int mountFlags,
                     final int retryCount) {
        // All six values are passed to the native call unchanged, and its int status is returned
        // as is.
        return nativeMount(handle, source, target, fsType, mountFlags, retryCount);
    }

    @Override
    public boolean isWriteable() {
        return nativeIsWriteable(this.handle);
    }

    @Override
    public synchronized boolean readBlock(final long block, final byte[] data) {
        // Only a native status of exactly 0 counts as success; any other value, positive or
        // negative, yields false.
        return nativeReadBlock(this.handle, block, data) == 0;
    }

    @Override
    public synchronized boolean writeBlock(final long block, final byte[] data) {
        // Follows the same rule as readBlock: a native status of 0 means the write succeeded.
        return nativeWriteBlock(this.handle, block, data) == 0;
    }

    @Override
    public void flush() {
        nativeFlush(this.handle);
    }

    /**
     * close and flush discard the long results of nativeClose and nativeFlush.
     */
    private native long nativeClose(final long handle);

    private native long nativeEnumBlocks(final long handle, final int allocationState,
                                         final BlockEnumListener listener);

    private native long nativeFlush(final long handle);

    private native int nativeGetBlockAllocation(final long handle, final long blockNo);

    private native long nativeGetBlockSize(final long handle);

    private native long nativeGetBlocksCount(final long handle);

    private native boolean nativeIsWriteable(final long handle);

    private native int nativeLoadMetaData(final long handle);

    private native int nativeLoadSuperBlock(final long handle);

    private native int nativeMount(final long handle, final String dev, final String dir, final int mountFlags,
                                   final int rofs, final int flags);

    /**
     * Static because it runs before any instance, and so any handle, exists.
     */
    private static native long nativeOpen(final String path);

    private native long nativeReadBlock(final long handle, final long block, final byte[] buffer);

    private native int nativeReadJournal(final long handle);

    private native boolean nativeScanJournalForDeletedFiles(final long handle, final DeletedFileListener listener,
                                                            final FileSink sink);

    private native long nativeWriteBlock(final long handle, final long block, final byte[] buffer);

}
