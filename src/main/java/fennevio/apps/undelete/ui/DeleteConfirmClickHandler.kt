package fennevio.apps.undelete.ui

import android.content.DialogInterface
import fennevio.apps.undelete.util.AppSettings
import fennevio.apps.undelete.util.StorageRegistry
import tiny.lib.misc.blob.EventBus
import tiny.lib.threads.DialogBuilders.ChoiceBuilder

/** Saves the chosen sort settings, refreshes the storage and announces the change. */
class DeleteConfirmClickHandler(private val choice: ChoiceBuilder, private val activity: ScanActivity) :
    (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // Ascending applies only when the tapped button is the negative one; any other gives
        // Descending.
        activity.prefs.setSortOrder(
        if (which == choice.negativeId)
            AppSettings.SORT_KEYS.orderAsc
        else
            AppSettings.SORT_KEYS.orderDesc)

        activity.prefs.sortMode = choice.selectedIndex

        // The event fires only after refresh() returns.
        StorageRegistry.instance.refresh()
        EventBus.fire(ScanActivity.sortChangedEvent, ScanActivity.sortChangedEvent)
    }
}
