/*
 * Runs a subclass's block scan on a shared thread pool and waits at most 30 seconds for the
 * result. Subclasses supply scanBlock, and because scan is final, every scan goes through this
 * timeout wrapper. Any Throwable raised by scanBlock is logged and turns into a false result. A
 * timeout cancels the task with interruption and throws LoopTimeoutException instead of returning.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.os.SystemClock;

import fennevio.apps.undelete.storage.FileObject;
import tiny.lib.log.Log2;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class LoopAwareAnalyzer extends FileAnalyzer {

	/**
	 * Unchecked, so scan can throw it without declaring it; it is thrown only on the timeout path.
	 */
	public static class LoopTimeoutException extends RuntimeException {
	}

	/**
	 * Static, so all analyzer instances share one pool; a cached pool reuses idle threads and
	 * starts new ones when every thread is busy.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool();

	public LoopAwareAnalyzer(Context context) {
		super(context);
	}

	@Override
	public final boolean scan(final FileObject file, final byte[] data,
			final int len) throws InterruptedException, ExecutionException {

		final Future<Boolean> future = executor.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// currentThreadTimeMillis counts time this worker thread has spent running, so the
				// logged duration excludes time spent waiting.
				long startTime = SystemClock.currentThreadTimeMillis();
				boolean rc = false;

				try {
					rc = scanBlock(file, data, len);
				} catch (Throwable e) {
					Log2.error("LoopAwareAnalyzer", "call()", e);
				}

				Log2.debug("LoopAwareAnalyzer", "scan took %s ms",
						(SystemClock.currentThreadTimeMillis() - startTime));

				return rc;
			}
		});

		try {
			// the scan is aborted if it does not finish within 30 seconds
			final Boolean stupidScan = future.get(30, TimeUnit.SECONDS);
			// The null check guards the unboxing; call returns an autoboxed boolean.
			return (stupidScan != null && stupidScan);

		} catch (TimeoutException e) {
			try { // ensure stop in case it runs somewhere in there
				// cancel(true) interrupts the worker, but scanBlock stops only if it checks the
				// interrupt flag or blocks interruptibly.
				future.cancel(true);
			} catch (Exception f) {
			}
			throw new LoopTimeoutException();
		}
	}

	protected abstract boolean scanBlock(FileObject file, byte[] data, int len)
			throws IOException;

}
