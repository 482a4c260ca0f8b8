package fennevio.apps.undelete.ui

import java.io.File

class HideProgressOnError(
    private val context: ScanActivity,
    private val flag: Boolean,
    private val folder: File) : Runnable {
    /**
     * It runs on the Throwable path before the rethrow and toasts only when not aborted.
     */
    override fun run() {
        context.progressLayout.removeView(context.progressDisplay.getView())
        if (!flag) {
            context.showRestoreToast(true, folder)
        }
    }
}
