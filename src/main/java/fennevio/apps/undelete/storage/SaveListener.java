/*
 * Defines a Binder interface with one blocking call, onSave, that sends a file size and gets back
 * a boolean. A service subclasses SaveListenerStub, whose onTransact unpacks the size, calls
 * onSave and writes the result back. A client passes a binder to asInterface and gets either the
 * local object, when it lives in the same process, or a proxy that marshals the call. Both sides
 * rely on the same descriptor and transaction code.
 */
package fennevio.apps.undelete.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SaveListener extends IInterface {
    public static abstract class SaveListenerStub extends Binder implements SaveListener {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.ISaveListener";
        static final int TRANSACTION_onSave = 1;

        private static class SaveListenerProxy implements SaveListener {
            private IBinder remote;

            SaveListenerProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean onSave(long fileSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token lets the stub's enforceInterface reject a parcel meant for another
                    // interface.
                    _data.writeInterfaceToken(SaveListenerStub.DESCRIPTOR);
                    _data.writeLong(fileSize);
                    // Flags 0 makes this a blocking call, so the reply is filled before transact
                    // returns.
                    this.remote.transact(TRANSACTION_onSave, _data, _reply, 0);
                    // If the remote onSave threw, readException rethrows that exception here
                    // before any result is read.
                    _reply.readException();
                    // The boolean travels as an int, 1 for true and 0 for false, matching what
                    // onTransact writes.
                    return _reply.readInt() != 0;
                } finally {
                    // Parcels come from a pool through obtain, so both go back in finally even
                    // when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public SaveListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SaveListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // With no local object of this type, the binder is remote, so calls go through the
            // proxy.
            if (iin == null || !(iin instanceof SaveListener)) {
                return new SaveListenerProxy(obj);
            }
            return (SaveListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSave /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = onSave(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                // Answers a descriptor query so a caller can check which interface this binder
                // serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    boolean onSave(long fileSize) throws RemoteException;
}
