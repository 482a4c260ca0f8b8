// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardItem (type only).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
