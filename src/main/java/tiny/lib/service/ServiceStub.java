package tiny.lib.service;

import android.content.Context;
import android.os.SystemClock;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.root.RootSession;
import tiny.lib.root.RootUtils;
import tiny.root.rt.RtServiceManager;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;

/**
 * Client side of a service that runs in a root process: finds it by name through
 * RtServiceManager, checks its version and, when it is absent, starts it as root (su, then
 * app_process with SystemServiceRunner) and waits for it.
 */
public abstract class ServiceStub {
    private static final long START_TIMEOUT_MS = 15000;
    private volatile BinderHolder service;

    public abstract int getServiceVersion(BinderHolder service);

    public abstract BinderHolder asInterface(RtBinder binder);

    protected abstract int getMinVersion();

    protected abstract Class<?> getServiceClass();

    protected abstract String getServiceName();

    /** True when the service found last still answers. */
    public boolean isServiceAvailable() {
        BinderHolder current = service;
        return current != null && current.getBinder().isAlive();
    }

    /** The running service of a good version, or null. */
    public BinderHolder fetchService() {
        try {
            RtBinder binder = RtServiceManager.getServiceManager().lookup(getServiceName());
            if (!binder.isAlive()) {
                binder.close();
                return null;
            }
            BinderHolder found = asInterface(binder);
            if (getServiceVersion(found) < getMinVersion()) {
                binder.close();
                return null;
            }
            service = found;
            return found;
        } catch (Throwable e) {
            Log2.debug(Log2.tag, "fetchService(): %s", e);
            return null;
        }
    }

    /** The running service; starts it when absent. Throws IllegalStateException if it can't. */
    public synchronized BinderHolder ensureService() {
        if (isServiceAvailable()) {
            return service;
        }
        BinderHolder found = fetchService();
        if (found != null) {
            return found;
        }
        startService();
        long end = SystemClock.elapsedRealtime() + START_TIMEOUT_MS;
        while (SystemClock.elapsedRealtime() < end) {
            found = fetchService();
            if (found != null) {
                return found;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new IllegalStateException("Service " + getServiceName() + " is not available");
    }

    /** Starts getServiceClass() as root in a process of its own. */
    protected void startService() {
        Context context = ExFactory.getContext();
        String command = "CLASSPATH=" + RootUtils.getClassPath(context)
                + " LD_LIBRARY_PATH=" + RootUtils.getLdLibraryPath()
                + " nohup /system/bin/" + RootUtils.getAppProcessName() + " /system/bin "
                + SystemServiceRunner.class.getName() + " " + getServiceClass().getName() + " "
                + context.getPackageName() + " >/dev/null 2>&1 &";
        RootSession session = RootSession.open();
        try {
            Log2.debug(Log2.tag, "Starting service %s: %s", getServiceName(), session.run(command).isSuccess());
        } finally {
            session.exit();
        }
    }
}
