/*
 * ListFragment base that adds an optional lazy mode, a fading loading indicator, and the same
 * reflective detach on view destruction as ExListFragment. In lazy mode, onViewCreated hands view
 * injection and onLazyViewCreated to a background task. That task blocks on activityCreated until
 * onActivityCreated stores the bundle and notifies it, and only then calls onLazyActivityCreated;
 * otherwise both hooks run inline in their lifecycle methods. The setters record the loading view,
 * main view, lazy flag and detach flag that these methods read.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.concurrent.atomic.AtomicBoolean;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.binding.FragmentInjector;
import tiny.lib.misc.blob.BackgroundTask;
import tiny.lib.misc.blob.ExExecutor;
import tiny.lib.misc.blob.Reflector;

@SuppressWarnings("all")
public abstract class ExListFragmentBase extends ListFragment implements View.OnClickListener {

    /**
     * Indicator faded by setLoading; setLoading does nothing while it is null.
     */
    View lazyView;
    int realViewResId;
    ViewGroup containerView;
    boolean isLazy;
    private boolean shouldCallDetachFromWindow = true;

    /**
     * Monitor and flag that hand off from onActivityCreated to the lazy background task;
     * activityCreatedBundle is written before the flag is set, so the task reads the matching
     * bundle.
     */
    final AtomicBoolean activityCreated = new AtomicBoolean(false);
    Bundle activityCreatedBundle;

    public ExListFragmentBase() {
    }

    public ExListFragmentBase(Bundle args) {
        this();
        setArguments(args);
    }

    /**
     * Builds an alpha fade that holds its first frame before starting and its last frame after
     * ending, so a 0 to 1 fade, for example, leaves the view fully opaque once done.
     */
    protected Animation getFadeAnimation(float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(duration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        return animation;
    }

    protected void setLoading(boolean loading, final float alpha) {
        // Work is posted through ExFactory rather than run inline, so the visibility checks see
        // the view state when the post runs, not when setLoading was called.
        ExFactory.post(new Runnable() {
            @Override
            public void run() {
                if (lazyView == null)
                    return;
                if (loading) {
                    // Already visible means already shown, so a repeated setLoading(true) starts
                    // no second fade.
                    if (lazyView.getVisibility() == View.VISIBLE)
                        return;
                    Animation a = getFadeAnimation(0, alpha, 400);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lazyView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // Made visible before the fade starts, since an animation on a GONE view would
                    // not be seen.
                    lazyView.setVisibility(View.VISIBLE);
                    lazyView.startAnimation(a);
                } else {
                    // Hiding only applies to a visible indicator; the view becomes GONE once the
                    // fade ends.
                    if (lazyView.getVisibility() != View.VISIBLE)
                        return;
                    Animation a = getFadeAnimation(alpha, 0, 400);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lazyView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    lazyView.startAnimation(a);
                }
            }
        });
    }

    protected void setLoading(boolean loading) {
        // Full opacity: setLoading(true) fades the indicator from 0 to 1 over 400 ms.
        setLoading(loading, 1f);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBeforeApplyContent(savedInstanceState);
        if (isLazy) {
            final View _view = view;
            // Submitted to ExExecutor, so injection and onLazyViewCreated do not run inside
            // onViewCreated itself.
            ExExecutor.submitCached(new BackgroundTask() {

                @Override
                public void run() {
                    FragmentInjector.injectViews(ExListFragmentBase.this, _view, ExListFragmentBase.class);
                    onLazyViewCreated(_view, savedInstanceState);
                    try {
                        // wait until onActivityCreated has run
                        synchronized (activityCreated) {
                            // The loop re-checks the flag after each wake; if onActivityCreated
                            // already ran, the flag is true and no wait happens.
                            while (!activityCreated.get()) {
                                activityCreated.wait();
                            }
                        }
                        // Reached only after the flag is seen true; an interrupt while waiting
                        // ends the task without this call.
                        onLazyActivityCreated(activityCreatedBundle);
                    } catch (InterruptedException e) {
                    }
                }
            });
        } else {
            FragmentInjector.injectViews(this, view, ExListFragmentBase.class);
            onLazyViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setLazy must be called before onViewCreated and kept unchanged until here, since both
        // methods branch on isLazy and a lazy task waits for this signal.
        if (isLazy) {
            activityCreatedBundle = savedInstanceState;
            synchronized (activityCreated) {
                activityCreated.set(true);
                // notify wakes the single task started by onViewCreated, which re-checks the flag
                // under the same monitor.
                activityCreated.notify();
            }
        } else {
            onLazyActivityCreated(savedInstanceState);
        }
    }

    @Deprecated
    public <T extends View> T findViewByIdEx(int id) {
        // The cast to T is unchecked, so a type mismatch surfaces as a ClassCastException at the
        // call site; returns null before the view exists.
        return null != getView() ? (T) getView().findViewById(id) : null;
    }

    public <T extends View> T findViewByIdEx(@Nullable View v, int id) {
        if (null == v)
            return null;
        return (T) v.findViewById(id);
    }

    public void post(Runnable runnable) {
        ExFactory.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMills) {
        ExFactory.postDelayed(runnable, delayMills);
    }

    public void removeCallback(Runnable runninding) {
        ExFactory.removeCallbacks(runninding);
    }

    protected void onLazyViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void onBeforeApplyContent(Bundle savedInstanceState) {
    }

    protected void onLazyActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }

    public void setErrorView(View errorView) {
    }

    public void setLoadingView(View indicatorView) {
        this.lazyView = indicatorView;
    }

    public void setMainView(View mainView) {
        // The view must be a ViewGroup or this cast throws.
        this.containerView = (ViewGroup) mainView;
    }

    public void setLazy(boolean isLazy) {
        this.isLazy = isLazy;
    }

    public void setRealViewResId(int resId) {
        this.realViewResId = resId;
    }

    public void setShouldDispatchDetach(boolean shouldDispatchDetach) {
        // false skips the reflective detach in onDestroyView.
        shouldCallDetachFromWindow = shouldDispatchDetach;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = FragmentInjector.inflateLayout(this, inflater, container, savedInstanceState);
        // Without an injected layout, the stock ListFragment view is used and recorded as the main
        // view.
        if (null == content) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            setMainView(view);
            content = view;
        }
        return content;
    }

    @Override
    public void onDestroyView() {
        View v = getView();
        super.onDestroyView();

        if (!shouldCallDetachFromWindow || null == v)
            return;

        // a view that was never attached to a window is detached by hand
        Object objWindowAttachCount = Reflector.findMethod(v.getClass(), "getWindowAttachCount", new Class[0]).invoke2(v);
        // Only an Integer result equal to 0 triggers the detach; any other result leaves the view
        // alone.
        if (objWindowAttachCount instanceof Integer && (Integer) objWindowAttachCount == 0)
            Reflector.findMethod(v.getClass(), "dispatchDetachedFromWindow", new Class[0]).invoke2(v);
    }

}
