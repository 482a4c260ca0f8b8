/*
 * Process-wide registry that publishes binders as local socket servers and hands out socket
 * proxies for names. register keeps a server under a caller-chosen name in services. describe
 * publishes a binder under a generated name in binderServices, and lookup builds a proxy without
 * checking either map. remove stops only named servers and unregister only described ones.
 */
package tiny.root.rt.impl.socket;

import android.net.LocalSocketAddress;
import android.os.Process;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.AbstractMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import tiny.root.runtime.RtBinder;
import tiny.root.rt.RtServiceManager;

public final class SocketServiceManager extends RtServiceManager {

    public static final SocketServiceManager INSTANCE = new SocketServiceManager();
    private static final String TAG = "RtSocketServiceManager";
    private static final boolean DEBUG = false;
    private static final ConcurrentHashMap<String, SocketBinderServer> services = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<RtBinder, SocketBinderServer> binderServices = new ConcurrentHashMap<>();

    @Override
    public void register(String name, RtBinder service) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(service, "service");

        // Stops any server already holding this name, so its socket is closed before the new
        // server binds the same name.
        this.remove(name);
        SocketBinderServer server = new SocketBinderServer(name, service);
        services.put(name, server);
        server.start();
    }

    @Override
    public String describe(RtBinder binder) {
        Intrinsics.checkParameterIsNotNull(binder, "binder");

        int pid = Process.myPid();
        UUID id = UUID.randomUUID();
        // Process id plus a random UUID, e.g. 1234_ followed by the UUID text, so names from
        // different processes and calls do not collide.
        String name = pid + "_" + id;
        ConcurrentHashMap<RtBinder, SocketBinderServer> map = binderServices;
        SocketBinderServer server = new SocketBinderServer(name, binder);
        server.start();

        map.put(binder, server);
        return name;
    }

    @Override
    public void unregister(RtBinder binder) {
        Intrinsics.checkParameterIsNotNull(binder, "binder");
        SocketBinderServer s = binderServices.remove(binder);
        if (s != null) {
            s.stop();
        }
    }

    @Override
    public RtBinder lookup(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");

        // Nothing connects yet. An unknown name only shows up when the proxy is used: isConnected
        // returns false or transact throws.
        return (RtBinder) (new SocketBinderProxy(new LocalSocketAddress(name)));
    }

    @Override
    public List<String> getServiceNames() {
        ConcurrentHashMap.KeySetView keys = (ConcurrentHashMap.KeySetView) ((AbstractMap) services).keySet();
        Intrinsics.checkExpressionValueIsNotNull(keys, "services.keys");
        // Returns a copy listing only names added through register, not generated ones, as of this
        // call.
        return CollectionsKt.toList((Iterable) keys);
    }

    @Override
    public boolean remove(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");

        boolean removed = false;
        SocketBinderServer server = services.remove(name);
        if (server != null) {
            server.stop();
            removed = true;
        }
        return removed;
    }

    private SocketServiceManager() {
    }
}
