package tiny.lib.misc.app;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Support-library preference fragment, the base of ExKtPreferenceFragmentCompat.
 */
public abstract class ExPreferenceFragmentCompat extends PreferenceFragmentCompat {
}
