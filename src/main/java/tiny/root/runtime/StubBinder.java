/*
 * Base for local binders and their remote proxies. StubBinder answers the descriptor and check
 * transactions itself and hands other codes to subclasses through onTransact. attach sets the
 * owner and descriptor that queryBinder matches against. The companion passes binders through
 * parcels as names: writing calls the service manager's describe and writes the returned name, and
 * reading looks the name up through the service manager. ProxyBinder builds getDescriptor and
 * isAlive on those same built-in codes, sent through a subclass's transact.
 */
package tiny.root.runtime;

import android.os.Parcel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import tiny.root.rt.RtServiceManager;

public class StubBinder implements RtBinder {

    public static final class StubBinderCompanion {

        private StubBinderCompanion() {
        }

        public StubBinderCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final void writeBinder(Parcel parcel, RtBinder binder) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            // A null binder is written as a null string and read back as null; every non-null
            // write calls describe again.
            String name = binder == null ? null : RtServiceManager.getServiceManager().describe(binder);
            parcel.writeString(name);
        }

        public final RtBinder readBinder(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            String name = parcel.readString();
            return name == null ? null : RtServiceManager.getServiceManager().lookup(name);
        }
    }

    public static final StubBinderCompanion Companion = new StubBinderCompanion(null);

    private String descriptor;
    private BinderHolder owner;

    @Override
    public String getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public BinderHolder queryBinder(String descriptor) {
        Intrinsics.checkParameterIsNotNull(descriptor, "descriptor");
        // Null-safe comparison. Before attach the stored descriptor is null, so any query returns
        // null.
        return Intrinsics.areEqual((Object) descriptor, (Object) this.descriptor) ? owner : null;
    }

    public final void attach(BinderHolder owner, String descriptor) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(descriptor, "descriptor");

        this.owner = owner;
        this.descriptor = descriptor;
    }

    /**
     * Returns false for codes it does not know, so a subclass can handle its own codes and defer
     * to this method for the built-in ones.
     */
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        Intrinsics.checkParameterIsNotNull(data, "data");

        boolean done = true;

        switch (code) {
            case RtBinderConstants.TRANSACTION_DESCRIPTOR: {
                reply.writeString(getDescriptor());
                break;
            }
            case RtBinderConstants.TRANSACTION_CHECK: {
                // ProxyBinder.isAlive reads this int and treats any nonzero value as alive.
                reply.writeInt(1);
                break;
            }
            default: {
                done = false;
            }
        }

        return done;
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) {
        Intrinsics.checkParameterIsNotNull(data, "data");

        // read the request from its start
        data.setDataPosition(0);

        boolean done = onTransact(code, data, reply, flags);

        if (reply != null) {
            // rewind the reply for the caller
            reply.setDataPosition(0);
        }

        return done;
    }

    public static final RtBinder readBinder(Parcel parcel) {
        return Companion.readBinder(parcel);
    }

    public static final void writeBinder(Parcel parcel, RtBinder binder) {
        Companion.writeBinder(parcel, binder);
    }

    @Override
    public void close() {
    }

    public static abstract class ProxyBinder implements RtBinder {

        @Override
        public String getDescriptor() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                transact(CONSTANTS.TRANSACTION_DESCRIPTOR, data, reply, 0);
                // SocketBinderProxy fills the reply through readParcel, which rewinds it to
                // position 0, so this reads from the start.
                return reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public boolean isAlive() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                transact(CONSTANTS.TRANSACTION_CHECK, data, reply, 0);
                return reply.readInt() != 0;
            } catch (Exception e) {
                return false;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public BinderHolder queryBinder(String descriptor) {
            Intrinsics.checkParameterIsNotNull(descriptor, "descriptor");
            // A proxy has no local owner to hand out, so it never matches.
            return null;
        }
    }
}
