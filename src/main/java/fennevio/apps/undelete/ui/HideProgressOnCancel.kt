package fennevio.apps.undelete.ui

import fennevio.apps.undelete.ui.base.RestoreView
import java.io.File

class HideProgressOnCancel(
    private val clicked: RestoreView,
    private val aborted: Boolean,
    private val folder: File) : Runnable {
    /**
     * It removes the progress view after a failed restore; the failure toast was already shown.
     */
    override fun run() {
        clicked.progress.removeView(clicked.restoreProgress.getView())
    }
}
