package fennevio.apps.undelete.util.ads.admob;

import b.b.d.d_2;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Load success handler that does nothing with the ad.
 */
final class NoOpLoadConsumer implements d_2<InterstitialAd> {
    public static final NoOpLoadConsumer instance = new NoOpLoadConsumer();

    @Override
    public final void a(InterstitialAd it) {

    }
}
