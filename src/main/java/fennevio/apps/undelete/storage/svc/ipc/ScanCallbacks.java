/*
 * Callbacks through which a scan reports status errors and warnings, single files found, and
 * batches tied to a FileObject with an int, a long[] bitmap and a flags-like int.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.FileObject;

import tiny.root.runtime.BinderHolder;

public interface ScanCallbacks extends BinderHolder {
    void onError(int status, String message);

    void onWarning(int status, String message);

    void onFileFound(FileObject file);

    void onFilesFound(FileObject file, int count, long[] bitmap, int options);

    void onFilesChunk(FileObject file, int index, long[] bitmap, int options);
}
