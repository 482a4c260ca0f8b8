/*
 * Attaches the restore progress view and sets the initializing title with a status for item 1 of
 * files.size. RestoreFilesAction posts it when a restore starts off the UI thread, mirroring its
 * inline branch for the UI thread.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.config.res.Resources2.StringIds
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.ui.base.RestoreView

class ShowInitialProgress(
    private val context: RestoreView,
    private val files: List<FileObject?>) : Runnable {
    override fun run() {
        context.progress.addView(context.restoreProgress.getView())
        context.restoreProgress.updateProgressTitleEta(-1,
            StringIds.message_initializing,
            context.context.getString(StringIds.restore_files_progress, 1, files.size))
        context.restoreProgress.setTitleResource(StringIds.message_initializing)
    }
}
