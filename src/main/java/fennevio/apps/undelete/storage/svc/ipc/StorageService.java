package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.VolumeInfo;

import tiny.root.runtime.BinderHolder;

public interface StorageService extends BinderHolder {
    int getState();

    VolumeInfo[] getRoots();

    DatabaseStatus getDetails(String path);

    Database getFileInfo(String path);

    FileSystemControl scan(VolumeInfo volume, boolean useCase, String[] patterns);

    RemoteStream getEntry(String path);

    boolean save(String destinationPath, String fileName, int zipLevel, int flags,
            int bufferSize);

    RemoteRandomAccess openDataSource(String path);

    void cancel();

    void delete(String path);

    /**
     * The private constructor means the single instance is created only in the static block and
     * exposed as StorageService.INSTANCE.
     */
    final class Holder {
        static final StorageService.Holder INSTANCE;

        static {
            INSTANCE = new StorageService.Holder();
        }

        private Holder() {
        }
    }

    int STATUS_OK = 1;
    StorageService.Holder INSTANCE = StorageService.Holder.INSTANCE;
}
