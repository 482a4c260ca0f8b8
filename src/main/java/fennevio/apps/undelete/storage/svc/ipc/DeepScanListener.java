/*
 * Wraps ScanCallbacks as a ScanListener stub for deep scans, forwarding each scan event to a
 * differently named callback method.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.ScanListener;

public final class DeepScanListener extends ScanListener.ScanListenerStub {

    final ScanCallbacks listener;

    DeepScanListener(ScanCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onStatus(int code, String msg) {
        // A null message is passed on as an empty string, so the callbacks never receive null
        // text.
        listener.onError(code, msg == null ? "" : msg);
    }

    @Override
    public void onError(int error, String msg) {
        listener.onWarning(error, msg == null ? "" : msg);
    }

    @Override
    public void onFile(FileObject file) {
        listener.onFileFound(file);
    }

    @Override
    public void onBlocks(FileObject fo, int i, long[] blocks, int i2) {
        // A null block array becomes a zero-length array, so callbacks can read its length without
        // a null check.
        listener.onFilesFound(fo, i, blocks == null ? new long[0] : blocks, i2);
    }

    @Override
    public void onBlocksDone(FileObject fo, int i, long[] blocks, int i2) {
        listener.onFilesChunk(fo, i, blocks == null ? new long[0] : blocks, i2);
    }
}
