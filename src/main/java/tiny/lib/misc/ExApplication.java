/*
 * Application base that runs one-time library setup and hands configuration and memory callbacks
 * to MemoryListener entries. The static init prepares logging, ExFactory's context and main-thread
 * handler, and activity tracking, then calls the onInit hook. onCreate runs init before
 * super.onCreate and onAfterCreate after it. An override of either hook must call its base
 * version, or a RuntimeException follows.
 */
package tiny.lib.misc;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.app.ActivityTracker;
import tiny.lib.misc.util.listener.MemoryListener;

public class ExApplication extends Application {

	private static boolean initialized;
    private static boolean initCalled;
    private static boolean afterCreateCalled;

	private static boolean logEnabled;

	@NonNull
	private Set<MemoryListener> configListeners = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * A static flag makes only the first call do any work; any later call returns at once.
	 */
	public static void init(@NonNull Context appContext) {
		if (initialized) {
			return;
		}
		initialized = true;
		// Using the application context lets the instanceof checks below find the Application even
		// when an Activity context is passed.
		appContext = appContext.getApplicationContext();
		if (logEnabled) {
			Log2.init(appContext, null);
		}
		ExFactory.init(appContext);
		ExFactory.initUiHandler();
		if (appContext instanceof Application) {
			ActivityTracker.register((Application) appContext);
		}
		
		if (appContext instanceof ExApplication) {
		    ((ExApplication) appContext).onInit();
		    // initCalled is set only by the base onInit, so an override that skips super.onInit()
		    // fails here.
		    if (!initCalled) {
		        throw new RuntimeException("You miss to call ExApp.onInit()");
            }
		}
	}
	
	protected void onInit() {
        initCalled = true;
	}
	
	protected void onAfterCreate() {
	    afterCreateCalled = true;
	}

	@Override
	public void onCreate() {
		ExApplication.init(this);
		super.onCreate();
		onAfterCreate();
		if (!afterCreateCalled) {
		    throw new RuntimeException("You miss to call ExApp.onAfterCreate()");
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (MemoryListener listener : configListeners) {
			if (listener == null) {
				continue;
			}
			listener.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// From Ice Cream Sandwich on, the system calls onTrimMemory itself, so only older
		// platforms turn low memory into TRIM_MEMORY_COMPLETE here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		for (MemoryListener listener : configListeners) {
			if (listener == null) {
				continue;
			}
			listener.onTrimMemory(TRIM_MEMORY_COMPLETE);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		for (MemoryListener listener : configListeners) {
			if (listener == null) {
				continue;
			}
			listener.onTrimMemory(level);
		}
	}
}
