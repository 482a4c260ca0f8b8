/*
 * Defines the storage service's remote interface over the tiny.root runtime binder, together with
 * both of its marshalling sides. asInterface gives the caller an RtStorageService: an in-process
 * object is returned directly, and any other binder is wrapped in Proxy. Proxy writes each call's
 * arguments into a Parcel and sends it with a transaction code. Stub.onTransact reads them back in
 * the same order, calls the implementation and writes the reply. Results that are themselves
 * services travel as binders and are wrapped again by the matching asInterface on the client, so
 * both sides must agree on DESCRIPTOR, every code and every field order.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import fennevio.apps.undelete.storage.VolumeInfo;

import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface RtStorageService extends StorageService, BinderHolder {
    abstract class Stub extends StubBinder implements RtStorageService {
        /**
         * These codes identify calls on the wire; Proxy and onTransact must use the same number
         * for each method, and changing one breaks peers built with the old value.
         */
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_quit = 2;
        static final int TRANSACTION_getVolumes = 3;
        static final int TRANSACTION_openFileSystem = 4;
        static final int TRANSACTION_openDatabase = 5;
        static final int TRANSACTION_shred = 6;
        static final int TRANSACTION_getFile = 7;
        static final int TRANSACTION_openStream = 8;
        static final int TRANSACTION_openDataSource = 9;
        static final int TRANSACTION_mount = 10;

        /**
         * Sent in reply to INTERFACE_TRANSACTION and used by queryBinder to find a local
         * implementation, so both processes must share this exact string.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtStorageServiceRt";

        public Stub() {
            super();
            // Registers this stub under DESCRIPTOR so asInterface can later return it without a
            // proxy.
            attach(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If queryBinder finds a local object that implements this
         * interface it is returned as is, which avoids parceling; any other binder is treated as
         * remote and wrapped.
         */
        public static RtStorageService asInterface(RtBinder obj) {
            if ((obj == null)) {
                return null;
            }
            BinderHolder iin = obj.queryBinder(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RtStorageService))) {
                return ((RtStorageService) iin);
            }
            return new RtStorageService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    // Answers an interface query with the descriptor so the peer can confirm which
                    // interface it reached.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    int _result = this.getVersion();
                    // Each reply begins with the no-exception marker, which Proxy consumes with
                    // readException before it reads the result.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_quit: {
                    this.quit();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVolumes: {
                    VolumeInfo[] _result = this.getVolumes();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells each VolumeInfo it is written as a
                    // return value; writeTypedArray also records the length and any null entries.
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_openFileSystem: {
                    VolumeInfo _arg0;
                    // Encoding for a nullable argument: an int flag of 1 followed by the
                    // VolumeInfo fields, or 0 for null; this must mirror Proxy.openFileSystem.
                    if ((0 != data.readInt())) {
                        _arg0 = VolumeInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1;
                    // A boolean travels as a single byte, with nonzero meaning true.
                    _arg1 = (0 != data.readByte());
                    String[] _arg2;
                    _arg2 = data.createStringArray();
                    FileSystemControl _result = this.openFileSystem(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // The returned object is sent as its binder, or as null when the
                    // implementation returned null, so the client gets a null interface back.
                    StubBinder.writeBinder(reply, ((_result != null) ? (_result.getBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_openDatabase: {
                    String _arg0;
                    _arg0 = data.readString();
                    Database _result = this.openDatabase(_arg0);
                    reply.writeNoException();
                    StubBinder.writeBinder(reply, ((_result != null) ? (_result.getBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_shred: {
                    String _arg0;
                    _arg0 = data.readString();
                    this.shred(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFile: {
                    String _arg0;
                    _arg0 = data.readString();
                    RemoteFileInfo _result = this.getFile(_arg0);
                    reply.writeNoException();
                    StubBinder.writeBinder(reply, ((_result != null) ? (_result.getBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_openStream: {
                    String _arg0;
                    _arg0 = data.readString();
                    RemoteStream _result = this.openStream(_arg0);
                    reply.writeNoException();
                    StubBinder.writeBinder(reply, ((_result != null) ? (_result.getBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_openDataSource: {
                    String _arg0;
                    _arg0 = data.readString();
                    RemoteRandomAccess _result = this.openDataSource(_arg0);
                    reply.writeNoException();
                    StubBinder.writeBinder(reply, ((_result != null) ? (_result.getBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_mount: {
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
                    // The five arguments are read in the order they were written (file system,
                    // mount point, uid, gid, mode), and the boolean result goes back as a byte.
                    boolean _result = this.mount(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeByte(((byte) ((_result) ? (1) : (0))));
                    return true;
                }
            }
            // Codes not handled above are left to StubBinder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public RtBinder getBinder() {
            // A stub acts as its own binder.
            return this;
        }

        private static class Proxy implements RtStorageService {
            private RtBinder remote;

            Proxy(RtBinder remote) {
                this.remote = remote;
            }

            public RtBinder getBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public int getVersion() {
                // Every proxy call follows one pattern. It obtains request and reply parcels,
                // writes the arguments and transacts with flags 0. readException then surfaces any
                // error the service wrote, and the result is read. Both parcels are recycled in
                // finally, so they go back to the pool even when transact or a read throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    remote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void quit() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    remote.transact(Stub.TRANSACTION_quit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public VolumeInfo[] getVolumes() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                VolumeInfo[] _result;
                try {
                    remote.transact(Stub.TRANSACTION_getVolumes, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArray rebuilds the array written by writeTypedArray, null entries
                    // included.
                    _result = _reply.createTypedArray(VolumeInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public FileSystemControl openFileSystem(VolumeInfo volume, boolean useGenericMode, String[] analyzers) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FileSystemControl _result;
                try {
                    // Writes the same 1/0 presence flag that onTransact reads before the
                    // VolumeInfo body.
                    if ((volume != null)) {
                        _data.writeInt(1);
                        volume.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByte(((byte) ((useGenericMode) ? (1) : (0))));
                    _data.writeStringArray(analyzers);
                    remote.transact(Stub.TRANSACTION_openFileSystem, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds a binder; FileSystemStub.asInterface turns it into a local
                    // object or a proxy, or into null if the service returned none.
                    _result = FileSystem.FileSystemStub.asInterface(StubBinder.readBinder(_reply));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public RemoteDatabase openDatabase(String path) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                RemoteDatabase _result;
                try {
                    _data.writeString(path);
                    remote.transact(Stub.TRANSACTION_openDatabase, _data, _reply, 0);
                    _reply.readException();
                    // Same binder-to-interface step as openFileSystem, using the database stub.
                    _result = RemoteDatabase.RemoteDatabaseStub.asInterface(StubBinder.readBinder(_reply));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * No value comes back; only a service-side exception, which readException raises.
             */
            public void shred(String path) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeString(path);
                    remote.transact(Stub.TRANSACTION_shred, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public RemoteFileInfo getFile(String path) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                RemoteFileInfo _result;
                try {
                    _data.writeString(path);
                    remote.transact(Stub.TRANSACTION_getFile, _data, _reply, 0);
                    _reply.readException();
                    _result = RemoteFile.Stub.asInterface(StubBinder.readBinder(_reply));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public RemoteStream openStream(String path) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                RemoteStream _result;
                try {
                    _data.writeString(path);
                    remote.transact(Stub.TRANSACTION_openStream, _data, _reply, 0);
                    _reply.readException();
                    _result = RemoteInputStream.RemoteInputStreamStub.asInterface(StubBinder.readBinder(_reply));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public RemoteRandomAccess openDataSource(String path) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                RemoteRandomAccess _result;
                try {
                    _data.writeString(path);
                    remote.transact(Stub.TRANSACTION_openDataSource, _data, _reply, 0);
                    _reply.readException();
                    _result = RemoteMediaDataSource.Stub.asInterface(StubBinder.readBinder(_reply));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean mount(String fs, String mountPoint, int uid, int gid, int mode) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // The order here must match the five reads in the TRANSACTION_mount case of
                    // onTransact.
                    _data.writeString(fs);
                    _data.writeString(mountPoint);
                    _data.writeInt(uid);
                    _data.writeInt(gid);
                    _data.writeInt(mode);
                    remote.transact(Stub.TRANSACTION_mount, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero byte reads as true.
                    _result = (0 != _reply.readByte());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
