/*
 * Task that startLooper hands to a given executor; the looper it creates holds that pool thread
 * until it quits.
 */
package tiny.lib.threads;

import android.os.Looper;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.CountDownLatch;

final class LooperStarterExecutor implements Runnable {
	final Ref.ObjectRef looperRef;
	final CountDownLatch latch;

	@Override
	public final void run() {
		Looper.prepare();
		looperRef.element = Looper.myLooper();
		// Same order as the thread variant: publish the looper, release the waiter, then loop.
		latch.countDown();
		Looper.loop();
	}

	LooperStarterExecutor(Ref.ObjectRef looperRef, CountDownLatch latch) {
		this.looperRef = looperRef;
		this.latch = latch;
	}
}
