/*
 * Confirms aborting a running restore with an alert; the implementer supplies isProcessing,
 * abortFlag2 and the progress views that confirmAbort reads and changes.
 */
package fennevio.apps.undelete.ui.base

import android.content.Context
import android.support.v7.view.ActionMode
import fennevio.apps.undelete.config.res.Resources2
import fennevio.apps.undelete.ui.widgets.GrowingLayout
import fennevio.apps.undelete.util.SyncListener
import tiny.lib.ext.android.dialogs.Dialogs
import tiny.lib.threads.DialogBuilders.AlertBuilder
import java.util.concurrent.atomic.AtomicBoolean

interface AbortableRestore {

    object AbortRestoreHelper {

        @JvmStatic
        fun confirmAbort(restore: AbortableRestore): Boolean {
            // Nothing running: true lets the caller go on; otherwise false, and the answer comes
            // later through the dialog's Abort button.
            if (!restore.isProcessing) {
                return true
            }
            Dialogs.INSTANCE.ensureReady()
            val alert = AlertBuilder()
            alert.setTitle(Resources2.string.confirmAbort)
            alert.setMessage(Resources2.string.abortRestore)
            alert.setPositiveButton(Resources2.string.abort) {
                // On the first Abort the flag is still false, so only the title changes and the
                // flag is set; a second Abort finds it set, ends processing and removes the
                // progress view.
                if (restore.abortFlag2.get()) {
                    restore.isProcessing = false
                    restore.progress.removeView(restore.restoreProgress.view)
                }
                restore.restoreProgress.setTitleResource(Resources2.string.message_aborting)
                restore.abortFlag2.set(true)
            }
            alert.setNegativeText(Resources2.string.no)
            alert.create().show()
            return false
        }
    }

    val actionMode: ActionMode?

    val context: Context

    val abortFlag2: AtomicBoolean

    var restoreProgress: ProgressNotifier

    val analyticsTracker: SyncListener

    val progress: GrowingLayout

    var isProcessing: Boolean
}
