/*
 * Gates a paid feature behind a dialog. When forced, or when the prefs check isSortDescending
 * holds, the purchased action runs at once. Otherwise an alert offers to buy or, if enabled, to
 * watch a rewarded ad. Buying queues the action in the one shared set of PurchaseStateListener and
 * then starts the purchase through the prefs. That listener takes purchase_state_changed from the
 * event bus, runs the queued actions if the check now holds, and empties the set either way.
 */
package fennevio.apps.undelete.ui.base

import android.app.Activity
import fennevio.apps.undelete.config.res.Resources2.StringIds
import fennevio.apps.undelete.util.AppSettings
import tiny.lib.log.Log2
import tiny.lib.misc.blob.EventBus
import tiny.lib.threads.DialogBuilders
import tiny.lib.threads.PreferenceContext

interface UnlockHost : PrefsHost {

    /**
     * Forwards to UnlockHelper. showRewardOption becomes its watchAds flag and rewardAvailable its
     * allowPurchase flag, so the defaults show only a buy button and cancel.
     */
    fun showUnlockDialog(activity: Activity, force: Boolean = false, titleRes: Int = StringIds.restoreFiles,
                         messageRes: Int = StringIds.message_unlock_features_restore, buttonRes: Int = StringIds.buy,
                         cancelRes: Int = android.R.string.cancel,
                         rewardCallback: (() -> Unit) -> Unit = NoOpResultAction.INSTANCE as (() -> Unit) -> Unit,
                         showRewardOption: Boolean = false, rewardAvailable: Boolean = true,
                         onPurchased: () -> Unit = NoOpPurchasedAction.INSTANCE as () -> Unit) =
            UnlockHelper.showUnlockDialog(this, activity, force, titleRes, messageRes, buttonRes, cancelRes,
                    rewardCallback, showRewardOption, rewardAvailable, onPurchased)

    object UnlockHelper {

        @JvmStatic
        fun showUnlockDialog(host: UnlockHost, activity: Activity, force: Boolean, title: Int, message: Int, buyText: Int,
                             cancel: Int, rewardCallback: (() -> Unit) -> Unit, watchAds: Boolean, allowPurchase: Boolean,
                             onPurchased: () -> Unit) {
            // force=true skips the check, and nothing is shown when the action is already allowed.
            if (force || host.prefs.isSortDescending()) {
                onPurchased()
                return
            }
            PreferenceContext.instance.getPreferences()
            val dialogBuilder = DialogBuilders.AlertBuilder()
            dialogBuilder.setTitle(title)
            dialogBuilder.setMessage(message)
            // With watchAds, buying moves to the neutral button and appears only when
            // allowPurchase is true. The positive button hands onPurchased to rewardCallback,
            // which decides whether to call it.
            if (watchAds) {
                if (allowPurchase) {
                    dialogBuilder.setNeutralButton(buyText) {
                        // The action is queued before startPurchase, so it is already waiting if
                        // purchase_state_changed arrives.
                        PurchaseStateListener.instance.pendingCallbacks.add(onPurchased)
                        host.prefs.startPurchase()
                    }
                }
                dialogBuilder.setPositiveButton(StringIds.watch_ads) {
                    rewardCallback(onPurchased)
                }
            } else {
                dialogBuilder.setPositiveButton(buyText) {
                    PurchaseStateListener.instance.pendingCallbacks.add(onPurchased)
                    host.prefs.startPurchase()
                }
            }
            dialogBuilder.setNegativeText(cancel)
            dialogBuilder.create().show()
        }
    }

    class PurchaseStateListener private constructor() : EventBus.EventListener {
        companion object {
            @JvmField
            val instance = PurchaseStateListener()

            /**
             * Settings are looked up on the first prefs call, not when the class loads.
             */
            private val prefsLazy = lazy(PreferencesProvider.INSTANCE)

            /**
             * Callbacks waiting for a purchase to complete. Because it is a HashSet, adding the
             * same callback object twice queues it once.
             */
            private val pendingCallbacks = HashSet<() -> Unit>()

            init {
                // Runs once, when the companion is first used; purchase events sent before that do
                // not reach this listener.
                EventBus.register(instance, true, "purchase_state_changed")
            }
        }

        val prefs: AppSettings
            get() = prefsLazy.value as AppSettings

        /** Returns the live set. */
        val pendingCallbacks: HashSet<() -> Unit>
            get() = Companion.pendingCallbacks

        override fun onEvent(event: String, vararg data: Any?) {
            if (event == "purchase_state_changed") {
                for (callback in pendingCallbacks) {
                    try {
                        // The check is made per callback at event time, and a callback is skipped
                        // while it fails. An exception is only logged, so the remaining callbacks
                        // still run.
                        if (instance.prefs.isSortDescending()) {
                            callback()
                        }
                    } catch (e: Exception) {
                        Log2.error("safeCall", e as Throwable, *arrayOfNulls<Any>(0))
                    }
                }
                // Cleared after every purchase_state_changed, so skipped callbacks are dropped and
                // not retried on a later event.
                pendingCallbacks.clear()
            }
        }
    }
}
