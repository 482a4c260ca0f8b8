package fennevio.apps.undelete.ui

import java.io.File

class HideProgressOnCancel(
    private val clicked: ScanActivity,
    private val aborted: Boolean,
    private val folder: File) : Runnable {
    /**
     * It removes the progress view and toasts only when the restore was not aborted.
     */
    override fun run() {
        clicked.progressLayout.removeView(clicked.progressDisplay.getView())
        if (!aborted) {
            clicked.showRestoreToast(true, folder)
        }
    }
}
