/*
 * Turns an InterstitialAd into a Completable that shows it when subscribed: it completes after
 * showing a loaded ad and fails with AdException when none is loaded. It keeps no state, so one
 * shared INSTANCE serves every flatMapCompletable call.
 */
package fennevio.apps.undelete.util.ads.admob;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Function;
import io.reactivex.CompletableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.ads.InterstitialAd;

import fennevio.apps.undelete.util.ads.provider.AdException;
import fennevio.apps.undelete.util.ads.provider.support.AdDisplayHook;

// Shows a loaded interstitial, or fails with AdException when none is ready.
final class InterstitialLoader<T, R> implements Function<InterstitialAd, io.reactivex.CompletableSource> {

    public static final InterstitialLoader INSTANCE = new InterstitialLoader();

    InterstitialLoader() {}

    @Override
    public final Completable apply(final InterstitialAd i) {
        Intrinsics.checkParameterIsNotNull(i, "i");
        // Nothing runs until subscription, and each new subscription shows the ad again if it is
        // still loaded.
        return Completable.create ( (CompletableOnSubscribe) ( new CompletableOnSubscribe () {
            public final void subscribe(final CompletableEmitter e) {
                Intrinsics.checkParameterIsNotNull(e, "e");
                // Runs before the loaded check, so it runs even when no ad is ready.
                AdDisplayHook.INSTANCE.beforeShow();
                InterstitialAd ad = i;
                Intrinsics.checkExpressionValueIsNotNull(ad, "i");
                if (ad.isLoaded()) {
                    if (!e.isDisposed()) {
                        // The show is skipped if the subscriber has already disposed.
                        i.show();
                    }

                    if (!e.isDisposed()) {
                        e.onComplete();
                    }
                } else {
                    // No load is started here. A missing ad simply fails this Completable.
                    Throwable error = (Throwable)(new AdException("No ads"));
                    if (!e.isDisposed()) {
                        e.onError(error);
                    }
                }
            }
        } ) );
    }
}
