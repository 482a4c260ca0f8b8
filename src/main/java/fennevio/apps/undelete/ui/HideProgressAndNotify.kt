package fennevio.apps.undelete.ui

import java.io.File

class HideProgressAndNotify(
    private val clicked: ScanActivity,
    private val abortRequest: Boolean,
    private val folder: File) : Runnable {
    override fun run() {
        clicked.progress.removeView(clicked.restoreProgress.getView())
        // An aborted restore removes the progress view without the success toast.
        if (!abortRequest) {
            clicked.showRestoreResult(true, folder)
        }
    }
}
