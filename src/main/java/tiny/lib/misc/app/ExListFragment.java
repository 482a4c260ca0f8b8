/*
 * ListFragment base that lets FragmentInjector supply the layout and inject views, falling back to
 * the stock list layout. When the view is destroyed, it detaches a never-attached view by
 * reflection. A subclass hook runs just before the layout is built, and the protected
 * injectOnViewCreated flag lets subclasses turn injection off.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tiny.lib.misc.app.binding.FragmentInjector;
import tiny.lib.misc.blob.Reflector;

@SuppressWarnings("KotlinInternalInJava")
public abstract class ExListFragment extends ListFragment {

    private boolean shouldCallDetachFromWindow = true;
    protected boolean injectOnViewCreated = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (injectOnViewCreated)
            FragmentInjector.injectViews(this, view, ExListFragment.class);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onBeforeCreateView(savedInstanceState);
        View content = FragmentInjector.inflateLayout(this, inflater, container, savedInstanceState);
        // A null result from inflateLayout means no layout was supplied, so ListFragment's default
        // view is used.
        return null == content ? super.onCreateView(inflater, container, savedInstanceState) : content;
    }

    protected void onBeforeCreateView(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        // The view is read before super.onDestroyView runs, so the detach check below works on the
        // view being torn down.
        View v = getView();
        super.onDestroyView();

        if (!shouldCallDetachFromWindow || null == v)
            return;

        // a view that was never attached to a window is detached by hand
        Object objWindowAttachCount = Reflector.findMethod(v.getClass(), "getWindowAttachCount", new Class[0]).invoke2(v);
        if (objWindowAttachCount instanceof Integer && (Integer) objWindowAttachCount == 0)
            Reflector.findMethod(v.getClass(), "dispatchDetachedFromWindow", new Class[0]).invoke2(v);
    }
}
