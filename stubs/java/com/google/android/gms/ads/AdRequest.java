// Stand-in for AdMob's com.google.android.gms.ads.AdRequest: holds the extras the app adds; nothing is sent.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    /** Error code the stand-in reports for every load: the ad server returned no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        return extras.get(adapter);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(extras));
        }
    }
}
