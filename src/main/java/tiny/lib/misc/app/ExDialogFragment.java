/*
 * DialogFragment base that asks FragmentInjector for its layout and then injects views into its
 * fields. onCreateView runs the onPrepareView hook first, then uses the injector's view and falls
 * back to the default when the injector returns null. onViewCreated injects after super unless a
 * subclass has cleared injectEnabled before then.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.app.binding.FragmentInjector;

public abstract class ExDialogFragment extends DialogFragment {

    protected boolean injectEnabled = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (injectEnabled) {
            FragmentInjector.injectViews(this, view, ExDialogFragment.class);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onPrepareView(savedInstanceState);

        View v = FragmentInjector.inflateLayout(this, inflater, container, savedInstanceState);
        if (v == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return v;
    }
    
    protected void onPrepareView(@Nullable Bundle savedInstanceState){}
}
