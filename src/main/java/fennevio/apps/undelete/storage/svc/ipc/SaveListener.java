/*
 * Binder glue for SaveContinuation's single question. The Proxy sends the progress long and blocks
 * for the answer, and the Stub calls shouldContinue and replies with the boolean encoded as a
 * byte.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;

import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface SaveListener extends SaveContinuation, BinderHolder {
    public static abstract class Stub extends StubBinder implements SaveListener {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtSaveListenerRt";

        public Stub() {
            this.attach(this, DESCRIPTOR);
        }

        public static SaveListener asInterface(RtBinder binder) {
            if ((binder == null)) {
                return null;
            }
            // A local object implementing SaveListener is returned as is; otherwise a Proxy wraps
            // the binder.
            BinderHolder iin = binder.queryBinder(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SaveListener))) {
                return (SaveListener) iin;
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
                case TRANSACTION_shouldContinue: {
                    long _arg0 = data.readLong();
                    // The answer is written after the no-exception marker as a byte, 1 for true
                    // and 0 for false.
                    boolean _result = shouldContinue(_arg0);
                    reply.writeNoException();
                    reply.writeByte((byte) (_result ? 1 : 0));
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


        private static class Proxy implements SaveListener {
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
            public boolean shouldContinue(long progress) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeLong(progress);
                    // Sent with a reply parcel and flag 0, so the answer is read back from _reply
                    // after readException.
                    this.binder.transact(Stub.TRANSACTION_shouldContinue, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero byte counts as true, matching the stub's 1 or 0.
                    _result = (0 != _reply.readByte());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }

        /**
         * The only call code; the proxy and stub must both use it.
         */
        static final int TRANSACTION_shouldContinue = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
