/*
 * Task that startLooper runs on a new thread to create a looper and keep it looping.
 */
package tiny.lib.threads;

import android.os.Looper;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.CountDownLatch;

final class LooperStarter implements Runnable {
	final Ref.ObjectRef looperRef;
	final CountDownLatch latch;

	@Override
	public final void run() {
		Looper.prepare();
		looperRef.element = Looper.myLooper();
		// Released only after the ref is set, so the waiter reads a non-null looper; loop then
		// blocks.
		latch.countDown();
		Looper.loop();
	}

	LooperStarter(Ref.ObjectRef looperRef, CountDownLatch latch) {
		this.looperRef = looperRef;
		this.latch = latch;
	}
}
