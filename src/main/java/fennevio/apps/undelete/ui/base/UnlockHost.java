package fennevio.apps.undelete.ui.base;

import android.app.Activity;
import android.content.DialogInterface;

import fennevio.apps.undelete.config.res.Resources2.StringIds;
import fennevio.apps.undelete.util.AppSettings;

import java.util.HashSet;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import tiny.lib.log.Log2;
import tiny.lib.misc.blob.EventBus;
import tiny.lib.threads.DialogBuilders;
import tiny.lib.threads.PreferenceContext;

/**
 * Lets a screen gate a feature behind an unlock dialog. The implementer supplies the settings
 * whose flag decides whether the dialog is skipped.
 */
public interface UnlockHost {

    AppSettings getPrefs2();

    /**
     * Either runs onPurchased at once when already unlocked, or shows a dialog offering purchase
     * and/or watching ads.
     */
    void showUnlockDialog(Activity activity, boolean force, int title,
                          int message, int buyText,
                          int cancel,
                          Function1<? super Function0<Unit>, Unit> rewardCallback,
                          boolean watchAds, boolean allowPurchase,
                          Function0<Unit> onPurchased);

    final class UnlockHelper {

        // Fills in the default value of every argument whose bit is set in mask.
        public static void showUnlockDialog(UnlockHost $this, Activity activity, boolean force, int title, int message, int buyText, int cancel, Function1 rewardCallback, boolean watchAds, boolean allowPurchase, Function0 onPurchased, int mask, Object marker) {
            // Each set bit restores one argument's default. For example, mask 66 (2 | 64) resets
            // force to false and rewardCallback to the no-op and keeps every other value as
            // passed.
            if ((mask & 2) != 0) {
                force = false;
            }
            if ((mask & 4) != 0) {
                title = StringIds.restoreFiles;
            }
            if ((mask & 8) != 0) {
                message = StringIds.message_unlock_features_restore;
            }
            if ((mask & 16) != 0) {
                buyText = StringIds.buy;
            }
            if ((mask & 32) != 0) {
                cancel = android.R.string.cancel;
            }
            if ((mask & 64) != 0) {
                rewardCallback = NoOpResultAction.INSTANCE;
            }
            if ((mask & 256) != 0) {
                allowPurchase = true;
            }
            if ((mask & 512) != 0) {
                onPurchased = NoOpPurchasedAction.INSTANCE;
            }
            $this.showUnlockDialog(activity, force, title, message, buyText, cancel, rewardCallback, watchAds, allowPurchase, onPurchased);
        }

        /**
         * The null checks run before the unlock test, so a null callback throws even when no
         * dialog would appear.
         */
        public static void showUnlockDialog(final UnlockHost $this, Activity activity, boolean force, int title, int message, int buyText, int cancel, final Function1<? super Function0<Unit>, Unit> rewardCallback, boolean watchAds, boolean allowPurchase, final Function0<Unit> onPurchased) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(rewardCallback, "rewardCallback");
            Intrinsics.checkParameterIsNotNull(onPurchased, "onPurchased");
            // When forced or when the stored flag is already set, onPurchased runs synchronously
            // on this thread and no dialog is built.
            if (force || $this.getPrefs2().isSortDescending()) {
                onPurchased.invoke();
                return;
            }
            PreferenceContext preferenceContext = PreferenceContext.instance;
            // The returned preferences are discarded; only the call itself happens here.
            preferenceContext.getPreferences();
            DialogBuilders.AlertBuilder dialogBuilder = new DialogBuilders.AlertBuilder();
                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(message);
                // With ads, watching goes on the positive button and buying on the neutral one,
                // and only if allowPurchase is set. Without ads, buying takes the positive button.
                if (watchAds) {
                    if (allowPurchase) {
                        dialogBuilder.setNeutralButton(buyText, new Function1<DialogInterface, Unit>() {
                            @Override
                            public Unit invoke(DialogInterface dialog) {
                                // onPurchased must be queued before the purchase starts so the
                                // purchase_state_changed event finds it. It is not called here.
                                PurchaseStateListener.instance.getPendingCallbacks().add(onPurchased);
                                $this.getPrefs2().startPurchase();
                                return Unit.INSTANCE;
                            }
                        });
                    }
                    dialogBuilder.setPositiveButton(StringIds.watch_ads, new Function1<DialogInterface, Unit>() {
                        @Override
                        public Unit invoke(DialogInterface dialog) {
                            // The reward callback gets onPurchased and alone decides whether to
                            // run it.
                            rewardCallback.invoke(onPurchased);
                            return Unit.INSTANCE;
                        }
                    });
                } else {
                    dialogBuilder.setPositiveButton(buyText, new Function1<DialogInterface, Unit>() {
                        @Override
                        public Unit invoke(DialogInterface dialog) {
                            PurchaseStateListener.instance.getPendingCallbacks().add(onPurchased);
                            $this.getPrefs2().startPurchase();
                            return Unit.INSTANCE;
                        }
                    });
                }
                dialogBuilder.setNegativeText(cancel);
                dialogBuilder.create().show();
        }

    }

    /**
     * Singleton that runs the queued purchase callbacks when purchase_state_changed is posted.
     */
    final class PurchaseStateListener implements EventBus.EventListener {
        public static final PurchaseStateListener instance = new PurchaseStateListener();

        /**
         * Settings are looked up on the first getPrefs call, not when the class loads.
         */
        private static final Lazy prefsLazy = LazyKt.lazy(PreferencesProvider.INSTANCE);

        // Callbacks waiting for a purchase to complete.
        private static final HashSet<Function0<Unit>> pendingCallbacks;

        static {
            // Registration happens during class initialisation, that is, on the first access to
            // instance or to the pending set.
            EventBus.getInstance().register((EventBus.EventListener) instance, true, "purchase_state_changed");
            pendingCallbacks = new HashSet<>();
        }

        private PurchaseStateListener() {
        }

        public final AppSettings getPrefs() {
            return (AppSettings) prefsLazy.getValue();
        }

        /**
         * Returns the live set. Because it is a HashSet, adding the same callback object twice
         * queues it once.
         */
        public final HashSet<Function0<Unit>> getPendingCallbacks() {
            return pendingCallbacks;
        }

        @Override
        public void onEvent(String event, Object... data) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            Intrinsics.checkParameterIsNotNull(data, "data");
            // Any other event name is ignored.
            if (Intrinsics.areEqual((Object) event, (Object) "purchase_state_changed")) {
                Iterator<Function0<Unit>> it = pendingCallbacks.iterator();
                while (it.hasNext()) {
                    Function0<Unit> callback = it.next();
                    try {
                        // The flag is read again for each callback. If it is still unset, the
                        // callback is dropped rather than kept for a later event.
                        if (instance.getPrefs().isSortDescending()) {
                            callback.invoke();
                        }
                    } catch (Exception e) {
                        Log2.error("safeCall", (Throwable) e, new Object[0]);
                    }
                }
                // The set is emptied after every purchase event, whether or not any callback ran.
                pendingCallbacks.clear();
            }
        }
    }
}
