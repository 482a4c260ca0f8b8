/*
 * Picks the folder recovered files are restored into and hands its path to the restore callback.
 * pickRestoreFolder goes through requestRestore, which drops a null file, asks the storage
 * registry for a proposed path, and passes that path as defaultPath to chooseRestorePath on the
 * host. chooseRestorePath first requests external storage read and write permissions, and picks a
 * folder only after a granted result. A saved default folder that the file's accessor reports as
 * possibly writable is used at once; otherwise a folder chooser dialog opens at defaultPath.
 */
package fennevio.apps.undelete.ui.base;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import fennevio.apps.undelete.config.res.Resources2;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import fennevio.apps.undelete.util.PermissionsKt;
import fennevio.apps.undelete.util.StorageRegistry;

/**
 * Host for choosing the folder recovered files are written to; getPrefs supplies the saved folder
 * that is tried before asking the user.
 */
public interface RestoreHost extends PrefsHost {

    /**
     * Thin default that forwards to the static helper with this as host. Implementers may override
     * it, and requestRestore calls it through the host, so an override also applies to
     * pickRestoreFolder.
     */
    default void chooseRestorePath(AdsConsentActivity adsConsentActivity, FileObject fileObject, VolumeInfo volumeInfo, String defaultPath, Function1<? super String, Unit> restore) {
        RestoreHostKt.chooseRestorePath(this, adsConsentActivity, fileObject, volumeInfo, defaultPath, restore);
    }

    /** The folder for restoring fileObject: proposed by the registry, then chosen (see requestRestore). */
    default void pickRestoreFolder(AdsConsentActivity activity, FileObject fileObject, VolumeInfo volumeInfo, Function1<? super String, Unit> restore) {
        RestoreHostKt.requestRestore(this, activity, fileObject, volumeInfo, restore);
    }

    public static final class RestoreHostKt {
        public static void chooseRestorePath(final RestoreHost host, final AdsConsentActivity activity, final FileObject fileObject, final VolumeInfo volumeInfo, final String defaultPath, final Function1<? super String, Unit> restore) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(defaultPath, "defaultPath");
            Intrinsics.checkParameterIsNotNull(restore, "restore");
            // Once storage access is granted, restores straight into the saved folder if it is writable, else lets the user pick one
            final class PermissionCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
                PermissionCallback() {
                    super(1);
                }

                @Override
                public Unit invoke(Boolean obj) {
                    onResult(obj.booleanValue());
                    return Unit.INSTANCE;
                }

                public final void onResult(boolean granted) {
                    // chooseRestorePath does not null-check fileObject itself, so a null file ends
                    // here silently, like a denied permission, and restore is never called.
                    if (fileObject == null || !granted) {
                        return;
                    }
                    // The callback is registered on the activity before either branch, so it is
                    // already in place when the chooser dialog is shown below.
                    activity.setFolderCallback(restore);
                    if (host.getPrefs().getDefaultFolder() != null) {
                        FileSystemControl accessor = fileObject.getAccessor();
                        String folder = host.getPrefs().getDefaultFolder();
                        if (folder == null) {
                            Intrinsics.throwNpe();
                        }
                        // The saved path is checked with canPossiblyWrite; when that returns
                        // false, control falls through to the dialog instead of restoring.
                        if (accessor.canPossiblyWrite(folder)) {
                            Function1<? super String, Unit> restoreCallback = restore;
                            String folder2 = host.getPrefs().getDefaultFolder();
                            if (folder2 == null) {
                                Intrinsics.throwNpe();
                            }
                            restoreCallback.invoke(folder2);
                            return;
                        }
                    }
                    // Both casts require the activity to be an AppCompatActivity and a
                    // FragmentActivity, or a ClassCastException is thrown here. The dialog lets
                    // the user create new folders.
                    new UFolderChooserDialog.Builder((AppCompatActivity) activity).initialPath(defaultPath).allowNewFolder(true, Resources2.StringIds.new_folder).build().show((FragmentActivity) activity);
                }
            }
            // The same cast rule applies here. The callback receives the Boolean result that
            // PermissionsKt reports.
            PermissionsKt.requestPermissions((FragmentActivity) activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback());
        }

        public static void requestRestore(RestoreHost host, AdsConsentActivity activity, FileObject fileObject, VolumeInfo volumeInfo, Function1<? super String, Unit> restore) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(restore, "restore");
            if (fileObject == null) {
                return;
            }
            String proposed = StorageRegistry.instance.getDefaultPath(fileObject, volumeInfo);
            host.chooseRestorePath(activity, fileObject, volumeInfo, proposed, restore);
        }
    }
}
