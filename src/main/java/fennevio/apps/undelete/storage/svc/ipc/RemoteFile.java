/*
 * Defines the cross-process file interface together with its binder glue. Stub turns incoming
 * transactions into calls on a local implementation such as FileAccessor. Proxy turns client-side
 * calls into transactions on an RtBinder. Both sides share the transaction codes, the descriptor
 * string and the parcel layout: the arguments in call order, then a no-exception header, then the
 * result. asInterface chooses between the local object and a Proxy.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface RemoteFile extends RemoteFileInfo, BinderHolder {
    abstract class Stub extends StubBinder implements RemoteFile {
        /**
         * Codes are matched by value between Stub.onTransact and Proxy, so changing a code on one
         * side only sends calls to the wrong method.
         */
        static final int TRANSACTION_exists = 1;
        static final int TRANSACTION_canRead = 2;
        static final int TRANSACTION_getPath = 3;
        static final int TRANSACTION_copyTo = 4;
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtFileRt";

        public Stub() {
            // Registers this stub under the descriptor string that asInterface later queries and
            // that INTERFACE_TRANSACTION reports; every use must spell it identically.
            attach(this, "fennevio.apps.undelete.storage.svc.rt.RtFileRt");
        }

        public static RemoteFile asInterface(RtBinder obj) {
            if (obj == null) {
                return null;
            }
            // When queryBinder yields a local RemoteFile for this descriptor, that object is
            // returned as is and calls skip parceling; otherwise calls go through a Proxy.
            BinderHolder iin = obj.queryBinder("fennevio.apps.undelete.storage.svc.rt.RtFileRt");
            if (iin != null && iin instanceof RemoteFile) {
                return (RemoteFile) iin;
            }
            return new RemoteFile.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, Parcel reply, int flags) {
            boolean exists;
            boolean readOnly;
            boolean result;
            String path;
            switch (code) {
                // Answers the standard interface query with the descriptor string.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("fennevio.apps.undelete.storage.svc.rt.RtFileRt");
                    return true;
                case Stub.TRANSACTION_exists:
                    exists = this.exists();

                    reply.writeNoException();
                    // Booleans travel as one byte, 1 or 0, and the proxy reads any nonzero byte as
                    // true.
                    reply.writeByte((byte) (exists ? 1 : 0));
                    return true;
                case Stub.TRANSACTION_canRead:
                    readOnly = this.canRead();

                    reply.writeNoException();
                    reply.writeByte((byte) (readOnly ? 1 : 0));
                    return true;
                case Stub.TRANSACTION_getPath:
                    path = this.getPath();

                    reply.writeNoException();
                    reply.writeString(path);
                    return true;
                case RemoteFile.Stub.TRANSACTION_copyTo:
                    // Arguments must be read in the order the proxy wrote them: path, then uid,
                    // then gid.
                    String newPath = data.readString();
                    int uid = data.readInt();
                    int gid = data.readInt();
                    result = this.copyTo(newPath, uid, gid);

                    reply.writeNoException();
                    reply.writeByte((byte) (result ? 1 : 0));
                    return true;
            }
            // Unknown codes fall through to the base binder's handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public RtBinder getBinder() {
            return this;
        }

        /**
         * Client side: each method fills a data parcel, makes the transaction and decodes the
         * reply.
         */
        private static class Proxy implements RemoteFile {
            private RtBinder remote;

            Proxy(RtBinder remote) {
                this.remote = remote;
            }

            @Override
            public RtBinder getBinder() {
                return remote;
            }

            @Override
            public boolean exists() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                int _result;
                try {
                    remote.transact(RemoteFile.Stub.TRANSACTION_exists, data, reply, 0);
                    // Throws on the caller's side if the reply carries an exception header instead
                    // of the no-exception marker that the stub writes.
                    reply.readException();
                    _result = reply.readByte();
                    result = _result != 0;
                } finally {
                    // Both parcels return to the pool in finally, so they are released even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean canRead() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                int _result;
                try {
                    remote.transact(RemoteFile.Stub.TRANSACTION_canRead, data, reply, 0);
                    reply.readException();
                    _result = reply.readByte();
                    result = _result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getPath() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    remote.transact(RemoteFile.Stub.TRANSACTION_getPath, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean copyTo(String newPath, int uid, int gid) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                int _result;
                try {
                    // The order of these writes defines the layout that onTransact reads back.
                    data.writeString(newPath);
                    data.writeInt(uid);
                    data.writeInt(gid);
                    remote.transact(RemoteFile.Stub.TRANSACTION_copyTo, data, reply, 0);
                    reply.readException();
                    _result = reply.readByte();
                    result = _result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public String getDescriptor() {
                return "fennevio.apps.undelete.storage.svc.rt.RtFileRt";
            }
        }
    }
}
