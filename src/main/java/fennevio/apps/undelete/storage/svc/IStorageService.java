/*
 * Defines a Binder interface for a storage service, plus the two ends that carry its calls between
 * processes. A client calls a Proxy method, which writes the interface token and the arguments
 * into a Parcel and sends them with a TRANSACTION code. Stub.onTransact receives them, checks the
 * token, reads the arguments back in the same order, calls the service's implementation, then
 * writes a no-exception marker and the result. asInterface decides whether a caller gets the local
 * object directly or a Proxy. Both ends depend on the shared descriptor string, the shared
 * transaction codes and a matching field order per method; changing any of these on one side alone
 * desynchronises the parcels.
 */
package fennevio.apps.undelete.storage.svc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.database.IListener;
import fennevio.apps.undelete.storage.database.StorageDatabase;

import java.util.List;

/**
 * Only getVolumes, openFileSystem and shutdown omit RemoteException here. They still cross the
 * process boundary through Proxy like the others.
 */
public interface IStorageService extends IInterface
{
    /**
     * A null volume is allowed: Proxy sends a 0 presence flag instead of the parcelable. The
     * result travels as a binder, so a null FileSystem from the service arrives as null on the
     * client.
     */
    FileSystem openFileSystem(VolumeInfo volume, boolean useGenericMode, List<String> analyzers);

    boolean copyFile(String src, String dest) throws RemoteException;

    StorageDatabase openDatabase(String path) throws RemoteException;

    boolean exists(String path) throws RemoteException;

    boolean canRead(String path) throws RemoteException;

    /**
     * Arguments go over the wire in exactly this order: source, target, uid, gid, mode. The Stub
     * reads the three ints back by position, so reordering the parameters here without changing
     * both ends would swap uid, gid and mode silently.
     */
    void mountRoot(String source, String target, int uid, int gid, int mode) throws RemoteException;

    void unmount(String path) throws RemoteException;

    List<VolumeInfo> getVolumes();

    ParcelFileDescriptor openFileDescriptor(String path) throws RemoteException;

    /**
     * The listener crosses as a binder. On the service side it is rebuilt with
     * IListener.Stub.asInterface, so any call the service makes on it goes back into the
     * registering process.
     */
    void registerListener(String clientName, int eventMask, IListener listener) throws RemoteException;

    void shutdown();

    void setAppOpsMode(int op, int uid, String packageName, int mode) throws RemoteException;

    int getVersion() throws RemoteException;

    /**
     * The service's implementation extends this class. It receives calls through onTransact and
     * dispatches them to the abstract interface methods.
     */
    abstract class Stub extends Binder implements IStorageService
    {
        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface can find it
            // in-process. The same string must also match the token Proxy writes and the one each
            // case enforces.
            attachInterface(this, "fennevio.apps.undelete.storage.svc.IStorageService");
        }

        /**
         * A null binder yields null. A binder living in this process returns the implementation
         * itself, so calls skip parceling entirely. Any other binder is wrapped in a new Proxy on
         * each call.
         */
        public static IStorageService asInterface (IBinder obj)
        {
            if (obj == null)
                return null;
            // queryLocalInterface is non-null only when the binder is in this process and was
            // attached with this same descriptor.
            IInterface iin = obj.queryLocalInterface("fennevio.apps.undelete.storage.svc.IStorageService");
            return (iin != null && iin instanceof IStorageService) ? (IStorageService)iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder ()
        {
            // Returning the Stub itself lets it be written with writeStrongBinder, as the
            // openFileSystem and openDatabase cases do with their results.
            return this;
        }

        @Override
        public boolean onTransact (int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each case must read exactly what the matching Proxy method wrote, in the same order
            // and with the same types. Any code not listed here falls through to Binder's default
            // handling.
            switch (code)
            {
                // Answers a descriptor query from the framework. It carries no interface token, so
                // it is not enforced.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("fennevio.apps.undelete.storage.svc.IStorageService");
                    return true;
                }

                case TRANSACTION_getVersion: {
                    // Checks the token written by writeInterfaceToken. On a mismatch Parcel throws
                    // a SecurityException before any argument is read.
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    int _result = getVersion();
                    // The Proxy calls readException first, which consumes this marker. Only after
                    // that does it read the result written next.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getVolumes: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    List<VolumeInfo> _result = getVolumes();
                    reply.writeNoException();
                    // writeTypedList writes a count and then each VolumeInfo. A null list is
                    // written as count -1, which createTypedArrayList on the client turns back
                    // into null.
                    reply.writeTypedList(_result);
                    return true;
                }

                case TRANSACTION_openFileSystem: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    VolumeInfo _arg0;
                    // Any non-zero int counts as present, mirroring the 1 or 0 that openFileSystem
                    // writes.
                    if ((0 != data.readInt()))
                        _arg0 = VolumeInfo.CREATOR.createFromParcel(data);
                    else
                        _arg0 = null;
                    boolean _arg1;
                    // Booleans travel as ints: Proxy writes 1 or 0, and any non-zero value reads
                    // as true.
                    _arg1 = (0 != data.readInt());
                    List<String> _arg2;
                    // This pairs with writeStringList in Proxy. A null analyzer list survives the
                    // trip as null rather than becoming empty.
                    _arg2 = data.createStringArrayList();
                    FileSystem _result = openFileSystem(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Only the binder of the returned FileSystem is sent. The client wraps it with
                    // FileSystem.Stub.asInterface, and a null result is sent as a null binder.
                    reply.writeStrongBinder((_result != null) ? _result.asBinder() : null);
                    return true;
                }

                case TRANSACTION_registerListener: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    IListener _arg2;
                    // asInterface turns the caller's binder into a proxy the service can call back
                    // through. A null binder gives a null listener.
                    _arg2 = IListener.Stub.asInterface(data.readStrongBinder());
                    registerListener(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_copyFile: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = copyFile(_arg0, _arg1);
                    reply.writeNoException();
                    // Encoded as 1 or 0. Proxy decodes it with a non-zero test, so true becomes 1
                    // and comes back as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_openDatabase: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    StorageDatabase _result = openDatabase(_arg0);
                    reply.writeNoException();
                    // Same pattern as openFileSystem: only the binder travels, and the client
                    // rewraps it with StorageDatabase.Stub.asInterface.
                    reply.writeStrongBinder((_result != null) ? _result.asBinder() : null);
                    return true;
                }

                case TRANSACTION_setAppOpsMode: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    int _arg3;
                    _arg3 = data.readInt();
                    // The order read here is op, uid, packageName, mode, matching the writes in
                    // Proxy.setAppOpsMode.
                    setAppOpsMode(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_mountRoot: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    int _arg4;
                    _arg4 = data.readInt();
                    // source and target are read as strings, then uid, gid and mode as ints, in
                    // the order Proxy.mountRoot writes them.
                    mountRoot(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unmount: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    unmount(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_openFileDescriptor: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    ParcelFileDescriptor _result = openFileDescriptor(_arg0);
                    reply.writeNoException();
                    // A leading 1 or 0 tells the Proxy whether a descriptor follows, so a null
                    // result does not make the client read past the reply.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE makes ParcelFileDescriptor close the
                        // service's own descriptor once it has been written. The client receives
                        // its own copy through the reply.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_canRead: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = canRead(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_exists: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = exists(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_shutdown: {
                    data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
                    // Even shutdown writes the no-exception marker, because the Proxy waits for
                    // the reply and calls readException on it.
                    shutdown();
                    reply.writeNoException();
                    return true;
                }
            }

            // Binder's default handles framework codes and returns false for any code it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client end of the interface. Every method obtains two pooled parcels, writes the token
         * and its arguments, makes a blocking transact, checks for a remote exception, reads the
         * result, and recycles both parcels in finally.
         */
        private static class Proxy implements IStorageService
        {
            Proxy (IBinder remote)
            {
                // The remote binder is fixed for the proxy's lifetime. Every method sends its
                // transaction through it.
                mRemote = remote;
            }

            @Override
            public IBinder asBinder ()
            {
                // Returning the remote binder means that passing this proxy on to another call
                // sends the original service binder, not a new wrapper.
                return mRemote;
            }

            @Override
            public int getVersion() throws RemoteException
            {
                // Parcels come from a shared pool. The finally block returns them even when
                // transact or readException throws, and the result is read into a local before
                // recycling.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    // Flags 0 make this a two-way call: the thread blocks until the service has
                    // filled the reply.
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    // If the service side recorded an exception in the reply, readException
                    // rethrows it here, before any result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<VolumeInfo> getVolumes()
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<VolumeInfo> _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    mRemote.transact(Stub.TRANSACTION_getVolumes, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds each VolumeInfo through its CREATOR. A count of -1 written for a
                    // null list gives null here.
                    _result = _reply.createTypedArrayList(VolumeInfo.CREATOR);
                }
                catch (RemoteException e) {
                    // This method does not declare RemoteException, so a dead or failing remote
                    // reaches the caller as an undeclared checked exception instead of a null
                    // list. The same applies to openFileSystem, openDatabase and shutdown.
                    throw rethrowUnchecked(e);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public FileSystem openFileSystem(VolumeInfo volume, boolean useGenericMode, List<String> analyzers)
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FileSystem _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    // Writes the presence flag that the Stub tests before calling
                    // VolumeInfo.CREATOR. For example, a null volume sends 0 and the service
                    // receives null.
                    if ((volume != null)) {
                        _data.writeInt(1);
                        volume.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(useGenericMode ? 1 : 0);
                    // Must stay right after the boolean int and before transact, because the Stub
                    // reads the flag, the volume, the boolean and then the list.
                    _data.writeStringList(analyzers);
                    mRemote.transact(Stub.TRANSACTION_openFileSystem, _data, _reply, 0);
                    _reply.readException();
                    // Wraps the returned binder. If the service lives in this process, asInterface
                    // returns its object directly; otherwise it returns a proxy for it.
                    _result = FileSystem.Stub.asInterface(_reply.readStrongBinder());
                }
                catch (RemoteException e) {
                    throw rethrowUnchecked(e);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerListener(String clientName, int eventMask, IListener listener)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(clientName);
                    _data.writeInt(eventMask);
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean copyFile(String src, String dest) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(src);
                    _data.writeString(dest);
                    mRemote.transact(Stub.TRANSACTION_copyFile, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the 1 or 0 written by the Stub. Any non-zero value means the copy
                    // was reported as successful.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public StorageDatabase openDatabase(String path)
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                StorageDatabase _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_openDatabase, _data, _reply, 0);
                    _reply.readException();
                    // A null binder in the reply gives a null StorageDatabase.
                    _result = StorageDatabase.Stub.asInterface(_reply.readStrongBinder());
                }
                catch (RemoteException e) {
                    throw rethrowUnchecked(e);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAppOpsMode(int op, int uid, String packageName, int mode)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Token first, then op, uid, packageName and mode. The Stub enforces the token
                    // and then reads the four values in this order.
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeInt(op);
                    _data.writeInt(uid);
                    _data.writeString(packageName);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setAppOpsMode, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void mountRoot(String source, String target, int uid, int gid, int mode)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Five values follow the token in the order the Stub reads them; uid, gid and
                    // mode are distinguished only by position.
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(source);
                    _data.writeString(target);
                    _data.writeInt(uid);
                    _data.writeInt(gid);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_mountRoot, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unmount(String path) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_unmount, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor openFileDescriptor(String volume)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(volume);
                    mRemote.transact(Stub.TRANSACTION_openFileDescriptor, _data, _reply, 0);
                    _reply.readException();
                    // Reads the flag written by the Stub. For example, 0 means the service
                    // returned null, and nothing else is read from the reply.
                    if ((0 != _reply.readInt())) {
                        // The descriptor created here is open in this process independently of the
                        // service's copy, which the Stub closed after writing.
                        _result = ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean canRead(String path) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_canRead, _data, _reply, 0);
                    _reply.readException();
                    // Same 1 or 0 decoding as copyFile.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean exists(String path) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    _data.writeString(path);
                    mRemote.transact(Stub.TRANSACTION_exists, _data, _reply, 0);
                    _reply.readException();
                    // Same 1 or 0 decoding as copyFile.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void shutdown()
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
                    mRemote.transact(Stub.TRANSACTION_shutdown, _data, _reply, 0);
                    // Waits for the Stub's no-exception marker, so this returns only after the
                    // service's shutdown method has returned.
                    _reply.readException();
                }
                catch (RemoteException e) {
                    throw rethrowUnchecked(e);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Rethrows a checked exception from a method that does not declare it.
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
            {
                // Because of erasure, the cast to T does nothing at run time, so the original
                // exception is thrown unchanged. T is inferred as RuntimeException at each call
                // site, so no throws clause is needed. The RuntimeException return type lets
                // callers write throw rethrowUnchecked(e), which tells the compiler the path ends
                // there.
                throw (T) thrown;
            }

            /**
             * Set once in the constructor. All transactions from this proxy go through it.
             */
            private IBinder mRemote;
        }

        /**
         * Proxy and Stub look up the same constants, so each code must be unique within this
         * interface. For example, getVersion is FIRST_CALL_TRANSACTION + 0, which is 1, and
         * shutdown is FIRST_CALL_TRANSACTION + 12, which is 13. Two methods sharing a number would
         * send one call into the other's case.
         */
        private static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_getVolumes = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_openFileSystem = (IBinder.FIRST_CALL_TRANSACTION + 2);
        private static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 3);
        private static final int TRANSACTION_copyFile = (IBinder.FIRST_CALL_TRANSACTION + 4);
        private static final int TRANSACTION_openDatabase = (IBinder.FIRST_CALL_TRANSACTION + 5);
        private static final int TRANSACTION_setAppOpsMode = (IBinder.FIRST_CALL_TRANSACTION + 6);
        private static final int TRANSACTION_mountRoot = (IBinder.FIRST_CALL_TRANSACTION + 7);
        private static final int TRANSACTION_unmount = (IBinder.FIRST_CALL_TRANSACTION + 8);
        private static final int TRANSACTION_openFileDescriptor = (IBinder.FIRST_CALL_TRANSACTION + 9);
        private static final int TRANSACTION_canRead = (IBinder.FIRST_CALL_TRANSACTION + 10);
        private static final int TRANSACTION_exists = (IBinder.FIRST_CALL_TRANSACTION + 11);
        private static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 12);
    }
}
