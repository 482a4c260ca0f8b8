package tiny.lib.misc.util.listener;

import android.content.res.Configuration;

/**
 * Receives the configuration and memory callbacks that ExApplication passes on.
 */
public interface MemoryListener {
	void onConfigurationChanged(Configuration newConfig);

	void onTrimMemory(int level);
}
