/*
 * Lazy initializer for ThreadPools' background executor; invoke builds it on first access.
 */
package tiny.lib.threads;

import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ExecutorService;

final class BackgroundPoolFactory extends Lambda implements kotlin.jvm.functions.Function0 {
	public static final BackgroundPoolFactory instance = new BackgroundPoolFactory();

	@Override
	public Object invoke() {
		return createBackgroundPool();
	}

	public final ExecutorService createBackgroundPool() {
		// Mask 3 yields newPool(0, unbounded, 1): a cached pool of minimum-priority threads.
		return ThreadPools.newPool$default(ThreadPools.instance, 0, 0, 1, 3, null);
	}

	BackgroundPoolFactory() {
		super(0);
	}
}
