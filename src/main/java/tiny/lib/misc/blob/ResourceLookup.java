/*
 * Resolves fully qualified names such as android.R.string.ok to integer ids by reflection. The
 * name is split into an R inner class and a field, the class is loaded as R$inner and cached per
 * prefix, and the static field's int value is cached by full name. With throwOnMissing false,
 * unknown prefixes and missing fields give the caller's default, but malformed names, classes that
 * cannot be loaded and values that cannot be read still throw.
 */
package tiny.lib.misc.blob;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Finds Android framework resources by fully qualified name.
 */
public class ResourceLookup {

    /**
     * Defaults to false. When true, unknown prefixes and missing fields throw instead of giving
     * null or the default.
     */
    private static boolean throwOnMissing;
    @NonNull
    private static final HashMap<String, Class<?>> internalClasses = new HashMap<String, Class<?>>();
    @NonNull
    private static final HashMap<String, Class<?>> androidClasses = new HashMap<String, Class<?>>();
    @NonNull
    private static final HashMap<String, Object> resourceValues = new HashMap<String, Object>();

    /**
     * Concatenates without a separator, so packageName must end with '$': "android.R$" + "string"
     * gives "android.R$string". A class that is not found always throws, whatever throwOnMissing
     * says.
     */
    @NonNull
    private static Class<?> loadClass(String packageName, String className) {
        final String fullName = packageName + className;
        Class result = null;
        try {
            result = Class.forName(fullName);
        } catch (Exception e) {
            throw new RuntimeException("Can't find class '" + fullName + "'");
        }
        return result;
    }

    @NonNull
    private static Class<?> loadCachedClass(@NonNull HashMap<String, Class<?>> cacheCollection, String className, String fullName) {
        Class<?> result = cacheCollection.get(className);
        if (result != null)
            return result;
        result = loadClass(fullName, className);
        cacheCollection.put(className, result);
        return result;
    }

    @Nullable
    private static Field findResourceField(@NonNull String fqResName) {
        final String prefix;
        final String appPrefix;
        final HashMap<String, Class<?>> cacheCollection;
        if (fqResName.startsWith("com.android.internal.R.")) {
            cacheCollection = internalClasses;
            prefix = "com.android.internal.R.";
            appPrefix = "com.android.internal.R$";
        } else if (fqResName.startsWith("android.R.")) {
            cacheCollection = androidClasses;
            prefix = "android.R.";
            appPrefix = "android.R$";
        } else {
            if (throwOnMissing)
                throw new RuntimeException("Unknown prefix of resource '" + fqResName + "'");
            else
                return null;
        }
        // Example: "android.R.string.ok" leaves "string.ok"; idx is 6, so the class is "string"
        // and the field is "ok". A name with no dot after the prefix, or with an empty class part,
        // throws even when throwOnMissing is false.
        String inner = fqResName.substring(prefix.length());
        final int idx = inner.indexOf('.');
        if (idx < 1)
            throw new RuntimeException("Not a valid fq resource name " + fqResName);
        Class<?> resClass = loadCachedClass(cacheCollection, inner.substring(0, idx), appPrefix);
        String fieldName = inner.substring(idx + 1);
        Field result = null;
        try {
            result = resClass.getDeclaredField(fieldName);
            // setAccessible allows the field to be read even if it is not public.
            result.setAccessible(true);
        } catch (Exception e) {
            if (throwOnMissing)
                throw new RuntimeException("Can't find resource " + fqResName, e);
            else
                return null;
        }
        return result;
    }

    public static int getResourceId(@Nullable String fqResName) {
        return getResourceId(fqResName, 0);
    }

    public static int getResourceId(@Nullable String fqResName, int defaultValue) {
        if (fqResName == null)
            throw new NullPointerException("fqResName is null");
        // A cached id is returned without reflection. A miss that returns defaultValue is not
        // cached, so it repeats the lookup on each call.
        Integer value = (Integer) resourceValues.get(fqResName);
        if (value != null)
            return value.intValue();
        Field field = findResourceField(fqResName);
        if (field == null) {
            if (throwOnMissing)
                throw new RuntimeException("Can't find field for " + fqResName);
            return defaultValue;
        }
        try {
            // getInt(null) reads a static field.
            int returnValue = field.getInt(null);
            resourceValues.put(fqResName, returnValue);
            return returnValue;
        } catch (Exception e) {
            throw new RuntimeException("Can't get resource value " + fqResName, e);
        }
    }
}
