/*
 * Exposes a storage FileSystem to remote callers through the ipc FileSystemStub. Nearly every call
 * is passed straight to the wrapped file system. The scan and save calls differ: they wrap the
 * caller's ScanCallbacks or SaveContinuation in a listener stub that the file system can report
 * to. close2 also differs, because it maps to close.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.VolumeInfo;

public final class FileSystemBinder extends fennevio.apps.undelete.storage.svc.ipc.FileSystem.FileSystemStub {
    private final FileSystem fs;

    public FileSystemBinder(FileSystem fs) {
        this.fs = fs;
    }

    @Override
    public void startFastScan(ScanCallbacks listener) {
        // A new FastScanListener is made for each call, so each scan reports only to the callbacks
        // passed with it.
        fs.performFastScan(new FastScanListener(listener));
    }

    @Override
    public void startDeepScan(ScanCallbacks listener, int type, int[] types) {
        // type and the types array go through unchanged; their meaning is left to the wrapped file
        // system.
        fs.performDeepScan(new DeepScanListener(listener), type, types);
    }

    @Override
    public void abortFastScan() {
        fs.abortFastScan();
    }

    @Override
    public void abortDeepScan() {
        fs.abortDeepScan();
    }

    @Override
    public void pauseScan() {
        fs.pauseScan();
    }

    @Override
    public void resumeScan() {
        fs.resumeScan();
    }

    @Override
    public boolean isPaused() {
        return fs.isPaused();
    }

    @Override
    public boolean readBlock(long blocknum, byte[] data) {
        return fs.readBlock(blocknum, data);
    }

    @Override
    public boolean writeBlock(long blocknum, byte[] data) {
        return fs.writeBlock(blocknum, data);
    }

    @Override
    public boolean isBlockAllocated(long blocknum) {
        return fs.isBlockAllocated(blocknum);
    }

    @Override
    public boolean isWriteable() {
        return fs.isWriteable();
    }

    @Override
    public long getBlocksCount() {
        return fs.getBlocksCount();
    }

    @Override
    public int getBlockSize() {
        return fs.getBlockSize();
    }

    @Override
    public VolumeInfo getVolume() {
        VolumeInfo volume = fs.getVolume();
        return volume;
    }

    @Override
    public boolean canPossiblyWrite(String path) {
        return fs.canPossiblyWrite(path);
    }

    @Override
    public boolean saveFile(FileObject fo, String path, SaveContinuation listener) {
        // Progress from the save reaches the continuation through BlockListener, which returns the
        // continuation's answer to each onSave call.
        return fs.saveFile(fo, path, new BlockListener(listener));
    }

    @Override
    public void mount(String fs, String path, int i, int i2, int i3) {
        // The parameter fs shadows the field, so this.fs is needed to reach the wrapped file
        // system.
        this.fs.mount(fs, path, i, i2, i3);
    }

    @Override
    public String getMountPoint() {
        String mountPoint = fs.getMountPoint();
        return mountPoint;
    }

    @Override
    public void flush() {
        fs.flush();
    }

    @Override
    public void close2() {
        fs.close();
    }
}
