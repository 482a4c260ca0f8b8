/*
 * Adapts a Kotlin no-argument function to Callable so an ExecutorService can submit it and return
 * its result through a Future.
 */
package tiny.lib.threads;

import java.util.concurrent.Callable;

final class BlockCallable implements Callable {
	private final kotlin.jvm.functions.Function0 block;

	BlockCallable(kotlin.jvm.functions.Function0 block) {
		this.block = block;
	}

	@Override
	public final Object call() {
		return block.invoke();
	}
}
