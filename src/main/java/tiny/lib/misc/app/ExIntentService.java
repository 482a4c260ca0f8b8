package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;

/**
 * Service that handles its intents one at a time on a worker thread, like
 * {@link android.app.IntentService}, with a configurable start result mode,
 * optional catching of exceptions thrown by {@link #onHandleIntent(Intent)}
 * and a partial wake lock helper.
 *
 * @see android.app.IntentService
 */
@SuppressWarnings("WeakerAccess,unused")
public abstract class ExIntentService extends Service {
    /**
     * Set in onCreate on the main thread; volatile so the newest values are seen on every thread
     * that reads them.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName;
    private boolean mExceptionCatch;
    private boolean mRedelivery;
    private int mStartResultMode;

    public ExIntentService(String name) {
        super();
        mName = name;
        // Defaults: not sticky, exceptions caught, no redelivery. These are the same in both
        // constructors.
        mStartResultMode = START_NOT_STICKY;
        mExceptionCatch = true;
        mRedelivery = false;
    }


    /**
     * Uses the simple class name as the service name.
     */
    public ExIntentService() {
        super();
        mName = getClass().getSimpleName();
        mStartResultMode = START_NOT_STICKY;
        mExceptionCatch = true;
        mRedelivery = false;
    }

    private PowerManager.WakeLock mLock;

    /**
     * Acquires the partial wake lock until it is released
     */
    protected void acquirePartialLock() {
        // Without a timeout the lock stays held until released. Wake locks count acquires by
        // default, so each acquire needs its own release.
        getPartialLock().acquire();
    }

    /**
     * @see #acquirePartialLock()
     */
    protected void acquirePartialLock(long time) {
        getPartialLock().acquire(time);
    }

    /**
     * Releases the partial wake lock if it is held
     */
    protected void releasePartialLock() {
        Log2.log("S", "releasePartialLock()");
        // release() throws if the lock is not held. This checks first and releases only one
        // acquire.
        if (getPartialLock().isHeld()) {
            getPartialLock().release();
        }
    }


    /**
     * Lazily creates the partial wake lock named after the service.
     */
    protected PowerManager.WakeLock getPartialLock() {
        if (mLock == null) {
            synchronized (this) {
                if (mLock == null) {
                    // One lock per service instance, tagged with the service name, e.g.
                    // "SyncService" gives "SyncServiceLock".
                    mLock = ((PowerManager) ExFactory.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mName + "Lock");
                }
            }
        }
        return mLock;
    }


    /**
     * @param redeliver true to make {@link #onStartCommand(Intent, int, int)} return
     *                  {@link android.app.Service#START_REDELIVER_INTENT} instead of the start mode
     */
    public void setIntentRedelivery(boolean redeliver) {
        mRedelivery = redeliver;
    }

    /**
     * Whether exceptions thrown by {@link #onHandleIntent(Intent)} should be caught and logged.
     *
     * @param catchAll true if exceptions should be caught, false for rethrowing them
     *                 as runtime exceptions. By default they are caught.
     */
    public void setExceptionCatch(boolean catchAll) {
        mExceptionCatch = catchAll;
    }


    /**
     * Changes the value returned by {@link #onStartCommand(Intent, int, int)} when intent
     * redelivery is off:
     *
     * START_STICKY_COMPATIBILITY compatibility
     * START_STICKY when killed after onStartCommand() return, will re-create service but will not deliver intent
     * START_NOT_STICKY when killed after onStartCommand() return, will not restart service
     * START_REDELIVER_INTENT when killed after onStartCommand() return, will re-start and re-deliver the intent
     */
    public void setStartMode(int resultMode) {
        mStartResultMode = resultMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One worker thread per service instance, so intents are handled one at a time, in arrival
        // order.
        final HandlerThread thread = new HandlerThread(("ExIntentService[" + mName + "]"));
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Queues the intent for the worker thread.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        final Message msg = mServiceHandler.obtainMessage();
        // The start id travels with the intent, so stopSelf(startId) stops the service only after
        // the most recent start has been handled.
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Redelivery, when on, takes precedence over the configured start mode.
        return mRedelivery ? START_REDELIVER_INTENT : mStartResultMode;
    }

    @Override
    public void onDestroy() {
        // quit() drops messages still queued, so intents not yet handled are discarded.
        mServiceLooper.quit();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on the worker thread for each queued intent.
     *
     * @param intent the intent passed to the service
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * Passes queued intents to {@link #onHandleIntent(Intent)} and stops the service
     * for their start id.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                ExIntentService.this.onHandleIntent((Intent) msg.obj);
            } catch (final Throwable e) {
                final String warn = "Uncaught exception in " + mName + "!";
                // With catching off, every Throwable is wrapped and rethrown on the worker thread.
                if (!mExceptionCatch) throw new RuntimeException(warn, e);
                Log2.error(mName, warn, e);
            } finally {
                stopSelf(msg.arg1);
            }
        }
    }

}
