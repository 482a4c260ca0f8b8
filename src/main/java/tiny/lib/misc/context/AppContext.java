/*
 * Static shortcuts to one shared Android Context. Each method forwards to the matching call on the
 * protected static context field, so callers need no Context of their own. This class never
 * assigns the field, so it must be set before any method here runs.
 */
package tiny.lib.misc.context;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.annotation.NonNull;

public class AppContext
{
    /**
     * Shared by every static method below; protected so code outside this class can set it.
     */
    protected static Context context;

    @NonNull
    public static Context getContext()
    {
        return context;
    }

    @NonNull
    public static Resources getResources()
    {
        return context.getResources();
    }

    @NonNull
    public static ContentResolver getContentResolver()
    {
        return context.getContentResolver();
    }

    /**
     * The cast is unchecked, so T is whatever the caller's assignment expects; a wrong type fails
     * with ClassCastException at the caller, not here.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> T getSystemService(@NonNull final String name)
    {
        return (T) context.getSystemService(name);
    }

    public static void startActivity(@NonNull final Intent intent)
    {
        context.startActivity(intent);
    }

    @NonNull
    public static String getString(final int id)
    {
        return context.getString(id);
    }

    /**
     * The args fill the format specifiers of the string resource with the given id.
     */
    @NonNull
    public static String getFormattedString(final int id, Object ... args)
    {
        return context.getString(id, args);
    }

    @NonNull
    public static String getPackageName()
    {
        return context.getPackageName();
    }

    @NonNull
    public static PackageManager getPackageManager()
    {
        return context.getPackageManager();
    }
}
