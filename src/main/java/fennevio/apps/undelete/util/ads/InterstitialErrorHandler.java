/*
 * Logs a warning naming the presenter whose interstitial request failed or hit its timeout; after
 * it runs, the fallback chain hands over to the next presenter.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.provider.AdController;

import io.reactivex.functions.Consumer;

final class InterstitialErrorHandler<T> implements Consumer<Throwable> {
    final AdController presenter;
    @Override
    public final void accept(Throwable error) {
        AdsPresenterManager.getLog().warn("showInterstitial(): presenter: " + presenter.getProvider().getName(), error);
    }
    InterstitialErrorHandler(AdController adController) {
        this.presenter = adController;
    }
}
