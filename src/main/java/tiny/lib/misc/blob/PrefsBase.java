/*
 * Base for a preferences wrapper whose keys and default values are Android resources: keys are
 * string resource ids and defaults are boolean resource ids. The SharedPreferences, opened in
 * private mode under the name the subclass gives, and the Resources are fetched on first use and
 * then cached.
 */
package tiny.lib.misc.blob;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;

public abstract class PrefsBase {
    private static float DEFAULT_THRESHOLD = 100f;
    @NonNull
    protected static String SEPARATOR = ";|;";

    private SharedPreferences prefs;
    private Resources resources;
    protected Context context;

    protected PrefsBase(@NonNull Context context) {
        // Only the application context is kept, so the wrapper does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    @NonNull
    public abstract String getPrefsName();

    public final SharedPreferences getPrefs() {
        if (prefs == null)
            initPrefs();
        return prefs;
    }

    public final Resources getResources() {
        if (resources == null)
            resources = context.getResources();
        return resources;
    }


    /**
     * Returns this, cast to the caller's type for chaining. The cast is unchecked, so a T that
     * this object is not fails only at the call site.
     */
    @NonNull
    public <T extends PrefsBase> T initPrefs() {
        if (prefs == null)
            prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        //noinspection unchecked
        return (T) this;
    }


    @NonNull
    public final String getString(int resId) {
        return context.getString(resId);
    }


    public final boolean getResBoolean(int boolRes) {
        // Resource id 0 means no default and gives false without a resource lookup.
        return boolRes != 0 && getResources().getBoolean(boolRes);
    }

    public final boolean getBoolean2(int prefsResId, int defaultResId) {
        return getPrefs().getBoolean(getString(prefsResId), getResBoolean(defaultResId));
    }

    public final void putBoolean(int keyResId, boolean value) {
        putBoolean(getPrefs(), keyResId, value);
    }


    public final void putBoolean(@NonNull SharedPreferences prefs, int keyResId, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        putBooleanEditor(prefs.edit(), keyResId, value).commit();
    }

    @NonNull
    public final SharedPreferences.Editor putBooleanEditor(@NonNull SharedPreferences.Editor editor, int keyResId, boolean value) {
        return editor.putBoolean(getString(keyResId), value);
    }
}
