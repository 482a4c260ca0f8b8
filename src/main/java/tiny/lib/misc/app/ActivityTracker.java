/*
 * One lifecycle-callback instance is registered once on the Application. It holds a weak reference
 * to the latest created or resumed activity. getCurrentActivity reads that reference through a
 * volatile field, so it returns null after the activity is destroyed or collected.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front: the last one created or resumed, kept while paused (a dialog built for it
 * then still has its window) until it is destroyed.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private static final ActivityTracker INSTANCE = new ActivityTracker();
	/**
	 * The reference is weak so the tracker never keeps an activity alive, and it is replaced whole
	 * rather than changed.
	 */
	private static volatile WeakReference<Activity> current = new WeakReference<Activity>(null);
	private static boolean registered;

	private ActivityTracker() {
	}

	public static synchronized void register(Application application) {
		// The flag is checked under the class lock, so a second call can't register the callbacks
		// twice and double every event.
		if (!registered) {
			registered = true;
			application.registerActivityLifecycleCallbacks(INSTANCE);
		}
	}

	public static Activity getCurrentActivity() {
		return current.get();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		current = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// The reference is cleared only when the tracked activity is the one destroyed. If B was
		// resumed after A, destroying A leaves B tracked.
		if (current.get() == activity) {
			current = new WeakReference<Activity>(null);
		}
	}
}
