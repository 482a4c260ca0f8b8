// Stand-in for AdMob's com.google.android.gms.ads.AdView: an empty view; the ad server fills nothing, so every
// load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main thread as the real SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdListener.postNoFill(adListener);
    }
}
