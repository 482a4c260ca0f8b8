package fennevio.apps.undelete.ui.base

import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.VolumeInfo

/**
 * The restore host under the names the scan screen uses: a [RestoreView] whose restore of the
 * selected files is its own restoreSelected.
 */
interface RestorePathHost : RestoreView {

    /** Picks the folder for files and restores them there. */
    fun restoreSelected(files: List<FileObject>?)

    override fun restoreFiles(files: List<FileObject>) = restoreSelected(files)

    /** The folder for restoring file: [RestoreHost.pickRestoreFolder]. */
    fun pickRestoreLocation(activity: AdsConsentActivity, file: FileObject?, volume: VolumeInfo?, restore: (String) -> Unit) =
            pickRestoreFolder(activity, file, volume, restore)

    /** Restores files into path: [RestoreView.restoreToPath]. */
    fun restore(files: List<FileObject>?, path: String, progress: ProgressNotifier) =
            restoreToPath(files ?: emptyList(), path, progress)
}
