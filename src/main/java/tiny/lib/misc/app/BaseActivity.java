package tiny.lib.misc.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;

import tiny.lib.listeners.BundleProperty;
import tiny.lib.misc.app.binding.PropertyDelegates;

/**
 * Activity that resets its view delegates on creation and loads its bundle
 * properties from the intent extras and saved instance state.
 */
public abstract class BaseActivity extends ExActivity implements
        PropertyDelegates.Bindable {

    @Override
    public ArrayList<PropertyDelegates.ViewDelegate<?, ?>> getDelegates() {
        return callbacks;
    }

    /**
     * bound children
     */
    private final ArrayList<PropertyDelegates.ViewDelegate<?, ?>> callbacks = new ArrayList<>();

    /**
     * Properties loaded from and saved to bundles
     */
    private final HashSet<BundleProperty<?>> bundleListeners = new HashSet<>();

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        /*
         * Resets the state of the bound children
         */
        destroyed = false;
        // Delegates are reset before super.onCreate, so a recreated activity does not keep state
        // from its previous views.
        for (PropertyDelegates.ViewDelegate<?, ?> child : getDelegates()) {
            child.reset();
        }

        super.onCreate(savedInstanceState);

        // Load the intent extras first
        final Intent intent = getIntent();
        final Bundle intentBundle = intent.getExtras();
        if (intentBundle != null) {
            loadFromBundle(intentBundle);
        }

        // Then the saved instance state, which overrides the extras
        if (savedInstanceState != null) {
            loadFromBundle(savedInstanceState);
        }

    }

    /**
     * Loads the bound properties from the bundle.
     */
    @SuppressWarnings("WeakerAccess")
    protected final void loadFromBundle(Bundle source) {
        // The set has no defined order, so properties must not depend on being loaded in a given
        // sequence.
        for (BundleProperty<?> listener : bundleListeners) {
            listener.loadFrom(source);
        }
    }

    /**
     * Saves the state of persistent variables to the bundle
     */
    @SuppressWarnings("WeakerAccess")
    protected final void saveToBundle(Bundle target) {
        for (BundleProperty<?> listener : bundleListeners) {
            listener.saveTo(target);
        }
    }

    @Override
    @CallSuper
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Properties are written after super, so they are stored next to the framework's view
        // state.
        if (outState != null) {
            saveToBundle(outState);
        }
    }

    @Override
    @CallSuper
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The new intent's extras replace current property values. Saved state is not read
                // again here.
                loadFromBundle(bundle);
            }
        }
    }

    @Override
    @CallSuper
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation this runs after onStart, loading the same bundle that onCreate already
            // loaded.
            loadFromBundle(savedInstanceState);
        }
    }

}
