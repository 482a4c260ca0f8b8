/*
 * Singleton that makes and holds the app's executors and looper helpers. The cached, background
 * and ui executors are lazy values built on first access by CachedPoolFactory,
 * BackgroundPoolFactory and UiExecutorFactory, which call back into newPool or HandlerExecutor.
 * submit, execute and submitCached send work to the cached pool, while runOnUi and submitUi send
 * it to the ui one. startLooper returns the Looper of a looping thread, which createHandler wraps
 * in a LooperHandler that dispatches messages by id to HandlerChannels.
 */
package tiny.lib.threads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tiny.lib.misc.ExFactory;

public final class ThreadPools {
	/**
	 * Marks an unbounded maximum; newPool compares against it to choose the cached path.
	 */
	static private int maxPoolSize = Integer.MAX_VALUE;

	public final ExecutorService newPool(int corePoolSize, int maximumPoolSize, int priority) {
		ExecutorService app;
		// Only core 0 with an unbounded maximum takes the cached-pool path. Any other pair queues
		// the tasks that find its core threads busy, so none is rejected.
		if (maximumPoolSize == maxPoolSize && corePoolSize == 0) {
			// Cached path: threads are made on demand, reused, and end after 60 idle seconds.
			app = Executors.newCachedThreadPool(new PriorityThreadFactory(priority, null, 2, null));
			Intrinsics.checkExpressionValueIsNotNull(app, "Executors.newCachedThrea\u2026yThreadFactory(priority))");
		} else {
			// With an unbounded queue no thread beyond corePoolSize is started, so maximumPoolSize
			// only has to be positive and at least corePoolSize, or the constructor throws; with
			// core 0 one worker still drains the queue.
			app = new ThreadPoolExecutor(
							corePoolSize, maximumPoolSize,
							60, TimeUnit.SECONDS,
							new LinkedBlockingQueue<>(),
							new PriorityThreadFactory(priority, null, 2, null));
		}

		return app;
	}

	/**
	 * Bit 1 defaults core to 0, bit 2 maximum to unbounded, bit 4 priority to 5; mask 3 with
	 * priority 1 gives newPool(0, unbounded, 1).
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
		// One worker on an unbounded queue runs tasks one at a time, in submission order.
		ExecutorService submit = Executors.newSingleThreadExecutor(new PriorityThreadFactory(priority, null, 2, null));
		Intrinsics.checkExpressionValueIsNotNull(submit, "Executors.newSingleThrea\u2026yThreadFactory(priority))");
		return submit;
	}

	public static /* synthetic */ ExecutorService newSingleThreadPool$default(ThreadPools receiver, int i, int i2, Object obj) {
		if ((i2 & 1) != 0) {
			i = 5;
		}
		return receiver.newSingleThreadPool(i);
	}

	/**
	 * Returns the Looper of a thread that now loops on it. A null app starts a new Thread;
	 * otherwise the task holds one of app's threads while the looper runs.
	 */
	public final Looper startLooper(Executor app) {
		Looper looper;
		try {
			final CountDownLatch cdl = new CountDownLatch(1);
			final Ref.ObjectRef<Looper> looperRef = new Ref.ObjectRef<>();
			looperRef.element = null;
			if (app == null) {
				new Thread(new LooperStarter(looperRef, cdl)).start();
			} else {
				app.execute(new LooperStarterExecutor(looperRef, cdl));
			}
			// No timeout: if app never runs the task, the caller blocks indefinitely.
			cdl.await();
			looper = looperRef.element;
			if (looper == null) {
				Intrinsics.throwNpe();
			}
			return looper;
		} catch (Throwable exception) {
			// An InterruptedException from await leaves undeclared through rethrow.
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
		Intrinsics.checkParameterIsNotNull(looper, "looper");
		return new LooperHandler(looper);
	}

	/**
	 * Bit 1 swaps in ExFactory's main looper, throwing NullPointerException if it is null.
	 */
	public static /* synthetic */ LooperHandler createHandler$default(ThreadPools receiver, Looper looper, int i, Object obj) {
		if ((i & 1) != 0) {
			looper = ExFactory.getMainLooper();
			if (looper == null) {
				Intrinsics.throwNpe();
			}
		}
		return receiver.createHandler(looper);
	}

	public final <T> Future<T> submitCached(kotlin.jvm.functions.Function0<? extends T> block) {
		Intrinsics.checkParameterIsNotNull(block, "block");
		// BlockCallable carries the block's return value into the Future; an exception it throws
		// surfaces from Future.get as an ExecutionException.
		Future<T> submit = getCached().submit((Callable) new BlockCallable(block));
		Intrinsics.checkExpressionValueIsNotNull(submit, "cached.submit(block)");
		return submit;
	}

	/** The cached pool, under the name callers use for "the" executor. */
	public final ExecutorService getExecutor() {
		return getCached();
	}

	public final <T> Future<T> submit(kotlin.jvm.functions.Function0<? extends T> block) {
		return submitCached(block);
	}

	public final void execute(final kotlin.jvm.functions.Function0<?> block) {
		Intrinsics.checkParameterIsNotNull(block, "block");
		// Nothing captures the result or an exception here; a throw reaches the pool thread's
		// uncaught-exception handler.
		getCached().execute(new Runnable() {
			@Override
			public void run() {
				block.invoke();
			}
		});
	}

	/**
	 * Blocking on the returned Future from the ui handler's own thread never finishes, since the
	 * task runs only after that thread returns to its message loop.
	 */
	public final <T> Future<T> runOnUi(kotlin.jvm.functions.Function0<? extends T> block) {
		return submitUi(block);
	}

	public final <T> Future<T> submitUi(kotlin.jvm.functions.Function0<? extends T> block) {
		Intrinsics.checkParameterIsNotNull(block, "block");
		Future<T> submit = getUi().submit((Callable) new BlockCallable(block));
		Intrinsics.checkExpressionValueIsNotNull(submit, "ui.submit(block)");
		return submit;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Routes each message by its what field to the HandlerChannel registered under that id, on the
	 * looper's thread.
	 */
	public static final class LooperHandler extends Handler {
		private final SparseArray<HandlerChannel<?>> callbacks;
		private int nextId;

		/**
		 * Keeps nextId above every registered id so default ids skip hand-picked ones: with nextId
		 * 2, register(5, cb) sets it to 6, and the next default registration gets 6. Reusing an id
		 * replaces its channel.
		 */
		public final <T> HandlerChannel<T> register(int msgId, kotlin.jvm.functions.Function1<? super T, Unit> callback) {
			Intrinsics.checkParameterIsNotNull(callback, "callback");
			if (msgId >= this.nextId) {
				this.nextId = msgId + 1;
			}
			HandlerChannel<T> channel = new HandlerChannel<>(this, msgId, callback);
			this.callbacks.put(msgId, channel);
			return channel;
		}

		public static /* synthetic */ HandlerChannel register$default(LooperHandler handler, int msgId, kotlin.jvm.functions.Function1 callback, int i, Object obj) {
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
			Intrinsics.checkParameterIsNotNull(msg, "msg");
			// Messages whose id has no channel are dropped.
			HandlerChannel<?> channel = (HandlerChannel) this.callbacks.get(msg.what);
			if (channel != null) {
				channel.dispatch(msg);
			}
		}

		public LooperHandler(Looper looper) {
			super(looper);
			this.callbacks = new SparseArray<>();
			Intrinsics.checkParameterIsNotNull(looper, "looper");
		}

		// Falls back to the main looper when bit 1 of mask is set.
		public LooperHandler(Looper looper, int mask, DefaultConstructorMarker marker) {
			this((mask & 1) != 0 ? mainLooper() : looper);
		}

		public LooperHandler() {
			this(null, 1, null);
		}

		private static Looper mainLooper() {
			Looper looper = ExFactory.getMainLooper();
			if (looper == null) {
				Intrinsics.throwNpe();
			}
			return looper;
		}

		/**
		 * Typed link bound to one message id: send enqueues a value as msg.obj and dispatch later
		 * hands it to the callback.
		 */
		public static final class HandlerChannel<T> {
			private final kotlin.jvm.functions.Function1<T, Unit> callback;
			private final int id;
			private final LooperHandler handler;

			public HandlerChannel(LooperHandler handler, int id, kotlin.jvm.functions.Function1<? super T, Unit> callback) {
				Intrinsics.checkParameterIsNotNull(handler, "handler");
				Intrinsics.checkParameterIsNotNull(callback, "callback");
				this.handler = handler;
				this.id = id;
				this.callback = (kotlin.jvm.functions.Function1<T, Unit>) callback;
			}

			public final void send(T value) {
				this.handler.obtainMessage(this.id, value).sendToTarget();
			}

			public final void dispatch(Message msg) {
				Intrinsics.checkParameterIsNotNull(msg, "msg");
				// Unchecked cast: a value of the wrong type fails only where the callback uses it.
				this.callback.invoke((T) msg.obj);
			}
		}
	}

	/**
	 * ExecutorService that posts each task to a Handler, so tasks run one by one on its looper's
	 * thread; submit comes from AbstractExecutorService, which wraps the task before calling
	 * execute. State queries report false and the shutdown calls throw.
	 */
	public static final class HandlerExecutor extends AbstractExecutorService {
		private final Handler handler;

		@Override
		public void execute(Runnable command) {
			Intrinsics.checkParameterIsNotNull(command, "command");
			// Handler.post returns false for an exiting looper; that result is ignored, so the
			// task is dropped and a Future wrapping it never completes.
			this.handler.post(command);
		}

		@Override
		public boolean isShutdown() {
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
			Intrinsics.checkParameterIsNotNull(unit, "unit");
			throw new UnsupportedOperationException();
		}

		// Falls back to the UI handler when bit 1 of mask is set.
		public HandlerExecutor(Handler handler, int mask, DefaultConstructorMarker marker) {
			this((mask & 1) != 0 ? uiHandler() : handler);
		}

		public HandlerExecutor(Handler handler) {
			this.handler = handler;
			Intrinsics.checkParameterIsNotNull(this.handler, "handler");
		}

		public HandlerExecutor() {
			this(null, 1, null);
		}

		private static Handler uiHandler() {
			Handler handler = ExFactory.getUiHandler();
			if (handler == null) {
				Intrinsics.throwNpe();
			}
			return handler;
		}
	}

	/**
	 * Lets a delegate build each thread, then gives it this factory's priority.
	 */
	private static final class PriorityThreadFactory implements ThreadFactory {
		private final ThreadFactory delegate;
		private final int priority;

		@Override
		public Thread newThread(Runnable r) {
			Intrinsics.checkParameterIsNotNull(r, "r");
			Thread t = this.delegate.newThread(r);
			Intrinsics.checkExpressionValueIsNotNull(t, "t");
			// Thread.setPriority throws IllegalArgumentException outside 1 to 10, so a bad
			// priority fails when a pool first makes a thread.
			if (t.getPriority() != this.priority) {
				t.setPriority(this.priority);
			}
			return t;
		}

		public PriorityThreadFactory(int priority, ThreadFactory delegate) {
			Intrinsics.checkParameterIsNotNull(delegate, "delegate");
			this.priority = priority;
			this.delegate = delegate;
		}

		// Bit 1 of mask selects the default priority, bit 2 the default thread factory.
		public PriorityThreadFactory(int priority, ThreadFactory delegate, int mask, DefaultConstructorMarker marker) {
			// newPool passes mask 2: its own priority with Executors.defaultThreadFactory().
			this((mask & 1) != 0 ? 5 : priority,
					(mask & 2) != 0 ? Executors.defaultThreadFactory() : delegate);
		}
		
		public PriorityThreadFactory() {
			this(0, null, 3, null);
		}
	}

	/**
	 * LazyKt.lazy without a mode is synchronized, so each executor is built at most once even if
	 * first requested from several threads.
	 */
	private static final kotlin.Lazy cached;
	private static final kotlin.Lazy background;
	private static final kotlin.Lazy ui;

	public final ExecutorService getCached() {
		kotlin.Lazy lazy = cached;
		kotlin.reflect.KProperty kProperty = properties[0];
		return (ExecutorService) lazy.getValue();
	}

	public final ExecutorService getBackground() {
		kotlin.Lazy lazy = background;
		kotlin.reflect.KProperty kProperty = properties[1];
		return (ExecutorService) lazy.getValue();
	}

	public final ExecutorService getUi() {
		kotlin.Lazy lazy = ui;
		kotlin.reflect.KProperty kProperty = properties[2];
		return (ExecutorService) lazy.getValue();
	}

	/**
	 * Metadata for the three lazy properties, in the order the getters index them: cached,
	 * background, ui.
	 */
	static final /* synthetic */ kotlin.reflect.KProperty[] properties = new kotlin.reflect.KProperty[]{
			(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThreadPools.class), "cached", "getCached()Ljava/util/concurrent/ExecutorService;")),
			(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThreadPools.class), "background", "getBackground()Ljava/util/concurrent/ExecutorService;")),
			(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ThreadPools.class), "ui", "getUi()Ljava/util/concurrent/ExecutorService;"))
	};

	private ThreadPools() {
	}

	public static final ThreadPools instance = new ThreadPools();

	static {
		maxPoolSize = Integer.MAX_VALUE;
		// Set after instance is built; the empty constructor touches none of them, and no executor
		// exists until its getter first runs.
		cached = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) CachedPoolFactory.instance);
		background = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) BackgroundPoolFactory.instance);
		ui = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) UiExecutorFactory.instance);
	}
}
