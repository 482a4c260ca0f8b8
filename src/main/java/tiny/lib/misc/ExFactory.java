/*
 * Static registry that maps a requested class to an optional bound implementation class and keeps
 * one cached instance per resolved class. getInstance resolves the binding and returns the cached
 * object, or builds one by reflection and stores it. bindImplementation and bindInstance change a
 * binding and evict the affected cache entries, so the next lookup rebuilds the object or returns
 * the bound one. One lock guards both maps. init stores the application context and inflater, and
 * initUiHandler sets up the main-thread handler that post, postDelayed and removeCallbacks use, so
 * both must run first.
 */
package tiny.lib.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.context.AppContext;

@Deprecated
public final class ExFactory extends AppContext {
    private static Looper mainLooper;

    private static Handler uiHandler;

	private static LayoutInflater layoutInflater;

	@NonNull
	private static HashMap<Class<?>, Class<?>> implementations = new HashMap<Class<?>, Class<?>>();

	@NonNull
	private static HashMap<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	private static final Object lock = new Object();

	private static Thread uiThread;

	public static void init(@NonNull Context appContext) {
		context = appContext.getApplicationContext();
		layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Does nothing once the handler exists, so repeated calls keep the first handler and thread.
	 */
	public static void initUiHandler() {
		if (uiHandler != null) {
			return;
		}
		uiThread = Looper.getMainLooper().getThread();
		Log2.debug("ExFactory.createUiHandler(threadId=%s)", uiThread.getId());
		uiHandler = new Handler(Looper.getMainLooper());
        mainLooper = Looper.getMainLooper();
	}
	
	public static Thread getUiThread() {
        return uiThread;
    }
	
	public static void post(Runnable runnable) {
		Log2.check(uiHandler != null, "ExFactory does not initialized", new Object[0]);
		uiHandler.post(runnable);
	}

    public static Looper getMainLooper() {
        return mainLooper;
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
		Log2.check(uiHandler != null, "ExFactory does not initialized", new Object[0]);
		uiHandler.postDelayed(runnable, delayMs);
	}

	public static void removeCallbacks(Runnable runnable) {
		Log2.check(uiHandler != null, "ExFactory does not initialized", new Object[0]);
		uiHandler.removeCallbacks(runnable);
	}

	/**
	 * Returns the bound class, or clazz itself when nothing is bound.
	 */
	public static <T> Class<T> getImplementation(Class<T> clazz) {
		synchronized (lock) {
			Class<T> impl = (Class<T>) implementations.get(clazz);
			if (impl == null) {
				return clazz;
			}
			return impl;
		}
	}

	@NonNull
	public static <T> T get(Class<T> clazz) {
		// Uses the context field that init sets.
		return getInstance(clazz, context);
	}

	@NonNull
	public static <T> T getInstance(Class<T> clazz, Context context) {
		T result = null;
		synchronized (lock) {
			Class<T> impl = (Class<T>) implementations.get(clazz);
			if (impl != null) {
				clazz = impl;
			}
			// The cache is keyed by the resolved implementation class, not the requested one, so
			// an interface and its bound class share one instance.
			result = (T) instances.get(clazz);
		}
		if (result != null) {
			return result;
		}

		// Try a Context constructor, then a static createInstance(Context), then a no-arg constructor.
		try {
			// Each attempt swallows its own exception, except a Context constructor that throws
			// itself, which is reported at once. Otherwise only when all three fail does
			// InstantiationError report the class. createInstance is invoked with no receiver, so
			// only a static method succeeds.
			Constructor<T> constructor = clazz.getDeclaredConstructor(Context.class);
			constructor.setAccessible(true);
			result = constructor.newInstance(context);
		} catch (InvocationTargetException e) {
			InstantiationError error = new InstantiationError("Instantiation of " + clazz.getName() + " failed");
			error.initCause(e.getCause());
			throw error;
		} catch (Exception e) {
		}

		if (result == null) {
			try {
				Method method = clazz.getDeclaredMethod("createInstance", Context.class);
				method.setAccessible(true);
				result = (T) method.invoke(null, context);
			} catch (Exception e) {
			}
		}

		if (result == null) {
			try {
				Constructor<T> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				result = constructor.newInstance();
			} catch (Exception e) {
			}
		}

		if (result == null) {
			throw new InstantiationError("Instantiation of " + clazz.getName() + " failed");
		}

		// Creation ran outside the lock, so another thread may have stored an instance meanwhile.
		// The first stored instance wins and this result is dropped, which keeps one instance per
		// class.
		synchronized (lock) {
			T tmp = (T) instances.get(clazz);
			if (tmp != null) {
				result = tmp;
			} else {
				instances.put(clazz, result);
			}
		}

		return result;
	}

	/**
	 * Example: after bindImplementation(A, B1) and get(A), the B1 instance is cached under B1.
	 * Binding A to B2 evicts that entry and any under A, so the next get(A) builds a B2.
	 */
	public static <T> void bindImplementation(Class<T> intf, Class<? extends T> impl) {
		synchronized (lock) {
			if (implementations.containsKey(intf)) {
				Class<?> previous = implementations.get(intf);
				implementations.remove(intf);
				instances.remove(previous);
			}
			instances.remove(intf);
			implementations.put(intf, impl);
		}
	}
	
	public static <T> void bindInstance(Class<T> intf, @NonNull T instance) {
		synchronized (lock) {
			if (implementations.containsKey(intf)) {
				Class<? extends T> impl = (Class<T>) implementations.get(intf);
				implementations.remove(intf);
				instances.remove(impl);
			}
			instances.remove(intf);
			// The interface maps to the instance's runtime class and the instance is cached under
			// that class, so get(intf) and get(instance.getClass()) both return it.
			implementations.put(intf, instance.getClass());
			instances.put(instance.getClass(), instance);
		}
	}
}
