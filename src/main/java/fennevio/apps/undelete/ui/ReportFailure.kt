/*
 * Shows the failed-restore result for the folder; posted through ExFactory when a restore fails
 * off the UI thread.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.ui.base.RestoreView
import java.io.File

class ReportFailure(
    private val clicked: RestoreView,
    private val folder: File
) : Runnable {
    override fun run() {
        clicked.showRestoreResult(clicked.context, false, folder)
    }
}
