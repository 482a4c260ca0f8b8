package tiny.lib.threads;

import android.os.Looper;

import c.e.b.v;

import java.util.concurrent.CountDownLatch;

final class LooperStarterExecutor implements Runnable {
	final v.d_2 looperRef;
	final CountDownLatch latch;

	@Override
	public final void run() {
		// Same steps on an executor thread, which stays occupied for as long as the loop runs.
		Looper.prepare();
		looperRef.a = Looper.myLooper();
		latch.countDown();
		Looper.loop();
	}

	LooperStarterExecutor(v.d_2 looperRef, CountDownLatch latch) {
		this.looperRef = looperRef;
		this.latch = latch;
	}
}
