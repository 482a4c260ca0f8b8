// Stand-in for AdMob's com.google.android.gms.ads.AdListener (play-services-ads is not served by Maven Central).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
