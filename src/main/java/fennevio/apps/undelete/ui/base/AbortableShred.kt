/*
 * Asks the user to confirm aborting a running shred; the implementer supplies isShredding,
 * abortFlag and shredProgress, which confirmAbort reads and changes.
 */
package fennevio.apps.undelete.ui.base

import android.support.v7.view.ActionMode
import fennevio.apps.undelete.config.res.Resources2
import fennevio.apps.undelete.ui.widgets.GrowingLayout
import fennevio.apps.undelete.util.SyncListener
import tiny.lib.ext.android.dialogs.Dialogs
import tiny.lib.threads.DialogBuilders.AlertBuilder
import java.util.concurrent.atomic.AtomicBoolean

interface AbortableShred {

    object AbortShredHelper {

        @JvmStatic
        fun confirmAbort(shred: AbortableShred): Boolean {
            // Returns true at once when no shred runs; otherwise the dialog is shown and false is
            // returned, since the choice arrives later.
            if (!shred.isShredding) {
                return true
            }
            Dialogs.INSTANCE.ensureReady()
            val alert = AlertBuilder()
            alert.setTitle(Resources2.string.confirmAbort)
            alert.setMessage(Resources2.string.abortShred)
            alert.setPositiveButton(Resources2.string.abort) {
                // A repeated Abort, after the flag was set by an earlier one, also clears
                // isShredding and takes the progress view out of the layout.
                if (shred.abortFlag.get()) {
                    shred.isShredding = false
                    shred.progress.removeView(shred.shredProgress.view)
                }
                shred.shredProgress.setTitleResource(Resources2.string.message_aborting)
                shred.abortFlag.set(true)
            }
            alert.setNegativeText(Resources2.string.no)
            alert.create().show()
            return false
        }
    }

    val abortFlag: AtomicBoolean

    val analyticsTracker: SyncListener

    val progress: GrowingLayout

    val actionMode: ActionMode?

    val shredProgress: ProgressNotifier

    var isShredding: Boolean
}
