/*
 * Serves one RtBinder over a named local server socket. start submits an accept loop to a
 * process-wide cached thread pool, and each accepted connection gets its own pooled task. That
 * task reads request frames (code, parcel, flags), runs them through binder.transact and writes
 * the reply frame unless the call is one-way. stop sets the stopped flag and closes the server
 * socket and every tracked connection.
 */
package tiny.root.rt.impl.socket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Parcel;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import tiny.root.runtime.RtBinder;
import tiny.root.rt.parcelstream.ParcelInputStream;
import tiny.root.rt.parcelstream.ParcelOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SocketBinderServer {

    public static final SocketBinderServer.SocketBinderServerCompanion Companion = new SocketBinderServer.SocketBinderServerCompanion((DefaultConstructorMarker) null);
    private static final String TAG = "RtSocketBinderServer";
    private static final boolean DEBUG = false;
    private final String name;
    private final RtBinder binder;
    private final LocalServerSocket serverSocket;
    private volatile boolean stopped;
    /**
     * Open connections, added and removed by worker threads while stop iterates over it, hence a
     * concurrent set.
     */
    private final java.util.Set<LocalSocket> connections = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Static, so all servers in the process share it. Each running accept loop and each live
     * connection holds one of its threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public final void start() {
        executor.submit((Runnable) (new Runnable() {
            public final void run() {
                // The inner loop only leaves by an exception, so stopped is checked only after an
                // accept failure. The failure is logged and accepting starts again unless stopped
                // is set.
                while (!stopped) {
                    try {
                        while (true) {
                            final LocalSocket connection = SocketBinderServer.this.serverSocket.accept();
                            SocketBinderServer.Companion.getExecutor().submit((Runnable) (new Runnable() {
                                public final void run() {
                                    SocketBinderServer.this.handleConnection(connection);
                                }
                            }));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "accept()", (Throwable) e);
                    }
                }
            }
        }));
    }

    /**
     * Handles requests on one connection in order, one at a time, until a read fails, for example
     * with end of stream when the client closes. The finally block then untracks and closes the
     * connection.
     */
    private final void handleConnection(LocalSocket connection) {
        connections.add(connection);
        try {
            try {
                InputStream inputStream = connection.getInputStream();
                Intrinsics.checkExpressionValueIsNotNull(inputStream, "connection.inputStream");
                ParcelInputStream input = new ParcelInputStream(inputStream);
                OutputStream outputStream = connection.getOutputStream();
                Intrinsics.checkExpressionValueIsNotNull(outputStream, "connection.outputStream");
                ParcelOutputStream output = new ParcelOutputStream(outputStream);

                while (true) {
                    // Fresh parcels for each request, recycled in the finally even when reading
                    // the frame fails.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        int code = input.readInt();
                        Intrinsics.checkExpressionValueIsNotNull(data, "data");
                        input.readParcel(data);
                        int flags = input.readInt();

                        try {
                            binder.transact(code, data, reply, flags);
                        } catch (Exception e) {
                            // A failing binder call becomes an exception written into the reply,
                            // so the client still gets a reply frame and the connection stays
                            // usable. Example: message boom becomes
                            // IllegalStateException("Exception: boom").
                            Log.e(TAG, "transact()", (Throwable) e);

                            String msg = "Exception: " + e.getMessage();
                            reply.writeException((Exception) (new IllegalStateException(msg)));
                        }

                        // Must agree with the client's check on the same flag bit, since the
                        // client only reads a reply when that bit is clear.
                        boolean oneWay = (flags & RtBinder.CONSTANTS.FLAG_NO_REPLY) != 0;
                        if (!oneWay) {
                            Intrinsics.checkExpressionValueIsNotNull(reply, "reply");
                            output.writeParcel(reply);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            } finally {
                connections.remove(connection);
                try {
                    if (!connection.isClosed()) {
                        connection.close();
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void stop() {
        // Set before closing, so that when accept next throws, the loop exits instead of accepting
        // again.
        stopped = true;
        try {
            serverSocket.close();
            for (LocalSocket connection : connections) {
                connection.close();
            }
        } catch (Throwable e) {
        }
    }

    public SocketBinderServer(String name, RtBinder binder) {
        try {
            Intrinsics.checkParameterIsNotNull(name, "name");
            Intrinsics.checkParameterIsNotNull(binder, "binder");

            this.name = name;
            this.binder = binder;

            // Binds the socket name here, so a name already in use fails the constructor;
            // accepting only begins with start.
            this.serverSocket = new LocalServerSocket(name);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class SocketBinderServerCompanion {
        public final ExecutorService getExecutor() {
            return executor;
        }

        private SocketBinderServerCompanion() {
        }

        public SocketBinderServerCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
