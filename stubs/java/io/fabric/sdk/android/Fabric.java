// Stand-in for Fabric's io.fabric.sdk.android.Fabric: only notes that it was started; reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile Fabric singleton;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
