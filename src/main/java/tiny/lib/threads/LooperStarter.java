package tiny.lib.threads;

import android.os.Looper;

import c.e.b.v;

import java.util.concurrent.CountDownLatch;

final class LooperStarter implements Runnable {
	final v.d_2 looperRef;
	final CountDownLatch latch;

	@Override
	public final void run() {
		// Stores the looper before counting down, so startLooper sees it. loop() then occupies
		// this thread.
		Looper.prepare();
		looperRef.a = Looper.myLooper();
		latch.countDown();
		Looper.loop();
	}

	LooperStarter(v.d_2 looperRef, CountDownLatch latch) {
		this.looperRef = looperRef;
		this.latch = latch;
	}
}
