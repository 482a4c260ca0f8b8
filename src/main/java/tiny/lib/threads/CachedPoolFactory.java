/*
 * Lazy initializer for ThreadPools' cached executor, run once on first access.
 */
package tiny.lib.threads;

import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ExecutorService;

final class CachedPoolFactory extends Lambda implements kotlin.jvm.functions.Function0 {
	public static final CachedPoolFactory instance = new CachedPoolFactory();

	@Override
	public Object invoke() {
		return createCachedPool();
	}

	public final ExecutorService createCachedPool() {
		// Mask 7 applies every default, giving newPool(0, unbounded, 5): a cached pool of
		// normal-priority threads.
		return ThreadPools.newPool$default(ThreadPools.instance, 0, 0, 0, 7, null);
	}

	CachedPoolFactory() {
		super(0);
	}
}
