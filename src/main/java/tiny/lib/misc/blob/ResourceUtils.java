/*
 * Resolves Android resources by name at run time through Resources.getIdentifier, returning 0 or a
 * caller-supplied default when a name doesn't resolve. getCachedString keeps getStringOr results
 * in a static cache keyed by resource name, and dpToPx reads display metrics from ExFactory.
 */
package tiny.lib.misc.blob;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import tiny.lib.misc.ExFactory;

import java.util.HashMap;

@SuppressWarnings("unused")
public class ResourceUtils {
    /**
     * Converts a value in dp to pixels using the display density.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics metrics = ExFactory.getResources().getDisplayMetrics();
        // Math.round rounds halves up: 3 dp at density 1.5 is 4.5, giving 5 px.
        return Math.round(dp * metrics.density);
    }

    /**
     * Holds the first result per key for the life of the process, defaults included, so a
     * different defVal on a later call is ignored.
     */
    @NonNull
    private static HashMap<String, String> stringCache = new HashMap<>();
    @NonNull
    private static HashMap<String, String> resourceNames = new HashMap<>();

    /**
     * getIdentifier returns 0 when nothing matches, so 0 covers both a null Resources and a
     * missing name.
     */
    public static int getResourceId(@Nullable Resources res, String packageName, String resType, String resName) {
        if (res == null) return 0;
        return res.getIdentifier(resName, resType, packageName);
    }

    public static int getResourceIdFor(@Nullable Context ctx, String resType, String resName) {
        if (ctx == null) return 0;
        Resources res = ctx.getResources();
        String packageName = ctx.getPackageName();
        return getResourceId(res, packageName, resType, resName);
    }

    public static String getStringOr(@NonNull Context ctx, String resName, String defValue) {
        int id = getResourceIdFor(ctx, "string", resName);
        if (id == 0) {
            return defValue;
        }
        try {
            return ctx.getString(id);
        } catch (Resources.NotFoundException x) {
            return defValue;
        }
    }

    @NonNull
    public static String getStringFormatted(@NonNull Context ctx, String resName, @NonNull String defFormat, Object... formatParams) {
        int id = getResourceIdFor(ctx, "string", resName);
        if (id == 0) {
            return String.format(defFormat, formatParams);
        }
        try {
            return ctx.getString(id, formatParams);
        } catch (Resources.NotFoundException x) {
            return String.format(defFormat, formatParams);
        }
    }

    /**
     * "R.string.app_name" resolves in the context's own package with type string and name
     * app_name; a leading non-R segment is the package, so "android.R.drawable.ic_x" gives package
     * android and type drawable. The package is taken from one segment only, and too few segments
     * throw inside the try and give 0.
     */
    public static int getResourceIdFromPath(@NonNull Context ctx, @NonNull String mmd) {
        try {
            int start = 0;
            String[] segments = mmd.split("\\.");
            if (segments != null && segments.length > 0) {
                String pkgName;
                if (!segments[0].equals("R")) {
                    pkgName = segments[0];
                    start += 1;
                } else {
                    pkgName = ctx.getPackageName();
                }
                String resType = segments[start + 1];
                String resName = segments[start + 2];
                return ctx.getResources().getIdentifier(resName, resType, pkgName);
            }
        }
        catch (Exception e) {}
        return 0;
    }

    public static int getIntegerResource(@NonNull Context ctx, String resName, int defValue) {
        int id = getResourceIdFor(ctx, "integer", resName);
        if (id == 0) {
            return defValue;
        }
        // Unlike the string lookups, a NotFoundException here is not caught and reaches the
        // caller.
        return ctx.getResources().getInteger(id);
    }

    public static String getCachedString(@NonNull Context ctx, String key, String defVal) {
        // Uses containsKey rather than a null check on get, so a cached null default is not looked
        // up again.
        if (!stringCache.containsKey(key)) {
            stringCache.put(key, getStringOr(ctx, key, defVal));
        }
        return stringCache.get(key);
    }
}
