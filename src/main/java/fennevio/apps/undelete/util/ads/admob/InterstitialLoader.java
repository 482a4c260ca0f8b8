package fennevio.apps.undelete.util.ads.admob;

import b.b.a_2;
import b.b.b_2;
import b.b.d.e_2;
import b.b.d_2;

import c.e.b.l;

import com.google.android.gms.ads.InterstitialAd;

import fennevio.apps.undelete.util.ads.provider.AdException;
import fennevio.apps.undelete.util.ads.provider.support.AdDisplayHook;

// Shows a loaded interstitial, or fails with AdException when none is ready.
final class InterstitialLoader<T, R> implements e_2<InterstitialAd, b.b.e_2> {

    /**
     * Stateless and shared by every interstitial chain.
     */
    public static final InterstitialLoader INSTANCE = new InterstitialLoader();

    InterstitialLoader() {}

    @Override
    public final a_2 a(final InterstitialAd i) {
        l.b(i, "i");
        return a_2.a ( (d_2) ( new d_2 () {
            public final void a(final b_2 e) {
                l.b(e, "e");
                // The hook runs even when no ad is loaded.
                AdDisplayHook.INSTANCE.beforeShow();
                InterstitialAd ad = i;
                l.a(ad, "i");
                // The stream completes right after show is called, not when the ad is closed. An
                // ad that has not loaded fails with "No ads".
                if (ad.isLoaded()) {
                    if (!e.b()) {
                        i.show();
                    }

                    if (!e.b()) {
                        e.c_();
                    }
                } else {
                    Throwable error = (Throwable)(new AdException("No ads"));
                    if (!e.b()) {
                        e.a(error);
                    }
                }
            }
        } ) );
    }
}
