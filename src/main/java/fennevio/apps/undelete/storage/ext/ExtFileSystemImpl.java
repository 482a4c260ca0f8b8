/*
 * Ext volume driver: FileSystemImplBase does the common work, and this class adds only an
 * initialization step that checks the volume's metadata through fs.
 */
package fennevio.apps.undelete.storage.ext;

import android.content.Context;
import android.os.RemoteException;

import fennevio.apps.undelete.config.AppResources;
import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.base.FileSystemImplBase;

import java.util.List;

public class ExtFileSystemImpl extends FileSystemImplBase {

    public ExtFileSystemImpl(Context context, ExtFileSystem fs, VolumeInfo volume, List<String> analyzers) {
        super(context, fs, volume, analyzers);
    }

    /** Loads the superblock and the metadata; a volume that fails is reported as unreadable. */
    @Override
    protected boolean onInitialize(ScanListener listener) {
        if (fs.verifyMetadata()) {
            return true;
        }
        // The listener can throw RemoteException; it is dropped here so the method still returns
        // false and the volume is still rejected.
        try {
            listener.onError(1, getContext().getString(AppResources.StringResources.message_fs_failed_read));
        } catch (RemoteException ignored) {
        }
        return false;
    }
}
