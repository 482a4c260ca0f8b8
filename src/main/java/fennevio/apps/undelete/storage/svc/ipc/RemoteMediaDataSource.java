/*
 * Carries random-access reads across the binder. A client calls the Proxy, which packs each call
 * into a Parcel and transacts it with a numbered code. The Stub, extended by the serving object,
 * decodes the code in onTransact, calls its own readAt, size or close, and writes the reply. The
 * proxy then reads the reply back in the same order. For readAt, only the buffer's length crosses
 * to the stub, not its contents. The stub fills a fresh array of that length and sends all of it
 * back, and the proxy copies out the bytes that were read. Both sides must agree on the descriptor
 * and the codes.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;

import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface RemoteMediaDataSource extends RemoteRandomAccess, BinderHolder {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends StubBinder implements RemoteMediaDataSource {
        /**
         * Used both for the local lookup in asInterface and as the reply to INTERFACE_TRANSACTION,
         * so it must match on both sides.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtMediaDataSourceRt";

        public Stub() {
            this.attach(this, DESCRIPTOR);
        }

        /**
         * Cast an RtBinder object into a fennevio.apps.undelete.storage.svc.ipc.RemoteMediaDataSource
         * interface, generating a proxy if needed.
         */
        public static RemoteMediaDataSource asInterface(RtBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // When the binder yields a local object implementing this interface, it is returned
            // directly and calls skip marshalling; otherwise a Proxy wraps the binder.
            BinderHolder iin = binder.queryBinder(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RemoteMediaDataSource))) {
                return (RemoteMediaDataSource) iin;
            }
            return new RemoteMediaDataSource.Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_readAt: {
                    long _arg0 = data.readLong();
                    byte[] _arg1 = null;
                    // A length of -1 stands for a null caller buffer, in which case _arg1 stays
                    // null.
                    int _arg1_length = data.readInt();

                    if (_arg1_length >= 0) {
                        // Sized like the caller's buffer, so offset indexes the same positions on
                        // both sides.
                        _arg1 = new byte[_arg1_length];
                    }

                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _result = readAt(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The result int goes before the array, which is the order the proxy reads
                    // them.
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_getSize: {
                    long _result = size();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_close: {
                    close();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled here go to the base class.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public RtBinder getBinder() {
            return this;
        }


        /**
         * Client side: marshals each call and waits for the reply parcel.
         */
        private static class Proxy implements RemoteMediaDataSource {
            private RtBinder binder;

            Proxy(RtBinder binder) {
                this.binder = binder;
            }

            @Override
            public RtBinder getBinder() {
                return binder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int readAt(long position, byte[] buffer, int offset, int readSize) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeLong(position);
                    // Sends only the length, or -1 for null; the stub allocates its own array.
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }

                    _data.writeInt(offset);
                    _data.writeInt(readSize);
                    this.binder.transact(Stub.TRANSACTION_readAt, _data, _reply, 0);
                    // Consumes the marker written by writeNoException and rethrows an exception
                    // sent instead.
                    _reply.readException();
                    _result = _reply.readInt();
                    // The stub returns an array of buffer.length. Only the bytes actually read,
                    // starting at offset, are copied into the caller's buffer.
                    byte[] _returned = _reply.createByteArray();
                    // Copies only _result bytes starting at offset. For example, with offset 10
                    // and result 30, returned[10..39] goes into buffer[10..39]; a result of 0 or
                    // less copies nothing.
                    if (buffer != null && _returned != null && _result > 0) {
                        System.arraycopy(_returned, offset, buffer, offset, _result);
                    }
                } finally {
                    // Both parcels are recycled in finally, even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public long size() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long _result;
                try {
                    this.binder.transact(Stub.TRANSACTION_getSize, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void close() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    this.binder.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Consecutive codes from FIRST_CALL_TRANSACTION. Stub and Proxy share these constants, so
         * reordering them changes the meaning of calls already being sent.
         */
        static final int TRANSACTION_readAt = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSize = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
