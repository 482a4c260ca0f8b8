/*
 * Logs at info level the name of the presenter whose interstitial completed; it is attached to
 * each presenter's request, so only a succeeding presenter triggers it.
 */
package fennevio.apps.undelete.util.ads;

import fennevio.apps.undelete.util.ads.provider.AdController;

import io.reactivex.functions.Action;

final class InterstitialCompleteHandler implements Action {
    final AdController presenter;
    @Override
    public final void run() {
        AdsPresenterManager.getLog().info("showInterstitial(): complete, presenter: " + presenter.getProvider().getName());
    }
    InterstitialCompleteHandler(AdController adController) {
        this.presenter = adController;
    }
}
