/*
 * Runs a service in the current process and publishes its binder through
 * android.os.ServiceManager, whose methods are reached by reflection. onMain prepares the main
 * looper and builds the system context through SystemServiceRunner.systemContext. It derives a
 * package context when a package name is passed, and hands any live service already under
 * getInterfaceName() to onServiceConnected. It then binds a new service, adds its binder under
 * that name and blocks in Looper.loop. findServiceName lets a subclass pick a name that no other
 * interface's binder holds.
 */
package tiny.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.lang.reflect.Method;

import tiny.lib.log.Log2;

/**
 * Older runner: registers the service's Android binder with the system ServiceManager (hidden
 * API, by reflection) under getInterfaceName(), then loops.
 */
public abstract class SystemServiceRunner2 {
    private Context packageContext;

    protected abstract int getVersion(IInterface service);

    protected abstract void onServiceConnected(IInterface service);

    protected abstract Service createService(Context context, int version);

    protected abstract String getInterfaceName();

    protected abstract IInterface asInterface(IBinder binder);

    /**
     * Looks up a static method of android.os.ServiceManager by name and parameter types; callers
     * invoke it with a null receiver.
     */
    private static Method serviceManager(String name, Class<?>... types) throws Exception {
        return Class.forName("android.os.ServiceManager").getMethod(name, types);
    }

    private static IBinder getService(String name) throws Exception {
        return (IBinder) serviceManager("getService", String.class).invoke(null, name);
    }

    /** The first of prefix, prefix1, prefix2... that is free or serves descriptor. */
    protected String findServiceName(String prefix, String descriptor) {
        // Tries prefix, then prefix1, prefix2 and so on; for example, if prefix holds another
        // descriptor and prefix1 is free, prefix1 is returned. A lookup that throws also ends the
        // search with that name.
        for (int i = 0; ; i++) {
            String name = i == 0 ? prefix : prefix + i;
            try {
                IBinder binder = getService(name);
                if (binder == null || descriptor.equals(binder.getInterfaceDescriptor())) {
                    return name;
                }
            } catch (Exception e) {
                return name;
            }
        }
    }

    public boolean onMain(String[] args) {
        try {
            // Prepared first so that Looper.loop at the end has a main looper to run.
            Looper.prepareMainLooper();
            Context context = SystemServiceRunner.systemContext();
            packageContext = args.length > 0
                    ? context.createPackageContext(args[0], Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY)
                    : context;

            String name = getInterfaceName();
            IBinder old = getService(name);
            if (old != null && old.isBinderAlive()) {
                IInterface service = asInterface(old);
                Log2.debug(Log2.tag, "Found service %s, version %s", name, getVersion(service));
                onServiceConnected(service);
            }
            // onBind gets an empty Intent, and the binder it returns is what addService publishes.
            IBinder binder = createService(context, 1).onBind(new Intent());
            serviceManager("addService", String.class, IBinder.class).invoke(null, name, binder);
        } catch (Exception e) {
            Log2.error(Log2.tag, "onMain()", e);
            return false;
        }
        // Blocks here serving the registered binder; the return true below is reached only if the
        // loop ends.
        Looper.loop();
        return true;
    }

    public Context getPackageContext() {
        return packageContext;
    }

    public void loadLibrary(String name) {
        SystemServiceRunner.loadLibraryLogged(name);
    }
}
