package tiny.lib.misc.app;

import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Common view of a host of preferences.
 *
 * @see android.preference.PreferenceActivity
 * @see android.preference.PreferenceFragment
 */
public interface PreferenceHost {
    /**
     * These signatures match PreferenceActivity and PreferenceFragment, so subclasses of either
     * can implement this without new methods.
     */
    String getString(int id);

    PreferenceManager getPreferenceManager();

    Preference findPreference(CharSequence text);

}
