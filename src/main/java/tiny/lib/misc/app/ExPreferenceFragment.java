package tiny.lib.misc.app;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import tiny.lib.misc.app.binding.PreferenceInjector;

/**
 * Framework preference fragment as a PreferenceHost: once its view exists, its FieldConfig fields
 * are bound to their preferences, unless a subclass cleared injectOnViewCreated.
 */
public abstract class ExPreferenceFragment extends PreferenceFragment implements PreferenceHost {

	protected boolean injectOnViewCreated = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (injectOnViewCreated)
			PreferenceInjector.bindPreferences(this, ExPreferenceFragment.class);
	}
}
