/*
 * Error-resume function for the interstitial chain: whatever the error, it returns the next
 * presenter's request, so a failure passes to the following presenter.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

final class InterstitialFallbackSource<T, R> implements Function<Throwable, CompletableSource> {
    final Completable presenterCompletable;
    @Override
    public final Completable apply(Throwable it) {
        return presenterCompletable;
    }
    InterstitialFallbackSource(Completable completable) {
        this.presenterCompletable = completable;
    }
}
