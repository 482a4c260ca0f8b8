package tiny.lib.threads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import c.s;

import c.e.b.i;
import c.e.b.l;
import c.e.b.u;
import c.e.b.v;
import c.e.b.w;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tiny.lib.misc.MainThread;

/**
 * Shared executors, looper threads and handlers. The getters hand out the same three executors to
 * every caller.
 */
public final class ThreadPools {
	static private int maxPoolSize = Integer.MAX_VALUE;

	public final ExecutorService newPool(int corePoolSize, int maximumPoolSize, int priority) {
		ExecutorService app;
		// Only core 0 with an unbounded maximum takes the cached-pool path. Any other pair also
		// uses a SynchronousQueue, so once maximumPoolSize threads are busy, new tasks are
		// rejected.
		if (maximumPoolSize == maxPoolSize && corePoolSize == 0) {
			app = Executors.newCachedThreadPool(new PriorityThreadFactory(priority, null, 2, null));
			l.a(app, "Executors.newCachedThrea\u2026yThreadFactory(priority))");
		} else {
			app = new ThreadPoolExecutor(
							corePoolSize, maximumPoolSize,
							60, TimeUnit.SECONDS,
							new SynchronousQueue<>(),
							new PriorityThreadFactory(priority, null, 2, null));
		}

		return app;
	}

	/**
	 * Mask bit 1 sets core to 0, bit 2 sets max to Integer.MAX_VALUE, and bit 4 sets priority to
	 * 5. Mask 7 therefore yields a cached pool at priority 5.
	 */
	public static /* synthetic */ ExecutorService newPool$default(ThreadPools receiver, int i, int i2, int i3, int i4, Object obj) {
		if ((i4 & 1) != 0) {
			i = 0;
		}
		if ((i4 & 2) != 0) {
			i2 = maxPoolSize;
		}
		if ((i4 & 4) != 0) {
			i3 = 5;
		}
		return receiver.newPool(i, i2, i3);
	}

	public final ExecutorService newSingleThreadPool(int priority) {
		ExecutorService submit = Executors.newSingleThreadExecutor(new PriorityThreadFactory(priority, null, 2, null));
		l.a(submit, "Executors.newSingleThrea\u2026yThreadFactory(priority))");
		return submit;
	}

	public static /* synthetic */ ExecutorService newSingleThreadPool$default(ThreadPools receiver, int i, int i2, Object obj) {
		if ((i2 & 1) != 0) {
			i = 5;
		}
		return receiver.newSingleThreadPool(i);
	}

	public final Looper startLooper(Executor app) {
		Looper looper;
		try {
			// Blocks the caller until the new thread has published its looper.
			final CountDownLatch cdl = new CountDownLatch(1);
			final v.d_2<Looper> looperRef = new v.d_2<>();
			looperRef.a = null;
			if (app == null) {
				new Thread(new LooperStarter(looperRef, cdl)).start();
			} else {
				app.execute(new LooperStarterExecutor(looperRef, cdl));
			}
			// The thread counts down only after storing the looper, so the read below sees it.
			cdl.await();
			looper = looperRef.a;
			if (looper == null) {
				l.a();
			}
			return looper;
		} catch (Throwable exception) {
			// Checked exceptions, InterruptedException from await included, propagate unwrapped.
			throw rethrow(exception);
		}
	}

	public static /* synthetic */ Looper startLooper$default(ThreadPools receiver, Executor executor, int i, Object obj) {
		if ((i & 1) != 0) {
			executor = null;
		}
		return receiver.startLooper(executor);
	}

	public final LooperHandler createHandler(Looper looper) {
		l.b(looper, "looper");
		return new LooperHandler(looper);
	}

	public static /* synthetic */ LooperHandler createHandler$default(ThreadPools receiver, Looper looper, int i, Object obj) {
		if ((i & 1) != 0) {
			looper = MainThread.getMainLooper();
			if (looper == null) {
				l.a();
			}
		}
		return receiver.createHandler(looper);
	}

	public final <T> Future<T> submitCached(c.e.a.a_2<? extends T> block) {
		l.b(block, "block");
		Future<T> submit = getCached().submit((Callable) new BlockCallable(block));
		l.a(submit, "cached.submit(block)");
		return submit;
	}

	public final <T> Future<T> submitUi(c.e.a.a_2<? extends T> block) {
		l.b(block, "block");
		// The block runs on the UI thread, so waiting on this Future from the UI thread never
		// returns.
		Future<T> submit = getUi().submit((Callable) new BlockCallable(block));
		l.a(submit, "ui.submit(block)");
		return submit;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Routes each message to the channel registered under msg.what.
	 */
	public static final class LooperHandler extends Handler {
		private final SparseArray<HandlerChannel<?>> callbacks;
		private int nextId;

		public final <T> HandlerChannel<T> register(int msgId, c.e.a.b_2<? super T, s> callback) {
			l.b(callback, "callback");
			// Keeps nextId above every registered id, so a default registration gets a fresh one.
			// Registering 5 and then using the default yields 6.
			if (msgId >= this.nextId) {
				this.nextId = msgId + 1;
			}
			HandlerChannel<T> channel = new HandlerChannel<>(this, msgId, callback);
			// Registering an existing id replaces its channel.
			this.callbacks.put(msgId, channel);
			return channel;
		}

		public static /* synthetic */ HandlerChannel register$default(LooperHandler handler, int msgId, c.e.a.b_2 callback, int i, Object obj) {
			if ((i & 1) != 0) {
				msgId = handler.getNextId();
			}
			return handler.register(msgId, callback);
		}

		private synchronized int getNextId() {
			return this.nextId;
		}

		@Override
		public void handleMessage(Message msg) {
			l.b(msg, "msg");
			// Messages with no registered channel are dropped.
			HandlerChannel<?> channel = (HandlerChannel) this.callbacks.get(msg.what);
			if (channel != null) {
				channel.dispatch(msg);
			}
		}

		public LooperHandler(Looper looper) {
			super(looper);
			this.callbacks = new SparseArray<>();
			l.b(looper, "looper");
		}

		// Falls back to the main looper when bit 1 of mask is set.
		public LooperHandler(Looper looper, int mask, i marker) {
			this((mask & 1) != 0 ? mainLooper() : looper);
		}

		public LooperHandler() {
			// Mask 1 ignores the null and uses the main looper.
			this(null, 1, null);
		}

		private static Looper mainLooper() {
			Looper looper = MainThread.getMainLooper();
			if (looper == null) {
				l.a();
			}
			return looper;
		}

		/**
		 * Sends values to its callback on the handler's looper thread.
		 */
		public static final class HandlerChannel<T> {
			private final c.e.a.b_2<T, s> callback;
			private final int id;
			private final LooperHandler handler;

			public HandlerChannel(LooperHandler handler, int id, c.e.a.b_2<? super T, s> callback) {
				l.b(handler, "handler");
				l.b(callback, "callback");
				this.handler = handler;
				this.id = id;
				this.callback = (c.e.a.b_2<T, s>) callback;
			}

			public final void post(T value) {
				this.handler.obtainMessage(this.id, value).sendToTarget();
			}

			public final void dispatch(Message msg) {
				l.b(msg, "msg");
				// The cast is unchecked. A foreign message carrying this id with another object
				// type fails inside the callback.
				this.callback.a((T) msg.obj);
			}
		}
	}

	/**
	 * Executor that posts tasks to a Handler. It never shuts down.
	 */
	public static final class HandlerExecutor extends AbstractExecutorService {
		private final Handler handler;

		@Override
		public void execute(Runnable command) {
			l.b(command, "command");
			// The boolean from post is ignored, so a task sent to a looper that is quitting is
			// lost.
			this.handler.post(command);
		}

		@Override
		public boolean isShutdown() {
			// Always false, matching shutdown being unsupported.
			return false;
		}

		@Override
		public void shutdown() {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<Runnable> shutdownNow() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isTerminated() {
			return false;
		}

		@Override
		public boolean awaitTermination(long timeout, TimeUnit unit) {
			l.b(unit, "unit");
			throw new UnsupportedOperationException();
		}

		// Falls back to the UI handler when bit 1 of mask is set.
		public HandlerExecutor(Handler handler, int mask, i marker) {
			this((mask & 1) != 0 ? uiHandler() : handler);
		}

		public HandlerExecutor(Handler handler) {
			this.handler = handler;
			l.b(this.handler, "handler");
		}

		public HandlerExecutor() {
			// Mask 1 ignores the null and uses the UI handler.
			this(null, 1, null);
		}

		private static Handler uiHandler() {
			Handler handler = MainThread.getUiHandler();
			if (handler == null) {
				l.a();
			}
			return handler;
		}
	}

	/**
	 * Wraps a factory and sets the priority on every thread it creates.
	 */
	private static final class PriorityThreadFactory implements ThreadFactory {
		private final ThreadFactory delegate;
		private final int priority;

		@Override
		public Thread newThread(Runnable r) {
			l.b(r, "r");
			Thread t = this.delegate.newThread(r);
			l.a(t, "t");
			// setPriority throws IllegalArgumentException outside 1..10, and the thread group's
			// maximum caps the value.
			if (t.getPriority() != this.priority) {
				t.setPriority(this.priority);
			}
			return t;
		}

		public PriorityThreadFactory(int priority, ThreadFactory delegate) {
			l.b(delegate, "delegate");
			this.priority = priority;
			this.delegate = delegate;
		}

		// Bit 1 of mask selects the default priority, bit 2 the default thread factory.
		public PriorityThreadFactory(int priority, ThreadFactory delegate, int mask, i marker) {
			this((mask & 1) != 0 ? 5 : priority,
					(mask & 2) != 0 ? Executors.defaultThreadFactory() : delegate);
		}
		
		public PriorityThreadFactory() {
			// Mask 3 gives priority 5 and Executors.defaultThreadFactory().
			this(0, null, 3, null);
		}
	}

	/**
	 * Assigned in the static block from the three factory singletons.
	 */
	private static final c.d_2 cached;
	private static final c.d_2 background;
	private static final c.d_2 ui;

	public final ExecutorService getCached() {
		c.d_2 lazy = cached;
		c.h.g kProperty = properties[0];
		return (ExecutorService) lazy.a();
	}

	public final ExecutorService getBackground() {
		c.d_2 lazy = background;
		c.h.g kProperty = properties[1];
		return (ExecutorService) lazy.a();
	}

	public final ExecutorService getUi() {
		c.d_2 lazy = ui;
		c.h.g kProperty = properties[2];
		return (ExecutorService) lazy.a();
	}

	/**
	 * The order must match the getters: index 0 is cached, 1 is background, 2 is ui.
	 */
	static final /* synthetic */ c.h.g[] properties = new c.h.g[]{
			(c.h.g) w.a(new u(w.a(ThreadPools.class), "cached", "getCached()Ljava/util/concurrent/ExecutorService;")),
			(c.h.g) w.a(new u(w.a(ThreadPools.class), "background", "getBackground()Ljava/util/concurrent/ExecutorService;")),
			(c.h.g) w.a(new u(w.a(ThreadPools.class), "ui", "getUi()Ljava/util/concurrent/ExecutorService;"))
	};

	private ThreadPools() {
	}

	public static final ThreadPools instance = new ThreadPools();

	static {
		// newPool compares against this field, so it must stay Integer.MAX_VALUE for the default
		// masks to reach the cached path.
		maxPoolSize = Integer.MAX_VALUE;
		cached = c.e_2.a((c.e.a.a_2) CachedPoolFactory.instance);
		background = c.e_2.a((c.e.a.a_2) BackgroundPoolFactory.instance);
		ui = c.e_2.a((c.e.a.a_2) UiExecutorFactory.instance);
	}
}
