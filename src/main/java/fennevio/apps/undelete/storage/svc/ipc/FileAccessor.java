/*
 * Serves one local file to remote callers through the RemoteFile stub: it answers existence,
 * readability and absolute-path queries, and it copies the file to a new path and gives the copy
 * to the owner that the caller names.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tiny.lib.log.Log2;
import tiny.lib.natives.NativeUtils;

public final class FileAccessor extends RemoteFile.Stub {
    private final File file;

    public FileAccessor(File file) {
        this.file = file;
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public String getPath() {
        String targetPath = file.getAbsolutePath();
        return targetPath;
    }

    @Override
    public boolean copyTo(String newPath, int uid, int gid) {
        try {
            Log2.log(Log2.tag, "Copying file '" + file.getAbsolutePath() + "' to '" + newPath + "'...");

            Log2.log(
                    Log2.tag, "File access: exists:(" + file.exists() + "}), canRead(" + file.canRead()
                            + "), length: " + file.length()
            );

            // Try-with-resources closes both streams, the output first, even when a read or write
            // throws.
            try (InputStream input = new BufferedInputStream(new FileInputStream(file), 8192);
                 OutputStream output = new BufferedOutputStream(new FileOutputStream(new File(newPath)), 8192)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 only at end of stream, so the loop writes every chunk, each at
                // most 8192 bytes.
                while ((read = input.read(buffer)) >= 0) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            }
            // Ownership changes only after both streams are closed and the copy is complete on
            // disk.
            NativeUtils.chownFile(newPath, uid, gid);
            return true;
        } catch (Throwable thrown) {
            // Any failure, checked IOException included, propagates unchecked, so the method
            // either returns true or throws and never returns false.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
