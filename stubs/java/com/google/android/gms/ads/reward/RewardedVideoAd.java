// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardedVideoAd: never loads (no fill), so a load ends in
// onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * An empty body: the SDK's show plays a loaded rewarded video, but here there is never one to
     * play.
     */
    public void show() {
    }

    public void destroy(Context context) {
        listener = null;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
