package fennevio.apps.undelete.ui

import java.io.File

/**
 * This is the posted form of the failure toast, for restores running off the UI thread.
 */
class ReportFailure(
    private val clicked: ScanActivity,
    private val folder: File
) : Runnable {
    override fun run() {
        clicked.showRestoreResult(false, folder)
    }
}
