/*
 * Client side of a binder carried over local sockets. Each transaction writes a request frame to a
 * server socket at the given address: code, length-prefixed parcel, then flags. Unless the call is
 * one-way, it reads back the reply parcel. A primary socket, connected lazily on first use, only
 * gates transact and isConnected and carries no requests. Requests go through a pool of holders,
 * each with its own connection and stream pair, moved between the idle and active deques under the
 * object lock, so concurrent callers never share a stream.
 */
package tiny.root.rt.impl.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Parcel;
import android.os.RemoteException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;
import tiny.root.rt.parcelstream.ParcelInputStream;
import tiny.root.rt.parcelstream.ParcelOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

public final class SocketBinderProxy extends StubBinder.ProxyBinder {

    public static final SocketBinderProxy.SocketBinderProxyCompanion Companion = new SocketBinderProxy.SocketBinderProxyCompanion(null);
    public static final boolean DEBUG = false;
    private final LocalSocketAddress address;
    /**
     * Connected only when getSocket is first called; until then no connection to the server
     * exists.
     */
    private final Lazy socketLazy;
    /**
     * Holders whose connections finished a transaction cleanly and can carry the next one. They
     * are used LIFO, so the most recently released holder is reused first.
     */
    private final ArrayDeque<SocketHolder> idleHolders = new ArrayDeque<>();
    /**
     * Holders lent out to in-flight transactions, kept here so close can reach their sockets too.
     */
    private final ArrayDeque<SocketHolder> activeHolders = new ArrayDeque<>();

    public SocketBinderProxy(LocalSocketAddress address) {
        super();

        Intrinsics.checkParameterIsNotNull(address, "address");

        this.address = address;
        final class SocketInitializer extends Lambda implements Function0 {
            SocketInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                return createSocket();
            }

            public final LocalSocket createSocket() {
                try {
                    LocalSocket socket = new LocalSocket();
                    socket.connect(SocketBinderProxy.this.address);
                    return socket;
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }
        }
        this.socketLazy = LazyKt.lazy((Function0) new SocketInitializer());
    }

    /**
     * Pops an idle holder if there is one, otherwise makes a new one whose socket connects only
     * when its streams are first used. Either way the holder is recorded as active. Example:
     * pushing A and then B makes the next acquire return B.
     */
    private final synchronized SocketBinderProxy.SocketHolder acquireHolder() {
        SocketBinderProxy.SocketHolder holder;
        if (idleHolders.isEmpty()) {
            holder = new SocketBinderProxy.SocketHolder(address);
        } else {
            holder = idleHolders.pop();
        }

        activeHolders.push(holder);
        Intrinsics.checkExpressionValueIsNotNull(holder, "holder");
        return holder;
    }

    /**
     * Called only after a clean exchange, so the holder's stream sits at a frame boundary for the
     * next request.
     */
    private final synchronized void releaseHolder(SocketBinderProxy.SocketHolder holder) {
        activeHolders.remove(holder);
        idleHolders.push(holder);
    }

    /**
     * Closes a failed holder's socket and does not put the holder back, so a later acquire with no
     * idle holder left opens a fresh connection. Close errors are ignored.
     */
    private synchronized void discardHolder(SocketBinderProxy.SocketHolder holder) {
        activeHolders.remove(holder);
        try {
            holder.getSocket().close();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true once the exchange completes. A closed primary socket or any stream failure
     * surfaces as a RemoteException, thrown unchecked because this signature declares none.
     */
    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) {
        try {
            Intrinsics.checkParameterIsNotNull(data, "data");
            // getSocket also makes the first transaction connect the primary socket; if that
            // connect fails, its exception propagates out of transact.
            if (!getSocket().isConnected()) {
                throw new RemoteException("Binder closed!");
            }
            SocketBinderProxy.SocketHolder holder = acquireHolder();

            // Decides in the finally block whether the holder goes back to the idle pool or is
            // discarded.
            boolean broken = false;
            try {
                // The server skips its reply frame for the same flag bit, so a one-way call
                // returns as soon as the request is written.
                boolean oneWay = (flags & RtBinder.CONSTANTS.FLAG_NO_REPLY) != 0;
                try {
                    // Frame order must match SocketBinderServer.handleConnection: int code, then
                    // the data parcel as length plus bytes, then int flags.
                    holder.getOutput().writeInt(code);
                    holder.getOutput().writeParcel(data);
                    holder.getOutput().writeInt(flags);
                    if (!oneWay && reply != null) {
                        // Blocks until the server has run the call and written its reply frame;
                        // readParcel rewinds reply to position 0 for the caller.
                        holder.getInput().readParcel(reply);
                    }
                } catch (Exception e) {
                    // A failure mid-frame, including a failed lazy connect of this holder, leaves
                    // the stream at an unknown position, so the holder must not be reused.
                    broken = true;
                    throw new RemoteException(e.getMessage());
                }
            } finally {
                try {
                    if (broken) {
                        discardHolder(holder);
                    } else {
                        releaseHolder(holder);
                    }
                } catch (Throwable e) {
                }
            }

            return true;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reports false instead of throwing when the primary socket cannot connect.
     */
    @Override
    public boolean isConnected() {
        try {
            return this.getSocket().isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes every pooled connection, idle or active, and empties both pools before closing the
     * primary socket. Each close error is swallowed, so one failing socket does not stop the rest.
     */
    @Override
    public synchronized void close() {
        try {
            for (SocketHolder holder : idleHolders) {
                try {
                    holder.getSocket().close();
                } catch (Throwable e) {
                }
            }
            for (SocketHolder holder : activeHolders) {
                try {
                    holder.getSocket().close();
                } catch (Throwable e) {
                }
            }
            idleHolders.clear();
            activeHolders.clear();
            getSocket().close();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the primary socket, connecting it through the lazy initializer on the first call.
     */
    private LocalSocket getSocket() {
        Lazy lazy = this.socketLazy;
        KProperty kProperty = delegates[0];
        return (LocalSocket) lazy.getValue();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final KProperty[] delegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SocketBinderProxy.class), "socket", "getSocket()Landroid/net/LocalSocket;"))};

    public static final class SocketBinderProxyCompanion {

        private SocketBinderProxyCompanion() {
        }

        public SocketBinderProxyCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * One client connection to the server plus its parcel input and output streams. Each is
     * created lazily and then reused for every transaction that borrows this holder.
     */
    private static final class SocketHolder {

        public final LocalSocket getSocket() {
            Lazy lazy = this.socketLazy;
            KProperty kProperty = SocketHolder.delegates[0];
            return (LocalSocket) lazy.getValue();
        }

        public final ParcelInputStream getInput() {
            Lazy lazy = this.inputLazy;
            KProperty kProperty = SocketHolder.delegates[1];
            return (ParcelInputStream) lazy.getValue();
        }

        public final ParcelOutputStream getOutput() {
            Lazy lazy = this.outputLazy;
            KProperty kProperty = SocketHolder.delegates[2];
            return (ParcelOutputStream) lazy.getValue();
        }

        public SocketHolder(LocalSocketAddress address) {
            Intrinsics.checkParameterIsNotNull(address, "address");

            this.address = address;
            final class HolderSocketInitializer extends Lambda implements Function0 {
                HolderSocketInitializer() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    return createSocket();
                }

                public final LocalSocket createSocket() {
                    try {
                        LocalSocket socket = new LocalSocket();
                        socket.connect(SocketHolder.this.getAddress());
                        return socket;
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }
            }
            socketLazy = LazyKt.lazy((Function0) new HolderSocketInitializer());
            final class InputInitializer extends Lambda implements Function0 {
                InputInitializer() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    return openInput();
                }

                /**
                 * Wraps the socket's input stream once, so every read on this holder goes through
                 * the same stream; asking for it first connects the socket.
                 */
                public final ParcelInputStream openInput() {
                    try {
                        InputStream inputStream = SocketHolder.this.getSocket().getInputStream();
                        Intrinsics.checkExpressionValueIsNotNull(inputStream, "socket.inputStream");
                        return new ParcelInputStream(inputStream);
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }
            }
            inputLazy = LazyKt.lazy((Function0) new InputInitializer());
            final class OutputInitializer extends Lambda implements Function0 {
                OutputInitializer() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    return openOutput();
                }

                /**
                 * Same as the input side for writes; both streams share this holder's one
                 * connection.
                 */
                public final ParcelOutputStream openOutput() {
                    try {
                        OutputStream outputStream = SocketHolder.this.getSocket().getOutputStream();
                        Intrinsics.checkExpressionValueIsNotNull(outputStream, "socket.outputStream");
                        return new ParcelOutputStream(outputStream);
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }
            }
            outputLazy = LazyKt.lazy((Function0) new OutputInitializer());
        }

        public final LocalSocketAddress getAddress() {
            return this.address;
        }

        private final LocalSocketAddress address;
        private final Lazy socketLazy;
        private final Lazy inputLazy;
        private final Lazy outputLazy;

        static final KProperty[] delegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SocketHolder.class), "socket", "getSocket()Landroid/net/LocalSocket;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SocketHolder.class), "input", "getInput()Ltiny/root/rt/utils/ParcelInputStream;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SocketHolder.class), "output", "getOutput()Ltiny/root/rt/utils/ParcelOutputStream;"))};
    }

}
