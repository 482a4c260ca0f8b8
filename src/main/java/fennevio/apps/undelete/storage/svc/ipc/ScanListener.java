/*
 * Carries scan callbacks across the binder. The Proxy packs each callback into a Parcel and
 * transacts it with no reply parcel and flag 1, so the caller gets nothing back, neither a result
 * nor an exception. The Stub decodes the code in onTransact and calls the matching method on the
 * serving object without writing anything to reply. A FileObject travels as an int presence
 * marker, followed by its own parcel form when it is present, so null survives the trip. Only the
 * order of values in the parcel gives them meaning, so writers and readers must stay in step.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;

import fennevio.apps.undelete.storage.FileObject;

import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface ScanListener extends ScanCallbacks, BinderHolder {
    public abstract static class Stub extends StubBinder implements ScanListener {
        /**
         * Used for the local lookup and as the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtScanListenerRt";

        public Stub() {
            this.attach(this, DESCRIPTOR);
        }

        public static ScanListener asInterface(RtBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // A local object implementing ScanListener is returned as is; otherwise a Proxy wraps
            // the binder.
            BinderHolder iin = binder.queryBinder(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ScanListener))) {
                return (ScanListener) iin;
            }
            return new Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    // Nothing is written to reply, since the proxy sends these calls without a
                    // reply parcel.
                    onError(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onWarning: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    onWarning(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onFileFound: {
                    FileObject _arg0;
                    // A marker of 0 means the sender passed null; any other value means a
                    // FileObject follows.
                    if ((0 != data.readInt())) {
                        _arg0 = FileObject.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onFileFound(_arg0);
                    return true;
                }
                case TRANSACTION_onFilesFound: {
                    FileObject _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = FileObject.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1 = data.readInt();
                    long[] _arg2;
                    // createLongArray reads the length-prefixed array that writeLongArray wrote,
                    // and gives null back when the sender passed null.
                    _arg2 = data.createLongArray();
                    int _arg3 = data.readInt();
                    // The order of reads (marker, object, int, array, int) mirrors the proxy's
                    // writes.
                    onFilesFound(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_onFilesChunk: {
                    FileObject _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = FileObject.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1 = data.readInt();
                    long[] _arg2;
                    _arg2 = data.createLongArray();
                    int _arg3 = data.readInt();
                    // Same layout as onFilesFound; only the code tells the two apart.
                    onFilesChunk(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public RtBinder getBinder() {
            return this;
        }


        private static class Proxy implements ScanListener {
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
            public void onError(int status, String message) {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInt(status);
                    _data.writeString(message);
                    // No reply parcel is passed, so neither a result nor an exception can come
                    // back from the stub.
                    this.binder.transact(Stub.TRANSACTION_onError, _data, null, 1);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void onWarning(int status, String message) {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInt(status);
                    _data.writeString(message);
                    this.binder.transact(Stub.TRANSACTION_onWarning, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFileFound(FileObject file) {
                Parcel _data = Parcel.obtain();

                try {
                    if (file != null) {
                        _data.writeInt(1);
                        // Must match what FileObject.CREATOR.createFromParcel reads on the stub
                        // side.
                        file.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    this.binder.transact(Stub.TRANSACTION_onFileFound, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFilesFound(FileObject folder, int count, long[] bitmap, int lastIndex) {
                Parcel _data = Parcel.obtain();

                try {
                    if (folder != null) {
                        _data.writeInt(1);
                        folder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(count);
                    // Written right after count, where the stub's createLongArray expects it.
                    _data.writeLongArray(bitmap);
                    _data.writeInt(lastIndex);
                    this.binder.transact(Stub.TRANSACTION_onFilesFound, _data, null, 1);
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void onFilesChunk(FileObject folder, int count, long[] bitmap, int flags) {
                Parcel _data = Parcel.obtain();

                try {
                    if (folder != null) {
                        _data.writeInt(1);
                        folder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(count);
                    _data.writeLongArray(bitmap);
                    _data.writeInt(flags);
                    // Sent one-way, like every callback here.
                    this.binder.transact(Stub.TRANSACTION_onFilesChunk, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Five consecutive codes from FIRST_CALL_TRANSACTION, shared by Stub and Proxy; their
         * order fixes which method each incoming code reaches.
         */
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onWarning = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onFileFound = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onFilesFound = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onFilesChunk = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }
}
