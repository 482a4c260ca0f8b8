package tiny.lib.service;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import tiny.lib.log.Log2;
import tiny.root.rt.RtServiceManager;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;

/**
 * Runs a service in a process of its own (started as root through app_process by ServiceStub):
 * stops an older instance, creates the service and registers its binder under getServiceName(),
 * then loops. Process entry: main(runnerClassName, packageName).
 */
public abstract class SystemServiceRunner {
    /** True when this process was started for the service (main), false when hosted in-process. */
    private static boolean standalone;
    private static String registeredName;

    private Context context;
    private Context packageContext;

    public abstract int getVersion(BinderHolder service);

    public abstract BinderHolder asInterface(RtBinder binder);

    public abstract void stopService(BinderHolder service);

    protected abstract AbstractRemoteService createService(Context context, int flags);

    protected abstract String getServiceName();

    public static void main(String[] args) throws Exception {
        standalone = true;
        Looper.prepareMainLooper();
        SystemServiceRunner runner = (SystemServiceRunner) Class.forName(args[0]).newInstance();
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        runner.onMain(rest);
    }

    /** args[0], if given, is the package whose context the service gets. */
    public boolean onMain(String[] args) {
        try {
            context = obtainContext();
            String packageName = args.length > 0 ? args[0] : context.getPackageName();
            packageContext = packageName.equals(context.getPackageName()) ? context
                    : context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

            RtServiceManager manager = RtServiceManager.getServiceManager();
            String name = getServiceName();
            RtBinder old = manager.lookup(name);
            if (old.isAlive()) {
                BinderHolder service = asInterface(old);
                Log2.debug(Log2.tag, "Stopping running service %s, version %s", name, getVersion(service));
                stopService(service);
            }
            old.close();

            AbstractRemoteService service = createService(packageContext, 0);
            manager.register(name, service.getDescriptor());
            registeredName = name;
            Log2.debug(Log2.tag, "Service %s registered", name);
        } catch (Exception e) {
            Log2.error(Log2.tag, "onMain()", e);
            return false;
        }
        if (standalone) {
            Looper.loop();
        }
        return true;
    }

    /**
     * Ends the service: the process when it runs on its own, else only the registration
     * (the host process goes on).
     */
    public static void exitProcess() {
        if (standalone) {
            System.exit(0);
            Process.killProcess(Process.myPid());
        } else if (registeredName != null) {
            RtServiceManager.getServiceManager().remove(registeredName);
            registeredName = null;
        }
    }

    private static Context obtainContext() throws Exception {
        if (!standalone) {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        return systemContext();
    }

    /** The system context of a process that app_process started (hidden ActivityThread API). */
    static Context systemContext() throws Exception {
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        Object thread = activityThread.getMethod("systemMain").invoke(null);
        return (Context) activityThread.getMethod("getSystemContext").invoke(thread);
    }

    public Context getPackageContext() {
        return packageContext;
    }

    public void loadLibrary(String name) {
        loadLibraryLogged(name);
    }

    /** Loads a native library; a failure is logged, not thrown. */
    static void loadLibraryLogged(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log2.error(Log2.tag, "loadLibrary(" + name + ")", e);
        }
    }
}
