/*
 * Lets a host fragment drive a PreferenceManager. createManager builds the manager, and
 * setListener routes tree clicks to a PreferenceScreenListener. stop, destroy, dispatchResult,
 * currentScreen and setScreen pass the fragment's lifecycle and screen changes on. setListener and
 * these five reach framework methods by name through call, which finds each one with Reflector and
 * wraps any failure in a RuntimeException naming the method.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import tiny.lib.misc.blob.Reflector;

/**
 * Lets a fragment that is not a PreferenceFragment drive a PreferenceManager: the calls a
 * PreferenceFragment makes are package-private in the framework, so they go through reflection.
 */
public final class PreferenceManagers {

	/**
	 * Receives clicks on the preferences of the current screen.
	 */
	public interface PreferenceScreenListener {
		boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference);
	}

	/**
	 * The framework's nested listener interface is loaded by name, because the proxy needs its
	 * Class.
	 */
	private static final String TREE_CLICK_LISTENER = "android.preference.PreferenceManager$OnPreferenceTreeClickListener";

	private PreferenceManagers() {
	}

	static PreferenceManager createManager(Activity activity, int firstRequestCode) {
		return new PreferenceManager(activity, firstRequestCode);
	}

	/**
	 * The manager takes only a PreferenceFragment as its fragment, so the host is reached through
	 * setListener instead and nothing is stored here.
	 */
	static void registerHost(PreferenceManager manager, PreferenceHost host) {
	}

	static void setListener(PreferenceManager manager, final PreferenceScreenListener listener) {
		Object proxy = null;
		Class<?> type;
		try {
			// If the class is missing, this throws before any proxy is made or any method is
			// called.
			type = Class.forName(TREE_CLICK_LISTENER);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		// A null listener leaves the proxy null, so the manager is given null and clicks are no
		// longer routed.
		if (listener != null) {
			proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
				@Override
				public Object invoke(Object self, Method method, Object[] args) throws Throwable {
					if ("onPreferenceTreeClick".equals(method.getName())) {
						// The framework passes the screen and the clicked preference in this
						// order. The boolean result goes back to the manager unchanged.
						return listener.onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
					}
					// Other calls on the proxy, such as equals, hashCode or toString, are run
					// reflectively on the listener object.
					return method.invoke(listener, args);
				}
			});
		}
		call(manager, "setOnPreferenceTreeClickListener", new Class[]{type}, proxy);
	}

	static void stop(PreferenceManager manager) {
		call(manager, "dispatchActivityStop", new Class[0]);
	}

	static void destroy(PreferenceManager manager) {
		call(manager, "dispatchActivityDestroy", new Class[0]);
	}

	static void dispatchResult(PreferenceManager manager, int requestCode, int resultCode, Intent data) {
		call(manager, "dispatchActivityResult", new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
	}

	static PreferenceScreen currentScreen(PreferenceManager manager) {
		// Returns whatever the manager holds, which is null before any screen has been set.
		return call(manager, "getPreferenceScreen", new Class[0]);
	}

	static boolean setScreen(PreferenceManager manager, PreferenceScreen screen) {
		Boolean result = call(manager, "setPreferences", new Class[]{PreferenceScreen.class}, screen);
		// A null result is read as false, so only a true result means the screen was replaced.
		return result != null && result;
	}

	static PreferenceScreen inflate(PreferenceManager manager, Context context, int resId, PreferenceScreen root) {
		return manager.inflateFromResource(context, resId, root);
	}

	private static <T> T call(PreferenceManager manager, String name, Class<?>[] types, Object... args) {
		try {
			return Reflector.findMethod(PreferenceManager.class, name, types).invokeOrThrow(manager, args);
		} catch (Exception e) {
			// Any exception from the lookup or the call is wrapped with the method name, so the
			// failing framework method can be seen.
			throw new RuntimeException("PreferenceManager." + name, e);
		}
	}
}
