/*
 * Lets the configuration through only when its enabled supplier returns true; when false,
 * showBanner completes without asking any presenter.
 */
package fennevio.apps.undelete.util.ads;

import io.reactivex.functions.Predicate;

final class BannerReadyPredicate<T> implements Predicate<AdsConfiguration> {
    public static final BannerReadyPredicate INSTANCE = new BannerReadyPredicate();
    @Override
    public final boolean test(AdsConfiguration adsConfiguration) {
        return ((Boolean)adsConfiguration.getEnabled().invoke()).booleanValue();
    }
}
