// Stand-in for AdMob's com.google.ads.mediation.admob.AdMobAdapter (used only as the key of network extras).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
