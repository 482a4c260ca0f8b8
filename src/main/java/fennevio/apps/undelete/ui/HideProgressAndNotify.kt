/*
 * Runs when a restore ends without a caught exception: removes the progress view and, unless
 * aborted, shows the success result for the folder.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.ui.base.RestoreView
import java.io.File

class HideProgressAndNotify(
    private val clicked: RestoreView,
    private val abortRequest: Boolean,
    private val folder: File) : Runnable {
    override fun run() {
        clicked.progress.removeView(clicked.restoreProgress.getView())
        if (!abortRequest) {
            clicked.showRestoreResult(clicked.context, true, folder)
        }
    }
}
