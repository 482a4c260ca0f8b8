/*
 * Passes the configuration only when its enabled supplier returns true; otherwise showInterstitial
 * completes at once, which also runs its completion callback.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.functions.Predicate;

final class InterstitialReadyPredicate<T> implements Predicate<AdsConfiguration> {
    public static final InterstitialReadyPredicate INSTANCE = new InterstitialReadyPredicate();
    @Override
    public final boolean test(AdsConfiguration adsConfiguration) {
        return ((Boolean)adsConfiguration.getEnabled().invoke()).booleanValue();
    }
}
