/*
 * Declares what a storage service offers: version, volumes, file lookup, opening databases, file
 * systems, streams and data sources, mounting, shredding a path and quitting, with a status
 * constant and a shared holder.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.VolumeInfo;

import tiny.root.runtime.BinderHolder;

public interface StorageService extends BinderHolder {
    int getVersion();

    VolumeInfo[] getVolumes();

    RemoteFileInfo getFile(String path);

    Database openDatabase(String path);

    FileSystemControl openFileSystem(VolumeInfo volume, boolean useGenericMode, String[] analyzers);

    RemoteStream openStream(String path);

    boolean mount(String fs, String mountPoint, int uid, int gid, int mode);

    RemoteRandomAccess openDataSource(String path);

    void quit();

    void shred(String path);

    final class Holder {
        static final StorageService.Holder INSTANCE;

        static {
            // Built once in the static initializer; with the constructor private, this is the only
            // Holder, exposed as StorageService.INSTANCE.
            INSTANCE = new StorageService.Holder();
        }

        private Holder() {
        }
    }

    int STATUS_OK = 1;
    StorageService.Holder INSTANCE = StorageService.Holder.INSTANCE;
}
