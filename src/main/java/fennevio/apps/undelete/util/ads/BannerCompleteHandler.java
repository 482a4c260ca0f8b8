/*
 * Logs at info level which presenter's banner completed; it is attached to each presenter's
 * request, so only the presenter that succeeded triggers it.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.provider.AdController;

import io.reactivex.functions.Action;

final class BannerCompleteHandler implements Action {
    final AdController presenter;
    @Override
    public final void run()  {
        AdsPresenterManager.getLog().info("showBanner(): complete, presenter: " + presenter.getProvider().getName());
    }
    BannerCompleteHandler(AdController adController) {
        this.presenter = adController;
    }
}
