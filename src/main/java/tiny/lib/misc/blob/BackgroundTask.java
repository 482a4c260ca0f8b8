package tiny.lib.misc.blob;

import tiny.lib.misc.ExFactory;

/**
 * Work for ExExecutor's pool, which can hand parts of itself to the UI thread.
 */
public abstract class BackgroundTask {

	public abstract void run();

	protected void runOnUiThread(Runnable runnable) {
		ExFactory.post(runnable);
	}
}
