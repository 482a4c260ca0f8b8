/*
 * Error-resume function for fetchAds: ignoring the error, it returns the next presenter's state
 * stream, so the chain switches to that presenter after a failure.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.provider.AdController;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class FetchFallbackSource implements Function<Throwable, Observable<AdController.AdState>> {
    final Observable presenterMaybe;

    FetchFallbackSource(Observable maybe) {
        this.presenterMaybe = maybe;
    }

    @Override
    public Observable<AdController.AdState> apply(Throwable t) {
        return presenterMaybe;
    }
}
