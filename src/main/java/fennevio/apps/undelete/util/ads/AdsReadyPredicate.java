/*
 * Passes the configuration only when its enabled supplier returns true; when false, fetchAds
 * completes without emitting any state.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.functions.Predicate;

final class AdsReadyPredicate<T> implements Predicate<AdsConfiguration> {
    public static final AdsReadyPredicate INSTANCE = new AdsReadyPredicate();
    @Override
    public final boolean test(AdsConfiguration adsConfiguration) {
        return ((Boolean)adsConfiguration.getEnabled().invoke()).booleanValue();
    }
}
