package tiny.lib.threads;

import c.e.b.m;

import java.util.concurrent.ExecutorService;

final class BackgroundPoolFactory extends m implements c.e.a.a_2 {
	public static final BackgroundPoolFactory instance = new BackgroundPoolFactory();

	@Override
	public Object f_() {
		return createBackgroundPool();
	}

	public final ExecutorService createBackgroundPool() {
		// Mask 3 keeps the default sizes but passes priority 1, Thread.MIN_PRIORITY.
		return ThreadPools.newPool$default(ThreadPools.instance, 0, 0, 1, 3, null);
	}

	BackgroundPoolFactory() {
		super(0);
	}
}
