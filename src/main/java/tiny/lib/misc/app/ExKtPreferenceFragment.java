/*
 * Preference fragment base that owns the delegate list returned by getDelegates. On each
 * onCreateView it clears the inherited injectOnViewCreated flag and resets every delegate before
 * the parent creates the view.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tiny.lib.misc.app.binding.PropertyDelegates;

@SuppressWarnings("unused")
public abstract class ExKtPreferenceFragment extends ExPreferenceFragment implements PropertyDelegates.Bindable {
	/**
	 * The list field is final, so the same delegates are reset for every view this fragment
	 * creates.
	 */
	private final ArrayList<PropertyDelegates.ViewDelegate<?, ?>> initializers = new ArrayList<>();

	@Override
	public ArrayList<PropertyDelegates.ViewDelegate<?, ?>> getDelegates() {
		return initializers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		injectOnViewCreated = false;
		for (PropertyDelegates.ViewDelegate<?, ?> delegate : getDelegates()) {
			delegate.reset();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
