package fennevio.apps.undelete.ui

import fennevio.apps.undelete.ui.base.RestoreView
import java.io.File

class HideProgressOnError(
    private val context: RestoreView,
    private val flag: Boolean,
    private val folder: File) : Runnable {
    /**
     * It runs on the Throwable path before the rethrow and shows the failure toast only when not aborted.
     */
    override fun run() {
        context.progress.removeView(context.restoreProgress.getView())
        if (!flag) {
            context.showRestoreResult(context.context, false, folder)
        }
    }
}
