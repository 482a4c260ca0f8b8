/*
 * Success handler for the eager interstitial subscription; it ignores the ad, which later
 * subscribers get from the cached Maybe.
 */
package fennevio.apps.undelete.util.ads.admob;

import io.reactivex.functions.Consumer;

import com.google.android.gms.ads.InterstitialAd;

final class NoOpLoadConsumer implements Consumer<InterstitialAd> {
    public static final NoOpLoadConsumer instance = new NoOpLoadConsumer();

    @Override
    public final void accept(InterstitialAd it) {

    }
}
