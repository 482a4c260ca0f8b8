/*
 * Serves reads from one local file through the remote media data source stub. Each readAt opens
 * the file read-only, seeks to the absolute position, reads and closes the descriptor, so nothing
 * stays open between calls and close has nothing to release.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import java.io.File;

import tiny.lib.natives.FileNativeUtils;

public final class FileDataSource
        extends RemoteMediaDataSource.Stub {
    private final File file;

    public FileDataSource(File file) {
        super();
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(file, "file");
        this.file = file;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offsetInBuffer, int size) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(buffer, "buffer");
        // Rejects a range that falls outside the buffer before the file is opened. The check
        // subtracts size from the length instead of adding offset and size, so it cannot overflow.
        // For example, with a buffer of 10, offset 8 and size 4, 8 > 6 holds and -1 is returned.
        if (offsetInBuffer < 0 || size < 0 || offsetInBuffer > buffer.length - size) {
            return -1;
        }
        // open read-only and seek from the start of the file
        int fd = FileNativeUtils.open(file.getAbsolutePath(), FileNativeUtils.O_RDONLY);
        FileNativeUtils.lseek64(fd, position, FileNativeUtils.SEEK_SET);
        int result = FileNativeUtils.read(fd, buffer, offsetInBuffer, size);
        FileNativeUtils.close(fd);
        return result;
    }

    @Override
    public long size() {
        return file.length();
    }

    @Override
    public void close() {
    }
}
