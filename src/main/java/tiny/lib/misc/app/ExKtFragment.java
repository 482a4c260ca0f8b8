/*
 * Fragment base that resets its registered view delegates each time a view is built, and copies a
 * set of bundle-backed properties into and out of the fragment's bundles. Properties are loaded
 * from the arguments and saved state in onCreate and loaded again in onViewStateRestored. They are
 * written out in onSaveInstanceState, so a value survives recreation when its property is in
 * bundleListeners.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;

import tiny.lib.misc.app.binding.PropertyDelegates;
import tiny.lib.listeners.BundleProperty;

@SuppressWarnings({"unused", "Convert2Lambda"})
public abstract class ExKtFragment extends ExFragment implements PropertyDelegates.Bindable {

    // A set, so each property is dispatched once per call, in no fixed order.
    private final HashSet<BundleProperty<?>> bundleListeners = new HashSet<>();
    private final ArrayList<PropertyDelegates.ViewDelegate<?, ?>> initializers = new ArrayList<>();

    @Override
    public ArrayList<PropertyDelegates.ViewDelegate<?, ?>> getDelegates() {
        return initializers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the inherited injectEnabled flag, then resets every delegate, so each new view
        // starts from freshly reset delegates before the parent inflates it.
        injectEnabled = false;
        for (PropertyDelegates.ViewDelegate<?, ?> delegate : getDelegates()) {
            delegate.reset();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected final void dispatchRestoreState(Bundle b) {
        for (BundleProperty<?> p : bundleListeners) {
            p.loadFrom(b);
        }
    }

    protected final void dispatchSaveState(Bundle b) {
        for (BundleProperty<?> p : bundleListeners) {
            p.saveTo(b);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are loaded before saved state, so the saved value is applied last.
        Bundle args = getArguments();
        if (args != null) {
            dispatchRestoreState(args);
        }
        if (savedInstanceState != null) {
            dispatchRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            dispatchRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatchSaveState(outState);
    }
}
