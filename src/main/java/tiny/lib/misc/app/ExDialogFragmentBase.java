/*
 * Package-private DialogFragment with an optional lazy mode. onCreateView takes the injector's
 * layout or falls back to the default view, and a default view becomes the container for the
 * loading view. In normal mode onViewCreated injects views and calls the hooks on the lifecycle
 * thread. In lazy mode a background task does the injection and onLazyViewCreated, waits on the
 * activityCreated monitor until onActivityCreated signals, then calls onLazyActivityCreated.
 * setLoading shows or removes the loading view through a runnable posted to the UI thread.
 */
package tiny.lib.misc.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.concurrent.atomic.AtomicBoolean;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.binding.FragmentInjector;
import tiny.lib.misc.blob.BackgroundTask;
import tiny.lib.misc.blob.ExExecutor;
import tiny.lib.misc.layout.LayoutParamsBuilder;

/**
 * ValidFragment is suppressed for the Bundle constructor. The framework re-creates fragments with
 * the no-argument one, and arguments stored by setArguments are restored with the fragment.
 */
@SuppressLint(value = {"ValidFragment"})
class ExDialogFragmentBase extends DialogFragment
        implements View.OnClickListener {

    // Set and notified under its own monitor by onActivityCreated in lazy mode; the background
    // task waits on it.
    final AtomicBoolean activityCreated = new AtomicBoolean(false);
    ViewGroup containerView;
    int realViewResId;
    View lazyView;
    Bundle activityCreatedBundle;
    boolean isLazy;

    public ExDialogFragmentBase() {}

    public ExDialogFragmentBase(Bundle args) {
        this();
        setArguments(args);
    }

    protected Animation getFadeAnimation(float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        return anim;
    }

    // Does nothing without a loading view. Showing adds it to containerView with match-parent
    // params and fades alpha from 0 to the given value over 400 ms, so containerView must already
    // be set.
    protected void setLoading(final boolean loading, final float alpha) {
        ExFactory.post(new Runnable() {
            @Override
            public void run() {
                if (lazyView != null) {
                    if (loading) {
                        Animation anim = getFadeAnimation(0, alpha, 400);
                        containerView.addView(lazyView, LayoutParamsBuilder.matchParentLinear().getParams());
                        lazyView.setVisibility(View.VISIBLE);
                        lazyView.setAnimation(anim);
                        anim.startNow();
                    } else {
                        containerView.removeView(lazyView);
                    }
                }
            }
        });
    }

    protected void setLoading(final boolean loading) {
        setLoading(loading, 1.0f);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBeforeApplyContent(savedInstanceState);

        // The task runs through ExExecutor off the main thread, so in lazy mode onLazyViewCreated
        // and onLazyActivityCreated are called off the main thread.
        if (isLazy) {
            ExExecutor.submitCached(new BackgroundTask() {
                @Override
                public void run() {
                    FragmentInjector.injectViews(ExDialogFragmentBase.this, view, ExDialogFragmentBase.class);
                    onLazyViewCreated(view, savedInstanceState);
                    // The flag is checked again inside the monitor before each wait, so a notify
                    // sent before this point is not lost. If the wait is interrupted, the hook
                    // below still runs with whatever bundle is stored.
                    if (!activityCreated.get()) {
                        try {
                            synchronized (activityCreated) {
                                while (!activityCreated.get()) {
                                    activityCreated.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    onLazyActivityCreated(activityCreatedBundle);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (lazyView != null) {
                                try {
                                    ViewParent parent = lazyView.getParent();
                                    if (parent != null) {

                                        if (parent instanceof ViewGroup) {
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
                }
            });
        } else {
            FragmentInjector.injectViews(this, view, ExDialogFragmentBase.class);
            onLazyViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLazy) {
            // The bundle is stored before the flag is set, so the waiting task reads it once it
            // sees the flag true.
            activityCreatedBundle = savedInstanceState;
            synchronized (activityCreated) {
                activityCreated.set(true);
                activityCreated.notify();
            }
        } else {
            // Outside lazy mode the hook runs here, synchronously within the lifecycle call.
            onLazyActivityCreated(savedInstanceState);
        }
    }

    protected void onBeforeApplyContent(Bundle savedInstanceState) {
    }

    protected void onLazyViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void onLazyActivityCreated(Bundle savedInstanceState) {
    }

    @Deprecated
    public <T extends View> T findViewByIdEx(int id) {
        // Returns null while the fragment has no view. The cast is unchecked, so a wrong T fails
        // with ClassCastException at the caller.
        return getView() != null ? (T) getView().findViewById(id) : null;
    }

    @SuppressWarnings({"unchecked"})
    public <T extends View> T findViewByIdEx(@Nullable View source, int id) {
        return source != null ? (T) source.findViewById(id) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // containerView is assigned only in this fallback path or by setMainView; a layout
        // inflated by the injector leaves it unset.
        View v = FragmentInjector.inflateLayout(this, inflater, container, savedInstanceState);
        if (v == null) {
            v = super.onCreateView(inflater, container, savedInstanceState);
            setMainView(v);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
    }

    public void post(Runnable runnable) {
        ExFactory.post(runnable);
    }

    public void setErrorView(View errorView) {
    }

    public void postDelayed(Runnable runnable, long delay) {
        ExFactory.postDelayed(runnable, delay);
    }

    public void setLoadingView(View lazyView) {
        this.lazyView = lazyView;
    }

    public void setMainView(View view) {
        // The cast requires a ViewGroup; any other view throws ClassCastException.
        containerView = (ViewGroup) view;
    }

    public void setLazy(boolean lazy) {
        isLazy = lazy;
    }

    public void setRealViewResId(int resId) {
        realViewResId = resId;
    }
}
