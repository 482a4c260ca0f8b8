package fennevio.apps.undelete.storage.svc.session;

import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;

/**
 * One volume opened in the storage service for a scan: pause, resume and close of the scan, and
 * whether the volume can be written (needed to shred found files).
 */
public final class ScanSession {
    private final FileSystemControl control;
    private final VolumeInfo volume;
    private boolean closed;

    public ScanSession(FileSystemControl control, VolumeInfo volume) {
        this.control = control;
        this.volume = volume;
    }

    public FileSystemControl getControl() {
        return control;
    }

    public VolumeInfo getVolume() {
        return volume;
    }

    public boolean isPaused() {
        return control.isPaused();
    }

    public void pause() {
        control.pauseScan();
    }

    public void resume() {
        control.resumeScan();
    }

    public boolean getSupportsShred() {
        return control.isWriteable();
    }

    /** Closes the volume in the service; later calls do nothing. */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            control.close2();
        }
    }
}
