/*
 * Declares licensing state as static fields, a mode that starts as KeyLicensed, an optional
 * callback and volatile counters and timestamps, plus a native resolveResources method.
 */
package tiny.lib.misc.licensing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@SuppressWarnings("unused")
public class LicenseHelper {
    public static native boolean resolveResources(Context ctx, String[] names, int[] ids);

    public enum LicenseMode {
        KeyLicensed, SelfLicensed
    }

    public interface LicenseCallback {
    }

    @NonNull
    private static LicenseMode licenseMode = LicenseMode.KeyLicensed;
    @Nullable
    private static LicenseCallback callback = null;

    /**
     * volatile makes each read and write visible across threads but doesn't make compound updates
     * such as checkCount++ atomic.
     */
    private static volatile int checkCount = 0;
    private static volatile long lastCheckTime = 0;
    private static volatile long validUntil = 0L;
    private static volatile int responseCode = -1;
}
