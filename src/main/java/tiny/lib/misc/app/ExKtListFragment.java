/*
 * List fragment base whose onCreateView turns off ExListFragment's own view injection and resets
 * each registered delegate before the parent builds the view.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tiny.lib.misc.app.binding.PropertyDelegates;

@SuppressWarnings({"unused", "Convert2Lambda"})
public abstract class ExKtListFragment extends ExListFragment implements PropertyDelegates.Bindable {

	private final ArrayList<PropertyDelegates.ViewDelegate<?, ?>> initializers = new ArrayList<>();

	@Override
	public ArrayList<PropertyDelegates.ViewDelegate<?, ?>> getDelegates() {
		return initializers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With this false, ExListFragment.onViewCreated skips FragmentInjector.injectViews for
		// views built here.
		injectOnViewCreated = false;
		for (PropertyDelegates.ViewDelegate<?, ?> delegate : getDelegates()) {
			delegate.reset();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
