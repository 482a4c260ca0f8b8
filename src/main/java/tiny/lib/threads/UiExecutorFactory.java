/*
 * Lazy initializer for ThreadPools' ui executor.
 */
package tiny.lib.threads;

import kotlin.jvm.internal.Lambda;

final class UiExecutorFactory extends Lambda implements kotlin.jvm.functions.Function0 {
	public static final UiExecutorFactory instance = new UiExecutorFactory();

	@Override
	public Object invoke() {
		return createUiExecutor();
	}

	public final ThreadPools.HandlerExecutor createUiExecutor() {
		// Mask 1 ignores the null handler and posts to ExFactory.getUiHandler(), throwing
		// NullPointerException if that returns null.
		return new ThreadPools.HandlerExecutor(null, 1, null);
	}

	UiExecutorFactory() {
		super(0);
	}
}
