/*
 * Defines a Binder callback that a scan uses to report progress: status and error texts with an
 * int id, each found file, and block lists for a file. Every proxy method packs its arguments into
 * a parcel and sends it with FLAG_ONEWAY, so the sender does not wait and no reply or result comes
 * back. The stub's onTransact reads the arguments back in the order they were written and calls
 * the matching method on the subclass. A FileObject is always preceded by an int flag, 1 when
 * present and 0 for null, so a null argument reaches the receiver as null. asInterface returns the
 * local object when the binder is in the same process and wraps it in a proxy otherwise.
 */
package fennevio.apps.undelete.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScanListener extends IInterface {
    public static abstract class ScanListenerStub extends Binder implements ScanListener {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.IScanListener";
        /**
         * Each proxy method sends its own code and onTransact switches on the same values, so both
         * sides must agree on them.
         */
        static final int TRANSACTION_onBlocks = 4;
        static final int TRANSACTION_onBlocksDone = 5;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onFile = 3;
        static final int TRANSACTION_onStatus = 1;

        private static class ScanListenerProxy implements ScanListener {
            private IBinder remote;

            ScanListenerProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends an id together with free text; writeString accepts a null text.
             */
            public void onStatus(int stringId, String status) {
                try {
                    Parcel _data = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(ScanListenerStub.DESCRIPTOR);
                        _data.writeInt(stringId);
                        _data.writeString(status);
                        // FLAG_ONEWAY sends the call one-way, so no reply parcel is passed.
                        this.remote.transact(TRANSACTION_onStatus, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            public void onError(int errorId, String error) {
                try {
                    Parcel _data = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(ScanListenerStub.DESCRIPTOR);
                        _data.writeInt(errorId);
                        _data.writeString(error);
                        this.remote.transact(TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            public void onFile(FileObject fileObject) {
                try {
                    Parcel _data = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(ScanListenerStub.DESCRIPTOR);
                        // Writes 1 followed by the object's own fields, or just 0 for null;
                        // onTransact tests this int before unparcelling.
                        if (fileObject != null) {
                            _data.writeInt(1);
                            fileObject.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        this.remote.transact(TRANSACTION_onFile, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            public void onBlocks(FileObject fileObject, int totalBlocks, long[] blocks, int total) {
                try {
                    Parcel _data = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(ScanListenerStub.DESCRIPTOR);
                        if (fileObject != null) {
                            _data.writeInt(1);
                            fileObject.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(totalBlocks);
                        // writeLongArray writes the length before the elements, so createLongArray
                        // on the receiving side rebuilds an array of the same size.
                        _data.writeLongArray(blocks);
                        _data.writeInt(total);
                        this.remote.transact(TRANSACTION_onBlocks, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            /**
             * Uses the same parcel layout as onBlocks (flag, object, int, long array, int) under a
             * different transaction code.
             */
            public void onBlocksDone(FileObject fileObject, int foundData, long[] blocks, int heapLoad) {
                try {
                    Parcel _data = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(ScanListenerStub.DESCRIPTOR);
                        if (fileObject != null) {
                            _data.writeInt(1);
                            fileObject.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(foundData);
                        _data.writeLongArray(blocks);
                        _data.writeInt(heapLoad);
                        this.remote.transact(TRANSACTION_onBlocksDone, _data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        _data.recycle();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so the original throwable leaves as it
                // is; the RuntimeException return type only lets callers write throw
                // sneakyThrow(t).
                throw (T) thrown;
            }
        }

        public ScanListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ScanListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ScanListener)) {
                return new ScanListenerProxy(obj);
            }
            return (ScanListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays null unless the flag int read before it is non-zero, matching how the proxy
            // writes a null FileObject.
            FileObject _arg0 = null;
            switch (code) {
                case TRANSACTION_onStatus /*1*/:
                    // Checks the token written by writeInterfaceToken and throws on a mismatch,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onStatus(data.readInt(), data.readString());
                    // These calls arrive one-way, so nothing is written to reply.
                    return true;
                case TRANSACTION_onError /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    return true;
                case TRANSACTION_onFile /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = (FileObject) FileObject.CREATOR.createFromParcel(data);
                    }
                    onFile(_arg0);
                    return true;
                case TRANSACTION_onBlocks /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = (FileObject) FileObject.CREATOR.createFromParcel(data);
                    }
                    // Java evaluates arguments left to right, which keeps the reads in the proxy's
                    // write order: flag and object, then int, long array and int.
                    onBlocks(_arg0, data.readInt(), data.createLongArray(), data.readInt());
                    return true;
                case TRANSACTION_onBlocksDone /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = (FileObject) FileObject.CREATOR.createFromParcel(data);
                    }
                    // Same read order as onBlocks; the ints are passed on as foundData and
                    // heapLoad.
                    onBlocksDone(_arg0, data.readInt(), data.createLongArray(), data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Codes with no case here go to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onBlocks(FileObject fileObject, int totalBlocks, long[] blocks, int total) throws RemoteException;

    void onBlocksDone(FileObject fileObject, int foundData, long[] blocks, int heapLoad) throws RemoteException;

    void onError(int errorId, String error) throws RemoteException;

    void onFile(FileObject fileObject) throws RemoteException;

    void onStatus(int stringId, String status) throws RemoteException;
}
