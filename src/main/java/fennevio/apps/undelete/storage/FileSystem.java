package fennevio.apps.undelete.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * An opened volume in the storage service: scans, block access, saving found files, mount.
 * Implemented by FileSystemImplBase; callers hold it in the service process.
 */
public interface FileSystem extends IInterface {

    abstract class Stub extends Binder implements FileSystem {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.FileSystem";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind binder, or null when it lives in another process. */
        public static FileSystem asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof FileSystem ? (FileSystem) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void performFastScan(ScanListener listener);

    void performDeepScan(ScanListener listener, int step, int[] types);

    void abortFastScan();

    void abortDeepScan();

    void pauseScan();

    void resumeScan();

    boolean isPaused();

    boolean readBlock(long block, byte[] data);

    boolean writeBlock(long block, byte[] data);

    boolean isBlockAllocated(long block);

    long getBlocksCount();

    int getBlockSize();

    VolumeInfo getVolume();

    boolean canPossiblyWrite(String path);

    boolean saveFile(FileObject file, String target, SaveListener listener);

    ParcelFileDescriptor openFileDescriptor(String path) throws RemoteException;

    void mount(String device, String mountPoint, int opt1, int opt2, int opt3);

    String getMountPoint();

    boolean isWriteable();

    void flush();

    void close();
}
