/*
 * Declares the client-side view of the remote file system: the scan, block, save, mount and
 * lifecycle calls that FileSystemBinder forwards. The object that implements it also exposes its
 * binder through BinderHolder.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.VolumeInfo;
import tiny.root.runtime.BinderHolder;

public interface FileSystemControl extends BinderHolder {

    void startFastScan(ScanCallbacks listener);

    void startDeepScan(ScanCallbacks listener, int type, int[] types);

    /**
     * FileSystemBinder forwards these int parameters unchanged to the file system's mount.
     */
    void mount(String fs, String mountPoint, int readOnly, int param, int immediate);

    boolean isBlockAllocated(long blockNumber);

    boolean readBlock(long blockNumber, byte[] bytes);

    boolean saveFile(FileObject fileObject, String fileName, SaveContinuation listener);

    boolean canPossiblyWrite(String fileName);

    void abortFastScan();

    void abortDeepScan();

    boolean writeBlock(long blockNumber, byte[] bytes);

    void pauseScan();

    void resumeScan();

    boolean isPaused();

    boolean isWriteable();

    long getBlocksCount();

    int getBlockSize();

    VolumeInfo getVolume();

    String getMountPoint();

    void flush();

    void close2();
}
