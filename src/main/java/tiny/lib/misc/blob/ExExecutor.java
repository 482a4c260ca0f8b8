/*
 * Runs background work in two ways. Tasks go to a cached thread pool, wrapped so that any
 * Throwable is logged instead of being kept in a discarded Future. HandlerThreads are kept per
 * identifier, and each new QueuedHandler is built on the looper of its identifier's thread, so
 * callers that pass the same identifier share one thread and its message order. The synchronized
 * static methods share the class lock, which guards the name map and the thread counter. A
 * separate thread with its own handler is started when the class loads.
 */
package tiny.lib.misc.blob;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tiny.lib.log.Log2;

public class ExExecutor {
    private static Handler handler;

    static {
        // getLooper is called right after start; HandlerThread.getLooper blocks until the thread
        // has created its looper.
        HandlerThread thread = new HandlerThread("ExExecutor thread");
        thread.start();

        handler = new Handler(thread.getLooper());
    }


    @NonNull
    private static ExecutorService cachedPool = Executors.newCachedThreadPool();

    @NonNull
    private static ExecutorService fixedPool = Executors.newFixedThreadPool(20);
    private static int unusedCounter = 0;

    @NonNull
    private static SparseArray<ExecutorService> sparseExecutors = new SparseArray();

    @NonNull
    private static HashMap<String, HandlerThread> threadsByName = new HashMap();
    @NonNull
    private static HashMap<Handler, HandlerThread> threadsByHandler = new HashMap();


    /**
     * Submits task for execution using cached thread pool
     *
     * @param runnable task to run
     */
    public static void submitCached(@NonNull final Runnable runnable) {
        // submit stores a thrown exception in the returned Future, which is discarded here, so the
        // wrapper catches the exception and logs it.
        cachedPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable ex) {
                    Log2.error("ExExecutor.submitCached()", ex);
                    Log2.error("ExExecutor.submitCached()", ex, new Object[0]);
                }
            }
        });
    }


    /**
     * Submits task for execution using cached thread pool
     *
     * @param runnable task to run
     */
    public static void submitCached(@NonNull final BackgroundTask runnable) {
        // Wraps the task the same way as the Runnable overload.
        cachedPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable ex) {
                    Log2.error("ExExecutor.submitCached()", ex);
                    Log2.error("ExExecutor.submitCached()", ex, new Object[0]);
                }
            }
        });
    }


    @NonNull
    public synchronized static QueuedHandler newHandler(@NonNull String identifier, @Nullable Handler.Callback callback) {
        // Uses background priority, which only takes effect when the identifier's thread is
        // created.
        return newHandler(identifier, Process.THREAD_PRIORITY_BACKGROUND, callback);
    }

    private static int threadCounter = 1;

    /**
     * Pre-increments one counter shared by all identifiers and appends it in hex. The counter
     * starts at 1, so the first name is "Events-2" for "Events", and a counter of 16 gives the
     * suffix "10".
     */
    private synchronized static String nextThreadName(@Nullable String identifier) {
        if (identifier == null)
            identifier = "ExTh";
        return identifier + "-" + Integer.toHexString(++threadCounter);
    }

    @NonNull
    public synchronized static QueuedHandler newHandler(@NonNull String identifier, int threadPriority, @Nullable Handler.Callback callback) {
        // The map is keyed by the identifier, not by the generated thread name. An existing live
        // thread is reused, and threadPriority is ignored for it.
        HandlerThread handlerThread = threadsByName.get(identifier);
        if (handlerThread == null) {
            handlerThread = new HandlerThread(nextThreadName(identifier), threadPriority);
            handlerThread.start();
            threadsByName.put(identifier, handlerThread);
        } else if (!handlerThread.isAlive()) {
            // A dead thread is replaced by a new one under the same identifier
            try {
                threadsByName.remove(identifier);
            } catch (Exception ignore) {
            }
            handlerThread = new HandlerThread(nextThreadName(identifier), threadPriority);
            handlerThread.start();
            threadsByName.put(identifier, handlerThread);
        }
        // Each call returns a new handler object, but all handlers for one identifier share its
        // looper.
        if (callback != null)
            return new QueuedHandler(handlerThread.getLooper(), callback);
        else
            return new QueuedHandler(handlerThread.getLooper());
    }
}
