/*
 * Compat preference fragment base that holds the delegate list returned by getDelegates and resets
 * every delegate in onCreateView before the parent builds the view. Unlike the sibling bases, it
 * changes no inherited injection flag.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tiny.lib.misc.app.binding.PropertyDelegates;

@SuppressWarnings("unused")
public abstract class ExKtPreferenceFragmentCompat extends ExPreferenceFragmentCompat
		implements PropertyDelegates.Bindable {

	private final ArrayList<PropertyDelegates.ViewDelegate<?, ?>> initializers = new ArrayList<>();
	private final ArrayList<Object> extraInitializers = new ArrayList<>();

	@Override
	public ArrayList<PropertyDelegates.ViewDelegate<?, ?>> getDelegates() {
		return initializers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resetting happens on each call, so a recreated view gets freshly reset delegates.
		for (PropertyDelegates.ViewDelegate<?, ?> delegate : getDelegates()) {
			delegate.reset();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
