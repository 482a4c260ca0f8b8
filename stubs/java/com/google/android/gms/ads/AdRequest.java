// Stand-in for AdMob's com.google.android.gms.ads.AdRequest: nothing is sent, so the extras the app adds are not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    /** Error code the stand-in reports for every load: the ad server returned no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
