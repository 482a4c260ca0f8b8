/*
 * Fat volume driver: FileSystemImplBase does all the work, and initialization adds no check of its
 * own.
 */
package fennevio.apps.undelete.storage.fat;

import android.content.Context;

import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.base.FileSystemImplBase;

import java.util.List;

public class FatFileSystemImpl extends FileSystemImplBase {

    public FatFileSystemImpl(Context context, FatFileSystem fs, VolumeInfo volume, List<String> analyzers) {
        super(context, fs, volume, analyzers);
    }

    /**
     * Returns true without touching the listener, so no volume is rejected here.
     */
    @Override
    protected boolean onInitialize(ScanListener listener) {
        return true;
    }
}
