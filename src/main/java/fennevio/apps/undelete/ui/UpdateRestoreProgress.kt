/*
 * Sets the restore status to the one-based position out of list.size, so index 0 of 5 reads as
 * item 1 of 5; posted for each file when copying runs off the UI thread.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.config.res.Resources2.StringIds
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.ui.base.RestoreView

class UpdateRestoreProgress(
    private val index: Int,
    private val activity: RestoreView,
    private val list: List<FileObject?>,
    private val copiedPaths: ArrayList<String>) : Runnable {

    override fun run() {
        activity.restoreProgress.setStatus(activity.context.getString(StringIds.restore_files_progress, index + 1, list.size))
    }
}
