package tiny.lib.root.dex;

import android.os.Build;

public final class DexSupport {

    private DexSupport() {
    }

    /** ART (Android 5.0 and later) loads every classesN.dex of an APK by itself. */
    public static boolean hasNativeMultidex() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
