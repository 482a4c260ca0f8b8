package tiny.lib.threads;

import c.e.b.m;

final class UiExecutorFactory extends m implements c.e.a.a_2 {
	public static final UiExecutorFactory instance = new UiExecutorFactory();

	@Override
	public Object f_() {
		return createUiExecutor();
	}

	public final ThreadPools.HandlerExecutor createUiExecutor() {
		// Mask 1 ignores the null handler and uses MainThread's UI handler.
		return new ThreadPools.HandlerExecutor(null, 1, null);
	}

	UiExecutorFactory() {
		super(0);
	}
}
