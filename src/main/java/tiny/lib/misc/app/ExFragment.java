/*
 * Fragment base that lets FragmentInjector supply the layout and fill view fields, and that may
 * dispatch a detach to the old view when it is destroyed. onCreateView runs onPrepareView first
 * and falls back to the default when the injector returns null. onViewCreated injects only while
 * injectEnabled is true.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.app.binding.FragmentInjector;
import tiny.lib.misc.blob.Reflector;

public abstract class ExFragment extends Fragment {
	/**
	 * When true, onDestroyView checks the destroyed view's window attach count.
	 */
	boolean detachOnDestroy = true;

    protected boolean injectEnabled;

    public ExFragment() {
        injectEnabled = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (injectEnabled) {
            FragmentInjector.injectViews(this, view, ExFragment.class);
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
	
	@Override
	public void onDestroyView() {
		// The view is read before super.onDestroyView so it is in hand for the reflective calls
		// below.
		View view = getView();
		super.onDestroyView();
		// Detach the view manually when it is no longer attached to any window.
		if (detachOnDestroy && view != null) {
			Object result = Reflector.findMethod(view.getClass(), "getWindowAttachCount", new Class[0]).invoke2(view);
			// Only an Integer result equal to 0 triggers the detach; null or any other value skips
			// it.
			if (result instanceof Integer && (Integer) result == 0) {
				Reflector.findMethod(view.getClass(), "dispatchDetachedFromWindow", new Class[0]).invoke2(view);
			}
		}
	}
	
	
	protected void onPrepareView(@Nullable Bundle savedInstanceState){}
}
