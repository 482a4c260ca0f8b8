/*
 * Dialog fragment that binds views through PropertyDelegates instead of FragmentInjector field
 * injection.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tiny.lib.misc.app.binding.PropertyDelegates;

public abstract class ExKtDialogFragment extends ExDialogFragment implements PropertyDelegates.Bindable {

    /**
     * getDelegates returns this live list, so delegates added to it are reset on every view
     * creation.
     */
    private final ArrayList<PropertyDelegates.ViewDelegate<?, ?>> bindings = new ArrayList<PropertyDelegates.ViewDelegate<?, ?>>();

    @Override
    public ArrayList<PropertyDelegates.ViewDelegate<?, ?>> getDelegates() {
        return bindings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared before super.onCreateView so that the base onViewCreated skips injectViews; each
        // delegate is reset before the new layout is inflated.
        injectEnabled = false;
        for (PropertyDelegates.ViewDelegate<?, ?> element : getDelegates()) {
            element.reset();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
