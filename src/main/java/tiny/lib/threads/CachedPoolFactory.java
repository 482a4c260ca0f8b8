package tiny.lib.threads;

import c.e.b.m;

import java.util.concurrent.ExecutorService;

final class CachedPoolFactory extends m implements c.e.a.a_2 {
	public static final CachedPoolFactory instance = new CachedPoolFactory();

	@Override
	public Object f_() {
		return createCachedPool();
	}

	public final ExecutorService createCachedPool() {
		// Mask 7 takes every default: core 0, unbounded max and priority 5, giving a cached pool.
		return ThreadPools.newPool$default(ThreadPools.instance, 0, 0, 0, 7, null);
	}

	CachedPoolFactory() {
		super(0);
	}
}
