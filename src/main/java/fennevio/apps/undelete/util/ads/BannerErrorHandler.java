/*
 * Logs a warning naming the presenter whose banner request failed or timed out; the chain then
 * moves to the next presenter, so this is not yet the final error.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.provider.AdController;

import io.reactivex.functions.Consumer;

final class BannerErrorHandler<T> implements Consumer<Throwable> {
    final AdController presenter;
    @Override
    public final void accept(Throwable error) {
        AdsPresenterManager.getLog().warn("showBanner(): error, presenter: " + presenter.getProvider().getName(), error);
    }
    BannerErrorHandler(AdController adController) {
        this.presenter = adController;
    }
}
