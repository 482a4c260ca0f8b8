/*
 * Fragment counterpart of the dialog base, with the same optional lazy mode plus a reflective
 * detach when the view is destroyed. The view comes from FragmentInjector or the default
 * inflation, and a default view becomes the container for the loading view. In lazy mode a
 * background task injects views, runs onLazyViewCreated, blocks on activityCreated until
 * onActivityCreated signals, then runs onLazyActivityCreated. Otherwise both hooks run on the
 * lifecycle thread. setLoading posts its view changes to the UI thread through ExFactory.
 */
package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import tiny.lib.misc.blob.Reflector;
import tiny.lib.misc.layout.LayoutParamsBuilder;

public class ExFragmentBase extends Fragment
	 implements View.OnClickListener
{

	/**
	 * Monitor and flag shared by onActivityCreated and the lazy background task; both the set and
	 * the wait happen under its lock.
	 */
	final AtomicBoolean activityCreated = new AtomicBoolean(false);
	ViewGroup containerView;
	View lazyView;
	Bundle activityCreatedBundle;
	boolean isLazy;
	int realViewResId;
	boolean shouldCallDetachFromWindow = true;

	public ExFragmentBase() {
	}

	/**
	 * Arguments given here are kept by setArguments; when the framework re-creates the fragment it
	 * uses the no-argument constructor.
	 */
	public ExFragmentBase(Bundle args) {
		this();
		setArguments(args);
	}

	protected Animation getFadeAnimation(float fromAlpha, float toAlpha, long duration) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * A null loading view makes this a no-op. Showing needs containerView set, adds the view with
	 * match-parent params and fades from 0 to alpha over 400 ms; hiding removes it.
	 */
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

		if (isLazy) {
			ExExecutor.submitCached(new BackgroundTask() {
				@Override
				public void run() {
					FragmentInjector.injectViews(ExFragmentBase.this, view, ExFragmentBase.class);
					onLazyViewCreated(view, savedInstanceState);
					// The flag is re-read inside the monitor before each wait, so an earlier
					// notify is not missed. An interrupt ends the wait, and the hook still runs.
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
					// Runs on the background thread with the bundle stored by onActivityCreated.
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
			FragmentInjector.injectViews(this, view, ExFragmentBase.class);
			onLazyViewCreated(view, savedInstanceState);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isLazy) {
			// Stored before the flag is set and notified, so the task that wakes sees this bundle.
			activityCreatedBundle = savedInstanceState;
			synchronized (activityCreated) {
				activityCreated.set(true);
				activityCreated.notify();
			}
		} else {
			this.onLazyActivityCreated(savedInstanceState);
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
		// Null when the fragment has no view yet or no longer has one. The cast is unchecked, so a
		// mismatched T fails at the call site.
		return getView() != null ? (T) getView().findViewById(id) : null;
	}

	@SuppressWarnings({"unchecked"})
	public <T extends View> T findViewByIdEx(@Nullable View source, int id) {
		return source != null ? (T) source.findViewById(id) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = FragmentInjector.inflateLayout(this, inflater, container, savedInstanceState);
		if (v == null) {
			v = super.onCreateView(inflater, container, savedInstanceState);
			// Only this fallback assigns containerView during creation; with an injector layout it
			// stays unset unless setMainView is called.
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
		containerView = (ViewGroup) view;
	}

	public void setLazy(boolean lazy) {
		isLazy = lazy;
	}

	public void setRealViewResId(int resId) {
		realViewResId = resId;
	}

	/**
	 * Turning this off skips the reflective detach in onDestroyView.
	 */
	public void setShouldDispatchDetach(boolean shouldCallDetachFromWindow) {
		this.shouldCallDetachFromWindow = shouldCallDetachFromWindow;
	}

	@Override
	public void onDestroyView() {
		View view = getView();
		super.onDestroyView();
		// Detach the view manually when it is no longer attached to any window.
		if (shouldCallDetachFromWindow && view != null) {
			Object result = Reflector.findMethod(view.getClass(), "getWindowAttachCount", new Class[0]).invoke2(view);
			// Any result other than an Integer equal to 0 leaves the view untouched.
			if (result instanceof Integer && (Integer) result == 0) {
				Reflector.findMethod(view.getClass(), "dispatchDetachedFromWindow", new Class[0]).invoke2(view);
			}
		}
	}
}
